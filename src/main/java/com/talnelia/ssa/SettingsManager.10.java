package com.talnelia.ssa;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talnelia.ssa.data.Version;
import com.talnelia.ssa.dataManager.DataManager;
import com.talnelia.ssa.drawing.data.Color4f;
import com.talnelia.ssa.drawing.data.Margin;
import com.talnelia.ssa.drawing.data.PointB;
import com.talnelia.ssa.drawing.data.PointD;
import com.talnelia.ssa.drawing.data.PointL;
import com.talnelia.ssa.drawing.renderers.enums.OrientationEnum;
import com.talnelia.ssa.entries.CalibrationData;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class SettingsManager implements Serializable {

    private DataManager _dataManager = null;
    private boolean _adcCalibrationFlag;

    //region Update stream

    private Handler _updateStreamEventHandler;

    public void initUpdateStreamEventHandler(Handler updateStreamEventHandler) {
        _updateStreamEventHandler = updateStreamEventHandler;
    }

    public void sendUpdateStreamEventMessage() {
        if (_updateStreamEventHandler != null) {
            // Uses what 1, while settings-changed uses 0 and menu updates use 3, so one handler
            // can tell them apart.
            _updateStreamEventHandler.sendEmptyMessage(1);
        }
    }
    //endregion

    public void startStreamTack() {
        // Does nothing until a data manager is attached.
        if (_dataManager != null) {
            _dataManager.startStreamTack();
        }
    }

    //region Mute mode
    private boolean _muteMode;

    public void setMuteMode(boolean value) {
        if (_muteMode && !value) {
            sendSettingsChangeMessage();
        }
        _muteMode = value;
    }
    //endregion

    //region Settings changed event handler
    private Handler _settingsChangedHandler;


    public void initSettingsChangedHandler(Handler settingsChangedHandler) {
        _settingsChangedHandler = settingsChangedHandler;
    }

    private void sendSettingsChangeMessage() {
        if (_settingsChangedHandler != null && !_muteMode) {
            _settingsChangedHandler.sendEmptyMessage(0);
        }
    }
    //endregion

    //region Need update menu handler
    private Handler _needUpdateMenuHandler;

    public void initNeedUpdateMenuHandler(Handler needUpdateMenuHandler) {
        _needUpdateMenuHandler = needUpdateMenuHandler;
    }

    private void sendNeedUpdateMenuMessage() {
        if (_needUpdateMenuHandler != null) {
            _needUpdateMenuHandler.sendEmptyMessage(3);
        }
    }
    //endregion

    //region View Info changed event handler
    private Handler _viewInfoChangedHandler;

    public void initViewInfoChangedHandler(Handler viewInfoChangedHandler) {
        _viewInfoChangedHandler = viewInfoChangedHandler;
    }

    public void sendViewInfoChangeMessage(String paramName) {
        if (_viewInfoChangedHandler != null) {
            Message message = _viewInfoChangedHandler.obtainMessage(2);
            Bundle bundle = new Bundle();
            // Receivers read the changed parameter under "viewInfoParamName", with what 2.
            bundle.putString("viewInfoParamName", paramName);
            message.setData(bundle);
            _viewInfoChangedHandler.sendMessage(message);
        }
    }
    //endregion

    //region Min
    private PointL _min = new PointL(0, 0);

    public PointL getMin() {
        // Stored minimums exclude the offsets. Example: stored x 1000 with frequency offset 50
        // reads as 1050.
        return _min == null ? new PointL(0, 0) : new PointL(_min.x + getFrequencyOffsetLongValue(), _min.y + getRefOffsetLongValue());
    }

    /**
     * Returns the minimum with the offset for that axis added back. A null _min gives 0 without
     * any offset.
     */
    public long getMin(int orientation) {
        return _min == null ? 0 : orientation == OrientationEnum.HORIZONTAL ? _min.x + getFrequencyOffsetLongValue() : _min.y + getRefOffsetLongValue();
    }

    public void setMin(PointL min) {
        setMin(OrientationEnum.HORIZONTAL, min.x);
        setMin(OrientationEnum.VERTICAL, min.y);
    }

    public void setMin(int orientation, long min) {
        if (_min == null) {
            _min = new PointL(0, 0);
        }
        if (orientation == OrientationEnum.HORIZONTAL) {
            // Subtracts the offset so storage stays offset-free. setMin(1050) with offset 50
            // stores 1000, which getMin turns back into 1050.
            _min.x = min - getFrequencyOffsetLongValue();
        } else {
            _min.y = min - getRefOffsetLongValue();
        }
    }
    //endregion

    //region Max
    public PointL getMax() {
        return new PointL(getMax(OrientationEnum.HORIZONTAL), getMax(OrientationEnum.VERTICAL));
    }

    public long getMax(int orientation) {
        long step = getDefaultStep(orientation);
        double stepCount = getDefaultStepCount(orientation);
        double scaleFactor = getScaleFactor(orientation);
        long minimum = getMin(orientation);

        // Example: default step 100, default step count 10, scale factor 2 gives min + 500. A
        // scale factor of 0 divides by zero, and a null factor counts as 1.
        return Math.round(step * stepCount / scaleFactor) + minimum;
    }

    public void setMax(PointL max) {
        setMax(OrientationEnum.HORIZONTAL, max.x);
        setMax(OrientationEnum.VERTICAL, max.y);
    }

    public void setMax(int orientation, long max) {
        long step = getStep(orientation);
        double stepCount = getDefaultStepCount(orientation);

        if (orientation == OrientationEnum.HORIZONTAL) {
            // Uses the current step, not the default one, and does not divide by the scale factor.
            // Example: max 1000, step 100, count 5 gives min 500.
            setMin(orientation, Math.round(max - (step * stepCount)));
        } else {
            setMin(orientation, Math.round(max - (step * stepCount)));

            // Only the vertical axis is clamped, and only at the bottom. A lower result is raised
            // to the min limit.
            if (getMin(OrientationEnum.VERTICAL) < getMinLimit(OrientationEnum.VERTICAL)) {
                setMin(orientation, getMinLimit(OrientationEnum.VERTICAL));
            }
        }
    }
//endregion

    //region Min Limit
    private PointL _minLimit = new PointL(0, 0);

    public PointL getMinLimit() {
        return new PointL(_minLimit.x + getFrequencyOffsetLongValue(), _minLimit.y + getRefOffsetLongValue());
    }

    public long getMinLimit(int orientation) {
        return getMinLimit(orientation, false);
    }

    /**
     * Unless absolute is true, the file limits replace the stored limits while a file is loaded or
     * a frequency merge is active. The offsets are added in both cases.
     */
    public long getMinLimit(int orientation, boolean absolute) {
        return _minLimit == null ? 0 :
                !absolute && (getFileLoaded() || getActiveFrequencyMerge() != null) ? (orientation == OrientationEnum.HORIZONTAL ? _fileMinLimit.x + getFrequencyOffsetLongValue() : _fileMinLimit.y + getRefOffsetLongValue()) :
                        orientation == OrientationEnum.HORIZONTAL ? _minLimit.x + getFrequencyOffsetLongValue() : _minLimit.y + getRefOffsetLongValue();
    }

    //endregion

    //region Max Limit

    private PointL _maxLimit = new PointL(0, 0);

    public long getMaxLimit(int orientation) {
        return getMaxLimit(orientation, false);
    }


    public long getMaxLimit(int orientation, boolean absolute) {
        return _maxLimit == null ? 0 :
                !absolute && (getFileLoaded() || getActiveFrequencyMerge() != null) ? (orientation == OrientationEnum.HORIZONTAL ? _fileMaxLimit.x + getFrequencyOffsetLongValue() : _fileMaxLimit.y + getRefOffsetLongValue()) :
                        orientation == OrientationEnum.HORIZONTAL ? _maxLimit.x + getFrequencyOffsetLongValue() : _maxLimit.y + getRefOffsetLongValue();
    }
    //endregion

    //region Min Span

    private PointL _minSpan = new PointL(0, 0);

    /**
     * Unlike the limits, spans are returned without offsets.
     */
    public long getMinSpan(int orientation) {
        return _minSpan == null ? 0 : orientation == OrientationEnum.HORIZONTAL ? _minSpan.x : _minSpan.y;
    }

    //endregion

    //region Max Span

    private PointL _maxSpan = new PointL(0, 0);

    public long getMaxSpan(int orientation) {
        // With a file loaded, the span is capped at the file's range on that axis. Example:
        // _maxSpan.x 6000 and file limits 1000..3000 give 2000. Without a file, only the
        // horizontal span is capped, at the merge total length.
        long maxSpan = _maxSpan == null ? 0 :
                getFileLoaded() ? (orientation == OrientationEnum.HORIZONTAL ? !(_maxSpan.x < _fileMaxLimit.x - _fileMinLimit.x) ? _fileMaxLimit.x - _fileMinLimit.x : _maxSpan.x
                        : !(_maxSpan.y < _fileMaxLimit.y - _fileMinLimit.y) ? _fileMaxLimit.y - _fileMinLimit.y : _maxSpan.y) :
                        orientation == OrientationEnum.HORIZONTAL && getActiveFrequencyMerge() != null ? !(_maxSpan.x < getActiveFrequencyMergeTotalLength()) ? getActiveFrequencyMergeTotalLength() : _maxSpan.x :
                                orientation == OrientationEnum.HORIZONTAL ? _maxSpan.x :
                                        _maxSpan.y;
        return maxSpan;
    }
    //endregion

    //region Scale Factor
    private PointD _scaleFactor = new PointD(0, 0);

    public PointD getScaleFactor() {
        // Returns the live object, so callers that change it change these settings. The (1,1)
        // fallback applies only when the field is null, not to the initial (0,0).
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
     * No change message is sent here, unlike setStep for the vertical axis.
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
    private PointL _step = new PointL(0, 0);

    public PointL getStep() {
        return _step == null ? new PointL(0, 0) : _step;
    }

    public long getStep(int orientation) {
        // A null _step falls back to the default step for that axis.
        return _step == null ? getDefaultStep(orientation) : orientation == OrientationEnum.HORIZONTAL ? _step.x : _step.y;
    }

    public void setStep(int orientation, long step) {
        if (_step == null) {
            _step = new PointL(0, 0);
        }
        if (orientation == OrientationEnum.HORIZONTAL) {
            _step.x = step;
        } else {
            // Only a vertical step change notifies views, as the "scale" parameter.
            _step.y = step;
            sendViewInfoChangeMessage("scale");
        }
    }
    //endregion

    //region Default Step
    private PointL _defaultStep = new PointL(0, 0);

    public PointL getDefaultStep() {
        return _defaultStep == null ? new PointL(0, 0) : _defaultStep;
    }

    public long getDefaultStep(int orientation) {
        return _defaultStep == null ? 0 : orientation == OrientationEnum.HORIZONTAL ? _defaultStep.x : _defaultStep.y;
    }

    //endregion

    //region Default Step Count
    private PointD _defaultStepCount = new PointD(0, 0);

    public PointD getDefaultStepCount() {
        return _defaultStepCount == null ? new PointD(0, 0) : _defaultStepCount;
    }

    public double getDefaultStepCount(int orientation) {
        // A null field gives 5 here, while the PointD getter gives (0,0).
        return _defaultStepCount == null ? 5 : orientation == OrientationEnum.HORIZONTAL ? _defaultStepCount.x : _defaultStepCount.y;
    }
    //endregion

    //region Stepped
    private PointB _stepped = new PointB(false, true);

    public boolean getStepped(int orientation) {
        return _stepped != null && (orientation == OrientationEnum.HORIZONTAL ? _stepped.x : _stepped.y);
    }
    //endregion

    //region Max Vertical Line Count
    private int _maxVerticalLineCount;

    public int getMaxVerticalLineCount() {
        return _maxVerticalLineCount;
    }

    //endregion

    //region Max Horizontal Line Count
    private int _maxHorizontalLineCount;

    public int getMaxHorizontalLineCount() {
        return _maxHorizontalLineCount;
    }
    //endregion

    //region Grid Line Count
    private int _horizontalGridLineCount;

    public int getHorizontalGridLineCount() {
        return _horizontalGridLineCount;
    }

    private int _verticalGridLineCount;

    public int getVerticalGridLineCount() {
        return _verticalGridLineCount;
    }

    //endregion

    //region Big Segmentation Length
    private double _bigSegmentationLength;

    public double getBigSegmentationLength() {
        return _bigSegmentationLength;
    }
    //endregion

    //region Middle Segmentation Length
    private double _middleSegmentationLength;

    public double getMiddleSegmentationLength() {
        return _middleSegmentationLength;
    }
    //endregion

    //region Min Segmentation Length
    private double _minSegmentationLength;

    public double getMinSegmentationLength() {
        return _minSegmentationLength;
    }
    //endregion

    //region Divider

    private PointL _divider = new PointL(0, 0);

    public long getDivider(int orientation) {
        // _divider is not null-checked, unlike most other axis getters.
        return orientation == OrientationEnum.HORIZONTAL ? _divider.x : _divider.y;
    }
    //endregion

    //region Step Arrays

    private ArrayList<Long> _xStepArray;
    private ArrayList<Long> _yStepArray;

    public int getStepArrayLength(int orientation) {
        // Both step arrays must be set before use. The index is not range-checked here, and an
        // out-of-range index makes ArrayList.get throw.
        return orientation == OrientationEnum.HORIZONTAL ? _xStepArray.size() : _yStepArray.size();
    }

    public long getStepArrayValue(int orientation, int index) {
        return orientation == OrientationEnum.HORIZONTAL ? _xStepArray.get(index) : _yStepArray.get(index);
    }

    //endregion

    //region No Signal Amplitude Level
    private long _noSignalAmplitudeLevel;

    public long getNoSignalAmplitudeLevel() {
        return _noSignalAmplitudeLevel;
    }

//endregion

    //region Absolute margin
    private Margin _absMargin;

    public Margin getAbsMargin() {
        return _absMargin;
    }

    public void setAbsMargin(Margin absMargin) {
        _absMargin = absMargin;
        sendViewInfoChangeMessage("margin");
    }
//endregion

    //region Handlers
    private Handler _needSaveHandler;

    public void initSaveHandler(Handler saveHandler) {
        _needSaveHandler = saveHandler;
    }
    //endregion

    //region Settings
    public void saveSettings() {
        sendNeedSaveMessage();
    }

    private void sendNeedSaveMessage() {
        // Saving is skipped while muted or while a file is loaded, so settings are never saved
        // while a file is being viewed.
        if (_needSaveHandler != null && !_muteMode && !getFileLoaded()) {
            Message message = _needSaveHandler.obtainMessage(1);
            Bundle bundle = new Bundle();
            message.setData(bundle);
            _needSaveHandler.sendMessage(message);
        }
    }
//endregion

    //region File
    private File _loadedFile;

    public boolean getFileLoaded() {
        return _loadedFile != null;
    }

    public File getLoadedFile() {
        return _loadedFile;
    }

    public boolean isLoadedFile(String fileName) {
        // Matches on the file name only, so two files in different folders with the same name both
        // match.
        return _loadedFile != null && _loadedFile.getName().contentEquals(fileName);
    }

    public void setLoadedFile(File file) {
        _loadedFile = file;
        // Closing a file re-announces these parameters, because limits and spans stop using the
        // file values.
        if (_loadedFile == null) {
            sendViewInfoChangeMessage("att");
            sendViewInfoChangeMessage("ref");
            sendViewInfoChangeMessage("refOffset");
            sendViewInfoChangeMessage("frequencyOffset");
        }
    }

    @SuppressLint("ReflectionCall")
    public void setFileAttenuation(double doubleValue) {
        // Scales by the vertical divider and rounds. Example: divider 100 and 12.5 give 1250.
        setFileAttenuationLongValue(Math.round(getDivider(OrientationEnum.VERTICAL) * doubleValue));
    }

    private int _fileTraceType;

    public int getFileTraceType() {
        return _fileTraceType;
    }

    public void setFileTraceType(int traceType) {
        _fileTraceType = traceType;
    }

    private PointL _fileMinLimit;

    /**
     * Writes into the existing point, so _fileMinLimit must already be set.
     */
    public void setFileMinLimit(int orientation, long value) {
        if (orientation == OrientationEnum.HORIZONTAL) {
            _fileMinLimit.x = value;
        } else {
            _fileMinLimit.y = value;
        }
    }

    private PointL _fileMaxLimit;

    /**
     * Writes into the existing point, so _fileMaxLimit must already be set.
     */
    public void setFileMaxLimit(int orientation, long value) {
        if (orientation == OrientationEnum.HORIZONTAL) {
            _fileMaxLimit.x = value;
        } else {
            _fileMaxLimit.y = value;
        }
    }

//endregion

    //region RootMode
    private boolean _rootMode = false;

    public void changeRootMode() {
        // Each call flips the mode. Two calls restore the previous state.
        _rootMode = !_rootMode;
    }

    public boolean getRootMode() {
        return _rootMode;
    }
//endregion

    //region GraphBackgroundColor

    private Color4f _graphBackgroundColor;

    public void setGraphBackgroundColor(Color4f value) {
        _graphBackgroundColor = value;
    }

    public Color4f getGraphBackgroundColor() {
        return _graphBackgroundColor;
    }

    //endregion

    private int _drawerLockMode;

    public int getDrawerLockMode() {
        return _drawerLockMode;
    }

    public void setDrawerLockMode(int lockMode) {
        _drawerLockMode = lockMode;
    }

    //region UpdateParts

    private boolean _updateMode;
    private int _updatePartsSize;
    private boolean _rebootMode;
    private int _updatePartsCount;
    private int _currentUpdatePartsIndex;

    public int getUpdatePartsSize() {
        return _updatePartsSize;
    }

    public void setUpdateMode(boolean value) {
        // Leaving update mode sends a settings-change message, which is still dropped while muted.
        if (_updateMode && !value) {
            sendSettingsChangeMessage();
        }
        _updateMode = value;
    }

    public boolean getUpdateMode() {
        return _updateMode;
    }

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

    public void setUpdatePartsCount(int value) {
        _updatePartsCount = value;
        sendNewVersionUpdateEventMessage();
    }

    public int getCurrentUpdatePartsIndex() {
        return _currentUpdatePartsIndex;
    }

    public void setCurrentUpdatePartsIndex(int value) {
        _currentUpdatePartsIndex = value;
        // Reaching the last part sets the field directly instead of calling setRebootMode. Only
        // the update event (0) is sent, with no settings-change or complete message. Example:
        // count 10, index 10.
        if (_currentUpdatePartsIndex == _updatePartsCount) {
            _rebootMode = true;
        }
        sendNewVersionUpdateEventMessage();
    }

//endregion

    private Handler _newVersionUpdateEventHandler;

    void initNewVersionUpdateEventHandler(Handler newVersionUpdateEventHandler) {
        _newVersionUpdateEventHandler = newVersionUpdateEventHandler;
    }

    /**
     * what 0 means progress or reboot start, and 1 means the update is complete.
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
    private int _calibrationFrequencyListIndex;

    public void setCalibrationFrequencyListIndex(int index) {
        // A save is requested only when the index actually changes.
        if (_calibrationFrequencyListIndex != index) {
            _calibrationFrequencyListIndex = index;
            sendNeedSaveMessage();
        }
    }

    public int getCalibrationFrequencyListIndex() {
        return _calibrationFrequencyListIndex;
    }

    private int _calibrationAmplitudeListIndex;

    public void setCalibrationAmplitudeListIndex(int index) {
        if (_calibrationAmplitudeListIndex != index) {
            _calibrationAmplitudeListIndex = index;
            sendNeedSaveMessage();
        }
    }

    public int getCalibrationAmplitudeListIndex() {
        return _calibrationAmplitudeListIndex;
    }

    private int _generatorCalibrationFrequencyListIndex;

    public void setGeneratorCalibrationFrequencyListIndex(int index) {
        if (_generatorCalibrationFrequencyListIndex != index) {
            _generatorCalibrationFrequencyListIndex = index;
            sendNeedSaveMessage();
        }
    }

    public int getGeneratorCalibrationFrequencyListIndex() {
        return _generatorCalibrationFrequencyListIndex;
    }

    private int _generatorCalibrationAmplitudeListIndex;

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
    private boolean _calibrationFlag;

    public void setCalibrationFlag(boolean value) {
        // The stream update is sent only on an actual change.
        if (_calibrationFlag != value) {
            _calibrationFlag = value;
            sendUpdateStreamEventMessage();
        }
    }

    public boolean getCalibrationFlag() {
        return _calibrationFlag;
    }
    //endregion

    public void setADCCalibrationFlag(boolean value) {
        _adcCalibrationFlag = value;
    }

    public boolean getADCCalibrationFlag() {
        return _adcCalibrationFlag;
    }

    //region Calibration Data
    private ArrayList<CalibrationData> _calibrationList;

    /**
     * Handler(Callback) binds to the Looper of the thread that runs the constructor. That thread
     * must have a Looper, or construction throws.
     */
    private Handler _writeCalibrationHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Runs once the data manager finishes writing, so the menu shows the new calibration.
            sendNeedUpdateMenuMessage();
            return true;
        }
    });

    public void sendCalibrationUpdated() {
        sendNeedUpdateMenuMessage();
    }

    public void writeCalibration() {
        // Only entries marked changed are written. When none are marked, nothing is written and
        // the menu is not refreshed.
        ArrayList<CalibrationData> collection = new ArrayList<>();
        // _calibrationList must be loaded before this is called.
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

    // Drops the cached list and reloads it once the device reset is done
    private Handler _calibrationListResetHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            _calibrationList = null;
            getCalibrationList();
            sendNeedUpdateMenuMessage();
            return true;
        }
    });

    public void calibrationReset() {
        // _dataManager must be set. The list is dropped and reloaded only when the reset handler
        // fires.
        _dataManager.calibrationListReset(_calibrationListResetHandler);
    }



    private Version _minDeviceVersion;
    Version getMinDeviceVersion() {
        return _minDeviceVersion;
    }
