/*
 * Declares drawing for the four shape model types that RenderingBuffer holds. Each call takes the
 * screen projection matrix together with the one model to draw.
 */
package com.talnelia.ssa.lib.drawing.graphComponent.managers.interfaces;

import com.talnelia.ssa.lib.drawing.shapes.GraphPolygonLineModel;
import com.talnelia.ssa.lib.drawing.shapes.MarkerPolygonFigureModel;
import com.talnelia.ssa.lib.drawing.shapes.PolygonArrayModel;
import com.talnelia.ssa.lib.drawing.shapes.PolygonLineModel;

public interface IGLShapesRenderer {
    void drawGraphPolygonLineModel(float[] screenProjectionMatrix, GraphPolygonLineModel model);
    void drawPolygonArrayModel(float[] screenProjectionMatrix, PolygonArrayModel model);

    void drawPolygonLineModel(float[] screenProjectionMatrix, PolygonLineModel model);
    void drawMarkerPolygonFigureModel(float[] screenProjectionMatrix, MarkerPolygonFigureModel model);
}
