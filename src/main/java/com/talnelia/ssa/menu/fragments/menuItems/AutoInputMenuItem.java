/*
 * A menu item whose title opens into an input row holding a single button and an auto checkbox.
 * The auto state is read and written by reflection, through SettingsManager methods named getAuto
 * and setAuto followed by the model id. Clicks send message codes 0, 2 or 4 to _inputModeCallback
 * with the model id under "ParamName". A code 3 is sent when a close animation ends after a close
 * was requested. The animation heights _from and _to come from the title's line count and are
 * worked out again whenever the title text can change.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.events.Bundle;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.managers.SettingsManager;

import java.lang.reflect.Method;

public class AutoInputMenuItem extends MultiLineLabelValueMenuItem {

    /**
     * The input row stays hidden until an animation ends while the item is selected.
     */
    protected LinearLayout _inputLinearLayout;
    private Button _singleButton;
    private CheckBox _checkBox;

    public AutoInputMenuItem(Context context){
        super(context);
        _maxWidth = (int)context.getResources().getDimension(R.dimen.auto_input_menu_item_max_width);
    }

    @Override
    public void create() {
        // The input row is built before super.create(), so _inputLinearLayout already exists if
        // fillLayouts runs during it.
        createInputLayout();
        super.create();
        updateAnimationParams();
    }

    /**
     * Measures the title with unspecified specs (0, 0) to get its line count. The height-based
     * first value survives only for 0 or more than 3 lines, since counts 1 to 3 overwrite it. With
     * a base of 40, a two-line delta of 20 and an item height of 48, two lines give _from 60 and
     * _to 108.
     */
    private void updateAnimationParams(){
        if (_titleLabel != null && _resources != null) {
            _titleLabel.measure(0, 0);
            int count = _titleLabel.getLineCount();
            int height = _titleLabel.getMeasuredHeight();
            if (count > 1) {
                _from = height + (int) _resources.getDimension(R.dimen.auto_input_menu_item_base_height);
            } else {
                _from = (int) _resources.getDimension(R.dimen.auto_input_menu_item_height);
            }

            if (count == 1) {
                _from = (int) _resources.getDimension(R.dimen.auto_input_menu_item_height);
            } else if (count == 2) {
                _from = (int) _resources.getDimension(R.dimen.auto_input_menu_item_base_height) + (int) _resources.getDimension(R.dimen.auto_input_menu_item_two_line_delta);
            } else if (count == 3) {
                _from = (int) _resources.getDimension(R.dimen.auto_input_menu_item_base_height) + (int)_resources.getDimension(R.dimen.auto_input_menu_item_three_line_delta);
            }

            _to = _from + (int) _resources.getDimension(R.dimen.auto_input_menu_item_height);
        }
    }

    /**
     * Left empty so no value layout or value label is created; this item shows only its title and
     * input row.
     */
    @Override
    protected void createValueLinearLayout() {

    }

    @Override
    protected void createValueLabel() {

    }

    protected void createInputLayout(){
        if (_context != null && _resources != null) {
            _inputLinearLayout = new LinearLayout(_context);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, dpToPx(10), 0, 0);
            _inputLinearLayout.setLayoutParams(layoutParams);

            // The button gets the input-button style both through a themed context wrapper and as
            // its default style attribute.
            _singleButton = new Button(new ContextThemeWrapper(_context, R.style.FrequencyInputButtonTheme), null, R.style.FrequencyInputButtonTheme);
            _singleButton.setPadding(0, 0, 0, 0);
            _singleButton.setHeight(((int) (_resources.getDimension(R.dimen.auto_input_menu_item_single_button_height))));
            _singleButton.setWidth(((int) (_resources.getDimension(R.dimen.auto_input_menu_item_single_button_width))));
            _singleButton.setText(_model != null ? _model.singleTitle : "");
            _singleButton.setTextSize(_resources.getDimension(R.dimen.auto_input_menu_item_single_button_text_size));
            _singleButton.setOnClickListener(this);
            Typeface font = Typeface.createFromAsset(_context.getAssets(), _context.getString(R.string.menu_button_label_font));
            _singleButton.setTypeface(font);

            _checkBox = new CheckBox(_context);
            _checkBox.setOnClickListener(this);
            _checkBox.setText(_model != null ? _model.autoTitle : "");
            // The checkbox starts from the reflected auto getter, which gives true when the getter
            // is absent.
            _checkBox.setChecked(getAutoBooleanValue());
            _checkBox.setSingleLine(true);
            _checkBox.setPadding((int)_resources.getDimension(R.dimen.auto_input_menu_item_checkbox_left_padding),0,0,0);
            LayoutParams checkBoxLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            checkBoxLayoutParams.setMargins(0, 0, 0, 0);
            _checkBox.setLayoutParams(checkBoxLayoutParams);

            if (_coloredBackgrounds){
                _inputLinearLayout.setBackgroundColor(Color.YELLOW);
            }
            _inputLinearLayout.setPadding(0,0,dpToPx(-20),0);
            _inputLinearLayout.addView(_singleButton);
            _inputLinearLayout.addView(_checkBox);
            // Hidden here; animationEnd makes it visible once the item is selected.
            _inputLinearLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void fillLayouts() {
        // The title is wrapped in an extra horizontal layout, and the input row is stacked under
        // it by the vertical orientation set below.
        if (_labelLinearLayout != null && _titleLabel != null && _context != null){
            _labelLinearLayout.addView(_titleLabel);
            LinearLayout titleLinearLayout = new LinearLayout(_context);
            titleLinearLayout.addView(_labelLinearLayout);
            addView(titleLinearLayout);
            addView(_inputLinearLayout);

            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins((int)_resources.getDimension(R.dimen.menu_item_margins_left),
                    (int) _resources.getDimension(R.dimen.menu_item_margins_top),
                    (int) _resources.getDimension(R.dimen.menu_item_margins_right),
                    (int) _resources.getDimension(R.dimen.menu_item_margins_bottom));

            setLayoutParams(layoutParams);
            setBackgroundResource(R.drawable.border);
            // The item itself listens for clicks, which reach the final branch of onClick with
            // needClose still true and message code 0.
            setOnClickListener(this);

            setOrientation(LinearLayout.VERTICAL);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on the item itself open the input; button and checkbox clicks either close it or only notify
        boolean needClose = true;
        Message msg = null;
        // The single button closes only if the model's closeAfterSingleSet is set, and then uses
        // code 2. The model's onClick method runs either way.
        if (v.equals(_singleButton)){
            _needClose = _model != null ? _model.closeAfterSingleSet : false;
            needClose = _needClose;
            if (_needClose){
                msg = _inputModeCallback.obtainMessage(2);
            }
            if (_model != null){
                callMethod(_model.onClick);
            }
        } else if (v.equals(_checkBox)){
            // The checkbox closes only if closeAfterAutoSet is set, using code 2, and writes the
            // new checked state through the reflected setter.
            _needClose = _model != null ? _model.closeAfterAutoSet : false;
            needClose = _needClose;
            if (_needClose){
                msg = _inputModeCallback.obtainMessage(2);
            }
            setAutoBooleanValue(_checkBox != null ? (_checkBox.isChecked() ? true : false) : false);
        }
        if (needClose){
            if (_inputModeCallback != null && _model != null){
                if (msg == null){
                    msg = _inputModeCallback.obtainMessage(0);
                }
                Bundle data = new Bundle();
                data.putString("ParamName", _model.id);
                msg.setData(data);
                _inputModeCallback.sendMessage(msg);
            }
        } else {
            // When no close is wanted, code 4 is sent; clicking the button with
            // closeAfterSingleSet false ends up here.
            msg = _inputModeCallback.obtainMessage(4);
            Bundle data = new Bundle();
            data.putString("ParamName", _model.id);
            msg.setData(data);
            _inputModeCallback.sendMessage(msg);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Both branches set the same text; deselecting also hides the input row at once instead of
        // waiting for the animation.
        String text = getTitleLabelText();
        if (selected){
            if (_titleLabel != null){
                _titleLabel.setText(text);
            }
        }else {
            if (_inputLinearLayout != null && _inputLinearLayout.getVisibility() != View.GONE){
                _inputLinearLayout.setVisibility(View.GONE);
            }
            if (_titleLabel != null){
                _titleLabel.setText(text);
            }
        }
        // Worked out again because the title may gain or lose the auto suffix and change its line
        // count.
        updateAnimationParams();
    }

    @Override
    protected String getTitleLabelText() {
        String result = "";
        // Selected items show the plain title. Unselected items add the auto title in parentheses
        // when auto is on: title "RBW" with auto title "Auto" gives "RBW (Auto)".
        if (_isSelected) {
            if (_titleLabel != null) {
                result = _model != null ? _model.title : "";
            }
        } else {
            boolean isAuto = getAutoBooleanValue();
            if (isAuto){
                result = _model != null ? _model.title + " (" + _model.autoTitle + ")" : "";
            } else {
                result = _model != null ? _model.title : "";
            }
        }
        return result;
    }

    @Override
    protected void openInput(){
        // Selection is set first, so the title and animation heights are current before the
        // parent's openInput runs.
        setSelected(true);
        super.openInput();
    }

    @Override
    protected void closeInput(){
        setSelected(false);
        super.closeInput();
    }

    /**
     * Recomputes first, so callers get heights that match the title as it is now.
     */
    protected int getFromValue(){
        updateAnimationParams();
        return _from;
    }

    protected int getToValue(){
        updateAnimationParams();
        return _to;
    }

    @Override
    protected void animationEnd(){
        if (_isSelected){
            if (_inputLinearLayout != null && _inputLinearLayout.getVisibility() != View.VISIBLE){
                _inputLinearLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // The flag is cleared before sending, so each requested close produces a single code 3
            // message.
            if (_needClose){
                _needClose = false;
                if (_inputModeCallback != null && _model != null){
                    Message msg = _inputModeCallback.obtainMessage(3);
                    Bundle data = new Bundle();
                    data.putString("ParamName", _model.id);
                    msg.setData(data);
                    _inputModeCallback.sendMessage(msg);
                }
            }
        }
    }

    // Calls the SettingsManager setter "setAuto<id>" for this item's model
    private void setAutoBooleanValue(Boolean value){
        // Lookup and invoke failures, including a null model, are silently ignored. The animation
        // heights are still recomputed because the title suffix depends on this value.
        Method getMethod = null;
        try {
            getMethod = SettingsManager.class.getMethod("setAuto" + _model.id, boolean.class);
        } catch (Exception e){}
        if (getMethod != null){
            try {
                getMethod.invoke(_settingsManager, value);
            } catch (Exception e){ }
        }
        updateAnimationParams();
    }

    // Reads the SettingsManager getter "getAuto<id>"; true if it is missing or fails
    private boolean getAutoBooleanValue(){
        // A null model also gives true, because the NullPointerException from reading its id is
        // caught.
        Method getMethod = null;
        try {
            getMethod = SettingsManager.class.getMethod("getAuto" + _model.id);
        } catch (Exception e){}
        boolean result = true;
        if (getMethod != null){
            try {
                result = (boolean)getMethod.invoke(_settingsManager);
            } catch (Exception e){ }
        }
        return  result;
    }

    /**
     * Nothing to refresh: this item has no value label.
     */
    @Override
    protected void updateValue() {
    }

    /**
     * The offsets are always zero because there is no value column to line up.
     */
    @Override
    public int getValueLabelOffset() {
        return 0;
    }

    @Override
    public void setValueLabelOffset(int offset) {
    }

    @Override
    public int getRightValueLabelOffset() {
        return 0;
    }

    @Override
    public void update(){
        super.update();
        String text = getTitleLabelText();
        if (_titleLabel != null) {
            _titleLabel.setText(text);
            // _from is captured before getFromValue recomputes it. A change, for example the title
            // growing from one line to two, closes the input.
            int previous = _from;
            int from = getFromValue();
            if (previous != from) {
                closeInput();
            }
        }
        if (_checkBox != null) {
            // Brings the checkbox back in line with the setting, since the setting may have
            // changed outside this item.
            _checkBox.setChecked(getAutoBooleanValue());
        }
        updateAnimationParams();
    }
}
