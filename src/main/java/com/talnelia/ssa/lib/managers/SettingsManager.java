/*
 * Keeps one live copy of every setting as a scaled long and converts to doubles on the way out.
 * The visible window is not stored as start and stop: _min holds the bottom-left corner without
 * offsets, and getMax derives the top from defaultStep × defaultStepCount / scaleFactor, so span
 * setters change the scale factor and then move _min. Device values follow a lazy pattern: a
 * getter that finds the "unread" marker (0, "", -1 or null) asks DataManager with a private reply
 * handler, returns the old value at once, and the reply later stores the value and pings a
 * listener. initDataManager and initDefaultValues must both run before the getters and setters are
 * used.
 */
package com.talnelia.ssa.lib.managers;

import com.talnelia.ssa.lib.data.Version;
import com.talnelia.ssa.lib.drawing.data.Color4f;
import com.talnelia.ssa.lib.drawing.data.Margin;
import com.talnelia.ssa.lib.drawing.data.Marker;
import com.talnelia.ssa.lib.drawing.data.PointB;
import com.talnelia.ssa.lib.drawing.data.PointD;
import com.talnelia.ssa.lib.drawing.data.PointL;
import com.talnelia.ssa.lib.drawing.dictionaryEnums.AmplitudeScaleEnum;
import com.talnelia.ssa.lib.drawing.dictionaryEnums.AmplitudeStepValueEnum;
import com.talnelia.ssa.lib.drawing.dictionaryEnums.AmplitudeStepValueForBPEnum;
import com.talnelia.ssa.lib.drawing.dictionaryEnums.AnalyzerAttenuationForNormalizedTrackingEnum;
import com.talnelia.ssa.lib.drawing.dictionaryEnums.GeneratorOutputPowerEnum;
import com.talnelia.ssa.lib.drawing.dictionaryEnums.LanguageEnum;
import com.talnelia.ssa.lib.drawing.dictionaryEnums.MarkerBindingEnum;
import com.talnelia.ssa.lib.drawing.dictionaryEnums.MarkerTypeEnum;
import com.talnelia.ssa.lib.drawing.dictionaryEnums.MarkerViewStyleEnum;
import com.talnelia.ssa.lib.drawing.dictionaryEnums.RenderingTypeEnum;
import com.talnelia.ssa.lib.drawing.dictionaryEnums.TracingTypeEnum;
import com.talnelia.ssa.lib.drawing.dictionaryEnums.TrackingGeneratorAmplitudeEnum;
import com.talnelia.ssa.lib.drawing.dictionaryEnums.TrackingGeneratorMeasurementTypeEnum;
import com.talnelia.ssa.lib.drawing.enums.OrientationEnum;
import com.talnelia.ssa.lib.drawing.graphComponent.managers.interfaces.IDialogManager;
import com.talnelia.ssa.lib.entries.CalibrationData;
import com.talnelia.ssa.lib.entries.FeatureModel;
import com.talnelia.ssa.lib.enums.SettingsManagerEventEnum;
import com.talnelia.ssa.lib.enums.UpdateStreamEventEnum;
import com.talnelia.ssa.lib.events.Bundle;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.managers.components.TrackingSettings;
import com.talnelia.ssa.lib.managers.components.data.TrackingGeneratorMode;
import com.talnelia.ssa.lib.managers.dataManager.DataManager;
import com.talnelia.ssa.lib.renderers.data.FrequencyBand;
import com.talnelia.ssa.lib.renderers.data.FrequencyMerge;
import com.talnelia.ssa.lib.renderers.data.FrequencyMergeRange;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;

/**
 * Holds the application settings, each next to its min/max bounds. With the dividers set below,
 * frequencies are held in Hz (1 MHz = 1,000,000) and amplitudes in hundredths of a dB (-110 dB =
 * -11000).
 * <p>
 * Holds the marker list, the editable and active frequency merges, the horizontal and vertical
 * view settings and the frequency offset. Setters clamp to the limits and notify through messages.
 * <p>
 * Holds display and region settings as fixed-point longs, one scale per orientation; the double
 * accessors divide or multiply by getDivider. Vertical covers amplitude, attenuation and ref
 * offset, horizontal covers frequency. Setters announce changes through the settings-change and
 * need-save messages.
 * <p>
 * Holds UI preferences and device parameters. Scaled quantities are stored as longs, and their
 * double accessors divide by getDivider for the matching axis. Setters report changes through the
 * send...Message calls.
 * <p>
 * Keeps settings that define how to render data and operation modes.
 * </br>Also keeps values received from the device.
 * </br>
 * The Min and Max fields are only reported to callers, and no setter clamps to them.
 * <p>
 * The device replies arrive through the Handler fields below; a lib.events Handler runs its
 * callback on the sending thread.
 * @see DataManager
 */
public class SettingsManager implements Serializable {
	/**
	 * Root folders of the file browsers. initDefaultValues seeds them from the
	 * get*RootDirectoryDefault hooks, and their setters send need-save only when the text really
	 * changes.
	 */
	protected String _fileRootDirectory;
	protected String _presetRootDirectory;
	protected String _frequencyMergesRootDirectory;
	protected String _regionRootDirectory;
	protected String _trackingGeneratorPresetRootDirectory;

	/**
	 * Set only by initDataManager. Many device getters and setters call it without a null check,
	 * so it has to be set before they run.
	 */
	private DataManager _dataManager;

	/**
	 * Owns the marker list and the marker ids; this class only forwards to it and sends the
	 * events.
	 */
	private final MarkersManager _markersManager = new MarkersManager();
	/**
	 * Ordered by MarkerComparator after each sort. Ids are kept separately and need not follow
	 * list order. This is MarkersManager's live list; changes go through _markersManager.
	 */
	private final ArrayList<Marker> _markers = _markersManager.getMarkers();
	/**
	 * The user's frequency bands. setRegions swaps in the caller's list object, so getRegions
	 * returns whichever list was set last.
	 */
	private ArrayList<FrequencyBand> _regions = new ArrayList<>();
	/**
	 * Bands read from a loaded file. They get their own ids and rows, independent of _regions, and
	 * changes to them send no messages.
	 */
	private ArrayList<FrequencyBand> _regionsFromFile = new ArrayList<>();
	/**
	 * Only stored and returned here; the getter's readers decide which band list to draw.
	 */
	private boolean _useRegionsFromFile = false;
	/**
	 * Id of the band the Region* accessors act on; -1 means none, and a stale id simply finds no
	 * band.
	 */
	private int _activeRegionId;

	/**
	 * Single receivers set by the init* methods. Every send* method checks for null, so an unset
	 * handler just drops its event.
	 */
	private Handler _peakEventHandler;
	private Handler _markerEventHandler;
	private Handler _traceEventHandler;
	private Handler _viewInfoChangedHandler;
	private Handler _diagnosticsHandler;
	private Handler _diagnosticsMessagesHandler;
	private Handler _newVersionUpdateEventHandler;
	private Handler _needSaveHandler;
	private Handler _updateStreamEventHandler;
	private Handler _settingsChangedHandler;
	private Handler _needUpdateMenuHandler;

	/**
	 * Gets what 4, 6, 7 and 8 after the version, device type, device id and server-update flag
	 * were read from the device.
	 */
	private Handler _getDeviceParamHandler;
	/**
	 * Gets what 5 from sendUpdateVoltageMessage, in addition to the _updateVoltageHandlers list.
	 */
	private Handler _getVoltageHandler;
	/**
	 * Gets what 9 whenever a battery voltage changes, either the single-device one or any
	 * device's.
	 */
	private Handler _getBatVoltageHandler;

	/**
	 * Window minimum without offsets: getMin adds the frequency offset to x and the ref offset to
	 * y, and setMin subtracts them again.
	 */
	private PointL _min = new PointL(0L, 0L);
	/**
	 * The chosen grid step per axis. -1 after initDefaultValues means none chosen;
	 * setAmplitudeStepLongValue sets y, and setMax multiplies it by the step count.
	 */
	private PointL _step = new PointL(0L, 0L);
	/**
	 * Zoom per axis. The visible span is defaultStep × defaultStepCount / scaleFactor, so 2 halves
	 * the span and 0.5 doubles it.
	 */
	private PointD _scaleFactor = new PointD(0.0, 0.0);
	private PointL _defaultStep = new PointL(0L, 0L);
	private PointD _defaultStepCount = new PointD(0.0, 0.0);
	private PointL _minLimit = new PointL(0L, 0L);
	private PointL _maxLimit = new PointL(0L, 0L);
	/**
	 * Bounds on the visible span: 0.5 MHz to 1000 MHz horizontally and 5 dB to 140 dB vertically
	 * after initDefaultValues.
	 */
	private PointL _minSpan = new PointL(0L, 0L);
	private PointL _maxSpan = new PointL(0L, 0L);
	/**
	 * x false, y true; only read back through getStepped.
	 */
	private PointB _stepped = new PointB(false, true);
	/**
	 * Units per displayed unit: 1,000,000 for Hz per MHz, 100 for hundredths per dB. Every double
	 * accessor divides by it, so it must be set by initDefaultValues first.
	 */
	private PointL _divider = new PointL(0L, 0L);
	/**
	 * Candidate grid steps in axis units, ascending, read by index through getStepArrayValue.
	 */
	private ArrayList<Long> _xStepArray;
	private ArrayList<Long> _yStepArray;
	private Color4f _graphBackgroundColor;

	/**
	 * Boxed flags. initDefaultValues gives them false, and the peak setters unbox them in their
	 * comparisons, so they need that call first.
	 */
	private Boolean _singlePeak;
	private Boolean _singleMultiPeak;
	private Boolean _autoPeak;
	private Boolean _autoMultiPeak;
	private Boolean _singleSignalTrack;
	private Boolean _autoSignalTrack;

	/**
	 * Set when the last update part was sent or by setRebootMode; leaving it sends the
	 * update-complete event.
	 */
	private boolean _rebootMode;
	protected int _language;
	private int _markerType;
	private int _markerBinding;
	/**
	 * The merge whose ranges build the horizontal axis; null shows the plain frequency window.
	 */
	private FrequencyMerge _activeFrequencyMerge;
	/**
	 * The merge being edited in the menu, separate from the active one;
	 * addRangeToEditableFrequencyMerge appends to it.
	 */
	private FrequencyMerge _editableFrequencyMerge;
	private boolean _editableFrequencyMergeChanged;
	/**
	 * A TracingTypeEnum code, changed through setTracingType.
	 */
	private int _tracingType;
	/**
	 * A counter the trace code moves through incTracingLevel and setTracingLevel; stopTracing sets
	 * it to 0.
	 */
	private int _tracingLevel;
	/**
	 * The live frequency offset. While a file is loaded, _fileFrequencyOffset is used instead
	 * (getFrequencyOffsetLongValue).
	 */
	private long _frequencyOffset;
	private long _frequencyOffsetMax;
	/**
	 * The live ref offset added to the vertical axis. A loaded file uses _fileRefOffset instead.
	 */
	private long _refOffset;
	private long _refOffsetMin;
	private long _refOffsetMax;
	private long _intermediateFrequency;
	private long _intermediateFrequencyMin;
	private long _intermediateFrequencyMax;
	private long _meteringStep;
	private long _meteringStepMin;
	private long _meteringStepMax;
	private int _frequencyLockTimeOut;
	private int _frequencyLockTimeOutMin;
	private int _frequencyLockTimeOutMax;
	private int _samplesCount;
	private int _samplesCountMin;
	private int _samplesCountMax;
	private boolean _samplesCountAutoMode;
	/**
	 * rbw / meteringStep. updateRBWDivider derives it from the two values, and updateMeteringStep
	 * derives the step from it.
	 */
	private int _rbwDivider;
	private int _rbwDividerMin;
	private int _rbwDividerMax;
	private boolean _useMaxValue;
	/**
	 * The reference level at which attenuation starts: the level is 0 while the vertical top stays
	 * at or below it.
	 */
	private long _attenuationStart;
	/**
	 * Derived by updateAttenuation from the vertical top; setAttenuationLongValue can overwrite it
	 * until the next update.
	 */
	private long _attenuation;
	private long _attenuationStartMin;
	private long _attenuationStartMax;
	private long _attenuationMin;
	private long _attenuationMax;
	/**
	 * 0 means unknown, and getDeviceType then asks the device; 3 and 6 select device-specific
	 * branches below.
	 */
	private int _deviceType;
	/**
	 * "" means unknown, and getDeviceId then asks the device.
	 */
	private String _deviceId;
	private boolean _autoUpdate;
	private boolean _updateMode;
	/**
	 * Filled by _getVersionHandler; getVersion asks the device while its major is -1.
	 */
	private Version _version;
	private Version _minDeviceVersion;
	/**
	 * -1 means not read; the reply handler and setVersionOnServerUpdated put the device's value
	 * here.
	 */
	private int _versionOnServerUpdated;
	/**
	 * Firmware upload progress: parts sent against the total. setCurrentUpdatePartsIndex switches
	 * to reboot mode when the two are equal.
	 */
	private int _updatePartsCount;
	private int _currentUpdatePartsIndex;
	private int _updatePartsSize;
	private int _renderingType;
	/**
	 * -1 means no window is saved; saveState records it only then, and loadState sets it back to
	 * -1.
	 */
	private long _maxXFrequencyMergeStart;
	private long _minXFrequencyMergeStart;
	private long _frequencyMergeRangeStart;
	private long _frequencyMergeRangeStartMin;
	private long _frequencyMergeRangeStartMax;
	private long _frequencyMergeRangeStop;
	private long _frequencyMergeRangeStopMin;
	private long _frequencyMergeRangeStopMax;
	/**
	 * Only stored and announced with a stream update here; its readers decide what it selects.
	 */
	private long _bigSpanStartFrequency;
	private long _bigSpanStartFrequencyMin;
	private long _bigSpanStartFrequencyMax;
	/**
	 * Non-null while a file is shown. It switches the offsets, the attenuation and the limits to
	 * the file's values and blocks need-save messages.
	 */
	private File _loadedFile;
	private File _activeFrequencyMergeFile;
	private File _editableFrequencyMergeFile;

	private boolean _generatorTestMode;
	/**
	 * Device-read lists cached here. null, or for frequency lists fewer than 10 entries, makes the
	 * getter ask the device again.
	 */
	private ArrayList<Long> _generatorCalibrationFrequencyList;
	private ArrayList<Long> _generatorCalibrationAmplitudeList;
	private ArrayList<CalibrationData> _generatorCalibrationList;
	private boolean _calibrationFlag;
	private int _generatorCalibrationFrequencyListIndex;
	private int _generatorCalibrationAmplitudeListIndex;
	/**
	 * 0 means not read; getReferenceClockValueLongValue asks the device then.
	 */
	private long _referenceClockValue;
	private long _referenceClockValueMin;
	private long _referenceClockValueMax;
	private long _referenceClockMinDelta;
	private ArrayList<Long> _referenceClockValueStepArray;
	private ArrayList<Long> _calibrationFrequencyList;
	private ArrayList<CalibrationData> _calibrationList;
	private ArrayList<Long> _calibrationAmplitudeList;
	private int _calibrationFrequencyListIndex;
	private int _calibrationAmplitudeListIndex;
	private long _frequencyGeneratorValueMin;
	private long _frequencyGeneratorValueMax;
	private long _generatorAttenuation;
	private long _generatorAttenuationMin;
	private long _generatorAttenuationMax;
	private long _calibrationCurrentAttenuation;
	private long _calibrationCurrentAttenuationMin;
	private long _calibrationCurrentAttenuationMax;
	private long _calibrationAttenuation;
	private long _calibrationAttenuationMin;
	private long _calibrationAttenuationMax;
	private long _calibrationSpan;
	private long _calibrationSpanMin;
	private long _calibrationSpanMax;

	/**
	 * Grid settings. Only the show flags have setters, and those send a settings change without a
	 * save request.
	 */
	private int _horizontalGridLineCount;
	private int _maxHorizontalLineCount;
	private int _verticalGridLineCount;
	private int _maxVerticalLineCount;
	private boolean _showHorizontalGridLines;
	private boolean _showVerticalGridLines;
	private boolean _showMarkers;
	private boolean _showRegions;

	private int _markerViewStyle;
	/**
	 * Trace filters. Each count is 2 to the power of its base, e.g. base 3 is 8 sweeps, and the
	 * bases move only between their Min and Max.
	 */
	private boolean _average;
	private int _averageBase;
	private int _averageBaseMin;
	private int _averageBaseMax;
	private boolean _maxHold;
	private int _maxHoldBase;
	private int _maxHoldBaseMin;
	private int _maxHoldBaseMax;
	private boolean _minHold;
	private int _minHoldBase;
	private int _minHoldBaseMin;
	private int _minHoldBaseMax;
	private boolean _spreadingPower;
	private int _spreadingPowerBase;
	private int _spreadingPowerBaseMin;
	private int _spreadingPowerBaseMax;
	/**
	 * Plain flags with no messages; their readers poll them.
	 */
	private boolean _singleScanRequest;
	private boolean _firstScanRequest;
	protected int _drawerLockMode;
	private boolean _isSignalFrozen;
	private boolean _useOldScanAlgorithm;
	private boolean _testMode;
	private boolean _rootMode;
	/**
	 * Stored by setAbsMargin, which announces it as the "margin" view info.
	 */
	private Margin _absMargin;

	private long _maxMinPeakDeltaAmplitude;
	private long _maxMinPeakDeltaAmplitudeMin;
	private long _maxMinPeakDeltaAmplitudeMax;
	private boolean _muteMode;

	private long _frequencyForReferenceClockCalibration;
	private long _frequencyForReferenceClockCalibrationMin;
	private long _frequencyForReferenceClockCalibrationMax;

	private long _amplitudeRefLevelFrequencyMergeStart;
	private long _peakSpanMinFrequency;
	private long _peakSpanMaxFrequency;
	private long _peakSpanMinFrequencyMin;
	private long _peakSpanMinFrequencyMax;
	private long _peakSpanMaxFrequencyMin;
	private long _peakSpanMaxFrequencyMax;
	private long _referenceClockValueDefault;
	/**
	 * Sweep values shown in the view info; both setters announce them under the same "swp" name.
	 */
	private long _swp;
	private long _pts;
	private long _rbw;
	private long _rbwMin;
	private long _rbwMax;

	/**
	 * Menu codes: _amplitudeScale picks a step through setAmplitudeScale, and _amplitudeStepValue
	 * maps to dB through getAmplitudeStepValueLongValue.
	 */
	private int _amplitudeScale;
	private int _amplitudeStepValue;
	private long _amplitudeStepFrequencyMergeStart;
	/**
	 * No-calibration mode, read through getNoCalibrationMode to pick the uncalibrated generator
	 * commands.
	 */
	private boolean _notCalibrate;
	private long _maxPeakDeltaAmplitude;
	private long _maxPeakDeltaAmplitudeMin;
	private long _maxPeakDeltaAmplitudeMax;
	/**
	 * -30000, i.e. -300 dB after initDefaultValues.
	 */
	private long _noSignalAmplitudeLevel;
	/**
	 * Millivolts of the single device; the double getters divide by 1000, and zero readings never
	 * replace a value.
	 */
	private long _voltage_5v0;
	private long _voltage_3v3;
	private long _voltage_bat;
	private long _voltage_usb;
	/**
	 * Ten-thousandths of a volt: 45000 reads as 4.5.
	 */
	private long _batteryVoltageReferenceValue;
	private long _batteryVoltageReferenceValueMin;
	private long _batteryVoltageReferenceValueMax;
	private double _middleSegmentationLength;
	private double _minSegmentationLength;
	private double _bigSegmentationLength;
	private boolean _batCharge;


	public final static String MAGIC_WORD = "3.14";
	private String _bluetoothConnectedAddress;
	/**
	 * Seconds; -1 means not read. Only a type 3 device is asked, and it takes and reports
	 * milliseconds.
	 */
	private long _standByTimeOutInSeconds;
	private long _standByTimeOutInSecondsMax;
	private long _standByTimeOutInSecondsMin;
	private boolean _adcCalibrationFlag;
	private long _adcCalibrationFrequencyMin;
	private long _adcCalibrationFrequencyMax;
	private long _adcCalibrationMechanicalAttenuationMin;
	private long _adcCalibrationMechanicalAttenuationMax;
	private long _adcCalibrationFrequency;
	private long _adcCalibrationMechanicalAttenuation;
	private long _adcCalibrationPoint1GeneratorAttenuation;
	private long _adcCalibrationPoint2GeneratorAttenuation;
	private long _adcCalibrationPoint1GeneratorAttenuationMin;
	private long _adcCalibrationPoint1GeneratorAttenuationMax;
	private long _adcCalibrationPoint2GeneratorAttenuationMin;
	private long _adcCalibrationPoint2GeneratorAttenuationMax;
	private long _adcCalibrationPoint1AnalyzerAttenuation;
	private long _adcCalibrationPoint1AnalyzerAttenuationMin;
	private long _adcCalibrationPoint1AnalyzerAttenuationMax;
	private long _adcCalibrationPoint2AnalyzerAttenuation;
	private long _adcCalibrationPoint2AnalyzerAttenuationMin;
	private long _adcCalibrationPoint2AnalyzerAttenuationMax;
	private boolean _bluetoothAutoReconnect;
	private long _generatorFrequency;
	private long _generatorFrequencyMin;
	private long _generatorFrequencyMax;
	/**
	 * Values of the loaded file; the getters use them instead of the live ones while getFileLoaded
	 * is true.
	 */
	private long _fileFrequencyOffset;
	private long _fileRefOffset;
	private long _fileAttenuation;
	private int _fileTraceType;
	/**
	 * Axis limits of the loaded file or active merge, used by getMinLimit, getMaxLimit and
	 * getMaxSpan in place of the live limits.
	 */
	private PointL _fileMinLimit;
	private PointL _fileMaxLimit;
	/**
	 * Peaks to find in multi-peak mode; inc and dec stay within 1 to 10, but setMultiPeakNumber
	 * stores any value.
	 */
	private int _multiPeakNumber;
	private int _multiPeakNumberMin;
	private int _multiPeakNumberMax;
	private long _frequencyGeneratorValue;


	/**
	 * Settings of the calibration scan: its frequency step, its number of measurements and their
	 * bounds.
	 */
	private long _calibrationMeteringStep;
	private long _calibrationMeteringStepMin;
	private long _calibrationMeteringStepMax;
	private int _calibrationMeteringNumber;
	private int _calibrationMeteringNumberMin;
	private int _calibrationMeteringNumberMax;

	/**
	 * Must run before any device getter or setter, since most of them call _dataManager without a
	 * null check.
	 */
	public void initDataManager(DataManager dataManager)
	{
		_dataManager = dataManager;
	}

	public DataManager getDataManager() { return _dataManager; }

