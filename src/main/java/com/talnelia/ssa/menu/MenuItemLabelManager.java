/*
 * Turns string keys for drawer menu items into localized display labels. Each public constant is a
 * key, and getTitle switches on that key and reads the string resource whose name matches the
 * key's value, through the Resources of the DrawerLayout given to the constructor. That layout
 * reference is the only state, and it is set once when the object is built. A key with no case, or
 * any lookup made without a layout, returns an empty string instead of throwing.
 */
package com.talnelia.ssa.menu;

import android.support.v4.widget.DrawerLayout;

import com.talnelia.ssa.R;

/**
 * One instance holds one layout reference and has no other state. Callers pass one of the
 * constants below to getTitle, so the same key text works both as an identifier in menu-building
 * code and as the selector for the label resource.
 */
public class MenuItemLabelManager {
    /**
     * Top-level drawer section keys. These and every key below must stay compile-time constant
     * Strings, because getTitle uses them as case labels. If two constants ever shared a value,
     * the switch would stop compiling with a duplicate label error. So each key's text must be
     * unique across the whole class, not just within its group.
     */
    public static final String FREQUENCY = "Frequency";
    public static final String AMPLITUDE = "Amplitude";
    public static final String FREQUENCY_MERGES = "FrequencyMerges";
    public static final String REGIONS = "Regions";
    public static final String MARKERS = "Markers";
    public static final String PEAK_SEARCH = "PeakSearch";
    public static final String TRACE = "Trace";
    public static final String VIEW_SETTINGS = "ViewSettings";
    public static final String PRESETS = "Presets";
    public static final String FILE_MENU = "FileMenu";
    public static final String MESSAGES_MENU = "MessagesMenu";
    public static final String ABOUT_MENU = "AboutMenu";
    public static final String ADVANCED = "Advanced";
    /**
     * Keys for the frequency section's fields. The value is the lookup text, not the field name. A
     * caller that builds the string "Center" by hand reaches the same case as one passing CENTER,
     * while "center" matches nothing and gets an empty label, because String switch matching is
     * case-sensitive.
     */
    public static final String CENTER = "Center";
    public static final String SPAN = "Span";
    public static final String START = "Start";
    public static final String STOP = "Stop";
    public static final String FREQUENCY_OFFSET = "FrequencyOffset";
    /**
     * Amplitude-section keys. AMPLITUDE_STEP and AMPLITUDE_STEP_VALUE are separate keys with
     * separate resources. Their case order in getTitle does not matter, because String cases match
     * only on exact equality and each case returns at once, so neither can shadow the other.
     */
    public static final String AMPLITUDE_REF_LEVEL = "AmplitudeRefLevel";
    public static final String AMPLITUDE_SCALE = "AmplitudeScale";
    public static final String AMPLITUDE_STEP = "AmplitudeStep";
    public static final String AMPLITUDE_STEP_VALUE = "AmplitudeStepValue";
    public static final String REF_OFFSET = "RefOffset";
    /**
     * Keys for the frequency-merges section and its add-range dialog. Each one resolves to a
     * resource of the same name. Adding a key here means also adding a case in getTitle and a
     * matching string resource. Without the case the label is empty, and without the resource the
     * reference to R.string fails to compile.
     */
    public static final String CREATE_FREQUENCY_MERGES_FILE = "CreateFrequencyMergesFile";
    public static final String FREQUENCY_MERGES_ROOT_DIRECTORY = "FrequencyMergesRootDirectory";
    public static final String FREQUENCY_MERGE_REMOVE = "FrequencyMergeRemove";
    public static final String FREQUENCY_MERGE_TITLE = "FrequencyMergeTitle";
    public static final String FREQUENCY_MERGE_REGIONS = "FrequencyMergeRegions";
    public static final String FREQUENCY_MERGE_ADD_RANGE_BUTTON = "FrequencyMergeAddRangeButton";
    public static final String FREQUENCY_MERGE_ADD_RANGE = "FrequencyMergeAddRange";
    public static final String FREQUENCY_MERGE_RANGE_START = "FrequencyMergeRangeStart";
    public static final String FREQUENCY_MERGE_RANGE_STOP = "FrequencyMergeRangeStop";
    public static final String FREQUENCY_MERGE_ADD_RANGE_SHORT = "FrequencyMergeAddRangeShort";
    public static final String FREQUENCY_MERGE_ADD_RANGE_CANCEL = "FrequencyMergeAddRangeCancel";
    /**
     * Keys for the regions section, including per-region fields and file actions. Like every
     * group, these rely on getTitle having a matching case; the constant alone produces no label.
     */
    public static final String SHOW_REGIONS = "ShowRegions";
    public static final String REGIONS_PRESETS = "RegionsPresets";
    public static final String ADD_REGION = "AddRegion";
    public static final String REMOVE_ALL_REGIONS = "RemoveAllRegions";
    public static final String REGION_SETTINGS = "RegionSettings";
    public static final String REGION_COPY = "RegionCopy";
    public static final String REGION_REMOVE = "RegionRemove";
    public static final String REGION_TITLE = "RegionTitle";
    public static final String REGION_CENTER = "RegionCenter";
    public static final String REGION_SPAN = "RegionSpan";
    public static final String REGION_START = "RegionStart";
    public static final String REGION_STOP = "RegionStop";
    public static final String REGION_COLOR = "RegionColor";
    public static final String REGION_ROOT_DIRECTORY = "RegionRootDirectory";
    public static final String SAVE_REGIONS_FILE = "SaveRegionsFile";
    public static final String RESET_REGIONS_FILE = "ResetRegionsFile";
    /**
     * Marker-section keys, each resolved by a case of the same name in getTitle.
     */
    public static final String SHOW_MARKERS = "ShowMarkers";
    public static final String MARKER_VIEW_STYLE = "MarkerViewStyle";
    public static final String MARKER_BINDING = "MarkerBinding";
    public static final String MARKER_TYPE = "MarkerType";
    public static final String ADD_MARKER = "AddMarker";
    public static final String REMOVE_ALL_MARKERS = "RemoveAllMarkers";
    /**
     * Keys for the peak-search section. Several base keys have companion SingleTitle and AutoTitle
     * keys. Each of these is a separate key with its own resource, so a caller picks the variant
     * text by passing a different key. getTitle does no formatting or combining of its own.
     */
    public static final String PEAK = "Peak";
    public static final String PEAK_SINGLE_TITLE = "PeakSingleTitle";
    public static final String PEAK_AUTO_TITLE = "PeakAutoTitle";
    public static final String SIGNAL_TRACK = "SignalTrack";
    public static final String SIGNAL_TRACK_SINGLE_TITLE = "SignalTrackSingleTitle";
    public static final String SIGNAL_TRACK_AUTO_TITLE = "SignalTrackAutoTitle";
    public static final String MULTI_PEAK_NUMBER = "MultiPeakNumber";
    public static final String MULTI_PEAK = "MultiPeak";
    public static final String MULTI_PEAK_SINGLE_TITLE = "MultiPeakSingleTitle";
    public static final String MULTI_PEAK_AUTO_TITLE = "MultiPeakAutoTitle";
    /**
     * Trace-section keys. The three button keys differ only by their trailing digit, so a caller
     * that builds them as "TraceButton" plus an index gets a label for 0, 1 and 2. Index 3, for
     * example, produces "TraceButton3", which has no case, so the label is an empty string.
     */
    public static final String TRACING_TYPE = "TracingType";
    public static final String TRACE_BUTTON_0 = "TraceButton0";
    public static final String TRACE_BUTTON_1 = "TraceButton1";
    public static final String TRACE_BUTTON_2 = "TraceButton2";
    public static final String AVERAGE = "Average";
    public static final String AVERAGE_RUN_TITLE = "AverageRunTitle";
    public static final String AVERAGE_STOP_TITLE = "AverageStopTitle";
    public static final String MAX_HOLD = "MaxHold";
    public static final String MAX_HOLD_RUN_TITLE = "MaxHoldRunTitle";
    public static final String MAX_HOLD_STOP_TITLE = "MaxHoldStopTitle";
    public static final String MIN_HOLD = "MinHold";
    public static final String MIN_HOLD_RUN_TITLE = "MinHoldRunTitle";
    public static final String MIN_HOLD_STOP_TITLE = "MinHoldStopTitle";
    public static final String SPREADING_POWER = "SpreadingPower";
    public static final String SPREADING_POWER_RUN_TITLE = "SpreadingPowerRunTitle";
    public static final String SPREADING_POWER_STOP_TITLE = "SpreadingPowerStopTitle";
    /**
     * Keys for view and connection settings, each resolved through a case of the same name.
     */
    public static final String LANGUAGE = "Language";
    public static final String SHOW_VERTICAL_GRID_LINES = "ShowVerticalGridLines";
    public static final String SHOW_HORIZONTAL_GRID_LINES = "ShowHorizontalGridLines";
    public static final String RENDERING_TYPE = "RenderingType";
    public static final String BLUETOOTH_AUTO_RECONNECT = "BluetoothAutoReconnect";
    /**
     * Keys for presets, file, messages and update items. Resolution works the same way as in the
     * other groups.
     */
    public static final String PRESET_ROOT_DIRECTORY = "PresetRootDirectory";
    public static final String SAVE_PRESET = "SavePreset";
    public static final String RESET_PRESET_FILE = "ResetPresetFile";
    public static final String FILE_ROOT_DIRECTORY = "FileRootDirectory";
    public static final String SAVE_FILE = "SaveFile";
    public static final String REFRESH_MESSAGES = "RefreshMessages";
    public static final String AUTO_UPDATE = "AutoUpdate";
    public static final String UPDATE = "Update";
    /**
     * Keys for the calibration, generator and device-setting entries. Names like RBW are used
     * exactly as written, both in the key text and in the resource name.
     */
    public static final String CALIBRATION = "Calibration";
    public static final String AUTO_CALIBRATION = "AutoCalibration";
    public static final String GENERATOR_MENU = "GeneratorMenu";
    public static final String GENERATOR_FREQUENCY = "GeneratorFrequency";
    public static final String GENERATOR_CALIBRATION = "GeneratorCalibration";
    public static final String FREQUENCY_GENERATOR = "FrequencyGenerator";
    public static final String INTERMEDIATE_FREQUENCY = "IntermediateFrequency";
    public static final String RBW = "RBW";
    public static final String RBW_DIVIDER = "RBWDivider";
    public static final String METERING_STEP = "MeteringStep";
    public static final String SAMPLES_COUNT_AUTO_MODE = "SamplesCountAutoMode";
    public static final String SAMPLES_COUNT = "SamplesCount";
    public static final String FREQUENCY_SET_TIME_OUT = "FrequencySetTimeOut";
    public static final String NO_CALIBRATION_MODE = "NoCalibrationMode";
    public static final String GENERATOR_TEST_MODE = "GeneratorTestMode";
    /**
     * The field name and the key text differ here: the value is "AttenuationStart", and getTitle
     * reads R.string.AttenuationStart. Code that builds keys from text must use the value, because
     * the field name's "Level" suffix is not part of the key.
     */
    public static final String ATTENUATION_START_LEVEL = "AttenuationStart";
    public static final String DEVICE_STAND_BY_TIME_OUT = "DeviceStandByTimeOut";
    /**
     * Voltage keys, which are also resolved one to one. The key text keeps its mixed case, such as
     * "Voltage3V3", and must be matched exactly.
     */
    public static final String VOLTAGE_BAT = "VoltageBat";
    public static final String VOLTAGE_USB = "VoltageUSB";;
    public static final String VOLTAGE_3V3 = "Voltage3V3";
    public static final String VOLTAGE_5V0 = "Voltage5V0";
    public static final String DATA_PREPARE = "DataPrepare";
    public static final String USE_OLD_SCAN_ALGORITHM = "UseOldScanAlgorithm";
    public static final String USE_MAX_VALUE = "UseMaxValue";
    public static final String TEST_MODE = "TestMode";
    /**
     * Keys whose text is longer than the field name: PEAK_SPAN_MIN holds "PeakSpanMinFrequency"
     * and MAX_PEAK_DELTA holds "MaxPeakDeltaAmplitude". The resources they resolve to carry the
     * longer names too, so the value, not the field name, is what must line up with the resource
     * file.
     */
    public static final String BIG_SPAN_START = "BigSpanStart";
    public static final String PEAK_SPAN_MIN = "PeakSpanMinFrequency";
    public static final String PEAK_SPAN_MAX = "PeakSpanMaxFrequency";
    public static final String MAX_PEAK_DELTA = "MaxPeakDeltaAmplitude";
    public static final String MAX_MIN_PEAK_DELTA = "MaxMinPeakDeltaAmplitude";
    /**
     * Calibration-parameter keys, each resolved through a case of the same name.
     */
    public static final String CALIBRATION_CURRENT_ATTENUATION = "CalibrationCurrentAttenuation";
    public static final String CALIBRATION_SPAN = "CalibrationSpan";
    public static final String GENERATOR_CALIBRATION_AMPLITUDE_LIST = "GeneratorCalibrationAmplitudeList";
    public static final String CALIBRATION_METERING_STEP = "CalibrationMeteringStep";
    public static final String CALIBRATION_METERING_NUMBER = "CalibrationMeteringNumber";
    public static final String GENERATOR_ATTENUATION = "GeneratorAttenuation";
    /**
     * Keys for the ADC calibration subsection. ADC_CALIBRATION ("ADCCalibration") and
     * CALIBRATE_ADC ("CalibrateADC") hold different text and map to different resources, so
     * swapping them changes which label appears.
     */
    public static final String ADC_CALIBRATION = "ADCCalibration";
    public static final String ADC_CALIBRATION_FREQUENCY = "ADCCalibrationFrequency";
    public static final String ADC_CALIBRATION_MECHANICAL_ATTENUATION = "ADCCalibrationMechanicalAttenuation";
    public static final String ADC_CALIBRATION_POINT1_GENERATOR_ATTENUATION = "ADCCalibrationPoint1GeneratorAttenuation";
    public static final String ADC_CALIBRATION_POINT1_ANALYZER_ATTENUATION = "ADCCalibrationPoint1AnalyzerAttenuation";
    public static final String ADC_CALIBRATION_POINT2_GENERATOR_ATTENUATION = "ADCCalibrationPoint2GeneratorAttenuation";
    public static final String ADC_CALIBRATION_POINT2_ANALYZER_ATTENUATION = "ADCCalibrationPoint2AnalyzerAttenuation";
    public static final String CALIBRATE_ADC = "CalibrateADC";
    public static final String ADC_CALIBRATION_WRITE = "ADCCalibrationWrite";
    public static final String ADC_CALIBRATION_RESET = "ADCCalibrationReset";
    /**
     * Keys for the reference-clock calibration subsection, each with a resource of the same name.
     */
    public static final String REFERENCE_CLOCK_CALIBRATION = "ReferenceClockCalibration";
    public static final String REFERENCE_CLOCK_VALUE = "ReferenceClockValue";
    public static final String FREQUENCY_FOR_REFERENCE_CLOCK_CALIBRATION = "FrequencyForReferenceClockCalibration";
    public static final String REFERENCE_CLOCK_CALIBRATE = "ReferenceClockCalibrate";
    public static final String REFERENCE_CLOCK_CALIBRATION_RESET = "ReferenceClockCalibrationReset";
    /**
     * Keys for the amplitude calibration subsection. CALIBRATE and CALIBRATION are separate keys
     * with separate labels, as are CALIBRATION_WRITE and ADC_CALIBRATION_WRITE.
     */
    public static final String AMPLITUDE_CALIBRATION = "AmplitudeCalibration";
    public static final String FREQUENCY_LIST_VALUE_TITLE = "FrequencyListValueTitle";
    public static final String FREQUENCY_LIST_BASE_AMPLITUDE_VALUE_TITLE = "FrequencyListBaseAmplitudeValueTitle";
    public static final String FREQUENCY_LIST_CURRENT_AMPLITUDE_VALUE_TITLE = "FrequencyListCurrentAmplitudeValueTitle";
    public static final String CALIBRATE = "Calibrate";
    public static final String CALIBRATION_AMPLITUDE_LIST = "CalibrationAmplitudeList";
    public static final String CALIBRATION_ATTENUATION = "CalibrationAttenuation";
    public static final String CALIBRATION_WRITE = "CalibrationWrite";
    public static final String CALIBRATION_RESET = "CalibrationReset";
    /**
     * Keys for battery-voltage calibration, each resolved one to one.
     */
    public static final String BATTERY_VOLTAGE_CALIBRATION = "BatteryVoltageCalibration";
    public static final String BATTERY_VOLTAGE_REFERENCE_VALUE = "BatteryVoltageReferenceValue";
    public static final String BATTERY_VOLTAGE_CALIBRATE = "BatteryVoltageCalibrate";
    public static final String BATTERY_VOLTAGE_CALIBRATION_RESET = "BatteryVoltageCalibrationReset";
    /**
     * Diagnostics keys. The two button keys follow the same indexed pattern as the trace buttons:
     * "DiagnosticsButton" plus 0 or 1 has a case, and any other index yields an empty label.
     */
    public static final String DIAGNOSTICS_MENU = "DiagnosticsMenu";
    public static final String DIAGNOSTICS_CONSOLE = "DiagnosticsConsole";
    public static final String CLEAR_DIAGNOSTICS_CONSOLE_BUTTON = "ClearDiagnosticsConsoleButton";
    public static final String DIAGNOSTICS_BUTTON_0 = "DiagnosticsButton0";
    public static final String DIAGNOSTICS_BUTTON_1 = "DiagnosticsButton1";

