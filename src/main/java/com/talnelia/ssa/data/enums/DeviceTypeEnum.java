/*
 * Plain int constants from 0 to 7 rather than a Java enum, so values are stored and compared as
 * ints, with NONE as 0.
 */
package com.talnelia.ssa.data.enums;

/**
 * Варианты прошивок устройств
 */
public class DeviceTypeEnum {
    public static final int NONE = 0;
    public static final int BLANK_SPECTRUM_ANALYZER_DEVICE = 1;
    public static final int WAIT_PROGRAM_SPECTRUM_ANALYZER_DEVICE = 2;
    public static final int SPECTRUM_ANALYZER_DEVICE = 3;
    public static final int BLANK_CALIBRATOR_DEVICE = 4;
    public static final int WAIT_PROGRAM_CALIBRATOR_DEVICE = 5;
    public static final int CALIBRATOR_DEVICE = 6;
    public static final int VECTOR_TEST_DEVICE = 7;
}
