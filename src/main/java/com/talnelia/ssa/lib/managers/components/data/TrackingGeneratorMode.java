/*
 * Tracks normalization runs for a tracking-generator mode and tells listeners as they progress.
 * needStartNormalization arms a registered Normalization, the next onMeteringStreamBegin starts
 * it, and each onMeteringStreamEnd counts one step until the step maximum marks it normalized.
 * While a run is in progress, updateNormalizationData stores samples in that normalization's data
 * list, and getNormalization later reads them back per frequency. On completion the mode records
 * vertical limits and generator settings from the SettingsManager, may move the vertical max, and
 * sends integer message codes to every handler. Subclasses register the normalizations and supply
 * the data lists.
 */
package com.talnelia.ssa.lib.managers.components.data;

import com.talnelia.ssa.lib.drawing.data.PointL;
import com.talnelia.ssa.lib.drawing.enums.OrientationEnum;
import com.talnelia.ssa.lib.entries.MeteringData;
import com.talnelia.ssa.lib.entries.dataList.DataList;
import com.talnelia.ssa.lib.entries.dataList.DataListItem;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.managers.SettingsManager;
import com.talnelia.ssa.lib.managers.components.data.enums.NormalizationType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

public abstract class TrackingGeneratorMode implements Serializable {
    /**
     * Message codes delivered to every registered handler through sendEmptyMessage.
     */
    public static final int NORMALIZATION_STARTED = 0;
    public static final int NORMALIZATION_COMPLETE = 1;
    public static final int NORMALIZATION_ABORTED = 2;
    public static final int TRACKING_GENERATOR_STATE_CHANGED = 3;
    public static final int SETTINGS_CHANGED = 4;
    public static final int STOP_TRACING = 5;
    public static final int REF_PARAM_CHANGED = 6;
    public static final int SET_MAX_X_BEFORE_NORMALIZED = 7;

    private final int _type;
    /**
     * Vertical max saved before normalization moved it. Long.MAX_VALUE means nothing has been
     * recorded yet.
     */
    private long _maxXBeforeNormalized;
    private long _normalizationTrackingGeneratorAmplitude;
    private long _normalizationTrackingGeneratorAttenuation;
    private final ArrayList<Handler> _handlers;
    /**
     * In both border points x holds the horizontal (frequency) limit and y the vertical
     * (amplitude) limit.
     */
    private final PointL _normalizationBorderMinLimit;
    private final PointL _normalizationBorderMaxLimit;

    /**
     * An EnumMap iterates in the enum's declaration order. The stream begin/end loops stop at the
     * first entry that handles the event, and getActiveNormalizationData keeps the last
     * in-progress entry, so that order decides which normalization acts.
     */
    private final Map<NormalizationType, Normalization> _normalizations;

    /**
     * Not serialized, so it must be set again through setSettingsManager after deserialization.
     * Completion, type-specific reset and getNormalization use it without a null check.
     */
    transient SettingsManager _settingsManager;
    /**
     * Set by applyNormalizationData. While true, stream begin/end events and
     * updateNormalizationData do nothing.
     */
    boolean _lock;

    /**
     * initNormalizations is called from here, so a subclass override runs before that subclass's
     * own field initializers and constructor body. It should only register entries through
     * addNormalization.
     */
    TrackingGeneratorMode(int type) {
        _type = type;
        _maxXBeforeNormalized = Long.MAX_VALUE;
        _handlers = new ArrayList<>();

        _normalizationBorderMinLimit = new PointL();
        _normalizationBorderMaxLimit = new PointL();

        _normalizations = new EnumMap<>(NormalizationType.class);
        initNormalizations();
    }

    abstract void initNormalizations();
    /**
     * The first Normalization registered for a type wins, and later ones with the same type are
     * ignored.
     */
    void addNormalization(Normalization normalization) {
        if (!_normalizations.containsKey(normalization.getType())) {
            _normalizations.put(normalization.getType(), normalization);
        }
    }

    public void setSettingsManager(SettingsManager settingsManager) {
        _settingsManager = settingsManager;
    }

    /**
     * Does nothing without a settings manager. It copies the horizontal scale, the no-signal level
     * and the max frequency offset into the list before init().
     */
    void initDataList(DataList dataList) {
        if (_settingsManager != null) {
            dataList.setDataListType(0);
            dataList.setHorizontalDivider(_settingsManager.getDivider(OrientationEnum.HORIZONTAL));
            dataList.setHorizontalMaxLimit(_settingsManager.getMaxLimit(OrientationEnum.HORIZONTAL));
            dataList.setNoSignalAmplitudeLevel(_settingsManager.getNoSignalAmplitudeLevel());
            dataList.setMaxFrequencyOffsetLongValue(_settingsManager.getMaxFrequencyOffsetLongValue());
            dataList.init();
        }
    }

