/*
 * Integer codes for extremum type, where -1 means no extremum is set.
 */
package com.talnelia.ssa.lib.enums;

public class ExtremumTypeEnum {
    public final static int NONE = -1;
    public final static int MAX = 0;
    public final static int MIN = 1;
}
