/*
 * Defines integer diagnostics state codes, with NONE as -1 below the zero-based started, stopped,
 * message and clear codes.
 */
package com.talnelia.ssa.enums;

public class DiagnosticsStateEnum {

    public final static int NONE = -1;
    public final static int STARTED = 0;
    public final static int STOPPED = 1;
    public final static int MESSAGE = 2;
    public final static int CLEAR = 3;
}