    /**
     * The layout is used only as a source of Resources. It is protected, so subclasses can read it
     * or replace it, and whatever it holds at call time is what getTitle uses. When it is null,
     * every lookup returns an empty string.
     */
    protected DrawerLayout _drawerLayout;
    /**
     * Stores the reference without checking it. Passing null is accepted and leaves the manager
     * able only to return empty strings.
     */
    public MenuItemLabelManager(DrawerLayout drawerLayout) {
        _drawerLayout = drawerLayout;
    }

    /**
     * Resolves a key to its label. The key is matched in a String switch, which compares the hash
     * first and then checks with equals, and the matched case reads the resource through
     * getResources().getString. No result is cached, so each call reads the resource again, and
     * the returned text follows the resource configuration in effect at that moment. An empty
     * string is returned both for a missing layout and for an unknown key, so a caller cannot tell
     * these two cases apart from the result.
     */
    public String getTitle(String key) {
        // This check runs before the switch. With a null layout, even a null key returns an empty
        // string instead of throwing.
        if (_drawerLayout == null) return "";
        // Switching on a String throws NullPointerException when the key is null, so when a layout
        // is present, callers must pass a non-null key.
        switch (key) {
            case FREQUENCY:
                // Every case follows this pattern. It fetches the Resources from the layout view
                // and reads the resource named like the key's value, for example FREQUENCY, which
                // holds "Frequency", reads R.string.Frequency. Each case returns immediately, so
                // no case falls through into the next.
                return _drawerLayout.getResources().getString(R.string.Frequency);
            case AMPLITUDE:
                return _drawerLayout.getResources().getString(R.string.Amplitude);
            case FREQUENCY_MERGES:
                return _drawerLayout.getResources().getString(R.string.FrequencyMerges);
            case REGIONS:
                return _drawerLayout.getResources().getString(R.string.Regions);
            case MARKERS:
                return _drawerLayout.getResources().getString(R.string.Markers);
            case PEAK_SEARCH:
                return _drawerLayout.getResources().getString(R.string.PeakSearch);
            case TRACE:
                return _drawerLayout.getResources().getString(R.string.Trace);
            case VIEW_SETTINGS:
                return _drawerLayout.getResources().getString(R.string.ViewSettings);
            case PRESETS:
                return _drawerLayout.getResources().getString(R.string.Presets);
            case FILE_MENU:
                return _drawerLayout.getResources().getString(R.string.FileMenu);
            case MESSAGES_MENU:
                return _drawerLayout.getResources().getString(R.string.MessagesMenu);
            case ABOUT_MENU:
                return _drawerLayout.getResources().getString(R.string.AboutMenu);
            case ADVANCED:
                return _drawerLayout.getResources().getString(R.string.Advanced);
            case CENTER:
                return _drawerLayout.getResources().getString(R.string.Center);
            case SPAN:
                return _drawerLayout.getResources().getString(R.string.Span);
            case START:
                return _drawerLayout.getResources().getString(R.string.Start);
            case STOP:
                return _drawerLayout.getResources().getString(R.string.Stop);
            case FREQUENCY_OFFSET:
                return _drawerLayout.getResources().getString(R.string.FrequencyOffset);
            case AMPLITUDE_REF_LEVEL:
                return _drawerLayout.getResources().getString(R.string.AmplitudeRefLevel);
            case AMPLITUDE_SCALE:
                return _drawerLayout.getResources().getString(R.string.AmplitudeScale);
            // This case sits before AMPLITUDE_STEP, unlike the order of the constants. The order
            // is harmless because the matching is exact.
            case AMPLITUDE_STEP_VALUE:
                return _drawerLayout.getResources().getString(R.string.AmplitudeStepValue);
            case AMPLITUDE_STEP:
                return _drawerLayout.getResources().getString(R.string.AmplitudeStep);
            case REF_OFFSET:
                return _drawerLayout.getResources().getString(R.string.RefOffset);
            // These two cases are also listed in the opposite order from their constants, which
            // changes nothing in the result.
            case FREQUENCY_MERGES_ROOT_DIRECTORY:
                return _drawerLayout.getResources().getString(R.string.FrequencyMergesRootDirectory);
            case CREATE_FREQUENCY_MERGES_FILE:
                return _drawerLayout.getResources().getString(R.string.CreateFrequencyMergesFile);
            case FREQUENCY_MERGE_REMOVE:
                return _drawerLayout.getResources().getString(R.string.FrequencyMergeRemove);
            case FREQUENCY_MERGE_TITLE:
                return _drawerLayout.getResources().getString(R.string.FrequencyMergeTitle);
            case FREQUENCY_MERGE_REGIONS:
                return _drawerLayout.getResources().getString(R.string.FrequencyMergeRegions);
            case FREQUENCY_MERGE_ADD_RANGE_BUTTON:
                return _drawerLayout.getResources().getString(R.string.FrequencyMergeAddRangeButton);
            case FREQUENCY_MERGE_ADD_RANGE:
                return _drawerLayout.getResources().getString(R.string.FrequencyMergeAddRange);
            case FREQUENCY_MERGE_RANGE_START:
                return _drawerLayout.getResources().getString(R.string.FrequencyMergeRangeStart);
            case FREQUENCY_MERGE_RANGE_STOP:
                return _drawerLayout.getResources().getString(R.string.FrequencyMergeRangeStop);
            case FREQUENCY_MERGE_ADD_RANGE_SHORT:
                return _drawerLayout.getResources().getString(R.string.FrequencyMergeAddRangeShort);
            case FREQUENCY_MERGE_ADD_RANGE_CANCEL:
                return _drawerLayout.getResources().getString(R.string.FrequencyMergeAddRangeCancel);
            case SHOW_REGIONS:
                return _drawerLayout.getResources().getString(R.string.ShowRegions);
            case REGIONS_PRESETS:
                return _drawerLayout.getResources().getString(R.string.RegionsPresets);
            case ADD_REGION:
                return _drawerLayout.getResources().getString(R.string.AddRegion);
            case REMOVE_ALL_REGIONS:
                return _drawerLayout.getResources().getString(R.string.RemoveAllRegions);
            case REGION_SETTINGS:
                return _drawerLayout.getResources().getString(R.string.RegionSettings);
            case REGION_COPY:
                return _drawerLayout.getResources().getString(R.string.RegionCopy);
            case REGION_REMOVE:
                return _drawerLayout.getResources().getString(R.string.RegionRemove);
            case REGION_TITLE:
                return _drawerLayout.getResources().getString(R.string.RegionTitle);
            case REGION_CENTER:
                return _drawerLayout.getResources().getString(R.string.RegionCenter);
            case REGION_SPAN:
                return _drawerLayout.getResources().getString(R.string.RegionSpan);
            case REGION_START:
                return _drawerLayout.getResources().getString(R.string.RegionStart);
            case REGION_STOP:
                return _drawerLayout.getResources().getString(R.string.RegionStop);
            case REGION_COLOR:
                return _drawerLayout.getResources().getString(R.string.RegionColor);
            case REGION_ROOT_DIRECTORY:
                return _drawerLayout.getResources().getString(R.string.RegionRootDirectory);
            case SAVE_REGIONS_FILE:
                return _drawerLayout.getResources().getString(R.string.SaveRegionsFile);
            case RESET_REGIONS_FILE:
                return _drawerLayout.getResources().getString(R.string.ResetRegionsFile);
            case SHOW_MARKERS:
                return _drawerLayout.getResources().getString(R.string.ShowMarkers);
            case MARKER_VIEW_STYLE:
                return _drawerLayout.getResources().getString(R.string.MarkerViewStyle);
            case MARKER_BINDING:
                return _drawerLayout.getResources().getString(R.string.MarkerBinding);
            case MARKER_TYPE:
                return _drawerLayout.getResources().getString(R.string.MarkerType);
            case ADD_MARKER:
                return _drawerLayout.getResources().getString(R.string.AddMarker);
            case REMOVE_ALL_MARKERS:
                return _drawerLayout.getResources().getString(R.string.RemoveAllMarkers);
            case PEAK:
                return _drawerLayout.getResources().getString(R.string.Peak);
            case PEAK_SINGLE_TITLE:
                return _drawerLayout.getResources().getString(R.string.PeakSingleTitle);
            case PEAK_AUTO_TITLE:
                return _drawerLayout.getResources().getString(R.string.PeakAutoTitle);
            case SIGNAL_TRACK:
                return _drawerLayout.getResources().getString(R.string.SignalTrack);
            case SIGNAL_TRACK_SINGLE_TITLE:
                return _drawerLayout.getResources().getString(R.string.SignalTrackSingleTitle);
            case SIGNAL_TRACK_AUTO_TITLE:
                return _drawerLayout.getResources().getString(R.string.SignalTrackAutoTitle);
            case MULTI_PEAK_NUMBER:
                return _drawerLayout.getResources().getString(R.string.MultiPeakNumber);
            case MULTI_PEAK:
                return _drawerLayout.getResources().getString(R.string.MultiPeak);
            case MULTI_PEAK_SINGLE_TITLE:
                return _drawerLayout.getResources().getString(R.string.MultiPeakSingleTitle);
            case MULTI_PEAK_AUTO_TITLE:
                return _drawerLayout.getResources().getString(R.string.MultiPeakAutoTitle);
            case TRACING_TYPE:
                return _drawerLayout.getResources().getString(R.string.TracingType);
            case TRACE_BUTTON_0:
                return _drawerLayout.getResources().getString(R.string.TraceButton0);
            case TRACE_BUTTON_1:
                return _drawerLayout.getResources().getString(R.string.TraceButton1);
            case TRACE_BUTTON_2:
                return _drawerLayout.getResources().getString(R.string.TraceButton2);
            case AVERAGE:
                return _drawerLayout.getResources().getString(R.string.Average);
            case AVERAGE_RUN_TITLE:
                return _drawerLayout.getResources().getString(R.string.AverageRunTitle);
            case AVERAGE_STOP_TITLE:
                return _drawerLayout.getResources().getString(R.string.AverageStopTitle);
            case MAX_HOLD:
                return _drawerLayout.getResources().getString(R.string.MaxHold);
            case MAX_HOLD_RUN_TITLE:
                return _drawerLayout.getResources().getString(R.string.MaxHoldRunTitle);
            case MAX_HOLD_STOP_TITLE:
                return _drawerLayout.getResources().getString(R.string.MaxHoldStopTitle);
            case MIN_HOLD:
                return _drawerLayout.getResources().getString(R.string.MinHold);
            case MIN_HOLD_RUN_TITLE:
                return _drawerLayout.getResources().getString(R.string.MinHoldRunTitle);
            case MIN_HOLD_STOP_TITLE:
                return _drawerLayout.getResources().getString(R.string.MinHoldStopTitle);
            case SPREADING_POWER:
                return _drawerLayout.getResources().getString(R.string.SpreadingPower);
            case SPREADING_POWER_RUN_TITLE:
                return _drawerLayout.getResources().getString(R.string.SpreadingPowerRunTitle);
            case SPREADING_POWER_STOP_TITLE:
                return _drawerLayout.getResources().getString(R.string.SpreadingPowerStopTitle);
            case LANGUAGE:
                return _drawerLayout.getResources().getString(R.string.Language);
            case SHOW_VERTICAL_GRID_LINES:
                return _drawerLayout.getResources().getString(R.string.ShowVerticalGridLines);
            case SHOW_HORIZONTAL_GRID_LINES:
                return _drawerLayout.getResources().getString(R.string.ShowHorizontalGridLines);
            case RENDERING_TYPE:
                return _drawerLayout.getResources().getString(R.string.RenderingType);
            case BLUETOOTH_AUTO_RECONNECT:
                return _drawerLayout.getResources().getString(R.string.BluetoothAutoReconnect);
            case PRESET_ROOT_DIRECTORY:
                return _drawerLayout.getResources().getString(R.string.PresetRootDirectory);
            case SAVE_PRESET:
                return _drawerLayout.getResources().getString(R.string.SavePreset);
            case RESET_PRESET_FILE:
                return _drawerLayout.getResources().getString(R.string.ResetPresetFile);
            case FILE_ROOT_DIRECTORY:
                return _drawerLayout.getResources().getString(R.string.FileRootDirectory);
            case SAVE_FILE:
                return _drawerLayout.getResources().getString(R.string.SaveFile);
            case REFRESH_MESSAGES:
                return _drawerLayout.getResources().getString(R.string.RefreshMessages);
            case AUTO_UPDATE:
                return _drawerLayout.getResources().getString(R.string.AutoUpdate);
            case UPDATE:
                return _drawerLayout.getResources().getString(R.string.Update);
            case CALIBRATION:
                return _drawerLayout.getResources().getString(R.string.Calibration);
            case AUTO_CALIBRATION:
                return _drawerLayout.getResources().getString(R.string.AutoCalibration);
            case GENERATOR_MENU:
                return _drawerLayout.getResources().getString(R.string.GeneratorMenu);
            case GENERATOR_FREQUENCY:
                return _drawerLayout.getResources().getString(R.string.GeneratorFrequency);
            case GENERATOR_CALIBRATION:
                return _drawerLayout.getResources().getString(R.string.GeneratorCalibration);
            case FREQUENCY_GENERATOR:
                return _drawerLayout.getResources().getString(R.string.FrequencyGenerator);
            case INTERMEDIATE_FREQUENCY:
                return _drawerLayout.getResources().getString(R.string.IntermediateFrequency);
            case RBW:
                return _drawerLayout.getResources().getString(R.string.RBW);
            case RBW_DIVIDER:
                return _drawerLayout.getResources().getString(R.string.RBWDivider);
            case METERING_STEP:
                return _drawerLayout.getResources().getString(R.string.MeteringStep);
            case SAMPLES_COUNT_AUTO_MODE:
                return _drawerLayout.getResources().getString(R.string.SamplesCountAutoMode);
            case SAMPLES_COUNT:
                return _drawerLayout.getResources().getString(R.string.SamplesCount);
            case FREQUENCY_SET_TIME_OUT:
                return _drawerLayout.getResources().getString(R.string.FrequencySetTimeOut);
            case NO_CALIBRATION_MODE:
                return _drawerLayout.getResources().getString(R.string.NoCalibrationMode);
            case GENERATOR_TEST_MODE:
                return _drawerLayout.getResources().getString(R.string.GeneratorTestMode);
            // The constant ATTENUATION_START_LEVEL holds "AttenuationStart", and that is the text
            // this case matches.
            case ATTENUATION_START_LEVEL:
                return _drawerLayout.getResources().getString(R.string.AttenuationStart);
            case DEVICE_STAND_BY_TIME_OUT:
                return _drawerLayout.getResources().getString(R.string.DeviceStandByTimeOut);
            case VOLTAGE_BAT:
                return _drawerLayout.getResources().getString(R.string.VoltageBat);
            case VOLTAGE_USB:
                return _drawerLayout.getResources().getString(R.string.VoltageUSB);
            case VOLTAGE_3V3:
                return _drawerLayout.getResources().getString(R.string.Voltage3V3);
            case VOLTAGE_5V0:
                return _drawerLayout.getResources().getString(R.string.Voltage5V0);
            case DATA_PREPARE:
                return _drawerLayout.getResources().getString(R.string.DataPrepare);
            case USE_OLD_SCAN_ALGORITHM:
                return _drawerLayout.getResources().getString(R.string.UseOldScanAlgorithm);
            case USE_MAX_VALUE:
                return _drawerLayout.getResources().getString(R.string.UseMaxValue);
            case TEST_MODE:
                return _drawerLayout.getResources().getString(R.string.TestMode);
            case BIG_SPAN_START:
                return _drawerLayout.getResources().getString(R.string.BigSpanStart);
            // This case and the three below it read resources named after the keys' longer values,
            // such as PeakSpanMinFrequency, not after the shorter field names.
            case PEAK_SPAN_MIN:
                return _drawerLayout.getResources().getString(R.string.PeakSpanMinFrequency);
            case PEAK_SPAN_MAX:
                return _drawerLayout.getResources().getString(R.string.PeakSpanMaxFrequency);
            case MAX_PEAK_DELTA:
                return _drawerLayout.getResources().getString(R.string.MaxPeakDeltaAmplitude);
            case MAX_MIN_PEAK_DELTA:
                return _drawerLayout.getResources().getString(R.string.MaxMinPeakDeltaAmplitude);
            case CALIBRATION_CURRENT_ATTENUATION:
                return _drawerLayout.getResources().getString(R.string.CalibrationCurrentAttenuation);
            case CALIBRATION_SPAN:
                return _drawerLayout.getResources().getString(R.string.CalibrationSpan);
            case GENERATOR_CALIBRATION_AMPLITUDE_LIST:
                return _drawerLayout.getResources().getString(R.string.GeneratorCalibrationAmplitudeList);
            case CALIBRATION_METERING_STEP:
                return _drawerLayout.getResources().getString(R.string.CalibrationMeteringStep);
            case CALIBRATION_METERING_NUMBER:
                return _drawerLayout.getResources().getString(R.string.CalibrationMeteringNumber);
            case GENERATOR_ATTENUATION:
                return _drawerLayout.getResources().getString(R.string.GeneratorAttenuation);
            case ADC_CALIBRATION:
                return _drawerLayout.getResources().getString(R.string.ADCCalibration);
            case ADC_CALIBRATION_FREQUENCY:
                return _drawerLayout.getResources().getString(R.string.ADCCalibrationFrequency);
            case ADC_CALIBRATION_MECHANICAL_ATTENUATION:
                return _drawerLayout.getResources().getString(R.string.ADCCalibrationMechanicalAttenuation);
            case ADC_CALIBRATION_POINT1_GENERATOR_ATTENUATION:
                return _drawerLayout.getResources().getString(R.string.ADCCalibrationPoint1GeneratorAttenuation);
            case ADC_CALIBRATION_POINT1_ANALYZER_ATTENUATION:
                return _drawerLayout.getResources().getString(R.string.ADCCalibrationPoint1AnalyzerAttenuation);
            case ADC_CALIBRATION_POINT2_GENERATOR_ATTENUATION:
                return _drawerLayout.getResources().getString(R.string.ADCCalibrationPoint2GeneratorAttenuation);
            case ADC_CALIBRATION_POINT2_ANALYZER_ATTENUATION:
                return _drawerLayout.getResources().getString(R.string.ADCCalibrationPoint2AnalyzerAttenuation);
            case CALIBRATE_ADC:
                return _drawerLayout.getResources().getString(R.string.CalibrateADC);
            case ADC_CALIBRATION_WRITE:
                return _drawerLayout.getResources().getString(R.string.ADCCalibrationWrite);
            case ADC_CALIBRATION_RESET:
                return _drawerLayout.getResources().getString(R.string.ADCCalibrationReset);
            case REFERENCE_CLOCK_CALIBRATION:
                return _drawerLayout.getResources().getString(R.string.ReferenceClockCalibration);
            case REFERENCE_CLOCK_VALUE:
                return _drawerLayout.getResources().getString(R.string.ReferenceClockValue);
            case FREQUENCY_FOR_REFERENCE_CLOCK_CALIBRATION:
                return _drawerLayout.getResources().getString(R.string.FrequencyForReferenceClockCalibration);
            case REFERENCE_CLOCK_CALIBRATE:
                return _drawerLayout.getResources().getString(R.string.ReferenceClockCalibrate);
            case REFERENCE_CLOCK_CALIBRATION_RESET:
                return _drawerLayout.getResources().getString(R.string.ReferenceClockCalibrationReset);
            case AMPLITUDE_CALIBRATION:
                return _drawerLayout.getResources().getString(R.string.AmplitudeCalibration);
            case FREQUENCY_LIST_VALUE_TITLE:
                return _drawerLayout.getResources().getString(R.string.FrequencyListValueTitle);
            case FREQUENCY_LIST_BASE_AMPLITUDE_VALUE_TITLE:
                return _drawerLayout.getResources().getString(R.string.FrequencyListBaseAmplitudeValueTitle);
            case FREQUENCY_LIST_CURRENT_AMPLITUDE_VALUE_TITLE:
                return _drawerLayout.getResources().getString(R.string.FrequencyListCurrentAmplitudeValueTitle);
            case CALIBRATE:
                return _drawerLayout.getResources().getString(R.string.Calibrate);
            case CALIBRATION_AMPLITUDE_LIST:
                return _drawerLayout.getResources().getString(R.string.CalibrationAmplitudeList);
            case CALIBRATION_ATTENUATION:
                return _drawerLayout.getResources().getString(R.string.CalibrationAttenuation);
            case CALIBRATION_WRITE:
                return _drawerLayout.getResources().getString(R.string.CalibrationWrite);
            case CALIBRATION_RESET:
                return _drawerLayout.getResources().getString(R.string.CalibrationReset);
            case BATTERY_VOLTAGE_CALIBRATION:
                return _drawerLayout.getResources().getString(R.string.BatteryVoltageCalibration);
            case BATTERY_VOLTAGE_REFERENCE_VALUE:
                return _drawerLayout.getResources().getString(R.string.BatteryVoltageReferenceValue);
            case BATTERY_VOLTAGE_CALIBRATE:
                return _drawerLayout.getResources().getString(R.string.BatteryVoltageCalibrate);
            case BATTERY_VOLTAGE_CALIBRATION_RESET:
                return _drawerLayout.getResources().getString(R.string.BatteryVoltageCalibrationReset);
            case DIAGNOSTICS_MENU:
                return _drawerLayout.getResources().getString(R.string.DiagnosticsMenu);
            case DIAGNOSTICS_CONSOLE:
                return _drawerLayout.getResources().getString(R.string.DiagnosticsConsole);
            case CLEAR_DIAGNOSTICS_CONSOLE_BUTTON:
                return _drawerLayout.getResources().getString(R.string.ClearDiagnosticsConsoleButton);
            case DIAGNOSTICS_BUTTON_0:
                return _drawerLayout.getResources().getString(R.string.DiagnosticsButton0);
            case DIAGNOSTICS_BUTTON_1:
                return _drawerLayout.getResources().getString(R.string.DiagnosticsButton1);
        }
        // This is reached for any key with no case, including empty text or text that differs only
        // in letter case from a key. An empty string comes back, so a missing mapping shows up as
        // a blank label rather than as an error.
        return "";
    }
}
