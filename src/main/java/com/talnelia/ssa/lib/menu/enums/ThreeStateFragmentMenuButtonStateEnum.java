/*
 * Int stage codes 0 to 2 for a three-stage fragment menu button, with NONE as -1.
 */
package com.talnelia.ssa.lib.menu.enums;

public class ThreeStateFragmentMenuButtonStateEnum {
    public static final int NONE = -1;
    public static final int STAGE_0 = 0;
    public static final int STAGE_1 = 1;
    public static final int STAGE_2 = 2;
}
