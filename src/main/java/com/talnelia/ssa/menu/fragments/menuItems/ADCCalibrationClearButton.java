/*
 * A FragmentMenuButton with nothing added; only its runtime class differs, which exact class
 * checks can tell apart.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.content.Context;

public class ADCCalibrationClearButton extends FragmentMenuButton {
    public ADCCalibrationClearButton(Context context) {
        super(context);
    }
}
