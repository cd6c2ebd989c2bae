package com.talnelia.ssa.drawing.renderers.enums;

/**
 * Перечисление типов событий трассировок
 */
public class TraceEventEnum {
    // Остановлено
    public static final int STOPPED = 0;

    // Усреднение
    public static final int AVERAGE_STARTING = 1;

    // Maxhold
    public static final int MAX_HOLD_STARTING = 2;

    // Minhold
    public static final int MIN_HOLD_STARTING = 3;

    // Спектр мощности
    public static final int SPREADING_POWER_STARTING = 4;

    // Увеличение числа усреднений
    public static final int MAX_COUNT_INC = 5;

    // Уменьшение числа усреднений
    public static final int MAX_COUNT_DEC = 6;

    // Изменение типа трассировки
    public static final int TYPE_CHANGED = 7;
}
