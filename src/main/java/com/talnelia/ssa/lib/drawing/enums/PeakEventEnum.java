/*
 * Integer codes naming peak events: single run, auto change, multi-peak count change.
 */
package com.talnelia.ssa.lib.drawing.enums;

public class PeakEventEnum {
    public final static int SINGLE_RUN = 0;
    public final static int AUTO_CHANGED = 1;
    public final static int MULTI_PEAK_NUMBER_CHANGED = 2;
}
