/*
 * Defines single-bit flags that combine with bitwise OR; for example, VERSION | STATUS gives 9,
 * and NONE, 0, sets no bit.
 */
package com.talnelia.ssa.menu.enums;

public class UpdateMenuItemMaskEnum {

    public final static int NONE = 0;
    public final static int VERSION = 1;
    public final static int NEW_VERSION = 2;
    public final static int CHECK_BUTTON = 4;
    public final static int STATUS = 8;
    public final static int PROGRESS = 16;
}
