/*
 * Keeps the spectrum readings in four lists: source, prepared for display, phantom, and
 * calibration. It shifts each incoming reading by the configured frequency and reference offsets,
 * sends it to lists chosen by the settings flags, and reads values back for drawing and
 * calibration. setSettingsManager must be called first, because it creates the lists and every
 * other method reads the settings manager. getAmplitude and getAVGAmplitude interpolate linearly
 * between the neighbouring items of a list. fillMeteringDataSnapshot copies a frequency window
 * into drawing records and removes items with an out-of-date version as it passes them.
 */
package com.talnelia.ssa.lib.managers;

import com.talnelia.ssa.lib.drawing.data.GraphViewMeteringData;
import com.talnelia.ssa.lib.drawing.enums.OrientationEnum;
import com.talnelia.ssa.lib.entries.dataList.DataList;
import com.talnelia.ssa.lib.entries.dataList.DataListItem;
import com.talnelia.ssa.lib.renderers.data.FrequencyMerge;
import com.talnelia.ssa.lib.utils.log.Log;

import java.util.ArrayList;

public class MeteringDataManager {

    /**
     * Created on the first call to instance(). The constructor is private, so instance() is the
     * only way to get an object.
     */
    private static MeteringDataManager _instance = null;
    private DataList _dataListSource; // исходные данные
    private DataList _dataListPrepared; // подготовленные для отображения данные
    private DataList _dataListPhantom; // фантомные данные

    /**
     * Unlike the three display lists, this list is created with type 0.
     * initTraceParamCalibrationDataList sets its trace parameters again each time it is cleared.
     */
    private DataList _calibrationDataList;

    protected SettingsManager _settingsManager;

    public static MeteringDataManager instance() {
        if (_instance == null)
            _instance = new MeteringDataManager();

        return _instance;
    }

    private MeteringDataManager() {
    }

    /**
     * Rebuilds all four lists on every call, so calling it again discards all stored readings as
     * well as swapping the settings source.
     */
    public void setSettingsManager(SettingsManager settingsManager) {
        _settingsManager = settingsManager;
        initDataLists();
    }

    private void initDataLists() {
        _dataListSource = new DataList();
        _dataListPrepared = new DataList();
        _dataListPhantom = new DataList();

        _calibrationDataList = new DataList();

        // The three display lists start as type -1 and the calibration list as 0. Only the
        // prepared list's type can be changed later, through setDataListType or updateTraceParam.
        initDataList(_dataListSource, -1);
        initDataList(_dataListPrepared, -1);
        initDataList(_dataListPhantom, -1);

        initDataList(_calibrationDataList, 0);
    }

    /**
     * Copies the horizontal divider and limit, the no-signal level and the maximum frequency
     * offset from the settings into the list, and calls init() only after all of them are set.
     */
    private void initDataList(DataList dataList, int dataListType) {
        dataList.setDataListType(dataListType);
        dataList.setHorizontalDivider(_settingsManager.getDivider(OrientationEnum.HORIZONTAL));
        dataList.setHorizontalMaxLimit(_settingsManager.getMaxLimit(OrientationEnum.HORIZONTAL));
        dataList.setNoSignalAmplitudeLevel(_settingsManager.getNoSignalAmplitudeLevel());
        dataList.setMaxFrequencyOffsetLongValue(_settingsManager.getMaxFrequencyOffsetLongValue());
        dataList.init();
    }

    /**
     * While data comes from the device and auto signal tracking is on, nothing is cleared. With a
     * file loaded, only the phantom list is cleared, so the loaded source and prepared data stay.
     * The calibration list is never touched here.
     */
    public void clearDataList() {
        if (!_settingsManager.getFileLoaded()) {
            if (_settingsManager.getAutoSignalTrack())
                return;

            _dataListSource.clear();
            _dataListPrepared.clear();
        } else _dataListPhantom.clear();
    }

