/*
 * Plain holder of scan parameters in public fields, with no logic or checks; callers fill and read
 * it directly.
 */
package com.talnelia.ssa.lib.managers.dataManager.data;

public class ScanRequest {
    public String header;
    public String request;
    public int updateVoltageData;
    public long start;
    public long finish;
    public long step;
    public int samplesCount;
    public int useMaxValue;
    public int rangeIndex;
    public boolean useOldScanAlgorithm;
    public int frequencySetTimeOut;
    public long intermediateFrequency;
    public long trackingMaxIndex;
    public boolean firstRange;
    public int calibrationIndex;
}
