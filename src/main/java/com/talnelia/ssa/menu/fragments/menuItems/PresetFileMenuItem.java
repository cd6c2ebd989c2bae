/*
 * A file menu item that adds no behaviour to FileMenuItem.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.content.Context;

public class PresetFileMenuItem extends FileMenuItem {

    public PresetFileMenuItem(Context context) {
        super(context);
    }
}
