/*
 * Integer codes for diagnostics states, with NONE at -1 apart from the zero-based codes.
 */
package com.talnelia.ssa.lib.enums;

public class DiagnosticsStateEnum {
    public static final int NONE = -1;
    public static final int STARTED = 0;
    public static final int STOPPED = 1;
    public static final int MESSAGE = 2;
    public static final int CLEAR = 3;
}
