package com.talnelia.ssa.drawing.renderers.shapes;

import android.opengl.GLES20;

import com.talnelia.ssa.drawing.renderers.utils.GlUtil;
import com.talnelia.ssa.lib.drawing.graphComponent.managers.interfaces.IGLShapesRenderer;
import com.talnelia.ssa.lib.drawing.shapes.GraphPolygonLineModel;
import com.talnelia.ssa.lib.drawing.shapes.MarkerPolygonFigureModel;
import com.talnelia.ssa.lib.drawing.shapes.PolygonArrayModel;
import com.talnelia.ssa.lib.drawing.shapes.PolygonLineModel;
import com.talnelia.ssa.lib.utils.log.Log;

import java.util.ArrayList;

/**
 * Draws flat-colored shapes with one shared program. init must run on the GL thread with a current
 * context before any draw call.
 */
public class GLShapesRenderer implements IGLShapesRenderer {
    protected final static String TAG = GLShapesRenderer.class.getSimpleName();

    private int _glProgram;


    public void init() {
        // Создаем "Vertex Shader" для используемых нами примитивов.
        String vertexShader =
                "uniform mat4 uMVPMatrix;"
                        + "attribute vec4 vPosition;"
                        + "void main() {"
                        + "  gl_Position = uMVPMatrix * vPosition;"
                        + "}";

        // Создаем "Fragment Shader" для Примитивов.
        String fragmentShader =
                "precision mediump float;"
                        + "uniform vec4 vColor;"
                        + "void main() {"
                        + "  gl_FragColor = vColor;"
                        + "}";

        // Vertices carry position only. Color comes from the vColor uniform, so each draw call
        // uses a single color.
        int sh_VERTEX = GlUtil.loadShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        int sh_FRAGMENT = GlUtil.loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

        // Создаем пустой объект OpenGL ES Program
        _glProgram = GLES20.glCreateProgram();

        // Добавление в пустой объект OpenGL ES Program вершинного шейдера
        GLES20.glAttachShader(_glProgram, sh_VERTEX);

        // Добавление в пустой объект OpenGL ES Program фрагментного шейдера.
        GLES20.glAttachShader(_glProgram, sh_FRAGMENT);

        // Связывание атрибутов и юниформ (uniform).
        GLES20.glLinkProgram(_glProgram);
    }

    /**
     * Line width is set per call and reset to 1 afterwards, so later draws do not inherit a wide
     * line.
     */
    @Override
    public void drawPolygonLineModel(float[] projectionAndViewMatrix, PolygonLineModel polygonLineModel) {
        // Задаем ширину линии.
        GLES20.glLineWidth(polygonLineModel.getLineWidth());

        GLES20.glUseProgram(_glProgram);

        // Берем дескриптор свойств фигуры.
        int mPositionHandle = GLES20.glGetAttribLocation(_glProgram, "vPosition");

        // Активируем наш набор данных.
        GLES20.glEnableVertexAttribArray(mPositionHandle);

        // Задаем данные для измерений.
        GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, polygonLineModel.getVertexStride(), polygonLineModel.getVertexBuffer());

        // Задаем цвет линии.
        int mColorHandle = GLES20.glGetUniformLocation(_glProgram, "vColor");
        // getFloatColor supplies the four floats for vColor, read from offset 0.
        GLES20.glUniform4fv(mColorHandle, 1, polygonLineModel.getFloatColor(), 0);

