/*
 * Callbacks for a stream data receiver: clearing data, stream start and end, per-scan time bounds
 * and vector values.
 */
package com.talnelia.ssa.dataManager.interfaces;

import java.util.ArrayList;

public interface IStreamReceiver {
    void clearDataList();
    void receiveStreamDataStart();
    void receiveStreamData(long scanStartTime, long scanEndTime);
    void receiveVectorData(ArrayList<Double> vectorData);
    void onStreamBegin();
    void onStreamEnd();
}
