/*
 * Remove button type adding nothing to FragmentMenuButton beyond construction.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.content.Context;

public class RemoveMenuButton extends FragmentMenuButton {
    public RemoveMenuButton(Context context) {
        super(context);
    }
}
