/*
 * A MenuButton subtype that adds no behavior beyond passing the context up.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.content.Context;

public class FragmentMenuButton extends MenuButton {

    public FragmentMenuButton(Context context)
    {
        super(context);
    }
}
