package com.talnelia.ssa;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.talnelia.ssa.host.Phone;
import com.talnelia.ssa.lib.drawing.data.GraphViewMeteringData;
import com.talnelia.ssa.lib.enums.SettingsManagerEventEnum;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.managers.MeteringDataManager;
import com.talnelia.ssa.lib.managers.components.data.S21TrackingGeneratorMode;
import com.talnelia.ssa.lib.managers.components.data.enums.NormalizationType;
import com.talnelia.ssa.lib.managers.dataManager.data.CommandListItem;
import com.talnelia.ssa.lib.menu.MenuParser;
import com.talnelia.ssa.lib.menu.models.PageItemModel;
import com.talnelia.ssa.lib.menu.models.PageModel;
import com.talnelia.ssa.managers.AndroidSettingsManager;
import com.talnelia.ssa.menu.fragments.components.KeyBoardButton;
import com.talnelia.ssa.standin.BluetoothAttach;
import com.talnelia.ssa.standin.DeviceStandIn;
import com.talnelia.ssa.standin.UsbAttach;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The generator, tracking generator, calibration, diagnostics and voltage jobs, run from the
 * started app with the device stand-in (stubs/device) plugged in over USB and the service pages
 * opened by 3.14 typed into Center, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BluetoothAttach.DeviceShadow.class, UsbAttach.ManagerShadow.class, UsbAttach.ConnectionShadow.class})
public class GeneratorJobsTest {
    private final Phone _phone = new Phone();
    private DeviceStandIn _device;
    private AndroidSettingsManager _settings;

    @After
    public void close() {
        _phone.close();
    }

    /** A generator-only device: its output power, auto or fixed, and its voltages with 5V0 from its 9-byte block. */
    @Test
    public void generatorOnlyDeviceSetsItsOutputPowerAndShowsItsVoltages() throws Exception {
        start(6, R.string.generator_device_name);
        unlock();
        open("Advanced", "TrackingGeneratorSettings");
        flip("UseGeneratorAutoOutputPower");
        assertTrue(run(4000, () -> _device.requests().contains("txautopower= 0")));
        pick("GeneratorOutputPower", 1);
        assertTrue(run(4000, () -> _device.requests().contains("txpower= 1")));
        open("Advanced", "VoltageMenu");
        assertTrue(run(4000, () -> value("GeneratorVoltage5V0").matches("\\+ (4\\.99|5\\.0[01]) V")));
        assertEquals("+ 3.90 V", value("GeneratorVoltageBat"));
    }

    /** The generator's tone at the frequency typed in and the amplitude picked; tracking shows its level, normalising at 20 dB attenuation flattens it with Stop then Reset shown, Reset restores it. */
    @Test
    public void generatorToneAndTrackingNormalisation() throws Exception {
        tracking();
        assertTrue(run(4000, () -> _device.requests().contains("genon!")));
        type("TrackingGeneratorFrequency", "1", "8", "1", "5", "Enter");
        assertTrue(run(8000, () -> _device.requests().contains("txfreq= 1815000000") && Phone.near(Phone.peak(), 1815000000L, 5)));
        pick("TrackingGeneratorAmplitude", 5);
        assertTrue(run(8000, () -> _device.requests().contains("txatt= 9500") && Phone.near(Phone.peak(), 1815000000L, 0)));
        pick("TrackingGeneratorAmplitude", 0);
        flip("TrackingGenerator");
        assertTrue(run(8000, () -> flat(5)));

        type("AnalyzerAttenuationForTracking", "2", "0", "Enter");
        assertTrue(run(4000, () -> last("track2cal=").endsWith(" 8000")));
        _phone.item("NormalizeTrackingGenerator").performClick();
        assertTrue(run(4000, () -> shown("StopNormalizingTrackingGenerator")));
        assertTrue(run(8000, () -> shown("ResetNormalizeTrackingGenerator") && !shown("StopNormalizingTrackingGenerator")));
        // the normalized attenuation is the one normalised with, and the trace reads flat 0 dB
        assertTrue(run(8000, () -> flat(0) && last("track2cal=").endsWith(" 8000")));
        tap("ResetNormalizeTrackingGenerator");
        assertTrue(run(8000, () -> !shown("ResetNormalizeTrackingGenerator") && flat(5)));
        type("AnalyzerAttenuationForTracking", "1", "0", "Enter");
        assertTrue(run(4000, () -> last("track2cal=").endsWith(" 9000")));
        flip("GeneratorIsOn");
        assertTrue(run(4000, () -> _device.requests().contains("genoff!")));
    }

