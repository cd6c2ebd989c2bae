package com.talnelia.ssa.drawing.labels;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.talnelia.ssa.drawing.renderers.utils.GlUtil;
import com.talnelia.ssa.lib.drawing.graphComponent.managers.interfaces.IFontLabelManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws text labels from a glyph atlas of one asset font and size, as batched textured quads with
 * the text program GlUtil.sp_Text. load and every draw run on the GL thread of the context that
 * built the atlas. Positions and metrics are in the pixel units of the projection matrix: draw puts
 * the bottom-left corner of the text line (getHeight high, getLength long) at x, y.
 */
public class GlFontLabelManager implements IFontLabelManager {
    private static final String CHARS;
    private static final int BATCH_CHARS = 64;
    private static final int FLOATS_PER_VERTEX = 4;
    private static final int FLOATS_PER_CHAR = 6 * FLOATS_PER_VERTEX;

    static {
        StringBuilder chars = new StringBuilder();
        for (char c = ' '; c <= '~'; c++) {
            chars.append(c);
        }
        for (char c = '\u0410'; c <= '\u044F'; c++) {
            chars.append(c);
        }
        CHARS = chars.append("\u0401\u0451\u00B0\u00B5").toString();
    }

    private final AssetManager _assetManager;
    private final float[] _advances = new float[CHARS.length()];
    private final TextureRegion[] _regions = new TextureRegion[CHARS.length()];
    private final float[] _batch = new float[BATCH_CHARS * FLOATS_PER_CHAR];
    private final FloatBuffer _vertexBuffer = ByteBuffer.allocateDirect(_batch.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();

    private int _textureId;
    private float _fontHeight;
    private int _padX, _padY;
    private int _cellWidth, _cellHeight;
    private int _charCount;
    private int _positionHandle, _texCoordHandle;

    public GlFontLabelManager(AssetManager assetManager) {
        _assetManager = assetManager;
    }

    /**
     * Renders the glyphs of the font asset at sizePx into a texture, each in a cell padded by padX
     * and padY pixels. Throws when the asset is not a font.
     */
    public void load(String fontAsset, int sizePx, int padX, int padY) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(sizePx);
        paint.setColor(0xFFFFFFFF);
        paint.setTypeface(Typeface.createFromAsset(_assetManager, fontAsset));

        Paint.FontMetrics metrics = paint.getFontMetrics();
        _fontHeight = (float) Math.ceil(metrics.bottom - metrics.top);
        _padX = padX;
        _padY = padY;

        paint.getTextWidths(CHARS, _advances);
        float maxAdvance = 0;
        for (float advance : _advances) {
            maxAdvance = Math.max(maxAdvance, advance);
        }
        _cellWidth = (int) Math.ceil(maxAdvance) + 2 * padX;
        _cellHeight = (int) _fontHeight + 2 * padY;

        int columns = (int) Math.ceil(Math.sqrt(CHARS.length()));
        int rows = (CHARS.length() + columns - 1) / columns;
        int textureSize = 1;
        while (textureSize < columns * _cellWidth || textureSize < rows * _cellHeight) {
            textureSize *= 2;
        }

        Bitmap bitmap = Bitmap.createBitmap(textureSize, textureSize, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < CHARS.length(); i++) {
            int x = (i % columns) * _cellWidth;
            int y = (i / columns) * _cellHeight;
            canvas.drawText(CHARS, i, i + 1, x + padX, y + padY - metrics.top, paint);
            _regions[i] = new TextureRegion(textureSize, textureSize, x, y, _cellWidth, _cellHeight);
        }

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        _textureId = textures[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _textureId);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
    }

    /**
     * Same as begin(float[], float[]) with the colour given as red, green, blue, alpha.
     */
    @Override
    public void begin(float red, float green, float blue, float alpha, float[] projectionMatrix) {
        begin(new float[]{red, green, blue, alpha}, projectionMatrix);
    }