    /**
     * Only arms the run, clearing its normalized flag. The actual start happens on the next
     * onMeteringStreamBegin, and types that are not registered are ignored.
     */
    public void needStartNormalization(final NormalizationType type, final int normalizationStepMaxCount) {
        if (_normalizations.containsKey(type)) {
            Normalization normalization = _normalizations.get(type);
            normalization.setNormalized(false);
            normalization.setNeedStartNormalization(true);
            normalization.setNormalizationStepMaxCount(normalizationStepMaxCount);
        }
    }
    /**
     * Clears only the in-progress flags. The normalized and need-start flags stay as they are, so
     * an armed run can still start on the next stream.
     */
    public void stopNormalizingProgress() {
        for (Map.Entry<NormalizationType, Normalization> entry: _normalizations.entrySet()) {
            Normalization normalization = entry.getValue();
            normalization.setNormalizationInProgress(false);
        }

        sendMessage(NORMALIZATION_ABORTED);
        sendMessage(SETTINGS_CHANGED);
        sendMessage(TRACKING_GENERATOR_STATE_CHANGED);
    }
    /**
     * Logical OR over all registered normalizations, so the result is false when none are
     * registered.
     */
    public boolean isNormalizationInProgress() {
        boolean result = false;
        for (Map.Entry<NormalizationType, Normalization> entry: _normalizations.entrySet()) {
            Normalization normalization = entry.getValue();
            result |= normalization.isNormalizationInProgress();
        }

        return result;
    }
    public boolean isNormalizationInProgress(NormalizationType type) {
        boolean result = false;
        if (_normalizations.containsKey(type)) {
            Normalization normalization = _normalizations.get(type);
            result = normalization.isNormalizationInProgress();
        }

        return result;
    }
    /**
     * Logical AND over all normalizations, so the result is true when none are registered.
     */
    public boolean isNormalized() {
        boolean result = true;
        for (Map.Entry<NormalizationType, Normalization> entry: _normalizations.entrySet()) {
            Normalization normalization = entry.getValue();
            result &= normalization.isNormalized();
        }

        return result;
    }
    /**
     * Returns false for a type that is not registered.
     */
    public boolean isNormalized(NormalizationType type) {
        boolean result = false;
        if (_normalizations.containsKey(type)) {
            Normalization normalization = _normalizations.get(type);
            result = normalization.isNormalized();
        }

        return result;
    }
    public void resetNormalization() {
        resetNormalization(false);
    }
    /**
     * Unlike the type-specific reset, this does not restore the vertical max saved before
     * normalization.
     */
    private void resetNormalization(boolean mute) {
        for (Map.Entry<NormalizationType, Normalization> entry: _normalizations.entrySet()) {
            Normalization normalization = entry.getValue();
            normalization.setNormalized(false);
        }

        if (!mute) {
            sendMessage(SETTINGS_CHANGED);
            sendMessage(TRACKING_GENERATOR_STATE_CHANGED);
        }
    }
    public void resetNormalization(NormalizationType type) {
        resetNormalization(type, false);
    }
    /**
     * Once no registered normalization is still normalized after clearing this one, the vertical
     * max goes back to the value saved before normalization. Unregistered types do nothing, not
     * even send messages.
     */
    private void resetNormalization(NormalizationType type, boolean mute) {
        if (_normalizations.containsKey(type)) {
            Normalization normalization = _normalizations.get(type);
            normalization.setNormalized(false);

            boolean allNormalizationReset = true;
            for (Map.Entry<NormalizationType, Normalization> entry: _normalizations.entrySet()) {
                Normalization currentNormalization = entry.getValue();
                allNormalizationReset &= !currentNormalization.isNormalized();
            }

            if (allNormalizationReset) {
                _settingsManager.setMax(OrientationEnum.VERTICAL, getMaxXBeforeNormalized());
            }

            if (!mute) {
                sendMessage(SETTINGS_CHANGED);
                sendMessage(TRACKING_GENERATOR_STATE_CHANGED);
            }
        }
    }