    /** Normalising again with Normalize, still shown once normalised, keeps the ref level saved before the first normalisation, the one Reset goes back to. */
    @Test
    public void normalisingAgainKeepsTheSavedRefLevel() throws Exception {
        tracking();
        flip("TrackingGenerator");
        assertTrue(run(8000, () -> flat(5) && _phone.text(R.id.refTextView0).equals("-30 dBm")));
        for (int i = 0; i < 2; i++) {
            _phone.item("NormalizeTrackingGenerator").performClick();
            assertTrue(run(4000, () -> shown("StopNormalizingTrackingGenerator")));
            assertTrue(run(8000, () -> shown("ResetNormalizeTrackingGenerator") && !shown("StopNormalizingTrackingGenerator")));
        }
        assertEquals("10 dB", _phone.text(R.id.refTextView0));
        assertEquals(-3000, _settings.getTrackingSettings().getMaxXBeforeNormalized());
        assertEquals(-3000, _settings.getTrackingSettings().getS21TrackingGeneratorMode().getMaxXBeforeNormalized());
    }

    /** S11: short and load calibrations show Stop while they run and Reset once complete; Reset and Reset all clear them; SWR offers them too. */
    @Test
    public void s11CalibrationsShowTheirButtons() throws Exception {
        tracking();
        flip("TrackingGenerator");
        pick("TrackingGeneratorMeasurementType", 1);
        for (String part : new String[] {"Short", "Load"}) {
            _phone.item("S11Start" + part + "Calibration").performClick();
            assertTrue(run(4000, () -> shown("S11Stop" + part + "Calibration") && !shown("S11Start" + part + "Calibration")));
            assertTrue(run(8000, () -> shown("S11Reset" + part + "Calibration") && shown("S11Start" + part + "Calibration")));
        }
        tap("S11ResetShortCalibration");
        assertTrue(run(4000, () -> !shown("S11ResetShortCalibration") && shown("S11ResetLoadCalibration")));
        tap("ResetAllTrackingGeneratorCalibrations");
        assertTrue(run(4000, () -> !shown("S11ResetLoadCalibration")));
        pick("TrackingGeneratorMeasurementType", 2);
        assertTrue(run(4000, () -> shown("S11StartShortCalibration") && !shown("NormalizeTrackingGenerator")));
    }

    /**
     * Amplitude calibration by hand at the lowest list point, its write and reset, then its auto
     * pass; generator calibration's labelled Write and Reset, a point by hand and the auto pass.
     */
    @Test
    public void amplitudeAndGeneratorCalibrationsCoverTheirLists() throws Exception {
        start(9, R.string.tracking_generator_device_name);
        _device.setCarrier(25000000L, -30);
        unlock();
        open("Advanced", "Calibration", "ManualCalibration", "ManualAmplitudeCalibration");
        assertTrue(run(4000, () -> Phone.texts(_phone.item("AnalyzerCalibrationFrequencyList"))
                .equals("|Frequency: |25 MHz|Base amplitude: |-20.0 dBm|Current amplitude: |-19.5 dBm|\uFFE9|\uFFEB|Set")));
        set("AnalyzerCalibrationFrequencyList");
        tap("Calibrate");
        assertTrue(run(8000, () -> !_settings.getCalibrationFlag()
                && Phone.texts(_phone.item("AnalyzerCalibrationFrequencyList")).contains("Current amplitude: |-30.0 dBm")));
        tap("CalibrationWrite");
        assertTrue(run(4000, () -> _device.requests().containsAll(Arrays.asList("acalset= 25 7000 7000", "acalsave!"))));
        reset("CalibrationReset");
        assertTrue(run(4000, () -> _device.requests().contains("acalreset!")
                && Phone.texts(_phone.item("AnalyzerCalibrationFrequencyList")).contains("Current amplitude: |-19.5 dBm")));

        tap("AmplitudeAutoCalibration");
        assertTrue(run(60000, () -> count("acalsave!") == 2));
        assertEquals(2, count("acalset= 25 7000 7000"));
        assertEquals(16, count("acalset= ") - 1);

        open("Advanced", "Calibration", "ManualCalibration", "ManualGeneratorCalibration");
        assertEquals("|Write calibration", Phone.texts(_phone.item("GeneratorCalibrationWrite")));
        assertEquals("|Reset calibration", Phone.texts(_phone.item("GeneratorCalibrationReset")));
        set("GeneratorCalibrationFrequencyList");
        assertTrue(run(4000, () -> _device.requests().contains("txfreqraw= 25000000")));
        type("GeneratorCalibrationCurrentAttenuation", "2", "Enter");
        tap("GeneratorCalibrationWrite");
        assertTrue(run(4000, () -> _device.requests().containsAll(Arrays.asList("gcalset= 25 6000 10200", "gcalsave!"))));

        tap("TrackingGeneratorGeneratorAutoCalibration");
        assertTrue(run(60000, () -> count("gcalsave!") == 2));
        assertEquals(16, count("gcalset= ") - 1);
        assertTrue(_device.requests().contains("gcalset= 25 6000 10500"));
        reset("GeneratorCalibrationReset");
        assertTrue(run(4000, () -> _device.requests().contains("gcalreset!")
                && Phone.texts(_phone.item("GeneratorCalibrationFrequencyList")).contains("Base amplitude: |-10.0 dBm")));
    }

