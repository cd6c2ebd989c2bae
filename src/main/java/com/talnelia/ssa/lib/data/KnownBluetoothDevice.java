/*
 * Plain pair of a bluetooth device name and address string, both public and mutable.
 */
package com.talnelia.ssa.lib.data;

// Известное bluetooth устройство.
public class KnownBluetoothDevice {
	public KnownBluetoothDevice(String name, String address) {
		this.name = name;
		this.address = address;
	}
	
	public String name;
	public String address;
}
