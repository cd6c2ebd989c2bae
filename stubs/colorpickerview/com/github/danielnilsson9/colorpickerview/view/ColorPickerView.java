/*
 * Stand-in for the ColorPickerView library (com.github.danielnilsson9.colorpickerview), which no
 * registry here serves; written for this project with only the members the app uses.
 */
package com.github.danielnilsson9.colorpickerview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour picker: a saturation/value square (saturation left to right, value top to bottom) beside
 * a hue bar. A touch sets the part under it and reports the new colour to the listener; the alpha
 * of the colour last set is kept.
 */
public class ColorPickerView extends View {

    /**
     * Receives each colour the user or setColor(color, true) picks.
     */
    public interface OnColorChangedListener {
        void onColorChanged(int newColor);
    }

    private static final float HUE_BAR_WIDTH_DP = 30;
    private static final float SPACING_DP = 10;

    private final float _density;
    private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF _svRect = new RectF();
    private final RectF _hueRect = new RectF();
    private final float[] _hsv = {0, 0, 1};
    /**
     * Alpha can only come from the last setColor call, because this stub has no alpha slider; the
     * library's ColorPickerView can show one and let the user change alpha by touch.
     */
    private int _alpha = 0xFF;
    private boolean _touchInHueBar;
    private OnColorChangedListener _listener;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _density = context.getResources().getDisplayMetrics().density;
        _markerPaint.setStyle(Paint.Style.STROKE);
        _markerPaint.setStrokeWidth(2 * _density);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        _listener = listener;
    }

    /**
     * Shows the colour; with callback true the listener hears of it too.
     */
    public void setColor(int color, boolean callback) {
        _alpha = Color.alpha(color);
        Color.colorToHSV(color, _hsv);
        invalidate();
        if (callback && _listener != null) {
            _listener.onColorChanged(getColor());
        }
    }

    public int getColor() {
        return Color.HSVToColor(_alpha, _hsv);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        float hueLeft = width - getPaddingRight() - HUE_BAR_WIDTH_DP * _density;
        _hueRect.set(hueLeft, getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
        _svRect.set(getPaddingLeft(), getPaddingTop(), hueLeft - SPACING_DP * _density, height - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int hueColor = Color.HSVToColor(new float[]{_hsv[0], 1, 1});
        _paint.setShader(new LinearGradient(_svRect.left, 0, _svRect.right, 0, Color.WHITE, hueColor, Shader.TileMode.CLAMP));
        canvas.drawRect(_svRect, _paint);
        _paint.setShader(new LinearGradient(0, _svRect.top, 0, _svRect.bottom, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
        canvas.drawRect(_svRect, _paint);

        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{360f - i * 60f, 1, 1});
        }
        _paint.setShader(new LinearGradient(0, _hueRect.top, 0, _hueRect.bottom, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(_hueRect, _paint);
        _paint.setShader(null);

        _markerPaint.setColor(_hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        float x = _svRect.left + _hsv[1] * _svRect.width();
        float y = _svRect.top + (1 - _hsv[2]) * _svRect.height();
        canvas.drawCircle(x, y, 5 * _density, _markerPaint);
        _markerPaint.setColor(Color.BLACK);
        float hueY = _hueRect.top + (1 - _hsv[0] / 360f) * _hueRect.height();
        canvas.drawRect(_hueRect.left, hueY - _density, _hueRect.right, hueY + _density, _markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                _touchInHueBar = event.getX() >= _hueRect.left - SPACING_DP * _density / 2;
                // falls through: the press itself picks a colour
            case MotionEvent.ACTION_MOVE:
                if (_touchInHueBar) {
                    _hsv[0] = 360f * (1 - fraction(event.getY(), _hueRect.top, _hueRect.height()));
                } else {
                    _hsv[1] = fraction(event.getX(), _svRect.left, _svRect.width());
                    _hsv[2] = 1 - fraction(event.getY(), _svRect.top, _svRect.height());
                }
                invalidate();
                if (_listener != null) {
                    _listener.onColorChanged(getColor());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private static float fraction(float position, float start, float length) {
        return Math.max(0, Math.min(1, (position - start) / length));
    }
}
