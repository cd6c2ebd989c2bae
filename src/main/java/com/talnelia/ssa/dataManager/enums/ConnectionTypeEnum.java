/*
 * Int codes that tell Bluetooth and USB connections apart.
 */
package com.talnelia.ssa.dataManager.enums;

public class ConnectionTypeEnum {
    public static final int BLUETOOTH = 0;
    public static final int USB = 1;
}
