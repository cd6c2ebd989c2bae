/*
 * Stores the switch state as the show-regions setting, and lets taps on the switch's container
 * toggle it.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.content.Context;
import android.view.View;

public class ShowRegionsBooleanMenuInput extends BooleanMenuItem {
    public ShowRegionsBooleanMenuInput(Context context) {
        super(context);
    }

    @Override
    protected void createValueLinearLayout() {
        super.createValueLinearLayout();
        _valueLinearLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (_model != null) {
            // A container tap flips the switch by hand, while a tap on the switch itself is only
            // read. Either way, the new state is stored.
            if (_switch.getParent() != null && view.equals(_switch.getParent())) {
                _switch.setChecked(!_switch.isChecked());
            }

            if (view.equals(_switch) || (_switch.getParent() != null && view.equals(_switch.getParent()))) {
                _settingsManager.setShowRegions( _switch.isChecked() );
            }

        }
    }

}
