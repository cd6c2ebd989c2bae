/*
 * Defines a none value, -1, and three zero-based stage codes for a three-stage fragment menu
 * button.
 */
package com.talnelia.ssa.menu.enums;

public class ThreeStateFragmentMenuButtonStateEnum {

    public final static int NONE = -1;
    public final static int STAGE_0 = 0;
    public final static int STAGE_1 = 1;
    public final static int STAGE_2 = 2;
}
