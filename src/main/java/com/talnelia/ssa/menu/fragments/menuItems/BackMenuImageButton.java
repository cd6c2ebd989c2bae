package com.talnelia.ssa.menu.fragments.menuItems;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;

import com.talnelia.ssa.lib.menu.models.PageModel;

/**
 * An AppCompat image button with a public PageModel field, null until code sets it, so a model can
 * travel with the view.
 */
public class BackMenuImageButton extends AppCompatImageButton{

    public BackMenuImageButton(Context context) {
        super(context);
    }

    public PageModel model;
}
