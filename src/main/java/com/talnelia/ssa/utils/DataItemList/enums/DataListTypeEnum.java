/*
 * Plain int constants serve as list type codes: NONE is -1 and the others run from 0 to 3.
 */
package com.talnelia.ssa.utils.DataItemList.enums;

public class DataListTypeEnum {
    public static final int NONE = -1;
    public static final int AVERAGE = 0;
    public static final int MAX_HOLD = 1;
    public static final int MIN_HOLD = 2;
    public static final int SPREADING = 3;
}