    /**
     * Short auto and auto calibration run the reference clock, both ADC points and the amplitude
     * list, and only auto writes; the reference clock is then calibrated on a carrier off the
     * calibration frequency until the carrier shows there, and Reset restores it.
     */
    @Test
    public void autoAndReferenceClockCalibrations() throws Exception {
        start(9, R.string.tracking_generator_device_name);
        _device.setCarrier(5900000000L, -30);
        unlock();
        open("Advanced", "Calibration");
        tap("ShortAutoCalibration");
        assertTrue(run(60000, () -> !_settings.getCalibrationFlag() && last("txfreq= ").equals("txfreq= 1800000000")));
        assertEquals(Arrays.asList("adcpoint? 2000000000 500000 8000 8500 10000 1", "adcpoint? 2000000000 500000 8000 7000 8500 2"),
                requests("adcpoint? "));
        assertEquals(Arrays.asList("txfreq= 100000000", "txfreq= 1000000000", "txfreq= 2500000000", "txfreq= 4000000000",
                "txfreq= 5500000000", "txfreq= 1800000000"), requests("txfreq= "));
        assertEquals(0, count("acalset= "));
        tap("AutoCalibration");
        assertTrue(run(60000, () -> count("acalsave!") == 1 && !_settings.getCalibrationFlag()));
        assertEquals(4, count("adcpoint? "));
        assertEquals(2, count("adcsave!"));
        assertEquals(16, count("acalset= "));
        assertTrue(_device.requests().contains("refclk= 40000000"));

        _device.setCarrier(5900037000L, -30);
        open("Advanced", "Calibration", "ReferenceClockCalibration");
        tap("ReferenceClockCalibrate");
        assertTrue(run(60000, () -> !_settings.getCalibrationFlag()));
        assertTrue(run(4000, () -> Math.abs(Phone.peak().frequency - 5900000000L) <= 15000));
        assertEquals("39.999 MHz", value("ReferenceClockValue"));
        reset("ReferenceClockCalibrationReset");
        assertEquals("refclk= 40000000", last("refclk="));
        assertEquals("40 MHz", value("ReferenceClockValue"));
    }

    /**
     * Stop pressed while auto calibration searches the reference clock, with a search step
     * measuring, ends it: no amplitude calibration entry changes afterwards and none is written.
     */
    @Test
    public void stopInTheReferenceClockStageEndsAutoCalibration() throws Exception {
        start(9, R.string.tracking_generator_device_name);
        unlock();
        open("Advanced", "Calibration", "ManualCalibration", "ManualAmplitudeCalibration");
        String list = "|Frequency: |25 MHz|Base amplitude: |-20.0 dBm|Current amplitude: |-19.5 dBm|\uFFE9|\uFFEB|Set";
        assertTrue(run(8000, () -> Phone.texts(_phone.item("AnalyzerCalibrationFrequencyList")).equals(list)));
        open("Advanced", "Calibration");
        for (int i = 0; i < 15; i++) {
            find(_phone.item("CalibrationMeteringNumber"), TextView.class, "+").performClick();
        }
        tap("AutoCalibration");
        // a search step measures from the scan that clears the markers the step before placed
        assertTrue(run(8000, () -> count("refclk=") >= 2 && _settings.getMarkers().isEmpty()
                && _phone.main.findViewById(R.id.stopButton).getVisibility() == View.VISIBLE));
        _phone.press(R.id.stopButton);
        run(3000, () -> false);
        assertTrue(!_settings.getCalibrationFlag() && count("acalset= ") == 0);
        open("Advanced", "Calibration", "ManualCalibration", "ManualAmplitudeCalibration");
        assertEquals(list, Phone.texts(_phone.item("AnalyzerCalibrationFrequencyList")));
    }