    /**
     * Starts a batch in colour rgba (0..1) with the projection-view matrix; end draws what is left.
     */
    @Override
    public void begin(float[] rgba, float[] projectionMatrix) {
        GLES20.glUseProgram(GlUtil.sp_Text);
        _positionHandle = GLES20.glGetAttribLocation(GlUtil.sp_Text, "vPosition");
        _texCoordHandle = GLES20.glGetAttribLocation(GlUtil.sp_Text, "a_texCoord");
        int colorHandle = GLES20.glGetAttribLocation(GlUtil.sp_Text, "a_Color");
        GLES20.glDisableVertexAttribArray(colorHandle);
        GLES20.glVertexAttrib4fv(colorHandle, rgba, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(GlUtil.sp_Text, "uMVPMatrix"), 1, false, projectionMatrix, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(GlUtil.sp_Text, "s_texture"), 0);
        _charCount = 0;
    }

    /**
     * Queues text with the bottom-left corner of its line at x, y; characters outside the atlas
     * are drawn as '?'.
     */
    @Override
    public void draw(String text, double x, double y) {
        float penX = (float) x;
        float bottom = (float) y - _padY;
        float top = bottom + _cellHeight;
        for (int i = 0; i < text.length(); i++) {
            int index = indexOf(text.charAt(i));
            if (_charCount == BATCH_CHARS) {
                flush();
            }
            TextureRegion region = _regions[index];
            float left = penX - _padX;
            float right = left + _cellWidth;
            int offset = _charCount * FLOATS_PER_CHAR;
            offset = putVertex(offset, left, bottom, region.u1, region.v2);
            offset = putVertex(offset, right, bottom, region.u2, region.v2);
            offset = putVertex(offset, right, top, region.u2, region.v1);
            offset = putVertex(offset, right, top, region.u2, region.v1);
            offset = putVertex(offset, left, top, region.u1, region.v1);
            putVertex(offset, left, bottom, region.u1, region.v2);
            _charCount++;
            penX += _advances[index];
        }
    }

    /**
     * Draws the queued characters and closes the batch.
     */
    @Override
    public void end() {
        flush();
        GLES20.glDisableVertexAttribArray(_positionHandle);
        GLES20.glDisableVertexAttribArray(_texCoordHandle);
    }

    /**
     * Sum of the character advances: how far draw moves along x for the text.
     */
    @Override
    public float getLength(String text) {
        float length = 0;
        for (int i = 0; i < text.length(); i++) {
            length += _advances[indexOf(text.charAt(i))];
        }
        return length;
    }

    /**
     * getLength plus the cell padding on both sides.
     */
    @Override
    public float getTextWidth(String text) {
        return getLength(text) + 2 * _padX;
    }

    /**
     * Height of a text line, from the lowest to the highest point of the font.
     */
    @Override
    public float getHeight() {
        return _fontHeight;
    }

    /**
     * Height of a glyph cell: getHeight plus the padding above and below.
     */
    @Override
    public float getCharHeight() {
        return _cellHeight;
    }

    private int putVertex(int offset, float x, float y, float u, float v) {
        _batch[offset] = x;
        _batch[offset + 1] = y;
        _batch[offset + 2] = u;
        _batch[offset + 3] = v;
        return offset + FLOATS_PER_VERTEX;
    }

    private void flush() {
        if (_charCount == 0) {
            return;
        }
        _vertexBuffer.clear();
        _vertexBuffer.put(_batch, 0, _charCount * FLOATS_PER_CHAR);
        int stride = FLOATS_PER_VERTEX * 4;
        _vertexBuffer.position(0);
        GLES20.glEnableVertexAttribArray(_positionHandle);
        GLES20.glVertexAttribPointer(_positionHandle, 2, GLES20.GL_FLOAT, false, stride, _vertexBuffer);
        _vertexBuffer.position(2);
        GLES20.glEnableVertexAttribArray(_texCoordHandle);
        GLES20.glVertexAttribPointer(_texCoordHandle, 2, GLES20.GL_FLOAT, false, stride, _vertexBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, _charCount * 6);
        _charCount = 0;
    }

    private static int indexOf(char c) {
        int index = CHARS.indexOf(c);
        return index < 0 ? CHARS.indexOf('?') : index;
    }
}
