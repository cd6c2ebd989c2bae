/*
 * Integer codes for the dataListType that selects which derived value DataListItem computes; NONE
 * keeps only the latest amplitude.
 */
package com.talnelia.ssa.lib.entries.dataList.enums;

public class DataListTypeEnum {
    public static final int AVERAGE = 0;
    public static final int MAX_HOLD = 1;
    public static final int MIN_HOLD = 2;
    public static final int SPREADING = 3;
    public static final int NONE = -1;
}
