/*
 * Stand-in for the material-menu library (com.balysv.materialmenu), which no registry here
 * serves; written for this project with only the members the app uses.
 */
package com.balysv.materialmenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Action bar button that draws a burger (three bars) or a back arrow and morphs between them. The
 * transformation offset runs 0..2: 0 is the burger, 1 the arrow, 2 the burger again.
 */
public class MaterialMenuView extends View {
    private static final long ANIMATION_DURATION_MS = 300;
    // Line end points {x1, y1, x2, y2} in dp from the centre, for the burger and the arrow.
    private static final float[][] BURGER = {{-9, -6, 9, -6}, {-9, 0, 9, 0}, {-9, 6, 9, 6}};
    private static final float[][] ARROW = {{-8, 0, -1, -7}, {-8, 0, 8, 0}, {-8, 0, -1, 7}};

    private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float _density;
    private float _offset;
    private ValueAnimator _animator;

    public MaterialMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _density = context.getResources().getDisplayMetrics().density;
        _paint.setColor(Color.WHITE);
        _paint.setStrokeWidth(2 * _density);
        _paint.setStrokeCap(Paint.Cap.SQUARE);
    }

    /**
     * Shows the icon part-way through the transformation; offset is clamped to 0..2. Stops a
     * running animation.
     */
    public void setTransformationOffset(MaterialMenuDrawable.AnimationState animationState, float offset) {
        if (_animator != null) {
            _animator.cancel();
        }
        _offset = Math.max(0, Math.min(2, offset));
        invalidate();
    }

    /**
     * Animates from the icon shown now to the given one.
     */
    public void animatePressedState(MaterialMenuDrawable.IconState state) {
        float target = state == MaterialMenuDrawable.IconState.ARROW ? 1 : (_offset > 1 ? 2 : 0);
        if (_animator != null) {
            _animator.cancel();
        }
        _animator = ValueAnimator.ofFloat(_offset, target);
        _animator.setDuration(ANIMATION_DURATION_MS);
        _animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                _offset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        _animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float arrow = _offset <= 1 ? _offset : 2 - _offset;
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        for (int line = 0; line < BURGER.length; line++) {
            float[] p = new float[4];
            for (int i = 0; i < 4; i++) {
                p[i] = (BURGER[line][i] + (ARROW[line][i] - BURGER[line][i]) * arrow) * _density;
            }
            canvas.drawLine(centerX + p[0], centerY + p[1], centerX + p[2], centerY + p[3], _paint);
        }
    }
}
