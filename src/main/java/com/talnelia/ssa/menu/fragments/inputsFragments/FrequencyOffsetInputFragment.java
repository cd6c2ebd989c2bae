/*
 * Extends the GHz/MHz keypad with a sign key so offsets can be negative. The sixteen keys fill a
 * four-by-four grid, which puts Enter in the bottom-right cell at single height. The +/- key
 * toggles a leading minus on the typed text without sending it.
 */
package com.talnelia.ssa.menu.fragments.inputsFragments;

import android.view.View;
import android.widget.GridLayout;

import com.talnelia.ssa.R;
import com.talnelia.ssa.menu.fragments.components.KeyBoardButton;

public class FrequencyOffsetInputFragment extends FrequencyInputFragment
{
    public FrequencyOffsetInputFragment()
    {
        _metricState = _MHzMetricState;

        // Enter is the sixteenth key here, so unlike in the parent, no row is left short to make
        // room for a two-row Enter.
        _keys = new String[] {
                "7", "8", "9", "GHz",
                "4", "5", "6", "MHz",
                "1", "2", "3", "+/-",
                "0", ".", "Del", "Enter"
        };
    }


    @Override
    protected void customButton(KeyBoardButton button, String keyCode)
    {
        button.setOnClickListener(this);

        if(_resources != null)
        {
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = (int) _resources.getDimension(R.dimen.keyboard_key_width);
            params.height = (int) _resources.getDimension(R.dimen.keyboard_key_height);

            if(keyCode.contentEquals("Enter"))
            {
                button.setTextSize(_resources.getDimension(R.dimen.keyboard_enter_key_text_size));
                button.setPadding(dpToPx(-3),0,0,0);
            }

            // Every other key longer than one character, such as +/-, ends up with
            // function-key styling.
            else if(keyCode.length() > 1)
            {
                button.setTextSize(_resources.getDimension(R.dimen.keyboard_function_key_text_size));
                button.setPadding(0, (int) _resources.getDimension(R.dimen.keyboard_function_key_text_padding),0,0);
            }
            else
            {
                button.setTextSize(_resources.getDimension(R.dimen.keyboard_number_key_text_size));
                button.setPadding(dpToPx(-5),0,0,0);
            }

            // Every key, Enter included, gets single height and no row span.
            params.height = (int) _resources.getDimension(R.dimen.keyboard_key_height);

            params.setMargins(dpToPx(2), dpToPx(2), dpToPx(2), dpToPx(2));
            button.setLayoutParams(params);

            button.setText(getKeyLabel(keyCode));
            button.keyCode = keyCode;
        }
    }



    @Override
    public void onClick(View view)
    {
        // The parent's onClick still handles GHz and MHz; only the sign key is added here.
        super.onClick(view);

        if(view.getClass().equals(KeyBoardButton.class))
        {
            KeyBoardButton pressedButton = (KeyBoardButton) view;
            String keyCode = pressedButton.keyCode;

            switch(keyCode)
            {
                case "+/-":

                    // Only a minus in the first position counts, so "-12" becomes "12" and "12"
                    // becomes "-12"; empty text becomes "-".
                    if(_stringValue.indexOf("-") == 0)
                    {
                        _stringValue = _stringValue.substring(1);
                    }
                    else
                    {
                        _stringValue = "-" + _stringValue;
                    }
                    // The label is refreshed here directly, with the trailing "_" cursor, since no
                    // value is sent.
                    _valueLabel.setText(_stringValue + "_");
                    break;
            }
        }
    }
}
