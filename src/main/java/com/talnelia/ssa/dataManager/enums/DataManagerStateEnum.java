/*
 * Int codes that mark the data manager as free or busy.
 */
package com.talnelia.ssa.dataManager.enums;

public class DataManagerStateEnum {
    public static final int FREE = 0;
    public static final int IN_PROGRESS = 1;
}
