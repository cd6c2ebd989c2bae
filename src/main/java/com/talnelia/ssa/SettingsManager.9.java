package com.talnelia.ssa;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import com.talnelia.ssa.dataManager.DataManager;
import com.talnelia.ssa.drawing.renderers.enums.OrientationEnum;
import com.talnelia.ssa.entries.CalibrationData;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds analyzer and view settings as fixed-point longs. Each double accessor scales by
 * getDivider: HORIZONTAL for frequency values and VERTICAL for amplitude and attenuation values.
 * The Min and Max fields are only reported to callers, and no setter clamps to them. The Handler
 * field binds to the Looper of the constructing thread, so an instance must be created on a thread
 * that has one.
 */
public class SettingsManager implements Serializable {

    private long _adcCalibrationPoint2AnalyzerAttenuation;
    private long _adcCalibrationPoint2AnalyzerAttenuationMin;
    private long _adcCalibrationPoint2AnalyzerAttenuationMax;
    private long _fileRefOffset;
    private long _fileFrequencyOffset;
    private long _fileAttenuation;


    private long _bigSpanStartFrequency;
    private long _bigSpanStartFrequencyMin;
    private long _bigSpanStartFrequencyMax;
    private long _swp;
    private long _pst;


    /**
     * This must be set before getReferenceClockValueLongValue, getCalibrationFrequencyList or
     * getCalibrationList request device data, because those calls use it without a null check.
     */
    private DataManager _dataManager = null;
    private ArrayList<CalibrationData> _calibrationList;

    private long _referenceClockValue;
    private long _referenceClockValueDefault;
    private long _referenceClockValueMin;
    private long _referenceClockValueMax;

    private long _frequencyForReferenceClockCalibration;
    private long _frequencyForReferenceClockCalibrationMin;
    private long _frequencyForReferenceClockCalibrationMax;
    private long _calibrationAttenuation;
    private long _calibrationAttenuationMin;
    private long _calibrationAttenuationMax;

    private long _referenceClockMinDelta;

    private ArrayList<Long> _referenceClockValueStepArray;
    private ArrayList<Long> _calibrationFrequencyList;
    private ArrayList<Long> _calibrationAmplitudeList;

    private boolean _testMode;
    private boolean _useMaxValue;
    private boolean _singleScanRequest;
    private boolean _firstScanRequest;
    private boolean _useOldScanAlgorithm;


    private long _maxPeakDeltaAmplitude;
    private long _maxPeakDeltaAmplitudeMin;
    private long _maxPeakDeltaAmplitudeMax;

    private long _maxMinPeakDeltaAmplitude;
    private long _maxMinPeakDeltaAmplitudeMin;
    private long _maxMinPeakDeltaAmplitudeMax;

    private long _peakSpanMinFrequency;
    private long _peakSpanMinFrequencyMin;
    private long _peakSpanMinFrequencyMax;

    private long _peakSpanMaxFrequency;
    private long _peakSpanMaxFrequencyMin;
    private long _peakSpanMaxFrequencyMax;


    private long _batteryVoltageReferenceValue;
    private long _batteryVoltageReferenceValueMin;
    private long _batteryVoltageReferenceValueMax;

