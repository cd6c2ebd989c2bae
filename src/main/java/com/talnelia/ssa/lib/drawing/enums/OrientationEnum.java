/*
 * Integer codes selecting an axis, such as for per-axis limits.
 */
package com.talnelia.ssa.lib.drawing.enums;

public class OrientationEnum {
    public static int HORIZONTAL = 0;
    public static int VERTICAL = 1;
}
