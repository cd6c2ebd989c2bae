/*
 * Int codes for a Bluetooth connect or disconnect change.
 */
package com.talnelia.ssa.lib.managers.enums;

@SuppressWarnings("all")
public class BluetoothStatusChangeEnum {
    public final static int CONNECTED = 0x0000;
    public final static int DISCONNECTED = 0x0001;
}
