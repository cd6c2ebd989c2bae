package com.talnelia.ssa.drawing.renderers.data.enums;

/**
 * Состояние буфера отрисовки графика
 */
public class RenderingBufferStateEnum {
    // Свободен для обновления данных (отрисовки)
    public static final int FREE = 0;

    // Процесс обновления данных
    public static final int UPDATE_IN_PROGRESS = 1;

    // Готов к отрисовке
    public static final int READY_TO_DRAW = 2;

    // Отрисовка в процессе
    public static final int DRAWING = 3;
}
