/*
 * Button that carries the PageItemModel it stands for in a public field; both constructors pass
 * straight through to AppCompatButton.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.talnelia.ssa.lib.menu.models.PageItemModel;

public class MenuButton extends AppCompatButton
{
    public PageItemModel model;

    public MenuButton(Context context)
    {
        super(context);
    }

    public MenuButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
}
