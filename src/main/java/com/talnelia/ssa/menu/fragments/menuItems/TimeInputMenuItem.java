/*
 * Formats a stored number of seconds as seconds, minutes or both, using string resource formats,
 * and shows the result in the value label on the UI thread.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.app.Activity;
import android.content.Context;

import com.talnelia.ssa.R;

public class TimeInputMenuItem extends LabelValueMenuItem {

    public TimeInputMenuItem(Context context) {
        super(context);
    }

    @Override
    protected void updateValue() {
        if (_valueLabel == null || _settingsManager == null || _resources == null)
            return;

        Activity a = (Activity)_settingsManager.getContext();

        if (a != null) {
            a.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    double seconds = getDoubleValue();

                    // Double.MIN_VALUE is treated as no value and becomes -1, which gives min 0
                    // and sec -1, so the seconds-only format is used.
                    if (seconds == Double.MIN_VALUE)
                        seconds = -1;

                    // Fractions are dropped first. For example, 125.7 gives min 2 and sec 5 and
                    // uses the minutes-and-seconds format, 120 uses the minutes-only format, and
                    // 45 uses the seconds-only one.
                    int min = Math.round((int)seconds / 60);
                    int sec = (int)seconds % 60;

                    String valueText = "";

                    if (min == 0)
                        valueText = String.format(_resources.getString(R.string.sec_time_value_format), sec);
                    else if (sec == 0)
                        valueText = String.format(_resources.getString(R.string.min_time_value_format), min);
                    else
                        valueText = String.format(_resources.getString(R.string.min_sec_time_value_format), min, sec);

                    _valueLabel.setText(valueText);
                }
            });
        }
    }
}
