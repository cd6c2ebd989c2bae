/*
 * A numeric on-screen keypad that builds a value as a string, checks it against limits and posts
 * it to a handler. onCreateView adds one KeyBoardButton per entry of _keys, and customButton
 * styles each button and stores its key code. onClick edits _stringValue and redraws the label
 * with a trailing "_" cursor. Enter calls sendNewValue, which parses the text, applies the
 * prepareValueForSend hook and range-checks the result. A value in range is posted as a message;
 * one out of range leaves an error on the label, and the next key press clears it.
 */
package com.talnelia.ssa.menu.fragments.inputsFragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.menu.models.PageItemModel;
import com.talnelia.ssa.lib.utils.log.Log;
import com.talnelia.ssa.menu.fragments.components.KeyBoardButton;

public class KeyBoardInputFragment extends InputFragment implements View.OnClickListener {

    private static final int _noneState = 0;
    private static final String TAG = KeyBoardInputFragment.class.getSimpleName();
    protected TextView _valueLabel;
    protected TextView _metricLabel;
    protected int _metricState = _noneState;
    /**
     * Buttons are added to the grid in this order. Subclasses replace the array before
     * onCreateView runs.
     */
    protected String[] _keys = {"7", "8", "9", "Enter", "4", "5", "6", "1", "2", "3", "0", ".", "Del"};
    protected String _stringValue = "";
    /**
     * Only digit presses check this length. A single "." is appended regardless, so the text can
     * reach 13 characters.
     */
    private final int _stringValueMaxLength = 12;
    /**
     * Set to the violated limit while an error is displayed, and -1 otherwise. It works with
     * _lastValue to mark the error state.
     */
    private double _extremeValue;
    /**
     * Holds the rejected text while an error is displayed, and "" otherwise.
     */
    private String _lastValue;

