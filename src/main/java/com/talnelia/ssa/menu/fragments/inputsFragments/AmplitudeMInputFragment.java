/*
 * dBm variant of the amplitude keypad: the unit key is "dBm" and the unit label always shows the
 * dBm string. setModel, onCreateView, the dBm key and both error displays set that label directly
 * instead of choosing it by state. super.onClick runs first, so AmplitudeInputFragment's click
 * handling, including its +/- toggle, applies here too. Key sizing matches the parent layout.
 */
package com.talnelia.ssa.menu.fragments.inputsFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.menu.models.PageItemModel;
import com.talnelia.ssa.menu.fragments.components.KeyBoardButton;

public class AmplitudeMInputFragment extends AmplitudeInputFragment {

    public AmplitudeMInputFragment() {
        _metricState = _dBMetricState;

        // Same arrangement as AmplitudeInputFragment, with dBm in the unit position.
        _keys = new String[] {
                "7", "8", "9", "dBm",
                "4", "5", "6", "+/-",
                "1", "2", "3", "Enter",
                "0", "Del"
        };
    }

    @Override
    public void setModel(PageItemModel pageItemModel) {
        // Overrides the parent without calling it: clears the typed value, shows the bare cursor
        // and sets the dBm label. _metricState is reset only when the label exists.
        _pageItemModel = pageItemModel;
        _stringValue = "";

        if (_valueLabel != null) {
            _valueLabel.setText("_");
        }

        if (_metricLabel != null) {
            if (_resources != null) {
                _metricLabel.setText(_resources.getString(R.string.dBm_label));
            }
            _metricState = _dBMetricState;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The parent has already set the dB label from the state, so this replaces it with the dBm
        // string when the state holds the dB value.
        if (_metricLabel != null) {
            if (_metricState == _dBMetricState && _resources != null) {
                _metricLabel.setText(_resources.getString(R.string.dBm_label));
            }
        }
        return view;
    }


    @Override
    protected void customButton(KeyBoardButton button, String keyCode) {
        // Keys route their clicks to this fragment.
        button.setOnClickListener(this);
        if (_resources != null) {
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            layoutParams.width = (int)_resources.getDimension(R.dimen.keyboard_key_width);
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
                // Enter starts at row 2 and spans two rows at double height.
                layoutParams.rowSpec = GridLayout.spec(2, 2);
                layoutParams.height = (int)_resources.getDimension(R.dimen.keyboard_key_double_height);
            }
            else if (keyCode.contentEquals("Del")) {
                layoutParams.columnSpec = GridLayout.spec(1, 2);
                layoutParams.width = (int)_resources.getDimension(R.dimen.keyboard_key_double_width);
                layoutParams.height = (int)_resources.getDimension(R.dimen.keyboard_key_height);
            }
            else {
                layoutParams.height = (int)_resources.getDimension(R.dimen.keyboard_key_height);
            }
            // Every key gets a 2 dp margin on all sides.
            layoutParams.setMargins(dpToPx(2), dpToPx(2), dpToPx(2), dpToPx(2));
            button.setLayoutParams(layoutParams);
            button.setText(getKeyLabel(keyCode));
            button.keyCode = keyCode;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Only exact KeyBoardButton instances are handled; other views stop after the parent's
        // handling.
        if(view.getClass().equals(KeyBoardButton.class)) {
            KeyBoardButton pressedButton = (KeyBoardButton) view;
            String keyCode = pressedButton.keyCode;
            switch (keyCode) {
                case "dBm":
                    if (_resources != null) {
                        _metricLabel.setText(_resources.getString(R.string.dBm_label));
                    }
                    _metricState = _dBMetricState;

                    // The dBm key sends the value only when something has been typed.
                    if (!_stringValue.contentEquals("")) {
                        sendNewValue();
                    }

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void showMinError(double minValue) {
        // After the parent's error display, the label goes back to dBm.
        super.showMinError(minValue);

        if (_metricLabel != null) {
            if (_resources != null) {
                _metricLabel.setText(_resources.getString(R.string.dBm_label));
            }
            _metricState = _dBMetricState;
        }
    }

    @Override
    protected void showMaxError(double maxValue) {
        super.showMaxError(maxValue);

        if (_metricLabel != null) {
            if (_resources != null) {
                _metricLabel.setText(_resources.getString(R.string.dBm_label));
            }
            _metricState = _dBMetricState;
        }
    }
}
