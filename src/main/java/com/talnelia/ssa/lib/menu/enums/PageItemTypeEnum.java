/*
 * Menu item type codes stored as plain int constants, which MenuParser assigns to
 * PageItemModel.type from the JSON "type" string. Declaration order says nothing about value: each
 * constant has its own value, the codes run from -1 to 62, and 26 is unassigned. Code that
 * compares a type must use these constants rather than positions.
 */
package com.talnelia.ssa.lib.menu.enums;

public class PageItemTypeEnum {
    /**
     * The value MenuParser's default branch assigns to any type string it does not recognise.
     */
    public final static int UNKNOW = -1;
    public final static int MENU_BUTTON = 0;
    public final static int FREQUENCY_INPUT = 1;
    public final static int AMPLITUDE_INPUT = 2;
    /**
     * Declared next to its related input types but numbered 46, so neighbouring declarations can
     * have far-apart values.
     */
    public final static int AMPLITUDE_M_INPUT = 46;
    public final static int AMPLITUDE_STEP_INPUT = 3;
    public final static int BOOLEAN_INPUT = 4;
    public final static int SHOW_REGIONS_BOOLEAN_INPUT = 60;
    public final static int FRAGMENT_BUTTON = 5;
    public final static int ENUM_INPUT = 6;
    public final static int UP_AND_DOWN_INPUT = 7;
    public final static int AUTO_INPUT = 8;
    public final static int REGION_BUTTON = 9;
    public final static int TEXT_INPUT = 10;
    public final static int COLOR_INPUT = 11;
    public final static int REMOVE_BUTTON = 12;
    public final static int TRACE_INPUT = 13;
    public final static int FREQUENCY_OFFSET_INPUT = 14;
    public final static int DIRECTORY_INPUT = 15;
    public final static int SAVE_FILE_BUTTON = 16;
    public final static int FILE_BUTTON = 17;
    public final static int REGION_FILE_BUTTON = 18;
    public final static int RESET_BUTTON = 19;
    public final static int PRESET_FILE_BUTTON = 20;
    public final static int RESET_ENUM_INPUT = 21;
    public final static int UNSIGNED_INTEGER_INPUT = 22;
    public final static int DOUBLE_INPUT = 43;
    public final static int FREQUENCY_K_INPUT = 23;
    public final static int TWO_STAGES_FRAGMENT_BUTTON = 24;
    public final static int THREE_STAGES_FRAGMENT_BUTTON = 25;
    public final static int ABOUT_FRAGMENT = 27;
    public final static int UPDATE_FRAGMENT = 28;
    public final static int VOLTAGE_FRAGMENT = 29;
    public final static int TIME_INPUT = 30;
    public final static int GENERATOR_FREQUENCY_LIST_INPUT = 37;
    public final static int ANALYZER_FREQUENCY_LIST_INPUT = 31;
    public final static int GENERATOR_AMPLITUDE_LIST_INPUT = 38;
    public final static int AMPLITUDE_LIST_INPUT = 32;
    public final static int ANALYZER_CALIBRATION_CLEAR_BUTTON = 33;
    public final static int GENERATOR_CALIBRATION_CLEAR_BUTTON = 57;
    public final static int REFRESH_MESSAGES_BUTTON = 34;
    public final static int MESSAGE_BUTTON = 35;
    public final static int AMPLITUDE_DECIMAL_INPUT = 36;
    public final static int POWER_DECIMAL_INPUT = 61;
    public final static int FREQUENCY_MERGES_BUTTON = 49;
    public final static int DIAGNOSTICS_CONSOLE = 41;
    public final static int REFERENCE_CLOCK_CALIBRATION_CLEAR_BUTTON = 40;
    public final static int ADC_CALIBRATION_CLEAR_BUTTON = 39;
    public final static int DEVICE_NUMBER_FRAGMENT = 45;
    public final static int BATTERY_CALIBRATION_CLEAR_BUTTON = 44;
    public final static int COPY_BUTTON = 47;
    public final static int FREQUENCY_MERGES_ACTION_BUTTON = 50;
    public final static int REGIONS_INPUT = 51;
    public final static int FREQUENCY_MERGE_RANGE_BUTTON = 52;
    public final static int REGION_TITLE_INPUT = 53;
    public final static int FEATURE_FRAGMENT = 56;
    public final static int REMOVE_MARKERS_BUTTON = 48;
    public final static int DIAGNOSTICS_TWO_STAGES_FRAGMENT_BUTTON = 42;
    public final static int ADVANCED_BOOLEAN_INPUT = 55;
    public final static int FREQUENCY_MERGE_TITLE_INPUT = 54;
    public final static int EMAIL_INPUT = 58;
    public final static int REGIONS_LOCATION_INPUT = 59;
    public final static int TRACKING_GENERATOR_PRESET_FILE_BUTTON = 62;
}
