/*
 * Integer codes that tell message types apart, and string keys under which the device name,
 * message and toast values are stored.
 */
package com.talnelia.ssa.lib.managers.enums;

public class Constants
{
	// Message types
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;

	// Key names
	public static final String DEVICE_NAME = "device_name";
	public static final String MESSAGE = "message";
	public static final String TOAST = "toast";
}
