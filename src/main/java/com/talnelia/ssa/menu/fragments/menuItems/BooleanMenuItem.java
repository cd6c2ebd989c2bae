/*
 * A label and value item that shows a Switch for a boolean setting. The state is read by
 * reflection from the SettingsManager getter named "get" followed by the model id, on the UI
 * thread. A click on the switch or its container sends the new state as "true" or "false" with
 * ParamType 2 to _setNewValueFragmentMessageCallback. The item does not write the setting itself.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.events.Bundle;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.managers.SettingsManager;

import java.lang.reflect.Method;

public class BooleanMenuItem extends LabelValueMenuItem {

    protected Switch _switch;

    public BooleanMenuItem(Context context) {
        super(context);
    }

    @Override
    protected void createValueLinearLayout() {
        super.createValueLinearLayout();
        // The whole value area becomes clickable, and onClick flips the switch for clicks on it.
        _valueLinearLayout.setOnClickListener(this);
    }

    @Override
    protected void createValueLabel() {
        // Without resources no switch is made, and fillLayouts then adds nothing because it needs
        // _switch.
        if (_resources != null) {
            _switch = new Switch(this.getContext());
            _switch.setOnClickListener(this);

            if (_coloredBackgrounds) {
                _switch.setBackgroundColor(Color.GREEN);
            }
            LayoutParams checkBoxLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            checkBoxLayoutParams.setMargins(0, 0, 0, ((int) (_resources.getDimension(R.dimen.boolean_menu_item_checkbox_bottom_margins))));
            _switch.setLayoutParams(checkBoxLayoutParams);
        }
    }

    @Override
    protected void fillLayouts() {
        if (_labelLinearLayout != null && _valueLinearLayout != null && _titleLabel != null && _switch != null) {
            _labelLinearLayout.addView(_titleLabel);
            _valueLinearLayout.addView(_switch);
            addView(_labelLinearLayout);
            addView(_valueLinearLayout);

            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins((int) _resources.getDimension(R.dimen.menu_item_margins_left),
                    (int) _resources.getDimension(R.dimen.menu_item_margins_top),
                    (int) _resources.getDimension(R.dimen.menu_item_margins_right),
                    (int) _resources.getDimension(R.dimen.menu_item_margins_bottom));
            setLayoutParams(layoutParams);

            setBackgroundResource(R.drawable.border);

            this.setPadding(dpToPx(15),dpToPx(10),dpToPx(10),dpToPx(10));
        }
    }

    @Override
    public void onClick(View v) {
        if (_model != null) {
            // A click on the switch's container toggles the switch as well
            if (_switch.getParent() != null && v.equals(_switch.getParent())) {
                _switch.setChecked(!_switch.isChecked());
            }
            // A direct switch tap has already flipped its state, and a container tap was flipped
            // just above, so isChecked is the new value: an off switch whose container is tapped
            // sends "true".
            if (v.equals(_switch) || (_switch.getParent() != null && v.equals(_switch.getParent()))) {
                boolean value = _switch.isChecked();
                if (_setNewValueFragmentMessageCallback != null) {
                    Message msg = _setNewValueFragmentMessageCallback.obtainMessage(0);
                    Bundle data = new Bundle();
                    data.putString("NewValue", Boolean.toString(value));
                    data.putString("ParamName", _model.id);
                    data.putInt("ParamType", 2);
                    msg.setData(data);
                    _setNewValueFragmentMessageCallback.sendMessage(msg);
                }
            }
        }
    }

    @Override
    protected void updateValue() {
        if (_switch != null && _settingsManager != null){
            Activity activity = (Activity)_settingsManager.getContext();
            if (activity != null) {
                // Posted to the UI thread because it changes a view.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        _switch.setChecked(getBooleanValue());
                    }
                });
            }
        }
    }

    // Reads the SettingsManager getter "get<id>"; true if it is missing or fails
    private boolean getBooleanValue(){
        // For id "Foo" this calls getFoo(); a non-boolean or null return fails the cast or the
        // unboxing, and the result stays true.
        Method getMethod = null;
        try {
            getMethod = SettingsManager.class.getMethod("get" + _model.id);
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
     * Only records the flag and does not call super.setSelected, so selection changes nothing
     * visible here.
     */
    @Override
    public void setSelected(boolean selected){
        _isSelected = selected;
    }
}
