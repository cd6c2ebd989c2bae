/*
 * Bit flags, each a distinct power of two, so several can be combined into one int mask with
 * bitwise OR; NONE is 0.
 */
package com.talnelia.ssa.lib.menu.enums;

public class UpdateMenuItemMaskEnum {
    public static final int NONE = 0;
    public static final int VERSION = 1;
    public static final int NEW_VERSION = 2;
    public static final int CHECK_BUTTON = 4;
    public static final int STATUS = 8;
    public static final int PROGRESS = 16;
}