    /**
     * At most one normalization starts per stream: the first armed one in enum order consumes the
     * event.
     */
    public void onMeteringStreamBegin() {
        if (!_lock) {
            for (Map.Entry<NormalizationType, Normalization> entry: _normalizations.entrySet()) {
                Normalization normalization = entry.getValue();
                boolean processed = processMeteringStreamBegin(normalization);
                if (processed) {
                    return;
                }
            }
        }
    }
    /**
     * Only the first in-progress normalization in enum order counts a step for this stream.
     */
    public void onMeteringStreamEnd() {
        if (!_lock) {
            for (Map.Entry<NormalizationType, Normalization> entry: _normalizations.entrySet()) {
                Normalization normalization = entry.getValue();
                boolean processed = processMeteringStreamEnd(normalization);
                if (processed) {
                    return;
                }
            }
        }
    }
    /**
     * Returns true only when it consumed a pending start. It resets the step counter and sends
     * NORMALIZATION_STARTED before TRACKING_GENERATOR_STATE_CHANGED.
     */
    boolean processMeteringStreamBegin(Normalization normalization) {
        boolean processed = false;
        if (normalization.isNeedStartNormalization()) {
            normalization.setNormalizationInProgress(true);
            normalization.setNeedStartNormalization(false);
            normalization.resetNormalizationStep();

            sendMessage(NORMALIZATION_STARTED);
            sendMessage(TRACKING_GENERATOR_STATE_CHANGED);

            processed = true;
        }

        return processed;
    }
    /**
     * Returns true for any in-progress run, even one not yet finished. With a max count of 3, the
     * third stream end reaches step 3 >= 3 and completes; a max count of 0 or less completes at
     * the first end.
     */
    boolean processMeteringStreamEnd(Normalization normalization) {
        boolean processed = false;
        if (normalization.isNormalizationInProgress()) {
            normalization.incNormalizationStep();
            final int normalizationStep = normalization.getNormalizationStep();
            final int normalizationStepMaxCount = normalization.getNormalizationStepMaxCount();
            if (normalizationStep >= normalizationStepMaxCount) {
                normalization.setNormalizationInProgress(false);
                normalization.setNormalized(true);

                // The load-specific hook runs before the shared completion handling.
                if (normalization.getType() == NormalizationType.LoadNormalization) {
                    onLoadNormalizationComplete();
                }

                onNormalizationComplete();
            }

            processed = true;
        }

        return processed;
    }

    /**
     * Hook for load-normalization completion. It is empty here, and subclasses may override it.
     */
    void onLoadNormalizationComplete() {

    }
    private void onNormalizationComplete() {
        // The vertical max is moved only once every registered normalization is normalized.
        onNormalizationComplete(isNormalized());
    }
    private void onNormalizationComplete(boolean updateRefLevel) {
        // Saves the vertical max when none is saved yet, or when the current max differs from the
        // border max Y left by the last completion, so a max changed since then is saved again.
        // Handlers are told before the value is stored.
        if (getMaxXBeforeNormalized() == Long.MAX_VALUE || _settingsManager.getMax(OrientationEnum.VERTICAL) != getNormalizationBorderMaxLimitY()) {
            sendMessage(SET_MAX_X_BEFORE_NORMALIZED);

            setMaxXBeforeNormalized(_settingsManager.getMax(OrientationEnum.VERTICAL));
        }
        setNormalizationTrackingGeneratorAmplitude(_settingsManager.getTrackingGeneratorAmplitudeLongValue());
        setNormalizationTrackingGeneratorAttenuation(_settingsManager.getAttenuationLongValue());
        // Ten vertical units in fixed point: with a divider of 100 this stores 1000.
        setNormalizationBorderMaxLimitY(10L * _settingsManager.getDivider(OrientationEnum.VERTICAL));
        // Stores the tracking attenuation as negated whole units: 2500 with divider 100 becomes
        // -25. Integer division truncates toward zero before the cast.
        _settingsManager.setAnalyzerAttenuationForNormalizedTracking((int) - (_settingsManager.getAnalyzerAttenuationForTrackingLongValue() / _settingsManager.getDivider(OrientationEnum.VERTICAL)));

        // Moves the vertical max to the border max Y just stored and copies the vertical step into
        // the amplitude step.
        if (updateRefLevel) {
            long newMaxY = getNormalizationBorderMaxLimitY();
            _settingsManager.setMax(OrientationEnum.VERTICAL, newMaxY);

            _settingsManager.setAmplitudeStepLongValue(_settingsManager.getStep(OrientationEnum.VERTICAL));
        }

        // Records the current axis limits as the border, which overwrites the max Y set above with
        // the vertical max. The two match only when updateRefLevel was true.
        setNormalizationBorder(
                _settingsManager.getMin(OrientationEnum.HORIZONTAL),
                _settingsManager.getMax(OrientationEnum.HORIZONTAL),
                _settingsManager.getMin(OrientationEnum.VERTICAL),
                _settingsManager.getMax(OrientationEnum.VERTICAL)
        );

        // Handlers receive SETTINGS_CHANGED, then TRACKING_GENERATOR_STATE_CHANGED, then
        // NORMALIZATION_COMPLETE.
        sendMessage(SETTINGS_CHANGED);
        sendMessage(TRACKING_GENERATOR_STATE_CHANGED);
        sendMessage(NORMALIZATION_COMPLETE);
    }

