/*
 * A menu row that changes height with an animation when it is selected or deselected. It grows
 * from one row height to two, then shrinks back. It can also call a no-argument SettingsManager
 * method by name and then refresh its value.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.managers.SettingsManager;

import java.lang.reflect.Method;

public class MultiLineLabelValueMenuItem extends LabelValueMenuItem {
    /**
     * These defaults are replaced in the constructor by values taken from resources.
     */
    protected int _from = 45;
    protected int _to = 90;
    protected Boolean _needClose;

    public MultiLineLabelValueMenuItem(Context context) {
        super(context);
        this._from = (int) context.getResources().getDimension(R.dimen.multi_line_label_menu_item_height);
        // The cast applies before the multiplication, so the truncated height is doubled; for
        // example, 45.6 px becomes 45, so _to is 90.
        this._to = (int) context.getResources().getDimension(R.dimen.multi_line_label_menu_item_height) * 2;
        this._needClose = false;
    }

    @Override
    public void setSelected(boolean selected) {
        // Only a real change of state starts an animation, so repeated calls with the same value
        // do not animate again.
        if (this._isSelected != selected) {
            this._isSelected = selected;
            if (selected) {
                this.setBackgroundResource(R.drawable.border_selected);
                openInput();
            } else {
                this.setBackgroundResource(R.drawable.border);
                closeInput();
            }
        }
    }

    protected void openInput() {
        // Animates the row height over 200 ms from _from up to _to. Each frame writes the height
        // into the layout params and requests a new layout. The item must already have layout
        // params.
        ValueAnimator va = ValueAnimator.ofInt(_from, _to);
        va.setDuration(200);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                if (value != null) {
                    MultiLineLabelValueMenuItem.this.getLayoutParams().height = value;
                    MultiLineLabelValueMenuItem.this.requestLayout();
                }
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // The end of the animation is reported through animationEnd, which does nothing
                // here; subclasses may override it.
                MultiLineLabelValueMenuItem.this.animationEnd();
            }
        });
        va.start();
    }

    protected void closeInput() {
        // The reverse of openInput: the height goes from _to back down to _from.
        ValueAnimator va = ValueAnimator.ofInt(_to, _from);
        va.setDuration(200);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                if (value != null) {
                    MultiLineLabelValueMenuItem.this.getLayoutParams().height = value;
                    MultiLineLabelValueMenuItem.this.requestLayout();
                }
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                MultiLineLabelValueMenuItem.this.animationEnd();
            }
        });
        va.start();
    }

    protected void animationEnd() {
    }

    protected void callMethod(String methodName) {
        Method methodToFind = null;
        try {
            // getMethod finds only public no-argument methods. If the name is unknown,
            // methodToFind stays null and nothing happens.
            methodToFind = SettingsManager.class.getMethod(methodName, (Class[]) null);
        } catch (Exception ignored) {
        }
        if (methodToFind != null) {
            try {
                methodToFind.invoke(_settingsManager, (Object[]) null);
                // updateValue runs only if the call succeeded; any exception skips the refresh
                // without a sign.
                updateValue();
            } catch (Exception ignored) {
            }
        }
    }
}
