/*
 * A FragmentMenuButton subtype that only passes on its context and adds no behavior.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.content.Context;

public class AnalyzerCalibrationClearButton extends FragmentMenuButton {
    public AnalyzerCalibrationClearButton(Context context) {
        super(context);
    }
}
