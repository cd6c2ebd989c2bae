/*
 * Coordinates the three tracking-generator measurement modes (S21, S11 and SWR) and routes each
 * call to whichever one the settings manager currently selects. getActiveTrackingGeneratorMode is
 * the shared gate: most public methods ask it for the active mode and do nothing, or return a
 * neutral value, when it yields null. setSettingsManager must be called before use, and again
 * after deserialization because the manager reference is transient. setHandler wires an external
 * handler and this object's own handler into each mode, so mode events reach the settings manager.
 */
package com.talnelia.ssa.lib.managers.components;

import com.talnelia.ssa.lib.drawing.enums.OrientationEnum;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.managers.SettingsManager;
import com.talnelia.ssa.lib.managers.components.data.S11TrackingGeneratorMode;
import com.talnelia.ssa.lib.managers.components.data.S21TrackingGeneratorMode;
import com.talnelia.ssa.lib.managers.components.data.SwrTrackingGeneratorMode;
import com.talnelia.ssa.lib.managers.components.data.TrackingGeneratorMode;
import com.talnelia.ssa.lib.managers.components.data.enums.NormalizationType;

import java.io.Serializable;

public class TrackingSettings implements Serializable {

    /**
     * Transient, so it is null after deserialization until setSettingsManager runs again. While it
     * is null the active-mode lookup returns null and most calls do nothing; copyCalibrations has
     * no such guard and needs it set.
     */
    private transient SettingsManager _settingsManager;

