/*
 * A compat button that carries the key code it stands for; keyboard fragments assign it when
 * building keys and read it back on clicks.
 */
package com.talnelia.ssa.menu.fragments.components;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class KeyBoardButton extends AppCompatButton {

    public String keyCode;

    public KeyBoardButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
