/*
 * Int codes for the connection status reported by the data manager.
 */
package com.talnelia.ssa.lib.managers.dataManager.enums;

public class DataManagerConnectionStatusEnum {
    public static final int CONNECTION_SUCCESS = 0;
    public static final int CONNECTION_FAIL = 1;
    public static final int DISCONNECTED = 2;
}
