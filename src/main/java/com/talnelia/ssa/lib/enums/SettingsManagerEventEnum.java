/*
 * Integer codes for events raised by settings changes, device queries, features and view updates.
 */
package com.talnelia.ssa.lib.enums;

public class SettingsManagerEventEnum {
    public static final int SETTINGS_CHANGED = 0;
    public static final int NEED_SAVE_SETTINGS = 1;
    public static final int VIEW_INFO_CHANGED = 2;
    public static final int NEED_UPDATE_MENU = 3;
    public static final int GET_VERSION_COMPLETE = 4;
    public static final int UPDATE_VOLTAGE_COMPLETE = 5;
    public static final int GET_DEVICE_TYPE_COMPLETE  = 6;
    public static final int GET_DEVICE_ID_COMPLETE = 7;
    public static final int GET_VERSION_UPDATED_COMPLETE = 8;
    /**
     * Value 9 is skipped here, so the codes are not contiguous: do not use them as dense array
     * indices or take the highest code plus one as the count.
     */
    public static final int ENTER_SECRET_KEY = 10;
    public static final int MENU_COVER_GRAPH_CHANGED = 11;
    public static final int VERSION_CHANGED = 12;
    public static final int NEED_UPDATE_MARKERS = 13;
    public static final int TRACKING_GENERATOR_STATE_CHANGE = 14;
    public static final int FEATURES_LIST_COMMIT = 15;
    public static final int FEATURES_TRIAL_LEFT_UPDATED = 16;
    public static final int FREQUENCY_MERGES_SPLIT_VIEW_UPDATED = 17;
    public static final int FREQUENCY_MERGES_SPLIT_REF_LEVEL_UPDATED = 18;
    public static final int REGIONS_LOCATION_UPDATED = 19;
    public static final int SHOW_PANEL_ON_SPLIT_VIEW_UPDATED = 20;
    public static final int ACTIVE_FREQUENCY_MERGE_UPDATED = 21;
}