    // Receives the reference clock value read from the device; -1 means no value
    private Handler _getReferenceClkValueHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // A reply of -1 leaves the previous value in place, but the menu is refreshed either
            // way.
            if (msg.arg1 != -1) {
                // Message.arg1 is an int, so a value read this way always fits in int range,
                // although the field is a long.
                _referenceClockValue = msg.arg1;
            }
            sendNeedUpdateMenuMessage();
            return true;
        }
    });

    @SuppressLint("ReflectionCall")
    public void setADCCalibrationPoint2AnalyzerAttenuationLongValue(long value) {
        // All three messages go out only when the value actually changes. Setting the same value
        // again is silent.
        if (_adcCalibrationPoint2AnalyzerAttenuation != value) {
            _adcCalibrationPoint2AnalyzerAttenuation = value;
            this.sendSettingsChangeMessage();
            this.sendNeedUpdateMenuMessage();
            this.sendNeedSaveMessage();
        }
    }

    @SuppressLint("ReflectionCall")
    public void setADCCalibrationPoint2AnalyzerAttenuation(double doubleValue) {
        // The double is rounded to the nearest step of the fixed-point scale. With a divider of
        // 1000, 12.3456 would become 12346.
        setADCCalibrationPoint2AnalyzerAttenuationLongValue(Math.round(doubleValue * this.getDivider(OrientationEnum.VERTICAL)));
    }

    @SuppressLint("ReflectionCall")
    public double getMinADCCalibrationPoint2AnalyzerAttenuation() {
        return (double) _adcCalibrationPoint2AnalyzerAttenuationMin / this.getDivider(OrientationEnum.VERTICAL);
    }

    @SuppressLint("ReflectionCall")
    public double getMaxADCCalibrationPoint2AnalyzerAttenuation() {
        return (double) _adcCalibrationPoint2AnalyzerAttenuationMax / this.getDivider(OrientationEnum.VERTICAL);
    }

    @SuppressLint("ReflectionCall")
    public long getReferenceClockValueLongValue() {
        // Zero means the clock value has not been read yet. The read is handed to the device with
        // a handler, so this call still returns 0 and the value lands in _referenceClockValue only
        // when the handler runs.
        if (_referenceClockValue == 0) {
            _dataManager.getReferenceClockValue(_getReferenceClkValueHandler);
        }
        return _referenceClockValue;
    }

    @SuppressLint("ReflectionCall")
    public double getReferenceClockValue() {
        // Unlike getReferenceClockValueLongValue, this never asks the device for the value. Before
        // the first read it returns 0.
        return (double) _referenceClockValue / this.getDivider(OrientationEnum.HORIZONTAL);
    }

    @SuppressLint("ReflectionCall")
    public void setReferenceClockValueLongValue(long value) {
        // There is no equality check here, so every call pushes the value to the device and sends
        // all three messages, even when nothing changed.
        _referenceClockValue = value;
        // With no DataManager attached, only the local value changes, but listeners are still
        // notified and a save is still requested.
        if (_dataManager != null) {
            _dataManager.setReferenceClockValue(value);
        }
        this.sendSettingsChangeMessage();
        this.sendNeedUpdateMenuMessage();
        this.sendNeedSaveMessage();
    }

    @SuppressLint("ReflectionCall")
    public void setReferenceClockValue(double doubleValue) {
        long value = Math.round(doubleValue * this.getDivider(OrientationEnum.HORIZONTAL));

        setReferenceClockValueLongValue(value);
    }

    @SuppressLint("ReflectionCall")
    public double getMinReferenceClockValue() {
        return (double) _referenceClockValueMin / this.getDivider(OrientationEnum.HORIZONTAL);
    }

    @SuppressLint("ReflectionCall")
    public double getMaxReferenceClockValue() {
        return (double) _referenceClockValueMax / this.getDivider(OrientationEnum.HORIZONTAL);
    }

    @SuppressLint("ReflectionCall")
    public long getReferenceClockDefaultValueLongValue() {
        return _referenceClockValueDefault;
    }

    @SuppressLint("ReflectionCall")
    public ArrayList<Long> getReferenceClockValueStepArray() {
        return _referenceClockValueStepArray;
    }

    @SuppressLint("ReflectionCall")
    public long getReferenceClockMinDeltaLongValue() {
        return _referenceClockMinDelta;
    }

    @SuppressLint("ReflectionCall")
    public long getFrequencyForReferenceClockCalibrationLongValue() {
        return _frequencyForReferenceClockCalibration;
    }

    @SuppressLint("ReflectionCall")
    public double getFrequencyReferenceClockCalibration() {
        return (double) _frequencyForReferenceClockCalibration / this.getDivider(OrientationEnum.HORIZONTAL);
    }

    @SuppressLint("ReflectionCall")
    public void setFrequencyForReferenceClockCalibrationLongValue(long value) {
        // No menu update is sent here, unlike the reference clock setter. Every call sends both
        // messages, even when the value is unchanged.
        _frequencyForReferenceClockCalibration = value;
        this.sendSettingsChangeMessage();
        this.sendNeedSaveMessage();
    }

    @SuppressLint("ReflectionCall")
    public void setFrequencyForReferenceClockCalibration(double doubleValue) {
        long value = Math.round(doubleValue * this.getDivider(OrientationEnum.HORIZONTAL));
        setFrequencyForReferenceClockCalibrationLongValue(value);
    }

    @SuppressLint("ReflectionCall")
    public double getMinFrequencyForReferenceClockCalibration() {
        return (double) _frequencyForReferenceClockCalibrationMin / this.getDivider(OrientationEnum.HORIZONTAL);
    }

    @SuppressLint("ReflectionCall")
    public double getMaxFrequencyForReferenceClockCalibration() {
        return (double) _frequencyForReferenceClockCalibrationMax / this.getDivider(OrientationEnum.HORIZONTAL);
    }

    @SuppressLint("ReflectionCall")
    public ArrayList<Long> getCalibrationFrequencyList() {
        // The list is requested again while it is null or holds fewer than 10 entries. This call
        // still returns the list as it stands, which may be null or short.
        if (_calibrationFrequencyList == null || _calibrationFrequencyList.size() < 10) {
            this._dataManager.getCalibrationFrequencyList(_getCalibrationFrequencyListHandler);
        }

        return _calibrationFrequencyList;
    }

    @SuppressLint("ReflectionCall")
    public ArrayList<CalibrationData> getCalibrationList() {
        // Only null triggers a request. An empty list that was already set is returned as is.
        if (_calibrationList == null) {
            this._dataManager.getCalibrationList(_getCalibrationListHandler);
        }

        return _calibrationList;
    }

    @SuppressLint("ReflectionCall")
    public ArrayList<Long> getCalibrationAmplitudeList() {
        return _calibrationAmplitudeList;
    }

    @SuppressLint("ReflectionCall")
    public long getCalibrationAttenuationLongValue() {
        return _calibrationAttenuation;
    }

    @SuppressLint("ReflectionCall")
    public double getCalibrationAttenuation() {
        return (double) _calibrationAttenuation / this.getDivider(OrientationEnum.VERTICAL);
    }

    @SuppressLint("ReflectionCall")
    public void setCalibrationAttenuationLongValue(long value) {
        if (_calibrationAttenuation != value) {
            _calibrationAttenuation = value;
            // updateAttenuation runs before the settings message, so listeners see its effect when
            // they react.
            updateAttenuation();
            this.sendSettingsChangeMessage();
            this.sendNeedSaveMessage();
        }
    }

    @SuppressLint("ReflectionCall")
    public void setCalibrationAttenuation(double doubleValue) {
        setCalibrationAttenuationLongValue(Math.round(doubleValue * this.getDivider(OrientationEnum.VERTICAL)));
    }

    @SuppressLint("ReflectionCall")
    public double getMinCalibrationAttenuation() {
        return (double) _calibrationAttenuationMin / this.getDivider(OrientationEnum.VERTICAL);
    }

    @SuppressLint("ReflectionCall")
    public double getMaxCalibrationAttenuation() {
        return (double) _calibrationAttenuationMax / this.getDivider(OrientationEnum.VERTICAL);
    }

    @SuppressLint("ReflectionCall")
    public double getBatteryVoltageReferenceValue() {
        // The battery reference is stored in ten-thousandths, so 37500 reads back as 3.75.
        return (double) _batteryVoltageReferenceValue / (double) 10000;
    }

    @SuppressLint("ReflectionCall")
    public long getBatteryVoltageReferenceValueLongValue() {
        return _batteryVoltageReferenceValue;
    }

    @SuppressLint("ReflectionCall")
    public void setBatteryVoltageReferenceValue(double value) {
        // This truncates toward zero instead of rounding like the other double setters. For
        // example, 1.23456 becomes 12345, not 12346.
        setBatteryVoltageReferenceValueLongValue((long) (10000 * value));
    }

    @SuppressLint("ReflectionCall")
    public void setBatteryVoltageReferenceValueLongValue(long value) {
        _batteryVoltageReferenceValue = value;
        this.sendSettingsChangeMessage();
        this.sendNeedSaveMessage();
    }

    @SuppressLint("ReflectionCall")
    public double getMinBatteryVoltageReferenceValue() {
        return (double) _batteryVoltageReferenceValueMin / (double) 10000;
    }

    @SuppressLint("ReflectionCall")
    public double getMaxBatteryVoltageReferenceValue() {
        return (double) _batteryVoltageReferenceValueMax / (double) 10000;
    }

    @SuppressLint("ReflectionCall")
    public void setUseOldScanAlgorithm(boolean value) {
        // Changing the scan algorithm also sends a stream update, along with the settings and save
        // messages.
        if (_useOldScanAlgorithm != value) {
            _useOldScanAlgorithm = value;
            this.sendSettingsChangeMessage();
            this.sendNeedSaveMessage();
            this.sendUpdateStreamEventMessage();
        }
    }

    @SuppressLint("ReflectionCall")
    public boolean getUseOldScanAlgorithm() {
        return _useOldScanAlgorithm;
    }

    @SuppressLint("ReflectionCall")
    public void setFirstScanRequest(boolean value) {
        // The scan request flags change quietly. They send no message and trigger no save, so
        // whoever sets them must act on them.
        if (_firstScanRequest != value) {
            _firstScanRequest = value;
        }
    }

    @SuppressLint("ReflectionCall")
    public boolean getFirstScanRequest() {
        return _firstScanRequest;
    }

    @SuppressLint("ReflectionCall")
    public void setSingleScanRequest(boolean value) {
        if (_singleScanRequest != value) {
            _singleScanRequest = value;
        }
    }

    @SuppressLint("ReflectionCall")
    public boolean getSingleScanRequest() {
        return _singleScanRequest;
    }

    @SuppressLint("ReflectionCall")
    public void setUseMaxValue(boolean value) {
        if (_useMaxValue != value) {
            _useMaxValue = value;
            this.sendSettingsChangeMessage();
            this.sendNeedSaveMessage();
            this.sendUpdateStreamEventMessage();
        }
    }

    @SuppressLint("ReflectionCall")
    public boolean getUseMaxValue() {
        return _useMaxValue;
    }

    @SuppressLint("ReflectionCall")
    public void setTestMode(boolean value) {
        if (_testMode != value) {
            _testMode = value;
            this.sendSettingsChangeMessage();
            this.sendNeedSaveMessage();
            this.sendUpdateStreamEventMessage();
        }
    }

    @SuppressLint("ReflectionCall")
    public boolean getTestMode() {
        return _testMode;
    }


    @SuppressLint("ReflectionCall")
    public long getBigSpanStartLongValue() {
        return _bigSpanStartFrequency;
    }


    @SuppressLint("ReflectionCall")
    public double getBigSpanStart() {
        return (double) _bigSpanStartFrequency / this.getDivider(OrientationEnum.HORIZONTAL);
    }

    @SuppressLint("ReflectionCall")
    public void setBigSpanStartLongValue(long value) {
        // Every call sends a stream update, even when the value is unchanged, because there is no
        // equality check.
        _bigSpanStartFrequency = value;
        this.sendSettingsChangeMessage();
        this.sendNeedSaveMessage();
        this.sendUpdateStreamEventMessage();
    }

    @SuppressLint("ReflectionCall")
    public void setBigSpanStart(double doubleValue) {
        long value = Math.round(doubleValue * this.getDivider(OrientationEnum.HORIZONTAL));
        setBigSpanStartLongValue(value);
    }

    @SuppressLint("ReflectionCall")
    public double getMinBigSpanStart() {
        return (double) _bigSpanStartFrequencyMin / this.getDivider(OrientationEnum.HORIZONTAL);
    }

    @SuppressLint("ReflectionCall")
    public double getMaxBigSpanStart() {
        return (double) _bigSpanStartFrequencyMax / this.getDivider(OrientationEnum.HORIZONTAL);
    }

    @SuppressLint("ReflectionCall")
    public long getPeakSpanMinFrequencyLongValue() {
        return _peakSpanMinFrequency;
    }

    @SuppressLint("ReflectionCall")
    public double getPeakSpanMinFrequency() {
        return (double) _peakSpanMinFrequency / this.getDivider(OrientationEnum.HORIZONTAL);
    }

    @SuppressLint("ReflectionCall")
    public void setPeakSpanMinFrequencyLongValue(long value) {
        // There is no equality check, so a repeated value still sends a settings message and a
        // save request.
        _peakSpanMinFrequency = value;
        this.sendSettingsChangeMessage();
        this.sendNeedSaveMessage();
    }

    @SuppressLint("ReflectionCall")
    public void setPeakSpanMinFrequency(double doubleValue) {
        long value = Math.round(doubleValue * this.getDivider(OrientationEnum.HORIZONTAL));
        setPeakSpanMinFrequencyLongValue(value);
    }

    @SuppressLint("ReflectionCall")
    public double getMinPeakSpanMinFrequency() {
        return (double) _peakSpanMinFrequencyMin / this.getDivider(OrientationEnum.HORIZONTAL);
    }

    @SuppressLint("ReflectionCall")
    public double getMaxPeakSpanMinFrequency() {
        return (double) _peakSpanMinFrequencyMax / this.getDivider(OrientationEnum.HORIZONTAL);
    }

    @SuppressLint("ReflectionCall")
    public long getPeakSpanMaxFrequencyLongValue() {
        return _peakSpanMaxFrequency;
    }

    @SuppressLint("ReflectionCall")
    public double getPeakSpanMaxFrequency() {
        return (double) _peakSpanMaxFrequency / this.getDivider(OrientationEnum.HORIZONTAL);
    }

    @SuppressLint("ReflectionCall")
    public void setPeakSpanMaxFrequencyLongValue(long value) {
        _peakSpanMaxFrequency = value;
        this.sendSettingsChangeMessage();
        this.sendNeedSaveMessage();
    }

    @SuppressLint("ReflectionCall")
    public void setPeakSpanMaxFrequency(double doubleValue) {
        long value = Math.round(doubleValue * this.getDivider(OrientationEnum.HORIZONTAL));
        setPeakSpanMaxFrequencyLongValue(value);
    }

    @SuppressLint("ReflectionCall")
    public double getMinPeakSpanMaxFrequency() {
        return (double) _peakSpanMaxFrequencyMin / this.getDivider(OrientationEnum.HORIZONTAL);
    }

    @SuppressLint("ReflectionCall")
    public double getMaxPeakSpanMaxFrequency() {
        return (double) _peakSpanMaxFrequencyMax / this.getDivider(OrientationEnum.HORIZONTAL);
    }

    @SuppressLint("ReflectionCall")
    public long getMaxPeakDeltaAmplitudeLongValue() {
        return _maxPeakDeltaAmplitude;
    }

    @SuppressLint("ReflectionCall")
    public double getMaxPeakDeltaAmplitude() {
        return (double) _maxPeakDeltaAmplitude / this.getDivider(OrientationEnum.VERTICAL);
    }

    @SuppressLint("ReflectionCall")
    public void setMaxPeakDeltaAmplitudeLongValue(long value) {
        if (_maxPeakDeltaAmplitude != value) {
            _maxPeakDeltaAmplitude = value;
            this.sendSettingsChangeMessage();
            this.sendNeedSaveMessage();
        }
    }

    @SuppressLint("ReflectionCall")
    public void setMaxPeakDeltaAmplitude(double doubleValue) {
        setMaxPeakDeltaAmplitudeLongValue(Math.round(doubleValue * this.getDivider(OrientationEnum.VERTICAL)));
    }

    @SuppressLint("ReflectionCall")
    public double getMinMaxPeakDeltaAmplitude() {
        return (double) _maxPeakDeltaAmplitudeMin / this.getDivider(OrientationEnum.VERTICAL);
    }

    @SuppressLint("ReflectionCall")
    public double getMaxMaxPeakDeltaAmplitude() {
        return (double) _maxPeakDeltaAmplitudeMax / this.getDivider(OrientationEnum.VERTICAL);
    }


    @SuppressLint("ReflectionCall")
    public long getMaxMinPeakDeltaAmplitudeLongValue() {
        return _maxMinPeakDeltaAmplitude;
    }

    @SuppressLint("ReflectionCall")
    public double getMaxMinPeakDeltaAmplitude() {
        return (double) _maxMinPeakDeltaAmplitude / this.getDivider(OrientationEnum.VERTICAL);
    }

    @SuppressLint("ReflectionCall")
    public void setMaxMinPeakDeltaAmplitudeLongValue(long value) {
        if (_maxMinPeakDeltaAmplitude != value) {
            _maxMinPeakDeltaAmplitude = value;
            this.sendSettingsChangeMessage();
            this.sendNeedSaveMessage();
        }
    }

    @SuppressLint("ReflectionCall")
    public void setMaxMinPeakDeltaAmplitude(double doubleValue) {
        setMaxMinPeakDeltaAmplitudeLongValue(Math.round(doubleValue * this.getDivider(OrientationEnum.VERTICAL)));
    }

    @SuppressLint("ReflectionCall")
    public double getMinMaxMinPeakDeltaAmplitude() {
        return (double) _maxMinPeakDeltaAmplitudeMin / this.getDivider(OrientationEnum.VERTICAL);
    }

    @SuppressLint("ReflectionCall")
    public double getMaxMaxMinPeakDeltaAmplitude() {
        return (double) _maxMinPeakDeltaAmplitudeMax / this.getDivider(OrientationEnum.VERTICAL);
    }

    public double getRef() {
        long max = this.getMax(OrientationEnum.VERTICAL);
        // Ref is the vertical maximum converted to display units through the vertical divider.
        double result = max / this.getDivider(OrientationEnum.VERTICAL);
        return result;
    }

    public void setSwp(long value) {
        if (_swp != value) {
            _swp = value;
            // A sweep change only sends a view-info message. It is neither saved nor reported as a
            // settings change.
            this.sendViewInfoChangeMessage("swp");
        }
    }

    public long getSwp() {
        return _swp;
    }

    public void setPts(long value) {
        if (_pst != value) {
            _pst = value;
            this.sendViewInfoChangeMessage("swp");
        }
    }

    public long getPts() {
        return _pst;
    }


    @SuppressLint("ReflectionCall")
    public long getFileRefOffsetLongValue() {
        return _fileRefOffset;
    }

    @SuppressLint("ReflectionCall")
    public double getFileRefOffset() {
        return (double) _fileRefOffset / this.getDivider(OrientationEnum.VERTICAL);
    }

    @SuppressLint("ReflectionCall")
    public void setFileRefOffsetLongValue(long value) {
        // File offsets and attenuation only send view-info messages. They are never saved from
        // here.
        if (_fileRefOffset != value) {
            _fileRefOffset = value;
            this.sendViewInfoChangeMessage("refOffset");
        }
    }

    @SuppressLint("ReflectionCall")
    public void setFileRefOffset(double doubleValue) {
        setFileRefOffsetLongValue(Math.round(doubleValue * this.getDivider(OrientationEnum.VERTICAL)));
    }

    @SuppressLint("ReflectionCall")
    public long getFileFrequencyOffsetLongValue() {
        return _fileFrequencyOffset;
    }

    @SuppressLint("ReflectionCall")
    public double getFileFrequencyOffset() {
        return (double) _fileFrequencyOffset / this.getDivider(OrientationEnum.HORIZONTAL);
    }

    @SuppressLint("ReflectionCall")
    public void setFileFrequencyOffsetLongValue(long value) {
        if (_fileFrequencyOffset != value) {
            _fileFrequencyOffset = value;
            this.sendViewInfoChangeMessage("frequencyOffset");
        }
    }

    @SuppressLint("ReflectionCall")
    public void setFileFrequencyOffset(double doubleValue) {
        setFileFrequencyOffsetLongValue(Math.round(doubleValue * this.getDivider(OrientationEnum.HORIZONTAL)));
    }


    @SuppressLint("ReflectionCall")
    public long getFileAttenuationLongValue() {
        return _fileAttenuation;
    }

    @SuppressLint("ReflectionCall")
    public double getFileAttenuation() {
        return (double) _fileAttenuation / this.getDivider(OrientationEnum.VERTICAL);
    }

    @SuppressLint("ReflectionCall")
    public void setFileAttenuationLongValue(long value) {
        // As with the other file values, only an actual change sends the view-info message.
        if (_fileAttenuation != value) {
            _fileAttenuation = value;
            sendViewInfoChangeMessage("att");
        }
    }
}
