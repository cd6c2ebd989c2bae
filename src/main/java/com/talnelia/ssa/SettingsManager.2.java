package com.talnelia.ssa;
import android.content.Context;
import android.os.Environment;

import com.talnelia.ssa.data.Version;
import com.talnelia.ssa.drawing.data.PointL;
import com.talnelia.ssa.drawing.renderers.data.FrequencyMerge;
import com.talnelia.ssa.drawing.renderers.enums.MarkerBindingEnum;
import com.talnelia.ssa.drawing.renderers.enums.MarkerTypeEnum;
import com.talnelia.ssa.drawing.renderers.enums.RenderingTypeEnum;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds the application settings, each next to its min/max bounds. With the dividers set below,
 * frequencies are held in Hz (1 MHz = 1,000,000) and amplitudes in hundredths of a dB (-110 dB =
 * -11000).
 */
public class SettingsManager implements Serializable {
    private FrequencyMerge _activeFrequencyMerge;
    private File _activeFrequencyMergeFile;
    private int _activeRegionId;
    private boolean _adcCalibrationFlag;
    private long _adcCalibrationFrequency;
    private long _adcCalibrationFrequencyMax;
    private long _adcCalibrationFrequencyMin;
    private long _adcCalibrationMechanicalAttenuation;
    private long _adcCalibrationMechanicalAttenuationMax;
    private long _adcCalibrationMechanicalAttenuationMin;
    private long _adcCalibrationPoint1AnalyzerAttenuation;
    private long _adcCalibrationPoint1AnalyzerAttenuationMax;
    private long _adcCalibrationPoint1AnalyzerAttenuationMin;
    private long _adcCalibrationPoint1GeneratorAttenuation;
    private long _adcCalibrationPoint1GeneratorAttenuationMax;
    private long _adcCalibrationPoint1GeneratorAttenuationMin;
    private long _adcCalibrationPoint2AnalyzerAttenuation;
    private long _adcCalibrationPoint2AnalyzerAttenuationMax;
    private long _adcCalibrationPoint2AnalyzerAttenuationMin;
    private long _adcCalibrationPoint2GeneratorAttenuation;
    private long _adcCalibrationPoint2GeneratorAttenuationMax;
    private long _adcCalibrationPoint2GeneratorAttenuationMin;
    private long _amplitudeRefLevelFrequencyMergeStart;
    private int _amplitudeScale;
    private long _amplitudeStepFrequencyMergeStart;
    private int _amplitudeStepValue;
    private long _attenuation;
    private long _attenuationMax;
    private long _attenuationMin;
    private long _attenuationStart;
    private long _attenuationStartMax;
    private long _attenuationStartMin;
    private Boolean _autoMultiPeak;
    private Boolean _autoPeak;
    private Boolean _autoSignalTrack;
    private boolean _autoUpdate;
    private boolean _average;
    private int _averageBase;
    private int _averageBaseMax;
    private int _averageBaseMin;
    private long _batteryVoltageReferenceValue;
    private long _batteryVoltageReferenceValueMax;
    private long _batteryVoltageReferenceValueMin;
    private double _bigSegmentationLength;
    private long _bigSpanStartFrequency;
    private long _bigSpanStartFrequencyMax;
    private long _bigSpanStartFrequencyMin;
    private boolean _bluetoothAutoReconnect;
    private String _bluetoothConnectedAddress;
    private ArrayList<Long> _calibrationAmplitudeList;
    private int _calibrationAmplitudeListIndex;
    private long _calibrationAttenuation;
    private long _calibrationAttenuationMax;
    private long _calibrationAttenuationMin;
    private long _calibrationCurrentAttenuation;
    private long _calibrationCurrentAttenuationMax;
    private long _calibrationCurrentAttenuationMin;
    private boolean _calibrationFlag;
    private int _calibrationFrequencyListIndex;
    private int _calibrationMeteringNumber;
    private int _calibrationMeteringNumberMax;
    private int _calibrationMeteringNumberMin;
    private long _calibrationMeteringStep;
    private long _calibrationMeteringStepMax;
    private long _calibrationMeteringStepMin;
    private long _calibrationSpan;
    private long _calibrationSpanMax;
    private long _calibrationSpanMin;
    protected Context _context;
    private int _currentUpdatePartsIndex;
    private String _deviceId;
    private int _deviceType;
    private int _drawerLockMode;
    private FrequencyMerge _editableFrequencyMerge;
    private boolean _editableFrequencyMergeChanged;
    private File _editableFrequencyMergeFile;
    private PointL _fileMaxLimit;
    private PointL _fileMinLimit;
    private String _fileRootDirectory;
    private boolean _firstScanRequest;
    private long _frequencyForReferenceClockCalibration;
    private long _frequencyForReferenceClockCalibrationMax;
    private long _frequencyForReferenceClockCalibrationMin;
    private long _frequencyGeneratorValue;
    private long _frequencyGeneratorValueMax;
    private long _frequencyGeneratorValueMin;
    private int _frequencyLockTimeOut;
    private int _frequencyLockTimeOutMax;
    private int _frequencyLockTimeOutMin;
    private long _frequencyMergeRangeStart;
    private long _frequencyMergeRangeStartMax;
    private long _frequencyMergeRangeStartMin;
    private long _frequencyMergeRangeStop;
    private long _frequencyMergeRangeStopMax;
    private long _frequencyMergeRangeStopMin;
    private String _frequencyMergesRootDirectory;
    private long _frequencyOffset;
    private long _frequencyOffsetMax;
    private long _generatorAttenuation;
    private long _generatorAttenuationMax;
    private long _generatorAttenuationMin;
    private ArrayList<Long> _generatorCalibrationAmplitudeList;
    private int _generatorCalibrationAmplitudeListIndex;
    private int _generatorCalibrationFrequencyListIndex;
    private long _generatorFrequency;
    private long _generatorFrequencyMax;