    /**
     * Applies the frequency offset to the frequency and the same reference offset to all four
     * amplitudes. Example: frequency 1000 with offset 5 and amplitude -80 with reference offset 2
     * is stored as -78 at 1005. Unlike the three-argument overload, it always writes both the
     * source and prepared lists, whatever the mode, and never the calibration or phantom lists.
     */
    public void updateData(long frequency, long amplitude,
                           long avgAmplitude, long minHoldAmplitude,
                           long maxHoldAmplitude) {
        frequency += _settingsManager.getFrequencyOffsetLongValue();

        amplitude += _settingsManager.getRefOffsetLongValue();
        avgAmplitude += _settingsManager.getRefOffsetLongValue();
        minHoldAmplitude += _settingsManager.getRefOffsetLongValue();
        maxHoldAmplitude += _settingsManager.getRefOffsetLongValue();

        if (_dataListSource != null && _dataListPrepared != null) {
            _dataListSource.updateAmplitude(frequency, amplitude, avgAmplitude, minHoldAmplitude, maxHoldAmplitude);
            _dataListPrepared.updateAmplitude(frequency, amplitude, avgAmplitude, minHoldAmplitude, maxHoldAmplitude);
        }
    }

    /**
     * Set by startNormalizeTrackingGenerator and cleared by stopNormalizeTrackingGenerator. While
     * it is true and the tracking settings report normalization in progress, every reading passed
     * to the three-argument updateData is forwarded to updateNormalizationData.
     */
    private boolean _needTrackingGeneratorNormalize;

    /**
     * Offsets are applied as in the five-value overload. A phantom reading goes only to the
     * phantom list and skips the source, prepared and calibration lists.
     */
    public void updateData(long frequency, long amplitude, boolean phantom) {
        frequency += _settingsManager.getFrequencyOffsetLongValue();
        amplitude += _settingsManager.getRefOffsetLongValue();

        // In test mode, readings go to the source list, which the graph then draws; otherwise
        // they go to the prepared list. The old scan algorithm files them in the source list as
        // well, from which prepareData fills the prepared list. The calibration list is fed as well
        // whenever the calibration flag is set.
        if (!phantom) {
            // The source list must be written before the prepared and calibration lists. With the
            // old scan algorithm, those two are filled by prepareData, which reads the source list
            // at this very frequency and so depends on the reading just stored.
            if (_settingsManager.getTestMode() || _settingsManager.getUseOldScanAlgorithm())
                updateAmplitude(_dataListSource, frequency, amplitude, true, false);
            if (!_settingsManager.getTestMode())
                updateAmplitude(_dataListPrepared, frequency, amplitude, false, false);

            if (_settingsManager.getCalibrationFlag())
                updateAmplitude(_calibrationDataList, frequency, amplitude, false, false);
        }
        else updateAmplitude(_dataListPhantom, frequency, amplitude, false, true);

        // Runs for phantom and regular readings alike and passes the offset-adjusted frequency and
        // amplitude.
        if(_needTrackingGeneratorNormalize){
            if(_settingsManager.getTrackingSettings().isNormalizingInProgress()){
                _settingsManager.getTrackingSettings().updateNormalizationData(frequency, amplitude);
            }
        }
    }

    /**
     * With the old scan algorithm, every list except the source list gets the value computed by
     * prepareData rather than this reading. The amplitude and phantom arguments are then unused.
     */
    private void updateAmplitude(DataList dataList, long frequency, long amplitude, boolean source, boolean phantom)
    {
        if(dataList!=null) {
            // если режим старого алгоритма сканирования и не исходные данные
            // то вызываем метод подготовки/заполнения
            if(_settingsManager.getUseOldScanAlgorithm() && !source) {
                prepareData( dataList, frequency);
            }
            else {
                //Запись данных(частота/амплитуда) в переданный DataList.
                dataList.updateAmplitude(frequency, amplitude, phantom);
            }
        }
    }


