/*
 * Displays a frequency with a unit picked from its magnitude, and never calls super.updateValue,
 * so the parent's display rule is fully replaced. The work is posted to the Activity's UI thread.
 * Util supplies both the number text and a format index, and the index selects the Hz, kHz, MHz or
 * GHz label.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.app.Activity;
import android.content.Context;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.drawing.enums.OrientationEnum;
import com.talnelia.ssa.lib.utils.Util;

public class FrequencyKLabelValueMenuItem extends FrequencyLabelValueMenuItem {

    public FrequencyKLabelValueMenuItem(Context context)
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
                        // Both Util calls use the horizontal divider; unlike the parent class,
                        // frequencyFormat is not passed to the string call and only chooses the
                        // unit label below.
                        int frequencyFormat = Util.getFrequencyShortFormat(longValue, _settingsManager.getDivider(OrientationEnum.HORIZONTAL));
                        String frequencyStringValue = Util.getFrequencyStringValue(longValue, _settingsManager.getDivider(OrientationEnum.HORIZONTAL));
                        String unitLabel;

                        // A zero value always gets the kHz label, whatever format index Util
                        // returned.
                        if (longValue == 0) {
                            unitLabel = _resources.getString(R.string.kHz_label);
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
                                // Any index other than 0, 1 or 2 falls through to the GHz label.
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
