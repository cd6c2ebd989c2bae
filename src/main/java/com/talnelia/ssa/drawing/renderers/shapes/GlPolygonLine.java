/*
 * Base class for the GL shapes. It keeps vertices as x, y, z floats in a fixed-size array,
 * compiles a flat-colour shader program, and draws the vertices as GL_LINES segments. Callers add
 * vertices with addVertexes, copy them into the direct vertex buffer with prepareToDraw, then call
 * draw with a model-view-projection matrix, and call clear to start over. _lock guards the array
 * and the write index across the adding, clearing and uploading methods.
 */
package com.talnelia.ssa.drawing.renderers.shapes;

import android.opengl.GLES20;

import com.talnelia.ssa.drawing.data.Color4f;
import com.talnelia.ssa.drawing.data.PointD;
import com.talnelia.ssa.drawing.renderers.utils.GlUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class GlPolygonLine {
    protected FloatBuffer _vertexBuffer;
    /**
     * Three floats per vertex; _pointIndex is the next free vertex slot.
     */
    protected float[] _linePoints;
    /**
     * All zeros; prepareToDraw copies it over the whole vertex buffer first.
     */
    protected float[] _clearBuffer;
    protected final int _vertexCount;
    protected final int _vertexStride;

    // Vertex数は3D（X, Y, Z）
    protected static final int COORDINATES_PER_VERTEX = 3;
    protected final Lock _lock = new ReentrantLock();

    protected float[] _color;
    protected int _lineWidth;
    protected int _pointIndex;

    protected int _glProgram;

    protected int _positionHandle;
    protected int _colorHandle;
    protected int _mvpMatrixHandle;

    /**
     * Makes GLES20 calls, so it needs a current GL context on the calling thread.
     */
    public GlPolygonLine(int pointCount) {
        _color = new float[] {0.0f, 0.0f, 0.0f, 1.0f};

        // 座標情報（COORDINATES_PER_VERTEX * 4）×float(4byte)
        _vertexStride = COORDINATES_PER_VERTEX * 4;

        _linePoints = new float[pointCount*3];
        _clearBuffer = new float[pointCount*3];

        for (int i=0;i<_clearBuffer.length;i++)
            _clearBuffer[i] = 0;

        _vertexCount = pointCount;
        _pointIndex = 0;
        _lineWidth = 1;

        // Four bytes per float; glVertexAttribPointer reads from this direct buffer in native byte
        // order.
        ByteBuffer bb = ByteBuffer.allocateDirect(_linePoints.length * 4);
        bb.order(ByteOrder.nativeOrder());
        _vertexBuffer = bb.asFloatBuffer();

        final String vertexShaderCode =
                "uniform mat4 uMVPMatrix;" +
                        "attribute vec4 vPosition;" +
                        "void main() {" +
                        "  gl_Position = uMVPMatrix * vPosition;" +
                        "}";

        final String fragmentShaderCode =
                "precision mediump float;" +
                        "uniform vec4 vColor;" +
                        "void main() {" +
                        "  gl_FragColor = vColor;" +
                        "}";

        int vertexshader = GlUtil.loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        int fragmentshader = GlUtil.loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);

        _glProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(_glProgram, vertexshader);
        GLES20.glAttachShader(_glProgram, fragmentshader);
        GLES20.glLinkProgram(_glProgram);
    }

    public void clear() {
        synchronized(_lock) {
            int pointCount = _linePoints.length;
            // A fresh zero-filled array of the same length replaces the stored vertices.
            _linePoints = new float[pointCount];
            _pointIndex = 0;
        }
    }

    /**
     * Stores a 2D point, with z set to 0.
     */
    public void addVertexes(PointD point) {
        synchronized(_lock) {
            // This holds while _pointIndex is below pointCount; once the array is full, further
            // vertices are dropped without error.
            if (_pointIndex*3 < _linePoints.length
                    && _pointIndex*3+2 < _linePoints.length) {
                try {
                    if (_pointIndex < _vertexCount)
                        _linePoints[_pointIndex * 3] = (float) point.x;
                    if (_pointIndex < _vertexCount)
                        _linePoints[_pointIndex * 3 + 1] = (float) point.y;
                    if (_pointIndex < _vertexCount)
                        _linePoints[_pointIndex * 3 + 2] = (float) 0;
                    _pointIndex++;
                }catch(Exception ex){}
            }
        }
    }

    public void addVertexes(double x, double y, double z) {
        synchronized(_lock) {
            if (_pointIndex*3 < _linePoints.length
                    && _pointIndex*3+2 < _linePoints.length) {
                try {
                    if (_pointIndex < _vertexCount)
                        _linePoints[_pointIndex * 3] = (float) x;
                    if (_pointIndex < _vertexCount)
                        _linePoints[_pointIndex * 3 + 1] = (float) y;
                    if (_pointIndex < _vertexCount)
                        _linePoints[_pointIndex * 3 + 2] = (float) z;

                    _pointIndex++;
                }catch(Exception ex){}
            }
        }
    }

    /**
     * Zeroing the whole buffer first makes vertices past _pointIndex read as the origin, and the
     * second block then copies only the _pointIndex filled vertices. Exceptions in either block
     * are swallowed.
     */
    public void prepareToDraw() {
        synchronized (_lock) {
            try {
                _vertexBuffer.clear();
                _vertexBuffer.put(_clearBuffer, 0, _clearBuffer.length);
                _vertexBuffer.position(0);
            }catch(Exception ex){}
        }
        synchronized(_lock) {
            try {
                _vertexBuffer.clear();
                _vertexBuffer.put(_linePoints, 0, _pointIndex * 3);
                _vertexBuffer.position(0);
            }catch(Exception ex){}
        }
    }

    public void setColor(float r, float g, float b, float alpha) {
        _color[0] = r;
        _color[1] = g;
        _color[2] = b;
        _color[3] = alpha;
    }

    public void setColor(Color4f color4f) {
        _color[0] = color4f.red;
        _color[1] = color4f.green;
        _color[2] = color4f.blue;
        _color[3] = color4f.alpha;
    }

    public void draw(float[] mvpMatrix){
        // The width is reset to 1 after drawing, so the next shape starts from width 1.
        GLES20.glLineWidth(_lineWidth);

        GLES20.glUseProgram(_glProgram);

        _positionHandle = GLES20.glGetAttribLocation(_glProgram, "vPosition");
        GLES20.glEnableVertexAttribArray(_positionHandle);
        GLES20.glVertexAttribPointer(_positionHandle, COORDINATES_PER_VERTEX, GLES20.GL_FLOAT, false, _vertexStride, _vertexBuffer);

        _colorHandle = GLES20.glGetUniformLocation(_glProgram, "vColor");
        GLES20.glUniform4fv(_colorHandle, 1, _color, 0);

        _mvpMatrixHandle = GLES20.glGetUniformLocation(_glProgram, "uMVPMatrix");
        GLES20.glUniformMatrix4fv(_mvpMatrixHandle, 1, false, mvpMatrix, 0);

        // Draws all _vertexCount slots, pairing vertices 0-1, 2-3 and so on. Slots never filled
        // hold zeros from prepareToDraw, so their segments have zero length at the origin.
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, _vertexCount);
        GLES20.glDisableVertexAttribArray(_positionHandle);

        GLES20.glLineWidth(1);
    }

    public void setLineWidth(int lineWidth) {
        _lineWidth = lineWidth;
    }

    /**
     * Scales each component by 255, truncates it and packs the results as ARGB. Example: (1, 0.5,
     * 0, 1) gives r 255, g 127, b 0 and alpha 255, which is 0xFF7F0000; an alpha of 255 makes the
     * int negative.
     */
    public int getColor() {
        int r = (int)(_color[0] * 255.0f);
        int g = (int)(_color[1] * 255.0f);
        int b = (int)(_color[2] * 255.0f);
        int alpha = (int)(_color[3] * 255.0f);

        return (alpha << 24) + (r << 16) + (g << 8) + (b);
    }
}
