/*
 * Shows a text setting as a title and a value label that swap for a single-line editor while the
 * item is selected. create builds the three views and must run before setSelected or the key
 * listener, because both use those views. updateValue then loads the stored string into both the
 * label and the editor on the UI thread. Typing is mirrored into the label. Leaving edit mode, by
 * deselecting or pressing Enter, copies the editor text to the label, hides the soft keyboard and
 * posts the label text to the new-value callback.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.events.Bundle;
import com.talnelia.ssa.lib.events.Message;

public class TextInputMenuItem extends LabelValueMenuItem {
    private EditText _editText;

    public TextInputMenuItem(Context context) {
        super(context);
    }

    @Override
    public void create() {
        // Without the settings manager or resources nothing is built, so every view field stays
        // null.
        if (_settingsManager == null || _resources == null)
            return;

        _titleLabel = new TextView(getContext());
        _titleLabel.setText(_model != null ? (_model.title + ": ") : "");
        _titleLabel.setTextColor(Color.BLACK);
        _titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, _resources.getDimension(R.dimen.menu_item_title_text_size));
        _titleLabel.setPadding(0, (int)_resources.getDimension(R.dimen.menu_item_title_padding), 0, (int)_resources.getDimension(R.dimen.menu_item_title_padding));

        _valueLabel = new TextView(getContext());
        _valueLabel.setTextColor(Color.BLACK);
        _valueLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, _resources.getDimension(R.dimen.menu_item_value_text_size));

        _editText = new EditText(getContext());
        // The editor starts hidden; setSelected(true) shows it in place of the value label.
        _editText.setVisibility(GONE);
        _editText.setPadding(0, (int)_resources.getDimension(R.dimen.menu_item_title_padding), 0, (int)_resources.getDimension(R.dimen.menu_item_title_padding));
        _editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, _resources.getDimension(R.dimen.menu_item_value_text_size));
        _editText.setSingleLine(true);
        // Plain single-line text with the first letter of each sentence capitalised.
        _editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        _editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int count, int after) {

                String newValue = _editText.getText().toString();
                String oldValue = _valueLabel.getText().toString();
                // charSequence is the editor's new content, so the label is rewritten only when it
                // actually differs.
                if (!oldValue.contentEquals(charSequence))
                    _valueLabel.setText(newValue);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        _editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                boolean res = false;

                // Acts on key-down only, so the matching key-up is not consumed and does not send
                // a second time.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            // Leaves edit mode; if the item was selected, this already copies the
                            // text into the label and sends it once.
                            setSelected(false);

                            sendUpdateValueMassage();

                            // Returning true consumes the key so the single-line editor does not
                            // handle Enter itself.
                            res = true;
                            break;
                    }
                }
                return res;
            }
        });

        addView(_titleLabel);
        addView(_valueLabel);
        addView(_editText);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins((int)_resources.getDimension(R.dimen.menu_item_margins_left), (int)_resources.getDimension(R.dimen.menu_item_margins_top), (int)_resources.getDimension(R.dimen.menu_item_margins_right), (int)_resources.getDimension(R.dimen.menu_item_margins_bottom));

        setLayoutParams(layoutParams);

        setBackgroundResource(R.drawable.border);

        setOnClickListener(this);

        // Fills the label and editor with the stored value once the views exist.
        updateValue();
    }

    @Override
    protected void updateValue() {
        if (_settingsManager == null)
            return;

        // The settings manager's context is cast to Activity so the view update can be posted to
        // the UI thread; a context of another type would throw a ClassCastException here.
        Activity a = (Activity)_settingsManager.getContext();

        if (a != null) {
            a.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String value = getStringValue();

                    // The label is set before the editor, so the text watcher fired by the
                    // editor's setText finds matching text and leaves the label alone.
                    if (_valueLabel != null)
                        _valueLabel.setText(value);

                    if (_editText != null) {
                        _editText.setText(value);
                        // Places the cursor after the last character, for example at index 5 for a
                        // five-letter value.
                        _editText.setSelection(value.length());
                    }

                }
            });
        }
    }

    @Override
    public void setSelected(boolean isSelected) {
        // Repeating the same flag does nothing, so the value is sent only on an actual change from
        // selected to unselected.
        if (_isSelected != isSelected) {
            _isSelected = isSelected;
            if (isSelected) {
                setBackgroundResource(R.drawable.border_selected);
                _valueLabel.setVisibility(GONE);
                _editText.setVisibility(VISIBLE);
            } else {
                setBackgroundResource(R.drawable.border);
                // While editing, the editor holds the current text; it replaces the label text
                // before the label is shown again.
                String value = _editText.getText().toString();
                _valueLabel.setText(value);
                _valueLabel.setVisibility(VISIBLE);
                _editText.setVisibility(GONE);

                // The root view's window token is passed to the input method manager to close the
                // keyboard opened for the editor.
                View v = getRootView();

                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                sendUpdateValueMassage();
            }
        }
    }

    /**
     * Posts message code 1 whose bundle carries the label text as NewValue, the model id as
     * ParamName and 3 as ParamType. Nothing is sent when no callback is set; when one is set,
     * _model must not be null.
     */
    private void sendUpdateValueMassage() {
        if (_setNewValueFragmentMessageCallback != null) {
            Message msg = _setNewValueFragmentMessageCallback.obtainMessage(1);
            Bundle bundle = new Bundle();
            bundle.putString("NewValue", (String) _valueLabel.getText());
            bundle.putString("ParamName", _model.id);
            bundle.putInt("ParamType", 3);

            msg.setData(bundle);
            _setNewValueFragmentMessageCallback.sendMessage(msg);
        }
    }
}
