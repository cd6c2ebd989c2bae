/*
 * A keypad variant for power values that adds dBm and sign keys.
 */
package com.talnelia.ssa.menu.fragments.inputsFragments;

public class PowerDecimalInputFragment extends AmplitudeDecimalInputFragment {

    public PowerDecimalInputFragment(){
        // Both fields are set before the view is created, so onCreateView builds this 15-key
        // layout.
        _metricState = 2;
        _keys = new String[]{"7", "8", "9", "dBm", "4", "5", "6", "+/-", "1", "2", "3", "Enter", "0", ".", "Del"};
    }

}
