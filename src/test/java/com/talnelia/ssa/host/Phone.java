package com.talnelia.ssa.host;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talnelia.ssa.AdvancedBluetoothDeviceListActivity;
import com.talnelia.ssa.MainActivity;
import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.drawing.data.GraphViewMeteringData;
import com.talnelia.ssa.lib.managers.BatteryStateDetectManager;
import com.talnelia.ssa.lib.managers.MeteringDataManager;
import com.talnelia.ssa.lib.managers.ProgramModeManager;
import com.talnelia.ssa.lib.managers.ServerRequestManager;
import com.talnelia.ssa.lib.managers.StringManager;
import com.talnelia.ssa.lib.managers.dataManager.DataManager;
import com.talnelia.ssa.managers.AndroidSettingsManager;
import com.talnelia.ssa.managers.DialogManager;
import com.talnelia.ssa.menu.fragments.menuFragments.MenuFragment;
import com.talnelia.ssa.menu.fragments.menuItems.MenuButton;
import com.talnelia.ssa.menu.fragments.menuItems.MenuItem;
import com.talnelia.ssa.providers.StringManagerProvider;
import com.talnelia.ssa.standin.BluetoothAttach;
import com.talnelia.ssa.standin.DeviceStandIn;
import com.talnelia.ssa.standin.UsbAttach;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' start of the app, shared by the tests (PhoneHost does the same for ./run-app.sh):
 * a new process's main screen, the device stand-ins attached as the phone attaches them, and the
 * user's presses and taps, with the main looper, the app's threads and the graph's GL surface
 * (GlSurface) running in real time. Tests that attach a device name the stand-ins' shadows in
 * their @Config.
 */
public final class Phone {
    /** The trace's frequency step at the start span: a point within it is at the frequency. */
    public static final long STEP = 285000L;
    public static final String NAME = "TALNELIA_SSA_TG_0001", ADDRESS = "00:11:22:33:44:55";

    public final Application app = RuntimeEnvironment.getApplication();
    public ActivityController<MainActivity> controller;
    public MainActivity main;

    /** A new process: what the first main screen of a process builds stays in these statics. */
    public Phone() {
        ReflectionHelpers.setStaticField(BatteryStateDetectManager.class, "_instance", null);
        // the program mode, with the handlers every earlier graph registered on it
        ReflectionHelpers.setStaticField(ProgramModeManager.class, "_instance", null);
        // the connection check, the server exchanges and the dialog queue, with their timers
        cancel(ReflectionHelpers.getStaticField(DataManager.class, "_instance"), "_checkConnectionsTask");
        ReflectionHelpers.setStaticField(DataManager.class, "_instance", null);
        cancel(ReflectionHelpers.getStaticField(ServerRequestManager.class, "_instance"), "_setVersionUpdatedTimer");
        cancel(ReflectionHelpers.getStaticField(DialogManager.class, "_instance"), "_time");
        ReflectionHelpers.setStaticField(ServerRequestManager.class, "_instance", null);
        ReflectionHelpers.setStaticField(DialogManager.class, "_instance", null);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void cancel(Object owner, String field) {
        Object timer = owner == null ? null : ReflectionHelpers.getField(owner, field);
        if (timer instanceof Timer) ((Timer) timer).cancel();
        if (timer instanceof TimerTask) ((TimerTask) timer).cancel();
    }

    /** A device stand-in of this type code and number, firmware 1.2.3, that speaks the app's protocol words. */
    public static DeviceStandIn device(int type, String id) throws Exception {
        return device(type, id, "1.2.3");
    }

    public static DeviceStandIn device(int type, String id, String version) throws Exception {
        return new DeviceStandIn(type, id, version, DeviceStandIn.readStrings(new File("src/main/res/values/protocol.xml")));
    }

    /** The settings and data managers joined as MainActivity joins them, with no screen. */
    public static AndroidSettingsManager joined() {
        Application app = RuntimeEnvironment.getApplication();
        AndroidSettingsManager settings = new AndroidSettingsManager();
        DataManager dataManager = new DataManager();
        dataManager.init(settings);
        settings.initDataManager(dataManager);
        StringManagerProvider strings = new StringManagerProvider();
        strings.initContext(app);
        StringManager.instance().initStringManagerProvider(strings);
        settings.init(app);
        BatteryStateDetectManager.getInstance().init(settings);
        return settings;
    }

    /** The main screen as the splash opens it once the licence is accepted. */
    public MainActivity start() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        run(100, () -> false);
        return main;
    }

    /** The app's settings manager, as MainActivity holds it. */
    public AndroidSettingsManager settings() {
        return ReflectionHelpers.getField(main, "_settingManager");
    }

    /** Starts the app, plugs the stand-in in over USB and presses the USB item until it connects. */
    public UsbDevice startOverUsb(DeviceStandIn device, int name) throws Exception {
        UsbDevice usb = UsbAttach.plugIn(app, device, "/dev/bus/usb/001/002");
        start();
        assertTrue(run(4000, () -> shadowOf(main).getOptionsMenu().findItem(R.id.usb_connect_scan).isVisible()));
        press(R.id.usb_connect_scan);
        assertTrue(run(8000, () -> shows(name)));
        return usb;
    }

