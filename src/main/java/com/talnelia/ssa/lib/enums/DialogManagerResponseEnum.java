/*
 * Integer codes, starting at 0, that tell which of three dialog buttons was clicked.
 */
package com.talnelia.ssa.lib.enums;

public class DialogManagerResponseEnum {
    public static final int POSITIVE_BUTTON_CLICK = 0;
    public static final int NEUTRAL_BUTTON_CLICK = 1;
    public static final int NEGATIVE_BUTTON_CLICK = 2;
}
