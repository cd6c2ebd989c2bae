/*
 * Defines settings event codes from 0 to 9: first changes, save requests, view info and menu
 * updates, then completion codes for version, voltage, device type, device id and battery voltage
 * work.
 */
package com.talnelia.ssa.enums;

public class SettingsManagerEventEnum {

    public final static int SETTINGS_CHANGED = 0;
    public final static int NEED_SAVE_SETTINGS = 1;
    public final static int VIEW_INFO_CHANGED = 2;
    public final static int NEED_UPDATE_MENU = 3;
    public final static int GET_VERSION_COMPLETE = 4;

    public final static int UPDATE_VOLTAGE_COMPLETE = 5;
    public final static int GET_DEVICE_TYPE_COMPLETE = 6;
    public final static int GET_DEVICE_ID_COMPLETE = 7;
    public final static int GET_VERSION_UPDATED_COMPLETE = 8;

    public final static int BAT_VOLTAGE_UPDATE_COMPLETE = 9;
}
