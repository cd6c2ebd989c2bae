/*
 * Defines integer codes for the kinds of menu page items, from UNKNOW as -1 up to
 * FREQUENCY_MERGE_RANGE_BUTTON as 52, covering buttons, input fields and fragment entries.
 */
package com.talnelia.ssa.menu.enums;

public class PageItemTypeEnum {

    /**
     * At -1 this lies below every real kind, so no actual item kind can share its value.
     */
    public final static int UNKNOW = -1;
    /**
     * The real kinds run from 0 to 52 with no gaps or repeats, so a new kind should take 53 to
     * keep every value distinct.
     */
    public final static int MENU_BUTTON = 0;
    public final static int FREQUENCY_INPUT = 1;
    public final static int AMPLITUDE_INPUT = 2;
    public final static int AMPLITUDE_STEP_INPUT = 3;
    public final static int BOOLEAN_INPUT = 4;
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
    public final static int FREQUENCY_K_INPUT = 23;
    /**
     * The two-stage and three-stage fragment buttons sit at 24 and 25;
     * DIAGNOSTICS_TWO_STAGES_FRAGMENT_BUTTON is a separate code, 42, and must not be confused with
     * 24.
     */
    public final static int TWO_STAGES_FRAGMENT_BUTTON = 24;
    public final static int THREE_STAGES_FRAGMENT_BUTTON = 25;

    /**
     * Codes 26 to 29 cover the update button and the about, update and voltage fragments.
     */
    public final static int UPDATE_BUTTON = 26;
    public final static int ABOUT_FRAGMENT = 27;
    public final static int UPDATE_FRAGMENT = 28;
    public final static int VOLTAGE_FRAGMENT = 29;

    /**
     * Codes 30 to 40 cover time and list inputs, a decimal amplitude input, and the
     * calibration-clear and message buttons.
     */
    public final static int TIME_INPUT = 30;
    public final static int FREQUENCY_LIST_INPUT = 31;
    public final static int AMPLITUDE_LIST_INPUT = 32;
    public final static int CALIBRATION_CLEAR_BUTTON = 33;
    public final static int REFRESH_MESSAGES_BUTTON = 34;
    public final static int MESSAGE_BUTTON = 35;
    public final static int AMPLITUDE_DECIMAL_INPUT = 36;
    public final static int FREQUENCY_LIST_GENERATOR_INPUT = 37;
    public final static int GENERATOR_AMPLITUDE_LIST_INPUT = 38;
    public final static int ADC_CALIBRATION_CLEAR_BUTTON = 39;

    public final static int REFERENCE_CLOCK_CALIBRATION_CLEAR_BUTTON = 40;

    /**
     * Codes 41 to 52 cover diagnostics, double and amplitude inputs, copying, marker removal,
     * frequency merges and regions.
     */
    public final static int DIAGNOSTICS_CONSOLE = 41;
    public final static int DIAGNOSTICS_TWO_STAGES_FRAGMENT_BUTTON = 42;
    public final static int DOUBLE_INPUT = 43;
    public final static int BATTERY_CALIBRATION_CLEAR_BUTTON = 44;
    public final static int DEVICE_NUMBER_FRAGMENT = 45;
    public final static int AMPLITUDE_M_INPUT = 46;
    public final static int COPY_BUTTON = 47;
    public final static int REMOVE_MARKERS_BUTTON = 48;
    public final static int FREQUENCY_MERGES_BUTTON = 49;
    public final static int FREQUENCY_MERGES_ACTION_BUTTON = 50;
    public final static int REGIONS_INPUT = 51;
    public final static int FREQUENCY_MERGE_RANGE_BUTTON = 52;
}
