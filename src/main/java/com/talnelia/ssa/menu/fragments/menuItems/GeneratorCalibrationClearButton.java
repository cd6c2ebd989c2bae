/*
 * A fragment menu button that adds nothing beyond its parent's constructor.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.content.Context;

public class GeneratorCalibrationClearButton extends FragmentMenuButton {

    public GeneratorCalibrationClearButton(Context context) {

        super(context);
    }
}