    /**
     * Registered with every mode by setHandler, so messages the modes post reach the settings
     * manager or update the saved vertical maximum.
     */
    private final Handler _trackingSettingsEventsHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what)
            {
                // Code 3 passes a mode's state change on to the settings manager's tracking
                // generator state handlers, so the menu shows the normalization buttons that fit
                // it; code 7 snapshots the current vertical maximum for getMaxXBeforeNormalized.
                // Every message, handled or not, returns true.
                case 3:
                {
                    _settingsManager.sendTrackingGeneratorStateChangeMessage();
                    break;
                }
                case 7:
                {
                    _maxXBeforeNormalized = _settingsManager.getMax(OrientationEnum.VERTICAL);
                    break;
                }
            }

            return true;
        }
    });

    /**
     * Long.MAX_VALUE marks that no vertical maximum has been captured since construction or since
     * the last resetMaxXBeforeNormalized; message 7 overwrites it.
     */
    private long _maxXBeforeNormalized = Long.MAX_VALUE;

    // Measurement types: 0 = S21, 1 = S11, 2 = SWR
    private final S21TrackingGeneratorMode _s21TrackingGeneratorMode = new S21TrackingGeneratorMode(0);
    private final S11TrackingGeneratorMode _s11TrackingGeneratorMode = new S11TrackingGeneratorMode(1);
    private final SwrTrackingGeneratorMode _swrTrackingGeneratorMode = new SwrTrackingGeneratorMode(2);

    /**
     * Hands the manager to every mode as well. In the S11 and S21 modes this also allocates fresh
     * normalization data lists, so calling it again discards any collected normalization data.
     */
    public void setSettingsManager(SettingsManager settingsManager)
    {
        _settingsManager = settingsManager;

        _s21TrackingGeneratorMode.setSettingsManager(_settingsManager);

        _s11TrackingGeneratorMode.setSettingsManager(_settingsManager);

        _swrTrackingGeneratorMode.setSettingsManager(_settingsManager);
    }

    /**
     * Forwards the stream start to the active mode only; with tracking off, the generator off or
     * an unknown measurement type, nothing is forwarded.
     */
    public void onMeteringStreamBegin()
    {
        TrackingGeneratorMode tgMode = getActiveTrackingGeneratorMode();
        if (tgMode != null)
            tgMode.onMeteringStreamBegin();
    }

    /**
     * Unlike the begin hook, the end of a stream is forwarded only while the active mode has a
     * normalization in progress, so ordinary sweeps end without touching the mode.
     */
    public void onMeteringStreamEnd()
    {
        TrackingGeneratorMode tgMode = getActiveTrackingGeneratorMode();
        if (tgMode != null && tgMode.isNormalizationInProgress())
            tgMode.onMeteringStreamEnd();
    }

    /**
     * Returns a mode only when a manager is set, tracking is enabled and the generator is on.
     * Measurement type 0, 1 or 2 then selects the matching mode, and any other value gives null.
     * For example, tracking enabled with type 2 but the generator off gives null, so the SWR calls
     * below are skipped.
     */
    private TrackingGeneratorMode getActiveTrackingGeneratorMode()
    {
        TrackingGeneratorMode tgMode = null;

        if (_settingsManager != null &&
                _settingsManager.getTrackingGenerator() &&
                _settingsManager.getGeneratorIsOn())
        {
            if (_settingsManager.getTrackingGeneratorMeasurementType() == 0)
                tgMode = _s21TrackingGeneratorMode;
            else if (_settingsManager.getTrackingGeneratorMeasurementType() == 1)
                tgMode = _s11TrackingGeneratorMode;
            else if (_settingsManager.getTrackingGeneratorMeasurementType() == 2)
                tgMode = _swrTrackingGeneratorMode;
        }

        return tgMode;
    }

    /**
     * Each mode gets the caller's handler first and then this object's internal handler.
     */
    public void setHandler(Handler handler) {
        _s21TrackingGeneratorMode.addHandler(handler);

        _s11TrackingGeneratorMode.addHandler(handler);

        _swrTrackingGeneratorMode.addHandler(handler);

        _s21TrackingGeneratorMode.addHandler(_trackingSettingsEventsHandler);

        _s11TrackingGeneratorMode.addHandler(_trackingSettingsEventsHandler);

        _swrTrackingGeneratorMode.addHandler(_trackingSettingsEventsHandler);
    }

    public S21TrackingGeneratorMode getS21TrackingGeneratorMode()
    {
        return _s21TrackingGeneratorMode;
    }

    public S11TrackingGeneratorMode getS11TrackingGeneratorMode()
    {
        return _s11TrackingGeneratorMode;
    }

    public SwrTrackingGeneratorMode getSwrTrackingGeneratorMode()
    {
        return _swrTrackingGeneratorMode;
    }

    /**
     * Resets all three modes, regardless of which one is active or whether the generator is on.
     */
    public void resetAllNormalizations ()
    {
        _s21TrackingGeneratorMode.resetNormalization();
        _s11TrackingGeneratorMode.resetNormalization();
        _swrTrackingGeneratorMode.resetNormalization();
    }

    /**
     * Acts only between S11 (type 1) and SWR (type 2): the selected mode's normalization data is
     * cleared, then its flags and data lists are copied from the other mode. For type 0 or any
     * other value nothing happens, and the generator state is not checked.
     */
    public void copyCalibrations()
    {
        if (_settingsManager.getTrackingGeneratorMeasurementType() == 1)
        {
            _s11TrackingGeneratorMode.clearNormalizationData();
            _s11TrackingGeneratorMode.copyCalibrations(_swrTrackingGeneratorMode);
        }
        else if (_settingsManager.getTrackingGeneratorMeasurementType() == 2)
        {
            _swrTrackingGeneratorMode.clearNormalizationData();
            _swrTrackingGeneratorMode.copyCalibrations(_s11TrackingGeneratorMode);
        }

    }

    public void resetNormalization (NormalizationType normalizationType)
    {
        TrackingGeneratorMode tgMode = getActiveTrackingGeneratorMode();
        if (tgMode != null)
            tgMode.resetNormalization(normalizationType);
    }

    /**
     * True only under the same conditions that give an active mode, including the generator being
     * on.
     */
    public boolean isTrackingMeasurementInProcess()
    {
        return getActiveTrackingGeneratorMode() != null;
    }

    public boolean isS21MeasurementInProcess()
    {
        return isTrackingMeasurementInProcess(0);
    }

    public boolean isS11MeasurementInProcess()
    {
        return isTrackingMeasurementInProcess(1);
    }

    public boolean isSwrMeasurementInProcess()
    {
        return isTrackingMeasurementInProcess(2);
    }

    /**
     * Unlike getActiveTrackingGeneratorMode, this ignores whether the generator is on, so
     * isS11MeasurementInProcess can be true while isTrackingMeasurementInProcess() is false.
     */
    private boolean isTrackingMeasurementInProcess(int trackingMode) {
        return (_settingsManager != null &&
                _settingsManager.getTrackingGenerator() &&
                _settingsManager.getTrackingGeneratorMeasurementType() == trackingMode);
    }

    /**
     * Same effect as needStartNormalizationProgress below: marks the active mode to start
     * collecting the given normalization with the given step count. It is ignored when no mode is
     * active.
     */
    public void startNormalizingProgress(NormalizationType normalizationType, int normalizationStepMaxCount)
    {
        TrackingGeneratorMode tgMode = getActiveTrackingGeneratorMode();
        if (tgMode != null)
            tgMode.needStartNormalization(normalizationType, normalizationStepMaxCount);
    }

    public void stopNormalizingProgress()
    {
        TrackingGeneratorMode tgMode = getActiveTrackingGeneratorMode();
        if (tgMode != null)
            tgMode.stopNormalizingProgress();
    }

    public boolean isNormalizingInProgress()
    {
        TrackingGeneratorMode tgMode = getActiveTrackingGeneratorMode();
        return tgMode != null && tgMode.isNormalizationInProgress();

    }

    public boolean isTrackingGeneratorModeNormalized()
    {
        TrackingGeneratorMode tgMode = getActiveTrackingGeneratorMode();
        return tgMode != null && tgMode.isNormalized();

    }

    /**
     * Short, open and load normalizations exist only in the S11 and SWR modes, so this is false
     * whenever S21 (type 0) is active.
     */
    private boolean isCompositeNormalizationInProgress (NormalizationType normalizationType)
    {
        TrackingGeneratorMode tgMode = getActiveTrackingGeneratorMode();
        return tgMode != null &&
                (tgMode.getType() == 1 || tgMode.getType() == 2) &&
                tgMode.isNormalizationInProgress(normalizationType);

    }

    /**
     * Same type restriction as above, but it checks the completed flag of that one normalization
     * rather than the mode's overall isNormalized.
     */
    private boolean isCompositeNormalizationComplete (NormalizationType normalizationType)
    {
        TrackingGeneratorMode tgMode = getActiveTrackingGeneratorMode();
        return tgMode != null &&
                (tgMode.getType() == 1 || tgMode.getType() == 2) &&
                tgMode.isNormalized(normalizationType);
    }

    public boolean isShortNormalizationInProgress()
    {
        return isCompositeNormalizationInProgress(NormalizationType.ShortNormalization);
    }

    public boolean isShortNormalizationComplete()
    {
        return isCompositeNormalizationComplete(NormalizationType.ShortNormalization);
    }

    public boolean isOpenNormalizationInProgress()
    {
        return isCompositeNormalizationInProgress(NormalizationType.OpenNormalization);
    }

    public boolean isOpenNormalizationComplete() {
        return isCompositeNormalizationComplete(NormalizationType.OpenNormalization);
    }

    public boolean isLoadNormalizationInProgress() {
        return isCompositeNormalizationInProgress(NormalizationType.LoadNormalization);
    }

    public boolean isLoadNormalizationComplete()
    {
        return isCompositeNormalizationComplete(NormalizationType.LoadNormalization);
    }

    public void needStartShortCalibrationProgress(int normalizationStepMaxCount) {
        needStartNormalizationProgress(NormalizationType.ShortNormalization, normalizationStepMaxCount);
    }

    public void needStartOpenCalibrationProgress(int normalizationStepMaxCount) {
        needStartNormalizationProgress(NormalizationType.OpenNormalization, normalizationStepMaxCount);
    }

    public void needStartLoadCalibrationProgress(int normalizationStepMaxCount) {
        needStartNormalizationProgress(NormalizationType.LoadNormalization, normalizationStepMaxCount);
    }

    private void needStartNormalizationProgress(NormalizationType normalizationType, int normalizationStepMaxCount) {
        TrackingGeneratorMode tgMode = getActiveTrackingGeneratorMode();
        if (tgMode != null)
            tgMode.needStartNormalization(normalizationType, normalizationStepMaxCount);
    }

    /**
     * Passes one frequency and amplitude sample to the active mode; with no active mode the sample
     * is dropped.
     */
    public void updateNormalizationData (long frequency, long amplitude)
    {
        TrackingGeneratorMode trackingGeneratorMode = getActiveTrackingGeneratorMode();
        if (trackingGeneratorMode != null)
            trackingGeneratorMode.updateNormalizationData(frequency, amplitude);
    }

    public void clearNormalizationData() {
        TrackingGeneratorMode trackingGeneratorMode = getActiveTrackingGeneratorMode();
        if (trackingGeneratorMode != null)
            trackingGeneratorMode.clearNormalizationData();
    }

    /**
     * Falls back to the raw amplitude when no mode is active; for example, a source of -30 with
     * tracking off returns -30.
     */
    public long getNormalizedAmplitude(long frequency, long sourceAmplitude) {

        long result = sourceAmplitude;

        TrackingGeneratorMode trackingGeneratorMode = getActiveTrackingGeneratorMode();
        if (trackingGeneratorMode != null)
            result = trackingGeneratorMode.getNormalizedAmplitude(frequency, sourceAmplitude);

        return result;
    }

    /**
     * Returns 0 when no mode is active, which callers cannot tell apart from a stored value of 0.
     */
    public long getNormalization(long frequency, NormalizationType normalizationType)
    {
        long result = 0;

        TrackingGeneratorMode trackingGeneratorMode = getActiveTrackingGeneratorMode();
        if (trackingGeneratorMode != null)
            result = trackingGeneratorMode.getNormalization(frequency, normalizationType);

        return result;
    }

    /**
     * Long.MAX_VALUE here means no snapshot has been taken.
     */
    public long getMaxXBeforeNormalized()
    {
        return _maxXBeforeNormalized;
    }

    public void resetMaxXBeforeNormalized()
    {
        _maxXBeforeNormalized = Long.MAX_VALUE;
    }

}
