/*
 * Int codes for connection state by transport. NONE is -1, the Bluetooth states take 0 to 3 and
 * the USB states take 5 to 8. The value 4 is not assigned.
 */
package com.talnelia.ssa.lib.managers.enums;

public class ConnectionStateEnum {
    public final static int NONE = -1;
    public final static int BLUETOOTH_AVAILABLE = 0x0000;
    public final static int BLUETOOTH_UNAVAILABLE = 0x0001;
    public final static int BLUETOOTH_CONNECTED = 0x0002;
    public final static int BLUETOOTH_DISCONNECTED = 0x0003;
    public final static int USB_AVAILABLE = 0x0005;
    public final static int USB_UNAVAILABLE = 0x0006;
    public final static int USB_CONNECTED = 0x0007;
    public final static int USB_DISCONNECTED = 0x0008;
}
