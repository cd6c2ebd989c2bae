package com.talnelia.ssa;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.hardware.usb.UsbDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talnelia.ssa.host.Phone;
import com.talnelia.ssa.lib.data.Version;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.managers.ServerRequestManager;
import com.talnelia.ssa.lib.managers.StringManager;
import com.talnelia.ssa.lib.managers.dataManager.DataManager;
import com.talnelia.ssa.lib.managers.dataManager.data.BinCommandListItem;
import com.talnelia.ssa.lib.managers.dataManager.data.CommandListItem;
import com.talnelia.ssa.lib.utils.Util;
import com.talnelia.ssa.managers.AndroidSettingsManager;
import com.talnelia.ssa.menu.fragments.menuItems.MenuItem;
import com.talnelia.ssa.providers.StringManagerProvider;
import com.talnelia.ssa.standin.BluetoothAttach;
import com.talnelia.ssa.standin.DeviceStandIn;
import com.talnelia.ssa.standin.ServerStandIn;
import com.talnelia.ssa.standin.UsbAttach;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs that talk to the server, run from the started app with the server stand-in
 * (stubs/server) and the device stand-in (stubs/device) as the start command joins them, then the
 * rules they rest on: the reply envelope, the version comparison that decides an update and the
 * firmware parts the device takes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BluetoothAttach.DeviceShadow.class, UsbAttach.ManagerShadow.class, UsbAttach.ConnectionShadow.class})
public class ServerJobsTest {
    private static final String NEWEST = "New device program";

    private final Phone _phone = new Phone();
    private ServerStandIn _server;
    private DeviceStandIn _analyzer;
    private UsbDevice _usb;

    @Before
    public void startServer() throws Exception {
        _server = ServerStandIn.start();
        _analyzer = Phone.device(3, "7-8-9");
    }

    @After
    public void closeAndStopServer() {
        _phone.close();
        _server.stop();
    }