    /**
     * Sets every default, and the order matters. _divider comes first because almost every later
     * value is scaled by it. _minLimit, _maxLimit and _minSpan must be set before the generator
     * bounds and the frequency merge ranges copy them. updateRBWDivider runs only after the RBW,
     * metering step and samples count defaults exist.
     */
    public void initDefaultValues() {

        // ##############################################################################################
        // Horizontal Axis (Frequency)

        // Divider allow translate from Hertz to -> MegaHertz/KiloHertz/etc.
        _divider.x = 1000000;

        // min frequency - 1.79 GHz
        _min.x = 1790 * _divider.x;

        _step.x = -1;

        // Frequency scale
        _scaleFactor.x = 1;

        // default step - 10 MHz
        _defaultStep.x = 10 * _divider.x;

        // default step count
        _defaultStepCount.x = 5;

        // minimum frequency 25 MHz
        _minLimit.x = 25 * _divider.x;

        // maximum frequency 6 GHz
        _maxLimit.x = 6000 * _divider.x;

        // minimum frequency span
        _minSpan.x = (long) Math.round(0.5 * _divider.x);

        // maximum frequency span
        _maxSpan.x = 1000 * _divider.x;


        // ##############################################################################################
        // Amplitude Axis (Power)

        // Divider allow translate from 1.0 dB / 0.1 dB / 0.01 dB to -> integer
        _divider.y = 100;

        // min amplitude -110 dB
        _min.y = -110 * _divider.y;

        _step.y = -1;

        // Amplitude scale
        _scaleFactor.y = 1.0;

        // default step - 10 dB
        _defaultStep.y = 10 * _divider.y;

        // default step count
        _defaultStepCount.y = 8;

        // minimum amplitude -110 dB
        _minLimit.y = -110 * _divider.y;

        // maximum amplitude 20 dB
        _maxLimit.y = 20 * _divider.y;

        // minimum amplitude span
        _minSpan.y = 5 * _divider.y;

        // maximum amplitude span
        _maxSpan.y = 140 * _divider.y;


        // ##############################################################################################
        // Horizontal Axis (Frequency)

        _xStepArray = new ArrayList<>();
        // Math.round turns products such as 0.005 * 1000000 into an exact long, 5000. The list
        // rises from 5,000 to 500,000,000 Hz.
        _xStepArray.add((long) Math.round(0.005 * _divider.x)); //  5 kHz
        _xStepArray.add((long) Math.round(0.01 * _divider.x)); //  10 kHz
        _xStepArray.add((long) Math.round(0.025 * _divider.x)); //  25 kHz
        _xStepArray.add((long) Math.round(0.05 * _divider.x)); //  50 kHz
        _xStepArray.add((long) Math.round(0.1 * _divider.x)); //  100 kHz
        _xStepArray.add((long) Math.round(0.25 * _divider.x)); //  250 kHz
        _xStepArray.add((long) Math.round(0.5 * _divider.x)); //  500 kHz
        _xStepArray.add((long) Math.round(1.0 * _divider.x)); //  1 MHz
        _xStepArray.add((long) Math.round(2.0 * _divider.x)); //  2 MHz
        _xStepArray.add((long) Math.round(5.0 * _divider.x)); //  5 MHz
        _xStepArray.add((long) Math.round(10.0 * _divider.x)); //  10 MHz
        _xStepArray.add((long) Math.round(20.0 * _divider.x)); //  20 MHz
        _xStepArray.add((long) Math.round(35.0 * _divider.x)); //  35 MHz
        _xStepArray.add((long) Math.round(50.0 * _divider.x)); //  50 MHz
        _xStepArray.add((long) Math.round(100.0 * _divider.x)); //  100 MHz
        _xStepArray.add((long) Math.round(200.0 * _divider.x)); //  200 MHz
        _xStepArray.add((long) Math.round(300.0 * _divider.x)); //  300 MHz
        _xStepArray.add((long) Math.round(500.0 * _divider.x)); //  500 MHz


        // ##############################################################################################
        // Amplitude Axis (Power)

        _yStepArray = new ArrayList<>();
        // In hundredths of a dB: 1 dB is 100 and 20 dB is 2000.
        _yStepArray.add((long) Math.round(1.0 * _divider.y)); // 1 dB
        _yStepArray.add((long) Math.round(2.0 * _divider.y)); // 2 dB
        _yStepArray.add((long) Math.round(5.0 * _divider.y)); // 5 dB
        _yStepArray.add((long) Math.round(10.0 * _divider.y)); // 10 dB
        _yStepArray.add((long) Math.round(20.0 * _divider.y)); // 20 dB

        // ##############################################################################################
        // Signal

        _noSignalAmplitudeLevel = -300 * _divider.y;

        // ##############################################################################################

        // Frequency offset
        _frequencyOffset = 0;
        // 999999 MHz is 999,999,000,000 Hz, larger than the int range.
        _frequencyOffsetMax = 999999 * _divider.x;


        // ##############################################################################################

        // Amplitude Scale
        _amplitudeScale = 0;
        _amplitudeStepValue = 0;


        // ##############################################################################################
        // Grid
        _bigSegmentationLength = 20;
        // The segment lengths fall 20, 15, 10.
        _middleSegmentationLength = 15;
        _minSegmentationLength = 10;

        // Both line count caps are 20.
        _maxVerticalLineCount = 20;
        _maxHorizontalLineCount = 20;

        _showVerticalGridLines = true;
        _showHorizontalGridLines = true;

        _bluetoothAutoReconnect = true;
        // An empty address is stored rather than null.
        _bluetoothConnectedAddress = "";

        // ##############################################################################################
        // Lines step

        _horizontalGridLineCount = 1;
        _verticalGridLineCount = 1;


        // ##############################################################################################
        // Attenuation

        _attenuation = 0;  // Default 0

        // Range -3000 to 0 (-30 dB to 0 dB). The default 0 sits at the top.
        _attenuationMin = -30 * _divider.y;
        _attenuationMax = 0 * _divider.y;


        // ##############################################################################################
        // Ref

        _refOffset = 0;

        // Range -9900 to +9900, i.e. ±99 dB; the default offset is 0.
        _refOffsetMin = -99 * _divider.y;
        _refOffsetMax = 99 * _divider.y;


        // ##############################################################################################
        // IF

        _intermediateFrequency = (long) Math.round(0.5 * _divider.x); // 500 kHz
        // Range 0 to 12,000,000 Hz with a default of 500,000.
        _intermediateFrequencyMin = (long) Math.round(0.0 * _divider.x); //     0 kHz
        _intermediateFrequencyMax = (long) Math.round(12.0 * _divider.x); //  12 MHz



        // ##############################################################################################
        // RBW

        _rbw = (long) Math.round(0.57 * _divider.x);  // Default 570 kHz


        // RBW range 1,000 to 1,000,000 Hz around the 570,000 default.
        _rbwMin = (long) Math.round(0.001 * _divider.x); // 1 kHz

        _rbwMax = (long) Math.round(1.0 * _divider.x); // 1 MHz

        // RBW/SPAN divider
        _rbwDivider = 2;
        // Range 2 to 200; the default sits at the minimum.
        _rbwDividerMin = 2;
        _rbwDividerMax = 200;

        // ##############################################################################################
        // Metering Step

        _meteringStep = (long) Math.round(0.2 * _divider.x); // 200 kHz

        // Range 1,000 to 1,000,000 Hz around the 200,000 default.
        _meteringStepMin = (long) Math.round(0.001 * _divider.x); // 1 kHz

        _meteringStepMax = (long) Math.round(1.0 * _divider.x); // 1 MHz

        // ##############################################################################################
        // Auto Samples Count

        _samplesCountAutoMode = true;

        // ##############################################################################################
        // Samples Count

        _samplesCount = 32;

        // Range 1 to 200 with a default of 32.
        _samplesCountMin = 1;
        _samplesCountMax = 200;


        // ##############################################################################################
        // RBW Divider update

        updateRBWDivider();

        // ##############################################################################################
        // Attenuation Start

        _attenuationStart = -30 * _divider.y;

        // The default start attenuation equals the minimum, -3000, not the top of the range.
        _attenuationStartMin = -30 * _divider.y;
        _attenuationStartMax = 0 * _divider.y;


        // ##############################################################################################
        // Marker View Style

        _markerViewStyle = 0;


        // ##############################################################################################
        // Multi Peak Number

        _multiPeakNumber = 3;

        // Range 1 to 10 with a default of 3.
        _multiPeakNumberMin = 1;
        _multiPeakNumberMax = 10;


        // ##############################################################################################
        // Marker Peak Modes

        _singlePeak = false;
        // Every single and auto peak mode starts off.
        _singleSignalTrack = false;
        _singleMultiPeak = false;

        _autoPeak = false;
        _autoSignalTrack = false;
        _autoMultiPeak = false;


        // ##############################################################################################
        // Marker Show

        _showMarkers = true;


        // ##############################################################################################
        // Marker Type

        _markerType = MarkerTypeEnum.NORMAL_TYPE;


        // ##############################################################################################
        // Rendering Type

        _renderingType = RenderingTypeEnum.POLYGON_TYPE;


        // ##############################################################################################
        // Marker binding

        _markerBinding = MarkerBindingEnum.FREQUENCY;


        // ##############################################################################################
        // Active Region Id

        _activeRegionId = -1;
        // Starts at -1, a value no list index can take.
        _showRegions = true;


        // ##############################################################################################
        // Signal Filtering

        _average = false;
        _maxHold = false;
        _minHold = false;
        _spreadingPower = false;

        // All four filter bases default to 3 with a minimum of 2. Average tops out at 7 while the
        // other three reach 8.
        _averageBase = 3;
        _maxHoldBase = 3;
        _minHoldBase = 3;
        _spreadingPowerBase = 3;

        _averageBaseMin = 2;
        _maxHoldBaseMin = 2;
        _minHoldBaseMin = 2;
        _spreadingPowerBaseMin = 2;

        _averageBaseMax = 7;
        _maxHoldBaseMax = 8;
        _minHoldBaseMax = 8;
        _spreadingPowerBaseMax = 8;


        // ##############################################################################################

        _fileRootDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();

        // All four root directories start at the same external storage path.
        _presetRootDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();

        _regionRootDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();

        _frequencyMergesRootDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();

        _loadedFile = null;

        // ##############################################################################################

        _muteMode = false;

        _rootMode = false;

        // ##############################################################################################

        _referenceClockValue = 0;

        // The range is 39,000,000 to 41,000,000 Hz and the default is 40,000,000. The current
        // value starts at 0, below the minimum.
        _referenceClockValueMin = (long) Math.round(39.0 * _divider.x);
        _referenceClockValueMax = (long) Math.round(41.0 * _divider.x);

        _referenceClockValueDefault = (long) Math.round(40.0 * _divider.x);

        _referenceClockValueStepArray = new ArrayList<>();
        // Raw step values, not scaled by _divider.x the way the 39 to 41 MHz bounds are. They run
        // from largest to smallest.
        _referenceClockValueStepArray.add((long) 500);
        _referenceClockValueStepArray.add((long) 100);
        _referenceClockValueStepArray.add((long) 20);
        _referenceClockValueStepArray.add((long) 5);

        // Also unscaled, unlike the clock bounds.
        _referenceClockMinDelta = (long) 10;

        // 5,900,000,000 Hz, within bounds written as literals that equal _minLimit.x and
        // _maxLimit.x.
        _frequencyForReferenceClockCalibration = 5900 * _divider.x; // 5.9 GHz
        _frequencyForReferenceClockCalibrationMin = 25 * _divider.x; // 25 MHz
        _frequencyForReferenceClockCalibrationMax = 6000 * _divider.x; //  6 GHz
        // ##############################################################################################

        _frequencyGeneratorValue = (long) Math.round(1500.0 * _divider.x); // 1500 MHz

        // The bounds copy the axis limits, 25,000,000 to 6,000,000,000 Hz, so they must be
        // assigned after _minLimit and _maxLimit.
        _frequencyGeneratorValueMin = _minLimit.x;
        _frequencyGeneratorValueMax = _maxLimit.x;

        _useOldScanAlgorithm = false;

        _firstScanRequest = false;
        _singleScanRequest = false;

        _useMaxValue = false;

        _testMode = false;
        _notCalibrate = false;
        _generatorTestMode = false;
        // Default 200 within a range of 0 to 1000.
        _frequencyLockTimeOut = 200;
        _frequencyLockTimeOutMin = 0;
        _frequencyLockTimeOutMax = 1000;
        // ##############################################################################################

        _peakSpanMinFrequency = (long) Math.round(0.3 * _divider.x); // 300 kHz
        // Both peak span settings share a range of 1,000 to 1,000,000 Hz. Their defaults are
        // 300,000 and 400,000.
        _peakSpanMinFrequencyMin = (long) Math.round(0.001 * _divider.x); //   1 kHz
        _peakSpanMinFrequencyMax = (long) Math.round(1.0 * _divider.x); // 1 MHz

        _peakSpanMaxFrequency = (long) Math.round(0.4 * _divider.x); // 400 kHz
        _peakSpanMaxFrequencyMin = (long) Math.round(0.001 * _divider.x); //   1 kHz
        _peakSpanMaxFrequencyMax = (long) Math.round(1.0 * _divider.x); // 1 MHz


        // 200, i.e. 2 dB, within 0 to 500.
        _maxPeakDeltaAmplitude = (long) Math.round(2.0 * _divider.y); //   2 dB
        _maxPeakDeltaAmplitudeMin = (long) Math.round(0.0 * _divider.y); //   0 dB
        _maxPeakDeltaAmplitudeMax = (long) Math.round(5.0 * _divider.y); //   5 dB

        // 500, i.e. 5 dB, within 0 to 5000.
        _maxMinPeakDeltaAmplitude = (long) Math.round(5.0 * _divider.y); //   5 dB
        _maxMinPeakDeltaAmplitudeMin = (long) Math.round(0.0 * _divider.y); //   0 dB
        _maxMinPeakDeltaAmplitudeMax = (long) Math.round(50.0 * _divider.y); //  50 dB

        // ##############################################################################################

        _drawerLockMode = 0;

        _isSignalFrozen = false;

        _autoUpdate = true;

        _version = new Version();
        // Starts at -1.
        _versionOnServerUpdated = -1;

        _deviceType = 0;

        _deviceId = "";

        _updateMode = false;
        _rebootMode = false;

        // Update parts are 4096 in size, with a count and index of 0 until set elsewhere.
        _updatePartsSize = 4096;
        _updatePartsCount = 0;
        _currentUpdatePartsIndex = 0;

        _voltage_bat = 0;
        _voltage_usb = 0;
        _voltage_3v3 = 0;
        _voltage_5v0 = 0;
// ##############################################################################################

        _bigSpanStartFrequency = (long) Math.round(2000.0 * _divider.x); // 2 GHz
        // The default 2,000,000,000 Hz equals the maximum; the minimum is 1,000,000.
        _bigSpanStartFrequencyMin = (long) Math.round(1.0 * _divider.x); // 1 MHz
        _bigSpanStartFrequencyMax = (long) Math.round(2000.0 * _divider.x); // 2 GHz

// ##############################################################################################

        _standByTimeOutInSeconds = (long) -1;
        // The default -1 lies outside the 5 to 86,400 second range that follows (24 * 60 * 60 =
        // 86,400).
        _standByTimeOutInSecondsMin = 5;        // 5 sec
        _standByTimeOutInSecondsMax = 24 * 60 * 60;    // 1 day

// ##############################################################################################

        // Generator Frequency
        _generatorFrequency = 25 * _divider.x; // 25 MHz
        // The default generator frequency equals its minimum, 25,000,000 Hz.
        _generatorFrequencyMin = 25 * _divider.x; // 25 MHz
        _generatorFrequencyMax = 6000 * _divider.x; // 6 Ghz

// ##############################################################################################

        // Calibration Current Attenuation
        _calibrationCurrentAttenuation = 0 * _divider.y; // 0 dB
        // Range -4000 to +4000 around a default of 0.
        _calibrationCurrentAttenuationMin = -40 * _divider.y; // -40 dB
        _calibrationCurrentAttenuationMax = +40 * _divider.y; // +40 dB

        // Calibration Attenuation
        _calibrationAttenuation = -20 * _divider.y; // -20 dB
        // Range -3000 to 0 around a default of -2000.
        _calibrationAttenuationMin = -30 * _divider.y; // -30 dB
        _calibrationAttenuationMax = 0 * _divider.y; // 0 dB

        _calibrationFrequencyListIndex = 0;
        // Index into _calibrationAmplitudeList, which is filled further down. Entry 3 of its seven
        // entries is -30, so the list needs at least four entries for this default to point at a
        // value.
        _calibrationAmplitudeListIndex = 3;

        _calibrationFlag = false;
        _adcCalibrationFlag = false;
        _generatorCalibrationFrequencyListIndex = 0;
        _generatorCalibrationAmplitudeListIndex = 0;

        _calibrationAmplitudeList = new ArrayList<>();

        // These amplitudes are stored as plain numbers, not multiplied by _divider.y like the
        // other dB settings, so -60 stays -60 rather than -6000.
        _calibrationAmplitudeList.add(-60L);
        _calibrationAmplitudeList.add(-50L);
        _calibrationAmplitudeList.add(-40L);
        _calibrationAmplitudeList.add(-30L);
        _calibrationAmplitudeList.add(-20L);
        _calibrationAmplitudeList.add(-10L);
        _calibrationAmplitudeList.add(0L);

        _generatorCalibrationAmplitudeList = new ArrayList<>();

        // Five entries; the default index 0 selects -40.
        _generatorCalibrationAmplitudeList.add(-40L);
        _generatorCalibrationAmplitudeList.add(-30L);
        _generatorCalibrationAmplitudeList.add(-20L);
        _generatorCalibrationAmplitudeList.add(-10L);
        _generatorCalibrationAmplitudeList.add(0L);

        // 1,000,000 Hz within 100,000 to 10,000,000.
        _calibrationSpan = Math.round(1.0 * _divider.x);
        _calibrationSpanMin = Math.round(0.1 * _divider.x);
        _calibrationSpanMax = Math.round(10.0 * _divider.x);

        // 10,000 Hz within 1,000 to 500,000.
        _calibrationMeteringStep = Math.round(0.01 * _divider.x);
        _calibrationMeteringStepMin = Math.round(0.001 * _divider.x);
        _calibrationMeteringStepMax = Math.round(0.5 * _divider.x);

        // Default 5 within 1 to 20.
        _calibrationMeteringNumber = 5;
        _calibrationMeteringNumberMin = 1;
        _calibrationMeteringNumberMax = 20;

        // ##############################################################################################

        // ADC Calibration
        _adcCalibrationMechanicalAttenuation = -20 * _divider.y; // -20 dB
        // Every ADC calibration attenuation uses the same -4000 to +4000 range.
        _adcCalibrationMechanicalAttenuationMin = -40 * _divider.y; // -40 dB
        _adcCalibrationMechanicalAttenuationMax = +40 * _divider.y; // +40 dB

        // Generator Attenuation for the first measurement point
        _adcCalibrationPoint1GeneratorAttenuation = 0 * _divider.y; // 0 dB
        _adcCalibrationPoint1GeneratorAttenuationMin = -40 * _divider.y; // -40 dB
        _adcCalibrationPoint1GeneratorAttenuationMax = +40 * _divider.y; // +40 dB

        // Analyzer Attenuation for the first measurement point
        _adcCalibrationPoint1AnalyzerAttenuation = 0 * _divider.y; // 0 dB
        _adcCalibrationPoint1AnalyzerAttenuationMin = -40 * _divider.y; // -40 dB
        _adcCalibrationPoint1AnalyzerAttenuationMax = +40 * _divider.y; // +40 dB

        // Generator Attenuation for the second measurement point
        _adcCalibrationPoint2GeneratorAttenuation = -15 * _divider.y; // -15 dB
        // Point 2 defaults to -1500 for both generator and analyzer, while point 1 defaults to 0.
        _adcCalibrationPoint2GeneratorAttenuationMin = -40 * _divider.y; // -40 dB
        _adcCalibrationPoint2GeneratorAttenuationMax = +40 * _divider.y; // +40 dB

        // Analyzer Attenuation for the second measurement point
        _adcCalibrationPoint2AnalyzerAttenuation = -15 * _divider.y; // -15 dB
        _adcCalibrationPoint2AnalyzerAttenuationMin = -40 * _divider.y; // -40 dB
        _adcCalibrationPoint2AnalyzerAttenuationMax = +40 * _divider.y; // +40 dB

        // ADC calibration frequency
        _adcCalibrationFrequency = Math.round(2000 * _divider.x); //  2 GHz
        // The default 2,000,000,000 Hz lies within 25,000,000 to 6,000,000,000.
        _adcCalibrationFrequencyMin = Math.round(25 * _divider.x); // 25 MHz
        _adcCalibrationFrequencyMax = Math.round(6000.0 * _divider.x); // 6 GHz

        // ##############################################################################################

        _batteryVoltageReferenceValue = 45000;
        // Default 45000 within 0 to 100000.
        _batteryVoltageReferenceValueMin = 0;
        _batteryVoltageReferenceValueMax = 100000;

        _generatorAttenuation = 0; // Default 0
        // Range -3000 to 0; the default 0 sits at the top.
        _generatorAttenuationMin = -30 * _divider.y;
        _generatorAttenuationMax = 0 * _divider.y;

        // ##############################################################################################
        // ##############################################################################################
        // FREQUENCY MERGE MANAGER
        // Minimum config value
        _fileMinLimit = new PointL();
        // Maximum config value
        _fileMaxLimit = new PointL();

        // No merge or merge file is set by default.
        _activeFrequencyMerge = null;
        _editableFrequencyMerge = null;
        _activeFrequencyMergeFile = null;
        _editableFrequencyMergeFile = null;

        // Screen Display Configuration
        _minXFrequencyMergeStart = -1;
        // Both start at -1.
        _maxXFrequencyMergeStart = -1;
        _amplitudeRefLevelFrequencyMergeStart = 0;
        _amplitudeStepFrequencyMergeStart = 0;

        _frequencyMergeRangeStart = 0;
        // Start may range from 25,000,000 to 5,999,500,000 Hz and stop from 25,500,000 to
        // 6,000,000,000 Hz. This leaves the 500,000 Hz minimum span between the extreme bounds.
        // Both defaults of 0 lie below their minimums.
        _frequencyMergeRangeStartMin = _minLimit.x;
        _frequencyMergeRangeStartMax = _maxLimit.x - _minSpan.x;

        _frequencyMergeRangeStop = 0;
        _frequencyMergeRangeStopMin = _minLimit.x + _minSpan.x;
        _frequencyMergeRangeStopMax = _maxLimit.x;

        _editableFrequencyMergeChanged = false;

        // _context must be assigned before this method runs. It is read only here, in the last
        // step, so a null _context throws after every other default has already been set.
        String min_device_version = _context.getString(R.string.min_device_version);

        _minDeviceVersion = new Version();
        _minDeviceVersion.parseVersionString(min_device_version);

    }

}
