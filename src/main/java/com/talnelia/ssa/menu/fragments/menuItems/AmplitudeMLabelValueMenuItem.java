/*
 * Shows the item's number followed by a unit string from resources, and does the text work on the
 * UI thread. Integral values can be printed as plain integers; other values go through a format
 * string from resources.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.app.Activity;
import android.content.Context;

import com.talnelia.ssa.R;

public class AmplitudeMLabelValueMenuItem extends AmplitudeLabelValueMenuItem {

    public AmplitudeMLabelValueMenuItem(Context context) {
        super(context);
    }

    @Override
    protected void updateValue() {
        if (_valueLabel != null){
            // The settings manager's context is cast to Activity, so it must be one or the cast
            // throws; runOnUiThread makes the label change on the UI thread whatever thread calls
            // updateValue.
            Activity activity = (Activity)_settingsManager.getContext();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        double value = getDoubleValue();
                        if (_resources != null) {
                            String metric = _resources.getString(R.string.dBm_label);
                            int l = getLengthOfDoubleAfterComma(value);
                            String text;
                            // The integer form is used only when the helper reports length 1 and
                            // the value has no fraction, for example 10.0 printed as "10" instead
                            // of through the format string.
                            if (l == 1 && ((int) value) == value){
                                text = Integer.toString((int) value);
                            } else {
                                text = String.format(_resources.getString(R.string.amplitude_value_format), value);
                            }
                            _valueLabel.setText(text + " " + metric);
                        }
                    }
                });
            }
        }
    }
}
