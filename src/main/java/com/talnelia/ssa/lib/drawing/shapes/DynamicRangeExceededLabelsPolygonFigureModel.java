/*
 * A marker polygon model subtype that adds nothing to its parent's behaviour.
 */
package com.talnelia.ssa.lib.drawing.shapes;

public class DynamicRangeExceededLabelsPolygonFigureModel extends MarkerPolygonFigureModel {
    public DynamicRangeExceededLabelsPolygonFigureModel(int vertexCount) {
        super(vertexCount);
    }
}
