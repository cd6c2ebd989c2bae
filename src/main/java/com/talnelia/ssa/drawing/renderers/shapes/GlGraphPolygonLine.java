/*
 * Builds a connected polyline out of the GL_LINES pairs its parent draws. Each point added through
 * addPolygonVertexes becomes the end of the previous segment, and is also written as the start of
 * the next one using the remembered last point. clear empties the buffer and marks the last point
 * as unset with -1. updateLastPoint moves the start of the next segment without adding a vertex.
 */
package com.talnelia.ssa.drawing.renderers.shapes;

public class GlGraphPolygonLine extends GlPolygonLine {
    /**
     * The previous point. An _lastX of -1, as clear sets, stops it from being copied as a segment
     * start, though the index still advances.
     */
    protected double _lastX;
    protected double _lastY;
    protected double _lastZ;


    public GlGraphPolygonLine(int pointCount) {
        super(pointCount);
    }

    public void addPolygonVertexes(double x, double y, double z) {
        synchronized(_lock) {
            if (_pointIndex*3 < _linePoints.length
                    && _pointIndex*3+2 < _linePoints.length) {
                // Trace from index 0 with points p1, p2, p3: the vertices become p1, p2, p2, p3,
                // p3, so the pairs are (p1,p2) and (p2,p3). The first two calls skip this block
                // because slots 0 and 1 already form the first pair.
                if (_pointIndex > 1) {
                    try {
                        if (_pointIndex < _vertexCount && _lastX != -1) {
                            _linePoints[_pointIndex * 3] = (float)_lastX;
                        }
                        if (_pointIndex < _vertexCount && _lastX != -1) {
                            _linePoints[_pointIndex * 3 + 1] = (float)_lastY;
                        }
                        if (_pointIndex < _vertexCount && _lastX != -1) {
                            _linePoints[_pointIndex * 3 + 2] = (float)_lastZ;
                        }
                    } catch(Exception ex) {
                        // The decrement cancels the increment that follows, so a failed write
                        // leaves the index where it was.
                        _pointIndex --;
                    }
                    _pointIndex ++;
                }
                try {
                    if (_pointIndex < _vertexCount)
                        _linePoints[_pointIndex * 3] = (float) x;
                    if (_pointIndex < _vertexCount)
                        _linePoints[_pointIndex * 3 + 1] = (float) y;
                    if (_pointIndex < _vertexCount)
                        _linePoints[_pointIndex * 3 + 2] = (float) z;
                    if (_pointIndex + 1 < _vertexCount)
                        _linePoints[(_pointIndex + 1) * 3] = (float) x;
                    if (_pointIndex + 1 < _vertexCount)
                        _linePoints[(_pointIndex + 1) * 3 + 1] = (float) y;
                    if (_pointIndex + 1 < _vertexCount)
                        _linePoints[(_pointIndex + 1) * 3 + 2] = (float) z;

                }catch (Exception e){
                    _pointIndex --;
                }
                _pointIndex ++;

                _lastX = x;
                _lastY = y;
                _lastZ = z;
            }
        }
    }

    public void updateLastPoint(double x, double y, double z) {
        _lastX = x;
        _lastY = y;
        _lastZ = z;
    }

    public void clear() {
        super.clear();
        _lastX = -1;
        _lastY = -1;
        _lastZ = -1;
    }
}
