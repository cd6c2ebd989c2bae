/*
 * Builds a numeric keypad for unsigned whole numbers. The constructor fixes the key order, and
 * customButton sizes, pads and places each button in a grid, giving Enter a four-row cell and Del
 * a two-column one.
 */
package com.talnelia.ssa.menu.fragments.inputsFragments;

import android.widget.GridLayout;

import com.talnelia.ssa.R;
import com.talnelia.ssa.menu.fragments.components.KeyBoardButton;

public class UnsignedIntegerInputFragment extends KeyBoardInputFragment {

    public UnsignedIntegerInputFragment() {
        super();
        // Twelve keys: the ten digits, Enter and Del, with no sign or decimal key.
        _keys = new String[]{"7", "8", "9", "Enter",
                "4", "5", "6",
                "1", "2", "3",
                "0", "Del"};
    }

    @Override
    protected void customButton(KeyBoardButton button, String key) {
        button.setOnClickListener(this);

        // Without settings and resources only the click listener is set, and size, padding, text
        // and keyCode stay unset.
        if ((_settingsManager != null) && (_resources != null)) {
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            layoutParams.width = (int) _resources.getDimension(R.dimen.keyboard_key_width);

            if (key.contentEquals("Enter")) {
                button.setTextSize(_resources.getDimension(R.dimen.keyboard_enter_key_text_size));
                button.setPadding(dpToPx(-3), 0, 0, 0);
            } else if (key.length() > 1) {
                button.setTextSize(_resources.getDimension(R.dimen.keyboard_function_key_text_size));
                button.setPadding(0, (int) _resources.getDimension(R.dimen.keyboard_function_key_text_padding), 0, 0);
            } else {
                button.setTextSize(_resources.getDimension(R.dimen.keyboard_number_key_text_size));
                button.setPadding(dpToPx(-3), 0, 0, 0);
            }

            if (key.contentEquals("Enter")) {
                // Enter starts at row 0 and spans four rows at quadruple height; Del starts at
                // column 1 and spans two columns at double width.
                layoutParams.rowSpec = GridLayout.spec(0, 4);
                layoutParams.height = (int) _resources.getDimension(R.dimen.keyboard_key_quadruple_height);
            } else if (key.contentEquals("Del")) {
                layoutParams.columnSpec = GridLayout.spec(1, 2);
                layoutParams.width = (int) _resources.getDimension(R.dimen.keyboard_key_double_width);
                layoutParams.height = (int) _resources.getDimension(R.dimen.keyboard_key_height);
            } else {
                layoutParams.height = (int) _resources.getDimension(R.dimen.keyboard_key_height);
            }
            int px = dpToPx(2);
            layoutParams.setMargins(px, px, px, px);
            button.setLayoutParams(layoutParams);
            button.setText(getKeyLabel(key));
            // keyCode keeps the raw key name, while the shown text comes from getKeyLabel.
            button.keyCode = key;
        }
    }
}
