/*
 * Shows the item's numeric value followed by the dBm label, and shows whole numbers without
 * decimals.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.app.Activity;
import android.content.Context;

import com.talnelia.ssa.R;

public class PowerLabelValueMenuItem extends LabelValueMenuItem {

    public PowerLabelValueMenuItem(Context context) {
        super(context);
    }

    @Override
    protected void updateValue() {

        if(this._valueLabel != null && _settingsManager != null) {
            Activity activity = (Activity)_settingsManager.getContext();
            if(activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // When _resources is null, the label is cleared instead of formatted.
                        double value = getDoubleValue();
                        if (_resources == null) {
                            _valueLabel.setText("");
                        } else {
                            String metric = _resources.getString(R.string.dBm_label);
                            String stringValue;
                            // For example, -30.0 shows as "-30 dBm" when the helper returns 1 and
                            // the value has no fraction. Any other value goes through the
                            // amplitude format string.
                            if (getLengthOfDoubleAfterComma(value) == 1 && (int) value == value) {
                                stringValue = Integer.toString((int) value);
                            } else {
                                stringValue = String.format(_resources.getString(R.string.amplitude_value_format), value);
                            }
                            _valueLabel.setText(stringValue + " " + metric);
                        }
                    }
                });
            }
        }
    }
}
