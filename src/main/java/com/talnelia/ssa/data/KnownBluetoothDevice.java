/*
 * Holds a Bluetooth device's name and address; it starts as not connected until code sets the
 * public flag.
 */
package com.talnelia.ssa.data;

public class KnownBluetoothDevice
{
    public String name;
    public String address;
    public boolean connected;

    public KnownBluetoothDevice(String aName, String aAddress)
    {
        name = aName;
        address = aAddress;
        connected = false;
    }
}