    public int getType() {
        return _type;
    }
    public long getMaxXBeforeNormalized() {
        return _maxXBeforeNormalized;
    }
    public void setMaxXBeforeNormalized(long value) {
        _maxXBeforeNormalized = value;
    }
    /**
     * Restores the sentinel, so the next completion saves the vertical max again.
     */
    public void resetMaxXBeforeNormalized() {
        _maxXBeforeNormalized = Long.MAX_VALUE;
    }

    private void setNormalizationBorder(
            long frequencyStart,
            long frequencyStop,
            long amplitudeStart,
            long amplitudeStop) {

        setNormalizationBorderMinLimitX(frequencyStart);
        // The one-argument getNormalizationBorderMinLimitY stores the minimum Y.
        getNormalizationBorderMinLimitY(amplitudeStart);
        setNormalizationBorderMaxLimitX(frequencyStop);
        setNormalizationBorderMaxLimitY(amplitudeStop);
    }
    public void setNormalizationBorderMinLimitX(long value) {
        _normalizationBorderMinLimit.x = value;
    }
    public long getNormalizationBorderMinLimitX() {
        return _normalizationBorderMinLimit.x;
    }
    /**
     * Stores the value into the border's minimum Y.
     */
    public void getNormalizationBorderMinLimitY(long value) {
        _normalizationBorderMinLimit.y = value;
    }
    public long getNormalizationBorderMinLimitY() {
        return _normalizationBorderMinLimit.y;
    }
    public void setNormalizationBorderMaxLimitX(long value) {
        _normalizationBorderMaxLimit.x = value;
    }
    public long getNormalizationBorderMaxLimitX() {
        return _normalizationBorderMaxLimit.x;
    }
    public void setNormalizationBorderMaxLimitY(long value) {
        _normalizationBorderMaxLimit.y = value;
    }
    public long getNormalizationBorderMaxLimitY() {
        return _normalizationBorderMaxLimit.y;
    }
    public long getNormalizationTrackingGeneratorAmplitude() {
        return _normalizationTrackingGeneratorAmplitude;
    }
    public void setNormalizationTrackingGeneratorAmplitude(long value) {
        _normalizationTrackingGeneratorAmplitude = value;
    }
    public long getNormalizationTrackingGeneratorAttenuation() {
        return _normalizationTrackingGeneratorAttenuation;
    }
    public void setNormalizationTrackingGeneratorAttenuation(long value) {
        _normalizationTrackingGeneratorAttenuation = value;
    }
    Normalization getNormalization(NormalizationType type) {
        return _normalizations.get(type);
    }

    public void addHandler(Handler value) {
        _handlers.add(value);
    }
    public void removeHandler(Handler value) {
        _handlers.remove(value);
    }
    /**
     * Each handler receives an empty message with the code, in registration order.
     */
    private void sendMessage(int what) {
        for (Handler handler: _handlers) {
            handler.sendEmptyMessage(what);
        }
    }

    /**
     * A sample is recorded only when unlocked and when the in-progress normalization has a data
     * list. Otherwise it is dropped.
     */
    public void updateNormalizationData(long frequency, long amplitude) {
        if (!_lock) {
            DataList dataList = getActiveNormalizationData();
            if (dataList != null) {
                dataList.updateAmplitude(frequency, amplitude, false);
            }
        }
    }

