/*
 * Base GLSurfaceView renderer that ties a SaveGraphComponent model to GL surface events.
 * initGraphModel must run before the surface is created. onSurfaceCreated reads the model's
 * background colour, sets the clear colour and builds the textured program. onSurfaceChanged
 * writes the new size into the model, builds a pixel-space projection-view matrix for it and asks
 * it to recalculate margins. With no model, every callback except the frame clear does nothing,
 * and the size getters return 0.
 */
package com.talnelia.ssa.drawing.renderers;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.talnelia.ssa.drawing.renderers.utils.GlUtil;
import com.talnelia.ssa.lib.drawing.data.Color4f;
import com.talnelia.ssa.lib.drawing.graphComponent.SaveGraphComponent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class UIRenderer implements GLSurfaceView.Renderer {

    /**
     * Package-visible and null until initGraphModel; every method here checks it before use.
     */
    SaveGraphComponent _graphModel;
    protected Context _context;

    UIRenderer(Context context) {
        _context = context;
    }

    public void initGraphModel(SaveGraphComponent graphModel) {
        _graphModel = graphModel;
    }

    @Override
    public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
        if (_graphModel != null) {
            Color4f color = _graphModel.getBackgroundColor();
            GLES20.glClearColor(color.red, color.green, color.blue, color.alpha);

            initGL();
        }
    }

    /**
     * Builds the texture program and leaves it current. Its handle goes into the static
     * GlUtil.sp_Text, so other code can draw with the same program.
     */
    private void initGL() {
        // Разрешаем прозрачность
        GLES20.glEnable(GLES20.GL_BLEND);
        // A source factor of GL_ONE expects colours already multiplied by alpha, which is why the
        // fragment shader scales rgb by v_Color.a.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);



        // Создаем "Vertex Shader"
        final String textureVertexShader =
                "uniform mat4 uMVPMatrix;"
                        + "attribute vec4 vPosition;"
                        + "attribute vec4 a_Color;"
                        + "attribute vec2 a_texCoord;"
                        + "varying vec4 v_Color;"
                        + "varying vec2 v_texCoord;"
                        + "void main() {"
                        + "  gl_Position = uMVPMatrix * vPosition;"
                        +"  v_texCoord = a_texCoord;"
                        + "  v_Color = a_Color;"
                        + "}";




        // Создаем "Fragment Shader" для Текста.
        final String textureFragmentShader =
                "precision mediump float;"
                        // Получаем содержащую цвет вершинного шейдера переменную
                        + "varying vec4 v_Color;"
                        + "varying vec2 v_texCoord;"
                        + "uniform sampler2D s_texture;"
                        + "void main() {"
                        + "  gl_FragColor = texture2D( s_texture, v_texCoord ) * v_Color;"
                        + "  gl_FragColor.rgb *= v_Color.a;"
                        + "}";

        // Загружаем ранее написанный код вершинного шейдера
        int vertexShader = GlUtil.loadShader(GLES20.GL_VERTEX_SHADER,
                textureVertexShader);

        // Загружаем ранее написанный код фрагментного шейдера.
        int fragmentShader = GlUtil.loadShader(GLES20.GL_FRAGMENT_SHADER,
                textureFragmentShader);
        // Создаем пустой объект OpenGL ES Program
        GlUtil.sp_Text = GLES20.glCreateProgram();

        // Добавление в пустой объект OpenGL ES Program вершинного шейдера
        GLES20.glAttachShader(GlUtil.sp_Text, vertexShader);
// Добавление в пустой объект OpenGL ES Program фрагментного шейдера
        GLES20.glAttachShader(GlUtil.sp_Text, fragmentShader);
// Connect attributes and uniforms.
        GLES20.glLinkProgram(GlUtil.sp_Text);

        GLES20.glUseProgram( GlUtil.sp_Text );

    }

    @Override
    public void onSurfaceChanged(GL10 glUnused, int width, int height) {
        if (_graphModel != null) {
            // Устанавливаем основные параметры графика (ширина, высота)
            _graphModel.setWidth(width);
            _graphModel.setHeight(height);

            GLES20.glViewport(0, 0, width, height);

            float[] projectionMatrix = new float[16];
            float[] viewMatrix = new float[16];
            float[] PVMatrix = new float[16];

            for (int i = 0; i < projectionMatrix.length; i++) {
                projectionMatrix[i] = 0;
                viewMatrix[i] = 0;
                PVMatrix[i] = 0;
            }

            // Maps x 0..width and y 0..height to clip space with the origin at the bottom left, so
            // vertices are given in pixels. For example, with width 800, x=400 lands at clip x 0.
            // View-space depth runs from 0 to 50.
            Matrix.orthoM(projectionMatrix, 0, 0.0f, width, 0.0f, height, 0, 50);
            // The eye sits at z=1, looking at the origin with y up, so a vertex at z=0 lies at
            // distance 1, inside the 0..50 depth range.
            Matrix.setLookAtM(viewMatrix, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0);
            Matrix.multiplyMM(PVMatrix, 0, projectionMatrix, 0, viewMatrix, 0);

            // The model keeps the product, projection times view, for later drawing calls.
            _graphModel.setProjectionAndViewMatrix(PVMatrix);

            // Runs only after the new width and height are stored in the model.
            recalculateMargin();
        }
    }

    /**
     * Clears only the colour buffer.
     */
    @Override
    public void onDrawFrame(GL10 glUnused) {
        // зачищаем экран
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    /*
     * Методы жизненного цикла Activity
     */
    public void onPause() {
    }

    public void onResume() {
    }

    private void recalculateMargin() {
        if (_graphModel != null)
            _graphModel.recalculateMargin();
    }

    /*
     * Методы конфигурации
     */
    public void setBackgroundColor(Color4f color) {
        // Only updates the model. In this class the clear colour is read from the model only in
        // onSurfaceCreated, so a change shows once the surface is created again.
        if (_graphModel != null)
            _graphModel.setBackgroundColor(color);
    }



    public void setWidth(int value) {
        if (_graphModel != null)
            _graphModel.setWidth(value);
    }

    /**
     * Returns 0 when no model has been set.
     */
    public int getWidth() {
        return _graphModel == null ? 0 : _graphModel.getWidth();
    }

    public void setHeight(int value) {
        if (_graphModel != null)
            _graphModel.setHeight(value);
    }

    public int getHeight() {
        return _graphModel == null ? 0 : _graphModel.getHeight();
    }
}
