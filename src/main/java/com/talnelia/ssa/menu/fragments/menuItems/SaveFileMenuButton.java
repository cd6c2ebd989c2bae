/*
 * Save-file button type adding nothing to FragmentMenuButton beyond construction.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.content.Context;

public class SaveFileMenuButton extends FragmentMenuButton {
    public SaveFileMenuButton(Context context) {
        super(context);
    }
}
