/*
 * Amplitude keypad that adds a "." key. Input handling comes from AmplitudeInputFragment; only the
 * key set and the key layout differ.
 */
package com.talnelia.ssa.menu.fragments.inputsFragments;

import android.widget.GridLayout;

import com.talnelia.ssa.R;
import com.talnelia.ssa.menu.fragments.components.KeyBoardButton;

public class AmplitudeDecimalInputFragment extends AmplitudeInputFragment {

    public AmplitudeDecimalInputFragment() {
        _metricState = _dBMetricState;

        // Read as rows of four, Enter fills the last column of rows 2 and 3. The bottom row then
        // holds 0, the point and Del in single cells, so Del is not widened as it is in the parent
        // layout.
        _keys = new String[] {
                "7", "8", "9", "dB",
                "4", "5", "6", "+/-",
                "1", "2", "3", "Enter",
                "0", ".", "Del"
        };
    }

    @Override
    protected void customButton(KeyBoardButton button, String keyCode) {
        button.setOnClickListener(this);
        if (_resources != null) {
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            layoutParams.width = (int)_resources.getDimension(R.dimen.keyboard_key_width);
            // Text styling is chosen by key code: Enter first, then multi-character keys such as
            // dB, +/- and Del, then single characters, which covers the digits and the point.
            if (keyCode.contentEquals("Enter")) {
                button.setTextSize(_resources.getDimension(R.dimen.keyboard_enter_key_text_size));
                button.setPadding(dpToPx(-3), 0, 0, 0);
            }
            else if (keyCode.length() > 1) {
                button.setTextSize(_resources.getDimension(R.dimen.keyboard_function_key_text_size));
                button.setPadding(0, (int)_resources.getDimension(R.dimen.keyboard_function_key_text_padding), 0, 0);
            }
            else {
                button.setTextSize(_resources.getDimension(R.dimen.keyboard_number_key_text_size));
                button.setPadding(dpToPx(-3), 0, 0, 0);
            }

            if (keyCode.contentEquals("Enter")) {
                // Enter starts at row 2 and spans two rows, matching the double-height size.
                layoutParams.rowSpec = GridLayout.spec(2, 2);
                layoutParams.height = (int)_resources.getDimension(R.dimen.keyboard_key_double_height);
            }
            else {
                layoutParams.height = (int)_resources.getDimension(R.dimen.keyboard_key_height);
            }
            layoutParams.setMargins(dpToPx(2), dpToPx(2), dpToPx(2), dpToPx(2));
            button.setLayoutParams(layoutParams);
            // keyCode is what onClick reads to tell keys apart; the visible label comes from
            // getKeyLabel.
            button.setText(getKeyLabel(keyCode));
            button.keyCode = keyCode;
        }
    }
}
