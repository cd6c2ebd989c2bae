package com.talnelia.ssa.drawing.renderers.managers;

import com.talnelia.ssa.SettingsManager;
import com.talnelia.ssa.drawing.labels.GlFontLabelManager;
import com.talnelia.ssa.drawing.renderers.managers.interfaces.IGraphViewManager;

/**
 * Менеджер графиков
 */
public abstract class BaseGraphViewManager implements IGraphViewManager {

    /**
     * Красная составляющая цвета
     */
    protected float _fontColorRed;

    /**
     * Зеленая составляющая цвета
     */
    protected float _fontColorGreen;

    /**
     * Синяя составляющая цвета
     */
    protected float _fontColorBlue;

    /**
     * Прозрачность цвета
     */
    protected float _fontColorAlpha;

    /**
     * Менеджер настроек
     */
    protected SettingsManager _settingsManager;

    /**
     * Менеджер шрифтов
     */
    protected GlFontLabelManager _fontLabelManager;

    /**
     * Инициализация
     *
     * @param settingsManager Менеджер настроек
     * @param fontLabelManager Менеджер шрифтов
     */
    @Override
    public void init(SettingsManager settingsManager, GlFontLabelManager fontLabelManager) {
        // Every call resets the font color to opaque white, all components 1f, overwriting any
        // color set before.
        _fontColorRed = 1f;
        _fontColorGreen = 1f;
        _fontColorBlue = 1f;
        _fontColorAlpha = 1f;
        // Until init runs, both references are null and the color components are 0, the Java field
        // defaults.
        _settingsManager = settingsManager;
        _fontLabelManager = fontLabelManager;
    }
}
