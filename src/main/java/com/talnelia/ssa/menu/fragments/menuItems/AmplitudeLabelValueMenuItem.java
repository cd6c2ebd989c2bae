/*
 * A label item that shows a double value followed by the dB unit text, updated on the UI thread.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.app.Activity;
import android.content.Context;

import com.talnelia.ssa.R;

public class AmplitudeLabelValueMenuItem extends LabelValueMenuItem {
    public AmplitudeLabelValueMenuItem(Context context) {
        super(context);
    }

    @Override
    protected void updateValue() {
        if (_valueLabel == null || _settingsManager == null) {
            return;
        }

        Activity activity = (Activity) _settingsManager.getContext();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    double value = getDoubleValue();
                    // Without resources neither the unit nor the format is available, so the label
                    // is cleared.
                    if (_resources == null) {
                        _valueLabel.setText("");
                    } else {
                        String defaultMetrics = _resources.getString(R.string.dB_label);

                        String valueStr;
                        // When getLengthOfDoubleAfterComma returns 1 and the value has no
                        // fraction, the integer form is used, e.g. 3.0 shows "3" before the unit.
                        // Otherwise the amplitude format resource is applied.
                        if (getLengthOfDoubleAfterComma(value) == 1 && (int)value == value) {
                            valueStr = Integer.toString((int)value);
                        } else {
                            valueStr = String.format(_resources.getString(R.string.amplitude_value_format), value);
                        }
                        _valueLabel.setText(valueStr + " " + defaultMetrics);
                    }
                }
            });
        }
    }
}
