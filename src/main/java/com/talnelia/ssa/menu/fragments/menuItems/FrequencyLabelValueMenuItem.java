/*
 * Displays a frequency from getLongValue with its unit, never going below MHz. On the Activity's
 * UI thread it asks Util for a format index and raises it to at least 2. It then formats the
 * number with that same index so the digits and the unit label agree: index 2 is labelled MHz and
 * anything higher GHz.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.app.Activity;
import android.content.Context;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.drawing.enums.OrientationEnum;
import com.talnelia.ssa.lib.utils.Util;

public class FrequencyLabelValueMenuItem extends LabelValueMenuItem {

    public FrequencyLabelValueMenuItem(Context context)
    {
        super (context);
    }

    protected void updateValue()
    {
        if (_valueLabel != null && _settingsManager != null && _resources != null) {
            Activity activity = (Activity) _settingsManager.getContext();

            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long longValue = getLongValue();
                        int frequencyFormat = Util.getFrequencyShortFormat(longValue, _settingsManager.getDivider(OrientationEnum.HORIZONTAL));

                        // Show at least in MHz
                        if (frequencyFormat < 2) {
                            // Example: a value Util would show in kHz (index 1) is instead
                            // formatted and labelled in MHz.
                            frequencyFormat = 2;
                        }

                        // Passing the clamped index here makes the number text follow the MHz
                        // minimum; FrequencyKLabelValueMenuItem leaves this argument out.
                        String frequencyStringValue = Util.getFrequencyStringValue(longValue, frequencyFormat, _settingsManager.getDivider(OrientationEnum.HORIZONTAL));
                        String unitLabel;

                        // Zero is labelled MHz regardless of the computed index.
                        if (longValue == 0) {
                            unitLabel = _resources.getString(R.string.MHz_label);
                        }
                        else {
                            if (frequencyFormat == 0) {
                                unitLabel = _resources.getString(R.string.Hz_label);
                            }
                            else if (frequencyFormat == 1) {
                                unitLabel = _resources.getString(R.string.kHz_label);
                            }
                            else if (frequencyFormat == 2) {
                                unitLabel = _resources.getString(R.string.MHz_label);
                            }
                            else {
                                unitLabel = _resources.getString(R.string.GHz_label);
                            }
                        }

                        _valueLabel.setText(frequencyStringValue + " " + unitLabel);
                    }
                });
            }
        }
    }
}