    /** ADC calibration, automatic and by points, its write and reset; battery calibration to 4.1 V shows on the voltage page, and its reset. */
    @Test
    public void adcAndBatteryCalibrationsReachTheDevice() throws Exception {
        start(9, R.string.tracking_generator_device_name);
        unlock();
        open("Advanced", "Calibration", "ADCCalibration");
        tap("CalibrateADC");
        assertTrue(run(8000, () -> count("adcsave!") == 1 && !_settings.getCalibrationFlag()));
        assertEquals(2, count("adcpoint? "));
        tap("ADCCalibrationWrite");
        reset("ADCCalibrationReset");
        assertTrue(run(4000, () -> count("adcsave!") == 2 && count("adcreset!") == 1));
        open("Advanced", "Calibration", "ManualCalibration", "ManualADCCalibration");
        tap("CalibrateADCPoint1");
        tap("CalibrateADCPoint2");
        tap("WriteADCCalibrationPoints");
        assertTrue(run(4000, () -> count("adcsave!") == 3));

        open("Advanced", "Calibration", "ManualCalibration", "ManualBatteryVoltageCalibration");
        type("BatteryVoltageReferenceValue", "4", ".", "1", "Enter");
        tap("BatteryVoltageCalibrate");
        assertTrue(run(4000, () -> _device.requests().contains("batcal= 41000")));
        open("Advanced", "VoltageMenu");
        assertTrue(run(4000, () -> value("TrackingGeneratorVoltageBat").equals("+ 4.10 V")));
        open("Advanced", "Calibration", "ManualCalibration", "ManualBatteryVoltageCalibration");
        reset("BatteryVoltageCalibrationReset");
        open("Advanced", "VoltageMenu");
        assertTrue(run(4000, () -> value("TrackingGeneratorVoltageBat").equals("+ 3.90 V")));
    }

    /** The diagnostics console shows the device's lines for the self test, the generator test and the lock test; Clear empties it. */
    @Test
    public void diagnosticsConsoleShowsTheDeviceLines() throws Exception {
        start(9, R.string.tracking_generator_device_name);
        open("Advanced", "DiagnosticsMenu");
        tap("DiagnosticsButton");
        assertTrue(run(4000, () -> console().startsWith("> supply battery 3900 mV\r\n") && console().contains("> self test passed")));
        tap("TrackingGeneratorDiagnosticButton");
        assertTrue(run(4000, () -> console().contains("> tracking generator test passed")));
        tap("TrackingGeneratorLockDiagnosticButton");
        assertTrue(run(4000, () -> console().contains("> pll 6000 locked")));
        tap("ClearDiagnosticsConsoleButton");
        assertTrue(run(2000, () -> console().matches("> _?")));
    }

    /** An analyzer: About shows the app's version and the device number, the voltage page its four supplies, and no-calibration mode scans uncalibrated. */
    @Test
    public void analyzerShowsItsNumberVoltagesAndScansUncalibrated() throws Exception {
        start(3, R.string.analyzer_device_name);
        open("AboutMenu");
        assertTrue(Phone.texts(_phone.page().getView()).contains("|Version 1.0.2|"));
        assertEquals("|Device number|12 - 34 - 56", Phone.texts(_phone.item("DeviceNumberFragment")));
        open("Advanced", "VoltageMenu");
        assertTrue(run(4000, () -> value("AnalyzerVoltage5V0").matches("\\+ (4\\.99|5\\.0[01]) V")));
        assertEquals("+ 3.90 V", value("AnalyzerVoltageBat"));
        assertTrue(last("detscan=").startsWith("detscan= calc ") && last("detscan=").contains(" 3 1 20 "));
        unlock();
        open("Advanced", "Calibration");
        flip("NoCalibrationMode");
        assertTrue(run(4000, () -> last("detscan=").contains(" 3 0 20 ")));
    }

