/*
 * Draws axis-aligned rectangles, each in its own colour. addPolygon turns two opposite corners
 * into six vertices that form two triangles, and stores the colour. draw issues one six-vertex
 * glDrawArrays per stored colour, so the vertex order alone defines the triangles and the
 * inherited index list plays no part.
 */
package com.talnelia.ssa.drawing.renderers.shapes;

import android.opengl.GLES20;

import com.talnelia.ssa.drawing.data.PointD;
import com.talnelia.ssa.drawing.renderers.utils.GlUtil;

import java.util.ArrayList;

public class GlPolygonArray extends GlMarkerPolygonFigure {

    protected short _figureCount;
    protected ArrayList<Integer> _colors = new ArrayList<Integer>();

    public GlPolygonArray(int pointCount) {
        super(pointCount);
    }

    public void clear() {
        super.clear();

        _colors.clear();
        _figureCount = 0;
    }

    public void addPolygon(PointD point1, PointD point2, int color) {
        // The corners go (x1,y1),(x1,y2),(x2,y2), then (x1,y1),(x2,y2),(x2,y1), so the two
        // triangles share the diagonal from point1 to point2. Rectangle i thus occupies vertices
        // 6i to 6i+5, which draw depends on.
        addVertexes(point1.x, point1.y, 0);
        addVertexes(point1.x, point2.y, 0);
        addVertexes(point2.x, point2.y, 0);

        addVertexes(point1.x, point1.y, 0);
        addVertexes(point2.x, point2.y, 0);
        addVertexes(point2.x, point1.y, 0);

        _colors.add(color);

        _figureCount ++;
    }

    public void draw(float[] mvpMatrix){
        GLES20.glUseProgram(_glProgram);
        _positionHandle = GLES20.glGetAttribLocation(_glProgram, "vPosition");

        GLES20.glEnableVertexAttribArray(_positionHandle);

        GLES20.glVertexAttribPointer(_positionHandle, COORDINATES_PER_VERTEX, GLES20.GL_FLOAT, false, _vertexStride, _vertexBuffer);

        _colorHandle = GLES20.glGetUniformLocation(_glProgram, "vColor");

        // An exception ends the loop and leaves later rectangles undrawn, but the attribute array
        // is still disabled afterwards.
        try {
            for (int i=0;i<_colors.size();i++) {
                float[] color = GlUtil.getColor(_colors.get(i));

                GLES20.glUniform4fv(_colorHandle, 1, color, 0);
                _mvpMatrixHandle = GLES20.glGetUniformLocation(_glProgram, "uMVPMatrix");
                GlUtil.checkGlError("glGetUniformLocation");

                GLES20.glUniformMatrix4fv(_mvpMatrixHandle, 1, false, mvpMatrix, 0);
                GlUtil.checkGlError("glUniformMatrix4fv");

                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, i*6, 6);
            }
        } catch(Exception ex) {}

        GLES20.glDisableVertexAttribArray(_positionHandle);
    }
}
