/*
 * Int codes for connection states, with NONE as -1. Bluetooth states use 0 to 3 and USB states use
 * 5 to 8.
 */
package com.talnelia.ssa.dataManager.enums;

public class ConnectionStateEnum {
    public static final int NONE = -1;

    public static final int BLUETOOTH_AVAILABLE = 0;
    public static final int BLUETOOTH_UNAVAILABLE = 1;
    public static final int BLUETOOTH_CONNECTED = 2;
    public static final int BLUETOOTH_DISCONNECTED = 3;

    public static final int USB_AVAILABLE = 5;
    public static final int USB_UNAVAILABLE = 6;
    public static final int USB_CONNECTED = 7;
    public static final int USB_DISCONNECTED = 8;
}