    /** A normalization's start, stop and reset reach the tracking generator state handlers the menu pages refresh on. */
    @Test
    public void normalizationStateChangesReachTheStateHandlers() {
        AndroidSettingsManager settings = Phone.joined();
        List<Integer> events = new ArrayList<>();
        settings.addTrackingGeneratorStateChangeHandler(new Handler(message -> events.add(message.what)));
        settings.getTrackingSettings().setHandler(new Handler());
        S21TrackingGeneratorMode mode = settings.getTrackingSettings().getS21TrackingGeneratorMode();
        mode.needStartNormalization(NormalizationType.S21Normalization, 1);
        mode.onMeteringStreamBegin();
        mode.stopNormalizingProgress();
        mode.resetNormalization();
        int change = SettingsManagerEventEnum.TRACKING_GENERATOR_STATE_CHANGE;
        assertEquals(Arrays.asList(change, change, change), events);
    }

    /** A calibration reading at a scan point is its level, also at a scan's first point on the lower limit; between points it is interpolated. */
    @Test
    public void calibrationReadingTakesTheLevelOfAScanPoint() {
        AndroidSettingsManager settings = Phone.joined();
        MeteringDataManager data = MeteringDataManager.instance();
        data.setSettingsManager(settings);
        settings.setCalibrationFlag(true);
        data.updateData(25000000L, -3000, false);
        data.updateData(25010000L, -2000, false);
        assertEquals(-3000, data.getCalibrationData(25000000L));
        assertEquals(-2500, data.getCalibrationData(25005000L));
        assertEquals(settings.getNoSignalAmplitudeLevel(), data.getCalibrationData(24000000L));
    }

    /** Every menu item is labelled by its id or its stage titles, but the About page and the calibration frequency lists, which label themselves. */
    @Test
    public void everyMenuItemHasALabel() {
        Phone.joined();
        Application app = RuntimeEnvironment.getApplication();
        List<String> unlabelled = new ArrayList<>();
        for (PageModel page : new MenuParser().parse(app.getString(R.string.menu_json_start) + app.getString(R.string.menu_json_end))) {
            for (PageItemModel item : page.items) {
                if (item.title.isEmpty() && item.titleStages0 == null) {
                    unlabelled.add(item.id);
                }
            }
        }
        assertEquals(Arrays.asList("About", "AnalyzerCalibrationFrequencyList", "GeneratorCalibrationFrequencyList"), unlabelled);
    }

    /** Each diagnostics reply line goes to the console as a line of its own (arg1 0); Clear sends what 3. */
    @Test
    public void diagnosticsLinesReachTheConsoleAsLines() {
        AndroidSettingsManager settings = Phone.joined();
        List<String> console = new ArrayList<>();
        settings.initDiagnosticsMessagesHandler(new Handler(message -> console.add(message.what + " " + message.arg1 + " " + message.obj)));
        settings.initDiagnosticsHandler(new Handler());
        ReflectionHelpers.<Handler>getField(settings, "_dataManagerDiagnosticsHandler").obtainMessage(2, -1, -1, "self test passed").sendToTarget();
        settings.clearDiagnosticsConsole();
        assertEquals(Arrays.asList("2 0 self test passed", "3 0 null"), console);
    }

    /** A generator's 9-byte voltage block gives battery, USB, 3V3 and 5V0; its ninth byte is the status. */
    @Test
    public void generatorVoltageBlockHoldsItsFiveVolts() {
        AndroidSettingsManager settings = Phone.joined();
        CommandListItem volts = new CommandListItem(null);
        volts.header = RuntimeEnvironment.getApplication().getString(R.string.get_generator_voltage_command_header);
        volts.deviceType = 6;
        volts.lastResponseTime = System.currentTimeMillis();
        ReflectionHelpers.setField(settings.getDataManager(), "_activeCommand", volts);
        settings.getDataManager().processDeviceResponse(new byte[] {0x0F, 0x3C, 0, 0, 0x0C, (byte) 0xE4, 0x13, (byte) 0x92, 1});
        assertEquals(Arrays.asList(3.9, 0.0, 3.3, 5.01), Arrays.asList(settings.getGeneratorVoltageBat(),
                settings.getGeneratorVoltageUSB(), settings.getGeneratorVoltage3V3(), settings.getGeneratorVoltage5V0()));
    }

