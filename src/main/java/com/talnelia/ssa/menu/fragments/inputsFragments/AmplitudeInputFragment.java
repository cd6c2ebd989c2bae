/*
 * Numeric keypad for entering an amplitude in dB, extending KeyBoardInputFragment. The typed text
 * lives in _stringValue and is echoed in _valueLabel with a trailing underscore as a cursor.
 * _metricState picks which unit string _metricLabel shows, and the label is refreshed from it
 * after setModel, view creation, the dB key and the min/max error displays. customButton sizes and
 * places each key in a GridLayout and tags it with its key code, which onClick reads after the
 * parent has handled the click. Subclasses reuse this flow and change the key set, the layout and
 * the unit label.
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

public class AmplitudeInputFragment extends KeyBoardInputFragment {

    /**
     * Values of _metricState; any other value leaves the unit label untouched.
     */
    protected final static int _dBMetricState = 1;
    protected final static int _dBmMetricState = 2;

    public AmplitudeInputFragment() {
        _metricState = _dBMetricState;

        // Read as rows of four, Enter fills the last column of rows 2 and 3, which leaves 0 and a
        // double-width Del for the bottom row.
        _keys = new String[] {
                "7", "8", "9", "dB",
                "4", "5", "6", "+/-",
                "1", "2", "3", "Enter",
                "0", "Del"
        };
    }

    @Override
    public void setModel(PageItemModel pageItemModel) {
        // Each new model clears the typed value; the null checks let this run before the view and
        // its labels exist.
        _pageItemModel = pageItemModel;
        _stringValue = "";
        if (_valueLabel != null) {
            _valueLabel.setText("_");
        }
        if (_resources != null && _metricLabel != null) {
            if (_metricState == _dBMetricState) {
                _metricLabel.setText(_resources.getString(R.string.dB_label));
            }
            else if (_metricState == _dBmMetricState) {
                _metricLabel.setText(_resources.getString(R.string.dBm_label));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The unit label is set only after the parent's onCreateView, once the view exists.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (_resources != null && _metricLabel != null) {
            if (_metricState == _dBMetricState) {
                _metricLabel.setText(_resources.getString(R.string.dB_label));
            }
            else if (_metricState == _dBmMetricState) {
                _metricLabel.setText(_resources.getString(R.string.dBm_label));
            }
        }
        return view;
    }

    @Override
    protected void customButton(KeyBoardButton button, String keyCode) {
        // Each key reports clicks to this fragment; with no resources, the key keeps only the
        // click listener.
        button.setOnClickListener(this);
        if (_resources != null) {
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            layoutParams.width = (int)_resources.getDimension(R.dimen.keyboard_key_width);
            // Text styling: Enter first, then multi-character keys (dB, +/-, Del), then single
            // digits.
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
                // Enter starts at row 2 with a row span of 2 and the double-height size.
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
            layoutParams.setMargins(dpToPx(2), dpToPx(2), dpToPx(2), dpToPx(2));
            button.setLayoutParams(layoutParams);
            button.setText(getKeyLabel(keyCode));
            button.keyCode = keyCode;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // This is an exact class match, so only KeyBoardButton instances, and not subclasses,
        // reach the key handling.
        if(view.getClass().equals(KeyBoardButton.class)) {
            KeyBoardButton pressedButton = (KeyBoardButton) view;
            String keyCode = pressedButton.keyCode;
            switch (keyCode) {
                case "dB":
                case "dBm":
                    if (_resources != null && _metricLabel != null) {
                        if (_metricState == _dBMetricState) {
                            _metricLabel.setText(_resources.getString(R.string.dB_label));
                        } else if (_metricState == _dBmMetricState) {
                            _metricLabel.setText(_resources.getString(R.string.dBm_label));
                        }
                    }
                    // After the label refresh, the state is set to dB, and a value is sent only
                    // when something has been typed.
                    _metricState = _dBMetricState;

                    if (!_stringValue.contentEquals("")) {
                        sendNewValue();
                    }

                    break;
                case "+/-":
                    // Toggles a leading minus: "12" becomes "-12" and then back to "12"; an empty
                    // value becomes "-".
                    if (_stringValue.indexOf("-") == 0) {
                        _stringValue = _stringValue.substring(1);
                    }
                    else {
                        _stringValue = "-" + _stringValue;
                    }
                    // Redraws the value with the trailing underscore cursor.
                    _valueLabel.setText(_stringValue + "_");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void showMinError(double minValue) {
        // After the parent shows the error, the unit label is set again from _metricState.
        super.showMinError(minValue);

        if (_resources != null && _metricLabel != null) {
            if (_metricState == _dBMetricState) {
                _metricLabel.setText(_resources.getString(R.string.dB_label));
            }
            else if (_metricState == _dBmMetricState) {
                _metricLabel.setText(_resources.getString(R.string.dBm_label));
            }
        }
    }

    @Override
    protected void showMaxError(double maxValue) {
        super.showMaxError(maxValue);

        if (_resources != null && _metricLabel != null) {
            if (_metricState == _dBMetricState) {
                _metricLabel.setText(_resources.getString(R.string.dB_label));
            }
            else if (_metricState == _dBmMetricState) {
                _metricLabel.setText(_resources.getString(R.string.dBm_label));
            }
        }
    }
}
