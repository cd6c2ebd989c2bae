/*
 * Implements the S11 tracking measurement, which combines short, open and load normalizations,
 * each with its own per-frequency data list. setSettingsManager creates the lists,
 * applyNormalizationData refills them by replaying saved metering data, and getNormalizedAmplitude
 * reads them to turn a raw amplitude into a normalized one. copyCalibrations lets another mode of
 * this kind (the SWR mode in the settings code) share its data.
 */
package com.talnelia.ssa.lib.managers.components.data;

import com.talnelia.ssa.lib.entries.MeteringData;
import com.talnelia.ssa.lib.entries.dataList.DataList;
import com.talnelia.ssa.lib.entries.dataList.DataListItem;
import com.talnelia.ssa.lib.managers.SettingsManager;
import com.talnelia.ssa.lib.managers.components.data.enums.NormalizationType;

import java.util.ArrayList;

public class S11TrackingGeneratorMode extends TrackingGeneratorMode {

    /**
     * Null until setSettingsManager runs; getNormalizedAmplitude returns the raw amplitude while
     * any of the three is null.
     */
    private DataList _shortNormalizationDataList;
    private DataList _loadNormalizationDataList;
    private DataList _openNormalizationDataList;

    public S11TrackingGeneratorMode(int type) {
        super(type);
    }

    /**
     * Each call replaces all three lists with new ones, so earlier normalization data is
     * discarded.
     */
    @Override
    public void setSettingsManager(SettingsManager settingsManager)
    {
        super.setSettingsManager(settingsManager);

        _shortNormalizationDataList = new DataList();
        _openNormalizationDataList = new DataList();
        _loadNormalizationDataList = new DataList();

        initDataList(_shortNormalizationDataList);
        initDataList(_openNormalizationDataList);
        initDataList(_loadNormalizationDataList);
    }

    @Override
    void initNormalizations() {
        addNormalization(new Normalization(NormalizationType.ShortNormalization));
        addNormalization(new Normalization(NormalizationType.OpenNormalization));
        addNormalization(new Normalization(NormalizationType.LoadNormalization));
    }

    /**
     * Any type other than short, open or load, such as S21Normalization, yields null.
     */
    @Override
    DataList getNormalizationDataList(NormalizationType normalizationType)
    {
        DataList dataList = null;

        if (normalizationType == NormalizationType.ShortNormalization)
            dataList = _shortNormalizationDataList;
        else if (normalizationType == NormalizationType.OpenNormalization)
            dataList = _openNormalizationDataList;
        else if (normalizationType == NormalizationType.LoadNormalization)
            dataList = _loadNormalizationDataList;

        return dataList;
    }

    /**
     * Short or open alone is enough. A completed load normalization by itself does not count, so
     * getNormalizedAmplitude leaves amplitudes raw in that case.
     */
    @Override
    public boolean isNormalized() {
        Normalization shortNormalization = getNormalization(NormalizationType.ShortNormalization);
        Normalization openNormalization = getNormalization(NormalizationType.OpenNormalization);
        return shortNormalization.isNormalized() || openNormalization.isNormalized();
    }

    /**
     * Needs setSettingsManager to have been called on both modes so that all six lists exist. It
     * copies the base state first, then the short, open and load data lists in turn.
     */
    @Override
    public void copyCalibrations(S11TrackingGeneratorMode sourceS11Mode)
    {
        super.copyCalibrations(sourceS11Mode);

        getNormalizationDataList(NormalizationType.ShortNormalization).copyData(sourceS11Mode.getNormalizationDataList(NormalizationType.ShortNormalization));
        getNormalizationDataList(NormalizationType.OpenNormalization).copyData(sourceS11Mode.getNormalizationDataList(NormalizationType.OpenNormalization));
        getNormalizationDataList(NormalizationType.LoadNormalization).copyData(sourceS11Mode.getNormalizationDataList(NormalizationType.LoadNormalization));
    }

    @Override
    void onLoadNormalizationComplete() {
        super.onLoadNormalizationComplete();
    }