    /** The text of the diagnostics console. */
    private String console() {
        return Phone.texts(_phone.item("DiagnosticsConsole")).replaceFirst("^\\|[^|]*\\|", "");
    }

    /** Whether the item is shown on the drawer's page. */
    private boolean shown(String id) {
        return _phone.item(id).getVisibility() == View.VISIBLE;
    }

    /** The value an item of the drawer's page shows. */
    private String value(String id) {
        String[] texts = Phone.texts(_phone.item(id)).split("\\|");
        return texts[texts.length - 1];
    }

    /** The requests to the device that start so. */
    private List<String> requests(String prefix) {
        return _device.requests().stream().filter(request -> request.startsWith(prefix)).collect(Collectors.toList());
    }

    private int count(String prefix) {
        return requests(prefix).size();
    }

    private String last(String prefix) {
        List<String> requests = requests(prefix);
        return requests.isEmpty() ? "" : requests.get(requests.size() - 1);
    }

    /** Whether the trace is within a dB of the level everywhere. */
    private static boolean flat(double dbm) {
        List<GraphViewMeteringData> trace = Phone.trace();
        return trace.size() > 100 && trace.stream().allMatch(point -> Math.abs(point.amplitude / 100.0 - dbm) <= 1);
    }

    private void start(int type, int name) throws Exception {
        _device = Phone.device(type, "12-34-56");
        _phone.startOverUsb(_device, name);
        _settings = _phone.settings();
    }

    /** A tracking generator's Generator page with its generator on, normalising over 20 scans. */
    private void tracking() throws Exception {
        start(9, R.string.tracking_generator_device_name);
        unlock();
        open("Advanced", "Calibration");
        for (int i = 0; i < 15; i++) {
            find(_phone.item("CalibrationMeteringNumber"), TextView.class, "+").performClick();
        }
        open("Generator");
        flip("GeneratorIsOn");
    }

    /** Types 3.14 into Center, which shows the hidden service items. */
    private void unlock() throws Exception {
        open("Frequency");
        type("Center", "3", ".", "1", "4", "Enter");
    }

    /** Taps an item or button of the drawer's page. */
    private void tap(String id) throws Exception {
        _phone.item(id).performClick();
        run(200, () -> false);
    }

    /** Presses Set on a list item: its entry becomes the active one. */
    private void set(String id) throws Exception {
        ReflectionHelpers.<View>getField(_phone.item(id), "_enterButton").performClick();
        run(500, () -> false);
    }

    /** Presses a reset button and confirms. */
    private void reset(String id) throws Exception {
        tap(id);
        _phone.main.findViewById(R.id.resetItemButton).performClick();
        run(500, () -> false);
    }

    /** Opens the drawer at its root page and taps the menu buttons of the path. */
    private void open(String... path) throws Exception {
        if (!ReflectionHelpers.<Boolean>getField(_phone.main, "_isDrawerOpened")) {
            _phone.press(R.id.action_bar_menu);
        }
        while (!_phone.page().model.id.equals("Root")) {
            _phone.main.onBackPressed();
            run(200, () -> false);
        }
        for (String id : path) {
            tap(id);
        }
    }

    private void flip(String id) throws Exception {
        find(_phone.item(id), CompoundButton.class, null).performClick();
        run(500, () -> false);
    }

    private void pick(String id, int position) throws Exception {
        find(_phone.item(id), Spinner.class, null).setSelection(position);
        run(500, () -> false);
    }

    /** Opens the item's keyboard and presses the keys. */
    private void type(String id, String... keys) throws Exception {
        tap(id);
        for (String key : keys) {
            find(_phone.main.getWindow().getDecorView(), KeyBoardButton.class, key).performClick();
        }
        run(500, () -> false);
    }

    /** The first view of the type under this one (a keyboard key with this code or a label with this text, when given). */
    private static <T extends View> T find(View view, Class<T> type, String key) {
        if (type.isInstance(view) && (key == null || key.equals(view instanceof KeyBoardButton
                ? ((KeyBoardButton) view).keyCode : ((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private boolean run(long millis, BooleanSupplier done) throws InterruptedException {
        return _phone.run(millis, done);
    }
}