	private Handler _markerUpdateEventHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what)
			{
				case 0:
					sendMarkerEventMessage(0);
					break;
				case 1:
					if (!getFileLoaded())
						sendMarkerEventMessage(1);
					break;
			}
			return true;
		}
	});

	/**
	 * Passed to DataManager.getVersion. A reply carries the version text in obj; without obj
	 * nothing changes and no event goes out.
	 */
	private Handler _getVersionHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			if (msg.obj != null)
			{
				_version.parseVersionString(msg.obj.toString());
				// A device that supports the new scan algorithm needs its scan request rebuilt, so
				// a stream update follows.
				if (_version.supportsNewScanAlgorithm())
					sendUpdateStreamEventMessage();
				// Device param 4, version changed 12 and menu refresh 3 go out on every reply with
				// a version, even an unchanged one.
				sendGetVersionMessage();
				sendVersionChangedMessage();
				sendNeedUpdateMenuMessage();
			}
			return true;
		}
	});

	/**
	 * obj is parsed with Integer.parseInt, so a non-numeric reply throws a NumberFormatException
	 * on the thread that delivered it.
	 */
	private Handler _getDeviceTypeHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			if (msg.obj != null)
			{
				int value = Integer.parseInt(msg.obj.toString());
				// While the type is still unknown, any reply, even 0, refreshes the command list
				// and sends device param 6; after that only a different type does.
				if (_deviceType == 0 || _deviceType != value)
				{
					_deviceType = value;
					// The command list depends on the device type, so it is rebuilt before
					// listeners hear of the new type.
					_dataManager.updateCommandList();
					sendGetDeviceTypeMessage();
				}
			}
			return true;
		}
	});

	private Handler _getDeviceIdHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			if (msg.obj != null)
			{
				// As with the type, an empty reply while the id is unknown still sends device
				// param 7.
				String value = msg.obj.toString();
				if (_deviceId.contentEquals("") || !_deviceId.contentEquals(value))
				{
					_deviceId = value;
					sendGetDeviceIdMessage();
				}
			}
			return true;
		}
	});

	private Handler _getVersionUpdatedHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			// arg1 -1 means no value; the stored flag and event 8 change only for a real reply.
			if (msg.arg1 != -1)
			{
				_versionOnServerUpdated = msg.arg1;
				sendGetVersionUpdatedMessage();
			}
			return true;
		}
	});

	private Handler _getStandByTimeOutHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			// The device reports milliseconds, and the integer division keeps whole seconds: 1500
			// gives 1. The menu is refreshed even without a value.
			if (msg.arg1 != -1)
				_standByTimeOutInSeconds = msg.arg1 / 1000;
			sendNeedUpdateMenuMessage();
			return true;
		}
	});

	private Handler _getGeneratorCalibrationFrequencyListHandler = new Handler(new Handler.Callback()
	{
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg)
		{
			// Only an ArrayList replaces the cache. The unchecked cast trusts that its elements
			// are Long, and the menu is refreshed either way.
			if (msg != null && msg.obj != null && msg.obj instanceof ArrayList)
			{
				_generatorCalibrationFrequencyList = (ArrayList<Long>)msg.obj;
			}
			sendNeedUpdateMenuMessage();
			return true;
		}
	});

	private Handler _getGeneratorCalibrationListHandler = new Handler(new Handler.Callback()
	{
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg)
		{
			// Same rule as the frequency list: only an ArrayList obj replaces the cached generator
			// calibration data.
			if (msg != null && msg.obj != null && msg.obj instanceof ArrayList)
			{
				_generatorCalibrationList = (ArrayList<CalibrationData>)msg.obj;
			}
			sendNeedUpdateMenuMessage();
			return true;
		}
	});

	// Receives the reference clock value read from the device; -1 means no value
	private Handler _getReferenceClkValueHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			if(msg.arg1 != -1)
			{
				// The int arg1 becomes the long clock value in horizontal units, e.g. 40000000 for
				// 40 MHz.
				_referenceClockValue = msg.arg1;
			}
			sendNeedUpdateMenuMessage();
			return true;
		}
	});

	private Handler _getCalibrationFrequencyListHandler = new Handler(new Handler.Callback()
	{
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg)
		{
			// Same rule as the generator lists, for the analyzer calibration frequencies.
			if (msg != null && msg.obj != null && msg.obj instanceof ArrayList)
			{
				_calibrationFrequencyList = (ArrayList<Long>)msg.obj;
			}
			sendNeedUpdateMenuMessage();
			return true;
		}
	});

	private Handler _getCalibrationListHandler = new Handler(new Handler.Callback()
	{
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg)
		{
			// Same rule, for the analyzer calibration entries.
			if (msg != null && msg.obj != null && msg.obj instanceof ArrayList)
			{
				_calibrationList = (ArrayList<CalibrationData>)msg.obj;
			}
			sendNeedUpdateMenuMessage();
			return true;
		}
	});

	private Handler _writeCalibrationHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			// The write reply carries nothing used here; the menu is redrawn so the entries show
			// their written state.
			sendNeedUpdateMenuMessage();
			return true;
		}
	});

	// Drops the cached list and reloads it once the device reset is done
	private Handler _calibrationListResetHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			// getCalibrationList finds null and asks the device again, so the fresh list arrives
			// through _getCalibrationListHandler.
			_calibrationList = null;
			getCalibrationList();
			sendNeedUpdateMenuMessage();
			return true;
		}
	});

	private Handler _dataManagerDiagnosticsHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			// what -1, 0 and 1 are forwarded unchanged to the diagnostics handler, 2 carries the
			// reply text in obj for the console handler, and any other code is dropped.
			switch (msg.what)
			{
				case -1:
				case 0:
				case 1:
					sendDiagnosticsMessage(msg.what);
					break;
				case 2:
					sendDiagnosticsMessage((String) msg.obj);
					break;
			}
			return true;
		}
	});

    /**
     * Sets every setting to its starting value. _divider comes first because every scaled value
     * below multiplies by it, and the midway updateRBWDivider call and marker type already send
     * events if handlers are set. Calling it again resets the window, the merges and the root
     * folders.
     */
    public void initDefaultValues() {

        // ##############################################################################################
        // Horizontal Axis (Frequency)

        // Divider allow translate from Hertz to -> MegaHertz/KiloHertz/etc.
        _divider.x = 1000000;

        // min frequency - 1.79 GHz
        _min.x = 1790 * _divider.x;

        // Starting window: min 1,790,000,000 Hz plus span 10 MHz × 5 / 1 = 50 MHz gives 1790 to
        // 1840 MHz. -1 marks that no step was chosen.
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
        _minSpan.x = Math.round(0.5 * _divider.x);

        // maximum frequency span
        _maxSpan.x = 1000 * _divider.x;


        // ##############################################################################################
        // Amplitude Axis (Power)

        // Divider allow translate from 1.0 dB / 0.1 dB / 0.01 dB to -> integer
        _divider.y = 100;

        // min amplitude -110 dB
        _min.y = -110 * _divider.y;

        // Starting vertical axis: min -11000 plus 1000 × 8 / 1 = 8000 gives a top of -3000, i.e.
        // -110 dB to -30 dB.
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
        // 18 ascending steps from 5 kHz to 500 MHz. Math.round turns each double product into an
        // exact long, so a binary fraction in the product cannot leave the value one unit short.
        _xStepArray.add(Math.round(0.005 * _divider.x)); //  5 kHz
        _xStepArray.add(Math.round(0.01 * _divider.x)); //  10 kHz
        _xStepArray.add(Math.round(0.025 * _divider.x)); //  25 kHz
        _xStepArray.add(Math.round(0.05 * _divider.x)); //  50 kHz
        _xStepArray.add(Math.round(0.1 * _divider.x)); //  100 kHz
        _xStepArray.add(Math.round(0.25 * _divider.x)); //  250 kHz
        _xStepArray.add(Math.round(0.5 * _divider.x)); //  500 kHz
        _xStepArray.add(Math.round(1.0 * _divider.x)); //  1 MHz
        _xStepArray.add(Math.round(2.0 * _divider.x)); //  2 MHz
        _xStepArray.add(Math.round(5.0 * _divider.x)); //  5 MHz
        _xStepArray.add(Math.round(10.0 * _divider.x)); //  10 MHz
        _xStepArray.add(Math.round(20.0 * _divider.x)); //  20 MHz
        _xStepArray.add(Math.round(35.0 * _divider.x)); //  35 MHz
        _xStepArray.add(Math.round(50.0 * _divider.x)); //  50 MHz
        _xStepArray.add(Math.round(100.0 * _divider.x)); //  100 MHz
        _xStepArray.add(Math.round(200.0 * _divider.x)); //  200 MHz
        _xStepArray.add(Math.round(300.0 * _divider.x)); //  300 MHz
        _xStepArray.add(Math.round(500.0 * _divider.x)); //  500 MHz


        // ##############################################################################################
        // Amplitude Axis (Power)

        _yStepArray = new ArrayList<>();
        // Five vertical steps, 100 to 2000 hundredths of a dB.
        _yStepArray.add(Math.round(1.0 * _divider.y)); // 1 dB
        _yStepArray.add(Math.round(2.0 * _divider.y)); // 2 dB
        _yStepArray.add(Math.round(5.0 * _divider.y)); // 5 dB
        _yStepArray.add(Math.round(10.0 * _divider.y)); // 10 dB
        _yStepArray.add(Math.round(20.0 * _divider.y)); // 20 dB

        // ##############################################################################################
        // Signal

        _noSignalAmplitudeLevel = -300 * _divider.y;

        // ##############################################################################################

        // Frequency offset
        _frequencyOffset = 0;
        // _divider.x is a long, so these products are long arithmetic: 999999 × 1,000,000 =
        // 999,999,000,000 and 6000 × 1,000,000 both fit, where int arithmetic would overflow.
        _frequencyOffsetMax = 999999 * _divider.x;


        // ##############################################################################################

        // Amplitude Scale
        _amplitudeScale = 0;
        // Code 0 selects 10 dB in getAmplitudeStepValueLongValue.
        _amplitudeStepValue = 0;


        // ##############################################################################################
        // Grid
        _bigSegmentationLength = 20;
        // Plain numbers returned by the get*SegmentationLength getters; nothing here changes them
        // later.
        _middleSegmentationLength = 15;
        _minSegmentationLength = 10;

        // Upper bounds on the grid line counts, returned by getMaxVerticalLineCount and
        // getMaxHorizontalLineCount.
        _maxVerticalLineCount = 20;
        _maxHorizontalLineCount = 20;

        _showVerticalGridLines = true;
        _showHorizontalGridLines = true;

        // Reconnecting stays on; the address stays empty until a connection stores one through
        // setBluetoothConnectedAddress.
        _bluetoothAutoReconnect = true;
        _bluetoothConnectedAddress = "";

        // ##############################################################################################
        // Lines step

        _horizontalGridLineCount = 1;
        // Both grid line counts start at 1 and have no setters here.
        _verticalGridLineCount = 1;


        // ##############################################################################################
        // Attenuation

        _attenuation = 0;  // Default 0

        // Attenuation runs from -3000 to 0 (-30 dB to 0 dB); updateAttenuation clamps only at the
        // lower end.
        _attenuationMin = -30 * _divider.y;
        _attenuationMax = 0 * _divider.y;


        // ##############################################################################################
        // Ref

        _refOffset = 0;

        // The ref offset menu range is ±9900 (±99 dB); setRefOffsetLongValue does not clamp to it.
        _refOffsetMin = -99 * _divider.y;
        _refOffsetMax = 99 * _divider.y;


        // ##############################################################################################
        // IF

        _intermediateFrequency = Math.round(0.5 * _divider.x); // 500 kHz
        // IF range 0 to 12 MHz; the tracking generator's IF copies these bounds below.
        _intermediateFrequencyMin = Math.round(0.0 * _divider.x); //     0 kHz
        _intermediateFrequencyMax = Math.round(12.0 * _divider.x); //  12 MHz



        // ##############################################################################################
        // RBW

        _rbw = Math.round(0.57 * _divider.x);  // Default 570 kHz


        // RBW range 1 kHz to 1 MHz around the 570 kHz default.
        _rbwMin = Math.round(0.001 * _divider.x); // 1 kHz

        _rbwMax = Math.round(1.0 * _divider.x); // 1 MHz

        // RBW/SPAN divider
        _rbwDivider = 2;
        // incRBWDivider and decRBWDivider stay within 2 to 200.
        _rbwDividerMin = 2;
        _rbwDividerMax = 200;

        // ##############################################################################################
        // Metering Step

        _meteringStep = Math.round(0.2 * _divider.x); // 200 kHz

        // Step range 1 kHz to 1 MHz around the 200 kHz default, which updateRBWDivider below
        // changes.
        _meteringStepMin = Math.round(0.001 * _divider.x); // 1 kHz

        _meteringStepMax = Math.round(1.0 * _divider.x); // 1 MHz

        // ##############################################################################################
        // Auto Samples Count

        _samplesCountAutoMode = true;

        // ##############################################################################################
        // Samples Count

        _samplesCount = 32;

        // Samples range 1 to 200 around the default 32; setSamplesCount does not clamp to it.
        _samplesCountMin = 1;
        // With rbw 570000 and step 200000, the updateRBWDivider call below gives 570000 / 200000 =
        // 2, so the step becomes 285000 and the divider 2: the step follows rbw, not the 200 kHz
        // written above.
        _samplesCountMax = 200;


        // ##############################################################################################
        // RBW Divider update

        updateRBWDivider();

        // ##############################################################################################
        // Attenuation Start

        _attenuationStart = -30 * _divider.y;

        // Both the start and its bounds are -3000 to 0, so the attenuation begins once the top is
        // above -30 dB.
        _attenuationStartMin = -30 * _divider.y;
        _attenuationStartMax = 0 * _divider.y;


        // ##############################################################################################
        // Marker View Style

        _markerViewStyle = 0;


        // ##############################################################################################
        // Multi Peak Number

        _multiPeakNumber = 3;

        // 1 to 10 peaks, 3 to start.
        _multiPeakNumberMin = 1;
        _multiPeakNumberMax = 10;


        // ##############################################################################################
        // Marker Peak Modes

        _singlePeak = false;
        // All peak modes off; the single and auto variants are switched together by the peak
        // setters.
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
        // MarkersManager keeps its own copy of the type, so the two are set together here as in
        // setMarkerType.
        _markersManager.setMarkerType(_markerType);


        // ##############################################################################################
        // Rendering Type

        _renderingType = RenderingTypeEnum.POLYGON_TYPE;


        // ##############################################################################################
        // Marker binding

        _markerBinding = MarkerBindingEnum.FREQUENCY;


        // ##############################################################################################
        // Active FrequencyBand Id

        _activeRegionId = -1;
        // No band is selected, so the Region* getters return their defaults until setActiveRegion
        // picks one.
        _showRegions = true;


        // ##############################################################################################
        // Signal Filtering

        _average = false;
        // All trace filters start off with base 3 (8 sweeps).
        _maxHold = false;
        _minHold = false;
        _spreadingPower = false;

        _averageBase = 3;
        _maxHoldBase = 3;
        _minHoldBase = 3;
        _spreadingPowerBase = 3;

        // Lowest base 2 (4 sweeps) for every filter.
        _averageBaseMin = 2;
        _maxHoldBaseMin = 2;
        _minHoldBaseMin = 2;
        _spreadingPowerBaseMin = 2;

        // The average can reach base 7 (128 sweeps), the holds and spreading power base 8 (256).
        _averageBaseMax = 7;
        _maxHoldBaseMax = 8;
        _minHoldBaseMax = 8;
        _spreadingPowerBaseMax = 8;


        // ##############################################################################################

        _fileRootDirectory = getFileRootDirectoryDefault();

        // All four root directories start at the default path of the get*RootDirectoryDefault
        // hooks.
        _presetRootDirectory = getPresetRootDirectoryDefault();

        _regionRootDirectory = getRegionRootDirectoryDefault();

        _frequencyMergesRootDirectory = getFrequencyMergesRootDirectoryDefault();

        // No file loaded: live offsets and limits apply, and need-save messages can go out.
        _loadedFile = null;

        // ##############################################################################################

        _muteMode = false;

        // Root mode starts off; changeRootMode toggles it.
        _rootMode = false;

        // ##############################################################################################

        _referenceClockValue = 0;

        // Reference clock bounds 39 MHz to 41 MHz, default 40 MHz. _referenceClockValue 0 above
        // means not read, so the next long getter asks the device.
        _referenceClockValueMin = Math.round(39.0 * _divider.x);
        _referenceClockValueMax = Math.round(41.0 * _divider.x);

        _referenceClockValueDefault = Math.round(40.0 * _divider.x);

        _referenceClockValueStepArray = new ArrayList<>();
        // Clock adjustment steps in Hz, largest first: 500, 100, 20 and 5.
        _referenceClockValueStepArray.add((long) 500);
        _referenceClockValueStepArray.add((long) 100);
        _referenceClockValueStepArray.add((long) 20);
        _referenceClockValueStepArray.add((long) 5);

        // Smallest clock delta, 10 Hz, returned by getReferenceClockMinDeltaLongValue.
        _referenceClockMinDelta = (long) 10;

        _frequencyForReferenceClockCalibration = 5900 * _divider.x; // 5.9 GHz
        _frequencyForReferenceClockCalibrationMin = 25 * _divider.x; // 25 MHz
        _frequencyForReferenceClockCalibrationMax = 6000 * _divider.x; //  6 GHz
        // ##############################################################################################

        _frequencyGeneratorValue = Math.round(1500.0 * _divider.x); // 1500 MHz

        // The generator range copies the frequency axis limits, 25 MHz to 6 GHz.
        _frequencyGeneratorValueMin = _minLimit.x;
        _frequencyGeneratorValueMax = _maxLimit.x;

        // The new scan algorithm is used unless the device lacks it or the user switches to the
        // old one.
        _useOldScanAlgorithm = false;

        _firstScanRequest = false;
        _singleScanRequest = false;

        _useMaxValue = false;

        _testMode = false;
        _notCalibrate = false;
        _generatorTestMode = false;
        // Frequency lock time-out 200 within 0 to 1000; its setter casts a double to int without
        // clamping.
        _frequencyLockTimeOut = 200;
        _frequencyLockTimeOutMin = 0;
        _frequencyLockTimeOutMax = 1000;
        // ##############################################################################################

        _peakSpanMinFrequency = Math.round(0.3 * _divider.x); // 300 kHz
        // Peak span bounds 1 kHz to 1 MHz for both the minimum (300 kHz) and the maximum (400
        // kHz).
        _peakSpanMinFrequencyMin = Math.round(0.001 * _divider.x); //   1 kHz
        _peakSpanMinFrequencyMax = Math.round(1.0 * _divider.x); // 1 MHz

        _peakSpanMaxFrequency = Math.round(0.4 * _divider.x); // 400 kHz
        _peakSpanMaxFrequencyMin = Math.round(0.001 * _divider.x); //   1 kHz
        _peakSpanMaxFrequencyMax = Math.round(1.0 * _divider.x); // 1 MHz


        // Peak deltas: 2 dB within 0 to 5 dB, and 5 dB within 0 to 50 dB.
        _maxPeakDeltaAmplitude = Math.round(2.0 * _divider.y); //   2 dB
        _maxPeakDeltaAmplitudeMin = Math.round(0.0 * _divider.y); //   0 dB
        _maxPeakDeltaAmplitudeMax = Math.round(5.0 * _divider.y); //   5 dB

        _maxMinPeakDeltaAmplitude = Math.round(5.0 * _divider.y); //   5 dB
        _maxMinPeakDeltaAmplitudeMin = Math.round(0.0 * _divider.y); //   0 dB
        _maxMinPeakDeltaAmplitudeMax = Math.round(50.0 * _divider.y); //  50 dB

        // ##############################################################################################

        _drawerLockMode = 0;

        // The stream runs; setSignalFrozen pauses it through the data manager.
        _isSignalFrozen = false;

        _autoUpdate = true;

        // A fresh Version; getVersion asks the device while its major is -1.
        _version = new Version();
        _versionOnServerUpdated = -1;

        // 0 and "" mark type and id as unknown, so the first getter call asks the device.
        _deviceType = 0;

        _deviceId = "";

        _updateMode = false;
        _rebootMode = false;

        // Upload part size 4096; the count and index are set during an update.
        _updatePartsSize = 4096;
        _updatePartsCount = 0;
        _currentUpdatePartsIndex = 0;

        // Voltages start at 0, which the setters treat as no reading.
        _voltage_bat = 0;
        _voltage_usb = 0;
        _voltage_3v3 = 0;
        _voltage_5v0 = 0;
// ##############################################################################################

        _bigSpanStartFrequency = Math.round(2000.0 * _divider.x); // 2 GHz
        // Big span start 2 GHz within 1 MHz to 2 GHz.
        _bigSpanStartFrequencyMin = Math.round(1.0 * _divider.x); // 1 MHz
        _bigSpanStartFrequencyMax = Math.round(2000.0 * _divider.x); // 2 GHz

// ##############################################################################################

        _standByTimeOutInSeconds = (long) -1;
        // -1 means not read; the menu bounds are 5 s to 86400 s (one day).
        _standByTimeOutInSecondsMin = 5;        // 5 sec
        _standByTimeOutInSecondsMax = 24 * 60 * 60;    // 1 day

// ##############################################################################################

        // Generator Frequency
        _generatorFrequency = 25 * _divider.x; // 25 MHz
        // The generator frequency and its bounds cover the frequency axis range, 25 MHz to 6 GHz.
        _generatorFrequencyMin = 25 * _divider.x; // 25 MHz
        _generatorFrequencyMax = 6000 * _divider.x; // 6 Ghz

// ##############################################################################################

        // Calibration Current Attenuation
        _calibrationCurrentAttenuation = 0 * _divider.y; // 0 dB
        // Current attenuation 0 within ±40 dB.
        _calibrationCurrentAttenuationMin = -40 * _divider.y; // -40 dB
        _calibrationCurrentAttenuationMax = +40 * _divider.y; // +40 dB

        // Calibration Attenuation
        _calibrationAttenuation = -20 * _divider.y; // -20 dB
        // Calibration attenuation -20 dB within -30 dB to 0.
        _calibrationAttenuationMin = -30 * _divider.y; // -30 dB
        _calibrationAttenuationMax = 0 * _divider.y; // 0 dB

        _calibrationFrequencyListIndex = 0;
        // Index 3 points at -30 in the analyzer calibration amplitude list built below.
        _calibrationAmplitudeListIndex = 3;

        // Calibration flags off; setCalibrationFlag also ends a short test when the flag goes off.
        _calibrationFlag = false;
        _adcCalibrationFlag = false;
        // Index 0 points at -40 in the generator amplitude list below.
        _generatorCalibrationFrequencyListIndex = 0;
        _generatorCalibrationAmplitudeListIndex = 0;

        _calibrationAmplitudeList = new ArrayList<>();

        // Amplitudes here are plain dB, not multiplied by the divider.
        _calibrationAmplitudeList.add(-60L);
        _calibrationAmplitudeList.add(-50L);
        _calibrationAmplitudeList.add(-40L);
        _calibrationAmplitudeList.add(-30L);
        _calibrationAmplitudeList.add(-20L);
        _calibrationAmplitudeList.add(-10L);
        _calibrationAmplitudeList.add(0L);

        _generatorCalibrationAmplitudeList = new ArrayList<>();

        // Generator calibration amplitudes -40 dB to 0 dB, also plain dB.
        _generatorCalibrationAmplitudeList.add(-40L);
        _generatorCalibrationAmplitudeList.add(-30L);
        _generatorCalibrationAmplitudeList.add(-20L);
        _generatorCalibrationAmplitudeList.add(-10L);
        _generatorCalibrationAmplitudeList.add(0L);

        // Calibration span 1 MHz within 0.1 MHz to 10 MHz.
        _calibrationSpan = Math.round(1.0 * _divider.x);
        _calibrationSpanMin = Math.round(0.1 * _divider.x);
        _calibrationSpanMax = Math.round(10.0 * _divider.x);

        // Calibration step 10 kHz within 1 kHz to 500 kHz.
        _calibrationMeteringStep = Math.round(0.01 * _divider.x);
        _calibrationMeteringStepMin = Math.round(0.001 * _divider.x);
        _calibrationMeteringStepMax = Math.round(0.5 * _divider.x);

        // 5 calibration measurements within 1 to 20.
        _calibrationMeteringNumber = 5;
        _calibrationMeteringNumberMin = 1;
        _calibrationMeteringNumberMax = 20;

        // ##############################################################################################

        // ADC Calibration
        _adcCalibrationMechanicalAttenuation = -20 * _divider.y; // -20 dB
        // Mechanical attenuation bounds ±40 dB around -20 dB.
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
        _adcCalibrationPoint2GeneratorAttenuationMin = -40 * _divider.y; // -40 dB
        _adcCalibrationPoint2GeneratorAttenuationMax = +40 * _divider.y; // +40 dB

        // Analyzer Attenuation for the second measurement point
        _adcCalibrationPoint2AnalyzerAttenuation = -15 * _divider.y; // -15 dB
        _adcCalibrationPoint2AnalyzerAttenuationMin = -40 * _divider.y; // -40 dB
        _adcCalibrationPoint2AnalyzerAttenuationMax = +40 * _divider.y; // +40 dB

        // ADC calibration frequency
        _adcCalibrationFrequency = Math.round(2000 * _divider.x); //  2 GHz
        _adcCalibrationFrequencyMin = Math.round(25 * _divider.x); // 25 MHz
        _adcCalibrationFrequencyMax = Math.round(6000.0 * _divider.x); // 6 GHz

        // ##############################################################################################

        _batteryVoltageReferenceValue = 45000;
        // Reference 4.5 within 0 to 10 in getBatteryVoltageReferenceValue's units.
        _batteryVoltageReferenceValueMin = 0;
        _batteryVoltageReferenceValueMax = 100000;

        // Generator attenuation 0 within -30 dB to 0.
        _generatorAttenuation = 0; // Default 0
        _generatorAttenuationMin = -30 * _divider.y;
        _generatorAttenuationMax = 0 * _divider.y;

        // ##############################################################################################
        // ##############################################################################################
        // FREQUENCY MERGE MANAGER
        // Minimum config value
        _fileMinLimit = new PointL();
        // Maximum config value
        _fileMaxLimit = new PointL();

        // No merge is active or edited, so the axis uses the live limits.
        _activeFrequencyMerge = null;
        _editableFrequencyMerge = null;
        _activeFrequencyMergeFile = null;
        _editableFrequencyMergeFile = null;

        // Screen Display Configuration
        _minXFrequencyMergeStart = -1;
        // -1 marks that no window was saved before a merge was shown.
        _maxXFrequencyMergeStart = -1;
        _amplitudeRefLevelFrequencyMergeStart = 0;
        _amplitudeStepFrequencyMergeStart = 0;

        _frequencyMergeRangeStart = 0;
        // The range start may not come within one minimum span of the top limit: 6000 MHz - 0.5
        // MHz = 5999.5 MHz. The stop has the mirror bound, 25.5 MHz.
        _frequencyMergeRangeStartMin = _minLimit.x;
        _frequencyMergeRangeStartMax = _maxLimit.x - _minSpan.x;

        _frequencyMergeRangeStop = 0;
        _frequencyMergeRangeStopMin = _minLimit.x + _minSpan.x;
        _frequencyMergeRangeStopMax = _maxLimit.x;

        // Nothing to save for the editable merge yet.
        _editableFrequencyMergeChanged = false;

        // ##############################################################################################
        // Split view, band plan, tracking generator

        _frequencyMergesSplitView = false;
        // Split view off; both panels shown once it is switched on.
        _frequencyMergesSplitRefLevel = false;
        _showLeftPanelOnSplitView = true;
        _showBottomPanelOnSplitView = true;

        // The band plan starts with the global bands only.
        _regionsLocation = "global";
        _trackingGeneratorPresetRootDirectory = getTrackingGeneratorPresetRootDirectoryDefault();

        _generatorIsOn = false;
        // The tracking generator starts off but marked working, with automatic output power and
        // S21 measurement.
        _trackingGenerator = false;
        _trackingGeneratorWorking = true;
        _trackingGeneratorByPoint = false;
        _trackingGeneratorFrequencyReSetting = false;
        _useGeneratorAutoOutputPower = true;
        _generatorOutputPower = GeneratorOutputPowerEnum.MINUS_4;
        _trackingGeneratorMeasurementType = TrackingGeneratorMeasurementTypeEnum.S21;

        // The tracking generator frequency has the range of the frequency axis.
        _trackingGeneratorFrequency = Math.round(1500.0 * _divider.x); // 1500 MHz
        // The generator can be tuned anywhere on the frequency axis, 25 MHz to 6 GHz.
        _trackingGeneratorFrequencyMin = _minLimit.x;
        _trackingGeneratorFrequencyMax = _maxLimit.x;
        _trackingGeneratorAmplitude = TrackingGeneratorAmplitudeEnum.AMPLITUDE_15;

        // Analyzer attenuation while tracking, 0 dB within -30 to 0 dB like the attenuation.
        _analyzerAttenuationForTracking = 0;
        // Stored negative: -30 dB to 0, with 0 to start. The getters present it as whole dB
        // without a sign.
        _analyzerAttenuationForTrackingMin = -30 * _divider.y;
        _analyzerAttenuationForTrackingMax = 0 * _divider.y;
        _analyzerAttenuationForNormalizedTracking = AnalyzerAttenuationForNormalizedTrackingEnum.AMPLITUDE_0;

        // The tracking generator's intermediate frequency has the analyzer's default and range.
        _intermediateFrequencyForTrackingGenerator = Math.round(0.5 * _divider.x); // 500 kHz
        // The same bounds as the analyzer IF, so both menus offer 0 to 12 MHz.
        _intermediateFrequencyForTrackingGeneratorMin = _intermediateFrequencyMin;
        _intermediateFrequencyForTrackingGeneratorMax = _intermediateFrequencyMax;

        // The BP tracking generator's start attenuation has the analyzer's default and range.
        _attenuationStartForBP = _attenuationStart;
        // Copied after _attenuationStart and its bounds were set, so the BP values start equal to
        // them.
        _attenuationStartForBPMin = _attenuationStartMin;
        _attenuationStartForBPMax = _attenuationStartMax;

        // Key 1 gives 5 dB in getAmplitudeStepValueForBPLongValue.
        _amplitudeStepValueForBP = 1;

        // Manual ADC calibration amplitudes, -15 dB and -30 dB within -40 to +40 dB.
        _adcCalibrationPoint1GeneratorAmplitude = -15 * _divider.y;
        // Both points are -40 dB to +40 dB; point 1 is -15 dB and point 2 is -30 dB.
        _adcCalibrationPoint1GeneratorAmplitudeMin = -40 * _divider.y;
        _adcCalibrationPoint1GeneratorAmplitudeMax = +40 * _divider.y;
        _adcCalibrationPoint2GeneratorAmplitude = -30 * _divider.y;
        _adcCalibrationPoint2GeneratorAmplitudeMin = -40 * _divider.y;
        _adcCalibrationPoint2GeneratorAmplitudeMax = +40 * _divider.y;

        // Options off, and no store e-mail.
        _showPhantomSignal = false;
        _showRelativePowerInMarkerTable = false;
        _isMenuOpened = false;
        _menuCoverGraph = false;
        _featuresStoreEMail = "";

        // StringManager must hold its strings before this method runs. It is read only here, in
        // the last step.
        String min_device_version = StringManager.instance().getString("min_device_version");

        // Parsed from the min_device_version string read just above.
        _minDeviceVersion = new Version();
        _minDeviceVersion.parseVersionString(min_device_version);

    }

	/**
	 * Replaces the band list with 35 built-in bands. Each addRegion call assigns the next id, in
	 * add order from 1, recomputes all rows and sends a settings change and a save request, so the
	 * list ends with ids 1 to 35.
	 */
	public void initRegions() 
	{
		clearRegions();
		
		FrequencyBand region = new FrequencyBand();
		// Ids follow the order of the addRegion calls, not the order the objects are built.
		region.title = "FM radio";
		region.startFrequency = 100 * _divider.x;
		region.stopFrequency = 108 * _divider.x;
		region.alpha = 0xFF;
		region.red = 0x33;
		region.green = 0x00;
		region.blue = 0x88;
		addRegion(region);

		region = new FrequencyBand();
		region.title = "LPD stations";
		// The (long) cast truncates the double product toward zero, where initDefaultValues rounds
		// with Math.round.
		region.startFrequency = (long)(433.075 * _divider.x);
		region.stopFrequency = (long)(434.775 * _divider.x);
		region.alpha = 0xFF;
		region.red = 0x77;
		region.green = 0x00;
		region.blue = 0x77;
		addRegion(region);
		
		FrequencyBand cdma450_band_up_region = new FrequencyBand();
		cdma450_band_up_region.title = "CDMA 450 Uplink";
		cdma450_band_up_region.startFrequency = 453 * _divider.x;
		cdma450_band_up_region.stopFrequency = (long)(457.5 * _divider.x);
		cdma450_band_up_region.alpha = 0xFF;
		cdma450_band_up_region.red = 0x00;
		cdma450_band_up_region.green  = 0x77;
		cdma450_band_up_region.blue  = 0x00;
		
		FrequencyBand cdma450_band_down_region = new FrequencyBand();
		cdma450_band_down_region.title = "CDMA 450 Downlink";
		cdma450_band_down_region.startFrequency = 463 * _divider.x;
		cdma450_band_down_region.stopFrequency = (long)(467.5 * _divider.x);
		cdma450_band_down_region.alpha = 0xFF;
		cdma450_band_down_region.red = 0x00;
		cdma450_band_down_region.green  = 0x00;
		cdma450_band_down_region.blue  = 0x77;
		
		// Uplink before downlink, so the uplink band gets the lower id.
		addRegion(cdma450_band_up_region);
		addRegion(cdma450_band_down_region);
		
		FrequencyBand lte800_band_up_region = new FrequencyBand();
		lte800_band_up_region.title = "LTE-800 Uplink";
		lte800_band_up_region.startFrequency = 791 * _divider.x;
		lte800_band_up_region.stopFrequency = 821 * _divider.x;
		lte800_band_up_region.alpha = 0xFF;
		lte800_band_up_region.red = 0x00;
		lte800_band_up_region.green  = 0x77;
		lte800_band_up_region.blue  = 0x00;
		
		FrequencyBand lte800_band_down_region = new FrequencyBand();
		lte800_band_down_region.title = "LTE-800 Downlink";
		lte800_band_down_region.startFrequency = 832 * _divider.x;
		lte800_band_down_region.stopFrequency = 862 * _divider.x;
		lte800_band_down_region.alpha = 0xFF;
		lte800_band_down_region.red = 0x00;
		lte800_band_down_region.green  = 0x00;
		lte800_band_down_region.blue  = 0x77;
		
		addRegion(lte800_band_up_region);
		addRegion(lte800_band_down_region);
		
		FrequencyBand analog_phone_region = new FrequencyBand();
		analog_phone_region.title = "Analog wireless phone";
		analog_phone_region.startFrequency = 864 * _divider.x;
		analog_phone_region.stopFrequency = (long)(868.2 * _divider.x);
		analog_phone_region.alpha = 0xFF;
		analog_phone_region.red = 0x77;
		analog_phone_region.green = 0x00;
		analog_phone_region.blue = 0x00;
		addRegion(analog_phone_region);

		FrequencyBand egsm_band_up_region = new FrequencyBand();
		egsm_band_up_region.title = "EGSM Uplink";
		egsm_band_up_region.startFrequency = 880 * _divider.x;
		egsm_band_up_region.stopFrequency = 890 * _divider.x;
		egsm_band_up_region.alpha = 0xFF;
		egsm_band_up_region.red = 0x00;
		egsm_band_up_region.green  = 0x77;
		egsm_band_up_region.blue  = 0x00;
		
		FrequencyBand egsm_band_down_region = new FrequencyBand();
		egsm_band_down_region.title = "EGSM Downlink";
		egsm_band_down_region.startFrequency = 925 * _divider.x;
		egsm_band_down_region.stopFrequency = 935 * _divider.x;
		egsm_band_down_region.alpha = 0xFF;
		egsm_band_down_region.red = 0x00;
		egsm_band_down_region.green  = 0x00;
		egsm_band_down_region.blue  = 0x77;
		
		addRegion(egsm_band_up_region);
		addRegion(egsm_band_down_region);
		
		FrequencyBand gsm900_band_up_region = new FrequencyBand();
		gsm900_band_up_region.title = "GSM Uplink";
		gsm900_band_up_region.startFrequency = 890 * _divider.x;
		gsm900_band_up_region.stopFrequency = 915 * _divider.x;
		gsm900_band_up_region.alpha = 0xFF;
		gsm900_band_up_region.red = 0x33;
		gsm900_band_up_region.green  = 0xAA;
		gsm900_band_up_region.blue  = 0x33;
		
		FrequencyBand gsm900_band_down_region = new FrequencyBand();
		gsm900_band_down_region.title = "GSM Downlink";
		gsm900_band_down_region.startFrequency = 935 * _divider.x;
		gsm900_band_down_region.stopFrequency = 960 * _divider.x;
		gsm900_band_down_region.alpha = 0xFF;
		gsm900_band_down_region.red = 0x33;
		gsm900_band_down_region.green  = 0x33;
		gsm900_band_down_region.blue  = 0xAA;
		
		addRegion(gsm900_band_up_region);
		addRegion(gsm900_band_down_region);
		
		FrequencyBand ism900_band_region = new FrequencyBand();
		ism900_band_region.title = "ISM";
		ism900_band_region.startFrequency = 902 * _divider.x;
		ism900_band_region.stopFrequency = 928 * _divider.x;
		ism900_band_region.alpha = 0xFF;
		ism900_band_region.red = 0x33;
		ism900_band_region.green = 0x77;
		ism900_band_region.blue = 0x77;
		addRegion(ism900_band_region);
		
		FrequencyBand dcs1800_band_up_region = new FrequencyBand();
		dcs1800_band_up_region.title = "DCS Uplink";
		dcs1800_band_up_region.startFrequency = 1710 * _divider.x;
		dcs1800_band_up_region.stopFrequency = 1785 * _divider.x;
		dcs1800_band_up_region.alpha = 0xFF;
		dcs1800_band_up_region.red = 0x00;
		dcs1800_band_up_region.green  = 0x77;
		dcs1800_band_up_region.blue  = 0x00;
		
		FrequencyBand dcs1800_band_down_region = new FrequencyBand();
		dcs1800_band_down_region.title = "DCS Downlink";
		dcs1800_band_down_region.startFrequency = 1805 * _divider.x;
		dcs1800_band_down_region.stopFrequency = 1880 * _divider.x;
		dcs1800_band_down_region.alpha = 0xFF;
		dcs1800_band_down_region.red = 0x00;
		dcs1800_band_down_region.green  = 0x00;
		dcs1800_band_down_region.blue  = 0x77;
		
		addRegion(dcs1800_band_up_region);
		addRegion(dcs1800_band_down_region);

		FrequencyBand dect_region = new FrequencyBand();
		dect_region.title = "DECT";
		dect_region.startFrequency = 1880 * _divider.x;
		dect_region.stopFrequency = 1900 * _divider.x;
		dect_region.alpha = 0xFF;
		dect_region.red = 0x77;
		dect_region.green = 0x00;
		dect_region.blue = 0x77;
		addRegion(dect_region);
		
		FrequencyBand umts_tdd_band_region = new FrequencyBand();
		umts_tdd_band_region.title = "UMTS-TDD";
		umts_tdd_band_region.startFrequency = 2010 * _divider.x;
		umts_tdd_band_region.stopFrequency = 2025 * _divider.x;
		umts_tdd_band_region.alpha = 0xFF;
		umts_tdd_band_region.red = 0x77;
		umts_tdd_band_region.green = 0x00;
		umts_tdd_band_region.blue = 0x00;
		
		FrequencyBand umts_band_up_region = new FrequencyBand();
		umts_band_up_region.title = "UMTS-FDD Uplink";
		umts_band_up_region.startFrequency = 1920 * _divider.x;
		umts_band_up_region.stopFrequency = 1980 * _divider.x;
		umts_band_up_region.alpha = 0xFF;
		umts_band_up_region.red = 0x00;
		umts_band_up_region.green  = 0x77;
		umts_band_up_region.blue  = 0x00;
		
		FrequencyBand umts_band_down_region = new FrequencyBand();
		umts_band_down_region.title = "UMTS-FDD Dowlink";
		umts_band_down_region.startFrequency = 2100 * _divider.x;
		umts_band_down_region.stopFrequency = 2170 * _divider.x;
		umts_band_down_region.alpha = 0xFF;
		umts_band_down_region.red = 0x00;
		umts_band_down_region.green  = 0x00;
		umts_band_down_region.blue  = 0x77;

		// TDD is added before the two FDD bands although it is built after them, so it gets the
		// lower id.
		addRegion(umts_tdd_band_region);
		addRegion(umts_band_up_region);
		addRegion(umts_band_down_region);

		FrequencyBand wifi_band_region = new FrequencyBand();
		wifi_band_region.title = "WI-FI";
		wifi_band_region.startFrequency = 2401 * _divider.x;
		wifi_band_region.stopFrequency = 2483 * _divider.x;
		wifi_band_region.alpha = 0xFF;
		wifi_band_region.red = 0x00;
		wifi_band_region.green = 0x55;
		wifi_band_region.blue = 0x00;
		
		FrequencyBand wifi_band_region_ch1 = new FrequencyBand();
		wifi_band_region_ch1.title = "WI-FI-CH1";
		wifi_band_region_ch1.startFrequency = 2401 * _divider.x;
		wifi_band_region_ch1.stopFrequency = 2423 * _divider.x;
		wifi_band_region_ch1.alpha = 0xFF;
		wifi_band_region_ch1.red = 0x00;
		wifi_band_region_ch1.green = 0x77;
		wifi_band_region_ch1.blue = 0x00;
		
		FrequencyBand wifi_band_region_ch2 = new FrequencyBand();
		wifi_band_region_ch2.title = "WI-FI-CH2";
		wifi_band_region_ch2.startFrequency = 2406 * _divider.x;
		wifi_band_region_ch2.stopFrequency = 2428 * _divider.x;
		wifi_band_region_ch2.alpha = 0xFF;
		wifi_band_region_ch2.red = 0x00;
		wifi_band_region_ch2.green = 0x55;
		wifi_band_region_ch2.blue = 0x00;
		
		FrequencyBand wifi_band_region_ch3 = new FrequencyBand();
		wifi_band_region_ch3.title = "WI-FI-CH3";
		wifi_band_region_ch3.startFrequency = 2411 * _divider.x;
		wifi_band_region_ch3.stopFrequency = 2433 * _divider.x;
		wifi_band_region_ch3.alpha = 0xFF;
		wifi_band_region_ch3.red = 0x00;
		wifi_band_region_ch3.green = 0x77;
		wifi_band_region_ch3.blue = 0x00;
		
		FrequencyBand wifi_band_region_ch4 = new FrequencyBand();
		wifi_band_region_ch4.title = "WI-FI-CH4";
		wifi_band_region_ch4.startFrequency = 2416 * _divider.x;
		wifi_band_region_ch4.stopFrequency = 2438 * _divider.x;
		wifi_band_region_ch4.alpha = 0xFF;
		wifi_band_region_ch4.red = 0x00;
		wifi_band_region_ch4.green = 0x55;
		wifi_band_region_ch4.blue = 0x00;
		
		FrequencyBand wifi_band_region_ch5 = new FrequencyBand();
		wifi_band_region_ch5.title = "WI-FI-CH5";
		wifi_band_region_ch5.startFrequency = 2421 * _divider.x;
		wifi_band_region_ch5.stopFrequency = 2443 * _divider.x;
		wifi_band_region_ch5.alpha = 0xFF;
		wifi_band_region_ch5.red = 0x00;
		wifi_band_region_ch5.green = 0x77;
		wifi_band_region_ch5.blue = 0x00;
		
		FrequencyBand wifi_band_region_ch6 = new FrequencyBand();
		wifi_band_region_ch6.title = "WI-FI-CH6";
		wifi_band_region_ch6.startFrequency = 2426 * _divider.x;
		wifi_band_region_ch6.stopFrequency = 2448 * _divider.x;
		wifi_band_region_ch6.alpha = 0xFF;
		wifi_band_region_ch6.red = 0x00;
		wifi_band_region_ch6.green = 0x55;
		wifi_band_region_ch6.blue = 0x00;
		
		FrequencyBand wifi_band_region_ch7 = new FrequencyBand();
		wifi_band_region_ch7.title = "WI-FI-CH7";
		wifi_band_region_ch7.startFrequency = 2431 * _divider.x;
		wifi_band_region_ch7.stopFrequency = 2453 * _divider.x;
		wifi_band_region_ch7.alpha = 0xFF;
		wifi_band_region_ch7.red = 0x00;
		wifi_band_region_ch7.green = 0x77;
		wifi_band_region_ch7.blue = 0x00;
		
		FrequencyBand wifi_band_region_ch8 = new FrequencyBand();
		wifi_band_region_ch8.title = "WI-FI-CH8";
		wifi_band_region_ch8.startFrequency = 2436 * _divider.x;
		wifi_band_region_ch8.stopFrequency = 2458 * _divider.x;
		wifi_band_region_ch8.alpha = 0xFF;
		wifi_band_region_ch8.red = 0x00;
		wifi_band_region_ch8.green = 0x55;
		wifi_band_region_ch8.blue = 0x00;
		
		FrequencyBand wifi_band_region_ch9 = new FrequencyBand();
		wifi_band_region_ch9.title = "WI-FI-CH9";
		wifi_band_region_ch9.startFrequency = 2441 * _divider.x;
		wifi_band_region_ch9.stopFrequency = 2463 * _divider.x;
		wifi_band_region_ch9.alpha = 0xFF;
		wifi_band_region_ch9.red = 0x00;
		wifi_band_region_ch9.green = 0x77;
		wifi_band_region_ch9.blue = 0x00;
		
		FrequencyBand wifi_band_region_ch10 = new FrequencyBand();
		wifi_band_region_ch10.title = "WI-FI-CH10";
		wifi_band_region_ch10.startFrequency = 2446 * _divider.x;
		wifi_band_region_ch10.stopFrequency = 2468 * _divider.x;
		wifi_band_region_ch10.alpha = 0xFF;
		wifi_band_region_ch10.red = 0x00;
		wifi_band_region_ch10.green = 0x55;
		wifi_band_region_ch10.blue = 0x00;
		
		FrequencyBand wifi_band_region_ch11 = new FrequencyBand();
		wifi_band_region_ch11.title = "WI-FI-CH11";
		wifi_band_region_ch11.startFrequency = 2451 * _divider.x;
		wifi_band_region_ch11.stopFrequency = 2473 * _divider.x;
		wifi_band_region_ch11.alpha = 0xFF;
		wifi_band_region_ch11.red = 0x00;
		wifi_band_region_ch11.green = 0x77;
		wifi_band_region_ch11.blue = 0x00;
		
		FrequencyBand wifi_band_region_ch12 = new FrequencyBand();
		wifi_band_region_ch12.title = "WI-FI-CH12";
		wifi_band_region_ch12.startFrequency = 2456 * _divider.x;
		wifi_band_region_ch12.stopFrequency = 2478 * _divider.x;
		wifi_band_region_ch12.alpha = 0xFF;
		wifi_band_region_ch12.red = 0x00;
		wifi_band_region_ch12.green = 0x55;
		wifi_band_region_ch12.blue = 0x00;
		
		FrequencyBand wifi_band_region_ch13 = new FrequencyBand();
		wifi_band_region_ch13.title = "WI-FI-CH13";
		wifi_band_region_ch13.startFrequency = 2461 * _divider.x;
		wifi_band_region_ch13.stopFrequency = 2483 * _divider.x;
		wifi_band_region_ch13.alpha = 0xFF;
		wifi_band_region_ch13.red = 0x00;
		wifi_band_region_ch13.green = 0x77;
		wifi_band_region_ch13.blue = 0x00;

		// The whole 2401-2483 MHz band goes in first, then the 13 overlapping channels;
		// updateRegionsLevels spreads them over several rows.
		addRegion(wifi_band_region);
		addRegion(wifi_band_region_ch1);
		addRegion(wifi_band_region_ch2);
		addRegion(wifi_band_region_ch3);
		addRegion(wifi_band_region_ch4);
		addRegion(wifi_band_region_ch5);
		addRegion(wifi_band_region_ch6);
		addRegion(wifi_band_region_ch7);
		addRegion(wifi_band_region_ch8);
		addRegion(wifi_band_region_ch9);
		addRegion(wifi_band_region_ch10);
		addRegion(wifi_band_region_ch11);
		addRegion(wifi_band_region_ch12);
		addRegion(wifi_band_region_ch13);

		FrequencyBand lte_tdd_band_region = new FrequencyBand();
		lte_tdd_band_region.title = "LTE TDD";
		lte_tdd_band_region.startFrequency = 2570 * _divider.x;
		lte_tdd_band_region.stopFrequency = 2620 * _divider.x;
		lte_tdd_band_region.alpha = 0xFF;
		lte_tdd_band_region.red = 0x77;
		lte_tdd_band_region.green  = 0x00;
		lte_tdd_band_region.blue  = 0x00;
		
		FrequencyBand lte_band_up_region = new FrequencyBand();
		lte_band_up_region.title = "LTE Uplink";
		lte_band_up_region.startFrequency = 2500 * _divider.x;
		lte_band_up_region.stopFrequency = 2570 * _divider.x;
		lte_band_up_region.alpha = 0xFF;
		lte_band_up_region.red = 0x00;
		lte_band_up_region.green  = 0x77;
		lte_band_up_region.blue  = 0x00;
		
		FrequencyBand lte_band_down_region = new FrequencyBand();
		lte_band_down_region.title = "LTE Downlink";
		lte_band_down_region.startFrequency = 2620 * _divider.x;
		lte_band_down_region.stopFrequency = 2690 * _divider.x;
		lte_band_down_region.alpha = 0xFF;
		lte_band_down_region.red = 0x00;
		lte_band_down_region.green  = 0x00;
		lte_band_down_region.blue  = 0x77;

		addRegion(lte_tdd_band_region);
		addRegion(lte_band_up_region);
		addRegion(lte_band_down_region);
	}

	/**
	 * The live list, not a copy; changes made through it bypass the id, row and message handling.
	 */
	public ArrayList<FrequencyBand> getRegions() 
	{
		return _regions;
	}
	
	/**
	 * Sends a settings change and a save request, even for an empty list.
	 */
	public void clearRegions()
	{
		clearRegions(true);
	}
	
	/**
	 * needUpdate false skips only the settings change; the save request still goes out.
	 */
	private void clearRegions(boolean needUpdate)
	{
		_regions.clear();
	
		if (needUpdate)
			sendSettingsChangeMessage();
		
		sendNeedSaveMessage();
	}
	
	public void addRegion(FrequencyBand region)
	{
		addRegion(region, true);
	}

	/**
	 * Overwrites the band's id and level. The id is the largest existing id plus 1 (empty list
	 * gives 1; ids 1, 2, 5 give 6), so ids stay unique when bands were removed.
	 */
	private void addRegion(FrequencyBand region, boolean needUpdate)
	{
		int maxId = 0;
		for(int i=0;i<_regions.size();i++)
		{
			FrequencyBand r = _regions.get(i);
			if (maxId<r.id)
				maxId = r.id;
		}
		
		region.level = 0;
		region.id = maxId + 1;
		
		// A null or empty title becomes "Region #" and the new id.
		if ((region.title==null)||(region.title.contentEquals("")))
			region.title = "Region #"+Integer.toString(region.id);

		_regions.add(region);
		
		// Rows are recomputed before the messages, so listeners see final levels.
		updateRegionsLevels();

		if (needUpdate)
			sendSettingsChangeMessage();
				
		sendNeedSaveMessage();
	}

	/**
	 * Removes the active band. _activeRegionId keeps the removed id, so the Region* accessors then
	 * find no band and return their defaults.
	 */
	public void removeRegion()
	{
		if (_activeRegionId != -1)
		{
			FrequencyBand activeRegion = getRegionById(_activeRegionId);
			if (activeRegion != null)
				removeRegion(activeRegion);
		}
	}
	
	/**
	 * Matches with equals through indexOf; an unknown band changes nothing and sends nothing.
	 */
	public void removeRegion(FrequencyBand region)
	{ 
		if (_regions.indexOf(region)!=-1)
		{
			_regions.remove(region);
			
			updateRegionsLevels();
			
			sendSettingsChangeMessage();
			
			sendNeedSaveMessage();
		}
	}
	
	/**
	 * Linear search that returns the first band with the id, or null.
	 */
	public FrequencyBand getRegionById(int id)
	{
		FrequencyBand result = null;
		
		for(int i=0;i<_regions.size();i++)
		{
			FrequencyBand r = _regions.get(i);
			if (r.id==id)
			{
				result = r;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Stores the id without checking it and sends nothing.
	 */
	public void setActiveRegion(int id)
	{
		_activeRegionId = id;
	}
	
	/**
	 * Keeps the caller's list itself, with its ids, recomputes rows and requests a save; no
	 * settings change is sent.
	 */
	public void setRegions(ArrayList<FrequencyBand> regions)
	{
		_regions = regions;
		
		updateRegionsLevels();
		
		sendNeedSaveMessage();
	}
	
	/**
	 * Copies bounds and colour but not id or level; addRegion gives the copy a new id and row, so
	 * sourceRegion is unchanged.
	 */
	public FrequencyBand copyRegion(FrequencyBand sourceRegion)
	{
		FrequencyBand newRegion = new FrequencyBand();

		newRegion.title = sourceRegion.title + " (copy)";
		newRegion.startFrequency = sourceRegion.startFrequency;
		newRegion.stopFrequency = sourceRegion.stopFrequency;
	    newRegion.alpha = sourceRegion.alpha;
	    newRegion.red = sourceRegion.red;
		newRegion.green = sourceRegion.green;
		newRegion.blue = sourceRegion.blue;
		addRegion(newRegion);
		
		return newRegion;
	}
	
	/**
	 * Packs bands into rows so that bands on one row do not overlap. Each row is filled left to
	 * right: start at 0, take the unplaced band with the lowest start at or after the position,
	 * widest first on a tie, then continue from its stop. When none fits, a new row starts at 0.
	 * Example: A 100–108, B 102–110, C 108–120 MHz: row 0 gets A, then C (starts at A's stop), row
	 * 1 gets B.
	 */
	private void updateRegionsLevels()
	{
		// -1 marks a band as not yet placed; getNextRegions only considers -1 bands.
		for(int i=0;i<_regions.size();i++)
		{
			FrequencyBand r = _regions.get(i);
			if (r!=null)
				r.level = -1;
		}
		
		int curLevel = 0;
		
		FrequencyBand curRegion = getNextRegion(0);
		
		// Each pass places one band, and the loop ends when a fresh row from 0 finds nothing, so
		// it always terminates.
		while (curRegion!=null)
		{
			curRegion.level = curLevel;
			
			// A band may start exactly at the previous one's stop on the same row, since the
			// search accepts start ≥ stop.
			curRegion = getNextRegion(curRegion.stopFrequency);
			if (curRegion==null)
			{
				curLevel++;
				
				// Nothing fits after the last band, so a new row begins from frequency 0.
				curRegion = getNextRegion(0);
			}
		}
	}
	
	/**
	 * Of the candidates sharing the lowest start, returns the widest. Despite its name, the first
	 * loop computes the largest width; null means no candidate.
	 */
	private FrequencyBand getNextRegion(double minLimit)
	{
		ArrayList<FrequencyBand> arrayOfMinimals = getNextRegions(minLimit);
		
		double minRegionWidth = 0.0;
		
		for(int i=0;i<arrayOfMinimals.size();i++)
		{
			FrequencyBand r = arrayOfMinimals.get(i);
			if (r!=null)
			{
				if (minRegionWidth<=(r.stopFrequency-r.startFrequency))
					minRegionWidth = (r.stopFrequency-r.startFrequency);
			}
		}
		
		for(int i=0;i<arrayOfMinimals.size();i++)
		{
			FrequencyBand r = arrayOfMinimals.get(i);
			if (r!=null)
			{
				if (minRegionWidth==(r.stopFrequency-r.startFrequency))
					return r;
			}
		}
		
		return null;
	}
	
	private ArrayList<FrequencyBand> getNextRegions(double minLimit)
	{
		// Starts from the absolute top limit with the frequency offset added, so a band starting
		// above it is never placed and keeps level -1.
		double nextStartFrequency = getMaxLimit(OrientationEnum.HORIZONTAL, true);
				
		for(int i=0;i<_regions.size();i++)
		{
			FrequencyBand r = _regions.get(i);
			// Keeps the lowest start that is at or above minLimit among the unplaced bands.
			if (r!=null)
				if (r.level==-1)
					if (nextStartFrequency>=r.startFrequency)
						if (r.startFrequency>=minLimit)
							nextStartFrequency = r.startFrequency;
		}
		
		ArrayList<FrequencyBand> results = new ArrayList<FrequencyBand>();
				
		for(int i=0;i<_regions.size();i++)
		{
			FrequencyBand r = _regions.get(i);
			if (r!=null)
			{
				// Every unplaced band with exactly that start is a candidate; the caller picks the
				// widest.
				if (r.startFrequency==nextStartFrequency&&r.level==-1)
					results.add(r);
			}
		}	

		return results;
	}
	
	/**
	 * Only stored; no messages, and the lists are not touched.
	 */
	public void setUseRegionsFromFile(boolean value)
	{
		_useRegionsFromFile = value;
	}
	
	public boolean getUseRegionsFromFile()
	{
		return _useRegionsFromFile;
	}
	
	/**
	 * Live list of file bands, not a copy.
	 */
	public ArrayList<FrequencyBand> getRegionsFromFile()
	{
		return _regionsFromFile;
	}
	
	/**
	 * Empties the list without messages or save requests.
	 */
	public void clearRegionsFromFile()
	{
		_regionsFromFile.clear();
	}

	/**
	 * Same id and title rules as addRegion, applied to the file list; the ids are independent of
	 * the user's bands, and no messages are sent.
	 */
	public void addRegionFromFile(FrequencyBand region)
	{
		int maxId = 0;
		for(int i=0;i<_regionsFromFile.size();i++)
		{
			FrequencyBand r = _regionsFromFile.get(i);
			if (maxId<r.id)
				maxId = r.id;
		}
		
		region.level = 0;
		region.id = maxId + 1;
		
		if ((region.title==null)||(region.title.contentEquals("")))
			region.title = "Region #"+Integer.toString(region.id);

		_regionsFromFile.add(region);
		
		updateRegionsFromFileLevels();
	}

	/**
	 * Same row packing as updateRegionsLevels, run on the file bands.
	 */
	private void updateRegionsFromFileLevels()
	{
		for(int i=0;i<_regionsFromFile.size();i++)
		{
			FrequencyBand r = _regionsFromFile.get(i);
			if (r!=null)
				r.level = -1;
		}
		
		int curLevel = 0;
		
		FrequencyBand curRegion = getNextRegionFromFile(0);
		
		while (curRegion!=null)
		{
			curRegion.level = curLevel;
			
			curRegion = getNextRegionFromFile(curRegion.stopFrequency);
			if (curRegion==null)
			{
				curLevel++;
				
				curRegion = getNextRegionFromFile(0);
			}
		}
	}
	
	/**
	 * Same widest-first pick as getNextRegion, on the file bands.
	 */
	private FrequencyBand getNextRegionFromFile(double minLimit)
	{
		ArrayList<FrequencyBand> arrayOfMinimals = getNextRegionsFromFile(minLimit);
		
		double minRegionWidth = 0.0;
		
		for(int i=0;i<arrayOfMinimals.size();i++)
		{
			FrequencyBand r = arrayOfMinimals.get(i);
			if (r!=null)
			{
				if (minRegionWidth<=(r.stopFrequency-r.startFrequency))
					minRegionWidth = (r.stopFrequency-r.startFrequency);
			}
		}
		
		for(int i=0;i<arrayOfMinimals.size();i++)
		{
			FrequencyBand r = arrayOfMinimals.get(i);
			if (r!=null)
			{
				if (minRegionWidth==(r.stopFrequency-r.startFrequency))
					return r;
			}
		}
		
		return null;
	}
	
	/**
	 * Same lowest-start search as getNextRegions, on the file bands, also capped at the absolute
	 * top limit.
	 */
	private ArrayList<FrequencyBand> getNextRegionsFromFile(double minLimit)
	{
		double nextStartFrequency = getMaxLimit(OrientationEnum.HORIZONTAL, true);
		
		for(int i=0;i<_regionsFromFile.size();i++)
		{
			FrequencyBand r = _regionsFromFile.get(i);
			if (r!=null)
				if (r.level==-1)
					if (nextStartFrequency>=r.startFrequency)
						if (r.startFrequency>=minLimit)
							nextStartFrequency = r.startFrequency;
		}
		
		ArrayList<FrequencyBand> results = new ArrayList<FrequencyBand>();
				
		for(int i=0;i<_regionsFromFile.size();i++)
		{
			FrequencyBand r = _regionsFromFile.get(i);
			if (r!=null)
			{
				if (r.startFrequency==nextStartFrequency&&r.level==-1)
					results.add(r);
			}
		}	

		return results;
	}

    /**
     * MarkersManager's live list; changes should go through the add, remove and sort methods so
     * events and ids stay right.
     */
    public ArrayList<Marker> getMarkers() {
        return _markers;
    }

    public void clearMarkers()
    {
        clearMarkers(true);
    }

    /**
     * The marker event 0 goes out even with needUpdate false; only the settings change is
     * optional.
     */
    public void clearMarkers(boolean needUpdate) {
        _markersManager.clearMarkers();

        if (needUpdate)
        {
            sendSettingsChangeMessage();
        }

        sendMarkerEventMessage(0);
    }

    public void addMarker(Marker marker)
    {
        addMarker(marker, true);
    }

    /**
     * MarkersManager gives the new id, one above the largest existing id, so an empty list gives 0
     * and ids stay unique even when there are gaps. With needUpdate, adding a marker by hand turns
     * off both auto-peak modes and re-sorts. The marker event is sent either way.
     */
    public void addMarker(Marker marker, boolean needUpdate) {
        _markersManager.addMarker(marker);

        if (needUpdate) {
            _autoPeak = false;
            _autoMultiPeak = false;
            sortMarkers();
            sendSettingsChangeMessage();
        }

        sendMarkerEventMessage(0);
    }

    /**
     * Matches with equals; a marker not in the list sends nothing.
     */
    public void removeMarker(Marker marker)
    {
        if (_markers.indexOf(marker) != -1) {
            // In delta modes MarkersManager renumbers the remaining markers consecutively from 0,
            // e.g. ids 0, 2, 3 become 0, 1, 2, and it re-sorts the list.
            _markersManager.removeMarker(marker);

            sendSettingsChangeMessage();
            sendMarkerEventMessage(0);
        }
    }

    public void sortMarkers() {
        sortMarkers(true);
    }

    /**
     * Sorting goes through MarkersManager; sendChangeMessage false lets a caller batch changes
     * before one settings change.
     */
    public void sortMarkers(boolean sendChangeMessage) {
        _markersManager.sortMarkers();

        if (sendChangeMessage)
            sendSettingsChangeMessage();
    }

    /**
     * Sorts the list given, which need not be _markers.
     */
    public void sortMarkersById(ArrayList<Marker> markers)
    {
        _markersManager.sortMarkersById(markers);
    }

    /**
     * Integer.MAX_VALUE for an empty list, the same end marker getNextMarkerId returns.
     */
    public int getMinMarkerId() {
        int minMarkerId = Integer.MAX_VALUE;

       for (int i = 0; i < _markers.size(); i++) {
            Marker marker = _markers.get(i);

            if (minMarkerId > marker.id) {
                minMarkerId = marker.id;
            }
        }

        return minMarkerId;
    }

    /**
     * The smallest id above id, or Integer.MAX_VALUE when none: ids 0, 2, 5 give 2 for 0 and
     * MAX_VALUE for 5.
     */
    public int getNextMarkerId(int id) {
        int nextMarkerId = Integer.MAX_VALUE;

        for (int i = 0; i < _markers.size(); i++) {
            Marker marker = _markers.get(i);

            if (nextMarkerId > marker.id && marker.id > id) {
                nextMarkerId = marker.id;
            }
        }

        return nextMarkerId;
    }

    /**
     * First marker with the id, or null.
     */
    public Marker getMarkerById(int id) {
        for (int i = 0; i < _markers.size(); i++) {
            Marker marker = _markers.get(i);

            if (marker.id == id) {
                return marker;
            }
        }

        return null;
    }


    public void initMarkerEventHandler(Handler handler) {
        _markerEventHandler = handler;
    }

    /**
     * Only event 0 and 1 codes are sent from this class; no handler means the event is dropped.
     */
    private void sendMarkerEventMessage(int event) {
        if (_markerEventHandler != null) {
            _markerEventHandler.sendEmptyMessage(event);
        }
    }

    public File getEditableFrequencyMergeFile() {
        return _editableFrequencyMergeFile;
    }

    /**
     * Stores the file only; getFrequencyMergeTitle and setFrequencyMergeTitle use it.
     */
    public void setEditableFrequencyMergeFile(File file) {
        _editableFrequencyMergeFile = file;
    }

    /**
     * Only stores the merge; no messages.
     */
    public void setEditableFrequencyMerge(FrequencyMerge frequencyMerge) {
        _editableFrequencyMerge = frequencyMerge;
    }

    public FrequencyMerge getEditableFrequencyMerge() {
        return _editableFrequencyMerge;
    }

    public FrequencyMerge getActiveFrequencyMerge() {
        return _activeFrequencyMerge;
    }

    public File getActiveFrequencyMergeFile() {
        return _activeFrequencyMergeFile;
    }

    /**
     * Builds the merge from the file with the current frequency offset and activates it; null
     * unloads the merge.
     */
    public void setActiveFrequencyMergeFile(File file) {
        _activeFrequencyMergeFile = file;

        if (_activeFrequencyMergeFile == null) {
            setActiveFrequencyMerge(null);
        } else {
            FrequencyMerge frequencyMerge = new FrequencyMerge(_activeFrequencyMergeFile);
            frequencyMerge.setFrequencyOffset(getFrequencyOffsetLongValue());

            setActiveFrequencyMerge(frequencyMerge);
        }
    }

    public void setActiveFrequencyMerge(FrequencyMerge activeFrequencyMerge) {
        // Null to null does nothing. Any other change clears the markers and then rebuilds the
        // axis.
        if (_activeFrequencyMerge != null || activeFrequencyMerge != null) {
            // Assigned before anything else, so getMinLimit and getMaxSpan already use the merge's
            // limits when setSpan, setStart and setStop clamp below.
            _activeFrequencyMerge = activeFrequencyMerge;
            clearMarkers();
            long totalLength;
            double minStart;
            double maxStop;
            if (_activeFrequencyMerge == null) {
                // Forced, because the plain window returns and the device needs its attenuation
                // again.
                updateAttenuation(true);
                sendUpdateStreamEventMessage();
            } else if (_activeFrequencyMerge.ranges.size() > 0) {
                totalLength = getActiveFrequencyMergeTotalLength();
                double span = (double) totalLength / getDivider(OrientationEnum.HORIZONTAL);
                // The axis becomes one run of the merge's total length from the first range's
                // start. Example: ranges 100–110 MHz and 200–205 MHz with no offset give file
                // limits 100 MHz to 115 MHz and a window of 100 to 115 MHz.
                setFileMinLimit(OrientationEnum.HORIZONTAL, _activeFrequencyMerge.ranges.get(0).getStart() - _activeFrequencyMerge.ranges.get(0).getFrequencyOffset());
                setFileMaxLimit(OrientationEnum.HORIZONTAL, _activeFrequencyMerge.ranges.get(0).getStart() - _activeFrequencyMerge.ranges.get(0).getFrequencyOffset() + totalLength);
                // Vertical file limits take the full live range, since getMinLimit uses file
                // limits for both axes while a merge is active.
                setFileMinLimit(OrientationEnum.VERTICAL, _minLimit.y);
                setFileMaxLimit(OrientationEnum.VERTICAL, _maxLimit.y);
                minStart = (double) _activeFrequencyMerge.ranges.get(0).getStart() / getDivider(OrientationEnum.HORIZONTAL);
                maxStop = minStart + span;
                // setSpan sets the scale factor first; setStart and setStop then pin both ends of
                // the merged axis.
                setSpan(span);
                setStart(minStart);
                setStop(maxStop);
            }

            if (_activeFrequencyMerge == null) {
                ProgramModeManager.getInstance().onFrequencyMergeUnloaded();
            } else {
                // Per-range levels are filled before ProgramModeManager and the listeners hear of
                // the merge.
                updateFrequencyMergeLevels();
                ProgramModeManager.getInstance().onFrequencyMergeLoaded();
            }

            sendNeedSaveMessage();
            // Event 21 reaches every registered handler, even when the new merge has no ranges.
            sendEventMessage(_activeFrequencyMergeChangeHandlers, SettingsManagerEventEnum.ACTIVE_FREQUENCY_MERGE_UPDATED);
        }
    }

    /**
     * Records the plain window once; later calls keep the first record until loadState clears it.
     * The offset is taken off, so with start 1800 MHz and offset 10 MHz the stored start is 1790
     * MHz.
     */
    public void saveState() {
        if (_minXFrequencyMergeStart == -1) {
            _minXFrequencyMergeStart = getMin().x - getFrequencyOffsetLongValue();
            _maxXFrequencyMergeStart = getMax().x - getFrequencyOffsetLongValue();
            _amplitudeRefLevelFrequencyMergeStart = getMax(OrientationEnum.VERTICAL);
            _amplitudeStepFrequencyMergeStart = getStep(OrientationEnum.VERTICAL);
        }
    }

    /**
     * Restores with the offset current now, so a changed offset moves the restored window with it.
     * Only the start is reset to -1, which lets saveState record again.
     */
    public void loadState() {
        setStart((double) (_minXFrequencyMergeStart + getFrequencyOffsetLongValue()) / getDivider(OrientationEnum.HORIZONTAL));
        setStop((double) (_maxXFrequencyMergeStart + getFrequencyOffsetLongValue()) / getDivider(OrientationEnum.HORIZONTAL));
        setAmplitudeStepLongValue(_amplitudeStepFrequencyMergeStart);
        setAmplitudeRefLevelLongValue(_amplitudeRefLevelFrequencyMergeStart);
        _minXFrequencyMergeStart = -1;
    }

    /**
     * -1 while no window is recorded.
     */
    public long getMinXFrequencyMergeStart() {
        return _minXFrequencyMergeStart;
    }

    public void setMinXFrequencyMergeStart(long minXFrequencyMergeStart) {
        _minXFrequencyMergeStart = minXFrequencyMergeStart;
    }

    public long getMaxXFrequencyMergeStart() {
        return _maxXFrequencyMergeStart;
    }

    public void setMaxXFrequencyMergeStart(long maxXFrequencyMergeStart) {
        _maxXFrequencyMergeStart = maxXFrequencyMergeStart;
    }

    public long getAmplitudeRefLevelFrequencyMergeStart() {
        return _amplitudeRefLevelFrequencyMergeStart;
    }

    public void setAmplitudeRefLevelFrequencyMergeStart(long amplitudeRefLevelFrequencyMergeStart) {
        _amplitudeRefLevelFrequencyMergeStart = amplitudeRefLevelFrequencyMergeStart;
    }

    public long getAmplitudeStepFrequencyMergeStart() {
        return _amplitudeStepFrequencyMergeStart;
    }

    public void setAmplitudeStepFrequencyMergeStart(long amplitudeStepFrequencyMergeStart) {
        _amplitudeStepFrequencyMergeStart = amplitudeStepFrequencyMergeStart;
    }

    /**
     * Ignored while no merge is edited; otherwise marks the editable merge changed.
     */
    public void addRangeToEditableFrequencyMerge(FrequencyMergeRange range) {
        if (_editableFrequencyMerge != null) {
            _editableFrequencyMerge.sourceRanges.add(range);
            _editableFrequencyMergeChanged = true;
        }
    }

    public void setIsEditableFrequencyMergeChanged(boolean isEditableFrequencyMergeChanged) {
        _editableFrequencyMergeChanged = isEditableFrequencyMergeChanged;
    }

    public boolean getIsEditableFrequencyMergeChanged() {
        return _editableFrequencyMergeChanged;
    }

    /**
     * Sum of stop - start over the ranges; gaps between ranges and null ranges add nothing.
     * 100–110 MHz and 200–205 MHz give 15 MHz.
     */
    private long getActiveFrequencyMergeTotalLength() {
        long totalLength;
        if (_activeFrequencyMerge == null) {
            totalLength = 0L;
        } else {
            totalLength = 0L;

            for (int i = 0; i < _activeFrequencyMerge.ranges.size(); ++i) {
                FrequencyMergeRange range = _activeFrequencyMerge.ranges.get(i);
                if (range != null) {
                    totalLength += range.getStop() - range.getStart();
                }
            }
        }

        return totalLength;
    }

    /**
     * Start plus half the span, rounded half up: 1790 to 1840 MHz gives 1815 MHz.
     */
    public long getCenterLongValue() {
        return getMin(OrientationEnum.HORIZONTAL) + Math.round((getMax(OrientationEnum.HORIZONTAL) - getMin(OrientationEnum.HORIZONTAL)) / 2.0);
    }

    public double getCenter() {
        return (double) getCenterLongValue() / getDivider(OrientationEnum.HORIZONTAL);
    }

    /**
     * Keeps the span and moves the start, clamped into the limits. Center 30 MHz with span 50 MHz
     * would start at 5 MHz, so it starts at the 25 MHz limit. No message is sent when the start
     * does not change.
     */
    public void setCenter(double center) {
        long sCenter = Math.round(getDivider(OrientationEnum.HORIZONTAL) * center);
        long sSpan = Math.round(getSpan() * getDivider(OrientationEnum.HORIZONTAL));
        long min = sCenter - Math.round(sSpan / 2.0);
        if (min < this.getMinLimit(OrientationEnum.HORIZONTAL))
            min = this.getMinLimit(OrientationEnum.HORIZONTAL);
        if (min + sSpan > this.getMaxLimit(OrientationEnum.HORIZONTAL))
            min = this.getMaxLimit(OrientationEnum.HORIZONTAL) - sSpan;
        if (this.getMin(OrientationEnum.HORIZONTAL) != min) {
            this.setMin(OrientationEnum.HORIZONTAL, min);
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
        }
    }

    /**
     * The centre when the window sits at the lower limit; getMaxCenter is its mirror at the top.
     */
    public double getMinCenter() {
        return (double) (this.getMinLimit(OrientationEnum.HORIZONTAL) + Math.round(getSpanLongValue() / 2.0)) / getDivider(OrientationEnum.HORIZONTAL);
    }

    public double getMaxCenter() {
        return (double) (this.getMaxLimit(OrientationEnum.HORIZONTAL) - Math.round(getSpanLongValue() / 2.0)) / getDivider(OrientationEnum.HORIZONTAL);
    }

    /**
     * Stop minus start in axis units, offsets included on both sides.
     */
    public long getSpanLongValue() {
        return getMax(OrientationEnum.HORIZONTAL) - getMin(OrientationEnum.HORIZONTAL);
    }

    public double getSpan() {
        return (double) (getMax(OrientationEnum.HORIZONTAL) - getMin(OrientationEnum.HORIZONTAL)) / getDivider(OrientationEnum.HORIZONTAL);
    }

    public void setSpan(double span) {
        setSpan(span, false);
    }

    /**
     * isClient true applies the span without any message.
     */
    public void setSpan(double span, boolean isClient)  {
        long sSpan = Math.round(getDivider(OrientationEnum.HORIZONTAL) * span);
        setSpanLongValue(sSpan, isClient);
    }

    /**
     * Clamps the span, derives the scale factor for it, then places the window around the old
     * centre. Example: 50 MHz at scale 1 asked for 20 MHz: scale 0.4, new factor 2.5, newSpan
     * round(50 MHz / 2.5) = 20 MHz; centre 1815 MHz gives start 1805 MHz.
     */
    public void setSpanLongValue(long span, boolean isClient) {
        long clampedSpan = span;

        if (clampedSpan < getMinSpan(OrientationEnum.HORIZONTAL)) {
            clampedSpan = getMinSpan(OrientationEnum.HORIZONTAL);
        }

        if (clampedSpan > getMaxSpan(OrientationEnum.HORIZONTAL)) {
            clampedSpan = getMaxSpan(OrientationEnum.HORIZONTAL);
        }

        // The centre is read before the scale factor changes, since getCenter depends on the
        // current top.
        long sCenter = Math.round(getCenter() * getDivider(OrientationEnum.HORIZONTAL));

        long defaultStep = getDefaultStep(OrientationEnum.HORIZONTAL);
        double defaultStepsCount = getDefaultStepCount(OrientationEnum.HORIZONTAL);
        double scaleFactor = getScaleFactor(OrientationEnum.HORIZONTAL);

        // Span shown at the current scale. Example: step 10, count 10, factor 2 gives 50. Asking
        // for 100 gives scale 2, new factor 1 and newSpan 100. newSpan can differ from clampedSpan by
        // rounding, and it is used for the right-edge clamp.
        long currentSpan = Math.round(defaultStep * defaultStepsCount / scaleFactor);
        double scale = clampedSpan/(double)currentSpan;

        double newScaleFactor = scaleFactor / scale;

        setScaleFactor(OrientationEnum.HORIZONTAL, newScaleFactor);

        long newSpan = Math.round(defaultStep * defaultStepsCount / newScaleFactor);

        // The lower clamp uses clampedSpan, the upper one newSpan, which is what getMax will use.
        long min = sCenter - Math.round(clampedSpan / 2.0);

        if (min < getMinLimit(OrientationEnum.HORIZONTAL)) {
            min = getMinLimit(OrientationEnum.HORIZONTAL);
        }

        long maxLimit = getMaxLimit(OrientationEnum.HORIZONTAL);

        if (min + newSpan > maxLimit) {
            min = maxLimit - newSpan;
        }

        setMin(OrientationEnum.HORIZONTAL, min);

        if (!isClient) {
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
            sendViewInfoChangeMessage("span");
        }
    }

    public double getMinSpan() {
        return (double) getMinSpan(OrientationEnum.HORIZONTAL) / getDivider(OrientationEnum.HORIZONTAL);
    }

    public double getMaxSpan() {
        return (double) getMaxSpan(OrientationEnum.HORIZONTAL) / getDivider(OrientationEnum.HORIZONTAL);
    }

    public long getStartLongValue() {
        return getMin(OrientationEnum.HORIZONTAL);
    }

    public double getStart() {
        return (double) getMin(OrientationEnum.HORIZONTAL) / getDivider(OrientationEnum.HORIZONTAL);
    }

    /**
     * Clamps the start to [min limit, max limit - min span], e.g. 20 MHz becomes 25 MHz, then
     * keeps the stop where it was.
     */
    public void setStart(double start) {
        long sStart = Math.round(getDivider(OrientationEnum.HORIZONTAL) * start);

        if (sStart < getMinLimit(OrientationEnum.HORIZONTAL)) {
            sStart = getMinLimit(OrientationEnum.HORIZONTAL);
        }

        if (sStart > getMaxLimit(OrientationEnum.HORIZONTAL) - getMinSpan(OrientationEnum.HORIZONTAL)) {
            sStart = getMaxLimit(OrientationEnum.HORIZONTAL) - getMinSpan(OrientationEnum.HORIZONTAL);
        }

        // Span is taken from the current max so that stop stays put. setSpanLongValue re-centres
        // the window, and setMin then puts start back at sStart; the panels are told the final
        // window, which the graph's throttled start message may have missed.
        long newSpan = getMax(OrientationEnum.HORIZONTAL) - sStart;
        setSpanLongValue(newSpan, false);

        setMin(OrientationEnum.HORIZONTAL, sStart);
        sendSettingsChangeMessage();
        sendNeedSaveMessage();
        sendViewInfoChangeMessage("start");
        sendViewInfoChangeMessage("center");
    }

    public double getMinStart() {
        return (double) getMinLimit(OrientationEnum.HORIZONTAL) / getDivider(OrientationEnum.HORIZONTAL);
    }

    public double getMaxStart() {
        return (double) getMaxLimit(OrientationEnum.HORIZONTAL) / getDivider(OrientationEnum.HORIZONTAL) - getSpan();
    }

    public long getStopLongValue() {
        return getMax(OrientationEnum.HORIZONTAL);
    }

    public double getStop() {
        return (double) getMax(OrientationEnum.HORIZONTAL) / getDivider(OrientationEnum.HORIZONTAL);
    }

    /**
     * Keeps the start unless the span leaves its bounds; then the start moves. Start 1790 MHz with
     * stop 1790.1 MHz: span 0.1 MHz < 0.5 MHz, so the start becomes 1789.6 MHz.
     */
    public void setStop(double stop) {
        long sStop = Math.round(getDivider(OrientationEnum.HORIZONTAL) * stop);
        long newSpan = sStop - getMin(OrientationEnum.HORIZONTAL);
        long newMin = getMin(OrientationEnum.HORIZONTAL);

        if (newSpan < getMinSpan(OrientationEnum.HORIZONTAL)) {
            newSpan = getMinSpan(OrientationEnum.HORIZONTAL);
            newMin = sStop - getMinSpan(OrientationEnum.HORIZONTAL);
        } else if (newSpan > getMaxSpan(OrientationEnum.HORIZONTAL)) {
            newSpan = getMaxSpan(OrientationEnum.HORIZONTAL);
            newMin = sStop - getMaxSpan(OrientationEnum.HORIZONTAL);
        }

        setSpanLongValue(newSpan, false);
        setMin(OrientationEnum.HORIZONTAL, newMin);
        sendSettingsChangeMessage();
        sendNeedSaveMessage();
        sendViewInfoChangeMessage("start");
        sendViewInfoChangeMessage("center");
    }

    public double getMinStop() {
        return (double) (getMinLimit(OrientationEnum.HORIZONTAL) + getMinSpan(OrientationEnum.HORIZONTAL)) / getDivider(OrientationEnum.HORIZONTAL);
    }

    public double getMaxStop() {
        return (double) getMaxLimit(OrientationEnum.HORIZONTAL) / getDivider(OrientationEnum.HORIZONTAL);
    }

    /**
     * The file's offset while one is loaded; setFrequencyOffsetLongValue changes only the live
     * one.
     */
    public long getFrequencyOffsetLongValue() {
        return getFileLoaded() ? _fileFrequencyOffset : _frequencyOffset;
    }

    public double getFrequencyOffset() {
        return (double) getFrequencyOffsetLongValue() / getDivider(OrientationEnum.HORIZONTAL);
    }

    public void setFrequencyOffset(double frequencyOffset) {
        long sFrequencyOffset = Math.round(getDivider(OrientationEnum.HORIZONTAL) * frequencyOffset);
        setFrequencyOffsetLongValue(sFrequencyOffset);
    }

    /**
     * The window is stored without the offset, so the displayed window and limits shift by the
     * change: _min.x 1790 MHz with offset 10 MHz shows 1800 MHz.
     */
    public void setFrequencyOffsetLongValue(long frequencyOffset) {
        if (_frequencyOffset != frequencyOffset) {
            _frequencyOffset = frequencyOffset;

            if (_activeFrequencyMerge != null) {
                // The active merge takes the new offset so its ranges follow the axis.
                _activeFrequencyMerge.setFrequencyOffset(_frequencyOffset);
                // Rebuilding the ranges drops the merge's reference levels.
                updateFrequencyMergeLevels();
            }

            sendSettingsChangeMessage();
            sendNeedSaveMessage();
            sendViewInfoChangeMessage("frequencyOffset");
            sendUpdateStreamEventMessage();
        }
    }

    /**
     * Lower limit minus the current start, both with the offset; e.g. 25 MHz - 1790 MHz gives
     * -1765 MHz.
     */
    public double getMinFrequencyOffset() {
        long minX = getMinLimit(OrientationEnum.HORIZONTAL) - getMin(OrientationEnum.HORIZONTAL);
        return (double) minX / getDivider(OrientationEnum.HORIZONTAL);
    }

    /**
     * 999999 MHz after initDefaultValues.
     */
    public double getMaxFrequencyOffset() {
        return (double) _frequencyOffsetMax / getDivider(OrientationEnum.HORIZONTAL);
    }

    public long getMaxFrequencyOffsetLongValue() {
        return _frequencyOffsetMax;
    }

    /**
     * The vertical top, offsets included.
     */
    public double getAmplitudeRefLevel() {
        return (double) getMax(OrientationEnum.VERTICAL) / getDivider(OrientationEnum.VERTICAL);
    }

    public void setAmplitudeRefLevel(double amplitudeRefLevel) {
        long sAmplitudeRefLevel = Math.round(getDivider(OrientationEnum.VERTICAL) * amplitudeRefLevel);
        setAmplitudeRefLevelLongValue(sAmplitudeRefLevel);
    }

    /**
     * Keeps the vertical range and moves the whole axis so its top is the new level. Only the
     * bottom is clamped: range 8000 with ref -5000 would put the bottom at -13000, below -11000,
     * so the top becomes -3000.
     */
    public void setAmplitudeRefLevelLongValue(long sAmplitudeRefLevel) {
        long minY = getMin(OrientationEnum.VERTICAL);
        long maxY = getMax(OrientationEnum.VERTICAL);
        long rangeY = maxY - minY;
        long newMaxY = sAmplitudeRefLevel;
        long min = getMinLimit(OrientationEnum.VERTICAL);
        if (newMaxY - rangeY < min) {
            newMaxY = min + rangeY;
        }

        setMin(OrientationEnum.VERTICAL, newMaxY - rangeY);

        // Forced, so the device gets the attenuation its readings are corrected by.
        updateAttenuation(true);
        sendSettingsChangeMessage();
        sendNeedSaveMessage();
        sendViewInfoChangeMessage("ref");
    }

    /**
     * The lowest top that keeps the bottom at its limit: -11000 + 8000 = -3000, i.e. -30 dB.
     */
    public double getMinAmplitudeRefLevel(){
        long currentSpan = this.getMax(OrientationEnum.VERTICAL) - this.getMin(OrientationEnum.VERTICAL);
        long minPosition =  this.getMinLimit(OrientationEnum.VERTICAL) + currentSpan;

        return (double) minPosition / (double) getDivider(OrientationEnum.VERTICAL);
    }


    public double getMaxAmplitudeRefLevel(){
        return (double) this.getMaxLimit(OrientationEnum.VERTICAL) / (double) getDivider(OrientationEnum.VERTICAL);
    }


    /**
     * Maps the scale code to a step: 0 gives 10 dB, 1 gives 5 dB, any other 10 dB. The step then
     * rebuilds the vertical axis.
     */
    public void setAmplitudeScale(int value){
        if(value != this._amplitudeScale){
            this._amplitudeScale = value;

            if(this._amplitudeScale == 0){
                this.setAmplitudeStep(10);
            }
            else if(this._amplitudeScale == 1){
                this.setAmplitudeStep(5);
            }
            else{
                this.setAmplitudeStep(10);
            }

            this.sendSettingsChangeMessage();
            this.sendNeedSaveMessage();
        }
    }
    public int getAmplitudeScale(){
        return this._amplitudeScale;
    }
    /**
     * Labels of the scale codes from AmplitudeScaleEnum, cached there on first use.
     */
    public HashMap<Integer,String> getAmplitudeScaleEnum(){
        return AmplitudeScaleEnum.getDictionary();
    }







    /**
     * Only stores the code; getAmplitudeStepValueLongValue turns it into a step.
     */
    public void setAmplitudeStepValue(int value){
        if(value != this._amplitudeStepValue){
            this._amplitudeStepValue = value;

            this.sendSettingsChangeMessage();
            this.sendNeedSaveMessage();
        }
    }
    public int getAmplitudeStepValue(){
        return this._amplitudeStepValue;
    }
    public HashMap<Integer,String> getAmplitudeStepValueEnum(){
        return AmplitudeStepValueEnum.getDictionary();
    }
    /**
     * Code 0 and unknown codes give 10 dB, 1 gives 5 dB and 2 gives 1 dB, times _divider.y: code 1
     * is 500.
     */
    public long getAmplitudeStepValueLongValue(){
        long value = 10;
        if(this._amplitudeStepValue == 1){
            value = 5;
        }
        else if(this._amplitudeStepValue == 2){
            value = 1;
        }
        else {
            value = 10;
        }

        return value * this._divider.y;
    }

    /**
     * The vertical step in dB, e.g. 1000 reads as 10.
     */
    public double getAmplitudeStep(){
        return (double) this.getStep(OrientationEnum.VERTICAL) / (double) this.getDivider(OrientationEnum.VERTICAL);
    }
    public void setAmplitudeStep(double doubleValue){
        long newStep = Math.round(doubleValue * (double) this.getDivider(OrientationEnum.VERTICAL));
        this.setAmplitudeStepLongValue(newStep);
    }
    /**
     * Keeps the top and rebuilds the axis from the step: span = step × count, and scale factor =
     * default step / step. Example: step 200 with count 8 gives span 1600; with top -3000 the
     * bottom is -4600 and the factor 1000 / 200 = 5, so getMax gives 1600 - 4600 = -3000 again.
     */
    public void setAmplitudeStepLongValue(long value){
        long maxLocal = this.getMax(OrientationEnum.VERTICAL);
        double defaultStepCountLocal = this.getDefaultStepCount(OrientationEnum.VERTICAL);
        double defaultStepLocal = this.getDefaultStep(OrientationEnum.VERTICAL);

        long minSpanLocal = this.getMinSpan(OrientationEnum.VERTICAL);
        long maxSpanLocal = this.getMaxSpan(OrientationEnum.VERTICAL);
        long minLimitLocal = this.getMinLimit(OrientationEnum.VERTICAL);

        long newStep = value;
        long newSpan = Math.round((double) newStep * defaultStepCountLocal);

        // A step whose span leaves the span bounds is replaced by the bound divided by the step
        // count: 500 / 8 rounds to 63.
        if(newSpan < minSpanLocal){
            newStep = Math.round((double) minSpanLocal / defaultStepCountLocal);
        }
        if(newSpan > maxSpanLocal){
            newStep = Math.round((double) maxSpanLocal / defaultStepCountLocal);
        }
        // When the bottom would fall below the lower limit, the span shrinks to the distance from
        // the top to that limit.
        if(( maxLocal - newSpan) < minLimitLocal){
            newSpan = Math.abs(minLimitLocal - maxLocal);
        }

        long newMin = maxLocal - newSpan;

        double newScaleFactor = defaultStepLocal / (double) newStep;

        this.setMin(OrientationEnum.VERTICAL, newMin);
        this.setStep(OrientationEnum.VERTICAL, newStep);
        this.setScaleFactor(OrientationEnum.VERTICAL, newScaleFactor);

        this.sendSettingsChangeMessage();
        this.sendNeedSaveMessage();
    }


    /**
     * The smallest step, round(500 / 8) = 63, reads as 0.63 dB; getMaxAmplitudeStep gives
     * round(14000 / 8) = 1750, i.e. 17.5 dB.
     */
    public double getMinAmplitudeStep()
    {
        long minSpanLocal = this.getMinSpan(OrientationEnum.VERTICAL);
        double defaultStepCountLocal = this.getDefaultStepCount(OrientationEnum.VERTICAL);

        long newStep = Math.round((double) minSpanLocal / defaultStepCountLocal);

        return ((double) newStep / (double) getDivider(OrientationEnum.VERTICAL));
    }

    public double getMaxAmplitudeStep()
    {
        long maxSpanLocal = this.getMaxSpan(OrientationEnum.VERTICAL);
        double defaultStepCountLocal = this.getDefaultStepCount(OrientationEnum.VERTICAL);

        long newStep = Math.round((double) maxSpanLocal / defaultStepCountLocal);

        return ((double) newStep / (double) getDivider(OrientationEnum.VERTICAL));
    }


    /**
     * The file's attenuation while one is loaded, otherwise the live value.
     */
    public long getAttenuationLongValue(){
        if(this.getFileLoaded()){
            return this._fileAttenuation;
        }
        else{
            return this._attenuation;
        }
    }
    public double getAttenuation(){
        return (double) this.getAttenuationLongValue() / (double) getDivider(OrientationEnum.VERTICAL);
    }
    /**
     * Stores without clamping; the next updateAttenuation derives the value again from the top.
     */
    public void setAttenuationLongValue(long value){
        if(this._attenuation != value){
            this._attenuation = value;

            this.sendSettingsChangeMessage();
            this.sendNeedSaveMessage();
            this.sendViewInfoChangeMessage("att");
        }
    }
    public void setAttenuation(double doubleValue){
        this.setAttenuationLongValue(Math.round(doubleValue * (double) getDivider(OrientationEnum.VERTICAL)));
    }
    public double getMinAttenuation(){
        return (double) this._attenuationMin / (double) getDivider(OrientationEnum.VERTICAL);
    }
    public double getMaxAttenuation(){
        return (double) this._attenuationMax / (double) getDivider(OrientationEnum.VERTICAL);
    }

    /**
     * The file's ref offset while one is loaded, otherwise the live one.
     */
    public long getRefOffsetLongValue(){
        if(this.getFileLoaded()){
            return this._fileRefOffset;
        }
        else{
            return this._refOffset;
        }
    }
    public double getRefOffset(){
        return (double) this.getRefOffsetLongValue() / (double) getDivider(OrientationEnum.VERTICAL);
    }
    /**
     * getMin and getMax add this offset, so the vertical axis moves with it; the ref level shown
     * moves too, hence both view info names.
     */
    public void setRefOffsetLongValue(long value){
        if(this._refOffset != value){
            this._refOffset = value;

            this.sendSettingsChangeMessage();
            this.sendNeedSaveMessage();
            this.sendViewInfoChangeMessage("refOffset");
            this.sendViewInfoChangeMessage("ref");
        }
    }
    public void setRefOffset(double doubleValue){
        this.setRefOffsetLongValue(Math.round(doubleValue * (double) getDivider(OrientationEnum.VERTICAL)));
    }

    /**
     * ±99 dB after initDefaultValues; only reported to the menu.
     */
    public double getMinRefOffset(){
        return (double) this._refOffsetMin / (double) getDivider(OrientationEnum.VERTICAL);
    }

    public double getMaxRefOffset(){
        return (double) this._refOffsetMax / (double) getDivider(OrientationEnum.VERTICAL);
    }


    public String getFrequencyMergesRootDirectory() {
        return _frequencyMergesRootDirectory ;
    }

    /**
     * A null current folder always takes the value; value must be non-null because contentEquals
     * reads it.
     */
    public void setFrequencyMergesRootDirectory(String value) {
        if(this._frequencyMergesRootDirectory == null || !this._frequencyMergesRootDirectory.contentEquals(value)){
            this._frequencyMergesRootDirectory = value;
            this.sendNeedSaveMessage();
        }
    }

    /**
     * The editable merge file's name without its extension, or "" without one.
     */
    public String getFrequencyMergeTitle(){

        if(this._editableFrequencyMergeFile == null) return "";

        return FilenameUtils.getBaseName(this._editableFrequencyMergeFile.getName());
    }
    /**
     * Renames the editable merge file by copying it to <merge root>/<value>.fmf and deleting the
     * old one. Nothing happens when the name is the same, there is no file or the target exists.
     * Lines are written back with \r\n endings, one after the last line too. The reference moves
     * to the new file only when the delete succeeds; otherwise both files stay. Exceptions close
     * the streams and are swallowed.
     */
    public void setFrequencyMergeTitle(String value){
        if(this._editableFrequencyMergeFile != null){
            String _currentTitle = FilenameUtils.getBaseName(this._editableFrequencyMergeFile.getName());
            if(!_currentTitle.contentEquals(value)){
                File _file = new File(this.getFrequencyMergesRootDirectory() + "/" + value + ".fmf");
                if(!_file.exists()){
                    FileInputStream fis = null;
                    FileOutputStream fOut = null;
                    try{
                        StringBuilder contentStringBuilder = new StringBuilder();

                        fis = new FileInputStream(this._editableFrequencyMergeFile.getPath());

                        BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                        String line = null;
                        while ((line = br.readLine()) != null) {
                            contentStringBuilder.append(line).append("\r\n");
                        }
                        // Closing the reader also closes fis, so only the error path closes the
                        // streams itself.
                        br.close();


                        boolean createResult  = _file.createNewFile();

                        if(createResult){

                            fOut = new FileOutputStream(_file);
                            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                            myOutWriter.append(contentStringBuilder.toString());
                            myOutWriter.close();
                            fOut.close();

                            boolean deleteResult = this._editableFrequencyMergeFile.delete();

                            if(deleteResult) {
                                this._editableFrequencyMergeFile = _file;
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        closeQuietly(fis);
                        closeQuietly(fOut);

                    }
                }
            }
        }
    }



    /**
     * Null-safe close that swallows any exception from close.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }

    public long getFrequencyMergeRangeStartLongValue() {
        return _frequencyMergeRangeStart ;
    }
    public double getFrequencyMergeRangeStart(){
        return (double) this._frequencyMergeRangeStart / (double) getDivider(OrientationEnum.HORIZONTAL);
    }
    /**
     * Stored without clamping; the Min and Max getters only report the bounds.
     */
    public void setFrequencyMergeRangeStartLongValue(long value) {
        this._frequencyMergeRangeStart = value;

        this.sendSettingsChangeMessage();
        this.sendNeedSaveMessage();
    }
    public void setFrequencyMergeRangeStart(double doubleValue) {
        long value = Math.round(doubleValue * (double) getDivider(OrientationEnum.HORIZONTAL));

        setFrequencyMergeRangeStartLongValue(value);
    }
    public double getMinFrequencyMergeRangeStart(){
        return (double) this._frequencyMergeRangeStartMin / (double) getDivider(OrientationEnum.HORIZONTAL);
    }
    public double getMaxFrequencyMergeRangeStart(){
        return (double) this._frequencyMergeRangeStartMax / (double) getDivider(OrientationEnum.HORIZONTAL);
    }


    public long getFrequencyMergeRangeStopLongValue() {
        return _frequencyMergeRangeStop ;
    }
    public double getFrequencyMergeRangeStop(){
        return (double) this._frequencyMergeRangeStop / (double) getDivider(OrientationEnum.HORIZONTAL);
    }
    /**
     * Stored without clamping, like the start.
     */
    public void setFrequencyMergeRangeStopLongValue(long value) {
        this._frequencyMergeRangeStop = value;
        this.sendSettingsChangeMessage();
        this.sendNeedSaveMessage();
    }
    public void setFrequencyMergeRangeStop(double doubleValue) {
        long value = Math.round(doubleValue * (double) getDivider(OrientationEnum.HORIZONTAL));
        setFrequencyMergeRangeStopLongValue(value);
    }
    public double getMinFrequencyMergeRangeStop(){
        return (double) this._frequencyMergeRangeStopMin / (double) getDivider(OrientationEnum.HORIZONTAL);
    }
    public double getMaxFrequencyMergeRangeStop(){
        return (double) this._frequencyMergeRangeStopMax / (double) getDivider(OrientationEnum.HORIZONTAL);
    }


    /**
     * Settings change and save request only on a real change.
     */
    public void setShowRegions(boolean value){
        if(this._showRegions != value){
            this._showRegions = value;

            this.sendSettingsChangeMessage();
            this.sendNeedSaveMessage();
        }

    }

    public boolean getShowRegions(){
        return this._showRegions;
    }




    /**
     * The active band's title, or "" with no active band or a stale id.
     */
    public String getRegionTitle(){

        String result = "";

        if(this._activeRegionId != -1){
            FrequencyBand _activeRegion = this.getRegionById(this._activeRegionId);

            if(_activeRegion != null){
                result = _activeRegion.title;
            }
        }

        return result;
    }
    /**
     * Sends a save request but no settings change, so a redraw waits for another change.
     */
    public void setRegionTitle(String value){
        if(this._activeRegionId != -1) {
            FrequencyBand _activeRegion = this.getRegionById(this._activeRegionId);

            if(_activeRegion != null){
                _activeRegion.title = value;
                this.sendNeedSaveMessage();
            }
        }
    }



    /**
     * start + round(width / 2): 100–108 MHz gives 104 MHz; 0 without an active band.
     */
    public long getRegionCenterLongValue(){

        long result = 0;

        if(this._activeRegionId != -1){
            FrequencyBand _activeRegion = this.getRegionById(this._activeRegionId);
            if(_activeRegion != null){
                long span = _activeRegion.stopFrequency - _activeRegion.startFrequency;
                result = _activeRegion.startFrequency + Math.round((double) span / 2.0);
            }
        }
        return result;
    }

    public double getRegionCenter(){
        return (double) this.getRegionCenterLongValue()  / (double) getDivider(OrientationEnum.HORIZONTAL);
    }

    /**
     * Moves the band keeping its width and clamps it into the axis limits: band 100–108 MHz moved
     * to centre 20 MHz would start at 16 MHz, so it becomes 25–33 MHz.
     */
    public void setRegionCenter(double doubleValue){
        if(this._activeRegionId != -1) {
            long value = Math.round(doubleValue * (double) getDivider(OrientationEnum.HORIZONTAL));
            FrequencyBand _activeRegion = this.getRegionById(this._activeRegionId);

            if(_activeRegion != null){
                long _oldSpan = _activeRegion.stopFrequency - _activeRegion.startFrequency;
                long _newStartFrequency = value - Math.round((double) _oldSpan / 2.0);

                if(_newStartFrequency < this.getMinLimit(OrientationEnum.HORIZONTAL)){
                    _newStartFrequency = this.getMinLimit(OrientationEnum.HORIZONTAL);
                }

                if((_newStartFrequency + _oldSpan) > this.getMaxLimit(OrientationEnum.HORIZONTAL)){
                    _newStartFrequency = this.getMaxLimit(OrientationEnum.HORIZONTAL) - _oldSpan;
                }

                _activeRegion.startFrequency = _newStartFrequency;
                _activeRegion.stopFrequency = _newStartFrequency + _oldSpan;

                // FrequencyBand levels are recomputed before the messages, so listeners see levels that
                // match the new bounds.
                this.updateRegionsLevels();
                this.sendSettingsChangeMessage();
                this.sendNeedSaveMessage();

            }
        }
    }


    /**
     * Lowest centre: lower limit + width / 2, not rounded, in MHz; 0 without an active band.
     */
    public double getMinRegionCenter(){
       double result = 0;

        if(this._activeRegionId != -1){
            FrequencyBand _activeRegion = this.getRegionById(this._activeRegionId);

            if(_activeRegion != null){
                double _span = (double) _activeRegion.stopFrequency - (double) _activeRegion.startFrequency;
                result = ((double) this.getMinLimit(OrientationEnum.HORIZONTAL) + _span / 2.0) / (double) getDivider(OrientationEnum.HORIZONTAL);
            }
        }

        return result;
    }

    /**
     * Highest centre: top limit - width / 2, in MHz.
     */
    public double getMaxRegionCenter(){
        double result = 0;

        if(this._activeRegionId != -1){
            FrequencyBand _activeRegion = this.getRegionById(this._activeRegionId);

            if(_activeRegion != null){
                double _span = (double) _activeRegion.stopFrequency - (double) _activeRegion.startFrequency;
                result = ((double) this.getMaxLimit(OrientationEnum.HORIZONTAL) - _span / 2.0) / (double) getDivider(OrientationEnum.HORIZONTAL);
            }
        }

        return result;
    }




    /**
     * Width stop - start in Hz; 0 without an active band.
     */
    public long getRegionSpanLongValue(){
        long result = 0;

        if(this._activeRegionId != -1){
            FrequencyBand _activeRegion = this.getRegionById(this._activeRegionId);

            if(_activeRegion != null){
                result = _activeRegion.stopFrequency - _activeRegion.startFrequency;
            }
        }

        return result;
    }

    public double getRegionSpan(){
        return (double) this.getRegionSpanLongValue()  / (double) getDivider(OrientationEnum.HORIZONTAL);
    }

    /**
     * Resizes around the old centre (rounded), capped at the whole axis. The start is clamped at
     * the lower limit, then the width shrinks to fit under the top. Band 100–108 MHz set to 20 MHz
     * becomes 94–114 MHz.
     */
    public void setRegionSpan(double doubleValue){
        if(this._activeRegionId != -1) {
            long value = Math.round(doubleValue * (double) getDivider(OrientationEnum.HORIZONTAL));

            // A negative width becomes 0, which agrees with getMinRegionSpan.
            if(value < 0){
                value = 0;
            }

            FrequencyBand _activeRegion = this.getRegionById(this._activeRegionId);

            if(_activeRegion != null){
                long _oldStart = _activeRegion.startFrequency;
                long _oldStop = _activeRegion.stopFrequency;

                long minLimit = this.getMinLimit(OrientationEnum.HORIZONTAL);
                long maxLimit = this.getMaxLimit(OrientationEnum.HORIZONTAL);

                long maxSpan = maxLimit - minLimit;

                if(value > maxSpan){
                    value = maxSpan;
                }

                // _newCenter holds the new start, old centre minus half the new width.
                long _oldCenter = _oldStart + Math.round((double) (_oldStop - _oldStart) / 2.0);
                long _newCenter = _oldCenter - Math.round((double) value / 2.0);

                long _newStart;
                long _newStop;

                if(_newCenter < minLimit){
                    _newStart = minLimit;
                }
                else {
                    _newStart = _newCenter;
                }

                if((_newStart + value) > maxLimit){
                    value = maxLimit - _newStart;
                }

                _newStop = _newStart + value;

                _activeRegion.startFrequency = _newStart;
                _activeRegion.stopFrequency = _newStop;

                this.updateRegionsLevels();
                this.sendSettingsChangeMessage();
                this.sendNeedSaveMessage();
            }
        }
    }

    public double getMinRegionSpan(){
        return 0;
    }

    /**
     * The whole axis from lower to top limit, in MHz.
     */
    public double getMaxRegionSpan(){
        double result = 0;

        double minLimit = this.getMinLimit(OrientationEnum.HORIZONTAL);
        double maxLimit = this.getMaxLimit(OrientationEnum.HORIZONTAL);

        double maxSpan = maxLimit - minLimit;

        result = maxSpan / (double) getDivider(OrientationEnum.HORIZONTAL);

        return result;
    }


    public long getRegionStartLongValue(){
        long result = 0;

        if(this._activeRegionId != -1){
            FrequencyBand _activeRegion = this.getRegionById(this._activeRegionId);

            if(_activeRegion != null){
                result = _activeRegion.startFrequency;
            }
        }

        return result;
    }

    public double getRegionStart(){
        return (double) this.getRegionStartLongValue()  / (double) getDivider(OrientationEnum.HORIZONTAL);
    }

    /**
     * Moves the band to the new start keeping its width, clamped so it stays inside the limits.
     */
    public void setRegionStart(double doubleValue){
        if(this._activeRegionId != -1) {
            FrequencyBand _activeRegion = this.getRegionById(this._activeRegionId);

            if(_activeRegion != null){
                long _oldStart = _activeRegion.startFrequency;
                long _oldStop = _activeRegion.stopFrequency;
                long _oldSpan = _oldStop - _oldStart;

                long _newStart = Math.round(doubleValue * (double) getDivider(OrientationEnum.HORIZONTAL));

                if(_newStart < this.getMinLimit(OrientationEnum.HORIZONTAL)){
                    _newStart = this.getMinLimit(OrientationEnum.HORIZONTAL);
                }

                if((_newStart + _oldSpan) > this.getMaxLimit(OrientationEnum.HORIZONTAL)){
                    _newStart = this.getMaxLimit(OrientationEnum.HORIZONTAL) - _oldSpan;
                }

                _activeRegion.startFrequency = _newStart;
                _activeRegion.stopFrequency = _newStart + _oldSpan;

                this.updateRegionsLevels();
                this.sendSettingsChangeMessage();
                this.sendNeedSaveMessage();
            }
        }
    }

    public double getMinRegionStart(){
        return (double) this.getMinLimit(OrientationEnum.HORIZONTAL) / (double) getDivider(OrientationEnum.HORIZONTAL);
    }

    /**
     * Top limit minus the band's width, in MHz; 0 without an active band.
     */
    public double getMaxRegionStart(){
        double result = 0;

        if(this._activeRegionId != -1){
            FrequencyBand _activeRegion = this.getRegionById(this._activeRegionId);

            if(_activeRegion != null){
                double _span = (double) _activeRegion.stopFrequency - (double) _activeRegion.startFrequency;
                result = ((double) this.getMaxLimit(OrientationEnum.HORIZONTAL) - _span) / (double) getDivider(OrientationEnum.HORIZONTAL);
            }
        }

        return result;
    }


    public long getRegionStopLongValue(){
        long result = 0;

        if(this._activeRegionId != -1){
            FrequencyBand _activeRegion = this.getRegionById(this._activeRegionId);

            if(_activeRegion != null){
                result = _activeRegion.stopFrequency;
            }
        }

        return result;
    }

    public double getRegionStop(){
        return (double) this.getRegionStopLongValue()  / (double) getDivider(OrientationEnum.HORIZONTAL);
    }

	/**
	 * Moves only the stop, capped at the top limit; the start stays and only the upper limit is
	 * applied here.
	 */
	public void setRegionStop(double stopFrequency) {
        if (_activeRegionId != -1) {
            FrequencyBand region = getRegionById(_activeRegionId);
            if (region != null) {
                long newStopFrequncy = Math.round(stopFrequency * getDivider(OrientationEnum.HORIZONTAL));
                if (newStopFrequncy > getMaxLimit(OrientationEnum.HORIZONTAL))
                    newStopFrequncy = getMaxLimit(OrientationEnum.HORIZONTAL);
                region.stopFrequency = newStopFrequncy;
                updateRegionsLevels();
                sendSettingsChangeMessage();
                sendNeedSaveMessage();
            }
        }
    }

	/**
	 * The band's width above the lower limit: the stop it would have at the lowest start. 0
	 * without an active band.
	 */
	public double getMinRegionStop() {
        if (_activeRegionId != -1) {
            FrequencyBand region = getRegionById(_activeRegionId);
            if (region != null) {
                double minStopFrequncy = (double) region.stopFrequency - (double) region.startFrequency;
                minStopFrequncy += getMinLimit(OrientationEnum.HORIZONTAL);
                minStopFrequncy = minStopFrequncy / getDivider(OrientationEnum.HORIZONTAL);
                return minStopFrequncy;
            }
        }
        return 0;
    }

	public double getMaxRegionStop() {
        return (double) getMaxLimit(OrientationEnum.HORIZONTAL) / getDivider(OrientationEnum.HORIZONTAL);
    }

	/**
	 * 0 without an active band; otherwise FrequencyBand.getColor.
	 */
	public int getRegionColor() {
        int color = 0;
        if (_activeRegionId != -1) {
            FrequencyBand region = getRegionById(_activeRegionId);
            if (region != null) {
                color = region.getColor();
            }
        }
        return color;
    }

	/**
	 * Sends a settings change and a save request only when a band is active.
	 */
	public void setRegionColor(int color) {
        if (_activeRegionId != -1) {
            FrequencyBand region = getRegionById(_activeRegionId);
            if (region != null) {
                region.setColor(color);
                sendSettingsChangeMessage();
                sendNeedSaveMessage();
            }
        }
    }

    //region
    public String getRegionRootDirectory() { return _regionRootDirectory; }
    /**
     * Same rule as the other root folders: only a different text is stored and saved.
     */
    public void setRegionRootDirectory(String regionRootDirectory) {
        if (_regionRootDirectory == null || !_regionRootDirectory.contentEquals(regionRootDirectory)) {
            _regionRootDirectory = regionRootDirectory;
            sendNeedSaveMessage();
        }
    }


    //endregion

	//marker
    public void setShowMarkers(boolean showMarkers) {
        // Settings change and save request only on a change.
        if (_showMarkers != showMarkers) {
            _showMarkers = showMarkers;
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
        }
    }
    public boolean getShowMarkers() { return _showMarkers; }

    /**
     * Settings change and save request only on a change.
     */
    public void setMarkerViewStyle(int markerStyleView) {
        if (markerStyleView != _markerViewStyle) {
            _markerViewStyle = markerStyleView;
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
        }
    }
    public int getMarkerViewStyle() { return _markerViewStyle; }
    public HashMap<Integer, String> getMarkerViewStyleEnum() { return MarkerViewStyleEnum.getDictionary(); }

    /**
     * Stores a MarkerBindingEnum code; settings change and save request only on a change.
     */
    public void setMarkerBinding(int markerBinding) {
        if (markerBinding != _markerBinding) {
            _markerBinding = markerBinding;
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
        }
    }
    public int getMarkerBinding() { return _markerBinding; }
    public HashMap<Integer, String> getMarkerBindingEnum() { return MarkerBindingEnum.getDictionary(); }

    /**
     * On a change, tells MarkersManager and renumbers the markers 0, 1, 2 in id order: ids 2, 5, 9
     * become 0, 1, 2. The next id is looked up with the old id before it is overwritten; new ids
     * never exceed old ones, so the walk never meets a renumbered marker again.
     */
    public void setMarkerType(int markerType) {
        if (markerType != _markerType) {
            _markerType = markerType;
            _markersManager.setMarkerType(markerType);
            int markerId = getMinMarkerId();
            int id = 0;
			while (markerId != Integer.MAX_VALUE) {
                Marker marker = getMarkerById(markerId);
                markerId = getNextMarkerId(markerId);
				marker.id = id;
				id++;
            }
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
        }
    }
    public int getMarkerType() {
        // only one type of marker is available for AutoPeak settings
        if (getAutoPeak() || getAutoMultiPeak())
            return MarkerTypeEnum.NORMAL_TYPE;
        return _markerType;
    }
    public HashMap<Integer, String> getMarkerTypeEnum() { return MarkerTypeEnum.getDictionary(); }

    /**
     * Stores any value; the menu steps through inc and dec, which keep to 1 to 10.
     */
    public void setMultiPeakNumber(int multiPeakNumber) {
        if (multiPeakNumber != _multiPeakNumber) {
            _multiPeakNumber = multiPeakNumber;
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
        }
    }
    public int getMultiPeakNumber() { return _multiPeakNumber; }
    /**
     * Stops at 10; the peak event 2 lets the peak search pick up the new count.
     */
    public void incMultiPeakNumber() {
        if (_multiPeakNumber < _multiPeakNumberMax){
            _multiPeakNumber++;
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
            sendPeakEventMessage(2); // MULTIPEAK EVENT
        }
    }
    /**
     * Stops at 1.
     */
    public void decMultiPeakNumber() {
        if (_multiPeakNumber > _multiPeakNumberMin) {
            _multiPeakNumber--;
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
            sendPeakEventMessage(2); // MULTIPEAK EVENT
        }
    }

    public int getMultiPeakNumberMin() { return _multiPeakNumberMin; }
    public int getMultiPeakNumberMax() { return _multiPeakNumberMax; }
    //endregion

	//peak

	public void peak() { setSinglePeak(true); }

	/**
	 * Clears the other peak modes. No save request is sent, so peak modes are not part of the
	 * saved state through this path.
	 */
	public void setSinglePeak(boolean value) {
        if (_singlePeak != value) {
            _singlePeak = value;
            _singleMultiPeak = false;
            _autoPeak = false;
            _autoMultiPeak = false;
            sendSettingsChangeMessage();
            sendPeakEventMessage(0); // SINGLE PEAK
        }
    }

    public boolean getSinglePeak() { return _singlePeak; }

	/**
	 * Switching auto peak on or off clears the single and multi modes; event 1 tells the peak
	 * code.
	 */
	public void setAutoPeak(boolean value) {
        if (_autoPeak != value) {
            _singlePeak = false;
            _singleMultiPeak = false;
            _autoPeak = value;
            _autoMultiPeak = false;
            sendSettingsChangeMessage();
            sendPeakEventMessage(1); // AUTO PEAK
        }
    }

    public boolean getAutoPeak() { return _autoPeak; }

	public void signalTrack() { setSingleSignalTrack(true); }

	/**
	 * On a change, stopTracing ends every trace filter and sends trace event 0 before the peak
	 * event 0.
	 */
	public void setSingleSignalTrack(boolean value) {
        if (_singleSignalTrack != value) {
            _singleSignalTrack = value;
            stopTracing();
            sendSettingsChangeMessage();
            sendPeakEventMessage(0); // SINGLE PEAK
        }
    }

    public boolean getSingleSignalTrack() { return _singleSignalTrack; }

	/**
	 * Only the flag and events change; the start* methods clear it when a filter starts.
	 */
	public void setAutoSignalTrack(boolean value) {
        if (_autoSignalTrack != value) {
            _autoSignalTrack = value;
            sendSettingsChangeMessage();
            sendPeakEventMessage(1); // AUTO PEAK
        }
    }
    public boolean getAutoSignalTrack() { return _autoSignalTrack; }

    public void multiPeak() { setSingleMultiPeak(true); }

	/**
	 * Like setSinglePeak, but for multi-peak; event 0 goes out for both.
	 */
	public void setSingleMultiPeak(boolean value) {
        if (_singleMultiPeak != value) {
            _singlePeak = false;
            _singleMultiPeak = value;
            _autoPeak = false;
            _autoMultiPeak = false;
            sendSettingsChangeMessage();
            sendPeakEventMessage(0); // SINGLE PEAK
        }
    }

    public boolean getSingleMultiPeak() { return _singleMultiPeak; }

	/**
	 * Turns the other peak modes off; event 1 as for auto peak.
	 */
	public void setAutoMultiPeak(boolean value) {
        if (_autoMultiPeak != value) {
            _singlePeak = false;
            _singleMultiPeak = false;
            _autoPeak = false;
            _autoMultiPeak = value;
            sendSettingsChangeMessage();
            sendPeakEventMessage(1); // AUTO PEAK
        }
    }
    public boolean getAutoMultiPeak() { return _autoMultiPeak; }

    public void initPeakEventHandler(Handler peakEventHandler) { _peakEventHandler = peakEventHandler; }

    /**
     * Dropped when no peak handler was given.
     */
    private void sendPeakEventMessage(int messageId) { if (_peakEventHandler != null) _peakEventHandler.sendEmptyMessage(messageId); }
    //endregion

	//Tracing
	public void setTracingType(int tracingType) {
        // Trace event 7 goes out with the settings change and save request on a change.
        if (tracingType != _tracingType) {
            _tracingType = tracingType;
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
            sendTraceEventMessage(7); //TRACE TYPE
        }
    }
    public int getTracingType() { return _tracingType; }

    public HashMap<Integer, String> getTracingTypeEnum() {
        return TracingTypeEnum.getDictionary();
    }
    /**
     * stopTracing(true) skips its own event 0, but each stop* call inside still sends one. Event 1
     * is sent before _average becomes true, so a receiver running during the send reads
     * getAverage() as false.
     */
    public void startAverage() {
        stopTracing(true);
        sendTraceEventMessage(1);//AVERAGE EVENT
        _average = true;
        _autoSignalTrack = false;
    }

    /**
     * Event 0 goes out before the flag is cleared, so a receiver still reads it as true.
     */
    public void stopAverage() {
        sendTraceEventMessage(0);//NO EVENT
        _average = false;
    }

    public boolean getAverage() { return _average; }
	
    /**
     * 2 to the power of the base: base 3 gives 8.
     */
    public int getAverageCount() { return (int)Math.pow(2f, _averageBase); }

    /**
     * Powers of two 2 to 1024 map to their base; any other count gives base 3 (8). No bounds check
     * and no message.
     */
    public void setAverageCount(int count) { _averageBase = log2(count); }

    public int getAverageMinCount() { return (int)Math.pow(2f, _averageBaseMin); }

    public int getAverageMaxCount() { return (int)Math.pow(2f, _averageBaseMax); }

    /**
     * Stops at the maximum base; trace event 5 goes out with a save request.
     */
    public void incAverageBase() {
        if (_averageBase + 1 <= _averageBaseMax) {
            _averageBase++;
            sendNeedSaveMessage();
            sendTraceEventMessage(5); //AVERAGE/HOLD BASE
        }
    }

    /**
     * Steps down until the base equals the minimum; event 6.
     */
    public void decAverageBase() { 
        if (_averageBase != _averageBaseMin) {
			_averageBase--;
			sendNeedSaveMessage();
            sendTraceEventMessage(6); //AVERAGE/HOLD BASE
		}
    }

    /**
     * Same order as startAverage: every filter stopped, event 2 sent, then the flag set.
     */
    public void startMaxHold() {
        stopTracing(true);
        sendTraceEventMessage(2); //MAX HOLD EVENT
        _maxHold = true;
        _autoSignalTrack = false;
    }

    public void stopMaxHold() {
        sendTraceEventMessage(0);//NO EVENT
        _maxHold = false;
    }

    public boolean getMaxHold() { return  _maxHold; }
    /**
     * 2 to the power of the max-hold base: 8 gives 256.
     */
    public int getMaxHoldCount() { return (int)Math.pow(2f, _maxHoldBase);}

    public void setMaxHoldCount(int count) { _maxHoldBase = log2(count); }

    public int getMaxHoldMinCount() { return (int)Math.pow(2f, _maxHoldBaseMin); }
    public int getMaxHoldMaxCount() { return (int)Math.pow(2f, _maxHoldBaseMax); }

    public void incMaxHoldBase(){
        if (_maxHoldBase + 1 <= _maxHoldBaseMax) {
            _maxHoldBase++;
            sendNeedSaveMessage();
            sendTraceEventMessage(5); //AVERAGE/HOLD BASE
        }
    }
    public void decMaxHoldBase(){
        if (_maxHoldBase != _maxHoldBaseMin) {
            _maxHoldBase--;
            sendNeedSaveMessage();
            sendTraceEventMessage(6); //AVERAGE/HOLD BASE
        }
    }

    /**
     * Same order as startAverage, with event 3.
     */
    public void startMinHold() {
        stopTracing(true);
        sendTraceEventMessage(3); //MIN HOLD EVENT
        _minHold = true;
        _autoSignalTrack = false;
    }

    public void stopMinHold() {
        sendTraceEventMessage(0);//NO EVENT
        _minHold = false;
    }
    
    public boolean getMinHold() {return _minHold; }
    
    public int getMinHoldCount() { return (int)Math.pow(2f, _minHoldBase) ;}

    public void setMinHoldCount(int count) { _minHoldBase = log2(count); }

    public int getMinHoldMinCount() { return (int)Math.pow(2f, _minHoldBaseMin); }
    public int getMinHoldMaxCount() { return (int)Math.pow(2f, _minHoldBaseMax) ; }

    public void incMinHoldBase() {
        if (_minHoldBase + 1 <= _minHoldBaseMax) {
            _minHoldBase++;
            sendNeedSaveMessage();
            sendTraceEventMessage(5); //AVERAGE/HOLD BASE
        }
    }
    public void decMinHoldBase() {
        if (_minHoldBase != _minHoldBaseMin){
            _minHoldBase--;
            sendNeedSaveMessage();
            sendTraceEventMessage(6); //AVERAGE/HOLD BASE
        }
    }

    /**
     * Same order as startAverage, with event 4.
     */
    public void startSpreadingPower() {
        stopTracing(true);
        sendTraceEventMessage(4); //SPREADING POWER EVENT
        _spreadingPower = true;
        _autoSignalTrack = false;
    }

    public void stopSpreadingPower() {
        sendTraceEventMessage(0);//NO EVENT
        _spreadingPower = false;
    }
    
    public boolean getSpreadingPower() { return  _spreadingPower; }
    
    public int getSpreadingPowerCount() { return (int)Math.pow(2f, _spreadingPowerBase);}

    public void setSpreadingPowerCount(int count) { _spreadingPowerBase = log2(count); }

    public int getSpreadingPowerMaxCount(){ return (int)Math.pow(2f, _spreadingPowerBaseMax); }
    public int getSpreadingPowerMinCount(){ return (int)Math.pow(2f, _spreadingPowerBaseMin); }
    public void incSpreadingPowerBase(){
        if (_spreadingPowerBase + 1 <= _spreadingPowerBaseMax) {
            _spreadingPowerBase++;
            sendNeedSaveMessage();
            sendTraceEventMessage(5); //AVERAGE/HOLD BASE
            }
    }

    public void decSpreadingPowerBase() {
        if (_spreadingPowerBase != _spreadingPowerBaseMin) {
            _spreadingPowerBase--;
            sendNeedSaveMessage();
            sendTraceEventMessage(6); //AVERAGE/HOLD BASE
        }
    }
    /**
     * Sends trace event 0 before stopping every filter.
     */
    public void stopTracing(){stopTracing(false);}
    /**
     * mute drops only the first event 0; the four stop* calls below still send theirs.
     */
    public void stopTracing(boolean mute) {
        if (!mute)
            sendTraceEventMessage(0);//NO EVENT
        _tracingLevel = 0;
        stopAverage();
        stopMaxHold();
        stopMinHold();
        stopSpreadingPower();
    }

    public void incTracingLevel(){_tracingLevel++;}
    public void setTracingLevel(int level){_tracingLevel = level;}
    public int getTracingLevel(){return _tracingLevel;}
    /**
     * Maps the powers of two 2 to 1024 to 1 to 10; anything else gives 3, the default base.
     */
    private int log2(int count){
        switch (count){
            case 2:
                return 1;
            case 4:
                return 2;
            case 8:
                return 3;
            case 16:
                return 4;
            case 32:
                return 5;
            case 64:
                return 6;
            case 128:
                return 7;
            case 256:
                return 8;
            case 512:
                return 9;
            case 1024:
                return 10;
        }
        return 3;
    }

    /**
     * The count of the active filter, checked in the order average, max hold, min hold, spreading
     * power; 1 with none. A filter other than the average at its maximum gives -1: max-hold base 8
     * gives 256, equal to its maximum, so -1.
     */
    public int getTraceMaxCount() {
        int currentLevel = 1;
        int maxLevel = 1;
        if (getAverage()) {
            currentLevel = getAverageCount();
            maxLevel = getAverageMaxCount();
        } else if (getMaxHold()) {
            currentLevel = getMaxHoldCount();
            maxLevel = getMaxHoldMaxCount();
        } else if (getMinHold()) {
            currentLevel = getMinHoldCount();
            maxLevel = getMinHoldMaxCount();
        } else if (getSpreadingPower()) {
            currentLevel = getSpreadingPowerCount();
            maxLevel = getSpreadingPowerMaxCount();
        }
        if (!getAverage() && currentLevel == maxLevel) currentLevel = -1;
        return currentLevel;
    }
    public void initTraceEventHandler(Handler traceEventHandler) { _traceEventHandler = traceEventHandler; }
    /**
     * Dropped when no trace handler was given.
     */
    private void sendTraceEventMessage(int messageId) { if (_traceEventHandler != null) _traceEventHandler.sendEmptyMessage(messageId); }

    /**
     * Freezing pauses the data manager's stream and unfreezing resumes it; without a data manager
     * only the flag changes.
     */
    public void setSignalFrozen(boolean isSignalFrozen) {
        if (_isSignalFrozen != isSignalFrozen) {
            _isSignalFrozen = isSignalFrozen;
            if (_dataManager != null) {
                if (_isSignalFrozen)
                    _dataManager.stopStreamTack();
                else
                    _dataManager.resumeStreamTack();
            }
        }
    }

    /**
     * Frozen state only; the stream itself is paused through the data manager.
     */
    public boolean getSignalFrozen() { return _isSignalFrozen;    }
    /**
     * Does nothing without a data manager.
     */
    public void singleScan() { if (_dataManager != null) _dataManager.singleScan(); }

    /**
     * Settings change and save request only on a change.
     */
    public void setLanguage(int value) {
        if (value != _language) {
            _language = value;
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
        }
    }

    public int getLanguage() { return _language; }

    public HashMap<Integer, String> getLanguageEnum() { return LanguageEnum.getDictionary(); }

    /**
     * Sends a settings change only, no save request.
     */
    public void setShowVerticalGridLines(boolean value) {
        if (_showVerticalGridLines != value) {
            _showVerticalGridLines = value;
            sendSettingsChangeMessage();
        }
    }

    public boolean getShowVerticalGridLines() { return _showVerticalGridLines; }

    /*-------------------------------------------Preferences----------------------------------------*/
      public void setShowHorizontalGridLines(boolean value) {
        // Sends a settings change only, no save request.
        if (_showHorizontalGridLines != value) {
            _showHorizontalGridLines = value;
            sendSettingsChangeMessage();
        }
    }
     public boolean getShowHorizontalGridLines() {
        return _showHorizontalGridLines;
    }

     /**
      * Settings change and save request only on a change.
      */
     public void setRenderingType(int value) {
        if (value != _renderingType) {
            _renderingType = value;
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
        }
    }
     public int getRenderingType() {
        return _renderingType;
    }
     public HashMap<Integer, String> getRenderingTypeEnum() {
        return RenderingTypeEnum.getDictionary();
    }

     /**
      * Sends a settings change only, no save request.
      */
     public void setBluetoothAutoReconnect(boolean value) {
        if (_bluetoothAutoReconnect != value) {
            _bluetoothAutoReconnect = value;
            sendSettingsChangeMessage();
        }
    }
     public boolean getBluetoothAutoReconnect() {
        return _bluetoothAutoReconnect;
    }

     /**
      * && binds tighter than ||: a null current address takes any non-null value, even "";
      * otherwise "" and the same address are ignored.
      */
     public void setBluetoothConnectedAddress(String value) {
        if (value != null && (_bluetoothConnectedAddress == null || !_bluetoothConnectedAddress.contentEquals(value) && !value.contentEquals(""))) {
            _bluetoothConnectedAddress = value;
            sendNeedSaveMessage();
        }
    }
     public String getBluetoothConnectedAddress() {
        return _bluetoothConnectedAddress;
    }

     /**
      * The preset folder, seeded from getPresetRootDirectoryDefault.
      */
     public String getPresetRootDirectory() {
        return _presetRootDirectory;
    }
     /**
      * Only a different text is stored and saved.
      */
     public void setPresetRootDirectory(String value) {
        if (_presetRootDirectory == null || !_presetRootDirectory.contentEquals(value)) {
            _presetRootDirectory = value;
            sendNeedSaveMessage();
        }
    }

     public String getFileRootDirectory() {
        return _fileRootDirectory;
    }
      /**
       * Only a different text is stored and saved.
       */
      public void setFileRootDirectory(String value) {
        if (_fileRootDirectory == null || !_fileRootDirectory.contentEquals(value)) {
            _fileRootDirectory = value;
            sendNeedSaveMessage();
        }
    }

     /*-----------------------------------DeviceParams-------------------------------------------*/
    public Version getVersion()  {
        // Returns the current object at once; when the major is -1, the version handler parses the
        // reply into a Version set later.
        if (_version.getMajor() == -1) {
            _dataManager.getVersion(_getVersionHandler);
        }
        return _version;
    }

    /**
     * Resets only the version fields, without messages and without asking the device.
     */
    public void clearVersion(){
        _version = new Version();
        _versionOnServerUpdated = -1;
    }

    public int getDeviceType()  {
        // Returns 0 on the first call while the request is made; the reply handler stores the type
        // later.
        if (_deviceType == 0) {
            _dataManager.getDeviceType(_getDeviceTypeHandler);
        }
        return _deviceType;
    }

    public String getDeviceId() {
        // Returns "" while the request is made.
        if (_deviceId.contentEquals("")) {
            _dataManager.getDeviceId(_getDeviceIdHandler);
        }
        return _deviceId;
    }

    public int getVersionOnServerUpdated() {
        // Returns -1 while the request is made.
        if (_versionOnServerUpdated == -1) {
            _dataManager.getVersionUpdated(_getVersionUpdatedHandler);
        }
        return _versionOnServerUpdated;
    }
    /**
     * Marks the flag as 1 here and on the device.
     */
    public void setVersionOnServerUpdated() {
        _versionOnServerUpdated = 1;
        _dataManager.setVersionUpdated(_versionOnServerUpdated);
    }

    /**
     * Asks again even when a version is known; the reply refreshes _version and sends the version
     * events.
     */
    public void updateVersion() {
        _dataManager.getVersion(_getVersionHandler);        
    }
    public void resetVersionOnServerUpdated() {
        _dataManager.getVersionUpdated(_getVersionUpdatedHandler);
    }

    /**
     * Clears the type and asks for it at once.
     */
    void resetDeviceType() {
        _deviceType = 0;
        _dataManager.getDeviceType(_getDeviceTypeHandler);
    }
    /**
     * Resets every device value to unread without asking the device; the next getter call asks.
     * Version changed 12 goes out at once.
     */
    public void resetDeviceParams() {
        _deviceType = 0;
        _deviceId = "";
        _version = new Version();
        _versionOnServerUpdated = -1;
        _useDeviceStandBy = -1;
        sendVersionChangedMessage();
    }
    /**
     * The handler gets device param codes 4, 6, 7 and 8.
     */
    void initGetDeviceParamHandler(Handler needUpdateMenuHandler) {
        _getDeviceParamHandler = needUpdateMenuHandler;
    }
    private void sendGetVersionMessage() {
        sendDeviceInfoMessage(4);
    }
    private void sendGetDeviceTypeMessage() {
        sendDeviceInfoMessage(6);
    }
    private void sendGetDeviceIdMessage() {
        sendDeviceInfoMessage(7);
    }
    private void sendGetVersionUpdatedMessage() {
        sendDeviceInfoMessage(8);
    }
    /**
     * Dropped when no handler was given.
     */
    private void sendDeviceInfoMessage(int message) {
        if (_getDeviceParamHandler!= null) {
            _getDeviceParamHandler.sendEmptyMessage(message);
        }
    }
    /*-------------------------------------Generator----------------------------------*/
    public long getFrequencyGeneratorLongValue() {
        return _frequencyGeneratorValue;
    }

    public double getFrequencyGenerator() {
        return (double)_frequencyGeneratorValue / getDivider(OrientationEnum.HORIZONTAL);
    }

     /**
      * No clamp and no change check; the device is tuned when a data manager is present.
      */
     public void setFrequencyGeneratorLongValue(long value) {
        _frequencyGeneratorValue = value;
        if (_dataManager != null) {
            _dataManager.setFrequency(_frequencyGeneratorValue);
        }
        sendSettingsChangeMessage();
        sendNeedSaveMessage();
    }

    public void setFrequencyGenerator(double doubleValue) {
        long value = Math.round(getDivider(OrientationEnum.HORIZONTAL) * doubleValue);
        setFrequencyGeneratorLongValue(value);
    }
    public double getMinFrequencyGenerator() {
        return (double)_frequencyGeneratorValueMin / getDivider(OrientationEnum.HORIZONTAL);
    }

    public double getMaxFrequencyGenerator() {
        return (double)_frequencyGeneratorValueMax / getDivider(OrientationEnum.HORIZONTAL);
    }

    /*--------------------Intermediate Frequency-----------------------------------*/
    public long getIntermediateFrequencyLongValue() {
        return _intermediateFrequency;
    }

    /**
     * The intermediate frequency of the scan, in Hz: a tracking generator device without an
     * analyzer (no program mode bit 2, one of the bits 0x8 to 0x100) scans with its own one.
     */
    public long getIntermediateFrequency() {
        // Mode 0x10 has no bit 2 and a bit within 0x1F8, so it scans with the tracking generator's
        // IF; mode 0x12 keeps the analyzer's.
        int programMode = ProgramModeManager.getInstance().getProgramMode();
        if ((programMode & 2) == 0 && (programMode & 0x1F8) != 0)
            return _intermediateFrequencyForTrackingGenerator;
        return _intermediateFrequency;
    }

    /**
     * Stores without clamping and sends no stream update, unlike
     * setIntermediateFrequencyForAnalyzerLongValue.
     */
    public void setIntermediateFrequencyLongValue(long value) {
        _intermediateFrequency = value;
        sendSettingsChangeMessage();
        sendNeedSaveMessage();
    }

    public void setIntermediateFrequency(double doubleValue) {
        long value = Math.round(getDivider(OrientationEnum.HORIZONTAL) * doubleValue);
        setIntermediateFrequencyLongValue(value);
    }
    public double getMinIntermediateFrequency() {
        return (double)_intermediateFrequencyMin / getDivider(OrientationEnum.HORIZONTAL);
    }

    public double getMaxIntermediateFrequency() {
        return (double)_intermediateFrequencyMax / getDivider(OrientationEnum.HORIZONTAL);
    }
    
     /*-------------------------------------Spectrum--------------------------------------*/
    public long getRBWLongValue() {
        return _rbw;
    }

    public double getRBW() {
        return (double)_rbw / getDivider(OrientationEnum.HORIZONTAL);
    }

    /**
     * 0 and the same value are ignored. The step is rederived from the divider: 570000 with
     * divider 2 gives 285000. Only view info and save go out, no settings change.
     */
    public void setRBWLongValue(long value) {
        if (_rbw != value && value != 0) {
            _rbw = value;
            updateMeteringStep();

            sendViewInfoChangeMessage("rbw");
            sendNeedSaveMessage();
        }
    }

    public void setRBW(double doubleValue) {
        long value = Math.round(getDivider(OrientationEnum.HORIZONTAL) * doubleValue);
        setRBWLongValue(value);
    }
    public double getMinRBW() {
        return (double)_rbwMin / getDivider(OrientationEnum.HORIZONTAL);
    }

    public double getMaxRBW() {
        return (double)_rbwMax / getDivider(OrientationEnum.HORIZONTAL);
    }

    /**
     * The step becomes rbw / divider in long division: 570000 / 3 = 190000.
     */
    public void setRBWDivider(int value) {
        if (value != _rbwDivider) {
            _rbwDivider = value;
            updateMeteringStep();
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
        }
    }

    public int getRBWDivider() {
        return _rbwDivider;
    }
    /**
     * Stops at 200 and rederives the step.
     */
    public void incRBWDivider() {
        if (_rbwDivider < _rbwDividerMax) {
            _rbwDivider++;
            updateMeteringStep();
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
        }
    }

    /**
     * Stops at 2 and rederives the step.
     */
    public void decRBWDivider() {
        if (_rbwDivider > _rbwDividerMin) {
            _rbwDivider--;
            updateMeteringStep();

            sendSettingsChangeMessage();
            sendNeedSaveMessage();
        }
    }

    public int getRBWDividerMin() {
        return _rbwDividerMin;
    }

    public int getRBWDividerMax() {
        return _rbwDividerMax;
    }

    public long getMeteringStepLongValue() {
        return _meteringStep;
    }

    public double getMeteringStep() {
        return (double)_meteringStep / getDivider(OrientationEnum.HORIZONTAL);
    }

    /**
     * 0 and the same value are ignored. updateRBWDivider then fits the step to rbw, so the stored
     * step can differ from value: 200000 with rbw 570000 becomes 285000.
     */
    public void setMeteringStepLongValue(long value) {
        if (_meteringStep != value && value != 0) {
            _meteringStep = value;            
            updateRBWDivider();
            sendViewInfoChangeMessage("rbw");
            sendNeedSaveMessage();
        }
    }

    public void setMeteringStep(double doubleValue) {
        long value = Math.round(getDivider(OrientationEnum.HORIZONTAL) * doubleValue);
        setMeteringStepLongValue(value);
    }

    public double getMinMeteringStep() {
        return (double)_meteringStepMin / getDivider(OrientationEnum.HORIZONTAL);
    }

    public double getMaxMeteringStep() {
        return (double)_meteringStepMax / getDivider(OrientationEnum.HORIZONTAL);
    }

    /*--------------------------------------------Samples----------------------------------------------------*/

    public void setSamplesCountAutoMode(boolean value) {
        // A change also sends a stream update so the scan request is rebuilt.
        if (_samplesCountAutoMode != value) {
            _samplesCountAutoMode = value;
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
            sendUpdateStreamEventMessage();
        }
    }
    public boolean getSamplesCountAutoMode() {
        return _samplesCountAutoMode;
    }

    public double getSamplesCount()  {
        return _samplesCount;
    }
    /**
     * The double is truncated to int without clamping; messages go out on every call.
     */
    public void setSamplesCount(double value) {
        this._samplesCount = (int)value;
        sendSettingsChangeMessage();
        sendNeedSaveMessage();
        sendUpdateStreamEventMessage();
    }
    public double getMinSamplesCount() {
        return _samplesCountMin;
    }
    public double getMaxSamplesCount() {
        return _samplesCountMax;
    }
    public double getFrequencySetTimeOut() { return _frequencyLockTimeOut; }
    /**
     * Truncated to int without clamping; messages go out on every call.
     */
    public void setFrequencySetTimeOut(double value) {
        this._frequencyLockTimeOut = (int) value;
        sendSettingsChangeMessage();
        sendNeedSaveMessage();
        sendUpdateStreamEventMessage();
    }

    public double getMinFrequencySetTimeOut() { return _frequencyLockTimeOutMin; }
    public double getMaxFrequencySetTimeOut() {
        return _frequencyLockTimeOutMax;
    }

    /*-----------------------Other------------------------------------------*/
    public void setNoCalibrationMode(boolean value) {
        // On a change, a type 6 device gets its generator frequency again, which
        // setGeneratorFrequencyLongValue sends uncalibrated or calibrated by the new mode.
        if (_notCalibrate != value) {
            _notCalibrate = value;
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
            sendUpdateStreamEventMessage();
            // getDeviceType may ask the device, and it returns 0 while the type is unknown.
            if (getDeviceType() == 6) {
                setGeneratorFrequencyLongValue(getGeneratorFrequencyLongValue());
            }
        }
    }
    public boolean getNoCalibrationMode() {
        return _notCalibrate;
    }

    /**
     * Settings change and save request only on a change.
     */
    public void setGeneratorTestMode(boolean value) {
        if (_generatorTestMode != value) {
            _generatorTestMode = value;
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
        }
    }
    public boolean getGeneratorTestMode() {
        return _generatorTestMode;
    }

    /*--------------------Attenuation-----------------------------------------------*/
    public long getAttenuationStartLongValue() {
        // A BP tracking generator (program mode bit 0x10) keeps its own start attenuation.
        if ((ProgramModeManager.getInstance().getProgramMode() & 0x10) != 0)
            return _attenuationStartForBP;
        // _attenuationStart is used when bit 0x10 is clear.
        return _attenuationStart;
    }

    /**
     * Always the analyzer's start, even in BP mode.
     */
    public double getAttenuationStart() {
        return (double)_attenuationStart / getDivider(OrientationEnum.VERTICAL);
    }

    /**
     * A forced updateAttenuation sends the new attenuation to the device or rebuilds the stream.
     */
    public void setAttenuationStartLongValue(long value) {
        if (_attenuationStart != value) {
            _attenuationStart = value;
            updateAttenuation(true);
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
        }
    }

    public void setAttenuationStart(double doubleValue) {
        long value = Math.round((double)getDivider(OrientationEnum.VERTICAL) * doubleValue);
        setAttenuationStartLongValue(value);
    }
    public double getMinAttenuationStart() {
        return (double)_attenuationStartMin / getDivider(OrientationEnum.VERTICAL);
    }
    public double getMaxAttenuationStart() {
        return (double)_attenuationStartMax / getDivider(OrientationEnum.VERTICAL);
    }

    /*---------------------------Device-------------------------------------------*/
    public double getDeviceStandByTimeOut() {
        // Asks only a type 3 device and only while -1, and returns -1 until its reply arrives.
        if (_standByTimeOutInSeconds == -1 && _deviceType == 3) {
            _dataManager.getStandByTimeOut(_getStandByTimeOutHandler);            
        }
        return _standByTimeOutInSeconds;
    }
    /**
     * Truncates to whole seconds, and a type 3 device gets milliseconds: 30 s goes as 30000. No
     * messages.
     */
    public void setDeviceStandByTimeOut(double value) {
        _standByTimeOutInSeconds = (long)value;
        if (_deviceType == 3){
            _dataManager.setStandByTimeOut(_standByTimeOutInSeconds * 1000);
        }
    }
    public double getMinDeviceStandByTimeOut() { return _standByTimeOutInSecondsMin; }

    public double getMaxDeviceStandByTimeOut() {
        return _standByTimeOutInSecondsMax;
    }

    public long getVoltageBatLongValue() { return _voltage_bat; }

    /**
     * Millivolts to volts: 3700 reads as 3.7.
     */
    public double getVoltageBat() {
        return (double)_voltage_bat / 1000.0d;
    }

    /**
     * 0 and the same value are ignored; a change also sends what 9 to the battery handler.
     */
    public void setVoltageBatLongValue(long value) {
        if (_voltage_bat != value && value != 0) {
            _voltage_bat = value;

            sendSettingsChangeMessage();
            sendBatVoltageChangedMessage();
        }
    }

    /**
     * Volts to millivolts, rounded: 3.7 gives 3700.
     */
    public void setVoltageBat(double doubleValue) {
        long value = Math.round(1000.0d * doubleValue);
        setVoltageBatLongValue(value);
    }

    public long getVoltageUSBLongValue() {
        return _voltage_usb;
    }

    public double getVoltageUSB() {
        return (double)_voltage_usb / 1000.0d;
    }

    /**
     * Same zero rule as the battery, without the battery event.
     */
    public void setVoltageUSBLongValue(long value) {
        if (_voltage_usb != value && value != 0) {
            _voltage_usb = value;
            sendSettingsChangeMessage();
        }
    }

    public void setVoltageUSB(double doubleValue) {
        long value = Math.round(1000.0d * doubleValue);
        setVoltageUSBLongValue(value);
    }

    public long getVoltage3V3LongValue() {
        return _voltage_3v3;
    }

    public double getVoltage3V3() {
        return (double)_voltage_3v3 / 1000.0d;
    }

    public void setVoltage3V3LongValue(long value) {
        if (_voltage_3v3 != value && value != 0) {
            _voltage_3v3 = value;
            sendSettingsChangeMessage();
        }
    }

    public void setVoltage3V3(double doubleValue) {
        long value = Math.round(1000.0d * doubleValue);
        setVoltage3V3LongValue(value);
    }

    public long getVoltage5V0LongValue() {
        return _voltage_5v0;
    }

    public double getVoltage5V0() {
        return (double)_voltage_5v0 / 1000.0d;
    }

    public void setVoltage5V0LongValue(long value) {
        if (_voltage_5v0 != value && value != 0) {
            _voltage_5v0 = value;
            sendSettingsChangeMessage();
        }
    }

    public void setVoltage5V0(double doubleValue) {
        long value = Math.round(1000.0d * doubleValue);
        setVoltage5V0LongValue(value);
    }

    public boolean getBatCharge() { return _batCharge; }

    /**
     * Settings change on every call, even without a change.
     */
    public void setBatCharge(boolean value) {
        _batCharge = value;
        sendSettingsChangeMessage();
    }

    /**
     * Fits the metering step to an integer divisor of rbw and recomputes the divider.
     */
    public void updateRBWDivider() {
        // The inner division is integer division, so the quotient is truncated before Math.round
        // sees it. For example, rbw 100000 and step 30000 give 3, so the step becomes 33333 and
        // the divider 100000 / 33333 = 3. A step larger than _rbw makes the quotient 0, which is
        // raised to 1, so the step becomes _rbw.
        _meteringStep = _rbw / Math.max(1, Math.round(_rbw / _meteringStep));
        _rbwDivider = Math.round(_rbw / _meteringStep);
        // Both events go out on every call, including from initDefaultValues.
        sendUpdateStreamEventMessage();
        sendViewInfoChangeMessage("rbw");
    }
    /**
     * Long division: rbw 570000 with divider 4 gives 142500. The divider must not be 0, or the
     * division throws ArithmeticException.
     */
    private void updateMeteringStep() {
        _meteringStep = getRBWLongValue() / getRBWDivider();
        sendUpdateStreamEventMessage();
        sendViewInfoChangeMessage("rbw");
    }

    /**
     * Not forced: the device is not told, only the field and the listeners.
     */
    public void updateAttenuation(){updateAttenuation(false);}

	/// Update attenuation from the current vertical maximum
	public void updateAttenuation(boolean forced) {
		// Derives the attenuation from the vertical top with start -3000 and ref offset 0: a top
		// of -3000 or lower gives 0; a top of -1000 gives -3000 + 1000 = -2000 (-20 dB); a top of
		// +2000 gives -5000, clamped to -3000.
		long max = getMax(OrientationEnum.VERTICAL);
		long newAttenuation;

		if (max <= getAttenuationStartLongValue() + getRefOffsetLongValue())
			newAttenuation = 0;
		else
			newAttenuation = getAttenuationStartLongValue() + getRefOffsetLongValue() - max;
		if (newAttenuation < _attenuationMin)
			newAttenuation = _attenuationMin;

		// Ask data manager to change
		if ((newAttenuation  != _attenuation) || forced) {
			// getVersion may start a version request, and it returns the current object either
			// way.
			Version deviceSoftWareVersion = getVersion();

			// Old scan algorithm sets attenuation directly, the new one restarts the stream
			boolean old =  (!deviceSoftWareVersion.supportsNewScanAlgorithm()) || getUseOldScanAlgorithm();


			_attenuation = newAttenuation;
			// A non-forced change reaches the field and listeners only; the device is told on a
			// forced call.
			if (forced && (_dataManager != null)) {
				if (old)
					_dataManager.setAttenuation(_attenuation);
				else
					sendUpdateStreamEventMessage();
			}
			sendSettingsChangeMessage();
			sendNeedSaveMessage();
			sendViewInfoChangeMessage("att");
		}

		// The ranges of an active frequency merge follow their own reference levels.
		updateFrequencyMergeLevels();
	}

	/**
	 * One receiver of what 5; addUpdateVoltageHandler adds more.
	 */
	public void initUpdateVoltageHandler(Handler handler) {
		_getVoltageHandler = handler;
	}

	/**
	 * what 5 goes to the single handler, then UPDATE_VOLTAGE_COMPLETE to each listed one.
	 */
	public void sendUpdateVoltageMessage() {
		if (_getVoltageHandler != null)
			_getVoltageHandler.sendEmptyMessage(5);
		sendEventMessage(_updateVoltageHandlers, SettingsManagerEventEnum.UPDATE_VOLTAGE_COMPLETE);
	}

	void initUpdateBatVoltageHandler(Handler handler) {
		_getBatVoltageHandler = handler;
	}

	/**
	 * Dropped without a battery handler.
	 */
	private void sendBatVoltageChangedMessage() {
		if (_getBatVoltageHandler != null)
			_getBatVoltageHandler.sendEmptyMessage(9);
	}

	/**
	 ************************************************************************************************
	 * ADC Temperature
	 ************************************************************************************************
	 */
	public void setCalibrationMeteringNumber(int value) {
		// Stores any value; inc and dec keep it within 1 to 20.
		if (value != _calibrationMeteringNumber) {
			_calibrationMeteringNumber = value;
			sendSettingsChangeMessage();
			sendNeedSaveMessage();
		}
	}

	public int getCalibrationMeteringNumber() {
		return _calibrationMeteringNumber;
	}

	public void incCalibrationMeteringNumber() {
		if (_calibrationMeteringNumber < _calibrationMeteringNumberMax) {
			_calibrationMeteringNumber++;
			sendSettingsChangeMessage();
			sendNeedSaveMessage();
		}
	}

	public void decCalibrationMeteringNumber() {
		if (_calibrationMeteringNumber > _calibrationMeteringNumberMin) {
			_calibrationMeteringNumber--;
			sendSettingsChangeMessage();
			sendNeedSaveMessage();
		}
	}

	public int getCalibrationMeteringNumberMin() {

		return _calibrationMeteringNumberMin;
	}

	public int getCalibrationMeteringNumberMax() {
		return _calibrationMeteringNumberMax;
	}

	/**
	 ************************************************************************************************
	 * Control setters/getters for calibration span
	 ************************************************************************************************
	 */
	public long getCalibrationSpanLongValue() {
		return _calibrationSpan;
	}


	/**
	 * A change also sends a stream update, because the calibration scan uses the span.
	 */
	public void setCalibrationSpanLongValue(long value) {
		if (value != _calibrationSpan) {
			_calibrationSpan = value;
			sendSettingsChangeMessage();
			sendNeedSaveMessage();

			sendUpdateStreamEventMessage();
		}
	}

	public double getCalibrationSpan() {
		return _calibrationSpan/ (double)getDivider(OrientationEnum.HORIZONTAL);
	}

	/**
	 * Compares the rounded value, so a value that rounds to the current one sends nothing.
	 */
	public void setCalibrationSpan(double value) {
		long val = Math.round(value * getDivider(OrientationEnum.HORIZONTAL));
		if (val != _calibrationSpan) {
			_calibrationSpan = val;
			sendSettingsChangeMessage();
			sendNeedSaveMessage();


			sendUpdateStreamEventMessage();
		}
	}

	public double getMinCalibrationSpan() {
		return _calibrationSpanMin/ (double)getDivider(OrientationEnum.HORIZONTAL);
	}

	public double getMaxCalibrationSpan() {
		return _calibrationSpanMax/ (double)getDivider(OrientationEnum.HORIZONTAL);
	}

	/**
	 ************************************************************************************************
	 * Control setters/getters for calibration metering step
	 ************************************************************************************************
	 */
	public long getCalibrationMeteringStepLongValue() {
		return _calibrationMeteringStep;
	}

	/**
	 * A change sends a stream update like the span.
	 */
	public void setCalibrationMeteringStepLongValue(long value) {
		if (value != _calibrationMeteringStep) {
			_calibrationMeteringStep = value;
			sendSettingsChangeMessage();
			sendNeedSaveMessage();

			sendUpdateStreamEventMessage();
		}
	}

	public double getCalibrationMeteringStep() {
		return _calibrationMeteringStep/ (double)getDivider(OrientationEnum.HORIZONTAL);
	}

	public void setCalibrationMeteringStep(double value) {
		setCalibrationMeteringStepLongValue(Math.round(value * getDivider(OrientationEnum.HORIZONTAL)));
	}


	public double getMinCalibrationMeteringStep() {
		return _calibrationMeteringStepMin/ (double)getDivider(OrientationEnum.HORIZONTAL);
	}

	public double getMaxCalibrationMeteringStep() {
		return _calibrationMeteringStepMax / (double) getDivider(OrientationEnum.HORIZONTAL);
	}

	/**
	 * Asks again while the list is null or shorter than 10, and returns the current list, which
	 * may be null, at once.
	 */
	public ArrayList<Long> getGeneratorCalibrationFrequencyList() {
		if ((_generatorCalibrationFrequencyList == null) || (_generatorCalibrationFrequencyList.size() < 10))
			_dataManager.getGeneratorCalibrationFrequencyList(_getGeneratorCalibrationFrequencyListHandler);

		return _generatorCalibrationFrequencyList;
	}

	/**
	 * Asks only while null; a reset sets it back to null.
	 */
	public ArrayList<CalibrationData> getGeneratorCalibrationList() {
		if (_generatorCalibrationList == null)
			_dataManager.getGeneratorCalibrationList(_getGeneratorCalibrationListHandler);

		return _generatorCalibrationList;
	}

	public ArrayList<Long> getGeneratorCalibrationAmplitudeList() {
		return _generatorCalibrationAmplitudeList;
	}

	public long getGeneratorFrequencyLongValue() {
		return _generatorFrequency;
	}

	public void setGeneratorFrequencyLongValue(long value) {
		setGeneratorFrequencyLongValue(value, null);
	}

	/**
	 * No change check and no messages. In no-calibration mode the uncalibrated command is used,
	 * and the handler, which may be null, gets the device's reply.
	 */
	public void setGeneratorFrequencyLongValue(long value, Handler handler) {
		_generatorFrequency = value;
		if (getNoCalibrationMode())
			_dataManager.setGeneratorFrequencyClear(_generatorFrequency, handler);
		else
			_dataManager.setGeneratorFrequency(_generatorFrequency, handler);
	}

	public double getGeneratorFrequency() {
		return _generatorFrequency/ (double)getDivider(OrientationEnum.HORIZONTAL);
	}

	public void setGeneratorFrequency(double value) {
		setGeneratorFrequencyLongValue(Math.round(value * getDivider(OrientationEnum.HORIZONTAL)));
	}

	public double getMinGeneratorFrequency() {
		return _generatorFrequencyMin/ (double)getDivider(OrientationEnum.HORIZONTAL);
	}

	public double getMaxGeneratorFrequency() {
		return _generatorFrequencyMax/ (double)getDivider(OrientationEnum.HORIZONTAL);
	}

	/**
	 ************************************************************************************************
	 * Control setters/getters for calibration current attenuation
	 ************************************************************************************************
	 */
	public long getCalibrationCurrentAttenuationLongValue() {
		return _calibrationCurrentAttenuation;
	}

	/// Current attenuation
	public double getCalibrationCurrentAttenuation() {
		return _calibrationCurrentAttenuation / (double)getDivider(OrientationEnum.VERTICAL);
	}

	/// Current attenuation
	public void setCalibrationCurrentAttenuationLongValue(long value) {
		if ((_calibrationCurrentAttenuation != value) ) {
			_calibrationCurrentAttenuation = value;
			sendSettingsChangeMessage();
			sendNeedSaveMessage();
		}
	}

	/// Current attenuation
	public void setCalibrationCurrentAttenuation(double value) {
		setCalibrationCurrentAttenuationLongValue(Math.round(value * (double)getDivider(OrientationEnum.VERTICAL)));
	}

	/// Current attenuation
	public double getMinCalibrationCurrentAttenuation() {
		return _calibrationCurrentAttenuationMin / (double)getDivider(OrientationEnum.VERTICAL);
	}

	/// Current attenuation
	public double getMaxCalibrationCurrentAttenuation() {
		return _calibrationCurrentAttenuationMax / (double)getDivider(OrientationEnum.VERTICAL);
	}

	public long getGeneratorAttenuationLongValue() {
		return _generatorAttenuation;
	}

	public double getGeneratorAttenuation() {
		return _generatorAttenuation / (double)getDivider(OrientationEnum.VERTICAL);
	}

	/**
	 * Sends to the device on every call; needs a data manager.
	 */
	public void setGeneratorAttenuationLongValue(long value) {
		_generatorAttenuation = value;

		_dataManager.setGeneratorAttenuation( _generatorAttenuation);

		sendSettingsChangeMessage();
		sendNeedSaveMessage();
	}

	public void setGeneratorAttenuation(double value) {
		setGeneratorAttenuationLongValue(Math.round(value * (double)getDivider(OrientationEnum.VERTICAL)));
	}

	public double getMinGeneratorAttenuation() {
		return _generatorAttenuationMin / (double)getDivider(OrientationEnum.VERTICAL);
	}

	public double getMaxGeneratorAttenuation() {
		return _generatorAttenuationMax / (double)getDivider(OrientationEnum.VERTICAL);
	}

	/**
	 ************************************************************************************************
	 * ADC Calibration
	 ************************************************************************************************
	 */
	public long getADCCalibrationFrequencyLongValue() {
		return _adcCalibrationFrequency;
	}

	/**
	 * A change sends a stream update, because the calibration scan uses this frequency.
	 */
	public void setADCCalibrationFrequencyLongValue(long value) {
		if ((_adcCalibrationFrequency != value) ) {
			_adcCalibrationFrequency = value;
			sendSettingsChangeMessage();
			sendNeedSaveMessage();

			sendUpdateStreamEventMessage();
		}
	}

	public double getADCCalibrationFrequency() {
		return _adcCalibrationFrequency / (double)getDivider(OrientationEnum.HORIZONTAL);
	}

	public void setADCCalibrationFrequency(double value) {
		setADCCalibrationFrequencyLongValue(Math.round(value * (double)getDivider(OrientationEnum.HORIZONTAL)));
	}

	public double getMinADCCalibrationFrequency() {
		return _adcCalibrationFrequencyMin / (double)getDivider(OrientationEnum.HORIZONTAL);
	}

	public double getMaxADCCalibrationFrequency() {
		return _adcCalibrationFrequencyMax / (double)getDivider(OrientationEnum.HORIZONTAL);
	}

	public long getADCCalibrationMechanicalAttenuationLongValue() {
		return _adcCalibrationMechanicalAttenuation;
	}

	public double getADCCalibrationMechanicalAttenuation() {
		return _adcCalibrationMechanicalAttenuation / (double)getDivider(OrientationEnum.VERTICAL);
	}

	/**
	 * A change also refreshes the menu.
	 */
	public void setADCCalibrationMechanicalAttenuationLongValue(long value) {
		if ((_adcCalibrationMechanicalAttenuation != value) ) {
			_adcCalibrationMechanicalAttenuation = value;
			sendSettingsChangeMessage();
			sendNeedUpdateMenuMessage();
			sendNeedSaveMessage();
		}
	}

	public void setADCCalibrationMechanicalAttenuation(double value) {
		setADCCalibrationMechanicalAttenuationLongValue(Math.round(value * (double)getDivider(OrientationEnum.VERTICAL)));
	}

	public double getMinADCCalibrationMechanicalAttenuation() {
		return _adcCalibrationMechanicalAttenuationMin / (double)getDivider(OrientationEnum.VERTICAL);
	}

	public double getMaxADCCalibrationMechanicalAttenuation() {
		return _adcCalibrationMechanicalAttenuationMax / (double)getDivider(OrientationEnum.VERTICAL);
	}


	public long getADCCalibrationPoint1GeneratorAttenuationLongValue() {
		return _adcCalibrationPoint1GeneratorAttenuation;
	}

	public double getADCCalibrationPoint1GeneratorAttenuation() {
		return _adcCalibrationPoint1GeneratorAttenuation / (double)getDivider(OrientationEnum.VERTICAL);
	}

	/**
	 * Same pattern for the other calibration points: settings change, menu refresh, save request.
	 */
	public void setADCCalibrationPoint1GeneratorAttenuationLongValue(long value) {
		if ((_adcCalibrationPoint1GeneratorAttenuation != value) ) {
			_adcCalibrationPoint1GeneratorAttenuation = value;
			sendSettingsChangeMessage();
			sendNeedUpdateMenuMessage();
			sendNeedSaveMessage();
		}
	}

	public void setADCCalibrationPoint1GeneratorAttenuation(double value) {
		setADCCalibrationPoint1GeneratorAttenuationLongValue(Math.round(value * (double)getDivider(OrientationEnum.VERTICAL)));
	}

	public double getMinADCCalibrationPoint1GeneratorAttenuation() {
		return _adcCalibrationPoint1GeneratorAttenuationMin / (double)getDivider(OrientationEnum.VERTICAL);
	}

	public double getMaxADCCalibrationPoint1GeneratorAttenuation() {
		return _adcCalibrationPoint1GeneratorAttenuationMax / (double)getDivider(OrientationEnum.VERTICAL);
	}


	public long getADCCalibrationPoint1AnalyzerAttenuationLongValue() {
		return _adcCalibrationPoint1AnalyzerAttenuation;
	}

	public double getADCCalibrationPoint1AnalyzerAttenuation() {
		return _adcCalibrationPoint1AnalyzerAttenuation / (double)getDivider(OrientationEnum.VERTICAL);
	}

	public void setADCCalibrationPoint1AnalyzerAttenuationLongValue(long value) {
		if ((_adcCalibrationPoint1AnalyzerAttenuation != value) ) {
			_adcCalibrationPoint1AnalyzerAttenuation = value;
			sendSettingsChangeMessage();
			sendNeedUpdateMenuMessage();
			sendNeedSaveMessage();
		}
	}

	public void setADCCalibrationPoint1AnalyzerAttenuation(double value) {
		setADCCalibrationPoint1AnalyzerAttenuationLongValue(Math.round(value * (double)getDivider(OrientationEnum.VERTICAL)));
	}

	public double getMinADCCalibrationPoint1AnalyzerAttenuation() {
		return _adcCalibrationPoint1AnalyzerAttenuationMin / (double)getDivider(OrientationEnum.VERTICAL);
	}

	public double getMaxADCCalibrationPoint1AnalyzerAttenuation() {
		return _adcCalibrationPoint1AnalyzerAttenuationMax / (double)getDivider(OrientationEnum.VERTICAL);
	}


	public long getADCCalibrationPoint2GeneratorAttenuationLongValue() {
		return _adcCalibrationPoint2GeneratorAttenuation;
	}

	public double getADCCalibrationPoint2GeneratorAttenuation() {
		return _adcCalibrationPoint2GeneratorAttenuation / (double)getDivider(OrientationEnum.VERTICAL);
	}

	public void setADCCalibrationPoint2GeneratorAttenuationLongValue(long value) {
		if ((_adcCalibrationPoint2GeneratorAttenuation != value) ) {
			_adcCalibrationPoint2GeneratorAttenuation = value;
			sendSettingsChangeMessage();
			sendNeedUpdateMenuMessage();
			sendNeedSaveMessage();
		}
	}

	public void setADCCalibrationPoint2GeneratorAttenuation(double value) {
		setADCCalibrationPoint2GeneratorAttenuationLongValue(Math.round(value * (double)getDivider(OrientationEnum.VERTICAL)));
	}

	public double getMinADCCalibrationPoint2GeneratorAttenuation() {
		return _adcCalibrationPoint2GeneratorAttenuationMin / (double)getDivider(OrientationEnum.VERTICAL);
	}

	public double getMaxADCCalibrationPoint2GeneratorAttenuation() {
		return _adcCalibrationPoint2GeneratorAttenuationMax / (double)getDivider(OrientationEnum.VERTICAL);
	}

	public long getADCCalibrationPoint2AnalyzerAttenuationLongValue() {
		return _adcCalibrationPoint2AnalyzerAttenuation;
	}

	public double getADCCalibrationPoint2AnalyzerAttenuation() {
		return _adcCalibrationPoint2AnalyzerAttenuation / (double)getDivider(OrientationEnum.VERTICAL);
	}

    public void setADCCalibrationPoint2AnalyzerAttenuationLongValue(long value) {
        if (_adcCalibrationPoint2AnalyzerAttenuation != value) {
            _adcCalibrationPoint2AnalyzerAttenuation = value;
            this.sendSettingsChangeMessage();
            this.sendNeedUpdateMenuMessage();
            this.sendNeedSaveMessage();
        }
    }

    public void setADCCalibrationPoint2AnalyzerAttenuation(double doubleValue) {
        setADCCalibrationPoint2AnalyzerAttenuationLongValue(Math.round(doubleValue * this.getDivider(OrientationEnum.VERTICAL)));
    }

    public double getMinADCCalibrationPoint2AnalyzerAttenuation() {
        return (double) _adcCalibrationPoint2AnalyzerAttenuationMin / this.getDivider(OrientationEnum.VERTICAL);
    }

    public double getMaxADCCalibrationPoint2AnalyzerAttenuation() {
        return (double) _adcCalibrationPoint2AnalyzerAttenuationMax / this.getDivider(OrientationEnum.VERTICAL);
    }

    public long getReferenceClockValueLongValue() {
        // 0 means not read, so the device is asked; 0 is returned until the reply.
        if (_referenceClockValue == 0) {
            _dataManager.getReferenceClockValue(_getReferenceClkValueHandler);
        }
        return _referenceClockValue;
    }

    /**
     * Reads the field without asking the device.
     */
    public double getReferenceClockValue() {
        return (double) _referenceClockValue / this.getDivider(OrientationEnum.HORIZONTAL);
    }

    /**
     * No clamp and no change check; the device gets the value when a data manager is present.
     */
    public void setReferenceClockValueLongValue(long value) {
        _referenceClockValue = value;
        if (_dataManager != null) {
            _dataManager.setReferenceClockValue(value);
        }
        this.sendSettingsChangeMessage();
        this.sendNeedUpdateMenuMessage();
        this.sendNeedSaveMessage();
    }

    public void setReferenceClockValue(double doubleValue) {
        long value = Math.round(doubleValue * this.getDivider(OrientationEnum.HORIZONTAL));

        setReferenceClockValueLongValue(value);
    }

    public double getMinReferenceClockValue() {
        return (double) _referenceClockValueMin / this.getDivider(OrientationEnum.HORIZONTAL);
    }

    public double getMaxReferenceClockValue() {
        return (double) _referenceClockValueMax / this.getDivider(OrientationEnum.HORIZONTAL);
    }

    public long getReferenceClockDefaultValueLongValue() {
        return _referenceClockValueDefault;
    }

    /**
     * The live list of steps in Hz.
     */
    public ArrayList<Long> getReferenceClockValueStepArray() {
        return _referenceClockValueStepArray;
    }

    public long getReferenceClockMinDeltaLongValue() {
        return _referenceClockMinDelta;
    }

    public long getFrequencyForReferenceClockCalibrationLongValue() {
        return _frequencyForReferenceClockCalibration;
    }

    public double getFrequencyReferenceClockCalibration() {
        return (double) _frequencyForReferenceClockCalibration / this.getDivider(OrientationEnum.HORIZONTAL);
    }

    public void setFrequencyForReferenceClockCalibrationLongValue(long value) {
        _frequencyForReferenceClockCalibration = value;
        this.sendSettingsChangeMessage();
        this.sendNeedSaveMessage();
    }

    public void setFrequencyForReferenceClockCalibration(double doubleValue) {
        long value = Math.round(doubleValue * this.getDivider(OrientationEnum.HORIZONTAL));
        setFrequencyForReferenceClockCalibrationLongValue(value);
    }

    public double getMinFrequencyForReferenceClockCalibration() {
        return (double) _frequencyForReferenceClockCalibrationMin / this.getDivider(OrientationEnum.HORIZONTAL);
    }

    public double getMaxFrequencyForReferenceClockCalibration() {
        return (double) _frequencyForReferenceClockCalibrationMax / this.getDivider(OrientationEnum.HORIZONTAL);
    }

    public ArrayList<Long> getCalibrationFrequencyList() {
        // Asks again while null or shorter than 10, and returns the current list at once.
        if (_calibrationFrequencyList == null || _calibrationFrequencyList.size() < 10) {
            this._dataManager.getCalibrationFrequencyList(_getCalibrationFrequencyListHandler);
        }

        return _calibrationFrequencyList;
    }

    public ArrayList<CalibrationData> getCalibrationList() {
        // Asks only while null; the reset handler sets it back to null.
        if (_calibrationList == null) {
            this._dataManager.getCalibrationList(_getCalibrationListHandler);
        }

        return _calibrationList;
    }

    /**
     * The live list, plain dB from -60 to 0.
     */
    public ArrayList<Long> getCalibrationAmplitudeList() {
        return _calibrationAmplitudeList;
    }

    public long getCalibrationAttenuationLongValue() {
        return _calibrationAttenuation;
    }

    public double getCalibrationAttenuation() {
        return (double) _calibrationAttenuation / this.getDivider(OrientationEnum.VERTICAL);
    }

    /**
     * A change re-derives the attenuation without forcing it.
     */
    public void setCalibrationAttenuationLongValue(long value) {
        if (_calibrationAttenuation != value) {
            _calibrationAttenuation = value;
            updateAttenuation();
            this.sendSettingsChangeMessage();
            this.sendNeedSaveMessage();
        }
    }

    public void setCalibrationAttenuation(double doubleValue) {
        setCalibrationAttenuationLongValue(Math.round(doubleValue * this.getDivider(OrientationEnum.VERTICAL)));
    }

    public double getMinCalibrationAttenuation() {
        return (double) _calibrationAttenuationMin / this.getDivider(OrientationEnum.VERTICAL);
    }

    public double getMaxCalibrationAttenuation() {
        return (double) _calibrationAttenuationMax / this.getDivider(OrientationEnum.VERTICAL);
    }

    /**
     * Ten-thousandths to volts: 45000 reads as 4.5.
     */
    public double getBatteryVoltageReferenceValue() {
        return (double) _batteryVoltageReferenceValue / (double) 10000;
    }

    public long getBatteryVoltageReferenceValueLongValue() {
        return _batteryVoltageReferenceValue;
    }

    /**
     * (long) truncates: 4.56789 gives 45678.
     */
    public void setBatteryVoltageReferenceValue(double value) {
        setBatteryVoltageReferenceValueLongValue((long) (10000 * value));
    }

    public void setBatteryVoltageReferenceValueLongValue(long value) {
        _batteryVoltageReferenceValue = value;
        this.sendSettingsChangeMessage();
        this.sendNeedSaveMessage();
    }

    public double getMinBatteryVoltageReferenceValue() {
        return (double) _batteryVoltageReferenceValueMin / (double) 10000;
    }

    public double getMaxBatteryVoltageReferenceValue() {
        return (double) _batteryVoltageReferenceValueMax / (double) 10000;
    }

    public void setUseOldScanAlgorithm(boolean value) {
        // Changing the scan algorithm also sends a stream update, along with the settings and save
        // messages. The old algorithm's request carries no attenuation, so switching it on sets
        // the attenuation on the device.
        if (_useOldScanAlgorithm != value) {
            _useOldScanAlgorithm = value;
            this.sendSettingsChangeMessage();
            this.sendNeedSaveMessage();
            this.sendUpdateStreamEventMessage();
            if (value) {
                this.updateAttenuation(true);
            }
        }
    }

    public boolean getUseOldScanAlgorithm() {
        return _useOldScanAlgorithm;
    }

    /**
     * Only stored, with no messages; the scan code polls it.
     */
    public void setFirstScanRequest(boolean value) {
        if (_firstScanRequest != value) {
            _firstScanRequest = value;
        }
    }

    public boolean getFirstScanRequest() {
        return _firstScanRequest;
    }

    public void setSingleScanRequest(boolean value) {
        if (_singleScanRequest != value) {
            _singleScanRequest = value;
        }
    }

    public boolean getSingleScanRequest() {
        return _singleScanRequest;
    }

    /**
     * A change sends settings change, save request and stream update.
     */
    public void setUseMaxValue(boolean value) {
        if (_useMaxValue != value) {
            _useMaxValue = value;
            this.sendSettingsChangeMessage();
            this.sendNeedSaveMessage();
            this.sendUpdateStreamEventMessage();
        }
    }

    public boolean getUseMaxValue() {
        return _useMaxValue;
    }

    /**
     * getDataPrepare reports the opposite of this flag.
     */
    public void setTestMode(boolean value) {
        if (_testMode != value) {
            _testMode = value;
            this.sendSettingsChangeMessage();
            this.sendNeedSaveMessage();
            this.sendUpdateStreamEventMessage();
        }
    }

    public boolean getTestMode() {
        return _testMode;
    }


    public long getBigSpanStartLongValue() {
        return _bigSpanStartFrequency;
    }


    public double getBigSpanStart() {
        return (double) _bigSpanStartFrequency / this.getDivider(OrientationEnum.HORIZONTAL);
    }

    /**
     * No change check: every call sends all three messages.
     */
    public void setBigSpanStartLongValue(long value) {
        _bigSpanStartFrequency = value;
        this.sendSettingsChangeMessage();
        this.sendNeedSaveMessage();
        this.sendUpdateStreamEventMessage();
    }

    public void setBigSpanStart(double doubleValue) {
        long value = Math.round(doubleValue * this.getDivider(OrientationEnum.HORIZONTAL));
        setBigSpanStartLongValue(value);
    }

    public double getMinBigSpanStart() {
        return (double) _bigSpanStartFrequencyMin / this.getDivider(OrientationEnum.HORIZONTAL);
    }

    public double getMaxBigSpanStart() {
        return (double) _bigSpanStartFrequencyMax / this.getDivider(OrientationEnum.HORIZONTAL);
    }

    public long getPeakSpanMinFrequencyLongValue() {
        return _peakSpanMinFrequency;
    }

    public double getPeakSpanMinFrequency() {
        return (double) _peakSpanMinFrequency / this.getDivider(OrientationEnum.HORIZONTAL);
    }

    /**
     * No change check or clamp; the settings change and save request go out every time.
     */
    public void setPeakSpanMinFrequencyLongValue(long value) {
        _peakSpanMinFrequency = value;
        this.sendSettingsChangeMessage();
        this.sendNeedSaveMessage();
    }

    public void setPeakSpanMinFrequency(double doubleValue) {
        long value = Math.round(doubleValue * this.getDivider(OrientationEnum.HORIZONTAL));
        setPeakSpanMinFrequencyLongValue(value);
    }

    public double getMinPeakSpanMinFrequency() {
        return (double) _peakSpanMinFrequencyMin / this.getDivider(OrientationEnum.HORIZONTAL);
    }

    public double getMaxPeakSpanMinFrequency() {
        return (double) _peakSpanMinFrequencyMax / this.getDivider(OrientationEnum.HORIZONTAL);
    }

    public long getPeakSpanMaxFrequencyLongValue() {
        return _peakSpanMaxFrequency;
    }

    public double getPeakSpanMaxFrequency() {
        return (double) _peakSpanMaxFrequency / this.getDivider(OrientationEnum.HORIZONTAL);
    }

    public void setPeakSpanMaxFrequencyLongValue(long value) {
        _peakSpanMaxFrequency = value;
        this.sendSettingsChangeMessage();
        this.sendNeedSaveMessage();
    }

    public void setPeakSpanMaxFrequency(double doubleValue) {
        long value = Math.round(doubleValue * this.getDivider(OrientationEnum.HORIZONTAL));
        setPeakSpanMaxFrequencyLongValue(value);
    }

    public double getMinPeakSpanMaxFrequency() {
        return (double) _peakSpanMaxFrequencyMin / this.getDivider(OrientationEnum.HORIZONTAL);
    }

    public double getMaxPeakSpanMaxFrequency() {
        return (double) _peakSpanMaxFrequencyMax / this.getDivider(OrientationEnum.HORIZONTAL);
    }

    public long getMaxPeakDeltaAmplitudeLongValue() {
        return _maxPeakDeltaAmplitude;
    }

    public double getMaxPeakDeltaAmplitude() {
        return (double) _maxPeakDeltaAmplitude / this.getDivider(OrientationEnum.VERTICAL);
    }

    /**
     * Settings change and save request only on a change.
     */
    public void setMaxPeakDeltaAmplitudeLongValue(long value) {
        if (_maxPeakDeltaAmplitude != value) {
            _maxPeakDeltaAmplitude = value;
            this.sendSettingsChangeMessage();
            this.sendNeedSaveMessage();
        }
    }

    public void setMaxPeakDeltaAmplitude(double doubleValue) {
        setMaxPeakDeltaAmplitudeLongValue(Math.round(doubleValue * this.getDivider(OrientationEnum.VERTICAL)));
    }

    public double getMinMaxPeakDeltaAmplitude() {
        return (double) _maxPeakDeltaAmplitudeMin / this.getDivider(OrientationEnum.VERTICAL);
    }

    public double getMaxMaxPeakDeltaAmplitude() {
        return (double) _maxPeakDeltaAmplitudeMax / this.getDivider(OrientationEnum.VERTICAL);
    }


    public long getMaxMinPeakDeltaAmplitudeLongValue() {
        return _maxMinPeakDeltaAmplitude;
    }

    public double getMaxMinPeakDeltaAmplitude() {
        return (double) _maxMinPeakDeltaAmplitude / this.getDivider(OrientationEnum.VERTICAL);
    }

    public void setMaxMinPeakDeltaAmplitudeLongValue(long value) {
        if (_maxMinPeakDeltaAmplitude != value) {
            _maxMinPeakDeltaAmplitude = value;
            this.sendSettingsChangeMessage();
            this.sendNeedSaveMessage();
        }
    }

    public void setMaxMinPeakDeltaAmplitude(double doubleValue) {
        setMaxMinPeakDeltaAmplitudeLongValue(Math.round(doubleValue * this.getDivider(OrientationEnum.VERTICAL)));
    }

    public double getMinMaxMinPeakDeltaAmplitude() {
        return (double) _maxMinPeakDeltaAmplitudeMin / this.getDivider(OrientationEnum.VERTICAL);
    }

    public double getMaxMaxMinPeakDeltaAmplitude() {
        return (double) _maxMinPeakDeltaAmplitudeMax / this.getDivider(OrientationEnum.VERTICAL);
    }

    /**
     * The same value as getAmplitudeRefLevel.
     */
    public double getRef() {
        long max = this.getMax(OrientationEnum.VERTICAL);
        return (double) max / this.getDivider(OrientationEnum.VERTICAL);
    }

    /**
     * Both sweep values announce themselves under "swp".
     */
    public void setSwp(long value) {
        if (_swp != value) {
            _swp = value;
            this.sendViewInfoChangeMessage("swp");
        }
    }

    public long getSwp() {
        return _swp;
    }

    public void setPts(long value) {
        if (_pts != value) {
            _pts = value;
            this.sendViewInfoChangeMessage("swp");
        }
    }

    public long getPts() {
        return _pts;
    }


    public long getFileRefOffsetLongValue() {
        return _fileRefOffset;
    }

    public double getFileRefOffset() {
        return (double) _fileRefOffset / this.getDivider(OrientationEnum.VERTICAL);
    }

    /**
     * Only the view info changes; no save request, because file values are not saved.
     */
    public void setFileRefOffsetLongValue(long value) {
        if (_fileRefOffset != value) {
            _fileRefOffset = value;
            this.sendViewInfoChangeMessage("refOffset");
        }
    }

    public void setFileRefOffset(double doubleValue) {
        setFileRefOffsetLongValue(Math.round(doubleValue * this.getDivider(OrientationEnum.VERTICAL)));
    }

    public long getFileFrequencyOffsetLongValue() {
        return _fileFrequencyOffset;
    }

    public double getFileFrequencyOffset() {
        return (double) _fileFrequencyOffset / this.getDivider(OrientationEnum.HORIZONTAL);
    }

    /**
     * View info only, as for the file ref offset.
     */
    public void setFileFrequencyOffsetLongValue(long value) {
        if (_fileFrequencyOffset != value) {
            _fileFrequencyOffset = value;
            this.sendViewInfoChangeMessage("frequencyOffset");
        }
    }

    public void setFileFrequencyOffset(double doubleValue) {
        setFileFrequencyOffsetLongValue(Math.round(doubleValue * this.getDivider(OrientationEnum.HORIZONTAL)));
    }


    public long getFileAttenuationLongValue() {
        return _fileAttenuation;
    }

    public double getFileAttenuation() {
        return (double) _fileAttenuation / this.getDivider(OrientationEnum.VERTICAL);
    }

    /**
     * View info only, as for the file offsets.
     */
    public void setFileAttenuationLongValue(long value) {
        if (_fileAttenuation != value) {
            _fileAttenuation = value;
            sendViewInfoChangeMessage("att");
        }
    }

    //region Update stream


    public void initUpdateStreamEventHandler(Handler updateStreamEventHandler) {
        _updateStreamEventHandler = updateStreamEventHandler;
    }

    /**
     * what 1 to the single handler, then NEED_UPDATE to each listed one.
     */
    public void sendUpdateStreamEventMessage() {
        if (_updateStreamEventHandler != null) {
            _updateStreamEventHandler.sendEmptyMessage(1);
        }
        sendEventMessage(_updateStreamEventHandlers, UpdateStreamEventEnum.NEED_UPDATE);
    }
    //endregion

    public void startStreamTack() {
        // Does nothing without a data manager.
        if (_dataManager != null) {
            _dataManager.startStreamTack();
        }
    }

    //region Mute mode

    public void setMuteMode(boolean value) {
        // Turning mute off sends one settings change to catch up; save requests dropped while
        // muted are not replayed.
        if (_muteMode && !value) {
            sendSettingsChangeMessage();
        }
        _muteMode = value;
    }
    //endregion

    //region Settings changed event handler


    public void initSettingsChangedHandler(Handler settingsChangedHandler) {
        _settingsChangedHandler = settingsChangedHandler;
    }

    private void sendSettingsChangeMessage() {
        // Dropped while muted.
        if (_settingsChangedHandler != null && !_muteMode) {
            _settingsChangedHandler.sendEmptyMessage(0);
        }
    }
    //endregion

    //region Need update menu handler

    public void initNeedUpdateMenuHandler(Handler needUpdateMenuHandler) {
        _needUpdateMenuHandler = needUpdateMenuHandler;
    }

    private void sendNeedUpdateMenuMessage() {
        if (_needUpdateMenuHandler != null) {
            // what 3 tells the menu to rebuild.
            _needUpdateMenuHandler.sendEmptyMessage(3);
        }
    }
    //endregion

    //region View Info changed event handler

    public void initViewInfoChangedHandler(Handler viewInfoChangedHandler) {
        _viewInfoChangedHandler = viewInfoChangedHandler;
    }

    /**
     * what 2 with the name under "viewInfoParamName" in the bundle; the receiver reads it with
     * getString.
     */
    public void sendViewInfoChangeMessage(String paramName) {
        if (_viewInfoChangedHandler != null) {
            Message message = _viewInfoChangedHandler.obtainMessage(2);
            Bundle bundle = new Bundle();
            bundle.putString("viewInfoParamName", paramName);
            message.setData(bundle);
            _viewInfoChangedHandler.sendMessage(message);
        }
    }
    //endregion

    //region Min

    public PointL getMin() {
        // A new PointL with both offsets added, so changing it does not change the settings; null
        // _min gives (0, 0) without offsets.
        return _min == null ? new PointL(0, 0) : new PointL(_min.x + getFrequencyOffsetLongValue(), _min.y + getRefOffsetLongValue());
    }

    public long getMin(int orientation) {
        return _min == null ? 0 : orientation == OrientationEnum.HORIZONTAL ? _min.x + getFrequencyOffsetLongValue() : _min.y + getRefOffsetLongValue();
    }

    public void setMin(PointL min) {
        setMin(OrientationEnum.HORIZONTAL, min.x);
        setMin(OrientationEnum.VERTICAL, min.y);
    }

    /**
     * Takes off the offset current now: min 1800 MHz with offset 10 MHz stores 1790 MHz.
     */
    public void setMin(int orientation, long min) {
        if (_min == null) {
            _min = new PointL(0, 0);
        }
        if (orientation == OrientationEnum.HORIZONTAL) {
            _min.x = min - getFrequencyOffsetLongValue();
        } else {
            _min.y = min - getRefOffsetLongValue();
        }
    }
    //endregion

    //region Max
    public PointL getMax() {
        // A new PointL from the two derived tops.
        return new PointL(getMax(OrientationEnum.HORIZONTAL), getMax(OrientationEnum.VERTICAL));
    }

    /**
     * round(step × count / scale) + min: vertical defaults give 1000 × 8 / 1 - 11000 = -3000.
     */
    public long getMax(int orientation) {
        long step = getDefaultStep(orientation);
        double stepCount = getDefaultStepCount(orientation);
        double scaleFactor = getScaleFactor(orientation);
        long minimum = getMin(orientation);

        return Math.round(step * stepCount / scaleFactor) + minimum;
    }

    public void setMax(PointL max) {
        setMax(OrientationEnum.HORIZONTAL, max.x);
        setMax(OrientationEnum.VERTICAL, max.y);
    }

    /**
     * Puts the bottom one step count below max using the chosen step, not the default: step 1000
     * with max -3000 gives -11000. Only the vertical axis is clamped at its limit.
     */
    public void setMax(int orientation, long max) {
        long step = getStep(orientation);
        double stepCount = getDefaultStepCount(orientation);

        if (orientation == OrientationEnum.HORIZONTAL) {
            setMin(orientation, Math.round(max - (step * stepCount)));
        } else {
            setMin(orientation, Math.round(max - (step * stepCount)));

            if (getMin(OrientationEnum.VERTICAL) < getMinLimit(OrientationEnum.VERTICAL)) {
                setMin(orientation, getMinLimit(OrientationEnum.VERTICAL));
            }
        }
    }
//endregion

    //region Min Limit

    public PointL getMinLimit() {
        // Always the live limits plus offsets, never the file ones.
        return new PointL(_minLimit.x + getFrequencyOffsetLongValue(), _minLimit.y + getRefOffsetLongValue());
    }

    public long getMinLimit(int orientation) {
        // While the generator limits apply, the vertical axis uses them plus the ref offset.
        if (useGeneratorLimit(orientation))
            return _generatorMinLimit.y + getRefOffsetLongValue();
        return getMinLimit(orientation, false);
    }

    /**
     * absolute false uses the file limits while a file or a merge is shown. The offsets are added
     * in every case.
     */
    public long getMinLimit(int orientation, boolean absolute) {
        return _minLimit == null ? 0 :
                !absolute && (getFileLoaded() || getActiveFrequencyMerge() != null) ? (orientation == OrientationEnum.HORIZONTAL ? _fileMinLimit.x + getFrequencyOffsetLongValue() : _fileMinLimit.y + getRefOffsetLongValue()) :
                        orientation == OrientationEnum.HORIZONTAL ? _minLimit.x + getFrequencyOffsetLongValue() : _minLimit.y + getRefOffsetLongValue();
    }

    //endregion

    //region Max Limit


    public long getMaxLimit(int orientation) {
        // Same generator override as getMinLimit, for the top.
        if (useGeneratorLimit(orientation))
            return _generatorMaxLimit.y + getRefOffsetLongValue();
        return getMaxLimit(orientation, false);
    }


    /**
     * Mirror of getMinLimit(orientation, absolute) for the top.
     */
    public long getMaxLimit(int orientation, boolean absolute) {
        return _maxLimit == null ? 0 :
                !absolute && (getFileLoaded() || getActiveFrequencyMerge() != null) ? (orientation == OrientationEnum.HORIZONTAL ? _fileMaxLimit.x + getFrequencyOffsetLongValue() : _fileMaxLimit.y + getRefOffsetLongValue()) :
                        orientation == OrientationEnum.HORIZONTAL ? _maxLimit.x + getFrequencyOffsetLongValue() : _maxLimit.y + getRefOffsetLongValue();
    }
    //endregion

    //region Min Span


    public long getMinSpan(int orientation) {
        // Spans carry no offset, since both ends shift alike.
        return _minSpan == null ? 0 : orientation == OrientationEnum.HORIZONTAL ? _minSpan.x : _minSpan.y;
    }

    //endregion

    //region Max Span


    public long getMaxSpan(int orientation) {
        // The smaller of the max span and what is shown: a loaded file's range, or for the
        // frequency axis the merge's total length. A 15 MHz merge gives 15 MHz; a 2000 MHz file
        // range gives 1000 MHz.
        return _maxSpan == null ? 0 :
                getFileLoaded() ? (orientation == OrientationEnum.HORIZONTAL ? !(_maxSpan.x < _fileMaxLimit.x - _fileMinLimit.x) ? _fileMaxLimit.x - _fileMinLimit.x : _maxSpan.x
                        : !(_maxSpan.y < _fileMaxLimit.y - _fileMinLimit.y) ? _fileMaxLimit.y - _fileMinLimit.y : _maxSpan.y) :
                        orientation == OrientationEnum.HORIZONTAL && getActiveFrequencyMerge() != null ? !(_maxSpan.x < getActiveFrequencyMergeTotalLength()) ? getActiveFrequencyMergeTotalLength() : _maxSpan.x :
                                orientation == OrientationEnum.HORIZONTAL ? _maxSpan.x :
                                        _maxSpan.y;
    }
    //endregion

    //region Scale Factor

    public PointD getScaleFactor() {
        // The live object, so a caller's change alters the zoom directly.
        return _scaleFactor == null ? new PointD(1, 1) : _scaleFactor;
    }

    public double getScaleFactor(int orientation) {
        return _scaleFactor == null ? 1 : orientation == OrientationEnum.HORIZONTAL ? _scaleFactor.x : _scaleFactor.y;
    }

    public void setScaleFactor(PointD scaleFactor) {
        setScaleFactor(OrientationEnum.HORIZONTAL, scaleFactor.x);
        setScaleFactor(OrientationEnum.VERTICAL, scaleFactor.y);
    }

    /**
     * Sends no message; callers announce the new window themselves.
     */
    public void setScaleFactor(int orientation, double scaleFactor) {
        if (_scaleFactor == null) {
            _scaleFactor = new PointD(1, 1);
        }

        if (getScaleFactor(orientation) != scaleFactor) {
            if (orientation == OrientationEnum.HORIZONTAL) {
                if (_scaleFactor.x != scaleFactor) {
                    _scaleFactor.x = scaleFactor;
                }
            } else {
                if (_scaleFactor.y != scaleFactor) {
                    _scaleFactor.y = scaleFactor;
                }
            }
        }
    }
    //endregion

    //region Step

    public PointL getStep() {
        // The live object, not a copy.
        return _step == null ? new PointL(0, 0) : _step;
    }

    /**
     * null falls back to the default step.
     */
    public long getStep(int orientation) {
        return _step == null ? getDefaultStep(orientation) : orientation == OrientationEnum.HORIZONTAL ? _step.x : _step.y;
    }

    /**
     * A vertical step change announces "scale"; the horizontal one is silent.
     */
    public void setStep(int orientation, long step) {
        if (_step == null) {
            _step = new PointL(0, 0);
        }
        if (orientation == OrientationEnum.HORIZONTAL) {
            _step.x = step;
        } else {
            _step.y = step;
            sendViewInfoChangeMessage("scale");
        }
    }
    //endregion

    //region Default Step

    public PointL getDefaultStep() {
        return _defaultStep == null ? new PointL(0, 0) : _defaultStep;
    }

    public long getDefaultStep(int orientation) {
        return _defaultStep == null ? 0 : orientation == OrientationEnum.HORIZONTAL ? _defaultStep.x : _defaultStep.y;
    }

    //endregion

    //region Default Step Count

    public PointD getDefaultStepCount() {
        return _defaultStepCount == null ? new PointD(0, 0) : _defaultStepCount;
    }

    /**
     * null gives 5 steps.
     */
    public double getDefaultStepCount(int orientation) {
        return _defaultStepCount == null ? 5 : orientation == OrientationEnum.HORIZONTAL ? _defaultStepCount.x : _defaultStepCount.y;
    }
    //endregion

    //region Stepped

    public boolean getStepped(int orientation) {
        // null counts as not stepped.
        return _stepped != null && (orientation == OrientationEnum.HORIZONTAL ? _stepped.x : _stepped.y);
    }
    //endregion

    //region Max Vertical Line Count

    public int getMaxVerticalLineCount() {
        return _maxVerticalLineCount;
    }

    //endregion

    //region Max Horizontal Line Count

    public int getMaxHorizontalLineCount() {
        return _maxHorizontalLineCount;
    }
    //endregion

    //region Grid Line Count

    public int getHorizontalGridLineCount() {
        return _horizontalGridLineCount;
    }


    public int getVerticalGridLineCount() {
        return _verticalGridLineCount;
    }

    //endregion

    //region Big Segmentation Length

    public double getBigSegmentationLength() {
        return _bigSegmentationLength;
    }
    //endregion

    //region Middle Segmentation Length

    public double getMiddleSegmentationLength() {
        return _middleSegmentationLength;
    }
    //endregion

    //region Min Segmentation Length

    public double getMinSegmentationLength() {
        return _minSegmentationLength;
    }
    //endregion

    //region Divider


    public long getDivider(int orientation) {
        // Any value other than HORIZONTAL gives the vertical divider.
        return orientation == OrientationEnum.HORIZONTAL ? _divider.x : _divider.y;
    }
    //endregion

    //region Step Arrays


    public int getStepArrayLength(int orientation) {
        return orientation == OrientationEnum.HORIZONTAL ? _xStepArray.size() : _yStepArray.size();
    }

    public long getStepArrayValue(int orientation, int index) {
        // An index outside the array throws IndexOutOfBoundsException.
        return orientation == OrientationEnum.HORIZONTAL ? _xStepArray.get(index) : _yStepArray.get(index);
    }

    //endregion

    //region No Signal Amplitude Level

    public long getNoSignalAmplitudeLevel() {
        return _noSignalAmplitudeLevel;
    }

//endregion

    //region Absolute margin

    public Margin getAbsMargin() {
        return _absMargin;
    }

    /**
     * Announced as "margin", like the total margin.
     */
    public void setAbsMargin(Margin absMargin) {
        _absMargin = absMargin;
        sendViewInfoChangeMessage("margin");
    }
//endregion

    //region Handlers

    public void initSaveHandler(Handler saveHandler) {
        _needSaveHandler = saveHandler;
    }
    //endregion

    //region Settings
    public void saveSettings() {
        // Subject to the same mute and file checks as every save request.
        sendNeedSaveMessage();
    }

    private void sendNeedSaveMessage() {
        // No save while muted or while a file is loaded; what 1 with an empty bundle.
        if (_needSaveHandler != null && !_muteMode && !getFileLoaded()) {
            Message message = _needSaveHandler.obtainMessage(1);
            Bundle bundle = new Bundle();
            message.setData(bundle);
            _needSaveHandler.sendMessage(message);
        }
    }
//endregion

    //region File

    public boolean getFileLoaded() {
        // A loaded file is simply a non-null _loadedFile.
        return _loadedFile != null;
    }

    public File getLoadedFile() {
        return _loadedFile;
    }

    /**
     * Compares names only, not paths.
     */
    public boolean isLoadedFile(String fileName) {
        return _loadedFile != null && _loadedFile.getName().contentEquals(fileName);
    }

    /**
     * ProgramModeManager hears of the change first. Unloading announces the four values whose
     * getters switch back to the live ones. No settings change or save request is sent.
     */
    public void setLoadedFile(File file) {
        _loadedFile = file;
        if (_loadedFile == null)
            ProgramModeManager.getInstance().onFileUnloaded();
        else
            ProgramModeManager.getInstance().onFileLoaded();
        if (_loadedFile == null) {
            sendViewInfoChangeMessage("att");
            sendViewInfoChangeMessage("ref");
            sendViewInfoChangeMessage("refOffset");
            sendViewInfoChangeMessage("frequencyOffset");
        }
    }

    public void setFileAttenuation(double doubleValue) {
        setFileAttenuationLongValue(Math.round(getDivider(OrientationEnum.VERTICAL) * doubleValue));
    }


    public int getFileTraceType() {
        return _fileTraceType;
    }

    public void setFileTraceType(int traceType) {
        _fileTraceType = traceType;
    }


    /**
     * _fileMinLimit must exist, which initDefaultValues ensures.
     */
    public void setFileMinLimit(int orientation, long value) {
        if (orientation == OrientationEnum.HORIZONTAL) {
            _fileMinLimit.x = value;
        } else {
            _fileMinLimit.y = value;
        }
    }


    public void setFileMaxLimit(int orientation, long value) {
        if (orientation == OrientationEnum.HORIZONTAL) {
            _fileMaxLimit.x = value;
        } else {
            _fileMaxLimit.y = value;
        }
    }

//endregion

    //region RootMode

    public void changeRootMode() {
        // Each call flips the mode; nothing is sent.
        _rootMode = !_rootMode;
    }

    public boolean getRootMode() {
        return _rootMode;
    }
//endregion

    //region GraphBackgroundColor


    public void setGraphBackgroundColor(Color4f value) {
        _graphBackgroundColor = value;
    }

    public Color4f getGraphBackgroundColor() {
        return _graphBackgroundColor;
    }

    //endregion


    public int getDrawerLockMode() {
        return _drawerLockMode;
    }

    /**
     * Only stored; no messages.
     */
    public void setDrawerLockMode(int lockMode) {
        _drawerLockMode = lockMode;
    }

    //region UpdateParts


    public int getUpdatePartsSize() {
        return _updatePartsSize;
    }

    /**
     * Leaving update mode sends one settings change.
     */
    public void setUpdateMode(boolean value) {
        if (_updateMode && !value) {
            sendSettingsChangeMessage();
        }
        _updateMode = value;
    }

    public boolean getUpdateMode() {
        return _updateMode;
    }

    /**
     * Leaving reboot mode sends a settings change. Every call sends one version-update event: 1
     * for off, even when it was already off, and 0 for on.
     */
    public void setRebootMode(boolean value) {
        if (_rebootMode && !value) {
            sendSettingsChangeMessage();
        }
        _rebootMode = value;
        if (!_rebootMode) {
            sendNewVersionUpdateCompleteEventMessage();
        } else {
            sendNewVersionUpdateEventMessage();
        }
    }

    public boolean getRebootMode() {
        return _rebootMode;
    }

    public int getUpdatePartsCount() {
        return _updatePartsCount;
    }

    /**
     * Also sends version-update event 0.
     */
    public void setUpdatePartsCount(int value) {
        _updatePartsCount = value;
        sendNewVersionUpdateEventMessage();
    }

    public int getCurrentUpdatePartsIndex() {
        return _currentUpdatePartsIndex;
    }

    /**
     * Reaching the count sets reboot mode directly, without setRebootMode's events. Count 10
     * reached at index 10 sends event 0 once.
     */
    public void setCurrentUpdatePartsIndex(int value) {
        _currentUpdatePartsIndex = value;
        if (_currentUpdatePartsIndex == _updatePartsCount) {
            _rebootMode = true;
        }
        sendNewVersionUpdateEventMessage();
    }

//endregion


    public void initNewVersionUpdateEventHandler(Handler newVersionUpdateEventHandler) {
        _newVersionUpdateEventHandler = newVersionUpdateEventHandler;
    }

    /**
     * Dropped without a handler.
     */
    private void sendNewVersionUpdateEventMessage() {
        if (_newVersionUpdateEventHandler != null) {
            _newVersionUpdateEventHandler.sendEmptyMessage(0);
        }
    }

    private void sendNewVersionUpdateCompleteEventMessage() {
        if (_newVersionUpdateEventHandler != null) {
            _newVersionUpdateEventHandler.sendEmptyMessage(1);
        }
    }

    //region Calibration List Index

    public void setCalibrationFrequencyListIndex(int index) {
        // Only a save request; these indexes drive no redraw.
        if (_calibrationFrequencyListIndex != index) {
            _calibrationFrequencyListIndex = index;
            sendNeedSaveMessage();
        }
    }

    public int getCalibrationFrequencyListIndex() {
        return _calibrationFrequencyListIndex;
    }


    public void setCalibrationAmplitudeListIndex(int index) {
        if (_calibrationAmplitudeListIndex != index) {
            _calibrationAmplitudeListIndex = index;
            sendNeedSaveMessage();
        }
    }

    public int getCalibrationAmplitudeListIndex() {
        return _calibrationAmplitudeListIndex;
    }


    public void setGeneratorCalibrationFrequencyListIndex(int index) {
        if (_generatorCalibrationFrequencyListIndex != index) {
            _generatorCalibrationFrequencyListIndex = index;
            sendNeedSaveMessage();
        }
    }

    public int getGeneratorCalibrationFrequencyListIndex() {
        return _generatorCalibrationFrequencyListIndex;
    }


    public void setGeneratorCalibrationAmplitudeListIndex(int index) {
        if (_generatorCalibrationAmplitudeListIndex != index) {
            _generatorCalibrationAmplitudeListIndex = index;
            sendNeedSaveMessage();
        }
    }

    public int getGeneratorCalibrationAmplitudeListIndex() {
        return _generatorCalibrationAmplitudeListIndex;
    }

    //endregion

    //region Calibration Flag

    public void setCalibrationFlag(boolean value) {
        // Only a change rebuilds the stream.
        if (_calibrationFlag != value) {
            _calibrationFlag = value;
            // A short test lasts one calibration run.
            if (!_calibrationFlag)
                _shortTestFlag = false;
            sendUpdateStreamEventMessage();
        }
    }

    public boolean getCalibrationFlag() {
        return _calibrationFlag;
    }
    //endregion

    public void setADCCalibrationFlag(boolean value) {
        // No messages.
        _adcCalibrationFlag = value;
    }

    public boolean getADCCalibrationFlag() {
        return _adcCalibrationFlag;
    }

    //region Calibration Data


    public void sendCalibrationUpdated() {
        // Only refreshes the menu.
        sendNeedUpdateMenuMessage();
    }

    /**
     * Sends only the entries marked changed; with none, nothing is written. _calibrationList must
     * already be loaded.
     */
    public void writeCalibration() {
        ArrayList<CalibrationData> collection = new ArrayList<>();
        for (int i = 0; i < _calibrationList.size(); i++) {
            CalibrationData entry = _calibrationList.get(i);
            if (entry.changed) {
                collection.add(entry);
            }
        }
        if (collection.size() != 0) {
            _dataManager.writeCalibration(_writeCalibrationHandler, collection);
        }
    }


    /**
     * The reset handler empties the cache and reads it again.
     */
    public void calibrationReset() {
        _dataManager.calibrationListReset(_calibrationListResetHandler);
    }



    public Version getMinDeviceVersion() {
        return _minDeviceVersion;
    }
//endregion

    //region Diagnostics


    public void initDiagnosticsHandler(Handler handler) {
        // Also hands the data manager the forwarding handler, so both must be ready.
        _diagnosticsHandler = handler;
        _dataManager.initDiagnosticsHandler(_dataManagerDiagnosticsHandler);
    }

    public void initDiagnosticsMessagesHandler(Handler handler) {
        _diagnosticsMessagesHandler = handler;
    }

    /**
     * Dropped without a handler.
     */
    private void sendDiagnosticsMessage(int event) {
        if (_diagnosticsHandler != null) {
            _diagnosticsHandler.sendEmptyMessage(event);
        }
    }

    private void sendDiagnosticsMessage(String message) {
        if (_diagnosticsMessagesHandler != null) {
            // The text travels in obj with what 2; arg1 0 makes each reply line a new console
            // line, and arg2 is unused (-1).
            _diagnosticsMessagesHandler.obtainMessage(2, 0, -1, message).sendToTarget();
        }
    }

    /**
     * what 3 clears the console.
     */
    public void clearDiagnosticsConsole() {
        if (_diagnosticsMessagesHandler != null) {
            _diagnosticsMessagesHandler.sendEmptyMessage(3);
        }
    }

    /**
     * Replies arrive through _dataManagerDiagnosticsHandler.
     */
    public void startDiagnostics() {
        _dataManager.startDiagnostics();
    }

    //endregion

    //region Log switches

    /**
     * Switches for the diagnostic logging of the classes that read them; all off.
     */
    public static final boolean CALIBRATION_GRAPH_COMPONENT_LOG_ENABLE = false;
    public static final boolean DATA_MANAGER_LOG_ENABLE = false;
    public static final boolean DATA_MANAGER_LOG_GET_VOLTAGE_ENABLE = false;
    public static final boolean DATA_MANAGER_LOG_STREAM_ENABLE = false;
    public static final boolean REQUEST_GENERATOR_LOG_ENABLE = false;
    public static final boolean SERVER_REQUEST_MANAGER_LOG_ENABLE = false;
    public static final boolean TOUCH_EVENTS_LOG_ENABLE = false;
    //endregion

    //region Handler lists

    /**
     * A handler is registered once; adding it again changes nothing.
     */
    private static void addHandler(ArrayList<Handler> handlers, Handler handler) {
        // null and handlers already in the list are ignored; the lock is the list itself.
        synchronized (handlers) {
            if (handler != null && !handlers.contains(handler)) {
                handlers.add(handler);
            }
        }
    }

    /**
     * Removes one occurrence by equals, under the list's lock.
     */
    private static void removeHandler(ArrayList<Handler> handlers, Handler handler) {
        synchronized (handlers) {
            handlers.remove(handler);
        }
    }

    /**
     * Sends the event to every registered handler in registration order. A handler may add or
     * remove handlers while it runs.
     */
    private static void sendEventMessage(ArrayList<Handler> handlers, int event) {
        ArrayList<Handler> receivers;
        synchronized (handlers) {
            // Sending from a snapshot lets a receiver add or remove handlers while it runs.
            receivers = new ArrayList<>(handlers);
        }
        for (int i = 0; i < receivers.size(); i++) {
            receivers.get(i).sendEmptyMessage(event);
        }
    }

    /**
     * Dropped when null.
     */
    private static void sendEventMessage(Handler handler, int event) {
        if (handler != null) {
            handler.sendEmptyMessage(event);
        }
    }

    /**
     * Event lists, each guarded by its own monitor; handlers are kept in registration order.
     */
    private final ArrayList<Handler> _updateStreamEventHandlers = new ArrayList<>();
    private final ArrayList<Handler> _updateVoltageHandlers = new ArrayList<>();
    private final ArrayList<Handler> _trackingGeneratorStateChangeHandlers = new ArrayList<>();
    private final ArrayList<Handler> _featuresListCommitEventHandlers = new ArrayList<>();
    private final ArrayList<Handler> _featuresTrialLeftUpdatedEventHandlers = new ArrayList<>();
    private final ArrayList<Handler> _frequencyMergesSplitViewUpdatedEventHandlers = new ArrayList<>();
    private final ArrayList<Handler> _frequencyMergesSplitRefLevelUpdatedEventHandlers = new ArrayList<>();
    private final ArrayList<Handler> _showPanelOnSplitViewChangeHandlers = new ArrayList<>();
    private final ArrayList<Handler> _activeFrequencyMergeChangeHandlers = new ArrayList<>();

    /**
     * Single receivers; setting one replaces the previous one.
     */
    private Handler _enterSecretKeyHandler;
    private Handler _versionChangedHandler;
    private Handler _needUpdateMarkersHandler;
    private Handler _regionsLocationUpdatedEventHandler;

    /**
     * Each handler gets what 1 (UpdateStreamEventEnum.NEED_UPDATE) whenever the scan request has
     * to be rebuilt.
     */
    public void addUpdateStreamEventHandler(Handler handler) {
        addHandler(_updateStreamEventHandlers, handler);
    }

    /**
     * Each handler gets what 5 (UPDATE_VOLTAGE_COMPLETE) after a voltage block was read.
     */
    public void addUpdateVoltageHandler(Handler handler) {
        addHandler(_updateVoltageHandlers, handler);
    }

    /**
     * Only removes; a handler that was never added is ignored.
     */
    public void removeUpdateVoltageHandler(Handler handler) {
        removeHandler(_updateVoltageHandlers, handler);
    }

    /**
     * Each handler gets what 14 when the tracking generator or the generator is switched, the
     * measurement type changes, or a normalization starts, stops, completes or is reset.
     */
    public void addTrackingGeneratorStateChangeHandler(Handler handler) {
        addHandler(_trackingGeneratorStateChangeHandlers, handler);
    }

    /**
     * Event 14 to every registered handler.
     */
    public void sendTrackingGeneratorStateChangeMessage() {
        sendEventMessage(_trackingGeneratorStateChangeHandlers, SettingsManagerEventEnum.TRACKING_GENERATOR_STATE_CHANGE);
    }

    /**
     * Each handler gets what 15 when the device has reported its features list.
     */
    public void addFeaturesListCommitEventHandler(Handler handler) {
        addHandler(_featuresListCommitEventHandlers, handler);
    }

    /**
     * Each handler gets what 16 when the device has reported the trials left.
     */
    public void addFeaturesTrialLeftUpdatedEventHandler(Handler handler) {
        addHandler(_featuresTrialLeftUpdatedEventHandlers, handler);
    }

    /**
     * Each handler gets what 17 when split view is switched.
     */
    public void addFrequencyMergesSplitViewUpdatedEventHandler(Handler handler) {
        addHandler(_frequencyMergesSplitViewUpdatedEventHandlers, handler);
    }

    /**
     * Each handler gets what 18 when split reference levels are switched.
     */
    public void addFrequencyMergesSplitRefLevelUpdatedEventHandler(Handler handler) {
        addHandler(_frequencyMergesSplitRefLevelUpdatedEventHandlers, handler);
    }

    /**
     * Each handler gets what 20 when the left or bottom panel of split view is switched.
     */
    public void addShowPanelOnSplitViewChangeHandler(Handler handler) {
        addHandler(_showPanelOnSplitViewChangeHandlers, handler);
    }

    /**
     * Clears every panel handler, both the left and the bottom ones.
     */
    public void removeAllShowLeftPanelOnSplitViewChangeHandlers() {
        synchronized (_showPanelOnSplitViewChangeHandlers) {
            _showPanelOnSplitViewChangeHandlers.clear();
        }
    }

    /**
     * Each handler gets what 21 when another frequency merge becomes active or none is.
     */
    public void addActiveFrequencyMergeChangeHandler(Handler handler) {
        addHandler(_activeFrequencyMergeChangeHandlers, handler);
    }

    public void removeAllActiveFrequencyMergeChangeHandlers() {
        synchronized (_activeFrequencyMergeChangeHandlers) {
            _activeFrequencyMergeChangeHandlers.clear();
        }
    }

    /**
     * The handler gets what 10 after a secret key was entered; one handler at a time.
     */
    public void initEnterSecretKeyHandler(Handler handler) {
        _enterSecretKeyHandler = handler;
    }

    /**
     * The handler gets what 12 when the device version was read or reset; one handler at a time.
     */
    public void initVersionChangedHandler(Handler handler) {
        _versionChangedHandler = handler;
    }

    /**
     * Dropped when no version handler was set.
     */
    private void sendVersionChangedMessage() {
        sendEventMessage(_versionChangedHandler, SettingsManagerEventEnum.VERSION_CHANGED);
    }

    /**
     * The handler gets what 13 when the markers must be drawn again; one handler at a time.
     */
    public void initNeedUpdateMarkersHandler(Handler handler) {
        _needUpdateMarkersHandler = handler;
    }

    /**
     * The handler gets what 19 when the regions location changes; one handler at a time.
     */
    public void setRegionsLocationUpdatedEventHandler(Handler handler) {
        _regionsLocationUpdatedEventHandler = handler;
    }
    //endregion

    //region Components

    private IDialogManager _dialogManager;
    /**
     * Made lazily by getTrackingSettings.
     */
    private TrackingSettings _trackingSettings;

    /**
     * Keeps the dialog manager and hands this settings manager to it, so its dialogs can show.
     */
    public void initDialogManager(IDialogManager dialogManager) {
        _dialogManager = dialogManager;
        if (_dialogManager != null) {
            _dialogManager.initSettingsManager(this);
        }
    }

    /**
     * Null until initDialogManager ran.
     */
    public IDialogManager getDialogManager() {
        return _dialogManager;
    }

    /**
     * The tracking settings are made on the first call, with this settings manager handed in, and
     * the same object is returned from then on.
     */
    public TrackingSettings getTrackingSettings() {
        if (_trackingSettings == null) {
            _trackingSettings = new TrackingSettings();
            _trackingSettings.setSettingsManager(this);
        }
        return _trackingSettings;
    }

    /**
     * Applies the current span again, so the scale factor, the clamping to the limits and the view
     * info follow settings restored without messages.
     */
    public void updateSpan() {
        setSpanLongValue(getSpanLongValue(), false);
    }

    /**
     * False here; a desktop build says true and then clamps zoom gestures at the span limits.
     */
    public boolean getIsDesktopVersion() {
        return false;
    }

    /**
     * Pinch zoom of the amplitude axis is allowed.
     */
    public boolean getVerticalScaleEnable() {
        return true;
    }
    //endregion

    //region Root directory defaults

    /**
     * The root directories start here. The platform build overrides these hooks with its storage
     * path; the base gives the user's home directory.
     */
    public String getFileRootDirectoryDefault() {
        return System.getProperty("user.home");
    }

    public String getPresetRootDirectoryDefault() {
        return System.getProperty("user.home");
    }

    public String getRegionRootDirectoryDefault() {
        return System.getProperty("user.home");
    }

    public String getFrequencyMergesRootDirectoryDefault() {
        return System.getProperty("user.home");
    }

    public String getTrackingGeneratorPresetRootDirectoryDefault() {
        return System.getProperty("user.home");
    }

    public String getTrackingGeneratorPresetRootDirectory() {
        return _trackingGeneratorPresetRootDirectory;
    }

    /**
     * Like the other root directories, only a different text requests a save.
     */
    public void setTrackingGeneratorPresetRootDirectory(String value) {
        if (_trackingGeneratorPresetRootDirectory == null || !_trackingGeneratorPresetRootDirectory.contentEquals(value)) {
            _trackingGeneratorPresetRootDirectory = value;
            sendNeedSaveMessage();
        }
    }
    //endregion

    //region Frequency bands

    private final FrequencyBandsCreator _frequencyBandsCreator = new FrequencyBandsCreator();
    /**
     * Passed to FrequencyBandsCreator by initFrequencyBands.
     */
    private String _regionsLocation;

    /**
     * Replaces the bands with those of the regions location: the global bands, then the bands of
     * the location and of each parent location. Band ids equal their index in the new list.
     */
    public void initFrequencyBands() {
        // The bands are built in _divider.x units, like the rest of the axis. setRegions requests
        // a save; the settings change follows.
        setRegions(_frequencyBandsCreator.initFrequencyBandsList(_regionsLocation, _divider.x));
        sendSettingsChangeMessage();
    }

    /**
     * The live list, saved and restored as it is.
     */
    public ArrayList<FrequencyBand> getFrequencyBands() {
        // The same live list as getRegions.
        return getRegions();
    }

    /**
     * Keeps the given list, as restored, with its ids, and recomputes the display rows.
     */
    public void setFrequencyBands(ArrayList<FrequencyBand> frequencyBands) {
        setRegions(frequencyBands);
    }

    public void clearFrequencyBands() {
        clearRegions();
    }

    /**
     * The band gets an id one above the largest one and a title if it has none.
     */
    public void addFrequencyBand(FrequencyBand frequencyBand) {
        addRegion(frequencyBand);
    }

    /**
     * Adds a copy named "... (copy)" and returns it.
     */
    public FrequencyBand copyFrequencyBand(FrequencyBand frequencyBand) {
        return copyRegion(frequencyBand);
    }

    /**
     * Removes the active band, if any.
     */
    public void removeFrequencyBand() {
        removeRegion();
    }

    public void removeFrequencyBand(FrequencyBand frequencyBand) {
        removeRegion(frequencyBand);
    }

    /**
     * Null when no band has this id.
     */
    public FrequencyBand getFrequencyBandById(int id) {
        return getRegionById(id);
    }

    /**
     * The Region* settings act on this band; -1 selects none.
     */
    public void setActiveFrequencyBand(int id) {
        setActiveRegion(id);
    }

    public ArrayList<FrequencyBand> getFrequencyBandsFromFile() {
        return getRegionsFromFile();
    }

    public void addFrequencyBandFromFile(FrequencyBand frequencyBand) {
        addRegionFromFile(frequencyBand);
    }

    public void clearFrequencyBandsFromFile() {
        clearRegionsFromFile();
    }

    /**
     * While true the bands read from a loaded file are drawn instead of the user's bands.
     */
    public boolean getUseFrequencyBandsFromFile() {
        return getUseRegionsFromFile();
    }

    public void setUseFrequencyBandsFromFile(boolean value) {
        setUseRegionsFromFile(value);
    }

    /**
     * Bands are drawn in their own colours, not faded.
     */
    public boolean getFade() {
        return false;
    }

    /**
     * The location code of the band plan, "global" by default.
     */
    public String getRegionsLocation() {
        return _regionsLocation;
    }

    /**
     * Stores a new location and sends event 19; the caller rebuilds the bands with
     * initFrequencyBands.
     */
    public void setRegionsLocation(String value) {
        if (value != null && (_regionsLocation == null || !_regionsLocation.contentEquals(value))) {
            _regionsLocation = value;
            sendNeedSaveMessage();
            sendEventMessage(_regionsLocationUpdatedEventHandler, SettingsManagerEventEnum.REGIONS_LOCATION_UPDATED);
        }
    }
    //endregion

    //region Frequency merges split view

    private boolean _frequencyMergesSplitView;
    private boolean _frequencyMergesSplitRefLevel;
    private boolean _showLeftPanelOnSplitView;
    private boolean _showBottomPanelOnSplitView;

    /**
     * In split view each range of the active frequency merge gets its own part of the graph.
     */
    public boolean getFrequencyMergesSplitView() {
        return _frequencyMergesSplitView;
    }

    /**
     * A change rebuilds the stream and sends event 17 after the usual messages.
     */
    public void setFrequencyMergesSplitView(boolean value) {
        if (_frequencyMergesSplitView != value) {
            _frequencyMergesSplitView = value;
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
            sendUpdateStreamEventMessage();
            sendEventMessage(_frequencyMergesSplitViewUpdatedEventHandlers, SettingsManagerEventEnum.FREQUENCY_MERGES_SPLIT_VIEW_UPDATED);
        }
    }

    /**
     * With split view and split reference levels each range keeps its own reference level and
     * attenuation.
     */
    public boolean getFrequencyMergesSplitRefLevel() {
        return _frequencyMergesSplitRefLevel;
    }

    /**
     * Levels are refreshed before the messages, so listeners see per-range values matching the
     * switch.
     */
    public void setFrequencyMergesSplitRefLevel(boolean value) {
        if (_frequencyMergesSplitRefLevel != value) {
            _frequencyMergesSplitRefLevel = value;
            updateFrequencyMergeLevels();
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
            sendUpdateStreamEventMessage();
            sendEventMessage(_frequencyMergesSplitRefLevelUpdatedEventHandlers, SettingsManagerEventEnum.FREQUENCY_MERGES_SPLIT_REF_LEVEL_UPDATED);
        }
    }

    public boolean getShowLeftPanelOnSplitView() {
        return _showLeftPanelOnSplitView;
    }

    /**
     * Save request and event 20 only; no settings change.
     */
    public void setShowLeftPanelOnSplitView(boolean value) {
        if (_showLeftPanelOnSplitView != value) {
            _showLeftPanelOnSplitView = value;
            sendNeedSaveMessage();
            sendEventMessage(_showPanelOnSplitViewChangeHandlers, SettingsManagerEventEnum.SHOW_PANEL_ON_SPLIT_VIEW_UPDATED);
        }
    }

    public boolean getShowBottomPanelOnSplitView() {
        return _showBottomPanelOnSplitView;
    }

    /**
     * Save request and event 20 only, shared with the left panel.
     */
    public void setShowBottomPanelOnSplitView(boolean value) {
        if (_showBottomPanelOnSplitView != value) {
            _showBottomPanelOnSplitView = value;
            sendNeedSaveMessage();
            sendEventMessage(_showPanelOnSplitViewChangeHandlers, SettingsManagerEventEnum.SHOW_PANEL_ON_SPLIT_VIEW_UPDATED);
        }
    }

    /**
     * True when the range index names a range of the active merge that has its own reference
     * level; -1 and every other index use the shared vertical axis.
     */
    private boolean isSplitRefLevelRange(int rangeIndex) {
        return _activeFrequencyMerge != null && _frequencyMergesSplitView && _frequencyMergesSplitRefLevel
                && rangeIndex >= 0 && rangeIndex < _activeFrequencyMerge.refLevels.size();
    }

    /**
     * Per range of the active merge: refLevels gets one reference level per range (the shared one
     * for ranges that have none yet, stored without the ref offset), and attenuation the
     * attenuation each range's reference level needs.
     */
    private void updateFrequencyMergeLevels() {
        FrequencyMerge frequencyMerge = _activeFrequencyMerge;
        if (frequencyMerge != null) {
            // Read once: the shared top without the ref offset. Top -1000 with offset 200 stores
            // -1200 for each new range.
            long refLevel = getMax(OrientationEnum.VERTICAL) - getRefOffsetLongValue();
            while (frequencyMerge.refLevels.size() < frequencyMerge.ranges.size()) {
                frequencyMerge.refLevels.add(refLevel);
            }
            // Rebuilt on every call, so its length always equals the range count.
            frequencyMerge.attenuation.clear();
            for (int i = 0; i < frequencyMerge.ranges.size(); i++) {
                frequencyMerge.attenuation.add(getAttenuationForMax(getMax(OrientationEnum.VERTICAL, i)));
            }
        }
    }

    /**
     * The attenuation updateAttenuation finds for this vertical maximum.
     */
    private long getAttenuationForMax(long max) {
        long attenuation = 0;
        // With start -3000 and offset 0: max -1000 gives -2000, max -4000 gives 0, max +2000 gives
        // -5000, clamped to -3000.
        if (max > getAttenuationStartLongValue() + getRefOffsetLongValue())
            attenuation = getAttenuationStartLongValue() + getRefOffsetLongValue() - max;
        if (attenuation < _attenuationMin)
            attenuation = _attenuationMin;
        return attenuation;
    }

    /**
     * The minimum of the axis for one range of the active merge; the span is shared, so only the
     * vertical axis of a range with its own reference level differs from getMin(orientation).
     */
    public long getMin(int orientation, int rangeIndex) {
        if (orientation == OrientationEnum.VERTICAL && isSplitRefLevelRange(rangeIndex)) {
            // Same span as the shared axis, hung below the range's own top: span 8000 with range
            // top -2000 gives -10000.
            return getMax(orientation, rangeIndex) - (getMax(orientation) - getMin(orientation));
        }
        return getMin(orientation);
    }

    public long getMax(int orientation, int rangeIndex) {
        if (orientation == OrientationEnum.VERTICAL && isSplitRefLevelRange(rangeIndex)) {
            return _activeFrequencyMerge.refLevels.get(rangeIndex) + getRefOffsetLongValue();
        }
        return getMax(orientation);
    }

    /**
     * Moves only the given range when it has its own reference level, otherwise the shared axis.
     */
    public void setMin(int orientation, long min, int rangeIndex) {
        if (orientation == OrientationEnum.VERTICAL && isSplitRefLevelRange(rangeIndex)) {
            // Stores the range's new top without the ref offset: min + span - offset.
            _activeFrequencyMerge.refLevels.set(rangeIndex, min + (getMax(orientation) - getMin(orientation)) - getRefOffsetLongValue());
        } else {
            setMin(orientation, min);
        }
    }

    /**
     * The attenuation of one range of the active merge; a loaded file, -1 and ranges without their
     * own reference level give getAttenuationLongValue().
     */
    public long getAttenuationLongValue(int rangeIndex) {
        // File values win while a file is loaded.
        if (!getFileLoaded() && isSplitRefLevelRange(rangeIndex) && rangeIndex < _activeFrequencyMerge.attenuation.size()) {
            return _activeFrequencyMerge.attenuation.get(rangeIndex);
        }
        return getAttenuationLongValue();
    }
    //endregion

    //region Generator limits

    private PointL _generatorMinLimit = new PointL(0L, 0L);
    private PointL _generatorMaxLimit = new PointL(0L, 0L);

    /**
     * While the program mode is a generator, the vertical limits are the generator's, once they
     * were given (minimum below maximum).
     */
    private boolean useGeneratorLimit(int orientation) {
        // Both generator limits start at 0, so they apply only after setGeneratorMaxLimit gives a
        // larger value.
        return orientation == OrientationEnum.VERTICAL && _generatorMinLimit.y < _generatorMaxLimit.y
                && ProgramModeManager.isGenerator(ProgramModeManager.getInstance().getProgramMode());
    }

    /**
     * No messages; the limits take effect on the next read.
     */
    public void setGeneratorMinLimit(int orientation, long value) {
        if (orientation == OrientationEnum.HORIZONTAL) {
            _generatorMinLimit.x = value;
        } else {
            _generatorMinLimit.y = value;
        }
    }

    public void setGeneratorMaxLimit(int orientation, long value) {
        if (orientation == OrientationEnum.HORIZONTAL) {
            _generatorMaxLimit.x = value;
        } else {
            _generatorMaxLimit.y = value;
        }
    }
    //endregion

    //region Generator and tracking generator

    private boolean _generatorIsOn;
    private boolean _trackingGenerator;
    private boolean _trackingGeneratorWorking;
    private boolean _trackingGeneratorByPoint;
    private boolean _trackingGeneratorFrequencyReSetting;
    private boolean _useGeneratorAutoOutputPower;
    private int _generatorOutputPower;
    private int _trackingGeneratorMeasurementType;
    private long _trackingGeneratorFrequency;
    private long _trackingGeneratorFrequencyMin;
    private long _trackingGeneratorFrequencyMax;
    private int _trackingGeneratorAmplitude;
    private long _analyzerAttenuationForTracking;
    private long _analyzerAttenuationForTrackingMin;
    private long _analyzerAttenuationForTrackingMax;
    private int _analyzerAttenuationForNormalizedTracking;
    private long _intermediateFrequencyForTrackingGenerator;
    private long _intermediateFrequencyForTrackingGeneratorMin;
    private long _intermediateFrequencyForTrackingGeneratorMax;
    private long _attenuationStartForBP;
    private long _attenuationStartForBPMin;
    private long _attenuationStartForBPMax;
    private int _amplitudeStepValueForBP;

    /**
     * The first generator device of the program mode (bits 4 to 0x100 give types 6 to 24), or 0.
     */
    private int getGeneratorDeviceType() {
        // The lowest set bit from 4 to 0x100 wins: 0x8 gives 9, 0x18 also gives 9.
        int programMode = ProgramModeManager.getInstance().getProgramMode();
        for (int bit = 2; bit <= 8; bit++) {
            if ((programMode & (1 << bit)) != 0) {
                return 3 * bit;
            }
        }
        return 0;
    }

    /**
     * True while the generator output is on.
     */
    public boolean getGeneratorIsOn() {
        return _generatorIsOn;
    }

    /**
     * Switches the generator output of the device; outside tracking it is tuned to the tracking
     * generator frequency first.
     */
    public void setGeneratorIsOn(boolean value) {
        if (_generatorIsOn != value) {
            _generatorIsOn = value;
            if (_dataManager != null) {
                if (_generatorIsOn) {
                    // Outside tracking the generator is tuned before it is switched on.
                    if (!_trackingGenerator)
                        _dataManager.setGeneratorFrequency(_trackingGeneratorFrequency, null);
                    _dataManager.generatorOn();
                } else {
                    // Switching off names the generator device type from the program mode.
                    _dataManager.generatorOff(getGeneratorDeviceType());
                }
            }
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
            sendTrackingGeneratorStateChangeMessage();
        }
    }

    /**
     * True while the generator tracks the analyzer sweep.
     */
    public boolean getTrackingGenerator() {
        return _trackingGenerator;
    }

    /**
     * A change rebuilds the stream and sends the tracking generator event.
     */
    public void setTrackingGenerator(boolean value) {
        if (_trackingGenerator != value) {
            _trackingGenerator = value;
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
            sendUpdateStreamEventMessage();
            sendTrackingGeneratorStateChangeMessage();
        }
    }

    /**
     * While tracking, false shows the tracking generator as off.
     */
    public boolean getTrackingGeneratorWorking() {
        return _trackingGeneratorWorking;
    }

    /**
     * No save request.
     */
    public void setTrackingGeneratorWorking(boolean value) {
        if (_trackingGeneratorWorking != value) {
            _trackingGeneratorWorking = value;
            sendSettingsChangeMessage();
            sendTrackingGeneratorStateChangeMessage();
        }
    }

    public boolean getTrackingGeneratorByPoint() {
        return _trackingGeneratorByPoint;
    }

    /**
     * A change rebuilds the stream; no save request.
     */
    public void setTrackingGeneratorByPoint(boolean value) {
        if (_trackingGeneratorByPoint != value) {
            _trackingGeneratorByPoint = value;
            sendSettingsChangeMessage();
            sendUpdateStreamEventMessage();
        }
    }

    public boolean getTrackingGeneratorFrequencyReSetting() {
        return _trackingGeneratorFrequencyReSetting;
    }

    /**
     * Switches the frequency re-setting of the tracking generator device.
     */
    public void setTrackingGeneratorFrequencyReSetting(boolean value) {
        if (_trackingGeneratorFrequencyReSetting != value) {
            _trackingGeneratorFrequencyReSetting = value;
            if (_dataManager != null)
                _dataManager.setTrackingGeneratorFrequencyReSetting(_trackingGeneratorFrequencyReSetting);
            sendSettingsChangeMessage();
        }
    }

    public boolean getUseGeneratorAutoOutputPower() {
        return _useGeneratorAutoOutputPower;
    }

    /**
     * A change tells the device and refreshes the menu; no save request.
     */
    public void setUseGeneratorAutoOutputPower(boolean value) {
        if (_useGeneratorAutoOutputPower != value) {
            _useGeneratorAutoOutputPower = value;
            if (_dataManager != null)
                _dataManager.setUseGeneratorAutoOutputPower(_useGeneratorAutoOutputPower);
            sendSettingsChangeMessage();
            sendNeedUpdateMenuMessage();
        }
    }

    /**
     * A GeneratorOutputPowerEnum code.
     */
    public int getGeneratorOutputPower() {
        return _generatorOutputPower;
    }

    /**
     * A change tells the device; no save request.
     */
    public void setGeneratorOutputPower(int value) {
        if (_generatorOutputPower != value) {
            _generatorOutputPower = value;
            if (_dataManager != null)
                _dataManager.setGeneratorOutputPower(_generatorOutputPower);
            sendSettingsChangeMessage();
        }
    }

    public HashMap<Integer, String> getGeneratorOutputPowerEnum() {
        return GeneratorOutputPowerEnum.getDictionary();
    }

    /**
     * 0 = S21, 1 = S11, 2 = SWR (TrackingGeneratorMeasurementTypeEnum).
     */
    public int getTrackingGeneratorMeasurementType() {
        return _trackingGeneratorMeasurementType;
    }

    /**
     * A change rebuilds the stream, because the measurement decides what is scanned.
     */
    public void setTrackingGeneratorMeasurementType(int value) {
        if (_trackingGeneratorMeasurementType != value) {
            _trackingGeneratorMeasurementType = value;
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
            sendUpdateStreamEventMessage();
            sendTrackingGeneratorStateChangeMessage();
        }
    }

    public HashMap<Integer, String> getTrackingGeneratorMeasurementTypeEnum() {
        return TrackingGeneratorMeasurementTypeEnum.getDictionary();
    }

    /**
     * The frequency the generator holds outside tracking, in Hz.
     */
    public long getTrackingGeneratorFrequencyLongValue() {
        return _trackingGeneratorFrequency;
    }

    /**
     * Stores the frequency and tunes the generator to it while it is on outside tracking.
     */
    public void setTrackingGeneratorFrequencyLongValue(long value) {
        if (_trackingGeneratorFrequency != value) {
            _trackingGeneratorFrequency = value;
            // Only tuned while the generator is on and not tracking.
            if (_dataManager != null && _generatorIsOn && !_trackingGenerator)
                _dataManager.setGeneratorFrequency(_trackingGeneratorFrequency, null);
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
        }
    }

    public double getTrackingGeneratorFrequency() {
        return (double) _trackingGeneratorFrequency / getDivider(OrientationEnum.HORIZONTAL);
    }

    public void setTrackingGeneratorFrequency(double doubleValue) {
        setTrackingGeneratorFrequencyLongValue(Math.round(doubleValue * getDivider(OrientationEnum.HORIZONTAL)));
    }

    public double getMinTrackingGeneratorFrequency() {
        return (double) _trackingGeneratorFrequencyMin / getDivider(OrientationEnum.HORIZONTAL);
    }

    public double getMaxTrackingGeneratorFrequency() {
        return (double) _trackingGeneratorFrequencyMax / getDivider(OrientationEnum.HORIZONTAL);
    }

    /**
     * A generator shows its frequency at the centre of the graph, so the generator takes the
     * centre frequency.
     */
    public void updateTrackingGeneratorFrequency() {
        setTrackingGeneratorFrequencyLongValue(getCenterLongValue());
    }

    /**
     * A TrackingGeneratorAmplitudeEnum code: 0 is -15 dBm, each step 1 dB lower, 10 is -25 dBm.
     */
    public int getTrackingGeneratorAmplitude() {
        return _trackingGeneratorAmplitude;
    }

    /**
     * The generator attenuation follows the amplitude: 0 dB at code 0, -10 dB at code 10.
     */
    public void setTrackingGeneratorAmplitude(int value) {
        if (_trackingGeneratorAmplitude != value) {
            _trackingGeneratorAmplitude = value;
            // Code 3 gives -300 (-3 dB), sent to the device by setGeneratorAttenuationLongValue,
            // which also sends its own messages.
            if (_dataManager != null)
                setGeneratorAttenuationLongValue(-_trackingGeneratorAmplitude * getDivider(OrientationEnum.VERTICAL));
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
        }
    }

    public HashMap<Integer, String> getTrackingGeneratorAmplitudeEnum() {
        return TrackingGeneratorAmplitudeEnum.getDictionary();
    }

    /**
     * The amplitude in vertical units, e.g. code 5 with divider 100 gives -2000 (-20 dBm).
     */
    public long getTrackingGeneratorAmplitudeLongValue() {
        return -(15L + _trackingGeneratorAmplitude) * getDivider(OrientationEnum.VERTICAL);
    }

    /**
     * The active measurement's amplitude at normalization less the amplitude now, so a normalized
     * trace does not move when the generator amplitude changes.
     */
    public long getTrackingGeneratorNormalizedAmplitudeDelta() {
        TrackingGeneratorMode trackingGeneratorMode;
        // 1 picks S11, 2 SWR, and any other value S21.
        if (_trackingGeneratorMeasurementType == 1)
            trackingGeneratorMode = getTrackingSettings().getS11TrackingGeneratorMode();
        else if (_trackingGeneratorMeasurementType == 2)
            trackingGeneratorMode = getTrackingSettings().getSwrTrackingGeneratorMode();
        else
            trackingGeneratorMode = getTrackingSettings().getS21TrackingGeneratorMode();
        return trackingGeneratorMode.getNormalizationTrackingGeneratorAmplitude() - getTrackingGeneratorAmplitudeLongValue();
    }

    /**
     * The menu shows and takes the attenuation for tracking in whole dB without sign: 20 is
     * -20 dB, stored as -20 * _divider.y.
     */
    public int getAnalyzerAttenuationForTracking() {
        // Long division truncates: -2050 / 100 = -20, shown as 20.
        return (int) -(_analyzerAttenuationForTracking / getDivider(OrientationEnum.VERTICAL));
    }

    public long getAnalyzerAttenuationForTrackingLongValue() {
        return _analyzerAttenuationForTracking;
    }

    /**
     * A change rebuilds the stream and announces "att"; no save request.
     */
    public void setAnalyzerAttenuationForTrackingLongValue(long value) {
        if (_analyzerAttenuationForTracking != value) {
            _analyzerAttenuationForTracking = value;
            sendSettingsChangeMessage();
            sendUpdateStreamEventMessage();
            sendViewInfoChangeMessage("att");
        }
    }

    /**
     * The menu value is positive dB: 20 is stored as -2000.
     */
    public void setAnalyzerAttenuationForTracking(double doubleValue) {
        setAnalyzerAttenuationForTrackingLongValue(-Math.round(doubleValue * getDivider(OrientationEnum.VERTICAL)));
    }

    /**
     * The stored bounds are negative, so the menu minimum comes from the stored maximum: 0 to 30.
     */
    public double getMinAnalyzerAttenuationForTracking() {
        return (double) -_analyzerAttenuationForTrackingMax / getDivider(OrientationEnum.VERTICAL);
    }

    public double getMaxAnalyzerAttenuationForTracking() {
        return (double) -_analyzerAttenuationForTrackingMin / getDivider(OrientationEnum.VERTICAL);
    }

    /**
     * An AnalyzerAttenuationForNormalizedTrackingEnum code, the attenuation in dB without sign.
     */
    public int getAnalyzerAttenuationForNormalizedTracking() {
        return _analyzerAttenuationForNormalizedTracking;
    }

    /**
     * A normalization sets it off the UI thread; the menu page is refreshed so its item shows the
     * new value rather than sending back the one it was built with.
     */
    public void setAnalyzerAttenuationForNormalizedTracking(int value) {
        if (_analyzerAttenuationForNormalizedTracking != value) {
            _analyzerAttenuationForNormalizedTracking = value;
            sendSettingsChangeMessage();
            sendUpdateStreamEventMessage();
            sendViewInfoChangeMessage("att");
            sendNeedUpdateMenuMessage();
        }
    }

    public HashMap<Integer, String> getAnalyzerAttenuationForNormalizedTrackingEnum() {
        return AnalyzerAttenuationForNormalizedTrackingEnum.getDictionary();
    }

    /**
     * In vertical units, e.g. code 30 with divider 100 gives -3000.
     */
    public long getAnalyzerAttenuationForNormalizedTrackingLongValue() {
        return -_analyzerAttenuationForNormalizedTracking * getDivider(OrientationEnum.VERTICAL);
    }

    /**
     * How far the normalized attenuation is from the attenuation for tracking the normalization
     * was made with; 0 right after a normalization.
     */
    public long getAnalyzerAttenuationForNormalizedTrackingDelta() {
        // Code 20 with tracking at -1000 gives -2000 + 1000 = -1000.
        return getAnalyzerAttenuationForNormalizedTrackingLongValue() - _analyzerAttenuationForTracking;
    }

    /**
     * The generator of the given device type gets the attenuation; the value is stored as the
     * generator attenuation.
     */
    public void setGeneratorAttenuation(double value, int deviceType) {
        // No change check; the device gets the value on every call.
        _generatorAttenuation = Math.round(value * (double) getDivider(OrientationEnum.VERTICAL));
        _dataManager.setGeneratorAttenuation(_generatorAttenuation, null, deviceType);
        sendSettingsChangeMessage();
        sendNeedSaveMessage();
    }

    /**
     * Tunes the generator of the given device type, without its calibration in no-calibration
     * mode; the handler gets the device's reply.
     */
    public void setGeneratorFrequencyLongValue(long value, Handler handler, int deviceType) {
        _generatorFrequency = value;
        if (getNoCalibrationMode())
            _dataManager.setGeneratorFrequencyWithoutCalibration(_generatorFrequency, handler, deviceType);
        else
            _dataManager.setGeneratorFrequency(_generatorFrequency, handler, deviceType);
    }

    //endregion

    //region Intermediate frequencies, BP start attenuation and amplitude step

    public long getIntermediateFrequencyForAnalyzerLongValue() {
        return _intermediateFrequency;
    }

    public double getIntermediateFrequencyForAnalyzer() {
        return (double) _intermediateFrequency / getDivider(OrientationEnum.HORIZONTAL);
    }

    public void setIntermediateFrequencyForAnalyzer(double doubleValue) {
        setIntermediateFrequencyForAnalyzerLongValue(Math.round(doubleValue * getDivider(OrientationEnum.HORIZONTAL)));
    }

    /**
     * A change rebuilds the stream, unlike setIntermediateFrequencyLongValue.
     */
    public void setIntermediateFrequencyForAnalyzerLongValue(long value) {
        if (_intermediateFrequency != value) {
            _intermediateFrequency = value;
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
            sendUpdateStreamEventMessage();
        }
    }

    public double getMinIntermediateFrequencyForAnalyzer() {
        return getMinIntermediateFrequency();
    }

    public double getMaxIntermediateFrequencyForAnalyzer() {
        return getMaxIntermediateFrequency();
    }

    /**
     * The analyzer's intermediate frequency as saved with the settings.
     */
    public long getIntermediateFrequencyForAnalyzerLongValueForSave() {
        return _intermediateFrequency;
    }

    /**
     * Takes the saved intermediate frequency back when the settings are restored.
     */
    public void setIntermediateFrequencyForAnalyzerLongValueOnResume(long value) {
        setIntermediateFrequencyForAnalyzerLongValue(value);
    }

    public long getIntermediateFrequencyForTrackingGeneratorLongValue() {
        return _intermediateFrequencyForTrackingGenerator;
    }

    public double getIntermediateFrequencyForTrackingGenerator() {
        return (double) _intermediateFrequencyForTrackingGenerator / getDivider(OrientationEnum.HORIZONTAL);
    }

    /**
     * Compares the rounded value; a change rebuilds the stream without a save request.
     */
    public void setIntermediateFrequencyForTrackingGenerator(double doubleValue) {
        long value = Math.round(doubleValue * getDivider(OrientationEnum.HORIZONTAL));
        if (_intermediateFrequencyForTrackingGenerator != value) {
            _intermediateFrequencyForTrackingGenerator = value;
            sendSettingsChangeMessage();
            sendUpdateStreamEventMessage();
        }
    }

    public double getMinIntermediateFrequencyForTrackingGenerator() {
        return (double) _intermediateFrequencyForTrackingGeneratorMin / getDivider(OrientationEnum.HORIZONTAL);
    }

    public double getMaxIntermediateFrequencyForTrackingGenerator() {
        return (double) _intermediateFrequencyForTrackingGeneratorMax / getDivider(OrientationEnum.HORIZONTAL);
    }

    public long getAttenuationStartForBPLongValue() {
        return _attenuationStartForBP;
    }

    /**
     * A change re-derives the attenuation without forcing it.
     */
    public void setAttenuationStartForBPLongValue(long value) {
        if (_attenuationStartForBP != value) {
            _attenuationStartForBP = value;
            updateAttenuation();
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
        }
    }

    public double getAttenuationStartForBP() {
        return (double) _attenuationStartForBP / getDivider(OrientationEnum.VERTICAL);
    }

    public void setAttenuationStartForBP(double doubleValue) {
        setAttenuationStartForBPLongValue(Math.round(doubleValue * getDivider(OrientationEnum.VERTICAL)));
    }

    public double getMinAttenuationStartForBP() {
        return (double) _attenuationStartForBPMin / getDivider(OrientationEnum.VERTICAL);
    }

    public double getMaxAttenuationStartForBP() {
        return (double) _attenuationStartForBPMax / getDivider(OrientationEnum.VERTICAL);
    }

    /**
     * The amplitude step of a BP tracking generator, an AmplitudeStepValueForBPEnum key (1 or 2).
     */
    public int getAmplitudeStepValueForBP() {
        return _amplitudeStepValueForBP;
    }

    /**
     * Settings change and save request only on a change.
     */
    public void setAmplitudeStepValueForBP(int value) {
        if (value != _amplitudeStepValueForBP) {
            _amplitudeStepValueForBP = value;
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
        }
    }

    public HashMap<Integer, String> getAmplitudeStepValueForBPEnum() {
        return AmplitudeStepValueForBPEnum.getDictionary();
    }

    /**
     * Same steps as getAmplitudeStepValueLongValue: 1 gives 5, 2 gives 1, others 10, times
     * _divider.y.
     */
    public long getAmplitudeStepValueForBPLongValue() {
        long value = 10;
        if (_amplitudeStepValueForBP == 1) {
            value = 5;
        } else if (_amplitudeStepValueForBP == 2) {
            value = 1;
        }
        return value * _divider.y;
    }
    //endregion

    //region Markers

    private boolean _showRelativePowerInMarkerTable;

    /**
     * Adds a marker at the frequency, as a marker added by hand.
     */
    public void addMarker(long frequency) {
        Marker marker = new Marker();
        marker.setFrequency(frequency);
        addMarker(marker);
    }

    public boolean getShowRelativePowerInMarkerTable() {
        return _showRelativePowerInMarkerTable;
    }

    /**
     * Event 13 asks for the markers to be redrawn with or without the relative column.
     */
    public void setShowRelativePowerInMarkerTable(boolean value) {
        if (_showRelativePowerInMarkerTable != value) {
            _showRelativePowerInMarkerTable = value;
            sendNeedSaveMessage();
            sendEventMessage(_needUpdateMarkersHandler, SettingsManagerEventEnum.NEED_UPDATE_MARKERS);
        }
    }
    //endregion

    //region Calibration

    private int _calibrationScanDeviceType;
    private boolean _generatorAutoCalibrationFlag;
    private boolean _shortTestFlag;
    private long _adcCalibrationPoint1GeneratorAmplitude;
    private long _adcCalibrationPoint1GeneratorAmplitudeMin;
    private long _adcCalibrationPoint1GeneratorAmplitudeMax;
    private long _adcCalibrationPoint2GeneratorAmplitude;
    private long _adcCalibrationPoint2GeneratorAmplitudeMin;
    private long _adcCalibrationPoint2GeneratorAmplitudeMax;

    /**
     * While calibrating, the scan goes to this device type; 0 leaves it to the program mode.
     */
    public int getCalibrationScanDeviceType() {
        return _calibrationScanDeviceType;
    }

    /**
     * Stored without messages.
     */
    public void setCalibrationScanDeviceType(int value) {
        _calibrationScanDeviceType = value;
    }

    /**
     * True while the generator of the device itself is being calibrated.
     */
    public boolean getGeneratorAutoCalibrationFlag() {
        return _generatorAutoCalibrationFlag;
    }

    public void setGeneratorAutoCalibrationFlag(boolean value) {
        _generatorAutoCalibrationFlag = value;
    }

    /**
     * A short test measures without writing; it ends with the calibration run.
     */
    public boolean getShortTestFlag() {
        return _shortTestFlag;
    }

    public void setShortTestFlag(boolean value) {
        _shortTestFlag = value;
    }

    public ArrayList<Long> getAnalyzerCalibrationFrequencyList() {
        return getCalibrationFrequencyList();
    }

    public ArrayList<CalibrationData> getAnalyzerCalibrationList() {
        return getCalibrationList();
    }

    public ArrayList<Long> getAnalyzerCalibrationAmplitudeList() {
        return getCalibrationAmplitudeList();
    }

    public int getAnalyzerCalibrationFrequencyListIndex() {
        return getCalibrationFrequencyListIndex();
    }

    public void setAnalyzerCalibrationFrequencyListIndex(int index) {
        setCalibrationFrequencyListIndex(index);
    }

    public int getAnalyzerCalibrationAmplitudeListIndex() {
        return getCalibrationAmplitudeListIndex();
    }

    public void setAnalyzerCalibrationAmplitudeListIndex(int index) {
        setCalibrationAmplitudeListIndex(index);
    }

    /**
     * Writes the changed entries of the analyzer calibration list to the device.
     */
    public void writeAnalyzerCalibration() {
        writeCalibration();
    }

    /**
     * Writes the entries of the generator calibration list marked changed; with none, nothing is
     * written.
     */
    public void writeGeneratorCalibration() {
        // _generatorCalibrationList must be loaded; only entries marked changed are sent.
        ArrayList<CalibrationData> collection = new ArrayList<>();
        for (int i = 0; i < _generatorCalibrationList.size(); i++) {
            CalibrationData entry = _generatorCalibrationList.get(i);
            if (entry.changed) {
                collection.add(entry);
            }
        }
        if (collection.size() != 0) {
            _dataManager.writeGeneratorCalibration(_writeCalibrationHandler, collection);
        }
    }

    /**
     * Resets the analyzer calibration list on the device and reads it again.
     */
    public void resetAnalyzerCalibrationList() {
        calibrationReset();
    }

    /**
     * Same as the analyzer reset handler: drop the cache, ask again, refresh the menu.
     */
    private final Handler _generatorCalibrationListResetHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            _generatorCalibrationList = null;
            getGeneratorCalibrationList();
            sendNeedUpdateMenuMessage();
            return true;
        }
    });

    /**
     * Resets the generator calibration list on the device and reads it again.
     */
    public void resetGeneratorCalibrationList() {
        _dataManager.generatorCalibrationListReset(_generatorCalibrationListResetHandler);
    }

    /**
     * Shares the analyzer's current attenuation field.
     */
    public double getGeneratorCalibrationCurrentAttenuation() {
        return getCalibrationCurrentAttenuation();
    }

    public void setGeneratorCalibrationCurrentAttenuation(double value) {
        setCalibrationCurrentAttenuation(value);
    }

    public double getMinGeneratorCalibrationCurrentAttenuation() {
        return getMinCalibrationCurrentAttenuation();
    }

    public double getMaxGeneratorCalibrationCurrentAttenuation() {
        return getMaxCalibrationCurrentAttenuation();
    }

    public long getADCCalibrationPoint1GeneratorAmplitudeLongValue() {
        return _adcCalibrationPoint1GeneratorAmplitude;
    }

    /**
     * Settings change, menu refresh and save request only on a change.
     */
    public void setADCCalibrationPoint1GeneratorAmplitudeLongValue(long value) {
        if (_adcCalibrationPoint1GeneratorAmplitude != value) {
            _adcCalibrationPoint1GeneratorAmplitude = value;
            sendSettingsChangeMessage();
            sendNeedUpdateMenuMessage();
            sendNeedSaveMessage();
        }
    }

    public double getADCCalibrationPoint1GeneratorAmplitude() {
        return _adcCalibrationPoint1GeneratorAmplitude / (double) getDivider(OrientationEnum.VERTICAL);
    }

    public void setADCCalibrationPoint1GeneratorAmplitude(double value) {
        setADCCalibrationPoint1GeneratorAmplitudeLongValue(Math.round(value * (double) getDivider(OrientationEnum.VERTICAL)));
    }

    public double getMinADCCalibrationPoint1GeneratorAmplitude() {
        return _adcCalibrationPoint1GeneratorAmplitudeMin / (double) getDivider(OrientationEnum.VERTICAL);
    }

    public double getMaxADCCalibrationPoint1GeneratorAmplitude() {
        return _adcCalibrationPoint1GeneratorAmplitudeMax / (double) getDivider(OrientationEnum.VERTICAL);
    }

    public long getADCCalibrationPoint2GeneratorAmplitudeLongValue() {
        return _adcCalibrationPoint2GeneratorAmplitude;
    }

    public void setADCCalibrationPoint2GeneratorAmplitudeLongValue(long value) {
        if (_adcCalibrationPoint2GeneratorAmplitude != value) {
            _adcCalibrationPoint2GeneratorAmplitude = value;
            sendSettingsChangeMessage();
            sendNeedUpdateMenuMessage();
            sendNeedSaveMessage();
        }
    }

    public double getADCCalibrationPoint2GeneratorAmplitude() {
        return _adcCalibrationPoint2GeneratorAmplitude / (double) getDivider(OrientationEnum.VERTICAL);
    }

    public void setADCCalibrationPoint2GeneratorAmplitude(double value) {
        setADCCalibrationPoint2GeneratorAmplitudeLongValue(Math.round(value * (double) getDivider(OrientationEnum.VERTICAL)));
    }

    public double getMinADCCalibrationPoint2GeneratorAmplitude() {
        return _adcCalibrationPoint2GeneratorAmplitudeMin / (double) getDivider(OrientationEnum.VERTICAL);
    }

    public double getMaxADCCalibrationPoint2GeneratorAmplitude() {
        return _adcCalibrationPoint2GeneratorAmplitudeMax / (double) getDivider(OrientationEnum.VERTICAL);
    }
    //endregion

    //region Device voltages

    private static final int ANALYZER_VOLTAGES = 0;
    /**
     * Row indexes of _deviceVoltages, one per device kind.
     */
    private static final int GENERATOR_VOLTAGES = 1;
    private static final int TRACKING_GENERATOR_VOLTAGES = 2;
    private static final int TRACKING_GENERATOR_BP_VOLTAGES = 3;
    private static final int TRACKING_GENERATOR_CALIBRATOR_VOLTAGES = 4;
    private static final int TRACKING_GENERATOR_WITHOUT_AMPLIFIER_VOLTAGES = 5;
    private static final int UNIVERSAL_DEVICE_VOLTAGES = 6;
    private static final int UNIVERSAL_CALIBRATOR_DEVICE_VOLTAGES = 7;

    /**
     * Column indexes of _deviceVoltages, one per supply.
     */
    private static final int VOLTAGE_BAT = 0;
    private static final int VOLTAGE_USB = 1;
    private static final int VOLTAGE_3V3 = 2;
    private static final int VOLTAGE_5V0 = 3;

    /**
     * Millivolts per device and supply, as read from each device.
     */
    private final long[][] _deviceVoltages = new long[8][4];

    /**
     * As with the single-device voltages, zero readings are ignored, and only the battery voltage
     * also sends its own changed message.
     */
    private void setDeviceVoltageLongValue(int device, int supply, long value) {
        // 0 and the same value are ignored.
        if (_deviceVoltages[device][supply] != value && value != 0) {
            _deviceVoltages[device][supply] = value;

            sendSettingsChangeMessage();
            if (supply == VOLTAGE_BAT)
                sendBatVoltageChangedMessage();
        }
    }

    /**
     * In volts, e.g. 3300 reads as 3.3.
     */
    private double getDeviceVoltage(int device, int supply) {
        // Zeros read as 0.0 until a device reported.
        return (double) _deviceVoltages[device][supply] / 1000.0d;
    }

    /**
     * Each setter takes an int in millivolts and widens it into the table.
     */
    public void setAnalyzerVoltageBatLongValue(int value) { setDeviceVoltageLongValue(ANALYZER_VOLTAGES, VOLTAGE_BAT, value); }
    public void setAnalyzerVoltageUSBLongValue(int value) { setDeviceVoltageLongValue(ANALYZER_VOLTAGES, VOLTAGE_USB, value); }
    public void setAnalyzerVoltage3V3LongValue(int value) { setDeviceVoltageLongValue(ANALYZER_VOLTAGES, VOLTAGE_3V3, value); }
    public void setAnalyzerVoltage5V0LongValue(int value) { setDeviceVoltageLongValue(ANALYZER_VOLTAGES, VOLTAGE_5V0, value); }
    public double getAnalyzerVoltageBat() { return getDeviceVoltage(ANALYZER_VOLTAGES, VOLTAGE_BAT); }
    public double getAnalyzerVoltageUSB() { return getDeviceVoltage(ANALYZER_VOLTAGES, VOLTAGE_USB); }
    public double getAnalyzerVoltage3V3() { return getDeviceVoltage(ANALYZER_VOLTAGES, VOLTAGE_3V3); }
    public double getAnalyzerVoltage5V0() { return getDeviceVoltage(ANALYZER_VOLTAGES, VOLTAGE_5V0); }

    public void setGeneratorVoltageBatLongValue(int value) { setDeviceVoltageLongValue(GENERATOR_VOLTAGES, VOLTAGE_BAT, value); }
    public void setGeneratorVoltageUSBLongValue(int value) { setDeviceVoltageLongValue(GENERATOR_VOLTAGES, VOLTAGE_USB, value); }
    public void setGeneratorVoltage3V3LongValue(int value) { setDeviceVoltageLongValue(GENERATOR_VOLTAGES, VOLTAGE_3V3, value); }
    public void setGeneratorVoltage5V0LongValue(int value) { setDeviceVoltageLongValue(GENERATOR_VOLTAGES, VOLTAGE_5V0, value); }
    public double getGeneratorVoltageBat() { return getDeviceVoltage(GENERATOR_VOLTAGES, VOLTAGE_BAT); }
    public double getGeneratorVoltageUSB() { return getDeviceVoltage(GENERATOR_VOLTAGES, VOLTAGE_USB); }
    public double getGeneratorVoltage3V3() { return getDeviceVoltage(GENERATOR_VOLTAGES, VOLTAGE_3V3); }
    public double getGeneratorVoltage5V0() { return getDeviceVoltage(GENERATOR_VOLTAGES, VOLTAGE_5V0); }

    public void setTrackingGeneratorVoltageBatLongValue(int value) { setDeviceVoltageLongValue(TRACKING_GENERATOR_VOLTAGES, VOLTAGE_BAT, value); }
    public void setTrackingGeneratorVoltageUSBLongValue(int value) { setDeviceVoltageLongValue(TRACKING_GENERATOR_VOLTAGES, VOLTAGE_USB, value); }
    public void setTrackingGeneratorVoltage3V3LongValue(int value) { setDeviceVoltageLongValue(TRACKING_GENERATOR_VOLTAGES, VOLTAGE_3V3, value); }
    public void setTrackingGeneratorVoltage5V0LongValue(int value) { setDeviceVoltageLongValue(TRACKING_GENERATOR_VOLTAGES, VOLTAGE_5V0, value); }
    public double getTrackingGeneratorVoltageBat() { return getDeviceVoltage(TRACKING_GENERATOR_VOLTAGES, VOLTAGE_BAT); }
    public double getTrackingGeneratorVoltageUSB() { return getDeviceVoltage(TRACKING_GENERATOR_VOLTAGES, VOLTAGE_USB); }
    public double getTrackingGeneratorVoltage3V3() { return getDeviceVoltage(TRACKING_GENERATOR_VOLTAGES, VOLTAGE_3V3); }

    public void setTrackingGeneratorBPVoltageBatLongValue(int value) { setDeviceVoltageLongValue(TRACKING_GENERATOR_BP_VOLTAGES, VOLTAGE_BAT, value); }
    public void setTrackingGeneratorBPVoltageUSBLongValue(int value) { setDeviceVoltageLongValue(TRACKING_GENERATOR_BP_VOLTAGES, VOLTAGE_USB, value); }
    public void setTrackingGeneratorBPVoltage3V3LongValue(int value) { setDeviceVoltageLongValue(TRACKING_GENERATOR_BP_VOLTAGES, VOLTAGE_3V3, value); }
    public void setTrackingGeneratorBPVoltage5V0LongValue(int value) { setDeviceVoltageLongValue(TRACKING_GENERATOR_BP_VOLTAGES, VOLTAGE_5V0, value); }
    public double getTrackingGeneratorBPVoltageBat() { return getDeviceVoltage(TRACKING_GENERATOR_BP_VOLTAGES, VOLTAGE_BAT); }
    public double getTrackingGeneratorBPVoltageUSB() { return getDeviceVoltage(TRACKING_GENERATOR_BP_VOLTAGES, VOLTAGE_USB); }
    public double getTrackingGeneratorBPVoltage3V3() { return getDeviceVoltage(TRACKING_GENERATOR_BP_VOLTAGES, VOLTAGE_3V3); }

    public void setTrackingGeneratorCalibratorVoltageBatLongValue(int value) { setDeviceVoltageLongValue(TRACKING_GENERATOR_CALIBRATOR_VOLTAGES, VOLTAGE_BAT, value); }
    public void setTrackingGeneratorCalibratorVoltageUSBLongValue(int value) { setDeviceVoltageLongValue(TRACKING_GENERATOR_CALIBRATOR_VOLTAGES, VOLTAGE_USB, value); }
    public void setTrackingGeneratorCalibratorVoltage3V3LongValue(int value) { setDeviceVoltageLongValue(TRACKING_GENERATOR_CALIBRATOR_VOLTAGES, VOLTAGE_3V3, value); }
    public void setTrackingGeneratorCalibratorVoltage5V0LongValue(int value) { setDeviceVoltageLongValue(TRACKING_GENERATOR_CALIBRATOR_VOLTAGES, VOLTAGE_5V0, value); }
    public double getTrackingGeneratorCalibratorVoltageBat() { return getDeviceVoltage(TRACKING_GENERATOR_CALIBRATOR_VOLTAGES, VOLTAGE_BAT); }
    public double getTrackingGeneratorCalibratorVoltageUSB() { return getDeviceVoltage(TRACKING_GENERATOR_CALIBRATOR_VOLTAGES, VOLTAGE_USB); }
    public double getTrackingGeneratorCalibratorVoltage3V3() { return getDeviceVoltage(TRACKING_GENERATOR_CALIBRATOR_VOLTAGES, VOLTAGE_3V3); }

    public void setTrackingGeneratorWithoutAmplifierVoltageBatLongValue(int value) { setDeviceVoltageLongValue(TRACKING_GENERATOR_WITHOUT_AMPLIFIER_VOLTAGES, VOLTAGE_BAT, value); }
    public void setTrackingGeneratorWithoutAmplifierVoltageUSBLongValue(int value) { setDeviceVoltageLongValue(TRACKING_GENERATOR_WITHOUT_AMPLIFIER_VOLTAGES, VOLTAGE_USB, value); }
    public void setTrackingGeneratorWithoutAmplifierVoltage3V3LongValue(int value) { setDeviceVoltageLongValue(TRACKING_GENERATOR_WITHOUT_AMPLIFIER_VOLTAGES, VOLTAGE_3V3, value); }
    public void setTrackingGeneratorWithoutAmplifierVoltage5V0LongValue(int value) { setDeviceVoltageLongValue(TRACKING_GENERATOR_WITHOUT_AMPLIFIER_VOLTAGES, VOLTAGE_5V0, value); }
    public double getTrackingGeneratorWithoutAmplifierVoltageBat() { return getDeviceVoltage(TRACKING_GENERATOR_WITHOUT_AMPLIFIER_VOLTAGES, VOLTAGE_BAT); }
    public double getTrackingGeneratorWithoutAmplifierVoltageUSB() { return getDeviceVoltage(TRACKING_GENERATOR_WITHOUT_AMPLIFIER_VOLTAGES, VOLTAGE_USB); }
    public double getTrackingGeneratorWithoutAmplifierVoltage3V3() { return getDeviceVoltage(TRACKING_GENERATOR_WITHOUT_AMPLIFIER_VOLTAGES, VOLTAGE_3V3); }

    public void setUniversalDeviceVoltageBatLongValue(int value) { setDeviceVoltageLongValue(UNIVERSAL_DEVICE_VOLTAGES, VOLTAGE_BAT, value); }
    public void setUniversalDeviceVoltageUSBLongValue(int value) { setDeviceVoltageLongValue(UNIVERSAL_DEVICE_VOLTAGES, VOLTAGE_USB, value); }
    public void setUniversalDeviceVoltage3V3LongValue(int value) { setDeviceVoltageLongValue(UNIVERSAL_DEVICE_VOLTAGES, VOLTAGE_3V3, value); }
    public void setUniversalDeviceVoltage5V0LongValue(int value) { setDeviceVoltageLongValue(UNIVERSAL_DEVICE_VOLTAGES, VOLTAGE_5V0, value); }
    public double getUniversalDeviceVoltageBat() { return getDeviceVoltage(UNIVERSAL_DEVICE_VOLTAGES, VOLTAGE_BAT); }
    public double getUniversalDeviceVoltageUSB() { return getDeviceVoltage(UNIVERSAL_DEVICE_VOLTAGES, VOLTAGE_USB); }
    public double getUniversalDeviceVoltage3V3() { return getDeviceVoltage(UNIVERSAL_DEVICE_VOLTAGES, VOLTAGE_3V3); }

    public void setUniversalCalibratorDeviceVoltageBatLongValue(int value) { setDeviceVoltageLongValue(UNIVERSAL_CALIBRATOR_DEVICE_VOLTAGES, VOLTAGE_BAT, value); }
    public void setUniversalCalibratorDeviceVoltageUSBLongValue(int value) { setDeviceVoltageLongValue(UNIVERSAL_CALIBRATOR_DEVICE_VOLTAGES, VOLTAGE_USB, value); }
    public void setUniversalCalibratorDeviceVoltage3V3LongValue(int value) { setDeviceVoltageLongValue(UNIVERSAL_CALIBRATOR_DEVICE_VOLTAGES, VOLTAGE_3V3, value); }
    public void setUniversalCalibratorDeviceVoltage5V0LongValue(int value) { setDeviceVoltageLongValue(UNIVERSAL_CALIBRATOR_DEVICE_VOLTAGES, VOLTAGE_5V0, value); }
    public double getUniversalCalibratorDeviceVoltageBat() { return getDeviceVoltage(UNIVERSAL_CALIBRATOR_DEVICE_VOLTAGES, VOLTAGE_BAT); }
    public double getUniversalCalibratorDeviceVoltageUSB() { return getDeviceVoltage(UNIVERSAL_CALIBRATOR_DEVICE_VOLTAGES, VOLTAGE_USB); }
    public double getUniversalCalibratorDeviceVoltage3V3() { return getDeviceVoltage(UNIVERSAL_CALIBRATOR_DEVICE_VOLTAGES, VOLTAGE_3V3); }
    //endregion

    //region Device

    /**
     * -1 while not read from the device, then 0 or 1.
     */
    private int _useDeviceStandBy = -1;

    /**
     * Passed to DataManager.getUseStandBy.
     */
    private final Handler _getUseStandByHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // -1 means no value; the menu is refreshed either way.
            if (msg.arg1 != -1)
                _useDeviceStandBy = msg.arg1;
            sendNeedUpdateMenuMessage();
            return true;
        }
    });

    /**
     * With needRequest false an unknown type (0) is returned without asking the device.
     */
    public int getDeviceType(boolean needRequest) {
        // needRequest true behaves like getDeviceType().
        return needRequest ? getDeviceType() : _deviceType;
    }

    /**
     * 1 when the device uses stand-by, 0 when not, -1 while not read yet; an unread value is asked
     * from a spectrum analyzer (type 3), like the stand-by time-out.
     */
    public int getUseDeviceStandBy() {
        if (_useDeviceStandBy == -1 && _deviceType == 3 && _dataManager != null) {
            _dataManager.getUseStandBy(_getUseStandByHandler);
        }
        return _useDeviceStandBy;
    }

    /**
     * Any positive value switches stand-by on.
     */
    public void setUseDeviceStandBy(int value) {
        _useDeviceStandBy = value > 0 ? 1 : 0;
        // Only a type 3 device is told; for others the value stays local.
        if (_deviceType == 3 && _dataManager != null) {
            _dataManager.setUseStandBy(_useDeviceStandBy == 1);
        }
    }
    //endregion

    //region Options

    private boolean _showPhantomSignal;
    private boolean _isMenuOpened;
    private boolean _menuCoverGraph;
    private String _featuresStoreEMail;
    private boolean _needUpdateFeaturesTrialLeft;
    private long _dynamicRangeExceededTime;

    /**
     * How long the exceeded dynamic range stays shown after the last report.
     */
    private static final long DYNAMIC_RANGE_EXCEEDED_TIME_OUT = 1000;

    public boolean getShowPhantomSignal() {
        return _showPhantomSignal;
    }

    /**
     * Settings change and save request only on a change.
     */
    public void setShowPhantomSignal(boolean value) {
        if (_showPhantomSignal != value) {
            _showPhantomSignal = value;
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
        }
    }

    /**
     * The opposite of the test mode: true while the data is prepared for drawing.
     */
    public boolean getDataPrepare() {
        return !getTestMode();
    }

    /**
     * Goes through setTestMode, so the stream is rebuilt on a change.
     */
    public void setDataPrepare(boolean value) {
        setTestMode(!value);
    }

    public boolean getIsMenuOpened() {
        return _isMenuOpened;
    }

    /**
     * Save request only, no settings change.
     */
    public void setIsMenuOpened(boolean value) {
        if (_isMenuOpened != value) {
            _isMenuOpened = value;
            sendNeedSaveMessage();
        }
    }

    public boolean getMenuCoverGraph() {
        return _menuCoverGraph;
    }

    public void setMenuCoverGraph(boolean value) {
        if (_menuCoverGraph != value) {
            _menuCoverGraph = value;
            sendNeedSaveMessage();
        }
    }

    /**
     * The e-mail the features store uses instead of the device accounts; null or empty for none.
     */
    public String getFeaturesStoreEMail() {
        return _featuresStoreEMail;
    }

    /**
     * null is ignored, and an unchanged address sends nothing.
     */
    public void setFeaturesStoreEMail(String value) {
        if (value != null && (_featuresStoreEMail == null || !_featuresStoreEMail.contentEquals(value))) {
            _featuresStoreEMail = value;
            sendNeedSaveMessage();
        }
    }

    /**
     * The trials left are polled only while this is true.
     */
    public boolean getNeedUpdateFeaturesTrialLeft() {
        return _needUpdateFeaturesTrialLeft;
    }

    /**
     * Only stored; no messages.
     */
    public void setNeedUpdateFeaturesTrialLeft(boolean value) {
        _needUpdateFeaturesTrialLeft = value;
    }

    /**
     * Called while the signal reaches the top of the dynamic range; the label shows for a second
     * after the last call.
     */
    public void setDynamicRangeExceeded() {
        // Read before the time is updated, so only the first report after a quiet second sends a
        // settings change; reports 200 ms apart send nothing more.
        boolean exceeded = isDynamicRangeExceeded();
        _dynamicRangeExceededTime = System.currentTimeMillis();
        if (!exceeded)
            sendSettingsChangeMessage();
    }

    /**
     * True for 1000 ms after the last report.
     */
    public boolean isDynamicRangeExceeded() {
        return System.currentTimeMillis() - _dynamicRangeExceededTime < DYNAMIC_RANGE_EXCEEDED_TIME_OUT;
    }
    //endregion

    //region Graph geometry and colours

    private Margin _graphMargin;
    private Margin _totalMargin;
    private double _gridLabelTitleWidth;
    private double _gridLabelTitleHeight;

    /**
     * The area the trace is drawn in, inside the axis labels; null until the view measured itself.
     */
    public Margin getGraphMargin() {
        return _graphMargin;
    }

    public void setGraphMargin(Margin value) {
        _graphMargin = value;
    }

    /**
     * The whole view; null until the view measured itself.
     */
    public Margin getTotalMargin() {
        return _totalMargin;
    }

    /**
     * The total margin announces "margin"; the graph margin is silent.
     */
    public void setTotalMargin(Margin value) {
        _totalMargin = value;
        sendViewInfoChangeMessage("margin");
    }

    public double getGridLabelTitleWidth() {
        return _gridLabelTitleWidth;
    }

    /**
     * The int is stored as a double.
     */
    public void setGridLabelTitleWidth(int value) {
        _gridLabelTitleWidth = value;
    }

    public double getGridLabelTitleHeight() {
        return _gridLabelTitleHeight;
    }

    public void setGridLabelTitleHeight(float value) {
        _gridLabelTitleHeight = value;
    }

    /**
     * Each colour getter returns a new object, so a caller may change it.
     */
    public Color4f getGraphCoordinateSystemLinesColor() {
        return new Color4f(1.0f, 1.0f, 1.0f, 1.0f);
    }

    public Color4f getGraphBorderColor() {
        return new Color4f(1.0f, 1.0f, 1.0f, 1.0f);
    }

    public Color4f getGraphCoordinateSystemRangeSeparatorsLinesColor() {
        return new Color4f(0.3f, 1.0f, 0.3f, 1.0f);
    }

    public Color4f getGraphCoordinateSystemGeneratorCenterLinesColor() {
        return new Color4f(1.0f, 0.5f, 0.0f, 1.0f);
    }

    public Color4f getGraphPolygonLineColor() {
        return new Color4f(1.0f, 1.0f, 0.0f, 1.0f);
    }

    public Color4f getGraphAVGHoldPolygonLineColor() {
        return new Color4f(1.0f, 0.84f, 0.0f, 1.0f);
    }

    public Color4f getGraphMinHoldPolygonLineColor() {
        return new Color4f(0.0f, 1.0f, 0.49f, 1.0f);
    }

    public Color4f getGraphMaxHoldPolygonLineColor() {
        return new Color4f(1.0f, 0.14f, 0.0f, 1.0f);
    }

    public Color4f getMarkersPolygonLineColor() {
        return new Color4f(1.0f, 0.5f, 0.0f, 1.0f);
    }

    public Color4f getGraphPhantomPolygonLineColor() {
        return new Color4f(0.5f, 0.5f, 0.5f, 1.0f);
    }

    /**
     * Font colours as red, green, blue and alpha.
     */
    public float[] getCoordinateSystemLabelFontColor() {
        return new float[]{1.0f, 1.0f, 1.0f, 1.0f};
    }

    public float[] getCoordinateSystemGeneratorLabelFontColor() {
        return new float[]{1.0f, 1.0f, 1.0f, 1.0f};
    }

    public float[] getDefaultMarkersFontColor() {
        return new float[]{1.0f, 1.0f, 1.0f, 1.0f};
    }

    public float[] getSelectedMarkersFontColor() {
        return new float[]{1.0f, 0.5f, 1.0f, 1.0f};
    }

    public float[] getDefaultMarkersTableFontColor() {
        return new float[]{1.0f, 1.0f, 1.0f, 1.0f};
    }

    public float[] getSelectedMarkersTableFontColor() {
        return new float[]{1.0f, 0.5f, 1.0f, 1.0f};
    }
    //endregion

    //region Features and secret keys

    private ArrayList<FeatureModel> _featuresList;
    private final ArrayList<Double> _secretKeys = new ArrayList<>();
    private final ArrayList<Double> _enteredSecretKeys = new ArrayList<>();

    /**
     * The features the device reported; null until it did.
     */
    public ArrayList<FeatureModel> getFeaturesList() {
        return _featuresList;
    }

    /**
     * Takes the features list the device reported and sends event 15.
     */
    public void setFeaturesList(ArrayList<FeatureModel> featuresList) {
        // Event 15 goes out even when the list is null or the same.
        _featuresList = featuresList;
        sendEventMessage(_featuresListCommitEventHandlers, SettingsManagerEventEnum.FEATURES_LIST_COMMIT);
    }

    /**
     * Null when the feature is not in the list.
     */
    public FeatureModel getFeatureModelById(int id) {
        // Reads the field once, so a list swapped in meanwhile is not mixed with the old one.
        ArrayList<FeatureModel> featuresList = _featuresList;
        if (featuresList != null) {
            for (int i = 0; i < featuresList.size(); i++) {
                if (featuresList.get(i).id == id) {
                    return featuresList.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Takes the trial counters the device reported for one feature and sends event 16.
     */
    public void setFeatureTrialLeft(int id, int trialMax, int trialLeft) {
        // Unknown ids change nothing and send nothing.
        FeatureModel featureModel = getFeatureModelById(id);
        if (featureModel != null) {
            featureModel.featureTrialMax = trialMax;
            featureModel.featureTrialLeft = trialLeft;
            sendEventMessage(_featuresTrialLeftUpdatedEventHandlers, SettingsManagerEventEnum.FEATURES_TRIAL_LEFT_UPDATED);
        }
    }

    /**
     * True when the device reported a feature it offers.
     */
    public boolean haveAvailableFeatures() {
        ArrayList<FeatureModel> featuresList = _featuresList;
        if (featuresList != null) {
            for (int i = 0; i < featuresList.size(); i++) {
                if (featuresList.get(i).featureAvailable) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Registers the key that opens a hidden menu item.
     */
    public void addSecretKey(double key) {
        // Double keys compare with Double.equals, so 0.0 and -0.0 are different keys.
        if (!_secretKeys.contains(key)) {
            _secretKeys.add(key);
        }
    }

    public boolean isSecretKey(double value) {
        return _secretKeys.contains(value);
    }

    /**
     * Remembers an entered key, so the items it opens show, and sends event 10.
     */
    public void enterSecretKey(double value) {
        if (isSecretKey(value) && !_enteredSecretKeys.contains(value)) {
            _enteredSecretKeys.add(value);
        }
        // Event 10 goes out even when the value is not a key.
        sendEventMessage(_enterSecretKeyHandler, SettingsManagerEventEnum.ENTER_SECRET_KEY);
    }

    public boolean isEnteredSecretKey(double key) {
        return _enteredSecretKeys.contains(key);
    }
    //endregion

    //region Tracking generator diagnostics

    /**
     * Like startDiagnostics; the replies reach the diagnostics handlers.
     */
    public void startTrackingGeneratorDiagnosticButtonClick() {
        // Needs a data manager, like startDiagnostics.
        _dataManager.startTrackingGeneratorDiagnostics();
    }

    public void startTrackingGeneratorLockDiagnosticButtonClick() {
        _dataManager.startTrackingGeneratorLockDiagnostics();
    }
    //endregion
}