    /**
     * The reference starts at the no-signal level and is raised to the larger of the short and
     * open averages at this frequency. The load value starts at the raw amplitude and is raised
     * only if the load average is higher. The result is load minus reference, plus the normalized
     * delta, minus the attenuation delta. Example: no-signal -120, short -10, open -12, load not
     * normalized, raw -30, both deltas 0: the reference becomes -10 and the result is -30 - (-10)
     * = -20.
     */
    @Override
    public long getNormalizedAmplitude(long frequency, long sourceAmplitude) {

        long result = sourceAmplitude;
        if (_shortNormalizationDataList != null && _openNormalizationDataList !=null && _loadNormalizationDataList!=null && isNormalized())
        {

            Normalization shortNormalization = getNormalization(NormalizationType.ShortNormalization);
            Normalization openNormalization = getNormalization(NormalizationType.OpenNormalization);
            Normalization loadNormalization = getNormalization(NormalizationType.LoadNormalization);
            long refNormalizationValue = _settingsManager.getNoSignalAmplitudeLevel();
            long loadNormalizationValue = sourceAmplitude;

            if(shortNormalization.isNormalized()) {
                DataListItem dataItem = _shortNormalizationDataList.getItem(frequency);

                // Skips forward past points that hold only the no-signal level; if every remaining
                // point does, dataItem ends null and the short data is ignored.
                while(dataItem != null && dataItem.getAVGAmplitude() == _settingsManager.getNoSignalAmplitudeLevel())
                    dataItem = dataItem.next;

                if(dataItem != null && refNormalizationValue <= dataItem.getAVGAmplitude()) {
                    refNormalizationValue = dataItem.getAVGAmplitude();
                }
            }

            if(openNormalization.isNormalized()) {
                DataListItem dataItem = _openNormalizationDataList.getItem(frequency);

                while(dataItem != null && dataItem.getAVGAmplitude() == _settingsManager.getNoSignalAmplitudeLevel())
                    dataItem = dataItem.next;

                if(dataItem != null && refNormalizationValue <= dataItem.getAVGAmplitude()) {
                    refNormalizationValue = dataItem.getAVGAmplitude();
                }
            }

            if(loadNormalization.isNormalized()) {
                DataListItem dataItem = _loadNormalizationDataList.getItem(frequency);

                while(dataItem != null && dataItem.getAVGAmplitude() == _settingsManager.getNoSignalAmplitudeLevel())
                    dataItem = dataItem.next;

                // Strict comparison: a load average at or below the raw amplitude leaves the raw
                // value in place, so raw -30 with a load average of -40 stays -30.
                if(dataItem != null && loadNormalizationValue < dataItem.getAVGAmplitude()) {
                    loadNormalizationValue = dataItem.getAVGAmplitude();
                }
            }

            result = loadNormalizationValue - refNormalizationValue
                    + _settingsManager.getTrackingGeneratorNormalizedAmplitudeDelta()
                    - _settingsManager.getAnalyzerAttenuationForNormalizedTrackingDelta();
        }

        return result;
    }

    /**
     * After the base class handles the list, each of short, open and load is replayed only if the
     * first entry carries a nonzero value for it. For example, a first entry with short 5, open 0
     * and load 3 replays short and load and leaves open untouched. A replay marks the
     * normalization to start, opens it, writes every entry's amplitude at its frequency, advances
     * the step counter by its max count and closes it.
     */
    @Override
    public void applyNormalizationData(ArrayList<MeteringData> meteringDataList) {
        super.applyNormalizationData(meteringDataList);

        if(meteringDataList == null || meteringDataList.isEmpty())
            return;

        boolean haveShortNormalizationData=meteringDataList.get(0).shortNormalization!=0;
        boolean haveOpenNormalizationData=meteringDataList.get(0).openNormalization!=0;
        boolean haveLoadNormalizationData=meteringDataList.get(0).loadNormalization!=0;

        // The condition below reduces to: the type is short, open or load, and the first entry has
        // data for it.
        NormalizationType[] normaluzationTypes = NormalizationType.values();
        for (NormalizationType normaluzationType : normaluzationTypes) {
            if ((normaluzationType == NormalizationType.ShortNormalization ||
                    normaluzationType == NormalizationType.OpenNormalization ||
                    normaluzationType == NormalizationType.LoadNormalization) &&
                    (normaluzationType != NormalizationType.ShortNormalization ||
                            haveShortNormalizationData) &&
                    (normaluzationType != NormalizationType.OpenNormalization ||
                            haveOpenNormalizationData) &&
                    (normaluzationType != NormalizationType.LoadNormalization ||
                            haveLoadNormalizationData)) {

                Normalization normalization = getNormalization(normaluzationType);
                DataList normalizationDataList = getNormalizationDataList(normaluzationType);

                if (normalization != null && normalizationDataList!=null) {

                    normalization.setNeedStartNormalization(true);
                    processMeteringStreamBegin(normalization);

                    for (MeteringData meteringData : meteringDataList) {
                        if (normaluzationType == NormalizationType.ShortNormalization) {
                            normalizationDataList.updateAmplitude(meteringData.frequency, meteringData.shortNormalization, false);
                        } else if (normaluzationType == NormalizationType.OpenNormalization) {
                            normalizationDataList.updateAmplitude(meteringData.frequency, meteringData.openNormalization, false);
                        } else {
                            normalizationDataList.updateAmplitude(meteringData.frequency, meteringData.loadNormalization, false);
                        }
                    }

                    // Advances the step counter by getNormalizationStepMaxCount before
                    // end-of-stream processing runs on this normalization.
                    for (int i = 0; i < normalization.getNormalizationStepMaxCount(); i++) {
                        normalization.incNormalizationStep();
                    }

                    processMeteringStreamEnd(normalization);
                }
            }
        }
        // Not reached when the list is null or empty, since the method returns early above.
        _lock = false;
    }

}
