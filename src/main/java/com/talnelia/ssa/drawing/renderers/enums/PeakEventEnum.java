package com.talnelia.ssa.drawing.renderers.enums;

/**
 * Перечисление типов событий пиков
 */
public class PeakEventEnum {
    // Одиночный прогон
    public static final int SINGLE_RUN = 0;

    // Автоматическое изменение числа пиков
    public static final int AUTO_CHANGED = 1;

    // Изменение числа пиков в режиме мультипиков
    public static final int MULTI_PEAK_NUMBER_CHANGED = 2;
}
