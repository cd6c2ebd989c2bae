/*
 * Keypad for entering a duration, with digit keys, Min and Sec unit keys, Enter and Del. The base
 * keyboard fragment builds each key through customButton and receives every click first; this
 * class tracks the chosen unit, shows its label, and in prepareValueForSend turns minutes into
 * seconds. Pressing Min or Sec after typing sends the value at once in that unit, and setModel
 * clears the entry and returns to seconds.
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

public class TimeInputFragment extends KeyBoardInputFragment {

    /**
     * Unit states held in _metricState; seconds is the starting unit.
     */
    protected static final int _minMetricState = 1;
    protected static final int _secMetricState = 2;

    public TimeInputFragment() {
        super();
        _metricState = _secMetricState;
        // The spans set in customButton place Enter over two rows at the end of the "1 2 3" row
        // and Del across two columns beside 0.
        _keys = new String[]{"7", "8", "9", "Min", "4", "5", "6", "Sec", "1", "2", "3", "Enter", "0", "Del"};
    }


    @Override
    public void setModel(PageItemModel pageItemModel) {
        this._pageItemModel = pageItemModel;
        // Clears the typed digits and shows the "_" placeholder.
        _stringValue = "";
        if (_valueLabel != null)
            _valueLabel.setText("_");

        // The unit is reset only when the label exists; otherwise _metricState keeps its previous
        // value.
        if (_metricLabel != null) {
            if (_resources != null)
                _metricLabel.setText(_resources.getString(R.string.sec_label));
            _metricState = _secMetricState;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Reapplies the seconds label once the base class has created it, since setModel may have
        // run before the label existed.
        if (_metricLabel != null && _metricState == _secMetricState && _resources != null) {
            _metricLabel.setText(_resources.getString(R.string.sec_label));
        }

        return view;
    }

    @Override
    protected void customButton(KeyBoardButton button, String keyValue) {
        button.setOnClickListener(this);
        // Without a settings manager or resources a key gets only its listener, keeping default
        // size, layout and text, and no keyCode.
        if (_settingsManager != null && _resources != null) {
            GridLayout.LayoutParams keyParams = new GridLayout.LayoutParams();
            keyParams.width = (int) (_resources.getDimension(R.dimen.keyboard_key_width));


            // Enter has its own text size; other multi-character keys (Min, Sec, Del) use the
            // function size; single digits use the number size.
            if (keyValue.contentEquals("Enter")) {
                button.setTextSize(_resources.getDimension(R.dimen.keyboard_enter_key_text_size));
                button.setPadding(dpToPx(-3), 0, 0, 0);
            } else if (keyValue.length() > 1) {
                button.setTextSize((int) (_resources.getDimension(R.dimen.keyboard_function_key_text_size)));
                button.setPadding(0,
                        (int) (_resources.getDimension(R.dimen.keyboard_function_key_text_padding)), 0, 0);
            } else {
                button.setTextSize((int) (_resources.getDimension(R.dimen.keyboard_number_key_text_size)));
                button.setPadding(dpToPx(-3), 0, 0, 0);
            }


            if (keyValue.contentEquals("Enter")) {
                // Enter starts at row 2 and spans two rows at double height. Del starts at
                // column 1 and spans two columns at double width.
                keyParams.rowSpec = GridLayout.spec(2, 2);
                keyParams.height = (int) (_resources.getDimension(R.dimen.keyboard_key_double_height));
            } else if (keyValue.contentEquals("Del")) {
                keyParams.columnSpec = GridLayout.spec(1, 2);
                // Double width matches the two-column span so Del fills both cells.
                keyParams.width = (int) (_resources.getDimension(R.dimen.keyboard_key_double_width));
                keyParams.height = (int) (_resources.getDimension(R.dimen.keyboard_key_height));
            } else {
                keyParams.height = (int) (_resources.getDimension(R.dimen.keyboard_key_height));
            }

            // A 2 dp margin on every side separates neighbouring keys.
            keyParams.setMargins(dpToPx(2), dpToPx(2), dpToPx(2), dpToPx(2));
            button.setLayoutParams(keyParams);
            // The shown label comes from getKeyLabel, while keyCode keeps the raw key string that
            // onClick switches on.
            button.setText(getKeyLabel(keyValue));
            button.keyCode = keyValue;
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the unit keys are then handled here.
        super.onClick(v);
        // Exact class comparison, so subclasses of KeyBoardButton are not handled by the switch.
        if (v.getClass().equals(KeyBoardButton.class)) {

            KeyBoardButton button = (KeyBoardButton) v;

            String key = button.keyCode;

            switch (key) {
                case "Min": {
                    _metricState = _minMetricState;
                    if (_resources != null)
                        _metricLabel.setText(_resources.getString(R.string.min_label));
                    // An entry already typed is sent at once in the new unit; with nothing typed
                    // only the unit changes.
                    if (!_stringValue.contentEquals("")) sendNewValue();
                    break;
                }
                case "Sec": {
                    _metricState = _secMetricState;
                    if (_resources != null)
                        _metricLabel.setText(_resources.getString(R.string.sec_label));
                    if (!_stringValue.contentEquals("")) sendNewValue();
                    break;
                }

                default: {
                    break;
                }
            }
        }

    }

    /**
     * With minutes selected, 5 becomes 300 seconds; with seconds selected the value is returned
     * unchanged.
     */
    @Override
    protected double prepareValueForSend(double doubleValue) {
        return _metricState == _minMetricState ? doubleValue * 60 : doubleValue;
    }
}
