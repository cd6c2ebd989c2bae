/*
 * Sets the three-state label from the settings manager: 2 while any trace mode is on, 1 when only
 * the signal is frozen, and 0 otherwise.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.content.Context;

public class TraceThreeStatesFragmentMenuButton extends ThreeStatesFragmentMenuButton {

    public TraceThreeStatesFragmentMenuButton(Context context) {
        super(context);
    }

    @Override
    public void update() {
        if (_settingsManager != null) {
            // Tracing is checked first, so a frozen signal with averaging on still shows state 2.
            if (isTracing())
                setState(2);
            else if (_settingsManager.getSignalFrozen())
                setState(1);
            else
                setState(0);
        }
    }

    private boolean isTracing() {
        // Average, max hold, min hold or spreading power each count as tracing on their own.
        return _settingsManager != null && (_settingsManager.getAverage() || _settingsManager.getMaxHold() || _settingsManager.getMinHold() || _settingsManager.getSpreadingPower());
    }

}
