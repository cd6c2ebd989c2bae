/*
 * Stand-in for the ColorPickerView library (com.github.danielnilsson9.colorpickerview), which no
 * registry here serves; written for this project with only the members the app uses.
 */
package com.github.danielnilsson9.colorpickerview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Swatch filled with one colour inside a thin grey border.
 */
public class ColorPanelView extends View {
    private final Paint _paint = new Paint();
    private final float _borderWidth;
    private int _color = Color.BLACK;

    public ColorPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _borderWidth = context.getResources().getDisplayMetrics().density;
    }

    public void setColor(int color) {
        _color = color;
        invalidate();
    }

    public int getColor() {
        return _color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        _paint.setColor(Color.GRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), _paint);
        _paint.setColor(_color);
        canvas.drawRect(_borderWidth, _borderWidth, getWidth() - _borderWidth, getHeight() - _borderWidth, _paint);
    }
}
