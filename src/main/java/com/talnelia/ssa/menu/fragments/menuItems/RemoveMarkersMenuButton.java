/*
 * Remove-markers button type adding nothing to RemoveMenuButton beyond construction.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.content.Context;

public class RemoveMarkersMenuButton extends RemoveMenuButton {
    public RemoveMarkersMenuButton(Context context) {
        super(context);
    }
}
