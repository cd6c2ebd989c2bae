/*
 * Integer codes for trace events: stopping, starting average, max-hold, min-hold or
 * spreading-power tracing, raising or lowering a max count, and a trace type change.
 */
package com.talnelia.ssa.lib.drawing.enums;

public class TraceEventEnum {
    public static final int STOPPED = 0;
    public static final int AVERAGE_STARTING = 1;
    public static final int MAX_HOLD_STARTING = 2;
    public static final int MIN_HOLD_STARTING = 3;
    public static final int SPREADING_POWER_STARTING = 4;
    public static final int MAX_COUNT_INC = 5;
    public static final int MAX_COUNT_DEC = 6;
    public static final int TYPE_CHANGED = 7;
}
