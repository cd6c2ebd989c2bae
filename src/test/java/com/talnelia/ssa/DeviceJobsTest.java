/*
 * Runs the app under Robolectric through the Phone helper against a DeviceStandIn that answers as
 * a device. The @Config shadows take the place of the Bluetooth and USB layers. Each UI test
 * starts the app over Bluetooth or USB, acts through menu items and buttons, and polls
 * _phone.run(timeout, condition) until the trace peak, icons or texts match. The fields _tg and
 * _phone are shared per test, and scans() and hold() read them. The last two tests skip the UI,
 * set DataManager's active command by reflection, and feed it raw bytes.
 */
package com.talnelia.ssa;

import android.app.Application;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.View;

import com.talnelia.ssa.lib.managers.BatteryStateDetectManager;
import com.talnelia.ssa.lib.managers.dataManager.DataManager;
import com.talnelia.ssa.lib.managers.dataManager.data.CommandListItem;
import com.talnelia.ssa.lib.managers.dataManager.data.StreamCommandListItem;
import com.talnelia.ssa.lib.managers.dataManager.receiver.StreamDataReceiver;
import com.talnelia.ssa.lib.managers.interfaces.IStreamReceiver;
import com.talnelia.ssa.managers.AndroidSettingsManager;
import com.talnelia.ssa.standin.BluetoothAttach;
import com.talnelia.ssa.standin.DeviceStandIn;
import com.talnelia.ssa.standin.UsbAttach;
import com.talnelia.ssa.host.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs that need a connected device, run from the started app with the device stand-in
 * (stubs/device) attached as the host attaches it, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BluetoothAttach.DeviceShadow.class, UsbAttach.ManagerShadow.class, UsbAttach.ConnectionShadow.class})
public class DeviceJobsTest {
    // 1815 MHz at -30 dBm is where each test first expects the peak. Later steps move the device
    // to 1830 or 1800 MHz and expect the trace to follow.
    private static final long CARRIER = 1815000000L;

    private final Application _app = RuntimeEnvironment.getApplication();
    private final Phone _phone = new Phone();
    private DeviceStandIn _tg;

    @Before
    public void newProcess() throws Exception {
        // A fresh device of type 9 for each test. Its number is shown on the About page as "12 -
        // 34 - 56".
        _tg = Phone.device(9, "12-34-56");
        _tg.setCarrier(CARRIER, -30);
    }

    @After
    public void switchOffAndClose() {
        // Runs after every test, including a failed one.
        _phone.close();
    }

    /** The Bluetooth item lists the paired device, its switch connects it, and its trace and info panels show. */
    @Test
    public void pairedDeviceIsPickedFromTheListAndItsTraceShows() throws Exception {
        _phone.startOverBluetooth(_tg, R.string.tracking_generator_device_name);

        assertEquals(R.drawable.ic_action_device_access_bluetooth_searching_active, _phone.icon(R.id.bluetooth_connect_scan));
        // The first trace must show the starting carrier; moving it to 1830 MHz at -45 dBm then
        // checks that the trace tracks the device live.
        assertTrue(_phone.run(8000, () -> Phone.near(Phone.peak(), CARRIER, -30)));
        _tg.setCarrier(1830000000L, -45);
        assertTrue(_phone.run(8000, () -> Phone.near(Phone.peak(), 1830000000L, -45)));
        assertEquals("50 MHz", _phone.text(R.id.spanTextView));
        assertEquals("-30 dBm", _phone.text(R.id.refTextView0));
        assertEquals("0 dB", _phone.text(R.id.attTextView0));
        // The sweep time varies from run to run, so only a positive whole number of ms is
        // required.
        assertTrue(_phone.run(3000, () -> _phone.text(R.id.swpTimeTextView).matches("[1-9][0-9]* ms")));
        assertEquals("196 pts", _phone.text(R.id.swpPointsTextView));
    }

