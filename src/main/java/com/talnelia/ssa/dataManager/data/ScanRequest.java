/*
 * Plain holder for the settings of one scan request: frequency range and step, sampling, timing
 * and calibration choices. It has no logic.
 */
package com.talnelia.ssa.dataManager.data;

public class ScanRequest {
    public long start;
    public long finish;
    public long intermediateFrequency;
    public long step;
    public int samplesCount;
    public int updateVoltageData;
    public int frequencySetTimeOut;
    public int rangeIndex;
    public int calibrationIndex;
    public String request;
    public int useMaxValue;
    public boolean useOldScanAlgorithm;
}