    /**
     * If several are in progress, the last one in enum order supplies the list. The result is null
     * when none is in progress or the list lookup gives null.
     */
    private DataList getActiveNormalizationData() {
        DataList dataList = null;
        for (Map.Entry<NormalizationType, Normalization> entry: _normalizations.entrySet()) {
            Normalization normalization = entry.getValue();
            if (normalization.isNormalizationInProgress()) {
                NormalizationType normalizationType = normalization.getType();
                dataList = getNormalizationDataList(normalizationType);
            }
        }

        return dataList;
    }
    /**
     * Base mode keeps no data lists. Subclasses return the list for each type, and null means that
     * type stores nothing.
     */
    DataList getNormalizationDataList(NormalizationType normalizationType) {
        return null;
    }

    /**
     * Clears only the list of the normalization in progress, and does nothing when none is.
     */
    public void clearNormalizationData() {
        clearNormalizationData(getActiveNormalizationData());
    }
    /**
     * Sets the lock, resets every type's list, and marks all registered normalizations as not
     * normalized.
     */
    public void applyNormalizationData(ArrayList<MeteringData> meteringDataList) {
        _lock = true;

        for (NormalizationType normalizationType: NormalizationType.values()) {
            DataList dataList = getNormalizationDataList(normalizationType);
            clearNormalizationData(dataList);
        }

        for (Map.Entry<NormalizationType, Normalization> entry: _normalizations.entrySet()) {
            Normalization normalization = entry.getValue();
            normalization.setNormalized(false);
        }
    }
    /**
     * Re-reads the scale from settings before clearing, then opens a new metering stream on the
     * emptied list.
     */
    private void clearNormalizationData(DataList dataList) {
        if (dataList != null) {
            initDataList(dataList);
            dataList.updateTraceParam(0, 1, 5);
            dataList.clear();
            dataList.onMeteringStreamBegin();
        }
    }

    /**
     * Copies the scalar calibration state, then the per-type calibrations. Both modes must have
     * Short, Open and Load registered, since getNormalization returns null for a missing type and
     * the call would then throw.
     */
    public void copyCalibrations(S11TrackingGeneratorMode trackingGeneratorMode) {
        setMaxXBeforeNormalized(trackingGeneratorMode.getMaxXBeforeNormalized());
        setNormalizationBorderMinLimitX(trackingGeneratorMode.getNormalizationBorderMinLimitX());
        getNormalizationBorderMinLimitY(trackingGeneratorMode.getNormalizationBorderMinLimitY());
        setNormalizationBorderMaxLimitX(trackingGeneratorMode.getNormalizationBorderMaxLimitX());
        setNormalizationBorderMaxLimitY(trackingGeneratorMode.getNormalizationBorderMaxLimitY());
        setNormalizationTrackingGeneratorAmplitude(trackingGeneratorMode.getNormalizationTrackingGeneratorAmplitude());
        setNormalizationTrackingGeneratorAttenuation(trackingGeneratorMode.getNormalizationTrackingGeneratorAttenuation());

        getNormalization(NormalizationType.ShortNormalization).copyCalibrations(trackingGeneratorMode.getNormalization(NormalizationType.ShortNormalization));
        getNormalization(NormalizationType.OpenNormalization).copyCalibrations(trackingGeneratorMode.getNormalization(NormalizationType.OpenNormalization));
        getNormalization(NormalizationType.LoadNormalization).copyCalibrations(trackingGeneratorMode.getNormalization(NormalizationType.LoadNormalization));
    }

    /**
     * The base mode passes the amplitude through unchanged, and subclasses override this to derive
     * their value.
     */
    public long getNormalizedAmplitude(long frequency, long amplitude) {
        return amplitude;
    }

    /**
     * Returns 0 when the type has no data list.
     */
    public long getNormalization(long frequency, NormalizationType normalizationType) {
        long amplitude = 0;
        DataList dataList = getNormalizationDataList(normalizationType);
        if (dataList != null) {
            amplitude = getNormalization(frequency, normalizationType, dataList);
        }

        return amplitude;
    }

    /**
     * Returns 0 until this normalization is normalized. The type must be registered, because its
     * Normalization is dereferenced without a check.
     */
    private long getNormalization(long frequency, NormalizationType normalizationType, DataList dataList) {
        long amplitude = 0;
        Normalization normalization = getNormalization(normalizationType);
        if (normalization.isNormalized()) {
            DataListItem normalizeItem = dataList.getItem(frequency);
            // Points without signal take the previous item's amplitude
            amplitude = normalizeItem.getAmplitude() != _settingsManager.getNoSignalAmplitudeLevel() ? normalizeItem.getAmplitude() : normalizeItem.prev.getAmplitude();
        }

        return amplitude;
    }
}