    /**
     * Reads the source list at f and at f - 2*IF, where IF is the intermediate frequency, and if
     * both hold a value, stores the larger or smaller of the two (chosen by getUseMaxValue) at f -
     * IF. Example: with IF 10 and a reading at 1000, it reads the source list at 980 and 1000 and
     * writes to 990. If either lookup gives the no-signal level, nothing is written.
     */
    private void prepareData(DataList dataList, long amplitudeFrequency) {
        if (_dataListSource != null && dataList != null) {
            long minAmplitude = _settingsManager.getNoSignalAmplitudeLevel();
            long amplitudeLeft = getAmplitude(_dataListSource, amplitudeFrequency - 2 * _settingsManager.getIntermediateFrequency());
            long amplitudeRight = getAmplitude(_dataListSource, amplitudeFrequency);
            if (amplitudeLeft != minAmplitude && amplitudeRight != minAmplitude) {
                // The phantom flag passed to the list is the file-loaded state, not the caller's
                // phantom argument.
                dataList.updateAmplitude(amplitudeFrequency - _settingsManager.getIntermediateFrequency(), (_settingsManager.getUseMaxValue()) ? Math.max(amplitudeLeft, amplitudeRight) : Math.min(amplitudeLeft, amplitudeRight), _settingsManager.getFileLoaded());
            }
        }
    }

    /**
     * Unlike clearDataList, this clears every list without any condition and also restores the
     * calibration trace parameters.
     */
    public void clearData() {
        _dataListPrepared.clear();
        _dataListSource.clear();
        _dataListPhantom.clear();
        clearCalibrationData();
    }

    /**
     * Clearing is followed by setting the trace parameters again: type 0, tracing type 1, and a
     * count taken from getCalibrationMeteringNumber.
     */
    public void clearCalibrationData() {
        _calibrationDataList.clear();
        initTraceParamCalibrationDataList();
    }

    /**
     * Matches the lists that updateData writes: the source list in test mode, otherwise the
     * prepared list. If the prepared list has not been created, it falls back to the source list,
     * and gets null if that is missing too.
     */
    public DataListItem getItem(long frequency) {
        if (_settingsManager.getTestMode() || _dataListPrepared == null)
            return getItem(_dataListSource, frequency);
        else
            return getItem(_dataListPrepared, frequency);
    }

    private DataListItem getItem(DataList dataList, long frequency) {
        if (dataList == null)
            return null;

        return dataList.getItem(frequency);
    }

    /**
     * Ignores null input. Called by fillMeteringDataSnapshot to drop out-of-date items.
     */
    private void removeItem(DataList dataList, DataListItem item) {
        if (dataList == null || item == null)
            return;

        dataList.removeItem(item);
    }

    protected static final String TAG = MeteringDataManager.class
            .getSimpleName();

    /**
     * Returns the average amplitude interpolated from the calibration list, or the no-signal level
     * when no usable neighbours exist.
     */
    public long getCalibrationData(long frequency) {
        return getAVGAmplitude(_calibrationDataList, frequency);
    }

    /**
     * Reads the calibration list directly, without the null check the private getItem does, so the
     * lists must already have been created by setSettingsManager.
     */
    public DataListItem getCalibrationItem(long frequency) {
        return _calibrationDataList.getItem(frequency);
    }

