/*
 * Implements the S21 tracking measurement with a single normalization and one per-frequency data
 * list. setSettingsManager creates the list, applyNormalizationData refills it from saved metering
 * data, and getNormalizedAmplitude subtracts its stored amplitude from a raw reading.
 */
package com.talnelia.ssa.lib.managers.components.data;

import com.talnelia.ssa.lib.entries.MeteringData;
import com.talnelia.ssa.lib.entries.dataList.DataList;
import com.talnelia.ssa.lib.entries.dataList.DataListItem;
import com.talnelia.ssa.lib.managers.SettingsManager;
import com.talnelia.ssa.lib.managers.components.data.enums.NormalizationType;

import java.util.ArrayList;

public class S21TrackingGeneratorMode extends TrackingGeneratorMode {

    /**
     * Null until setSettingsManager runs, and replaced by a new empty list on each later call.
     */
    private DataList _s21Normalization;

    public S21TrackingGeneratorMode(int type) {
        super(type);
    }

    @Override
    public void setSettingsManager(SettingsManager settingsManager)
    {
        super.setSettingsManager(settingsManager);

        _s21Normalization = new DataList();

        initDataList(_s21Normalization);
    }

    @Override
    void initNormalizations() {
        addNormalization(new Normalization(NormalizationType.S21Normalization));
    }

    /**
     * Only S21Normalization maps to a list; every other type gives null.
     */
    @Override
    DataList getNormalizationDataList(NormalizationType normalizationType)
    {
        DataList dataList = null;

        if (normalizationType == NormalizationType.S21Normalization)
            dataList = _s21Normalization;

        return dataList;
    }

    /**
     * The correction is the stored amplitude at this frequency, or the previous point's amplitude
     * when this one holds the no-signal level. The result is raw minus correction plus both
     * deltas. Example: raw -30, stored -5, normalized delta 0, attenuation delta 2 gives -30 + 5 +
     * 0 + 2 = -23.
     */
    @Override
    public long getNormalizedAmplitude(long frequency, long sourceAmplitude) {

        long result = sourceAmplitude;
        if (_s21Normalization != null &&isNormalized())
        {
            DataListItem normalizeItem = _s21Normalization.getItem(frequency);
            long delta = normalizeItem.getAmplitude() == _settingsManager.getNoSignalAmplitudeLevel() ? normalizeItem.prev.getAmplitude() : normalizeItem.getAmplitude();

            result = sourceAmplitude - delta +
                    _settingsManager.getTrackingGeneratorNormalizedAmplitudeDelta() + _settingsManager.getAnalyzerAttenuationForNormalizedTrackingDelta();
        }

        return result;
    }

    /**
     * Replays the list only when the first entry's s21Normalization is nonzero. The replay marks
     * the normalization to start, opens it, writes every entry's value at its frequency, advances
     * the step counter by its max count and closes it.
     */
    @Override
    public void applyNormalizationData(ArrayList<MeteringData> meteringDataList) {
        super.applyNormalizationData(meteringDataList);

        if(meteringDataList == null || meteringDataList.isEmpty())
            return;

        boolean haveS21NormalizationData=meteringDataList.get(0).s21Normalization!=0;

        for (NormalizationType normaluzationType : NormalizationType.values()) {
            // The condition reduces to the type being S21Normalization with data present in the
            // first entry.
            if ((normaluzationType == NormalizationType.S21Normalization) &&
                    (normaluzationType != NormalizationType.S21Normalization ||
                            haveS21NormalizationData)) {

                Normalization normalization = getNormalization(normaluzationType);
                DataList normalizationDataList = getNormalizationDataList(normaluzationType);

                if (normalization != null && normalizationDataList!=null) {

                    normalization.setNeedStartNormalization(true);
                    processMeteringStreamBegin(normalization);

                    for (MeteringData meteringData : meteringDataList) {
                        normalizationDataList.updateAmplitude(meteringData.frequency, meteringData.s21Normalization, false);
                    }

                    for (int i = 0; i < normalization.getNormalizationStepMaxCount(); i++) {
                        normalization.incNormalizationStep();
                    }

                    processMeteringStreamEnd(normalization);
                }
            }
        }
        // Skipped on the early return for a null or empty list.
        _lock = false;
    }
}
