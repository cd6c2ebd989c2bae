/*
 * Plain int constants serve as frequency unit codes, numbered 0 to 3 in the order Hz, kHz, MHz,
 * GHz.
 */
package com.talnelia.ssa.utils.enums;

public class FrequencyMetricEnum {
    public static final int HzMetric = 0;
    public static final int kHzMetric = 1;
    public static final int MHzMetric = 2;
    public static final int GHzMetric = 3;
}