        // Задаем преобразование в зависимости от разрешения.
        int mMVPMatrixHandle = GLES20.glGetUniformLocation(_glProgram, "uMVPMatrix");
        // The same projection-view matrix from UIRenderer.onSurfaceChanged maps pixel coordinates
        // to clip space.
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, projectionAndViewMatrix, 0);

        // Рисуем линию.
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, polygonLineModel.getVertexCount());

        // Запрещаем работу с данными.
        GLES20.glDisableVertexAttribArray(mPositionHandle);

        // Ширина линии по умолчанию.
        GLES20.glLineWidth(1);
    }

    /**
     * Same sequence as drawPolygonLineModel: three floats per vertex with the model's stride, then
     * a reset of the line width to 1.
     */
    @Override
    public void drawGraphPolygonLineModel(float[] projectionAndViewMatrix, GraphPolygonLineModel graphPolygonLineModel) {
        // Задаем ширину линии.
        GLES20.glLineWidth(graphPolygonLineModel.getLineWidth());

        GLES20.glUseProgram(_glProgram);

        // Берем дескриптор свойств фигуры.
        int mPositionHandle = GLES20.glGetAttribLocation(_glProgram, "vPosition");

        // Активируем наш набор данных.
        GLES20.glEnableVertexAttribArray(mPositionHandle);

        // Задаем данные для измерений.
        GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, graphPolygonLineModel.getVertexStride(), graphPolygonLineModel.getVertexBuffer());

        // Задаем цвет линии.
        int mColorHandle = GLES20.glGetUniformLocation(_glProgram, "vColor");
        GLES20.glUniform4fv(mColorHandle, 1, graphPolygonLineModel.getFloatColor(), 0);

        // Задаем преобразование в зависимости от разрешения.
        int mMVPMatrixHandle = GLES20.glGetUniformLocation(_glProgram, "uMVPMatrix");
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, projectionAndViewMatrix, 0);

        // Рисуем линию.
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, graphPolygonLineModel.getVertexCount());

        // Запрещаем работу с данными.
        GLES20.glDisableVertexAttribArray(mPositionHandle);

        // Ширина линии по умолчанию.
        GLES20.glLineWidth(1);
    }

    @Override
    public void drawMarkerPolygonFigureModel(float[] projectionAndViewMatrix, MarkerPolygonFigureModel markerPolygonFigureModel) {
        GLES20.glUseProgram(_glProgram);

        // Берем дескриптор свойств фигуры.
        int mPositionHandle = GLES20.glGetAttribLocation(_glProgram, "vPosition");

        // Активируем наш набор данных.
        GLES20.glEnableVertexAttribArray(mPositionHandle);

        // Задаем данные для измерений.
        GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, markerPolygonFigureModel.getVertexStride(), markerPolygonFigureModel.getVertexBuffer());

        // Задаем цвет меток.
        int mColorHandle = GLES20.glGetUniformLocation(_glProgram, "vColor");
        // If color conversion or drawing throws, the exception is only logged, and the attribute
        // array below is still disabled.
        try {
            float[] color = GlUtil.getColor(markerPolygonFigureModel.getColor());

            GLES20.glUniform4fv(mColorHandle, 1, color, 0);

            // Задаем преобразование в зависимости от разрешения.
            int mMVPMatrixHandle = GLES20.glGetUniformLocation(_glProgram, "uMVPMatrix");
            GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, projectionAndViewMatrix, 0);

            // Рисуем метки.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, markerPolygonFigureModel.getVertexCount());
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }

        // Запрещаем работу с данными.
        GLES20.glDisableVertexAttribArray(mPositionHandle);
    }

    @Override
    public void drawPolygonArrayModel(float[] projectionAndViewMatrix, PolygonArrayModel polygonArrayModel) {
        GLES20.glUseProgram(_glProgram);

        // Берем дескриптор свойств фигуры.
        int mPositionHandle = GLES20.glGetAttribLocation(_glProgram, "vPosition");

        // Активируем наш набор данных.
        GLES20.glEnableVertexAttribArray(mPositionHandle);

        // Задаем данные для измерений.
        GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, polygonArrayModel.getVertexStride(), polygonArrayModel.getVertexBuffer());

        // Задаем цвет измерений.
        int mColorHandle = GLES20.glGetUniformLocation(_glProgram, "vColor");
        // Each color entry draws exactly 6 vertices (two triangles). The buffer must hold 6 ×
        // colors.size() vertices; entry 2, for example, uses vertices 12 to 17.
        try {
            ArrayList<Integer> colors = polygonArrayModel.getColors();
            for (int i = 0; i < colors.size(); i++) {
                float[] color = GlUtil.getColor(colors.get(i));

                GLES20.glUniform4fv(mColorHandle, 1, color, 0);

                // Задаем преобразование в зависимости от разрешения.
                int mMVPMatrixHandle = GLES20.glGetUniformLocation(_glProgram, "uMVPMatrix");
                // GL errors are checked only in this method, after the uniform lookup and upload.
                GlUtil.checkGlError("glGetUniformLocation");
                GLES20.glUniformMatrix4fv( mMVPMatrixHandle, 1, false, projectionAndViewMatrix, 0);
                GlUtil.checkGlError("glUniformMatrix4fv");

                // Рисуем фигуру.
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, i * 6, 6);
            }
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }

        // Запрещаем работу с данными.
        GLES20.glDisableVertexAttribArray(mPositionHandle);
    }
}
