/*
 * Keeps a spectrum trace as a doubly linked list of frequency items, with evenly spaced anchor
 * items held in an ArrayList for fast lookup. init builds nothing while the maximum frequency or
 * the anchor step is zero, so the limit, offset and divider setters must run first.
 * updateAmplitude finds the anchor by index, walks the links to the exact frequency and inserts an
 * item there if needed. Each updated item is stamped with the current data version, and
 * onMeteringStreamBegin drops items from earlier streams before advancing the version. One lock
 * object guards these list changes.
 */
package com.talnelia.ssa.lib.entries.dataList;

import java.io.Serializable;
import java.util.ArrayList;

public class DataList implements Serializable {

    private final Object _dataArrayListLock = new Object[0];
    /**
     * Holds only anchors, in frequency order; items inserted between anchors are reachable only
     * through next and prev links.
     */
    private ArrayList<DataListItem> _data;
    private long _noSignalAmplitudeLevel;
    /**
     * Spacing between anchors in hertz, derived in init as _anchorBase times _horizontalDivider.
     */
    private long _anchorStep;
    private long _anchorBase = 1000L;

    private long _horizontalMaxLimit;
    private long _horizontalDivider;
    private long _maxFrequencyOffsetLongValue;

    private int _dataListType;
    private int _tracingType;
    private int _traceMaxCount;
    /**
     * Stamp written into each updated item; onMeteringStreamBegin keeps it in the range 0 to 98.
     */
    private int _dataVersion = 0;
    public static final int DATA_VERSION_MAX_VALUE = 99;

    public void init() {

        synchronized (_dataArrayListLock) {

            final long minFrequency = 0L;
            long maxFrequency = _horizontalMaxLimit + _maxFrequencyOffsetLongValue;

            if (maxFrequency == 0) return;

            // With a zero divider the previous step is kept, so a first init with no divider
            // returns below and leaves _data null.
            if (_horizontalDivider != 0L) {
                _anchorStep = _anchorBase * _horizontalDivider;
            }

            if (_anchorStep == 0) return;

            _data = new ArrayList<>();
            DataListItem prevItem = null;
            // Example: limit 9000, offset 1000 and divider 2 give a step of 2000 and anchors at 0,
            // 2000, 4000, 6000, 8000 and 10000.
            for (long currentFrequency = minFrequency; currentFrequency <= maxFrequency; currentFrequency += _anchorStep) {
                DataListItem item = new DataListItem();
                item.setFrequency(currentFrequency);
                // Anchors start at the no-signal level and are not marked as actual data, so they
                // act as placeholders until a reading lands on them.
                item.setAmplitude(this._noSignalAmplitudeLevel, _dataListType, _tracingType, _traceMaxCount, false);
                item.setIsActualData(false);
                item.setAnchor(true);

                if (prevItem != null) {
                    prevItem.next = item;
                    item.prev = prevItem;
                }

                _data.add(item);
                prevItem = item;
            }
        }
    }

    /**
     * When the settings let init run, this rebuilds fresh anchors and drops every reading and
     * inserted item.
     */
    public void clear() {
        init();
    }

    ArrayList<DataListItem> getData() {
        return this._data;
    }

    /**
     * Shares the source's list object instead of duplicating items, so later amplitude updates
     * through either DataList change the same items.
     */
    public void copyData(DataList sourceDataList) {
        this._data = sourceDataList.getData();
    }

    private DataListItem getAnchor(long frequencyHertz) {

        DataListItem anchorItem = null;

        if (this._data != null) {
            int anchorIndex = getAnchorIndex(frequencyHertz);
            if (anchorIndex >= 0 && anchorIndex < this._data.size())
                anchorItem = this._data.get(anchorIndex);
        }

        return anchorItem;
    }

    /**
     * Returns the first item at or above the frequency, starting from its anchor, or null past the
     * last item; with step 2000, 4500 Hz starts at anchor 4000 and stops at an item for 4500 if
     * one was inserted, else at the anchor for 6000.
     */
    public DataListItem getItem(long frequencyHertz) {

        if (this._data == null) init();

        DataListItem item = getAnchor(frequencyHertz);
        while (item != null && item.getFrequency() < frequencyHertz)
            item = item.next;
        return item;
    }

    /**
     * Rounds the frequency down to a multiple of the step and divides: 4500 with step 2000 gives
     * remainder 500, offset 4000 and index 2. A zero step yields index 0.
     */
    private int getAnchorIndex(long frequencyHertz) {
        if (this._anchorStep == 0) return 0;
        long modFreq = frequencyHertz % this._anchorStep;
        long offsetFreq = frequencyHertz - modFreq;
        return (int) (offsetFreq / this._anchorStep);
    }

