package com.talnelia.ssa;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.talnelia.ssa.data.Version;
import com.talnelia.ssa.dataManager.DataManager;
import com.talnelia.ssa.drawing.data.Color4f;
import com.talnelia.ssa.drawing.data.Margin;
import com.talnelia.ssa.drawing.data.PointB;
import com.talnelia.ssa.drawing.data.PointD;
import com.talnelia.ssa.drawing.data.PointL;
import com.talnelia.ssa.drawing.renderers.data.FrequencyMerge;
import com.talnelia.ssa.drawing.renderers.data.Marker;
import com.talnelia.ssa.drawing.renderers.data.Region;
import com.talnelia.ssa.entries.CalibrationData;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * All Handler fields below are created with the Handler(Callback) constructor, which binds them to
 * the Looper of the constructing thread. An instance must be built on a thread that has a Looper,
 * and every callback runs on that thread.
 */
public class SettingsManager implements Serializable
{
	protected Context _context;

	private String _fileRootDirectory;
	private String _presetRootDirectory;
	private String _frequencyMergesRootDirectory;
	private String _regionRootDirectory;

	private DataManager _dataManager;

	private ArrayList<Marker> _markers = new ArrayList<>();
	private ArrayList<Region> _regions = new ArrayList<>();
	private ArrayList<Region> _regionsFromFile = new ArrayList<>();
	private boolean _useRegionsFromFile = false;
	private int _activeRegionId;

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

	private Handler _getDeviceParamHandler;
	private Handler _getVoltageHandler;
	private Handler _getBatVoltageHandler;

	private PointL _min = new PointL(0L, 0L);
	private PointL _step = new PointL(0L, 0L);
	private PointD _scaleFactor = new PointD(0.0, 0.0);
	private PointL _defaultStep = new PointL(0L, 0L);
	private PointD _defaultStepCount = new PointD(0.0, 0.0);
	private PointL _minLimit = new PointL(0L, 0L);
	private PointL _maxLimit = new PointL(0L, 0L);
	private PointL _minSpan = new PointL(0L, 0L);
	private PointL _maxSpan = new PointL(0L, 0L);
	/**
	 * The x axis starts unstepped and the y axis starts stepped.
	 */
	private PointB _stepped = new PointB(false, true);
	private PointL _divider = new PointL(0L, 0L);
	private ArrayList<Long> _xStepArray;
	private ArrayList<Long> _yStepArray;
	private Color4f _graphBackgroundColor;

	private Boolean _singlePeak;
	private Boolean _singleMultiPeak;
	private Boolean _autoPeak;
	private Boolean _autoMultiPeak;
	private Boolean _singleSignalTrack;
	private Boolean _autoSignalTrack;

	private boolean _rebootMode;
	private int _language;
	private int _markerType;
	private int _markerBinding;
	private FrequencyMerge _activeFrequencyMerge;
	private FrequencyMerge _editableFrequencyMerge;
	private boolean _editableFrequencyMergeChanged;
	private int _tracingType;
	private int _tracingLevel;
	private long _frequencyOffset;
	private long _frequencyOffsetMax;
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
	private int _rbwDivider;
	private int _rbwDividerMin;
	private int _rbwDividerMax;
	private boolean _useMaxValue;
	private long _attenuationStart;
	private long _attenuation;
	private long _attenuationStartMin;
	private long _attenuationStartMax;
	private long _attenuationMin;
	private long _attenuationMax;
	private int _deviceType;
	private String _deviceId;
	private boolean _autoUpdate;
	private boolean _updateMode;
	private Version _version;
	private Version _minDeviceVersion;
	private int _versionOnServerUpdated;
	private int _updatePartsCount;
	private int _currentUpdatePartsIndex;
	private int _updatePartsSize;
	private int _renderingType;
	private long _maxXFrequencyMergeStart;
	private long _minXFrequencyMergeStart;
	private long _frequencyMergeRangeStart;
	private long _frequencyMergeRangeStartMin;
	private long _frequencyMergeRangeStartMax;
	private long _frequencyMergeRangeStop;
	private long _frequencyMergeRangeStopMin;
	private long _frequencyMergeRangeStopMax;
	private long _bigSpanStartFrequency;
	private long _bigSpanStartFrequencyMin;
	private long _bigSpanStartFrequencyMax;
	private File _loadedFile;
	private File _activeFrequencyMergeFile;
	private File _editableFrequencyMergeFile;

	private boolean _generatorTestMode;
	private ArrayList<Long> _generatorCalibrationFrequencyList;
	private ArrayList<Long> _generatorCalibrationAmplitudeList;
	private ArrayList<CalibrationData> _generatorCalibrationList;
	private boolean _calibrationFlag;
	private int _generatorCalibrationFrequencyListIndex;
	private int _generatorCalibrationAmplitudeListIndex;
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

	private int _horizontalGridLineCount;
	private int _maxHorizontalLineCount;
	private int _verticalGridLineCount;
	private int _maxVerticalLineCount;
	private boolean _showHorizontalGridLines;
	private boolean _showVerticalGridLines;
	private boolean _showMarkers;
	private boolean _showRegions;

	private int _markerViewStyle;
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
	private boolean _singleScanRequest;
	private boolean _firstScanRequest;
	private int _drawerLockMode;
	private boolean _isSignalFrozen;
	private boolean _useOldScanAlgorithm;
	private boolean _testMode;
	private boolean _rootMode;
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
	private long _swp;
	private long _pst;
	private long _rbw;
	private long _rbwMin;
	private long _rbwMax;

