/*
 * Int codes passed to CommandList.push to choose front or back insertion.
 */
package com.talnelia.ssa.dataManager.data.enums;

public class CommandListInsertType {
    public static final int FRONT = -1;
    public static final int BACK = 1;
}
