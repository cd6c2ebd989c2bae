package com.talnelia.ssa.host;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.view.menu.MenuView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.drawing.data.GraphViewMeteringData;
import com.talnelia.ssa.lib.drawing.enums.OrientationEnum;
import com.talnelia.ssa.lib.managers.MeteringDataManager;
import com.talnelia.ssa.lib.managers.SettingsManager;
import com.talnelia.ssa.standin.BluetoothAttach;
import com.talnelia.ssa.standin.DeviceStandIn;
import com.talnelia.ssa.standin.ServerStandIn;
import com.talnelia.ssa.standin.UsbAttach;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part when the app is started with ./run-app.sh (not a test: surefire runs it only
 * when the start command names it). It starts the launcher activity of the manifest with the
 * launcher intent, follows every activity the app starts, lets the main looper and the app's own
 * timers run, prints each screen's visible texts and saves a PNG of it under target/screens/.
 * On the licence screen it presses Accept, or Decline with -Dhost.licence=decline; on the main
 * screen it opens the drawer with the action-bar menu button and closes it again.
 * With -Dhost.device=bluetooth it pairs the device stand-in (stubs/device) before the start and,
 * on the main screen, connects it as a user does: the Bluetooth item, the device's switch in the
 * list the app opens, Back. With -Dhost.device=usb it plugs the stand-in in on the main screen and
 * presses the USB item. Either way it then shows the main screen again and prints the strongest
 * point of the trace the app received, then each dialog the app shows (the server's newest
 * message, its update offer), pressing its first button, and the screen behind. The server
 * stand-in (stubs/server) runs from the start until the app ends. The graph's GL surface runs as GlSurface runs it. Whenever the app asks for permissions, the user allows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h768dp-land-mdpi",
        shadows = {BluetoothAttach.DeviceShadow.class, UsbAttach.ManagerShadow.class, UsbAttach.ConnectionShadow.class})
public class PhoneHost {
    private static final File SCREENS = new File("target/screens");
    private static final String NAME = "TALNELIA_SSA_TG_0001";
    private static final String ADDRESS = "00:11:22:33:44:55";
    private static final long CARRIER = 1815000000L;
    private final String _device = System.getProperty("host.device", "");
    private Activity _main;
    private int _screenIndex;
    private Bitmap _frame;

    @Test
    public void start() throws Exception {
        ServerStandIn server = ServerStandIn.start();
        System.out.println("host: the server stand-in (stubs/server) answers the app's server addresses");
        try {
            run();
        } finally {
            server.stop();
        }
    }

