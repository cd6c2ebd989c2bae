/*
 * Refreshes the value text of an unsigned integer setting on the UI thread of the activity that
 * the settings manager holds as its context.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.app.Activity;
import android.content.Context;

/**
 * Label/value item showing an unsigned integer setting as text; its value is typed on the
 * UnsignedIntegerInputFragment keypad.
 */
public class UnsignedIntegerMenuItem extends LabelValueMenuItem
{
    //==== CONSTRUCTORS =====

    public UnsignedIntegerMenuItem(Context context)
    {
        super(context);
    }

    //==== OVERRIDDEN METHODS =====

    @Override
    protected void updateValue()
    {
        // Until both the label and the settings manager are set, updateValue leaves the label
        // unchanged.
        if (_valueLabel == null || _settingsManager == null)
        {
            return;
        }

        Activity activity = (Activity) _settingsManager.getContext();
        if (activity != null)
        {
            // The value is read when the posted task runs, not when updateValue is called.
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    int value = getIntegerValue();
                    // A value of Integer.MIN_VALUE leaves the label's previous text in place.
                    if (value != Integer.MIN_VALUE)
                    {
                        _valueLabel.setText(Integer.toString(value));
                    }
                }
            });
        }
    }
}
