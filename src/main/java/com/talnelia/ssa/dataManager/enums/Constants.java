/*
 * Shared message type codes and string keys for a device name, a toast and message content.
 */
package com.talnelia.ssa.dataManager.enums;

public class Constants {
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;

    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
    public static final String MESSAGE = "message";
}
