/*
 * Integer codes for trace states, numbered from 1, so 0 matches none of them.
 */
package com.talnelia.ssa.lib.enums;

public class TraceStateEnum {
    public static final int WAIT_START = 1;
    public static final int IN_PROGRESS = 2;
    public static final int INFINITY = 3;
    public static final int FINISHED = 4;
    public static final int STAND_BY = 5;
}
