/*
 * A marker polygon model subtype with no added fields or behaviour.
 */
package com.talnelia.ssa.lib.drawing.shapes;

public class GeneratorLabelsPolygonFigureModel extends MarkerPolygonFigureModel {
    public GeneratorLabelsPolygonFigureModel(int vertexCount) {
        super(vertexCount);
    }
}
