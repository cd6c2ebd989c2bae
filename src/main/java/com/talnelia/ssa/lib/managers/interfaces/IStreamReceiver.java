/*
 * Callbacks marking a stream's start and end, plus notifications keyed by series and sample
 * number.
 */
package com.talnelia.ssa.lib.managers.interfaces;

public interface IStreamReceiver {
    void receiveStreamData(long seriesId, long sampleNumber);
    void onStreamBegin();
    void onStreamEnd();
}
