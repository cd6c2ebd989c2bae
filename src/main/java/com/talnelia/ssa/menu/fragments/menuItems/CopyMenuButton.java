/*
 * A FragmentMenuButton subtype that only passes its context to the base constructor.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.content.Context;

public class CopyMenuButton extends FragmentMenuButton
{
    //===== CONSTRUCTOR =====

    public CopyMenuButton(Context context)
    {
        super(context);
    }
}