    /** On connect the newest message, then the update offer; from the update item the firmware goes onto the device, which restarts with it, and the app shows and reports it. A device the server has no firmware for is then offered nothing. */
    @Test
    public void updateIsOfferedOnConnectAndInstalled() throws Exception {
        _usb = _phone.startOverUsb(_analyzer, R.string.analyzer_device_name);
        press(dialog(NEWEST), AlertDialog.BUTTON_POSITIVE);
        press(dialog(text(R.string.update_dialog_title)), AlertDialog.BUTTON_POSITIVE);
        assertTrue(run(3000, () -> _phone.page().model.id.equals("AboutMenu")));
        View update = _phone.item("Update");
        assertTrue(run(3000, () -> Phone.texts(update).contains("|Version:|1.2.3|New version:|1.2.4|")));

        ((View) ReflectionHelpers.getField(update, "_updateButton")).performClick();
        dialog(text(R.string.reboot_progress_dialog_title));
        assertTrue(run(30000, () -> Phone.texts(update).contains("|Version:|1.2.4|")));
        assertTrue(run(12000, () -> _server.requests().contains("update device_number=7-8-9 device_soft_version=1.2.4")));
        assertTrue(_server.requests().contains("update device_number=7-8-9 device_type=1 memory_area=1 program_type=1"));
        List<String> firmware = new ArrayList<>();
        for (String request : _analyzer.requests()) {
            if (request.matches("(upd|app)(clear!|part=.*)|reboot!")) {
                firmware.add(request.replaceAll("^(\\w+=)( \\d+ \\d+).*", "$1$2"));
            }
        }
        assertEquals(Arrays.asList("updclear!", "appclear!", "updpart= 3000 0", "apppart= 4096 0", "apppart= 4096 1",
                "apppart= 1008 2", "reboot!"), firmware);

        _analyzer = Phone.device(3, "3-1-4");
        replug();
        assertTrue(run(12000, () -> _server.requests().contains("update device_number=3-1-4")));
        run(2000, () -> false);
        assertFalse(Phone.texts(_phone.item("Update")).contains("New version"));
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing() && text(R.string.update_dialog_title).equals(String.valueOf(shadowOf((AlertDialog) shown).getTitle())));
        }
    }

    /** A blank device starts registration with the user's e-mail; the server refuses, the app shows why and lets the device go, and no secret reaches it. */
    @Test
    public void blankDeviceRegistrationIsRefused() throws Exception {
        shadowOf(_phone.app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(_phone.app)).addAccount(new Account("user@example.com", "com.google"));
        DeviceStandIn blank = Phone.device(1, "4-5-6");
        _phone.startOverUsb(blank, R.string.analyzer_device_name);

        press(dialog(text(R.string.register_dialog_title)), AlertDialog.BUTTON_POSITIVE);
        AlertDialog refusal = dialog(text(R.string.error_dialog_title));
        assertEquals(text(R.string.error_dialog_signature_error_text), shadowOf(refusal).getMessage().toString());
        assertTrue(_server.requests().contains("register device_number=4-5-6 device_type=1 email=user@example.com"));
        assertTrue(run(4000, () -> _phone.shows(R.string.app_name)));
        assertFalse(blank.requests().stream().anyMatch(request -> request.startsWith(text(R.string.set_secret_command_header))));
    }

    /** The Messages page lists the server's messages in the device's language, newest first; reading one marks it read on the server and in the list, and the next connect shows the newest unread one. */
    @Test
    public void messagesAreListedReadAndTheNewestUnreadShownOnConnect() throws Exception {
        connectAndDismissDialogs();
        _phone.tap("MessagesMenu");
        assertTrue(run(4000, () -> titles().equals(NEWEST + "|Calibration tip")));
        assertTrue(bold("3") && bold("2"));

        row("3").performClick();
        assertTrue(run(4000, () -> _server.requests().contains("user_message_readed device_number=7-8-9 message_send_id=3")));
        _phone.item("RefreshMessages").performClick();
        assertTrue(run(4000, () -> !bold("3")));
        assertTrue(bold("2"));

        replug();
        assertEquals("Let the device warm up for ten minutes before an amplitude calibration.",
                shadowOf(dialog("Calibration tip")).getMessage().toString());
    }

    /** The store lists the device's features, none enabled; a trial is refused with the reason shown, a purchase stays unpaid, and the store e-mail goes with the requests and to the server. */
    @Test
    public void storeRefusesTrialsLeavesPurchasesUnpaidAndSendsTheEMail() throws Exception {
        connectAndDismissDialogs();
        _phone.tap("FeaturesStoreMenu");
        assertTrue(run(4000, () -> titles().equals("Device feature 1|Device feature 2|Device feature 3|Device feature 4")));
        assertFalse(bold("0") || bold("1") || bold("2") || bold("3"));
        _phone.tap("FeaturesStoreEMail");
        EditText email = find((ViewGroup) _phone.item("FeaturesStoreEMail"), EditText.class);
        email.setText("buyer@example.com");
        email.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("buyer@example.com", _phone.settings().getFeaturesStoreEMail());

        row("1").performClick();
        run(1000, () -> false);
        _phone.press(R.id.featureGetTrialButton);
        assertEquals(text(R.string.error_dialog_signature_error_text), shadowOf(dialog(text(R.string.error_dialog_title))).getMessage().toString());
        assertTrue(_server.requests().contains("get_feature_trial device_number=7-8-9 email_user=buyer@example.com feature_id=1"));
        _phone.press(R.id.featureBuyButton);
        assertTrue(run(4000, () -> _server.requests().contains("feature_buy device_number=7-8-9 email_user=buyer@example.com feature_id=1")));
        assertFalse(_phone.main.findViewById(R.id.featureBuyButton).isEnabled());
        _phone.settings().getDataManager().getAvailableFeatures();
        run(2000, () -> false);
        assertFalse(_phone.settings().getFeatureModelById(1).featureEnabled);

        replug();
        assertTrue(run(8000, () -> "buyer@example.com".equals(_server.email("7-8-9"))));
    }

    /** A server that answers the version check on connect with code 5 does not hold the check: the Update item's check asks again. */
    @Test
    public void versionCheckAnsweredWithCode5CanBeCheckedAgain() throws Exception {
        List<String> asked = new CopyOnWriteArrayList<>();
        HttpServer server = ReflectionHelpers.getField(_server, "_server");
        server.removeContext("/update");
        server.createContext("/update", exchange -> {
            asked.add(new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).readLine());
            byte[] body = "#Error: 5".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        _usb = _phone.startOverUsb(_analyzer, R.string.analyzer_device_name);
        assertTrue(run(8000, () -> asked.contains("device_number=7-8-9")));
        _phone.press(R.id.action_bar_menu);
        run(1000, () -> false);
        _phone.tap("AboutMenu");
        View update = _phone.item("Update");
        assertTrue(run(3000, () -> Phone.texts(update).endsWith("|Version:|1.2.3|" + text(R.string.CheckUpdate))));
        ((View) ReflectionHelpers.getField(update, "_updateButton")).performClick();
        assertTrue(run(8000, () -> asked.stream().filter("device_number=7-8-9"::equals).count() == 2));
    }

    /** The reply envelope: ok with or without a payload, each error code, an error without a readable code, anything else, an empty reply, an HTTP error and no server at all. */
    @Test
    public void repliesMapToResultCodes() throws Exception {
        strings();
        String[] reply = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = reply[0].getBytes();
            exchange.sendResponseHeaders(reply[0].equals("500") ? 500 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String url = "http://localhost:" + server.getAddress().getPort() + "/";
        try {
            String[][] cases = {{"#OK: 1.2.4", "0 1.2.4"}, {"#OK:", "0 "}, {"#Error: 0", "4"}, {"#Error: 1", "5"}, {"#Error: 2", "6"},
                    {"#Error: 3", "7"}, {"#Error: 4", "8"}, {"#Error: 5", "9"}, {"#Error: 6", "12"}, {"#Error: 7", "10"},
                    {"#Error: x", "10"},
                    {"Internal error", "10"}, {"", "1"}, {"500", "2 500"}};
            for (String[] each : cases) {
                reply[0] = each[0];
                assertEquals(each[0], each[1], send(url));
            }
        } finally {
            server.stop(0);
        }
        assertTrue(send(url).startsWith("3 "));
    }

    /** Only a strictly newer server version by major, minor, then patch offers an update, whatever memory area the device runs from, and none while the device's version is unread; the download asks for the other area. */
    @Test
    public void newerServerVersionDecidesAnUpdate() {
        assertTrue(Version.needUpdate(version("1.2.4"), version("1.2.3.0")));
        assertTrue(Version.needUpdate(version("1.3.0"), version("1.2.9.1")));
        assertTrue(Version.needUpdate(version("2.0.0"), version("1.9.9.0")));
        assertFalse(Version.needUpdate(version("1.2.3"), version("1.2.3.1")));
        assertFalse(Version.needUpdate(version("1.2.2"), version("1.2.3.0")));
        assertFalse(Version.needUpdate(version("1.1.9"), version("1.2.0.0")));
        assertFalse(Version.needUpdate(version("9.9.9"), version("unread")));
        assertEquals(1, version("1.2.3.0").getNextMemoryArea());
        assertEquals(0, version("1.2.3.1").getNextMemoryArea());
        assertEquals(-1, version("1.2.3").getNextMemoryArea());
    }

    /** Both pages are cleared, then each image goes in parts of the update part size with index, sum, running value (image sum, then XOR of each later part's sum) and length, and the reset ends it; with an image missing nothing is sent. */
    @Test
    public void firmwareIsSplitIntoTheDevicesParts() {
        AndroidSettingsManager settings = strings();
        DataManager dataManager = new DataManager();
        dataManager.init(settings);
        settings.initDataManager(dataManager);
        byte[] updater = {1, 2, 3};
        byte[] application = new byte[4096 + 4096 + 5];
        new Random(1).nextBytes(application);
        // a command in flight keeps the rest queued
        ReflectionHelpers.setField(dataManager, "_activeCommand", new CommandListItem(null));
        dataManager.update(updater, new byte[0]);
        assertTrue(queued(dataManager).isEmpty());

        dataManager.update(updater, application);
        List<CommandListItem> queued = queued(dataManager);
        List<String> requests = new ArrayList<>();
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        for (CommandListItem item : queued) {
            requests.add(item.request);
            if (item instanceof BinCommandListItem && item.request.startsWith("apppart=")) {
                written.write(((BinCommandListItem) item).getDataPart(), 0, ((BinCommandListItem) item).getDataPart().length);
            }
        }
        int[] sums = {Util.getSum(Arrays.copyOfRange(application, 0, 4096)), Util.getSum(Arrays.copyOfRange(application, 4096, 8192)),
                Util.getSum(Arrays.copyOfRange(application, 8192, 8197))};
        int image = Util.getSum(application);
        assertEquals(Arrays.asList("updclear!", "appclear!", "updpart= 3 0 6 6 3", "apppart= 4096 0 " + sums[0] + " " + image + " 8197",
                "apppart= 4096 1 " + sums[1] + " " + (image ^ sums[1]) + " 8197",
                "apppart= 5 2 " + sums[2] + " " + (image ^ sums[1] ^ sums[2]) + " 8197", "reboot!"), requests);
        assertArrayEquals(application, written.toByteArray());
        assertEquals(3, settings.getUpdatePartsCount());
    }

    //region Helpers

    private void connectAndDismissDialogs() throws Exception {
        _usb = _phone.startOverUsb(_analyzer, R.string.analyzer_device_name);
        press(dialog(NEWEST), AlertDialog.BUTTON_POSITIVE);
        press(dialog(text(R.string.update_dialog_title)), AlertDialog.BUTTON_NEGATIVE);
        _phone.press(R.id.action_bar_menu);
        run(1000, () -> false);
    }

    /** The cable pulled and plugged in again, and the USB item pressed. */
    private void replug() throws Exception {
        _usb = _phone.replugOverUsb(_usb, _analyzer, R.string.analyzer_device_name);
    }

    /** The dialog in front once one with this title shows. */
    private AlertDialog dialog(String title) throws InterruptedException {
        AlertDialog[] found = new AlertDialog[1];
        assertTrue(title, run(20000, () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                    found[0] = (AlertDialog) dialog;
                }
            }
            return found[0] != null;
        }));
        return found[0];
    }

    private void press(AlertDialog dialog, int button) throws InterruptedException {
        dialog.getButton(button).performClick();
        assertTrue(run(3000, () -> !dialog.isShowing()));
    }

    /** The rows the page adds for the server's messages or the device's features, by their id. */
    private MenuItem row(String id) {
        ViewGroup rows = _phone.page().getView().findViewById(R.id.pageItemsLayout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i) instanceof MenuItem && id.matches("\\d+") && id.equals(((MenuItem) rows.getChildAt(i)).getModel().id)) {
                return (MenuItem) rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + id);
    }

    private String titles() {
        ViewGroup rows = _phone.page().getView().findViewById(R.id.pageItemsLayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i) instanceof MenuItem && ((MenuItem) rows.getChildAt(i)).getModel().id.matches("\\d+")) {
                titles.add(this.<TextView>label(rows.getChildAt(i)).getText().toString());
            }
        }
        return String.join("|", titles);
    }

    /** Unread messages and enabled features are shown in bold. */
    private boolean bold(String id) {
        TextView label = label(row(id));
        return label.getTypeface() != null && (label.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    private <T> T label(View row) {
        return ReflectionHelpers.getField(row, "_valueLabel");
    }

    private static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                return type.cast(group.getChildAt(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private String text(int id) {
        return _phone.app.getString(id);
    }

    private boolean run(long millis, BooleanSupplier done) throws InterruptedException {
        return _phone.run(millis, done);
    }

    /** The app's strings and a settings manager, without a main screen. */
    private AndroidSettingsManager strings() {
        StringManagerProvider strings = new StringManagerProvider();
        strings.initContext(_phone.app);
        StringManager.instance().initStringManagerProvider(strings);
        AndroidSettingsManager settings = new AndroidSettingsManager();
        settings.init(_phone.app);
        return settings;
    }

    /** "<what> <payload or HTTP status>" of one request as the server request manager reads the reply. */
    private static String send(String url) throws InterruptedException {
        BlockingQueue<Message> replies = new ArrayBlockingQueue<>(1);
        ReflectionHelpers.callInstanceMethod(ServerRequestManager.instance(), "sendRequestToServer", ClassParameter.from(String.class, url),
                ClassParameter.from(String.class, "device_number=7-8-9"), ClassParameter.from(Handler.class, new Handler(replies::offer)));
        Message reply = replies.poll(20, TimeUnit.SECONDS);
        return reply.what + (reply.what == 2 ? " " + reply.arg1 : reply.obj != null ? " " + reply.obj : "");
    }

    private static Version version(String text) {
        Version version = new Version();
        version.parseVersionString(text);
        return version;
    }

    private static List<CommandListItem> queued(DataManager dataManager) {
        List<CommandListItem> items = new ArrayList<>();
        Object list = ReflectionHelpers.getField(dataManager, "_commandList");
        for (Object item = ReflectionHelpers.getField(list, "_head"); item != null; item = ReflectionHelpers.getField(item, "next")) {
            items.add((CommandListItem) item);
        }
        return items;
    }

    //endregion
}
