/*
 * Integer codes 0 to 3 naming frequency units, ordered from Hz up to GHz.
 */
package com.talnelia.ssa.lib.enums;

public class FrequencyMetricEnum {
    public final static int HzMetric = 0;
    public final static int kHzMetric = 1;
    public final static int MHzMetric = 2;
    public final static int GHzMetric = 3;
}
