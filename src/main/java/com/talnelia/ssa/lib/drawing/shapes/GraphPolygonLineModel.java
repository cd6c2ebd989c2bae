/*
 * Builds a polyline as a list of separate line segments by repeating each previous point, so that
 * every consecutive pair of vertices forms one segment. For example, points p0, p1, p2, p3 are
 * stored as p0 p1 p1 p2 p2 p3. The last added point is remembered between calls and can be
 * replaced through updateLastPoint, and clear resets it to -1.
 */
package com.talnelia.ssa.lib.drawing.shapes;

public class GraphPolygonLineModel extends PolygonLineModel {

    /**
     * The point that is repeated as the start of the next segment; set to -1 after clear.
     */
    private double _lastX, _lastY, _lastZ;

    public GraphPolygonLineModel(int vertexCount) {
        super(vertexCount);
    }

    // Adds a point as a line segment: the previous point is repeated so that
    // consecutive vertex pairs form separate segments.
    public void addPolygonVertexes(double x, double y, double z) {
        synchronized (_lock) {
            // Once the array is full, the whole call is ignored, including the update of the
            // remembered last point.
            if ((_pointIndex * 3 < _linePoints.length) && (_pointIndex * 3 + 2 < _linePoints.length)) {
                // The first two calls skip the repeat: call one stores p0 at slot 0 and call two
                // stores p1 at slot 1. From call three on, the previous point is written first,
                // e.g. call three writes p1 at slot 2 and then p2 at slot 3.
                if (_pointIndex > 1) {
                    try {
                        if ((_pointIndex < _vertexCount) && (_lastX >= 0))
                            _linePoints[_pointIndex * 3] = (float)_lastX;

                        if ((_pointIndex < _vertexCount) && (_lastX >= 0))
                            _linePoints[_pointIndex * 3 + 1] = (float)_lastY;

                        if ((_pointIndex < _vertexCount) && (_lastX >= 0))
                            _linePoints[_pointIndex * 3 + 2] = (float)_lastZ;

                    } catch (Exception e) {
                        // This decrement cancels the increment that follows, so a failed write
                        // leaves the index unchanged.
                        _pointIndex--;
                    }

                    _pointIndex++;
                }

                try {
                    if (_pointIndex < _vertexCount)
                        _linePoints[_pointIndex * 3] = (float) x;

                    if (_pointIndex < _vertexCount)
                        _linePoints[_pointIndex * 3 + 1] = (float) y;

                    if (_pointIndex < _vertexCount)
                        _linePoints[_pointIndex * 3 + 2] = (float) z;


                    // Also copies the point into the next slot, so that slot already holds it
                    // before the next call repeats it there. This covers the case where the repeat
                    // is skipped because _lastX is negative.
                    if (_pointIndex + 1 < _vertexCount)
                        _linePoints[(_pointIndex + 1) * 3] = (float) x;

                    if (_pointIndex + 1 < _vertexCount)
                        _linePoints[(_pointIndex + 1) * 3 + 1] = (float) y;

                    if (_pointIndex + 1 < _vertexCount)
                        _linePoints[(_pointIndex + 1) * 3 + 2] = (float) z;

                } catch(Exception e){
                    _pointIndex--;
                }

                _pointIndex++;

                _lastX = x;
                _lastY = y;
                _lastZ = z;
            }
        }
    }

    /**
     * Replaces the point that the next addPolygonVertexes call repeats; it writes no vertex and
     * does not take the lock.
     */
    public void updateLastPoint(double x, double y, double z) {
        _lastX = x;
        _lastY = y;
        _lastZ = z;
    }

    @Override
    public void clear() {
        super.clear();
        _lastX = -1;
        _lastY = -1;
        _lastZ = -1;
    }

}
