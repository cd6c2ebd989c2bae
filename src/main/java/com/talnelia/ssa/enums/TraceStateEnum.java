/*
 * Defines trace state codes numbered from 1, not 0, so a zero value matches no state.
 */
package com.talnelia.ssa.enums;

public class TraceStateEnum {

    public final static int WAIT_START = 1;
    public final static int IN_PROGRESS = 2;
    public final static int INFINITY = 3;
    public final static int FINISHED = 4;
    public final static int STAND_BY = 5;
}
