/*
 * A fragment menu button that only passes its context to FragmentMenuButton.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.content.Context;

public class RefreshMessagesMenuButton extends FragmentMenuButton {
    public RefreshMessagesMenuButton(Context context) {
        super(context);
    }
}
