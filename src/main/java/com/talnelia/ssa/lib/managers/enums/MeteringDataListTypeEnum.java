/*
 * Int codes for three kinds of metering data list.
 */
package com.talnelia.ssa.lib.managers.enums;

public class MeteringDataListTypeEnum {
    public static final int SOURCE = 0;
    public static final int PREPARED = 1;
    public static final int PHANTOM = 2;
}
