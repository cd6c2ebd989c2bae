/*
 * Shared base for graph view managers. init stores the settings, font label manager and shape
 * renderer for subclasses to read, so it must run before any subclass method that uses them, such
 * as GraphViewPeakManager.update reading settings.
 */
package com.talnelia.ssa.lib.drawing.graphComponent.managers;

import com.talnelia.ssa.lib.drawing.graphComponent.managers.interfaces.IFontLabelManager;
import com.talnelia.ssa.lib.drawing.graphComponent.managers.interfaces.IGLShapesRenderer;
import com.talnelia.ssa.lib.drawing.graphComponent.managers.interfaces.IGraphViewManager;
import com.talnelia.ssa.lib.managers.SettingsManager;

abstract class BaseGraphViewManager implements IGraphViewManager {
    protected SettingsManager _settingsManager;
    IFontLabelManager _fontLabelManager;
    IGLShapesRenderer _glShapesRenderer;

    public void init(SettingsManager settingsManager, IFontLabelManager fontLabelManager, IGLShapesRenderer glShapesRenderer){
        _settingsManager = settingsManager;
        _fontLabelManager = fontLabelManager;
        _glShapesRenderer = glShapesRenderer;
    }
}