    private void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A phone with Bluetooth switched on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        if (_device.equals("bluetooth")) {
            BluetoothAttach.pair(standIn(9, "12-34-56"), NAME, ADDRESS);
            System.out.println("host: " + NAME + " (" + ADDRESS + ") is paired: a tracking generator stand-in, carrier at 1815 MHz, -30 dBm");
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> previous = null;
        while (intent != null) {
            ActivityController<? extends Activity> controller = launch(intent);
            if (previous != null) {
                previous.pause().stop().destroy();
            }
            previous = controller;
            Activity activity = controller.get();
            runUntilNextActivity(activity, 100);
            show(activity, "");
            intent = runUntilNextActivity(activity, 3000);
            if (intent != null) {
                continue;
            }
            if (activity.findViewById(R.id.acceptLicenseButton) != null) {
                boolean decline = "decline".equals(System.getProperty("host.licence"));
                if (decline) {
                    Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
                        @Override
                        public void run() {
                            System.out.println("host: the app ended its process");
                        }
                    }));
                }
                press(activity.findViewById(decline ? R.id.notAcceptLicenseButton : R.id.acceptLicenseButton),
                        decline ? "Decline" : "Accept");
                intent = runUntilNextActivity(activity, 3000);
            } else if (activity.findViewById(R.id.action_bar_menu) != null) {
                _main = activity;
                press(activity.findViewById(R.id.action_bar_menu), "the menu button");
                runUntilNextActivity(activity, 1500);
                show(activity, "-drawer-open");
                press(activity.findViewById(R.id.action_bar_menu), "the menu button");
                runUntilNextActivity(activity, 1500);
                show(activity, "-drawer-closed");
                if (_device.equals("bluetooth")) {
                    connectOverBluetooth(controller);
                } else if (_device.equals("usb")) {
                    UsbAttach.plugIn(app, standIn(3, "7-8-9"), "/dev/bus/usb/001/002");
                    System.out.println("host: a spectrum analyzer stand-in is plugged in over USB: carrier at 1815 MHz, -30 dBm");
                    pressItem(activity, R.id.usb_connect_scan, "the USB item");
                }
                if (!_device.isEmpty()) {
                    runUntilNextActivity(activity, 4000);
                    show(activity, "-connected");
                    printPeak(activity);
                    answerDialogs(activity);
                }
            }
        }
    }

    private DeviceStandIn standIn(int type, String id) throws Exception {
        Map<String, String> strings = DeviceStandIn.readStrings(new File("src/main/res/values/protocol.xml"));
        DeviceStandIn standIn = new DeviceStandIn(type, id, "1.2.3", strings);
        standIn.setCarrier(CARRIER, -30);
        return standIn;
    }

    /**
     * The Bluetooth item; the user allows each permission the app asks for; in the device list the
     * app starts for a result, the switch of the paired device; then Back, and the list's result
     * goes to the main screen as the phone delivers it.
     */
    private void connectOverBluetooth(ActivityController<? extends Activity> mainController) throws Exception {
        Activity main = mainController.get();
        pressItem(main, R.id.bluetooth_connect_scan, "the Bluetooth item");
        Intent intent = runUntilNextActivity(main, 3000);
        mainController.pause();
        ActivityController<? extends Activity> listController = launch(intent);
        mainController.stop();
        Activity list = listController.get();
        runUntilNextActivity(list, 500);
        show(list, "");
        ListView paired = list.findViewById(R.id.paired_devices);
        for (int i = 0; i < paired.getChildCount(); i++) {
            View row = paired.getChildAt(i);
            if (((TextView) row.findViewById(R.id.item_label)).getText().toString().startsWith(NAME + "\n")) {
                press(row.findViewById(R.id.item_switch), "the switch of " + NAME);
            }
        }
        runUntilNextActivity(list, 3000);
        show(list, "-switched-on");
        System.out.println("host: the user presses Back");
        list.onBackPressed();
        listController.pause();
        mainController.restart();
        shadowOf(main).receiveResult(intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        mainController.resume();
        listController.stop().destroy();
    }

    /**
     * Each dialog the app shows once connected (the server's newest message, its update offer):
     * its texts and a PNG, then the user presses its first button. Then the screen behind.
     */
    private void answerDialogs(Activity main) throws Exception {
        List<Dialog> seen = new ArrayList<>();
        for (AlertDialog dialog = nextDialog(main, seen); dialog != null; dialog = nextDialog(main, seen)) {
            seen.add(dialog);
            System.out.println("screen: dialog");
            printTexts(dialog.getWindow().getDecorView());
            File file = new File(SCREENS, String.format("%02d-dialog.png", ++_screenIndex));
            try (FileOutputStream out = new FileOutputStream(file)) {
                drawFrame(dialog.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  screenshot: " + file.getPath());
            Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            press(button, button.getText().toString());
        }
        if (!seen.isEmpty()) {
            runUntilNextActivity(main, 1500);
            show(main, "-after-dialogs");
        }
    }

    private AlertDialog nextDialog(Activity activity, List<Dialog> seen) throws InterruptedException {
        for (long t = 0; t < 5000; t += 100) {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog instanceof AlertDialog && !seen.contains(dialog)) {
                    return (AlertDialog) dialog;
                }
            }
            runUntilNextActivity(activity, 100);
        }
        return null;
    }

    /** Presses an action-bar item once the app shows it. */
    private void pressItem(Activity activity, int id, String label) throws InterruptedException {
        for (long t = 0; t < 5000 && (activity.findViewById(id) == null || !activity.findViewById(id).isShown()); t += 100) {
            runUntilNextActivity(activity, 100);
        }
        press(activity.findViewById(id), label);
    }

    /**
     * The strongest point of the trace the graph draws, read from the metering data its graph
     * component keeps, in the units the app's settings give.
     */
    private void printPeak(Activity main) {
        ArrayList<GraphViewMeteringData> trace = new ArrayList<>();
        MeteringDataManager.instance().fillMeteringDataSnapshot(trace, 0, 0, Long.MAX_VALUE / 4, 1);
        GraphViewMeteringData peak = null;
        for (GraphViewMeteringData point : trace) {
            if (peak == null || point.amplitude > peak.amplitude) {
                peak = point;
            }
        }
        SettingsManager settings = ReflectionHelpers.getField(main, "_settingManager");
        System.out.println(peak == null ? "  trace: none" : String.format(Locale.ROOT, "  trace: %d points, peak %.3f MHz at %.1f dBm",
                trace.size(), (double) peak.frequency / settings.getDivider(OrientationEnum.HORIZONTAL),
                (double) peak.amplitude / settings.getDivider(OrientationEnum.VERTICAL)));
    }

    private ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("host: starting " + type.getSimpleName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Lets the main looper and the app's timers run in real time for up to the given time; returns
     * the intent of the next activity the app starts, or null.
     */
    private Intent runUntilNextActivity(Activity activity, long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawFrame(activity.getWindow().getDecorView());
            GlSurface.frame(activity.getWindow().getDecorView());
            Intent next = shadowOf(activity.getApplication()).getNextStartedActivity();
            if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                allow(activity, next);
            } else if (next != null) {
                return next;
            }
        }
        return null;
    }

    /**
     * The phone's permission dialog: the user allows what the app asks for, and the answer goes
     * back to the activity as the phone sends it.
     */
    private void allow(Activity activity, Intent request) {
        // The main screen may ask while another screen is in front.
        Activity asker = shadowOf(activity).getLastRequestedPermission() != null ? activity : _main;
        String[] permissions = shadowOf(asker).getLastRequestedPermission().requestedPermissions;
        System.out.println("host: the app asks for " + String.join(", ", permissions) + "; the user allows");
        shadowOf(asker.getApplication()).grantPermissions(permissions);
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[permissions.length]);
        shadowOf(asker).receiveResult(request, Activity.RESULT_OK, answer);
    }

    private void press(View view, String label) {
        System.out.println("host: the user presses " + label);
        view.performClick();
    }

    private void show(Activity activity, String suffix) throws IOException {
        String name = activity.getClass().getSimpleName();
        System.out.println("screen: " + name + suffix);
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        SCREENS.mkdirs();
        Bitmap bitmap = drawFrame(root);
        File file = new File(SCREENS, String.format("%02d-%s%s.png", ++_screenIndex, name, suffix));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + file.getPath());
    }

    /**
     * The display's refresh: draws the window once, which also advances the views' scroll
     * animations (the drawer slides as it is drawn).
     */
    private Bitmap drawFrame(View root) {
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return null;
        }
        if (_frame == null || _frame.getWidth() != root.getWidth() || _frame.getHeight() != root.getHeight()) {
            _frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        }
        _frame.eraseColor(0);
        root.draw(new Canvas(_frame));
        return _frame;
    }

    private void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof MenuView.ItemView) {
            int id = ((MenuView.ItemView) view).getItemData().getItemId();
            Drawable icon = ((MenuView.ItemView) view).getItemData().getIcon();
            int iconId = icon == null ? 0 : shadowOf(icon).getCreatedFromResId();
            String drawable = iconId > 0 ? " (" + view.getResources().getResourceEntryName(iconId) + ")" : "";
            System.out.println("  menu item: " + view.getResources().getResourceEntryName(id) + drawable);
        } else if (view instanceof CompoundButton && ((TextView) view).getText().length() == 0) {
            System.out.println("  switch: " + (((CompoundButton) view).isChecked() ? "on" : "off"));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText().toString().replace("\n", " "));
        } else if (view instanceof WebView) {
            String html = shadowOf((WebView) view).getLastLoadDataWithBaseURL().data;
            System.out.println("  web: " + html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
