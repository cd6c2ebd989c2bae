/*
 * Holds the integer codes for horizontal and vertical orientation.
 */
package com.talnelia.ssa.drawing.renderers.enums;

/**
 * Перечисление ориентация
 */
public class OrientationEnum {
    public static int HORIZONTAL = 0;

    public static int VERTICAL = 1;
}