    /** Pulls the cable, plugs this stand-in in in its place and presses the USB item once it no longer shows the link; it connects. */
    public UsbDevice replugOverUsb(UsbDevice usb, DeviceStandIn device, int name) throws Exception {
        UsbAttach.unplug(app, usb);
        assertTrue(run(6000, () -> shows(R.string.app_name)));
        usb = UsbAttach.plugIn(app, device, usb.getDeviceName());
        assertTrue(run(6000, () -> icon(R.id.usb_connect_scan) == R.drawable.ic_action_usb && main.findViewById(R.id.usb_connect_scan) != null));
        press(R.id.usb_connect_scan);
        assertTrue(run(8000, () -> shows(name)));
        return usb;
    }

    /** Starts the app with the device paired; the user presses the Bluetooth item, switches the device on in the list and goes back. */
    public void startOverBluetooth(DeviceStandIn device, int name) throws Exception {
        BluetoothAttach.pair(device, NAME, ADDRESS);
        start();
        assertTrue(run(4000, () -> shadowOf(main).getOptionsMenu().findItem(R.id.bluetooth_connect_scan).isVisible()));
        press(R.id.bluetooth_connect_scan);
        Intent request = shadowOf(main).getNextStartedActivity();
        ActivityController<AdvancedBluetoothDeviceListActivity> list =
                Robolectric.buildActivity(AdvancedBluetoothDeviceListActivity.class, request).setup();
        View row = ((ListView) list.get().findViewById(R.id.paired_devices)).getChildAt(0);
        assertEquals(NAME + "\n" + ADDRESS, ((TextView) row.findViewById(R.id.item_label)).getText().toString());
        row.findViewById(R.id.item_switch).performClick();
        assertTrue(run(8000, () -> shows(name)));
        list.get().onBackPressed();
        shadowOf(main).receiveResult(request, shadowOf(list.get()).getResultCode(), shadowOf(list.get()).getResultIntent());
        list.pause().stop().destroy();
    }

    /** The app's links end with its process, and the stand-ins are unplugged. */
    public void close() {
        BluetoothAttach.unpairAll();
        UsbAttach.unplugAll();
        DataManager.getInstance().disconnect();
        if (controller != null) controller.pause().stop().destroy();
    }

    public void press(int id) { main.findViewById(id).performClick(); }

    /** Runs what ends the app's process and returns the status it exits with; the tests' JVM stays. */
    public static int exit(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException(Integer.toString(status));
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            action.run();
            throw new AssertionError("the app kept running");
        } catch (SecurityException e) {
            return Integer.parseInt(e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
    }

    public int icon(int id) { return shadowOf(shadowOf(main).getOptionsMenu().findItem(id).getIcon()).getCreatedFromResId(); }

    public String text(int id) { return ((TextView) main.findViewById(id)).getText().toString(); }

    /** Whether the action bar's label names this device (or the app, with none). */
    public boolean shows(int name) { return text(R.id.connectedDeviceNameTextView).equals(main.getString(name)); }

    /** The drawer's page in front. */
    public MenuFragment page() {
        return (MenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
    }

    /** The item or button with this id on the drawer's page. */
    public View item(String id) {
        MenuFragment page = page();
        for (View view : ReflectionHelpers.<List<View>>getField(page, "_components")) {
            if (id.equals(view instanceof MenuButton ? ((MenuButton) view).model.id : ((MenuItem) view).getModel().id)) {
                return view;
            }
        }
        throw new AssertionError("no " + id + " on " + page.model.id);
    }

    /** Taps an item or button of the drawer's page and lets the app answer. */
    public void tap(String id) throws InterruptedException {
        item(id).performClick();
        run(1000, () -> false);
    }

    /** The texts a view shows, each after a "|". */
    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        String texts = view instanceof TextView ? "|" + ((TextView) view).getText() : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }

    /** The trace the graph draws, from the data its graph component keeps. */
    public static List<GraphViewMeteringData> trace() {
        ArrayList<GraphViewMeteringData> trace = new ArrayList<>();
        MeteringDataManager.instance().fillMeteringDataSnapshot(trace, 0, 0, Long.MAX_VALUE / 4, 1);
        return trace;
    }

    public static GraphViewMeteringData peak() {
        return trace().stream().max(Comparator.comparingLong(point -> point.amplitude)).orElse(null);
    }

    /** Whether the point is within a scan step of the frequency and a dB of the level. */
    public static boolean near(GraphViewMeteringData point, long frequency, double dbm) {
        return point != null && Math.abs(point.frequency - frequency) <= STEP && Math.abs(point.amplitude / 100.0 - dbm) <= 1;
    }

    /** Lets the app's threads, the main looper and the graph's surface run in real time until done, at most millis. */
    public boolean run(long millis, BooleanSupplier done) throws InterruptedException {
        for (long t = 0; t < millis && !done.getAsBoolean(); t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (main != null) GlSurface.frame(main.getWindow().getDecorView());
        }
        return done.getAsBoolean();
    }
}
