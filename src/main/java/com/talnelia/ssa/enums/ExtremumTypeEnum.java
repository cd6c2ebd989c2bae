/*
 * Defines extremum type codes: NONE as -1, MAX as 0 and MIN as 1.
 */
package com.talnelia.ssa.enums;

public class ExtremumTypeEnum {

    public final static int NONE = -1;
    public final static int MAX = 0;
    public final static int MIN = 1;
}
