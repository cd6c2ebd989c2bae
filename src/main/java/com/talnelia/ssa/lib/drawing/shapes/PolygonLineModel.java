/*
 * Accumulates vertices as x, y, z floats in a fixed-size array and copies the filled part into a
 * direct float buffer for drawing, along with a line width and an RGBA colour. Callers add
 * vertices, call prepareToDraw, then read the vertex buffer, stride and count. clear rewinds the
 * write position without erasing data. Vertex writes, clear and prepareToDraw all synchronise on
 * one shared lock, which subclasses in this package also use.
 */
package com.talnelia.ssa.lib.drawing.shapes;

import com.talnelia.ssa.lib.drawing.data.Color4f;
import com.talnelia.ssa.lib.drawing.data.PointD;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class PolygonLineModel {
    public  static final int  COORDINATES_PER_VERTEX = 3;
    /**
     * Package-visible, so that subclasses in this package can guard their own writes with the same
     * monitor.
     */
    final Object _lock = new Object();

    /**
     * 12 bytes per vertex: three coordinates of four-byte floats.
     */
    protected final int _vertexStride;
    protected float[] _linePoints;
    /**
     * All zeros and the same size as _linePoints; used to blank the buffer before each upload.
     */
    protected float[] _clearBuffer;
    /**
     * The number of vertices written since the last clear; data beyond it in _linePoints is left
     * over from earlier use.
     */
    protected int _pointIndex;
    protected final int _vertexCount;
    protected FloatBuffer _vertexBuffer;
    protected int _lineWidth;

    protected float _color[] = {0f, 0f, 0f, 1.0f};

    public PolygonLineModel(int pointCount) {
        _vertexStride = COORDINATES_PER_VERTEX * 4;
        _linePoints = new float[pointCount * COORDINATES_PER_VERTEX];
        _clearBuffer = new float[pointCount * COORDINATES_PER_VERTEX];
        for ( int i = 0; i < _clearBuffer.length; i++) {
            _clearBuffer[i] = 0.0f;
        }

        _vertexCount = pointCount;
        _pointIndex = 0;
        _lineWidth = 1;

        // Four bytes per float, in native byte order so that native graphics code reads the values
        // as written.
        ByteBuffer bb = ByteBuffer.allocateDirect(_linePoints.length  * 4);
        bb.order(ByteOrder.nativeOrder());
        _vertexBuffer = bb.asFloatBuffer();
    }

    public void clear() {
        synchronized (_lock) {
            _pointIndex = 0;
        }
    }

    public void addVertexes(PointD point) {
        synchronized (_lock) {
            // Checks that all three coordinates of the next vertex fit; once the array is full,
            // further vertices are silently dropped.
            if ((_pointIndex * COORDINATES_PER_VERTEX < _linePoints.length) && (_pointIndex * COORDINATES_PER_VERTEX + 2 < _linePoints.length)) {
                try {
                    if (_pointIndex < _vertexCount)
                        _linePoints[_pointIndex * COORDINATES_PER_VERTEX] = (float) point.x;

                    if (_pointIndex < _vertexCount)
                        _linePoints[_pointIndex * COORDINATES_PER_VERTEX + 1] = (float) point.y;

                    // This overload always stores z as 0.
                    if (_pointIndex < _vertexCount)
                        _linePoints[_pointIndex * COORDINATES_PER_VERTEX + 2] = 0.0f;

                    _pointIndex++;
                } catch (Exception e) {
                }

            }
        }
    }

    public void addVertexes(double x, double y, double z) {
        synchronized (_lock) {
            if ((_pointIndex * COORDINATES_PER_VERTEX < _linePoints.length) && (_pointIndex * COORDINATES_PER_VERTEX + 2 < _linePoints.length)) {
                try {
                    if (_pointIndex < _vertexCount)
                        _linePoints[_pointIndex * COORDINATES_PER_VERTEX] = (float) x;

                    if (_pointIndex < _vertexCount)
                        _linePoints[_pointIndex * COORDINATES_PER_VERTEX + 1] = (float) y;

                    if (_pointIndex < _vertexCount)
                        _linePoints[_pointIndex * COORDINATES_PER_VERTEX + 2] = (float) z;

                    _pointIndex++;
                } catch (Exception e) {
                }

            }
        }
    }

    public void prepareToDraw() {
        synchronized (_lock) {
            try {
                _vertexBuffer.clear();
                // Blanks the whole buffer first, so anything past the current vertices is zero
                // rather than data from an earlier, longer upload.
                _vertexBuffer.put(_clearBuffer, 0, _clearBuffer.length);
                _vertexBuffer.position(0);
            } catch (Exception e){}
        }

        synchronized (_lock) {
            try {
                _vertexBuffer.clear();
                // Copies only _pointIndex vertices (e.g. 4 vertices put 12 floats), then resets
                // the position to 0 for reading.
                _vertexBuffer.put(_linePoints, 0, _pointIndex * COORDINATES_PER_VERTEX);
                _vertexBuffer.position(0);
            } catch (Exception e){}
        }
    }

    public void setColor(float red, float green, float blue, float alpha) {
        _color[0] = red;
        _color[1] = green;
        _color[2] = blue;
        _color[3] = alpha;
    }

    public void setColor(Color4f value) {
        _color[0] = value.red;
        _color[1] = value.green;
        _color[2] = value.blue;
        _color[3] = value.alpha;
    }

    public void setLineWidth(int value) {
        _lineWidth = value;
    }

    /**
     * Packs the colour into an ARGB int, truncating each channel. For example, red 1.0, green 0.5,
     * blue 0 and alpha 1.0 give 255, 127 (0.5 × 255 = 127.5 truncated) and 0 with alpha 255, i.e.
     * 0xFFFF7F00. The result is negative whenever alpha is 128 or more.
     */
    public int getColor() {
        int red = (int)(_color[0] * 255.0f);
        int green = (int)(_color[1] * 255.0f);
        int blue = (int)(_color[2] * 255.0f);
        int alpha = (int)(_color[3] * 255.0f);

        return (alpha << 24) + (red << 16) + (green << 8) + blue;
    }

    public int getLineWidth() {
        return _lineWidth;
    }

    /**
     * Returns the live array, so changing it changes the model's colour.
     */
    public float[] getFloatColor() {
        return _color;
    }

    /**
     * The capacity in vertices, not the number of vertices written.
     */
    public int getVertexCount() {
        return _vertexCount;
    }

    public int getVertexStride() {
        return _vertexStride;
    }

    public FloatBuffer getVertexBuffer() {
        return _vertexBuffer;
    }
}
