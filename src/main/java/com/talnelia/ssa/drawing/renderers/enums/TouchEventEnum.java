package com.talnelia.ssa.drawing.renderers.enums;

/**
 * Перечисление типов событий перемещения пальца
 */
public class TouchEventEnum {
    // Старт
    public static final int TOUCH_START = 0;

    // Отпускание пальца
    public static final int TOUCH_END = 1;
}
