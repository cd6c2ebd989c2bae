/*
 * Int codes that tell Bluetooth from USB connections.
 */
package com.talnelia.ssa.lib.managers.enums;

@SuppressWarnings("unused")
public class ConnectionTypeEnum {
    public static final int BLUETOOTH = 0x0000;
    public static final int USB = 0x0001;
}
