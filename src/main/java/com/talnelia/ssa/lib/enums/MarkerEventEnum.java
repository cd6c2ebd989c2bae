/*
 * Integer codes, 0 and 1, for the two kinds of marker event.
 */
package com.talnelia.ssa.lib.enums;

public class MarkerEventEnum {
    public static final int UPDATED = 0;
    public static final int MARKER_PARAMS_UPDATED = 1;
}