    @Override
    public void setModel(PageItemModel pageItemModel) {
        // Starts every new model with empty input. The label shows only the "_" cursor until a key
        // is pressed.
        super.setModel(pageItemModel);
        _stringValue = "";
        if (_valueLabel != null) {
            _valueLabel.setText("_");
        }
        if (_metricLabel != null) {
            _metricLabel.setText("");
            _metricState = _noneState;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(
                R.layout.menu_frequency_input_fragment, container, false);
        // Reset on every view creation, so no error state survives from an earlier view.
        _extremeValue = -1;
        _lastValue = "";
        _valueLabel = rootView.findViewById(R.id.valueLabel);
        _metricLabel = rootView.findViewById(R.id.metricLabel);

        GridLayout keyboardGridLayout = rootView.findViewById(R.id.keyboardGridLayout);

        _valueLabel.setOnClickListener(this);

        for (String _key : _keys) {
            // Each key gets a fresh button themed through a ContextThemeWrapper and the same style
            // passed as the default style.
            KeyBoardButton button = new KeyBoardButton(new ContextThemeWrapper(rootView.getContext(), R.style.FrequencyInputButtonTheme), null, R.style.FrequencyInputButtonTheme);
            customButton(button, _key);
            keyboardGridLayout.addView(button);
        }

        return rootView;
    }

    /**
     * The label, size, padding, layout params and keyCode are assigned only when _resources is
     * available. Without _resources the button just gets the click listener.
     */
    protected void customButton(KeyBoardButton button, String keyCode) {
        button.setOnClickListener(this);
        if (_resources != null) {
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();

            layoutParams.width = (int) _resources.getDimension(R.dimen.keyboard_key_width);
            // "Enter" is tested first because its length is also greater than 1. Otherwise it
            // would fall into the function-key branch.
            if (keyCode.contentEquals("Enter")) {
                button.setTextSize(_resources.getDimension(R.dimen.keyboard_enter_key_text_size));
                button.setPadding(dpToPx(-3), 0, 0, 0);
            } else if (keyCode.length() > 1) {
                button.setTextSize(_resources.getDimension(R.dimen.keyboard_function_key_text_size));
                button.setPadding(0, (int) _resources.getDimension(R.dimen.keyboard_function_key_text_padding), 0, 0);
            } else {
                button.setTextSize(_resources.getDimension(R.dimen.keyboard_number_key_text_size));
                button.setPadding(dpToPx(-5), 0, 0, 0);
            }
            if (keyCode.contentEquals("Enter")) {
                // Enter starts at row 0 and spans 4 rows, matching the quadruple height set on the
                // next line.
                layoutParams.rowSpec = GridLayout.spec(0, 4);
                layoutParams.height = (int) _resources.getDimension(R.dimen.keyboard_key_quadruple_height);
            } else {
                layoutParams.height = (int) _resources.getDimension(R.dimen.keyboard_key_height);
            }

            layoutParams.setMargins(dpToPx(2), dpToPx(2), dpToPx(2), dpToPx(2));
            button.setLayoutParams(layoutParams);
            button.setText(getKeyLabel(keyCode));
            button.keyCode = keyCode;
        }
    }

    @Override
    public void onClick(View view) {
        // The exact runtime class is compared, so subclasses of either type do not match. A tap on
        // the value label clears the input.
        if (view.getClass().equals(AppCompatTextView.class)) {
            clearValue();
        } else if (view.getClass().equals(KeyBoardButton.class)) {
            KeyBoardButton button = (KeyBoardButton) view;
            String keyCode = button.keyCode;

            switch (keyCode) {
                case "0":
                case "1":
                case "2":
                case "3":
                case "4":
                case "5":
                case "6":
                case "7":
                case "8":
                case "9":
                    // If an error message is showing, the digit first wipes it and then starts a
                    // fresh number.
                    if (_extremeValue != -1 || !_lastValue.contentEquals("")) {
                        clearValue();
                    }
                    // For example, with 12 characters already entered, further digits are ignored.
                    if (_stringValue.length() < _stringValueMaxLength) {
                        _stringValue += keyCode;
                    }
                    break;
                case ".":
                    if (_extremeValue != -1 || !_lastValue.contentEquals("")) {
                        clearValue();
                    }
                    // Keeps at most one decimal point in the text.
                    if (!_stringValue.contains(".")) {
                        _stringValue += keyCode;
                    }
                    break;
                case "Del":
                    // While an error is showing, Del only clears the input; it does not also
                    // remove a character.
                    if (_extremeValue != -1 || !_lastValue.contentEquals("")) {
                        clearValue();
                    } else {
                        if (_stringValue.length() > 0) {
                            _stringValue = _stringValue.substring(0, _stringValue.length() - 1);
                        }
                    }
                    break;
                case "Enter":
                    // While an error is showing, Enter only clears the input and does not
                    // resubmit.
                    if (_extremeValue != -1 || !_lastValue.contentEquals("")) {
                        clearValue();
                    } else {
                        if (!_stringValue.contentEquals("") && _setNewValueFragmentMessageCallback != null) {
                            // The method returns early so the label keeps what sendNewValue wrote.
                            // That is either an error message or the text from before the send.
                            sendNewValue();
                            return;
                        }
                    }
                    break;
            }
            // After a successful send, _stringValue is "_". Typing 5 then gives "_5", and this
            // step strips the leading "_" to leave "5".
            if (_stringValue.length() > 1) {
                if (_stringValue.substring(0, 1).contentEquals("_")) {
                    _stringValue = _stringValue.substring(1, _stringValue.length());
                }
            }
            if (_stringValue.length() == 0) {
                _stringValue = "";
            }
            // Any key that reaches here ends the error state. A later key therefore edits
            // normally.
            _valueLabel.setText(_stringValue + "_");
            _extremeValue = -1;
            _lastValue = "";
        }
    }

    protected void sendNewValue() {
        // "_" is the marker left by a successful send, so pressing Enter again does not resend it.
        if (!_stringValue.contentEquals("_")) {
            try {
                // Text such as "." alone throws here. The exception is caught below and logged at
                // info level, and the input stays unchanged.
                double newValue = Double.parseDouble(_stringValue);
                newValue = prepareValueForSend(newValue);
                // For the "Center" item, a value that the settings manager recognises as a secret
                // key is passed to it. The current center then replaces that value before the
                // limit checks.
                if (_pageItemModel.id.contentEquals("Center")) {
                    if (_settingsManager.isSecretKey(newValue)) {
                        _settingsManager.enterSecretKey(newValue);
                        newValue = _settingsManager.getCenter();
                    }
                }
                double minLimit = getMinLimit();
                // Values below the minimum are rejected first. The maximum is checked only for
                // values that pass the minimum.
                if (minLimit > newValue) {
                    showMinError(minLimit);
                } else {
                    double maxLimit = getMaxLimit();
                    if (maxLimit < newValue) {
                        showMaxError(maxLimit);
                    } else {
                        // The message uses what 0. Its bundle carries the value as a decimal
                        // string, the item id as ParamName and a fixed ParamType of 4.
                        Message msg = _setNewValueFragmentMessageCallback.obtainMessage(0);
                        com.talnelia.ssa.lib.events.Bundle bundle = new com.talnelia.ssa.lib.events.Bundle();
                        bundle.putString("NewValue", Double.toString(newValue));
                        bundle.putString("ParamName", _pageItemModel.id);
                        bundle.putInt("ParamType", 4);
                        msg.setData(bundle);
                        _setNewValueFragmentMessageCallback.sendMessage(msg);
                        _stringValue = "_";
                    }
                }
            } catch (Exception ex) {
                Log.i(TAG, ex.toString());
            }
        }
    }

    /**
     * This is an override point for converting the entered number before the limit checks. By
     * default it returns the number unchanged.
     */
    protected double prepareValueForSend(double newValue) {
        return newValue;
    }

    protected void showMinError(double minLimit) {
        // Saving the text and limit puts the keypad into the error state that onClick checks.
        _lastValue = _stringValue;
        _valueLabel.setText("ERR:Min>" +
                minLimit);
        _extremeValue = minLimit;
    }

    protected void showMaxError(double maxLimit) {
        _lastValue = _stringValue;
        _valueLabel.setText("ERR:Max<" +
                maxLimit);
        _extremeValue = maxLimit;
    }

    /**
     * Returns to the idle state: empty text, no error and only the "_" cursor on the label.
     */
    private void clearValue() {
        _stringValue = "";
        _extremeValue = -1;
        _lastValue = "";
        _valueLabel.setText(_stringValue + "_");
    }

    @Override
    public void update() {
        // The refresh is posted through the Activity's UI thread. Nothing happens when the
        // settings manager's context is not an Activity.
        if (_settingsManager != null && _settingsManager.getContext() instanceof Activity) {
            Activity mainActivity = null;
            try {
                mainActivity = (Activity) _settingsManager.getContext();
            } catch (Exception ignored) {
            }
            if (mainActivity != null) {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (_valueLabel != null) {
                            _valueLabel.setText(_stringValue + "_");
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns "" when _settingsManager or _resources is missing, or when the key is unknown.
     * Digits, "." and "+/-" are shown as typed. Unit and function keys, including ones used only
     * by subclass layouts, take their labels from string resources.
     */
    protected String getKeyLabel(String keyCode) {
        String result = "";
        if (_settingsManager != null && _resources != null) {
            switch (keyCode) {
                case "0":
                    result = "0";
                    break;
                case "1":
                    result = "1";
                    break;
                case "2":
                    result = "2";
                    break;
                case "3":
                    result = "3";
                    break;
                case "4":
                    result = "4";
                    break;
                case "5":
                    result = "5";
                    break;
                case "6":
                    result = "6";
                    break;
                case "7":
                    result = "7";
                    break;
                case "8":
                    result = "8";
                    break;
                case "9":
                    result = "9";
                    break;
                case ".":
                    result = ".";
                    break;
                case "Enter":
                    result = _resources.getString(R.string.enterKeyLabel);
                    break;
                case "Del":
                    result = _resources.getString(R.string.delKeyLabel);
                    break;
                case "kHz":
                    result = _resources.getString(R.string.kHzKeyLabel);
                    break;
                case "MHz":
                    result = _resources.getString(R.string.MHzKeyLabel);
                    break;
                case "GHz":
                    result = _resources.getString(R.string.GHzKeyLabel);
                    break;
                case "dB":
                    result = _resources.getString(R.string.dBKeyLabel);
                    break;
                case "dBm":
                    result = _resources.getString(R.string.dBmKeyLabel);
                    break;
                case "+/-":
                    result = "+/-";
                    break;
                case "Min":
                    result = _resources.getString(R.string.minLabel);
                    break;
                case "Sec":
                    result = _resources.getString(R.string.secLabel);
                    break;
            }
        }
        return result;
    }
}
