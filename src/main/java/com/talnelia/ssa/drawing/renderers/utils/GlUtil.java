package com.talnelia.ssa.drawing.renderers.utils;

import android.opengl.GLES20;

/**
 * Shared GL helpers and the shader programs of the current GL context. All calls belong on the GL
 * thread with a current context.
 */
public class GlUtil {
    /**
     * Text program built by UIRenderer on each new context; GlFontLabelManager draws with it.
     */
    public static int sp_Text;

    /**
     * Image program; 0 (no program) until one is built.
     */
    public static int sp_Image;

    /**
     * Creates and compiles a shader of the given type (GL_VERTEX_SHADER or GL_FRAGMENT_SHADER)
     * and returns its handle.
     */
    public static int loadShader(int type, String shaderCode) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * Splits an ARGB colour packed as (a << 24) + (r << 16) + (g << 8) + b into {r, g, b, a} in
     * 0..1, as glUniform4fv takes it.
     */
    public static float[] getColor(int argb) {
        return new float[]{
                ((argb >> 16) & 0xFF) / 255.0f,
                ((argb >> 8) & 0xFF) / 255.0f,
                (argb & 0xFF) / 255.0f,
                ((argb >>> 24) & 0xFF) / 255.0f};
    }

    /**
     * Throws a RuntimeException naming the operation when GL has recorded an error since the last
     * check.
     */
    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(op + ": glError " + error);
        }
    }
}
