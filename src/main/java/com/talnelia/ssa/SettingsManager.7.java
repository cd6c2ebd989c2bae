package com.talnelia.ssa;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.talnelia.ssa.data.Version;
import com.talnelia.ssa.dataManager.DataManager;
import com.talnelia.ssa.drawing.renderers.enums.OrientationEnum;
import com.talnelia.ssa.drawing.renderers.enums.RenderingTypeEnum;
import java.io.Serializable;
import java.util.HashMap;

/**
 * Holds UI preferences and device parameters. Scaled quantities are stored as longs, and their
 * double accessors divide by getDivider for the matching axis. Setters report changes through the
 * send...Message calls.
 */
public class SettingsManager implements Serializable {
    /*------------------Properties-------------------------------------------*/
    protected Context _context;
    private boolean _showHorizontalGridLines;
    private int _renderingType;
    private boolean _bluetoothAutoReconnect;
    private String _bluetoothConnectedAddress;
    private String _presetRootDirectory;
    private String _fileRootDirectory;
    private DataManager _dataManager = null;

    private boolean _samplesCountAutoMode;
    private int _samplesCount;
    private int _samplesCountMax;
    private int _samplesCountMin;
    private int _frequencyLockTimeOut;
    private int _frequencyLockTimeOutMax;
    private int _frequencyLockTimeOutMin;
    private boolean _notCalibrate;

    private boolean _generatorTestMode;
    private long _frequencyGeneratorValue;
    private long _frequencyGeneratorValueMin;
    private long _frequencyGeneratorValueMax;

    private long _intermediateFrequency;
    private long _intermediateFrequencyMin;
    private long _intermediateFrequencyMax;

    private long _rbw;
    private long _rbwMin;
    private long _rbwMax;
    private int _rbwDivider;
    private int _rbwDividerMin;
    private int _rbwDividerMax;
    private long _meteringStep;
    private long _meteringStepMin;
    private long _meteringStepMax;

    private long _attenuationStart;
    private long _attenuationStartMin;
    private long _attenuationStartMax;

    /**
     * Voltages are held in thousandths of a volt, as the /1000 accessors show.
     */
    private long _voltage_3v3;
    private long _voltage_5v0;
    private long _voltage_usb;
    private long _voltage_bat;
    private boolean _batCharge;

    /**
     * -1 in _standByTimeOutInSeconds marks a value not yet read from the device.
     */
    private long _standByTimeOutInSecondsMin;
    private long _standByTimeOutInSecondsMax;
    private long _standByTimeOutInSeconds;

