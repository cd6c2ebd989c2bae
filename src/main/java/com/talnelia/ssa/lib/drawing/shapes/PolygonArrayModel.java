/*
 * Collects axis-aligned rectangles, each stored as six vertices that form two triangles. One
 * colour per rectangle is kept in insertion order, so colour i belongs to vertices 6i to 6i+5.
 */
package com.talnelia.ssa.lib.drawing.shapes;

import com.talnelia.ssa.lib.drawing.data.PointD;

import java.util.ArrayList;

public class PolygonArrayModel extends MarkerPolygonFigureModel {

    private ArrayList<Integer> _colors = new ArrayList<>();
    private short _figureCount;

    public PolygonArrayModel(int vertexCount) {
        super(vertexCount);
    }

    @Override
    public void clear() {
        super.clear();
        _colors.clear();
        _figureCount = 0;
    }

    // Adds an axis-aligned rectangle spanned by two corners as two triangles
    public void addPolygon(PointD P0, PointD P1, int color)
    {
        // For P0 (0,0) and P1 (2,1), this adds (0,0), (0,1), (2,1) and then (0,0), (2,1), (2,0).
        // Unlike addPolygonFigure, it writes no index entries.
        addVertexes(P0.x, P0.y, 0.0);
        addVertexes(P0.x, P1.y, 0.0);
        addVertexes(P1.x, P1.y, 0.0);

        addVertexes(P0.x, P0.y, 0.0);
        addVertexes(P1.x, P1.y, 0.0);
        addVertexes(P1.x, P0.y, 0.0);


        _colors.add(color);

        _figureCount++;
    }

    /**
     * Returns the live list, which clear empties.
     */
    public ArrayList<Integer> getColors()
    {
        return _colors;
    }

}
