package com.talnelia.ssa.drawing.renderers.enums;

/**
 * Перечисление изменённых объектов на графике
 */
public class ChangedItemEnum {
    // Не изменилось ничего
    public static final int NONE = 0;

    // Границы виджета отображения графика
    public static final int BORDER = 1;

    // Система координат
    public static final int COORDINATE_SYSTEM = 2;

    // Шаг
    public static final int STEP = 4;

    // Области
    public static final int REGIONS = 8;

    // Набор данных измерения
    public static final int METERING_DATA = 16;

    // Маркеры
    public static final int MARKERS = 32;

    // Пики
    public static final int PEAKS = 64;
}
