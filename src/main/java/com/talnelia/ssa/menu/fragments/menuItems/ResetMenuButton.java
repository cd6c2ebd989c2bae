/*
 * Reset button type adding nothing to FragmentMenuButton beyond construction.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.content.Context;

public class ResetMenuButton extends FragmentMenuButton {
    public ResetMenuButton(Context context) {
        super(context);
    }
}
