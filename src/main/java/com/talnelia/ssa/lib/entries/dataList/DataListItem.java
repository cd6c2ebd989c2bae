/*
 * Holds one frequency point of the trace: the latest amplitude, a separate phantom amplitude, and
 * derived average, min-hold and max-hold values. DataList links items through next and prev and
 * feeds them with setAmplitude or setAllAmplitudes. setAmplitude appends to a bounded sample list
 * and recomputes the value chosen by the data list type. The getters fall back to the latest
 * amplitude while a derived value is still unset.
 */
package com.talnelia.ssa.lib.entries.dataList;

import com.talnelia.ssa.lib.entries.dataList.enums.DataListTypeEnum;

import java.io.Serializable;
import java.util.ArrayList;

public class DataListItem implements Serializable {

    private final Object _amplitudesArrayListLock = new Object[0];
    private long _frequency;
    private long _amplitude;
    private long _amplitudeAverage;
    /**
     * MIN_VALUE and MAX_VALUE mark max-hold and min-hold as not yet set; the getters treat them,
     * and 0, as unset.
     */
    private long _amplitudeMaxHold = Long.MIN_VALUE;
    private long _amplitudeMinHold = Long.MAX_VALUE;
    private long _phantomAmplitude;
    private boolean _anchor;
    private boolean _actualData;
    /**
     * Recent samples for the bounded trace, oldest first, guarded by the lock.
     */
    private final ArrayList<Long> _amplitudes = new ArrayList<>();
    /**
     * Data version stamped by DataList on update and compared when a metering stream begins.
     */
    public int versionIndex;
    public DataListItem next;
    public DataListItem prev;

    DataListItem() {
        clearAmplitudes();
    }

    void setIsActualData(boolean value) {
        if (this._actualData != value) this._actualData = value;
    }

    public boolean getIsActualData() {
        return this._actualData;
    }

    void clearAmplitudes() {

        synchronized (_amplitudesArrayListLock) {
            if (this._amplitudes.size() != 0)
                this._amplitudes.clear();
            this._amplitudeAverage = 0L;
            this._amplitudeMaxHold = Long.MIN_VALUE;
            this._amplitudeMinHold = Long.MAX_VALUE;
        }
    }

    private void setAmplitudeValue(long amplitude, boolean isPhantomAmplitude) {

        if (isPhantomAmplitude)
            this._phantomAmplitude = amplitude;
        else
            this._amplitude = amplitude;
    }

    private void addAmplitudesValue(long amplitude) {
        this._amplitudes.add(amplitude);
    }

    /**
     * Drops the oldest sample so the list length stays the same.
     */
    private void addAmplitudesValueCircle(long amplitude) {
        this._amplitudes.remove(0);
        this._amplitudes.add(amplitude);
    }

    /**
     * Stores externally computed values as they are, without touching the sample list or taking
     * the lock.
     */
    void setAllAmplitudes(long amplitude, long amplitudeAverage, long amplitudeMinHold, long amplitudeMaxHold) {
        setAmplitudeValue(amplitude, false);
        this._amplitudeAverage = amplitudeAverage;
        this._amplitudeMinHold = amplitudeMinHold;
        this._amplitudeMaxHold = amplitudeMaxHold;
    }

    void setAmplitude(long amplitude, int dataListType, int tracingType, int traceMaxCount, boolean isPhantomAmplitude) {

        synchronized (_amplitudesArrayListLock) {

            setAmplitudeValue(amplitude, isPhantomAmplitude);

            // Phantom values are kept apart and never enter the trace.
            if (isPhantomAmplitude) return;

            if (dataListType == DataListTypeEnum.NONE) return;

            // A max count of -1 means unbounded: only running min and max are kept, with no sample
            // list and no average.
            if (traceMaxCount == -1) {

                if (this._amplitudeMaxHold < amplitude) {
                    this._amplitudeMaxHold = amplitude;
                }

                if (this._amplitudeMinHold > amplitude) {
                    this._amplitudeMinHold = amplitude;
                }
                return;
            }

            int listSize = this._amplitudes.size();
            // With a max count of 3 and samples 10, 20, 30, 40, non-steady tracing keeps 20, 30,
            // 40 and averages 30, while tracing type 0 keeps 10, 20, 30.
            if (listSize >= traceMaxCount) {
                // tracing type 0 keeps the collected trace once it is full
                boolean isSteady = tracingType == 0;

                if (isSteady) return;

                addAmplitudesValueCircle(amplitude);
            } else {
                addAmplitudesValue(amplitude);
            }

            updateComponentAmplitude(dataListType);
        }
    }

    public long getAmplitude() {
        return this._amplitude;
    }

    /**
     * Zero counts as unset here, so a true average of 0 reads back as the latest amplitude.
     */
    public long getAVGAmplitude() {
        return this._amplitudeAverage != 0L ? this._amplitudeAverage : this._amplitude;
    }

    public long getMinHoldAmplitude() {
        return this._amplitudeMinHold != 0L && this._amplitudeMinHold != Long.MAX_VALUE ? this._amplitudeMinHold : this._amplitude;
    }

    public long getMaxHoldAmplitude() {
        return this._amplitudeMaxHold != 0L && this._amplitudeMaxHold != Long.MIN_VALUE ? this._amplitudeMaxHold : this._amplitude;
    }

    public long getPhantomAmplitude() {
        return this._phantomAmplitude;
    }

    /**
     * SPREADING updates both holds; NONE and unknown types change nothing.
     */
    private void updateComponentAmplitude(int dataListType) {

        synchronized (_amplitudesArrayListLock) {

            if (dataListType == DataListTypeEnum.AVERAGE) {
                this._amplitudeAverage = getAverage();
            } else if (dataListType == DataListTypeEnum.MIN_HOLD) {
                this._amplitudeMinHold = getMinHold();
            } else if (dataListType == DataListTypeEnum.MAX_HOLD) {
                this._amplitudeMaxHold = getMaxHold();
            } else if (dataListType == DataListTypeEnum.SPREADING) {
                this._amplitudeMinHold = getMinHold();
                this._amplitudeMaxHold = getMaxHold();
            }
        }
    }

    private long getAverage() {
        long sum = 0;

        int listSize = this._amplitudes.size();

        for (int i = 0; i < listSize; i++) {
            sum += this._amplitudes.get(i);
        }

        // Rounded to nearest: samples 10 and 11 give 10.5, returned as 11.
        return Math.round((double) sum / (double) listSize);
    }

    private long getMaxHold() {
        long max = Long.MIN_VALUE;

        int listSize = this._amplitudes.size();
        for (int i = 0; i < listSize; i++) {
            long curAmplitude = this._amplitudes.get(i);
            if (max < curAmplitude) max = curAmplitude;
        }

        // An empty list leaves the sentinel, which is reported as 0.
        if (max == Long.MIN_VALUE) max = 0L;
        return max;
    }

    private long getMinHold() {
        long min = Long.MAX_VALUE;

        int listSize = this._amplitudes.size();
        for (int i = 0; i < listSize; i++) {
            long curAmplitude = this._amplitudes.get(i);
            if (min > curAmplitude) min = curAmplitude;
        }

        if (min == Long.MIN_VALUE) min = 0L;
        return min;
    }

    public long getFrequency() {
        return _frequency;
    }

    public void setFrequency(long value) {
        this._frequency = value;
    }

    public boolean isAnchor() {
        return this._anchor;
    }

    public void setAnchor(boolean value) {
        this._anchor = value;
    }
}
