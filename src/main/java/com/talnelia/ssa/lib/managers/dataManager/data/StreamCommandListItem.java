/*
 * Queue entry for a streaming command, adding frequency, range, level and timing state to the base
 * item. The stream removal condition matches this exact class.
 */
package com.talnelia.ssa.lib.managers.dataManager.data;

import com.talnelia.ssa.lib.events.Handler;

public class StreamCommandListItem extends CommandListItem {
    public int frequencyIndex = 0;
    public int lastCheckIndex = 0;
    /**
     * Starts at -1, unlike the other counters, which start at 0.
     */
    public int rangeIndex = -1;
    public int pointsCount = 0;
    public long streamStartTime = 0;
    public int level = 0;
    public long startFrequency;
    public long stepFrequency;
    public long intermediateFrequency;
    public boolean useOldScanAlgorithm = false;
    public long attenuation = 0;
    public long divider = 0;
    public boolean firstRange;
    public long dynamicRangeExceedingLevel;
    public long onDeviceProcessingTime;

    public StreamCommandListItem(Handler completeHandler) {
        super(completeHandler);
    }
}