	private int _amplitudeScale;
	private int _amplitudeStepValue;
	private long _amplitudeStepFrequencyMergeStart;
	private boolean _notCalibrate;
	private long _maxPeakDeltaAmplitude;
	private long _maxPeakDeltaAmplitudeMin;
	private long _maxPeakDeltaAmplitudeMax;
	private long _noSignalAmplitudeLevel;
	private long _voltage_5v0;
	private long _voltage_3v3;
	private long _voltage_bat;
	private long _voltage_usb;
	private long _batteryVoltageReferenceValue;
	private long _batteryVoltageReferenceValueMin;
	private long _batteryVoltageReferenceValueMax;
	private double _middleSegmentationLength;
	private double _minSegmentationLength;
	private double _bigSegmentationLength;
	private boolean _batCharge;


	public final static String MAGIC_WORD = "3.14";
	private String _bluetoothConnectedAddress;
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
	private long _fileFrequencyOffset;
	private long _fileRefOffset;
	private long _fileAttenuation;
	private int _fileTraceType;
	private PointL _fileMinLimit;
	private PointL _fileMaxLimit;
	private int _multiPeakNumber;
	private int _multiPeakNumberMin;
	private int _multiPeakNumberMax;
	private long _frequencyGeneratorValue;


	private long _calibrationMeteringStep;
	private long _calibrationMeteringStepMin;
	private long _calibrationMeteringStepMax;
	private int _calibrationMeteringNumber;
	private int _calibrationMeteringNumberMin;
	private int _calibrationMeteringNumberMax;

	/**
	 * _context is assigned before initDefaultValues so that it is available while defaults are
	 * set.
	 */
	public void init(Context context)
	{
		_context = context;
		initDefaultValues();
	}

	/**
	 * This is separate from init. The device-type handler calls _dataManager, so this must be
	 * called before any device-type reply arrives.
	 */
	public void initDataManager(DataManager dataManager)
	{
		_dataManager = dataManager;
	}

	public DataManager getDataManager() { return _dataManager; }

	public Context getContext()
	{
		return _context;
	}

	private Handler _markerUpdateEventHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what)
			{
				// Code 0 is always forwarded. Code 1 is dropped while a file is loaded. Other
				// codes are ignored.
				case 0:
					sendMarkerEventMessage(0);
					break;
				case 1:
					if (!getFileLoaded())
						sendMarkerEventMessage(1);
					break;
			}
			// Returning true marks the message as handled, so the Handler's own handleMessage is
			// not called.
			return true;
		}
	});

	private Handler _getVersionHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			// A null obj means no version text arrived, and nothing is notified. _version must
			// already exist, because the reply is parsed into it rather than replacing it.
			if (msg.obj != null)
			{
				_version.parseVersionString(msg.obj.toString());
				// The stream update goes out before the general version notice, and only for
				// versions that support the new scan algorithm.
				if (_version.supportsNewScanAlgorithm())
					sendUpdateStreamEventMessage();
				sendGetVersionMessage();
				sendNeedUpdateMenuMessage();
			}
			return true;
		}
	});

	private Handler _getDeviceTypeHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			if (msg.obj != null)
			{
				// Integer.parseInt throws NumberFormatException on non-numeric text, and that
				// exception would surface on the thread running this handler. Listeners are told
				// only when the type is first learned (0 means not yet known) or when it changes.
				// A reply of 0 while the type is still 0 passes the test every time.
				int value = Integer.parseInt(msg.obj.toString());
				if (_deviceType == 0 || _deviceType != value)
				{
					_deviceType = value;
					// The command list is rebuilt before listeners are notified, so anything they
					// send afterwards uses the command list for the new type.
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
				String value = msg.obj.toString();
				// _deviceId must never be null here, since contentEquals is called on it; an empty
				// id means none received yet. A repeated empty reply therefore notifies listeners
				// every time.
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
			// -1 marks a missing value; listeners are notified only when a real value arrives.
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
			// The device reports milliseconds and integer division truncates, so 1500 becomes 1
			// second and 999 becomes 0. The menu is refreshed even when arg1 is -1.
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
			// The list is kept by reference, not copied, so later changes the sender makes to it
			// show up here. The cast is unchecked, so element types are not verified until
			// elements are read. A message without an ArrayList leaves the previous list in place.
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
			if (msg != null && msg.obj != null && msg.obj instanceof ArrayList)
			{
				_generatorCalibrationList = (ArrayList<CalibrationData>)msg.obj;
			}
			sendNeedUpdateMenuMessage();
			return true;
		}
	});

	private Handler _getReferenceClkValueHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			if(msg.arg1 != -1)
			{
				// arg1 is an int, so only values that fit in an int can be stored. -1 means no
				// value and keeps the previous one.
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
			sendNeedUpdateMenuMessage();
			return true;
		}
	});

	private Handler _calibrationListResetHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			// The cached list is discarded before getCalibrationList() is called, so the old
			// entries do not outlive a reset.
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
			switch (msg.what)
			{
				// Codes -1, 0 and 1 are forwarded as bare status codes. Code 2 carries text in
				// obj, and the cast throws ClassCastException if obj is not a String. Any other
				// code is dropped.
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

}
