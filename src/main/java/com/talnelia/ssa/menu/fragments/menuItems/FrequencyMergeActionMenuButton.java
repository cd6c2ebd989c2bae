/*
 * A FragmentMenuButton subtype that only forwards the context to its parent.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.content.Context;

public class FrequencyMergeActionMenuButton extends FragmentMenuButton {

    public FrequencyMergeActionMenuButton(Context context)
    {
        super (context);
    }
}
