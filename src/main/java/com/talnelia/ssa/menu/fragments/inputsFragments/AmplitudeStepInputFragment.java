/*
 * Amplitude keypad with no +/- key. It keeps the input handling of AmplitudeInputFragment; only
 * the key set differs, along with an Enter key three rows tall.
 */
package com.talnelia.ssa.menu.fragments.inputsFragments;

import android.widget.GridLayout;

import com.talnelia.ssa.R;
import com.talnelia.ssa.menu.fragments.components.KeyBoardButton;

public class AmplitudeStepInputFragment extends AmplitudeInputFragment {

    public AmplitudeStepInputFragment() {
        _metricState = _dBMetricState;

        // Read as a four-column grid, Enter fills the last column of rows 1 to 3. So 1, 2 and 3
        // fill row 2, and 0 drops to row 3 beside the double-width Del.
        _keys = new String[] {
                "7", "8", "9", "dB",
                "4", "5", "6", "Enter",
                "1", "2", "3", "0",
                "Del"
        };
    }

    @Override
    protected void customButton(KeyBoardButton button, String keyCode) {
        button.setOnClickListener(this);
        if (_resources != null) {
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            layoutParams.width = (int)_resources.getDimension(R.dimen.keyboard_key_width);
            // Text styling picks Enter, then multi-character keys (dB, Del), then single digits.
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
                // Enter starts at row 1 and spans three rows, with the matching triple height.
                layoutParams.rowSpec = GridLayout.spec(1, 3);
                layoutParams.height = (int)_resources.getDimension(R.dimen.keyboard_key_triple_height);
            }
            else if (keyCode.contentEquals("Del")) {
                // Del spans columns 1 and 2 at double width.
                layoutParams.columnSpec = GridLayout.spec(1, 2);
                layoutParams.width = (int)_resources.getDimension(R.dimen.keyboard_key_double_width);
                layoutParams.height = (int)_resources.getDimension(R.dimen.keyboard_key_height);
            }
            else {
                layoutParams.height = (int)_resources.getDimension(R.dimen.keyboard_key_height);
            }
            layoutParams.setMargins(dpToPx(2), dpToPx(2), dpToPx(2), dpToPx(2));
            button.setLayoutParams(layoutParams);
            // The label comes from getKeyLabel; keyCode is what the inherited onClick switches on.
            button.setText(getKeyLabel(keyCode));
            button.keyCode = keyCode;
        }
    }
}