    /** Frozen from the Trace page, Single takes one scan and Run resumes; Restart and Stop act on a max hold. */
    @Test
    public void serviceButtonsActOnTheTrace() throws Exception {
        _phone.startOverBluetooth(_tg, R.string.tracking_generator_device_name);
        assertTrue(_phone.run(8000, () -> Phone.near(Phone.peak(), CARRIER, -30)));
        _phone.press(R.id.action_bar_menu);
        _phone.tap("Trace");
        _phone.tap("TraceButton");
        assertEquals(View.VISIBLE, _phone.main.findViewById(R.id.singleScanButton).getVisibility());
        // A frozen trace sends no scan2cal= request during the one-second wait, and the peak stays
        // at the old carrier even though the device has moved.
        int scans = scans();
        _tg.setCarrier(1830000000L, -45);
        _phone.run(1000, () -> false);
        assertEquals(scans, scans());
        assertTrue(Phone.near(Phone.peak(), CARRIER, -30));

        // Single must take exactly one scan: the new carrier appears, and after a further second
        // the count is one more.
        _phone.press(R.id.singleScanButton);
        assertTrue(_phone.run(3000, () -> Phone.near(Phone.peak(), 1830000000L, -45)));
        _phone.run(1000, () -> false);
        assertEquals(scans + 1, scans());
        _phone.press(R.id.runScanButton);
        // More than three new scans within 3 s show that Run has resumed free scanning.
        assertTrue(_phone.run(3000, () -> scans() > scans + 3));
        assertEquals(View.GONE, _phone.main.findViewById(R.id.singleScanButton).getVisibility());

        // The settings manager is private to the activity, so it is read by reflection.
        AndroidSettingsManager settings = ReflectionHelpers.getField(_phone.main, "_settingManager");
        settings.setMaxHoldCount(settings.getMaxHoldMaxCount());
        settings.startMaxHold();
        // Levels are in hundredths of a dB, so -4700 is -47 dB and shows that the 1830 MHz carrier
        // at -45 dBm is held.
        assertTrue(_phone.run(3000, () -> settings.getTracingLevel() > 1 && hold(1830000000L) > -4700));
        _tg.setCarrier(1800000000L, -40);
        // After the carrier moves to 1800 MHz, the hold must still keep the old 1830 MHz level.
        assertTrue(_phone.run(3000, () -> Phone.near(Phone.peak(), 1800000000L, -40) && hold(1830000000L) > -4700));
        _phone.press(R.id.restartButton);
        // Restart clears the hold: 1830 MHz drops below -80 dB while 1800 MHz, carrier at -40,
        // rises above -42 dB.
        assertTrue(_phone.run(3000, () -> hold(1830000000L) < -8000 && hold(1800000000L) > -4200));
        _phone.press(R.id.stopButton);
        assertFalse(settings.getMaxHold());
    }

    /** The battery icon and the voltage page follow the device, its page shows its number, and a pause sends stand-by. */
    @Test
    public void deviceInfoFollowsTheDeviceAndPauseSendsStandBy() throws Exception {
        // 4000 mV is expected to show battery_7_icon and "+ 4.00 V" on the voltage page.
        _tg.setBattery(4000);
        _phone.startOverBluetooth(_tg, R.string.tracking_generator_device_name);

        assertTrue(_phone.run(4000, () -> _phone.icon(R.id.tracking_generator_battery_icon) == R.drawable.battery_7_icon));
        assertTrue(shadowOf(_phone.main).getOptionsMenu().findItem(R.id.tracking_generator_battery_icon).isVisible());
        _phone.press(R.id.action_bar_menu);
        _phone.tap("AboutMenu");
        assertTrue(Phone.texts(_phone.item("DeviceNumberFragment")).endsWith("|12 - 34 - 56"));
        _phone.main.onBackPressed();
        _phone.run(1000, () -> false);
        _phone.tap("Advanced");
        _phone.tap("VoltageMenu");
        assertTrue(Phone.texts(_phone.item("TrackingGeneratorVoltageBat")).endsWith("|+ 4.00 V"));
        assertTrue(Phone.texts(_phone.item("TrackingGeneratorVoltageUSB")).endsWith("|+ 0.00 V"));
        // Only the range 3.20 to 3.39 V is required for the 3V3 reading.
        assertTrue(Phone.texts(_phone.item("TrackingGeneratorVoltage3V3")).matches(".*\\|\\+ 3\\.[23][0-9] V"));

        _phone.controller.pause();
        assertTrue(_phone.run(3000, () -> _tg.requests().contains("standby!")));
        _phone.controller.resume();
    }

