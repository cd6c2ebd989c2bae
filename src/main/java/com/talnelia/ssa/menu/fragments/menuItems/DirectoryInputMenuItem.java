/*
 * A label/value menu item for a text value that may be long. The value row spans the full width
 * and its label can wrap across lines. updateValue copies getStringValue into the label on the UI
 * thread. setSelected reserves a right margin while the item is selected.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;

public class DirectoryInputMenuItem extends LabelValueMenuItem
{
    //==== CONSTRUCTOR =====

    public DirectoryInputMenuItem(Context context)
    {
        super(context);
    }

    //==== OVERRIDDEN METHODS =====

    @Override
    protected void createValueLinearLayout()
    {
        // Full width with wrapped height, so the multi-line value label below can grow downward.
        _valueLinearLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams valueLinearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        _valueLinearLayout.setLayoutParams(valueLinearLayoutParams);
        _valueLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        if (_coloredBackgrounds) _valueLinearLayout.setBackgroundColor(Color.CYAN);
    }

    @Override
    protected void createValueLabel()
    {
        super.createValueLabel();
        // Multi-line so that a long value wraps instead of being cut to one line.
        _valueLabel.setSingleLine(false);
    }

    @Override
    protected void updateValue()
    {
        if (_valueLabel == null || _settingsManager == null)
        {
            return;
        }

        // Text is set on the UI thread of the Activity that the settings manager returns as its
        // context.
        Activity activity = (Activity) _settingsManager.getContext();
        if (activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    String value = getStringValue();
                    // A null value leaves the label showing its previous text.
                    if (value != null)
                    {
                        _valueLabel.setText(value);
                    }
                }
            });
        }
    }

    @Override
    public void setSelected(boolean selected)
    {
        super.setSelected(selected);
        LinearLayout.LayoutParams checkBoxLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Selected items keep 40 dp free on the right of the value row; unselected items use the
        // full width.
        if (selected)
        {
            checkBoxLayoutParams.setMargins(0, 0, dpToPx(40), 0);
        }
        else
        {
            checkBoxLayoutParams.setMargins(0, 0, 0, 0);
        }
        _valueLinearLayout.setLayoutParams(checkBoxLayoutParams);
    }
}
