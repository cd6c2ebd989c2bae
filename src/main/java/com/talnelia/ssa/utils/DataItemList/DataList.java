/*
 * Keeps spectrum samples in frequency order as a doubly linked chain of DataListItem nodes,
 * threaded through fixed anchor nodes placed every _anchorStep from 0 up to the horizontal max
 * limit plus the frequency offset. A lookup jumps to the anchor below a frequency through the
 * _data index and then walks next links, and an update either reuses the matching node or splices
 * a new one in before the first greater node. After each update removeOldValues may reset or
 * unlink stale points between the previous and current frequency, or outside the visible window,
 * depending on the device version and settings. Trace settings are passed down to every node's
 * amplitude history.
 */
package com.talnelia.ssa.utils.DataItemList;

import com.talnelia.ssa.SettingsManager;
import com.talnelia.ssa.data.Version;
import com.talnelia.ssa.drawing.renderers.enums.OrientationEnum;
import com.talnelia.ssa.utils.Util;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DataList {
    /**
     * Used as a monitor for synchronized blocks around rebuilding and relinking the chain.
     */
    protected final Lock _dataArrayListLock = new ReentrantLock();
    /**
     * Holds only the anchors, so index i is the anchor at frequency i * _anchorStep; inserted
     * measurement nodes exist only in the prev/next links.
     */
    protected ArrayList<DataListItem> _data;

    protected SettingsManager _settingsManager;
    /**
     * Passed to each node to pick the derived amplitude (0 average, 1 max hold, 2 min hold, 3
     * both); -1 keeps only the latest value.
     */
    protected int _dataListType;
    protected int _traceState;
    protected int _tracingType;

    /**
     * Set by receiveStreamDataStart and cleared by the next increasing update in removeOldValues,
     * so that update records its frequency without clearing anything.
     */
    protected boolean _streamStarted;

    protected long _anchorBase;
    /**
     * Spacing between anchors: _anchorBase times the horizontal divider, e.g. a divider of 5 gives
     * 5000.
     */
    protected long _anchorStep;

    /**
     * Frequency of the last update seen by removeOldValues; 0 means none yet.
     */
    protected long _lastNewFrequencyValue;

    /**
     * Length of each node's amplitude history; -1 switches nodes to running min/max holds without
     * history.
     */
    protected int _traceMaxCount;

    public DataList(SettingsManager setupManager, int dataListType) {
        _settingsManager = setupManager;
        _dataListType = dataListType;
        _streamStarted = false;
        _anchorBase = 1000;
        // The step is set only for a nonzero divider; init repeats this check before building.
        if (_settingsManager.getDivider(OrientationEnum.HORIZONTAL) != 0) {
            _anchorStep = _anchorBase * _settingsManager.getDivider(OrientationEnum.HORIZONTAL);
        }

        init();
    }

    /**
     * Walks the whole chain from the first anchor, inserted nodes included, and empties each
     * history, since samples gathered under the old type no longer match it.
     */
    public void setDataListType(int dataListType) {
        _dataListType = dataListType;

        if (_data != null) {
            synchronized (_dataArrayListLock) {
                DataListItem rootAnchor = _data.get(0);
                while (rootAnchor != null) {
                    rootAnchor.clearAmplitudes();
                    rootAnchor = rootAnchor.next;
                }
            }
        }
    }

    /**
     * Stores all trace settings, then clears every node's history the same way as setDataListType;
     * updateTraceMaxCountParam below changes only the count and keeps history.
     */
    public void updateTraceParam(int dataListType, int traceState, int tracingType, int traceMaxCount) {
        _dataListType = dataListType;
        _traceState = traceState;
        _tracingType = tracingType;
        _traceMaxCount = traceMaxCount;

        if (_data != null) {
            synchronized (_dataArrayListLock) {
                DataListItem rootAnchor = _data.get(0);
                while (rootAnchor != null) {
                    rootAnchor.clearAmplitudes();
                    rootAnchor = rootAnchor.next;
                }
            }
        }
    }

    public void updateTraceMaxCountParam(int traceMaxCount) {
        _traceMaxCount = traceMaxCount;
    }

    /**
     * Rebuilds the whole anchor grid from 0 up to the maximum limit plus the frequency offset,
     * inclusive. For example, a max of 3500 with a step of 1000 gives anchors 0, 1000, 2000 and
     * 3000, all at the no-signal level and marked not actual. When max or the anchor step is 0
     * nothing is built and the previous _data is kept.
     */
    protected void init() {
        synchronized (_dataArrayListLock) {
            long min = 0;
            long max = _settingsManager.getMaxLimit(OrientationEnum.HORIZONTAL) + _settingsManager.getMaxFrequencyOffsetLongValue();

            if (max != 0) {
                if (_settingsManager.getDivider(OrientationEnum.HORIZONTAL) != 0) {
                    _anchorStep = _anchorBase * _settingsManager.getDivider(OrientationEnum.HORIZONTAL);
                }

                if (_anchorStep == 0) {
                    return;
                }

                // A new list replaces the old chain entirely, so every inserted measurement node
                // is dropped and only fresh anchors remain.
                _data = new ArrayList<>();

                DataListItem prevAnchor = null;
                for (long i = min; i <= max; i += _anchorStep) {
                    DataListItem anchor = new DataListItem();
                    anchor.frequency = i;
                    anchor.setAmplitude(_settingsManager.getNoSignalAmplitudeLevel(), _dataListType, _tracingType, _traceMaxCount);
                    anchor.setIsActualData(false);
                    anchor.anchor = true;

                    // Links each anchor to the previous one so walks can cross from one anchor's
                    // span into the next.
                    if (prevAnchor != null) {
                        prevAnchor.next = anchor;
                        anchor.prev = prevAnchor;
                    }

                    _data.add(anchor);
                    prevAnchor = anchor;
                }
            }
        }
    }

    /**
     * Resets to a fresh anchor grid at the no-signal level, discarding all measured points.
     */
    public void clear() {
        init();
    }

    /**
     * Returns null when the computed index falls outside the anchor list, e.g. a frequency past
     * the last anchor.
     */
    protected DataListItem getAnchor(long frequency) {
        if (_data == null) {
            init();
        }

        DataListItem anchor = null;

        int rootIndex = getAnchorIndex(frequency);
        if (rootIndex >= 0 && rootIndex < _data.size()) {
            anchor = _data.get(rootIndex);
        }

        return anchor;
    }

    /**
     * Returns the node with exactly this frequency, else the first node with a greater one, else
     * null when the walk runs off the end. With step 1000 and nodes 2000, 2300, 3000, a request
     * for 2500 starts at anchor 2000 and returns 3000.
     */
    public DataListItem getItem(long frequency) {
        if (_data == null) {
            init();
        }

        DataListItem result = getAnchor(frequency);
        while (result != null) {
            if (result.frequency == frequency) {
                break;
            }
            else if (result.frequency > frequency) {
                break;
            }
            result = result.next;
        }
        return result;
    }

    public void receiveStreamDataStart() {
        _streamStarted = true;
    }

    /**
     * Stores precomputed average, min-hold and max-hold values directly instead of accumulating
     * them from history.
     */
    public void updateAmplitude(long frequency, long amplitude, long avgAmplitude, long minHoldAmplitude, long maxHoldAmplitude) {
        if (_data == null) {
            init();
        }

        synchronized (_dataArrayListLock) {
            DataListItem item = getItem(frequency);
            if (item != null) {
                // No exact node exists, so a new node is spliced in just before the greater one
                // returned by getItem; with 2300 and 3000 present, 2500 goes between them.
                if (item.frequency != frequency) {
                    DataListItem newItem = new DataListItem();
                    newItem.frequency = frequency;

                    DataListItem prevItem = item.prev;
                    // The greater node is the head of the chain, so there is no place before it
                    // and nothing is stored.
                    if (prevItem == null) {
                        return;
                    }

                    prevItem.next = newItem;
                    newItem.prev = prevItem;
                    newItem.next = item;
                    item.prev = newItem;

                    item = newItem;
                }

                item.setAllAmplitudes(amplitude, avgAmplitude, minHoldAmplitude, maxHoldAmplitude);
                item.setIsActualData(true);

                removeOldValues(item);
            }
        }
    }

    /**
     * Same lookup and splice as the overload above, but the amplitude goes through the node's
     * history using the current trace settings.
     */
    public void updateAmplitude(long frequency, long amplitude) {
        if (_data == null) {
            init();
        }

        synchronized (_dataArrayListLock) {
            DataListItem item = getItem(frequency);
            if (item !=null ) {
                if (item.frequency != frequency) {
                    DataListItem newItem = new DataListItem();
                    newItem.frequency = frequency;

                    DataListItem prevItem = item.prev;
                    if (prevItem == null) {
                        return;
                    }

                    prevItem.next = newItem;
                    newItem.prev = prevItem;
                    newItem.next = item;
                    item.prev = newItem;

                    item = newItem;
                }

                item.setAmplitude(amplitude, _dataListType, _tracingType, _traceMaxCount);
                item.setIsActualData(true);

                removeOldValues(item);
            }
        }
    }

    /**
     * Clearing runs only when the device version lacks the new scan algorithm or settings force
     * the old one.
     */
    protected void removeOldValues(DataListItem rootItem) {
        Version deviceSoftWareVersion = _settingsManager.getVersion();

        boolean doRemoving = deviceSoftWareVersion.supportsNewScanAlgorithm() == false || _settingsManager.getUseOldScanAlgorithm();

        if (doRemoving) {
            // An increasing frequency means the sweep is still moving upward through the band.
            if (_lastNewFrequencyValue != 0 && _lastNewFrequencyValue < rootItem.frequency) {
                if (_streamStarted) {
                    _lastNewFrequencyValue = rootItem.frequency;
                    _streamStarted = false;
                }
                else {
                    // Walks back from just below the current node to just above the last
                    // frequency. With last 2000 and current 2500, nodes 2300 and 2100 are unlinked
                    // and the walk stops at 2000; anchors in that span are reset to no-signal and
                    // kept.
                    DataListItem prevItem = rootItem.prev;
                    while (prevItem != null && prevItem.frequency > _lastNewFrequencyValue) {
                        if (prevItem.anchor) {
                            prevItem.setAmplitude(_settingsManager.getNoSignalAmplitudeLevel(), _dataListType, _tracingType, _traceMaxCount);
                            prevItem.setIsActualData(false);

                            prevItem = prevItem.prev;
                        } else {
                            // Only a node with both neighbours is spliced out; its own links are
                            // nulled either way.
                            if (prevItem.prev != null && prevItem.next != null) {
                                prevItem.prev.next = prevItem.next;
                                prevItem.next.prev = prevItem.prev;
                            }

                            DataListItem tempPrev = prevItem.prev;

                            prevItem.prev = null;
                            prevItem.next = null;

                            prevItem = tempPrev;
                        }
                    }

                    _lastNewFrequencyValue = rootItem.frequency;
                }
            } else {
                if (_lastNewFrequencyValue != 0) {
                    // Converts the limits to real frequencies and clears the parts of the band
                    // outside the current visible min..max: from the min limit to min, then from
                    // max to the max limit.
                    long startFrequency    = Util.virtualFrequencyToReal(_settingsManager, _settingsManager.getMinLimit(OrientationEnum.HORIZONTAL));
                    long stopFrequency     = Util.virtualFrequencyToReal(_settingsManager, _settingsManager.getMin(OrientationEnum.HORIZONTAL));
                    removeValues(startFrequency, stopFrequency);

                    startFrequency     = Util.virtualFrequencyToReal(_settingsManager, _settingsManager.getMax(OrientationEnum.HORIZONTAL));
                    stopFrequency      = Util.virtualFrequencyToReal(_settingsManager, _settingsManager.getMaxLimit(OrientationEnum.HORIZONTAL));
                    removeValues(startFrequency, stopFrequency);
                }

                _lastNewFrequencyValue = rootItem.frequency;
            }
        }
    }

    /**
     * Walks backward from the node getItem returns for stopFrequency while frequencies stay above
     * startFrequency, resetting anchors and unlinking other nodes; equal bounds or a stop past the
     * last node do nothing.
     */
    protected void removeValues(long startFrequency, long stopFrequency) {
        if (startFrequency != stopFrequency) {
            DataListItem stopFrequencyItem = getItem(stopFrequency);

            DataListItem prevItem = stopFrequencyItem;

            while (prevItem != null && prevItem.frequency > startFrequency) {
                if (prevItem.anchor) {
                    prevItem.setAmplitude(_settingsManager.getNoSignalAmplitudeLevel(), _dataListType, _tracingType, _traceMaxCount);
                    prevItem.setIsActualData(false);

                    prevItem = prevItem.prev;
                } else {
                    if (prevItem.prev != null && prevItem.next != null) {
                        prevItem.prev.next = prevItem.next;
                        prevItem.next.prev = prevItem.prev;
                    }

                    DataListItem tempPrev = prevItem.prev;

                    prevItem.prev = null;
                    prevItem.next = null;

                    prevItem = tempPrev;
                }
            }
        }
    }

    /**
     * Rounds the frequency down to its anchor and divides by the step: 2500 with step 1000 becomes
     * 2000, index 2.
     */
    protected int getAnchorIndex(long frequency) {
        return Math.round((frequency - (frequency % _anchorStep)) / _anchorStep);
    }

}
