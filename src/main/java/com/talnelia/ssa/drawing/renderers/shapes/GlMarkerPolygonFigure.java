/*
 * Draws filled six-vertex figures with indexed triangles. addPolygonFigure appends the six
 * vertices to the parent's buffer and records, in _drawOrder, four triangles that fan out from the
 * figure's first vertex. prepareToDraw uploads both the vertices and the indices. draw then issues
 * one glDrawElements over the indices written so far, and clear resets both counters along with
 * the parent's vertices.
 */
package com.talnelia.ssa.drawing.renderers.shapes;

import android.opengl.GLES20;

import com.talnelia.ssa.drawing.data.PointD;
import com.talnelia.ssa.drawing.renderers.utils.GlUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class GlMarkerPolygonFigure extends GlPolygonLine {

    /**
     * Hides the parent's _pointIndex. addVertexes advances the parent's counter, while this one
     * is the first vertex of the next figure.
     */
    protected int _pointIndex=0;

    /**
     * Each figure uses twelve indices for six vertices, two per vertex, so pointCount*3 entries
     * cover every figure that fits in the vertex array.
     */
    protected short _drawOrder[]; // order to draw vertices
    protected ShortBuffer _drawListBuffer;
    protected int _index;
    public GlMarkerPolygonFigure(int pointCount){
        super(pointCount);

        _drawOrder = new short[pointCount*3];
        _index = 0;
        _pointIndex=0;

        // Two bytes per short; glDrawElements reads the indices from this direct, native-order
        // buffer.
        ByteBuffer dlb = ByteBuffer.allocateDirect(_drawOrder.length * 2);
        dlb.order(ByteOrder.nativeOrder());
        _drawListBuffer = dlb.asShortBuffer();
    }

    public void addPolygonFigure(PointD point1, PointD point2, PointD point3, PointD point4, PointD point5, PointD point6) {
        addVertexes(point1.x, point1.y, 0);
        addVertexes(point2.x, point2.y, 0);
        addVertexes(point3.x, point3.y, 0);
        addVertexes(point4.x, point4.y, 0);
        addVertexes(point5.x, point5.y, 0);
        addVertexes(point6.x, point6.y, 0);

        // A fan of four triangles, (0,1,2), (0,2,3), (0,3,4) and (0,4,5), relative to the figure's
        // first vertex. For the second figure, _pointIndex is 6 and _index is 12, which gives
        // 6,7,8,6,8,9,... in slots 12 to 23. GL reads the shorts as unsigned, so vertex numbers up
        // to 65535 survive the cast.
        _drawOrder[_index+0] = (short)_pointIndex;
        _drawOrder[_index+1] = (short)(_pointIndex+1);
        _drawOrder[_index+2] = (short)(_pointIndex+2);

        _drawOrder[_index+3] = (short)_pointIndex;
        _drawOrder[_index+4] = (short)(_pointIndex+2);
        _drawOrder[_index+5] = (short)(_pointIndex+3);

        _drawOrder[_index+6] = (short)_pointIndex;
        _drawOrder[_index+7] = (short)(_pointIndex+3);
        _drawOrder[_index+8] = (short)(_pointIndex+4);

        _drawOrder[_index+9] = (short)_pointIndex;
        _drawOrder[_index+10] = (short)(_pointIndex+4);
        _drawOrder[_index+11] = (short)(_pointIndex+5);

        _index += 12;
        _pointIndex += 6;
    }


    public void clear() {
        super.clear();

        _index = 0;
        _pointIndex=0;
    }

    public void prepareToDraw() {
        super.prepareToDraw();

        synchronized(_lock) {
            // Copies the whole index array, including unused zero entries. draw limits the count
            // to _index.
            _drawListBuffer.clear();
            _drawListBuffer.put(_drawOrder);
            _drawListBuffer.position(0);
        }
    }

    /**
     * The element count is _index, the number of indices written so far. With no figures
     * added, nothing is drawn.
     */
    public void draw(float[] mvpMatrix){
        // Sets no line width, since everything here is drawn as filled triangles.
        GLES20.glUseProgram(_glProgram);
        _positionHandle = GLES20.glGetAttribLocation(_glProgram, "vPosition");

        GLES20.glEnableVertexAttribArray(_positionHandle);

        GLES20.glVertexAttribPointer(_positionHandle, COORDINATES_PER_VERTEX, GLES20.GL_FLOAT, false, _vertexStride, _vertexBuffer);

        _colorHandle = GLES20.glGetUniformLocation(_glProgram, "vColor");
        GLES20.glUniform4fv(_colorHandle, 1, _color, 0);

        _mvpMatrixHandle = GLES20.glGetUniformLocation(_glProgram, "uMVPMatrix");
        GlUtil.checkGlError("glGetUniformLocation");

        GLES20.glUniformMatrix4fv(_mvpMatrixHandle, 1, false, mvpMatrix, 0);
        GlUtil.checkGlError("glUniformMatrix4fv");

        //draw with orders
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, _index, GLES20.GL_UNSIGNED_SHORT, _drawListBuffer);

        GLES20.glDisableVertexAttribArray(_positionHandle);
    }


}
