/*
 * Bit flags naming which parts of a drawing changed. Every constant except NONE sets one distinct
 * bit, so values combine with | and are tested with &.
 */
package com.talnelia.ssa.lib.drawing.enums;

public class ChangedItemEnum {
    /**
     * Zero means nothing changed, and a & test against it is always zero.
     */
    public static final int NONE = 0b0000000000000000;
    public static final int BORDER = 0b0000000000000001;
    public static final int COORDINATE_SYSTEM = 0b0000000000000010;
    public static final int HORIZONTAL_STEP = 0b0000000000000100;
    public static final int VERTICAL_STEP = 0b0000000000001000;
    public static final int FREQUENCY_BANDS = 0b0000000000010000;
    public static final int METERING_DATA = 0b0000000000100000;
    public static final int MARKERS = 0b0000000001000000;
    public static final int PEAKS = 0b0000000010000000;
}
