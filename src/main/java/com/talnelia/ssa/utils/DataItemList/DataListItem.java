/*
 * Represents one point on the frequency axis and one node of the doubly linked chain built by
 * DataList. Besides the latest amplitude it keeps derived average, min-hold and max-hold values,
 * computed either from a bounded history of samples or as running extremes when no history length
 * is set. The getters fall back to the latest amplitude whenever a derived value is still at its
 * reset sentinel or zero.
 */
package com.talnelia.ssa.utils.DataItemList;

import com.talnelia.ssa.drawing.renderers.enums.TracingTypeEnum;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DataListItem {
    protected final Lock _amplitudesArrayListLock = new ReentrantLock();
    public long frequency = 0;

    protected long _amplitude = 0;
    protected long _spreadingMinAmplitude = 0;
    /**
     * True for measured points, false for placeholders holding the no-signal level.
     */
    protected boolean _actualData = false;

    protected long _amplitudeAverage = 0;
    /**
     * Sentinels meaning "no hold yet"; the getters treat them as unset.
     */
    protected long _amplitudeMaxHold = Long.MIN_VALUE;
    protected long _amplitudeMinHold = Long.MAX_VALUE;

    protected ArrayList<Long> _amplitudes = new ArrayList<>();

    /**
     * Anchor nodes are reset in place when cleared; other nodes are unlinked.
     */
    public boolean anchor = false;
    public boolean newValue = false;

    public DataListItem prev = null;
    public DataListItem next = null;

    public DataListItem() {
        clearAmplitudes();
    }

    public void setIsActualData(boolean value) {
        if (_actualData != value) {
            _actualData = value;
        }
    }

    public boolean getIsActualData() {
        return _actualData;
    }

    /**
     * Empties the history and resets the derived values to their sentinels, leaving the latest
     * amplitude untouched.
     */
    protected void clearAmplitudes() {
        synchronized (_amplitudesArrayListLock) {
            if (_amplitudes.size() != 0) {
                _amplitudes.clear();
            }

            _amplitudeAverage = 0;
            _amplitudeMaxHold = Long.MIN_VALUE;
            _amplitudeMinHold = Long.MAX_VALUE;
        }
    }

    protected void setAmplitudeValue(long amplitude) {
        _amplitude = amplitude;
    }

    protected void addAmplitudesValue(long amplitude) {
        _amplitudes.add(amplitude);
    }

    /**
     * Drops the oldest sample so the history keeps its length.
     */
    protected void addAmplitudesValueCircle(long amplitude) {
        _amplitudes.remove(0);
        _amplitudes.add(amplitude);
    }

    /**
     * Sets the values as given, without using the history or its lock.
     */
    public void setAllAmplitudes(long amplitude, long avgAmplitude, long minHoldAmplitude, long maxHoldAmplitude) {
        setAmplitudeValue(amplitude);
        _amplitudeAverage = avgAmplitude;
        _amplitudeMinHold = minHoldAmplitude;
        _amplitudeMaxHold = maxHoldAmplitude;
    }

    /**
     * Always stores the latest value; dataListType -1 stops there.
     */
    public void setAmplitude(long amplitude, int dataListType, int tracingType, int traceMaxCount) {
        synchronized (_amplitudesArrayListLock) {
            setAmplitudeValue(amplitude);

            if (dataListType != -1) {
                // With a full history, NORMAL_TYPE stops collecting and leaves derived values as
                // they were, while other types roll the window: length 3 with [5, 6, 7] and a new
                // 8 gives [6, 7, 8], average 7.
                if (traceMaxCount != -1) {
                    int amplitudesSize = _amplitudes.size();
                    if (amplitudesSize >= traceMaxCount) {
                        if (tracingType == TracingTypeEnum.NORMAL_TYPE) {
                            return;
                        }
                        addAmplitudesValueCircle(amplitude);
                    } else {
                        addAmplitudesValue(amplitude);
                    }

                    updateComponentAmplitude(dataListType);
                } else {
                    if (_amplitudeMaxHold < amplitude) {
                        _amplitudeMaxHold = amplitude;
                    }

                    if (_amplitudeMinHold > amplitude) {
                        _amplitudeMinHold = amplitude;
                    }
                }
            }
        }
    }

    public long getAmplitude() {
        return _amplitude;
    }

    public long getAVGAmplitude() {
        // Zero doubles as "unset", so a true derived zero reports the latest amplitude instead.
        return _amplitudeAverage != 0 ? _amplitudeAverage : _amplitude;
    }

    public long getMinHoldAmplitude() {
        return  (_amplitudeMinHold != 0 && _amplitudeMinHold != Long.MAX_VALUE) ? _amplitudeMinHold : _amplitude;
    }

    public long getMaxHoldAmplitude() {
        return (_amplitudeMaxHold != 0 && _amplitudeMaxHold != Long.MIN_VALUE) ? _amplitudeMaxHold : _amplitude;
    }

    protected void updateComponentAmplitude(int dataListType) {
        synchronized (_amplitudesArrayListLock) {
            // The list type selects which derived values are recomputed from the whole history
            // after each added sample.
            if (dataListType == 0) {
                _amplitudeAverage = getAverage();
            } else if (dataListType == 2) {
                _amplitudeMinHold = getMinHold();
            } else if (dataListType == 1) {
                _amplitudeMaxHold = getMaxHold();
            } else if (dataListType == 3) {
                _amplitudeMinHold = getMinHold();
                _amplitudeMaxHold = getMaxHold();
            }
        }
    }

    protected long getAverage() {
        long result = 0;

        int amplitudesSize = _amplitudes.size();

        for (int i = 0; i < amplitudesSize; i++) {
            result += _amplitudes.get(i);
        }

        // Rounds half up after a floating-point divide: [5, 6, 8] sums to 19, 19 / 3 is about
        // 6.33, giving 6.
        result = Math.round((double)result / amplitudesSize);

        return result;
    }

    protected long getMaxHold() {
        long result = Long.MIN_VALUE;

        int amplitudesSize = _amplitudes.size();

        for (int i = 0; i < amplitudesSize; i++) {
            long currentAmplitude = _amplitudes.get(i);
            if (result < currentAmplitude) {
                result = currentAmplitude;
            }
        }

        // An empty history yields 0 instead of the sentinel.
        if (result == Long.MIN_VALUE) {
            result = 0;
        }

        return result;
    }

    protected long getMinHold() {
        long result = Long.MAX_VALUE;

        int amplitudesSize = _amplitudes.size();

        for (int i = 0; i < amplitudesSize; i++) {
            long currentAmplitude = _amplitudes.get(i);
            if (result > currentAmplitude) {
                result = currentAmplitude;
            }
        }

        if (result == Long.MIN_VALUE) {
            result = 0;
        }

        return result;
    }
}
