/*
 * A file menu item that adds no behaviour to FileMenuItem.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.content.Context;

public class RegionFileMenuItem extends FileMenuItem {

    public RegionFileMenuItem(Context context) {
        super(context);
    }
}
