/*
 * A FragmentMenuButton subtype that only passes on its context and adds no behavior.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.content.Context;

public class BatteryCalibrationClearButton extends FragmentMenuButton {
    public BatteryCalibrationClearButton(Context context) {
        super(context);
    }
}