    /** With auto-reconnect on, coming back to the app reconnects the last device, which went off meanwhile. */
    @Test
    public void comingBackReconnectsTheLastDevice() throws Exception {
        _phone.startOverBluetooth(_tg, R.string.tracking_generator_device_name);
        assertTrue(_phone.run(8000, () -> Phone.near(Phone.peak(), CARRIER, -30)));
        // Leaves the app and switches the device off, so the title falls back to app_name once the
        // link is lost.
        _phone.controller.pause().stop();
        _tg.stop();
        assertTrue(_phone.run(6000, () -> _phone.shows(R.string.app_name)));
        // The carrier moves while the app is away, so a peak at 1830 MHz can only come from a
        // reading taken after the reconnect.
        _tg.setCarrier(1830000000L, -45);

        _phone.controller.restart().resume();
        assertTrue(_phone.run(8000, () -> _phone.shows(R.string.tracking_generator_device_name)));
        assertTrue(_phone.run(8000, () -> Phone.near(Phone.peak(), 1830000000L, -45)));
    }

    /** The USB item connects the plugged-in analyzer, pressed again disconnects it mid-scan, and one more press connects it again. */
    @Test
    public void usbItemConnectsDisconnectsAndReconnects() throws Exception {
        DeviceStandIn analyzer = Phone.device(3, "7-8-9");
        analyzer.setCarrier(CARRIER, -30);
        // The returned UsbDevice is kept so that the same device can be unplugged at the end.
        UsbDevice usb = UsbAttach.plugIn(_app, analyzer, "/dev/bus/usb/001/002");
        _phone.start();
        // The USB item is required only after start, once the plugged-in device is seen.
        assertTrue(_phone.run(4000, () -> shadowOf(_phone.main).getOptionsMenu().findItem(R.id.usb_connect_scan).isVisible()));

        _phone.press(R.id.usb_connect_scan);
        assertTrue(_phone.run(8000, () -> _phone.shows(R.string.analyzer_device_name)));
        assertEquals(R.drawable.ic_action_usb_active, _phone.icon(R.id.usb_connect_scan));
        assertTrue(_phone.run(8000, () -> Phone.near(Phone.peak(), CARRIER, -30)));
        // A second press on the connected item disconnects it while it is scanning, which shows as
        // the app_name title and the plain USB icon.
        _phone.press(R.id.usb_connect_scan);
        assertTrue(_phone.run(4000, () -> _phone.shows(R.string.app_name)));
        assertEquals(R.drawable.ic_action_usb, _phone.icon(R.id.usb_connect_scan));
        _phone.press(R.id.usb_connect_scan);
        assertTrue(_phone.run(8000, () -> _phone.shows(R.string.analyzer_device_name)));
        UsbAttach.unplug(_app, usb);
    }

    /** A universal calibrator plugged in over USB is read like any device, and the USB item pressed again disconnects it. */
    @Test
    public void usbUniversalCalibratorScansAndDisconnects() throws Exception {
        DeviceStandIn calibrator = Phone.device(24, "1-2-3");
        calibrator.setCarrier(CARRIER, -30);
        UsbAttach.plugIn(_app, calibrator, "/dev/bus/usb/001/002");
        _phone.start();
        assertTrue(_phone.run(4000, () -> shadowOf(_phone.main).getOptionsMenu().findItem(R.id.usb_connect_scan).isVisible()));

        _phone.press(R.id.usb_connect_scan);
        assertTrue(_phone.run(8000, () -> Phone.near(Phone.peak(), CARRIER, -30)));
        _phone.press(R.id.usb_connect_scan);
        // Here the disconnect is checked only through the icon.
        assertTrue(_phone.run(4000, () -> _phone.icon(R.id.usb_connect_scan) == R.drawable.ic_action_usb));
    }