    private void updateAmplitude(long frequencyHertz,
                                 long amplitude,
                                 boolean isPhantomAmplitude,
                                 long avgAmplitude,
                                 long minHoldAmplitude,
                                 long maxHoldAmplitude) {

        synchronized (_dataArrayListLock) {

            if (this._data == null) init();

            DataListItem item = getItem(frequencyHertz);
            if (item == null) return;

            // No item exists at this exact frequency, so a new non-anchor item is linked in just
            // before the found one; it is not added to _data.
            if (item.getFrequency() != frequencyHertz) {
                DataListItem frequencyItem = new DataListItem();
                frequencyItem.setFrequency(frequencyHertz);

                DataListItem tmp = item.prev;
                // Only the first anchor has no prev, which is reached here for a frequency below
                // zero; such readings are dropped.
                if (tmp == null) return;
                tmp.next = frequencyItem;
                frequencyItem.prev = tmp;

                frequencyItem.next = item;
                item.prev = frequencyItem;
                item = frequencyItem;
            }


            // Precomputed average, min-hold and max-hold values are stored directly only when all
            // three differ from the no-signal level; otherwise the item accumulates its own trace
            // from the single amplitude.
            if (avgAmplitude != _noSignalAmplitudeLevel
                    && minHoldAmplitude != _noSignalAmplitudeLevel
                    && maxHoldAmplitude != _noSignalAmplitudeLevel) {
                item.setAllAmplitudes(amplitude, avgAmplitude, minHoldAmplitude, maxHoldAmplitude);
            } else
                item.setAmplitude(amplitude, _dataListType, _tracingType, _traceMaxCount, isPhantomAmplitude);

            // The stamp lets removeOldValues keep this item at the next stream start.
            item.versionIndex = _dataVersion;
            item.setIsActualData(true);
        }
    }

    public void updateAmplitude(long frequencyHertz, long amplitude, long avgAmplitude, long minHoldAmplitude, long maxHoldAmplitude) {
        updateAmplitude(frequencyHertz, amplitude, false, avgAmplitude, minHoldAmplitude, maxHoldAmplitude);
    }

    /**
     * Passing the no-signal level for all three extras always selects the accumulating path.
     */
    public void updateAmplitude(long frequencyHertz, long amplitude, boolean isPhantomAmplitude) {
        updateAmplitude(frequencyHertz, amplitude, isPhantomAmplitude, this._noSignalAmplitudeLevel, this._noSignalAmplitudeLevel, this._noSignalAmplitudeLevel);
    }

    /**
     * Cleanup runs before the increment so it compares against the version of the stream that just
     * ended. The modulo wraps 98 to 0, so the version never reaches 99.
     */
    public void onMeteringStreamBegin() {
        synchronized (_dataArrayListLock) {
            removeOldValues();
            this._dataVersion++;
            this._dataVersion %= DATA_VERSION_MAX_VALUE;
        }
    }

    private void removeOldValues() {

        synchronized (_dataArrayListLock) {

            if (this._data == null || this._data.isEmpty()) return;

            DataListItem item = this._data.get(0);
            // Reading item.next after removeItem still works because unlinking leaves the removed
            // item's own next pointer in place.
            while (item != null) {
                if (item.versionIndex != this._dataVersion)
                    removeItem(item);
                item = item.next;
            }
        }
    }

    /**
     * Anchors are never unlinked, which keeps the index lookup valid; they are reset to the
     * no-signal level, and that value also passes through the item's trace logic. Other items are
     * spliced out of the links.
     */
    public void removeItem(DataListItem item) {

        if (item == null) return;

        if (item.isAnchor())
            item.setAmplitude(this._noSignalAmplitudeLevel, _dataListType, _tracingType, _traceMaxCount, false);
        else {
            item.prev.next = item.next;
            item.next.prev = item.prev;
        }
    }

    public int getDataVersion() {
        return this._dataVersion;
    }

    /**
     * Empties the trace history of every linked item, anchors and inserted items alike.
     */
    private void clearAmplitudes() {
        if (this._data == null || this._data.isEmpty()) return;

        synchronized (_dataArrayListLock) {
            DataListItem item = this._data.get(0);
            while (item != null) {
                item.clearAmplitudes();
                item = item.next;
            }
        }
    }

    /**
     * Samples collected under the previous mode are discarded.
     */
    public void setDataListType(int value) {
        this._dataListType = value;
        clearAmplitudes();
    }

    public void updateTraceParam(int dataListType, int tracingType, int traceMaxCount) {
        this._dataListType = dataListType;
        this._tracingType = tracingType;
        this._traceMaxCount = traceMaxCount;
        clearAmplitudes();
    }

    /**
     * Does not clear history; when the new limit is smaller, a full list keeps its old length
     * because circular replacement removes one sample and adds one.
     */
    public void updateTraceMaxCountParam(int value)
    {
        this._traceMaxCount = value;
    }

    public void setHorizontalDivider(long value) {
        this._horizontalDivider = value;
    }

    public void setNoSignalAmplitudeLevel(long value) {
        this._noSignalAmplitudeLevel = value;
    }

    public void setHorizontalMaxLimit(long value) {
        this._horizontalMaxLimit = value;
    }

    public void setMaxFrequencyOffsetLongValue(long value) {
        this._maxFrequencyOffsetLongValue = value;
    }
}