    private Version _version;
    private String _deviceId;
    /**
     * 0 means the type is unknown and makes getDeviceType request it.
     */
    private int _deviceType;
    /**
     * -1 means unknown and makes getVersionOnServerUpdated request it.
     */
    private int _versionOnServerUpdated;
    private Handler _getDeviceParamHandler;
    /**
     * arg1 of -1 means no value came back. The cached flag keeps -1, so the next
     * getVersionOnServerUpdated call asks again.
     */
    private Handler _getVersionUpdatedHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.arg1 != -1){
                _versionOnServerUpdated = msg.arg1;
                sendGetVersionUpdatedMessage();
            }
            return true;
        }
    });

    /*-------------------------------------------Preferences----------------------------------------*/
     @SuppressLint("ReflectionCall")
      public void setShowHorizontalGridLines(boolean value) {
        // Only a settings-change message is sent. Unlike setRenderingType, no save is requested.
        if (_showHorizontalGridLines != value) {
            _showHorizontalGridLines = value;
            sendSettingsChangeMessage();
        }
    }
     @SuppressLint("ReflectionCall")
     public boolean getShowHorizontalGridLines() {
        return _showHorizontalGridLines;
    }

     @SuppressLint("ReflectionCall")
     public void setRenderingType(int value) {
        if (value != _renderingType) {
            _renderingType = value;
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
        }
    }
     @SuppressLint("ReflectionCall")
     public int getRenderingType() {
        return _renderingType;
    }
     @SuppressLint("ReflectionCall")
     public HashMap<Integer, String> getRenderingTypeEnum() {
        return RenderingTypeEnum.getDictionary(_context);
    }

     @SuppressLint("ReflectionCall")
     public void setBluetoothAutoReconnect(boolean value) {
        // As with grid lines, no save is requested for this flag.
        if (_bluetoothAutoReconnect != value) {
            _bluetoothAutoReconnect = value;
            sendSettingsChangeMessage();
        }
    }
     @SuppressLint("ReflectionCall")
     public boolean getBluetoothAutoReconnect() {
        return _bluetoothAutoReconnect;
    }

     @SuppressLint("ReflectionCall")
     public void setBluetoothConnectedAddress(String value) {
        // && binds tighter than ||. While no address is stored, any non-null value is taken, even
        // an empty one. After that, an empty or identical value is ignored. null is always
        // ignored.
        if (value != null && (_bluetoothConnectedAddress == null || !_bluetoothConnectedAddress.contentEquals(value) && !value.contentEquals(""))) {
            _bluetoothConnectedAddress = value;
            sendNeedSaveMessage();
        }
    }
     @SuppressLint("ReflectionCall")
     public String getBluetoothConnectedAddress() {
        return _bluetoothConnectedAddress;
    }

     @SuppressLint("ReflectionCall")
     public String getPresetRootDirectory() {
        return _presetRootDirectory;
    }
     @SuppressLint("ReflectionCall")
     public void setPresetRootDirectory(String value) {
        if (_presetRootDirectory == null || !_presetRootDirectory.contentEquals(value)) {
            _presetRootDirectory = value;
            sendNeedSaveMessage();
        }
    }

     @SuppressLint("ReflectionCall")
     public String getFileRootDirectory() {
        return _fileRootDirectory;
    }
     @SuppressLint("ReflectionCall")
      public void setFileRootDirectory(String value) {
        if (_fileRootDirectory == null || !_fileRootDirectory.contentEquals(value)) {
            _fileRootDirectory = value;
            sendNeedSaveMessage();
        }
    }

     /*-----------------------------------DeviceParams-------------------------------------------*/
    @SuppressLint("ReflectionCall")
    public Version getVersion()  {
        // A major of -1 marks a version not yet read. The request is asynchronous, so this call
        // still returns the unread Version, and the result arrives through _getVersionHandler.
        if (_version.getMajor() == -1) {
            _dataManager.getVersion(_getVersionHandler);
        }
        return _version;
    }

     @SuppressLint("ReflectionCall")
    public void clearVersion(){
        _version = new Version();
        _versionOnServerUpdated = -1;
    }

     @SuppressLint("ReflectionCall")
    public int getDeviceType()  {
        // 0 marks an unknown type. The request is asynchronous and this call returns 0 until it is
        // answered.
        if (_deviceType == 0) {
            _dataManager.getDeviceType(_getDeviceTypeHandler);
        }
        return _deviceType;
    }

     @SuppressLint("ReflectionCall")
    public String getDeviceId() {
        // An empty id marks one not yet read, as set by resetDeviceParams. The current value is
        // returned before any answer arrives.
        if (_deviceId.contentEquals("")) {
            _dataManager.getDeviceId(_getDeviceIdHandler);
        }
        return _deviceId;
    }

     @SuppressLint("ReflectionCall")
    public int getVersionOnServerUpdated() {
        // -1 marks an unknown flag, as set by clearVersion and resetDeviceParams.
        if (_versionOnServerUpdated == -1) {
            _dataManager.getVersionUpdated(_getVersionUpdatedHandler);
        }
        return _versionOnServerUpdated;
    }
     @SuppressLint("ReflectionCall")
    public void setVersionOnServerUpdated() {
        // The flag is set to 1 locally and written to the device in the same call.
        _versionOnServerUpdated = 1;
        _dataManager.setVersionUpdated(_versionOnServerUpdated);
    }

    public void updateVersion() {
        _dataManager.getVersion(_getVersionHandler);        
    }
    void resetVersionOnServerUpdated() {
        _dataManager.getVersionUpdated(_getVersionUpdatedHandler);
    }

    /**
     * Unlike resetDeviceParams, this requests the type straight away instead of waiting for the
     * next getDeviceType call.
     */
    void resetDeviceType() {
        _deviceType = 0;
        _dataManager.getDeviceType(_getDeviceTypeHandler);
    }
    /**
     * This only restores the "not yet read" markers without contacting the device. Each value is
     * fetched again on its next getter call.
     */
    void resetDeviceParams() {
        _deviceType = 0;
        _deviceId = "";
        _version = new Version();
        _versionOnServerUpdated = -1;
    }
    void initGetDeviceParamHandler(Handler needUpdateMenuHandler) {
        _getDeviceParamHandler = needUpdateMenuHandler;
    }
    /**
     * The codes 4, 6, 7 and 8 are the message "what" values given to the handler set in
     * initGetDeviceParamHandler. They must stay in step with that handler.
     */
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
     * Messages are dropped silently until initGetDeviceParamHandler has been called.
     */
    private void sendDeviceInfoMessage(int message) {
        if (_getDeviceParamHandler!= null) {
            _getDeviceParamHandler.sendEmptyMessage(message);
        }
    }
    /*-------------------------------------Generator----------------------------------*/
     @SuppressLint("ReflectionCall")
    public long getFrequencyGeneratorLongValue() {
        return _frequencyGeneratorValue;
    }

     @SuppressLint("ReflectionCall")
    public double getFrequencyGenerator() {
        // The horizontal divider converts the stored long to display units. For example, with a
        // divider of 1000 the long 2400000 reads as 2400.0.
        return (double)_frequencyGeneratorValue / getDivider(OrientationEnum.HORIZONTAL);
    }

     @SuppressLint("ReflectionCall")
     public void setFrequencyGeneratorLongValue(long value) {
        // There is no equality or min/max check. Every call is pushed to the device when a
        // DataManager is set, and always notifies and saves.
        _frequencyGeneratorValue = value;
        if (_dataManager != null) {
            _dataManager.setFrequency(_frequencyGeneratorValue);
        }
        sendSettingsChangeMessage();
        sendNeedSaveMessage();
    }

     @SuppressLint("ReflectionCall")
    public void setFrequencyGenerator(double doubleValue) {
        // Math.round picks the nearest scaled unit. Inputs smaller than half a unit become 0,
        // which the RBW and metering-step setters then reject.
        long value = Math.round(getDivider(OrientationEnum.HORIZONTAL) * doubleValue);
        setFrequencyGeneratorLongValue(value);
    }
     @SuppressLint("ReflectionCall")
    public double getMinFrequencyGenerator() {
        return (double)_frequencyGeneratorValueMin / getDivider(OrientationEnum.HORIZONTAL);
    }

     @SuppressLint("ReflectionCall")
    public double getMaxFrequencyGenerator() {
        return (double)_frequencyGeneratorValueMax / getDivider(OrientationEnum.HORIZONTAL);
    }

    /*--------------------Intermediate Frequency-----------------------------------*/
     @SuppressLint("ReflectionCall")
    public long getIntermediateFrequencyLongValue() {
        return _intermediateFrequency;
    }

     @SuppressLint("ReflectionCall")
    public double getIntermediateFrequency() {
        return (double)_intermediateFrequency / getDivider(OrientationEnum.HORIZONTAL);
    }

     @SuppressLint("ReflectionCall")
    public void setIntermediateFrequencyLongValue(long value) {
        _intermediateFrequency = value;
        sendSettingsChangeMessage();
        sendNeedSaveMessage();
    }

     @SuppressLint("ReflectionCall")
    public void setIntermediateFrequency(double doubleValue) {
        long value = Math.round(getDivider(OrientationEnum.HORIZONTAL) * doubleValue);
        setIntermediateFrequencyLongValue(value);
    }
     @SuppressLint("ReflectionCall")
    public double getMinIntermediateFrequency() {
        return (double)_intermediateFrequencyMin / getDivider(OrientationEnum.HORIZONTAL);
    }

     @SuppressLint("ReflectionCall")
    public double getMaxIntermediateFrequency() {
        return (double)_intermediateFrequencyMax / getDivider(OrientationEnum.HORIZONTAL);
    }
    
     /*-------------------------------------Spectrum--------------------------------------*/
     @SuppressLint("ReflectionCall")
    public long getRBWLongValue() {
        return _rbw;
    }

     @SuppressLint("ReflectionCall")
    public double getRBW() {
        return (double)_rbw / getDivider(OrientationEnum.HORIZONTAL);
    }

     @SuppressLint("ReflectionCall")
    public void setRBWLongValue(long value) {
        // A zero RBW is rejected because updateMeteringStep would then set the step to 0, and a
        // later updateRBWDivider would divide by it.
        if (_rbw != value && value != 0) {
            _rbw = value;
            // The step is derived as rbw / divider with integer division. For example, 100000 / 4
            // = 25000 and 100000 / 3 = 33333.
            updateMeteringStep();

            sendViewInfoChangeMessage("rbw");
            sendNeedSaveMessage();
        }
    }

     @SuppressLint("ReflectionCall")
    public void setRBW(double doubleValue) {
        long value = Math.round(getDivider(OrientationEnum.HORIZONTAL) * doubleValue);
        setRBWLongValue(value);
    }
     @SuppressLint("ReflectionCall")
    public double getMinRBW() {
        return (double)_rbwMin / getDivider(OrientationEnum.HORIZONTAL);
    }

     @SuppressLint("ReflectionCall")
    public double getMaxRBW() {
        return (double)_rbwMax / getDivider(OrientationEnum.HORIZONTAL);
    }

     @SuppressLint("ReflectionCall")
    public void setRBWDivider(int value) {
        // The value is not range-checked here. Zero throws ArithmeticException inside
        // updateMeteringStep after the field has already been assigned.
        if (value != _rbwDivider) {
            _rbwDivider = value;
            updateMeteringStep();
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
        }
    }

     @SuppressLint("ReflectionCall")
    public int getRBWDivider() {
        return _rbwDivider;
    }
     @SuppressLint("ReflectionCall")
    public void incRBWDivider() {
        if (_rbwDivider < _rbwDividerMax) {
            _rbwDivider++;
            updateMeteringStep();
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
        }
    }

     @SuppressLint("ReflectionCall")
    public void decRBWDivider() {
        if (_rbwDivider > _rbwDividerMin) {
            _rbwDivider--;
            updateMeteringStep();

            sendSettingsChangeMessage();
            sendNeedSaveMessage();
        }
    }

     @SuppressLint("ReflectionCall")
    public int getRBWDividerMin() {
        return _rbwDividerMin;
    }

     @SuppressLint("ReflectionCall")
    public int getRBWDividerMax() {
        return _rbwDividerMax;
    }

     @SuppressLint("ReflectionCall")
    public long getMeteringStepLongValue() {
        return _meteringStep;
    }

     @SuppressLint("ReflectionCall")
    public double getMeteringStep() {
        return (double)_meteringStep / getDivider(OrientationEnum.HORIZONTAL);
    }

     @SuppressLint("ReflectionCall")
    public void setMeteringStepLongValue(long value) {
        // A zero step is rejected because updateRBWDivider divides by _meteringStep.
        if (_meteringStep != value && value != 0) {
            _meteringStep = value;            
            // The stored step is snapped straight away, so reading it back may not return the
            // value passed in.
            updateRBWDivider();
            sendViewInfoChangeMessage("rbw");
            sendNeedSaveMessage();
        }
    }

     @SuppressLint("ReflectionCall")
    public void setMeteringStep(double doubleValue) {
        long value = Math.round(getDivider(OrientationEnum.HORIZONTAL) * doubleValue);
        setMeteringStepLongValue(value);
    }

     @SuppressLint("ReflectionCall")
    public double getMinMeteringStep() {
        return (double)_meteringStepMin / getDivider(OrientationEnum.HORIZONTAL);
    }

     @SuppressLint("ReflectionCall")
    public double getMaxMeteringStep() {
        return (double)_meteringStepMax / getDivider(OrientationEnum.HORIZONTAL);
    }

    /*--------------------------------------------Samples----------------------------------------------------*/

     @SuppressLint("ReflectionCall")
    public void setSamplesCountAutoMode(boolean value) {
        if (_samplesCountAutoMode != value) {
            _samplesCountAutoMode = value;
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
            sendUpdateStreamEventMessage();
        }
    }
     @SuppressLint("ReflectionCall")
    public boolean getSamplesCountAutoMode() {
        return _samplesCountAutoMode;
    }

     @SuppressLint("ReflectionCall")
    public double getSamplesCount()  {
        return _samplesCount;
    }
     @SuppressLint("ReflectionCall")
    public void setSamplesCount(double value) {
        // The cast truncates toward zero, so 12.9 becomes 12. No range or equality check is made,
        // and every call notifies, saves and updates the stream.
        this._samplesCount = (int)value;
        sendSettingsChangeMessage();
        sendNeedSaveMessage();
        sendUpdateStreamEventMessage();
    }
     @SuppressLint("ReflectionCall")
    public double getMinSamplesCount() {
        return _samplesCountMin;
    }
     @SuppressLint("ReflectionCall")
    public double getMaxSamplesCount() {
        return _samplesCountMax;
    }
     @SuppressLint("ReflectionCall")
    public double getFrequencySetTimeOut() { return _frequencyLockTimeOut; }
     @SuppressLint("ReflectionCall")
    public void setFrequencySetTimeOut(double value) {
        // The cast truncates the same way and is not checked against the min and max.
        this._frequencyLockTimeOut = (int) value;
        sendSettingsChangeMessage();
        sendNeedSaveMessage();
        sendUpdateStreamEventMessage();
    }

     @SuppressLint("ReflectionCall")
    public double getMinFrequencySetTimeOut() { return _frequencyLockTimeOutMin; }
     @SuppressLint("ReflectionCall")
    public double getMaxFrequencySetTimeOut() {
        return _frequencyLockTimeOutMax;
    }

    /*-----------------------Other------------------------------------------*/
     @SuppressLint("ReflectionCall")
    public void setNoCalibrationMode(boolean value) {
        if (_notCalibrate != value) {
            _notCalibrate = value;
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
            sendUpdateStreamEventMessage();
            // getDeviceType() returns 0 and starts a request while the type is unknown, so in that
            // case nothing is re-sent. For type 6, the current generator frequency is passed back
            // through its own setter.
            if (getDeviceType() == 6) {
                setGeneratorFrequencyLongValue(getGeneratorFrequencyLongValue());
            }
        }
    }
     @SuppressLint("ReflectionCall")
    public boolean getNoCalibrationMode() {
        return _notCalibrate;
    }

     @SuppressLint("ReflectionCall")
    public void setGeneratorTestMode(boolean value) {
        if (_generatorTestMode != value) {
            _generatorTestMode = value;
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
        }
    }
     @SuppressLint("ReflectionCall")
    public boolean getGeneratorTestMode() {
        return _generatorTestMode;
    }

    /*--------------------Attenuation-----------------------------------------------*/
     @SuppressLint("ReflectionCall")
    public long getAttenuationStartLongValue() {
        return _attenuationStart;
    }

     @SuppressLint("ReflectionCall")
    public double getAttenuationStart() {
        return (double)_attenuationStart / getDivider(OrientationEnum.VERTICAL);
    }

     @SuppressLint("ReflectionCall")
    public void setAttenuationStartLongValue(long value) {
        if (_attenuationStart != value) {
            _attenuationStart = value;
            updateAttenuation();
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
        }
    }

     @SuppressLint("ReflectionCall")
    public void setAttenuationStart(double doubleValue) {
        // Attenuation is scaled by the vertical divider, not the horizontal one used for
        // frequencies.
        long value = Math.round((double)getDivider(OrientationEnum.VERTICAL) * doubleValue);
        setAttenuationStartLongValue(value);
    }
     @SuppressLint("ReflectionCall")
    public double getMinAttenuationStart() {
        return (double)_attenuationStartMin / getDivider(OrientationEnum.VERTICAL);
    }
     @SuppressLint("ReflectionCall")
    public double getMaxAttenuationStart() {
        return (double)_attenuationStartMax / getDivider(OrientationEnum.VERTICAL);
    }

    /*---------------------------Device-------------------------------------------*/
     @SuppressLint("ReflectionCall")
    public double getDeviceStandByTimeOut() {
        // -1 marks a timeout not yet read. It is only requested when the _deviceType field is 3;
        // the field is read directly, so no type request is triggered.
        if (_standByTimeOutInSeconds == -1 && _deviceType == 3) {
            _dataManager.getStandByTimeOut(_getStandByTimeOutHandler);            
        }
        return _standByTimeOutInSeconds;
    }
     @SuppressLint("ReflectionCall")
    public void setDeviceStandByTimeOut(double value) {
        // The double is truncated toward zero, so 12.7 becomes 12. The device is given
        // milliseconds, so 30 s is sent as 30000.
        _standByTimeOutInSeconds = (long)value;
        if (_deviceType == 3){
            _dataManager.setStandByTimeOut(_standByTimeOutInSeconds * 1000);
        }
    }
     @SuppressLint("ReflectionCall")
    public double getMinDeviceStandByTimeOut() { return _standByTimeOutInSecondsMin; }

     @SuppressLint("ReflectionCall")
    public double getMaxDeviceStandByTimeOut() {
        return _standByTimeOutInSecondsMax;
    }

     @SuppressLint("ReflectionCall")
    public long getVoltageBatLongValue() { return _voltage_bat; }

     @SuppressLint("ReflectionCall")
    public double getVoltageBat() {
        // For example, 3300 reads as 3.3.
        return (double)_voltage_bat / 1000.0d;
    }

     @SuppressLint("ReflectionCall")
    public void setVoltageBatLongValue(long value) {
        // Zero readings are ignored, so a voltage never drops back to 0 once set. Only the battery
        // voltage also sends its own changed message.
        if (_voltage_bat != value && value != 0) {
            _voltage_bat = value;

            sendSettingsChangeMessage();
            sendBatVoltageChangedMessage();
        }
    }

     @SuppressLint("ReflectionCall")
    public void setVoltageBat(double doubleValue) {
        // For example, 3.3 is stored as 3300.
        long value = Math.round(1000.0d * doubleValue);
        setVoltageBatLongValue(value);
    }

     @SuppressLint("ReflectionCall")
    public long getVoltageUSBLongValue() {
        return _voltage_usb;
    }

     @SuppressLint("ReflectionCall")
    public double getVoltageUSB() {
        return (double)_voltage_usb / 1000.0d;
    }

     @SuppressLint("ReflectionCall")
    public void setVoltageUSBLongValue(long value) {
        if (_voltage_usb != value && value != 0) {
            _voltage_usb = value;
            sendSettingsChangeMessage();
        }
    }

     @SuppressLint("ReflectionCall")
    public void setVoltageUSB(double doubleValue) {
        long value = Math.round(1000.0d * doubleValue);
        setVoltageUSBLongValue(value);
    }

     @SuppressLint("ReflectionCall")
    public long getVoltage3V3LongValue() {
        return _voltage_3v3;
    }

     @SuppressLint("ReflectionCall")
    public double getVoltage3V3() {
        return (double)_voltage_3v3 / 1000.0d;
    }

     @SuppressLint("ReflectionCall")
    public void setVoltage3V3LongValue(long value) {
        if (_voltage_3v3 != value && value != 0) {
            _voltage_3v3 = value;
            sendSettingsChangeMessage();
        }
    }

     @SuppressLint("ReflectionCall")
    public void setVoltage3V3(double doubleValue) {
        long value = Math.round(1000.0d * doubleValue);
        setVoltage3V3LongValue(value);
    }

     @SuppressLint("ReflectionCall")
    public long getVoltage5V0LongValue() {
        return _voltage_5v0;
    }

     @SuppressLint("ReflectionCall")
    public double getVoltage5V0() {
        return (double)_voltage_5v0 / 1000.0d;
    }

     @SuppressLint("ReflectionCall")
    public void setVoltage5V0LongValue(long value) {
        if (_voltage_5v0 != value && value != 0) {
            _voltage_5v0 = value;
            sendSettingsChangeMessage();
        }
    }

     @SuppressLint("ReflectionCall")
    public void setVoltage5V0(double doubleValue) {
        long value = Math.round(1000.0d * doubleValue);
        setVoltage5V0LongValue(value);
    }

     @SuppressLint("ReflectionCall")
    public boolean getBatCharge() { return _batCharge; }

     @SuppressLint("ReflectionCall")
    public void setBatCharge(boolean value) {
        // There is no equality check, so every call notifies even when the value is unchanged.
        _batCharge = value;
        sendSettingsChangeMessage();
    }

    public void updateRBWDivider() {
        // The inner division is integer division, so the quotient is truncated before Math.round
        // sees it. For example, rbw 100000 and step 30000 give 3, so the step becomes 33333 and
        // the divider 100000 / 33333 = 3. A step larger than _rbw makes the quotient 0, and the
        // outer division then throws ArithmeticException.
        _meteringStep = _rbw / Math.round(_rbw / _meteringStep);
        // The divider is recomputed from the snapped step and is not clamped to _rbwDividerMin or
        // _rbwDividerMax here, unlike incRBWDivider and decRBWDivider.
        _rbwDivider = Math.round(_rbw / _meteringStep);
        sendUpdateStreamEventMessage();
        sendViewInfoChangeMessage("rbw");
    }
    private void updateMeteringStep() {
        _meteringStep = getRBWLongValue() / getRBWDivider();
        sendUpdateStreamEventMessage();
        sendViewInfoChangeMessage("rbw");
    }

    /**
     * Delegates to the overload with false.
     */
    public void updateAttenuation(){updateAttenuation(false);}
}
