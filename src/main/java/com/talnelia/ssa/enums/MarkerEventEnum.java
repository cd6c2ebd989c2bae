/*
 * Defines two marker event codes: a general update as 0 and an update of marker parameters as 1.
 */
package com.talnelia.ssa.enums;

public class MarkerEventEnum {

    public static final int UPDATED = 0;
    public static final int MARKER_PARAMS_UPDATED = 1;
}