    /**
     * The returned item is used as the right bound and item.prev as the left bound. The no-signal
     * level is the result whenever there is no item, no left neighbour, equal bound frequencies,
     * or a bound that still has no value. If a valueless anchor bound has no outer neighbour,
     * reading through the null link throws NullPointerException. That is caught and logged, and
     * the no-signal level is returned.
     */
    private long getAmplitude(DataList dataList, long frequency) {
        long amplitude = _settingsManager.getNoSignalAmplitudeLevel();

        try {
            DataListItem item = getItem(dataList, frequency);
            if (item != null && item.prev != null) {
                // Only in test mode is an item sitting exactly at the frequency read directly.
                // Otherwise the interpolation formula is used; with the right bound at the
                // frequency it gives the same value.
                if (item.getFrequency() == frequency && _settingsManager.getTestMode())
                    amplitude = item.getAmplitude();
                else {
                    long leftFrequency, rightFrequency;
                    long leftAmplitude, rightAmplitude;

                    leftFrequency = item.prev.getFrequency();
                    leftAmplitude = item.prev.getAmplitude();
                    long noSignalAmplitudeLevel = _settingsManager.getNoSignalAmplitudeLevel();
                    if (leftAmplitude == noSignalAmplitudeLevel && item.prev.isAnchor()) { //если левый граничный элемент не имеет значения, то смещаем левую границу на один элемент левее.
                        leftFrequency = item.prev.prev.getFrequency();
                        leftAmplitude = item.prev.prev.getAmplitude();
                    }

                    rightFrequency = item.getFrequency();
                    rightAmplitude = item.getAmplitude();
                    if (rightAmplitude == noSignalAmplitudeLevel && item.isAnchor()) {//если правый граничный элемент не имеет значения, то смещаем правую границу на один элемент правее.
                        rightFrequency = item.next.getFrequency();
                        rightAmplitude = item.next.getAmplitude();
                    }

                    // A bound still at the no-signal level after the anchor shift means there is
                    // nothing to interpolate. The zero-width check also avoids dividing by zero
                    // below.
                    if (rightFrequency - leftFrequency == 0
                            || leftAmplitude == noSignalAmplitudeLevel || rightAmplitude == noSignalAmplitudeLevel)
                        return amplitude;

                    // Example: left bound -50 at 100, right bound -30 at 200, frequency 150 gives
                    // 50 * 20 / 100 + (-50) = -40. The multiplication is done before the division
                    // so the integer result loses as little as possible.
                    amplitude = (frequency - leftFrequency) * (rightAmplitude - leftAmplitude) / (rightFrequency - leftFrequency) + leftAmplitude;
                }
            }
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
        return amplitude;
    }

    /**
     * Same lookup as getAmplitude but on average values. Here bounds at the no-signal level still
     * take part in the interpolation. An item at the frequency that holds a value is read as it is,
     * with no interpolation: the lowest point of a scan clamped to the lower limit has no bound
     * with a value on its left.
     */
    private long getAVGAmplitude(DataList dataList, long frequency) {
        long amplitude = _settingsManager.getNoSignalAmplitudeLevel();

        try {
            DataListItem item = getItem(dataList, frequency);
            if (item != null && item.prev != null) {
                // Outside test mode, an exact item that still holds the no-signal level is not
                // returned as is but falls through to interpolation from its neighbours.
                if (item.getFrequency() == frequency && (_settingsManager.getTestMode() || item.getAVGAmplitude() != amplitude))
                    amplitude = item.getAVGAmplitude();
                else {
                    long leftFrequency, rightFrequency;
                    long leftAmplitude, rightAmplitude;

                    leftFrequency = item.prev.getFrequency();
                    leftAmplitude = item.prev.getAVGAmplitude();
                    // Equals the no-signal level read at the top of the method, as long as nothing
                    // has changed amplitude yet.
                    long noSignalAmplitudeLevel = amplitude;
                    if (leftAmplitude == noSignalAmplitudeLevel && item.prev.isAnchor()) { //если левый граничный элемент не имеет значения, то смещаем левую границу на один элемент левее.
                        leftFrequency = item.prev.prev.getFrequency();
                        leftAmplitude = item.prev.prev.getAVGAmplitude();
                    }

                    rightFrequency = item.getFrequency();
                    rightAmplitude = item.getAVGAmplitude();
                    if (rightAmplitude == noSignalAmplitudeLevel && item.isAnchor()) {//если правый граничный элемент не имеет значения, то смещаем правую границу на один элемент правее.
                        rightFrequency = item.next.getFrequency();
                        rightAmplitude = item.next.getAVGAmplitude();
                    }

                    // Only a zero-width interval returns the default here. Bounds at the no-signal
                    // level are used in the formula, unlike in getAmplitude.
                    if (rightFrequency - leftFrequency == 0)
                        return amplitude;

                    amplitude = (frequency - leftFrequency) * (rightAmplitude - leftAmplitude) / (rightFrequency - leftFrequency) + leftAmplitude;
                }
            }
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
        return amplitude;
    }

    /**
     * Appends to data without clearing it. listType 0 reads the source list, 1 the display list, 2
     * the phantom list, and any other value adds nothing. The walk starts one item before the
     * first item found at the widened lower edge. Each valued item is checked against the list's
     * current version: out-of-date items are removed from the list, current ones are copied, and
     * items at the no-signal level are skipped but kept.
     */
    public void fillMeteringDataSnapshot(ArrayList<GraphViewMeteringData> data, int startIndex, long minFrequency, long maxFrequency, int listType) {
        if (data == null)
            return;

        // Widens the window by five metering steps on each side. Example: a step of 100 and a
        // range of 1000 to 2000 become 500 to 2500.
        minFrequency -= _settingsManager.getMeteringStepLongValue() * 5;
        maxFrequency += _settingsManager.getMeteringStepLongValue() * 5;

        GraphViewMeteringData meteringData;

        long noSignalAmplitudeLevel = _settingsManager.getNoSignalAmplitudeLevel();

        DataList dataList = null;

        switch (listType) {
            case 0:
                dataList = _dataListSource;
                break;
            case 1:
                // Test mode draws the source list, where its readings are written (see getItem).
                dataList = _settingsManager.getTestMode() ? _dataListSource : _dataListPrepared;
                break;
            case 2:
                dataList = _dataListPhantom;
                break;
        }

        if (dataList != null) {
            boolean needRemove = true;
            DataListItem item = getItem(dataList, minFrequency);
            int currentDataVersion = dataList.getDataVersion();

            // A list version of -1 yields no points at all.
            if (item != null && currentDataVersion != -1) {
                if (item.prev != null)
                    item = item.prev;

                boolean isTrackingGenerator = _settingsManager.getTrackingGenerator();
                boolean needNormalize = _settingsManager.getTrackingSettings().isTrackingGeneratorModeNormalized();
                FrequencyMerge frequencyMerge = _settingsManager.getActiveFrequencyMerge();

                while (item != null &&
                        item.getFrequency() <= maxFrequency) {
                    long amplitude = item.getAmplitude();
                    if (amplitude != noSignalAmplitudeLevel) {
                        if (isTrackingGenerator) {
                            if (frequencyMerge == null) { // если нет FrequencyMerge
                                // только обычная проверка версии
                                needRemove = !(item.versionIndex == currentDataVersion ||
                                        (item.versionIndex + 1) % 99 == currentDataVersion);
                            } else {// если есть FrequencyMerge (трекер)
                                // проверка на колличество необходимых мержей
                                int delta = Math.abs(item.versionIndex - currentDataVersion);
                                // The version distance is measured around a cycle of 99. Example:
                                // item 97 and current 2 give |97 - 2| = 95, then min(95, 4) = 4,
                                // so the item is kept only if the merge has more than four ranges.
                                delta = Math.min(delta, 99 - delta);
                                // если нужно удалить
                                needRemove = !(item.versionIndex == currentDataVersion ||
                                        (delta < frequencyMerge.ranges.size()));
                            }
                        } else {
                            // только обычная проверка версии,
                            // т.к. без трекинга мержи не используются
                            needRemove = !(item.versionIndex == currentDataVersion ||
                                    (item.versionIndex + 1) % 99 == currentDataVersion);
                        }
                        // The plain check keeps the current version and the one right before it,
                        // also across the wrap. Example: with current version 0, an item at
                        // version 98 passes, because (98 + 1) % 99 = 0.
                        if (needRemove) {
                            // The successor is taken before removal, so the walk goes on from the
                            // item's old next link whatever removeItem does to the item.
                            DataListItem nextItem = item.next;
                            removeItem(dataList, item);
                            item = nextItem;
                        } else {
                            meteringData = new GraphViewMeteringData();
                            data.add(meteringData);

                            meteringData.frequency = item.getFrequency();
                            meteringData.amplitude = amplitude;
                            meteringData.phantomAmplitude = item.getPhantomAmplitude();
                            meteringData.avgAmplitude = item.getAVGAmplitude();

                            meteringData.minHoldAmplitude = item.getMinHoldAmplitude();
                            meteringData.maxHoldAmplitude = item.getMaxHoldAmplitude();

                            meteringData.isActualData = item.getIsActualData();

                            // In normalized tracking mode, the drawn amplitude is replaced by the
                            // normalized value and the raw one is kept in
                            // amplitudeWithoutNormalization.
                            if(isTrackingGenerator && needNormalize) {
                                meteringData.amplitudeWithoutNormalization = meteringData.amplitude;
                                meteringData.amplitude = _settingsManager.getTrackingSettings().getNormalizedAmplitude(meteringData.frequency, meteringData.amplitude);
                            }

                            item = item.next;
                        }
                    } else {
                        item = item.next;
                    }
                }
                // Adds the first item past the upper edge, if there is one, without the version
                // check, the no-signal skip or normalization.
                if (item != null) {
                    meteringData = new GraphViewMeteringData();
                    data.add(meteringData);

                    meteringData.frequency = item.getFrequency();
                    meteringData.amplitude = item.getAmplitude();
                    meteringData.phantomAmplitude = item.getPhantomAmplitude();
                    meteringData.avgAmplitude = item.getAVGAmplitude();

                    meteringData.minHoldAmplitude = item.getMinHoldAmplitude();
                    meteringData.maxHoldAmplitude = item.getMaxHoldAmplitude();

                    meteringData.isActualData = item.getIsActualData();
                }
            }
        }
    }

    /**
     * Affects only the prepared list. The source, phantom and calibration lists keep their types.
     */
    public void setDataListType(int dataListType) {
        if (_dataListPrepared != null)
            _dataListPrepared.setDataListType(dataListType);
    }

    /**
     * Forwards the trace settings to the prepared list only.
     */
    public void updateTraceParam(int dataListType, int tracingType, int traceMaxCount) {
        if (_dataListPrepared != null)
            _dataListPrepared.updateTraceParam(dataListType, tracingType, traceMaxCount);
    }

    /**
     * Changes only the prepared list's trace count.
     */
    public void updateTraceMaxCountParam(int traceMaxCount) {
        if (_dataListPrepared != null)
            _dataListPrepared.updateTraceMaxCountParam(traceMaxCount);
    }

    /**
     * Called after each calibration clear to restore type 0, tracing type 1 and the configured
     * calibration count.
     */
    public void initTraceParamCalibrationDataList() {
        if (_calibrationDataList != null)
            _calibrationDataList.updateTraceParam(0, 1, _settingsManager.getCalibrationMeteringNumber());
    }

    /**
     * Forwarded only while no file is loaded, and never to the phantom list.
     */
    public void onMeteringStreamBegin() {
        if (!_settingsManager.getFileLoaded()) {
            if (_dataListSource != null)
                _dataListSource.onMeteringStreamBegin();
            if (_dataListPrepared != null)
                _dataListPrepared.onMeteringStreamBegin();
            if (_calibrationDataList != null)
                _calibrationDataList.onMeteringStreamBegin();
        }
    }

    public void onMeteringStreamEnd() {
    }

    /**
     * Raises the flag first, then clears the stored normalization data, so collection starts from
     * an empty set with the next reading.
     */
    public void startNormalizeTrackingGenerator() {
        _needTrackingGeneratorNormalize = true;
        clearTrackingGeneratorNormalization();
    }

    public void clearTrackingGeneratorNormalization() {
        _settingsManager.getTrackingSettings().clearNormalizationData();
    }

    /**
     * Only stops forwarding readings. The normalization data gathered so far is left in place.
     */
    public void stopNormalizeTrackingGenerator() {
        _needTrackingGeneratorNormalize = false;
    }
}