    /** Another USB device pulled out of the phone leaves the connected analyzer's trace running. */
    @Test
    public void usbKeepsReadingWhenAnotherDeviceIsDetached() throws Exception {
        DeviceStandIn analyzer = Phone.device(3, "7-8-9");
        analyzer.setCarrier(CARRIER, -30);
        _phone.startOverUsb(analyzer, R.string.analyzer_device_name);
        assertTrue(_phone.run(8000, () -> Phone.near(Phone.peak(), CARRIER, -30)));

        // A different device with its own path and vendor id; only its detach is broadcast and it
        // is never attached.
        UsbDevice other = new UsbDevice.Builder("/dev/bus/usb/001/003", 0x1234, 0x0001, 0, 0, 0, null, null, "1.00",
                new UsbConfiguration[0], null, false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override public String getSerial(String packageName) { return "0002"; }
                });
        _app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, other));
        // The carrier is changed after the detach, so a matching peak proves that reading went on.
        analyzer.setCarrier(1830000000L, -45);
        assertTrue(_phone.run(6000, () -> Phone.near(Phone.peak(), 1830000000L, -45)));
    }

    /** Stream frames: 00 00 starts the next level, FF FF ends the binary part, and a point whose counter falls back is dropped. */
    @Test
    public void streamFramesDecodeLevelsAndEndMarkers() {
        DataManager dataManager = Phone.joined().getDataManager();
        List<String> points = new ArrayList<>();
        // Records each point as its frequency in units of 100 kHz with its amplitude, and records
        // the end of the stream as "end".
        dataManager.initStreamReceiver(new IStreamReceiver() {
            @Override public void receiveStreamData(long frequency, long amplitude) { points.add(frequency / 100000 + ":" + amplitude); }
            @Override public void onStreamBegin() { }
            @Override public void onStreamEnd() { points.add("end"); }
        });
        StreamCommandListItem scan = new StreamCommandListItem(null);
        scan.header = "scan2cal=";
        scan.secret = "5";
        scan.startFrequency = 1000000000L;
        scan.stepFrequency = 100000L;
        scan.intermediateFrequency = 500000L;
        scan.divider = 100;
        scan.dynamicRangeExceedingLevel = Long.MAX_VALUE;
        activate(dataManager, scan);

        StreamDataReceiver receiver = new StreamDataReceiver(dataManager);
        // Called before receive so that the receiver expects the answer to a sent scan.
        receiver.onSendRequest(true);
        // The text echo comes first, then six frames of level 0 (counter 1 at +40 falls back after
        // 2 and is dropped, so counter 3 gives 10030), then 00 00 and level 1 at 10001 and 10011,
        // then FF FF and the closing text.
        byte[] bytes = concat("> scan2cal= 1 2 3 5\r\n", frame(0, -30), frame(1, -40), frame(2, -50), frame(1, 40),
                frame(3, -60), new byte[] {0, 0}, frame(0, -70), frame(1, -20), new byte[] {-1, -1}, "039\r\ncomplete\r\n");
        // The whole buffer goes in a single call.
        receiver.receive(bytes, bytes.length);

        // frequencies in units of 100 kHz: start + level * step + 2 * IF * index
        assertEquals(Arrays.asList("10000:-3000", "10010:-4000", "10020:-5000", "10030:-6000", "10001:-7000", "10011:-2000", "end"), points);
    }

    /** A voltage block lands in its device's battery: the state follows the averaged voltage; USB below a full battery charges. */
    @Test
    public void voltageBlocksDriveTheBatteryState() {
        DataManager dataManager = Phone.joined().getDataManager();
        CommandListItem volts = new CommandListItem(null);
        volts.header = _app.getString(R.string.get_voltage_command_header);
        // With type 9, the blocks are expected in the TrackingGenerator battery getters, while the
        // analyzer state stays 0.
        volts.deviceType = 9;
        activate(dataManager, volts);
        BatteryStateDetectManager battery = BatteryStateDetectManager.getInstance();

        // Ten blocks at 4160 mV are expected to give state 9 and charging. One block at 3800 mV
        // moves the state only to 8, and nine more bring it to 3. Ten blocks at 4250 mV give 9 and
        // stop charging.
        voltages(dataManager, 10, 4160);
        assertTrue(battery.needShowTrackingGeneratorBattery());
        assertEquals(9, battery.getTrackingGeneratorBatteryState());
        assertTrue(battery.getTrackingGeneratorIsBatteryCharge());
        voltages(dataManager, 1, 3800);
        assertEquals(8, battery.getTrackingGeneratorBatteryState());
        voltages(dataManager, 9, 3800);
        assertEquals(3, battery.getTrackingGeneratorBatteryState());
        voltages(dataManager, 10, 4250);
        assertEquals(9, battery.getTrackingGeneratorBatteryState());
        assertFalse(battery.getTrackingGeneratorIsBatteryCharge());
        assertEquals(0, battery.getAnalyzerBatteryState());
    }


    /** The command the device is answering, as if just sent. */
    private static void activate(DataManager dataManager, CommandListItem command) {
        // Sets the command's last response time to now and makes it the active command, so the
        // bytes passed next are taken as its answer.
        command.lastResponseTime = System.currentTimeMillis();
        ReflectionHelpers.setField(dataManager, "_activeCommand", command);
    }

    /** Nine-byte blocks of battery, USB (5.0 V), 3V3 and 5V0 millivolts, as the device sends them. */
    private static void voltages(DataManager dataManager, int count, int mv) {
        for (int i = 0; i < count; i++) {
            // The millivolts are sent high byte first, so 4160 becomes 0x10, 0x40, while 0x1388 is
            // 5000 and 0x0CE4 is 3300.
            dataManager.processDeviceResponse(new byte[] {(byte) (mv >> 8), (byte) mv, 0x13, (byte) 0x88, 0x0C, (byte) 0xE4, 0x13, (byte) 0x88, 0});
        }
    }

    /** A 2-byte point: the 5-bit counter and the level in tenths of a dB below +80 dBm. */
    private static byte[] frame(int counter, int dbm) {
        // For frame(0, -30) the level is 800 + 300 = 1100. 1100 >> 8 is 4, so the first byte is 0
        // << 3 | 4 = 4 and the second is 1100 & 0xFF = 76.
        return new byte[] {(byte) (counter << 3 | (800 - 10 * dbm) >> 8), (byte) (800 - 10 * dbm)};
    }

    private static byte[] concat(Object... parts) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (Object part : parts) {
            // Byte arrays go in unchanged; other parts use toString().getBytes() with the default
            // charset, and every string here is ASCII.
            byte[] data = part instanceof byte[] ? (byte[]) part : part.toString().getBytes();
            bytes.write(data, 0, data.length);
        }
        return bytes.toByteArray();
    }

    // Counts every scan2cal= request the device has received in this test.
    private int scans() { return (int) _tg.requests().stream().filter(request -> request.startsWith("scan2cal=")).count(); }

    /** The highest max-hold level within a scan step of the frequency, in hundredths of a dB. */
    private static long hold(long frequency) {
        // When no point lies within Phone.STEP, the result is Long.MIN_VALUE, so every "> level"
        // check fails until points exist.
        return Phone.trace().stream().filter(point -> Math.abs(point.frequency - frequency) <= Phone.STEP)
                .mapToLong(point -> point.maxHoldAmplitude).max().orElse(Long.MIN_VALUE);
    }

}
