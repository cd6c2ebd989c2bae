/*
 * Builds a settings menu item that shows a wrapping title, an integer value and a hidden row of
 * minus and plus buttons beneath them. create makes the button row first and then runs the
 * parent's build, whose fillLayouts places the title row above the button row. After that, create
 * measures the title to work out the collapsed and expanded heights, _from and _to. Tapping the
 * item sends message 0 to _inputModeCallback. Tapping a button calls a SettingsManager method
 * found by reflection, refreshes the value on the UI thread and sends message 4; selection and
 * animationEnd decide when the button row shows.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.events.Bundle;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.managers.SettingsManager;

import java.lang.reflect.Method;

public class UpAndDownLabelValueMenuItem extends MultiLineLabelValueMenuItem {
    protected Button _upButton;
    protected Button _downButton;
    protected LinearLayout _inputLinearLayout;
    protected LinearLayout _titleLinearLayout;
    /**
     * When true, the button row is never hidden, and a tap on the item itself sends no message;
     * nothing in this class sets it true.
     */
    protected boolean _alwaysOpen = false;
    public UpAndDownLabelValueMenuItem(Context c){
        super(c);

        // Caps the title width in createTitleLabel, so it also sets how many lines the title wraps
        // to.
        _maxWidth = (int)c.getResources().getDimension(R.dimen.up_and_down_menu_item_max_width);
    }

    @Override
    public void create(){
        // The button row must exist before the parent build runs, because fillLayouts adds
        // _inputLinearLayout to this view.
        createInputLayout();
        super.create();

        // Runs last because it measures _titleLabel, which only exists once the parent build has
        // created it.
        updateAnimationParams();
    }

    private void updateAnimationParams(){
        if(_settingsManager != null && _resources != null){

            // measure(0,0) passes UNSPECIFIED specs, so the label sizes to its text and wraps only
            // at _maxWidth; getLineCount then reflects that wrap.
            _titleLabel.measure(0,0);
            int lines = _titleLabel.getLineCount();

            int measuredHeight = _titleLabel.getMeasuredHeight();
            // Calculates the collapsed height from the number of title label lines
            if(lines > 1){
                _from = (int)_resources.getDimension(R.dimen.auto_input_menu_item_base_height) + measuredHeight;
            }else {
                _from = (int)_resources.getDimension(R.dimen.auto_input_menu_item_height);
            }

            // Example: with base 40, two-line delta 20 and item height 60, a two-line title gives
            // _from 60 and _to 120.
            if(lines == 1){
                _from = (int)_resources.getDimension(R.dimen.auto_input_menu_item_height);
            }else if(lines == 2){
                _from = (int)_resources.getDimension(R.dimen.auto_input_menu_item_base_height) +
                    (int)_resources.getDimension(R.dimen.auto_input_menu_item_two_line_delta);
            }else if(lines == 3){
                _from = (int)_resources.getDimension(R.dimen.auto_input_menu_item_base_height) +
                        (int)_resources.getDimension(R.dimen.auto_input_menu_item_three_line_delta);
            }

            // The expanded height is always one single-line item height more than the collapsed
            // height, whatever the line count.
            _to = _from + (int)_resources.getDimension(R.dimen.auto_input_menu_item_height);
        }
    }

    @Override
    protected void createLabelLinearLayout(){
        // With no context the layout stays null, and fillLayouts then skips building the item
        // entirely.
        if(_context != null) {
            _labelLinearLayout = new LinearLayout(_context);

            LinearLayout.LayoutParams labelLinearLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            _labelLinearLayout.setLayoutParams(labelLinearLayoutParams);

            // Debug tint so each container's bounds can be seen; the value and button containers
            // use cyan and red.
            if(_coloredBackgrounds){
                _labelLinearLayout.setBackgroundColor(Color.GRAY);
            }
        }
    }

    @Override
    protected void createTitleLabel(){
        if (_context != null && _resources != null) {
            _titleLabel = new TextView(_context);
            _titleLabel.setTextColor(Color.BLACK);
            _titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    _resources.getDimension(R.dimen.menu_item_title_text_size));

            String titleLabelString = getTitleLabelText();
            _titleLabel.setText(titleLabelString);

            // Multi-line wrapping plus the max width is what lets updateAnimationParams see more
            // than one line.
            _titleLabel.setSingleLine(false);
            _titleLabel.setMaxWidth(_maxWidth);
        }
    }

    @Override
    protected void createValueLinearLayout(){
        if(_context != null){
            _valueLinearLayout = new LinearLayout(_context);

            // MATCH_PARENT height with bottom gravity keeps the value against the bottom edge of
            // the title row, level with the last title line.
            LinearLayout.LayoutParams valueLinearLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            _valueLinearLayout.setLayoutParams(valueLinearLayoutParams);
            _valueLinearLayout.setGravity(Gravity.START | Gravity.BOTTOM);

            if(_coloredBackgrounds){
                _valueLinearLayout.setBackgroundColor(Color.CYAN);
            }
        }
    }

    @Override
    protected void createValueLabel(){
        // Text is left empty here; updateValue fills it in.
        if(_settingsManager != null && _context != null && _resources != null ) {

            _valueLabel = new TextView(_context);
            _valueLabel.setTextColor(Color.BLACK);
            _valueLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.menu_item_value_text_size));
        }
    }

    protected void createInputLayout(){
        if(_settingsManager != null && _context != null && _resources != null ){
            _inputLinearLayout = new LinearLayout(_context);
            // The theme wrapper and the defStyleRes argument both apply the button style; the plus
            // button repeats this with its own wrapper.
            ContextThemeWrapper ctw = new ContextThemeWrapper(_context, R.style.FrequencyInputButtonTheme);
            _downButton= new Button(ctw, null,R.style.FrequencyInputButtonTheme);
            _downButton.setHeight((int)_resources.getDimension(R.dimen.up_and_down_menu_item_down_button_height));
            _downButton.setWidth((int)_resources.getDimension(R.dimen.up_and_down_menu_item_down_button_width));
            _downButton.setText("-");
            // The typeface is loaded once from the asset path named in a string resource and
            // shared by both buttons.
            Typeface font = Typeface.createFromAsset(_context.getAssets(),
                    _context.getString(R.string.menu_button_label_font));
            _downButton.setTypeface(font);

            _upButton= new Button(new ContextThemeWrapper(_context, R.style.FrequencyInputButtonTheme), null,R.style.FrequencyInputButtonTheme);
            _upButton.setHeight((int)_resources.getDimension(R.dimen.up_and_down_menu_item_up_button_height));
            _upButton.setWidth((int)_resources.getDimension(R.dimen.up_and_down_menu_item_up_button_width));
            _upButton.setText("+");
            _upButton.setTypeface(font);

            LinearLayout.LayoutParams upButtonParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // A 24dp left margin separates the plus button from the minus button, which comes
            // first in the row.
            upButtonParams.setMargins(dpToPx(24),0,0,0);
            _upButton.setLayoutParams(upButtonParams);



            LinearLayout.LayoutParams inputLinearLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The top margin is the gap between the title row and the buttons.
            inputLinearLayoutParams.setMargins(0,
                    (int)_resources.getDimension(R.dimen.up_and_down_menu_input_layout_margins_top),
                    0,
                    0);
            _inputLinearLayout.setLayoutParams(inputLinearLayoutParams);

            _inputLinearLayout.addView(_downButton);
            _inputLinearLayout.addView(_upButton);

            if(_coloredBackgrounds){
                _inputLinearLayout.setBackgroundColor(Color.RED);
            }
            // Stays hidden until animationEnd shows it for a selected item, unless _alwaysOpen is
            // set.
            if (!_alwaysOpen) {
                _inputLinearLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void fillLayouts(){
        // All parts must be built, or nothing is added and the item stays empty.
        if(_labelLinearLayout != null && _valueLinearLayout != null && _titleLabel != null &&
                _valueLabel != null && _context != null) {

            LinearLayout.LayoutParams titleLinearLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            titleLinearLayoutParams.setMargins(0,0,0,0);
            // A new LinearLayout defaults to horizontal, so the label sits left of the value in
            // the title row.
            _titleLinearLayout = new LinearLayout(_context);
            _titleLinearLayout.addView(_labelLinearLayout);
            _titleLinearLayout.addView(_valueLinearLayout);
            _titleLinearLayout.setLayoutParams(titleLinearLayoutParams);
            _labelLinearLayout.addView(_titleLabel);
            _valueLinearLayout.addView(_valueLabel);
            addView(_titleLinearLayout);
            // With the vertical orientation set below, the title row is stacked above the button
            // row.
            addView(_inputLinearLayout);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            layoutParams.setMargins((int) _resources.getDimension(R.dimen.menu_item_margins_left),
                    (int) _resources.getDimension(R.dimen.menu_item_margins_top),
                    (int) _resources.getDimension(R.dimen.menu_item_margins_right),
                    (int) _resources.getDimension(R.dimen.menu_item_margins_bottom));

            setLayoutParams(layoutParams);

            setBackgroundResource(R.drawable.border);

            // The item and both buttons share this listener; onClick tells them apart by comparing
            // the view.
            setOnClickListener(this);
            setOrientation(LinearLayout.VERTICAL);
            _downButton.setOnClickListener(this);
            _upButton.setOnClickListener(this);

        }
    }

    @Override
    public void onClick(View view) {
        // Each button changes the setting, which refreshes the label, and then tells the callback
        // that the parameter needs an update.
        if (view.equals(_downButton)) {
            decValue();
            sendNeedUpdateMessage();
        }else if (view.equals(_upButton)) {
            incValue();
            sendNeedUpdateMessage();
        }else {
            // Message 0 carries the model id under ParamName, so the callback knows which
            // parameter's input mode to open.
            if (!_alwaysOpen && _inputModeCallback != null && _model != null) {
                Message m = _inputModeCallback.obtainMessage(0);
                Bundle b = new Bundle();
                b.putString("ParamName", _model.id);
                m.setData(b);
                _inputModeCallback.sendMessage(m);
            }
        }
    }

    @Override
    public void setSelected(boolean value){
        // Acts only on a real change. Deselecting hides the buttons at once, but selecting waits
        // for animationEnd to reveal them.
        if(_isSelected.booleanValue() != value) {
            super.setSelected(value);

            if (!value) {
                if(_inputLinearLayout != null) {
                    _inputLinearLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void animationEnd(){
        // Checking _isSelected here keeps the row hidden if the item was deselected before the
        // animation finished.
        if(_isSelected && _inputLinearLayout !=null) {
            _inputLinearLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void updateValue(){
        if(_valueLabel != null && _settingsManager != null) {
            // runOnUiThread runs the update at once when already on the UI thread and otherwise
            // posts it there.
            final Activity activity = (Activity) _settingsManager.getContext();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        int intVal = getIntegerValue();
                        // Integer.MIN_VALUE from getIntegerValue marks a missing value, which is
                        // shown as "-1".
                        if (intVal != Integer.MIN_VALUE) {
                            _valueLabel.setText(Integer.toString(intVal));
                        } else {
                            _valueLabel.setText("-1");
                        }
                    }
                });
            }
        }

    }

    /**
     * Builds the method name from the model id; an id of Volume calls SettingsManager.incVolume(),
     * which must be public and take no arguments. If the lookup or the call throws, the exception
     * is swallowed and the label is not refreshed.
     */
    protected void incValue(){
        Method m = null;

        try {
            m = SettingsManager.class.getMethod("inc"+_model.id);
        }catch (Exception e) {

        }

        if(m != null) {
            try {
                m.invoke(_settingsManager);

                updateValue();
            }catch (Exception e) {

            }
        }
    }

    /**
     * Mirror of incValue, using a name prefixed with "dec".
     */
    protected void decValue(){
        Method m = null;

        try {
            m = SettingsManager.class.getMethod("dec"+_model.id);
        }catch (Exception e) {

        }

        if(m != null) {
            try {
                m.invoke(_settingsManager);

                updateValue();
            }catch (Exception e) {

            }
        }
    }

    /**
     * Message 4 with ParamName reports the changed value. Unlike the tap on the item, this reads
     * _inputModeCallback and _model without null checks, so both must be set before the buttons
     * are used.
     */
    private void sendNeedUpdateMessage(){
        Message m = _inputModeCallback.obtainMessage(4);
        Bundle b = new Bundle();
        b.putString("ParamName", _model.id);
        m.setData(b);
        _inputModeCallback.sendMessage(m);
    }

    @Override
    public void setValueLabelOffset(int offset){
        super.setValueLabelOffset(offset);
        updateAnimationParams();
    }


}