//endregion

    //region Diagnostics

    private Handler _diagnosticsHandler;
    private Handler _diagnosticsMessagesHandler;

    public void initDiagnosticsHandler(Handler handler) {
        _diagnosticsHandler = handler;
        // Requires _dataManager. Each call registers the same internal handler again with the data
        // manager.
        _dataManager.initDiagnosticsHandler(_dataManagerDiagnosticsHandler);
    }

    public void initDiagnosticsMessagesHandler(Handler handler) {
        _diagnosticsMessagesHandler = handler;
    }

    private void sendDiagnosticsMessage(int event) {
        if (_diagnosticsHandler != null) {
            _diagnosticsHandler.sendEmptyMessage(event);
        }
    }

    private void sendDiagnosticsMessage(String message) {
        if (_diagnosticsMessagesHandler != null) {
            // arg1 and arg2 are unused (-1), and the text travels in obj with what 2.
            _diagnosticsMessagesHandler.obtainMessage(2, -1, -1, message).sendToTarget();
        }
    }

    public void clearDiagnosticsConsole() {
        if (_diagnosticsMessagesHandler != null) {
            // what 3 tells the console receiver to clear.
            _diagnosticsMessagesHandler.sendEmptyMessage(3);
        }
    }

    public void startDiagnostics() {
        _dataManager.startDiagnostics();
    }

    //endregion
}
