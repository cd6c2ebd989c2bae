/*
 * A label and value item whose value area is a bordered box filled with the color from
 * getIntegerValue, set on the UI thread. Clicking the box sends code 0 with the model id to
 * _inputModeCallback. Selecting the item adds a right margin to the box.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.events.Bundle;
import com.talnelia.ssa.lib.events.Message;

public class ColorInputMenuItem extends LabelValueMenuItem {

    private LinearLayout _button;

    public ColorInputMenuItem(Context context){
        super(context);
    }

    @Override
    protected void createValueLabel(){
        // The box fills the value container through MATCH_PARENT in both directions.
        _button = new LinearLayout(this.getContext());
        _button.setOnClickListener(this);
        _button.setPadding(0,0,0,0);
        _button.setBackgroundResource(R.drawable.border_color_input_button);
        LayoutParams checkBoxLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        checkBoxLayoutParams.setMargins(0,0,0,0);
        _button.setLayoutParams(checkBoxLayoutParams);
    }

    @Override
    protected void fillLayouts(){
        if (_labelLinearLayout != null && _valueLinearLayout != null && _titleLabel != null && _button != null){
            _labelLinearLayout.addView(_titleLabel);
            _valueLinearLayout.addView(_button);
            addView(_labelLinearLayout);
            addView(_valueLinearLayout);

            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins((int)_resources.getDimension(R.dimen.menu_item_margins_left),
                    (int) _resources.getDimension(R.dimen.menu_item_margins_top),
                    (int) _resources.getDimension(R.dimen.menu_item_margins_right),
                    (int) _resources.getDimension(R.dimen.menu_item_margins_bottom));

            setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the box registers this listener here, so every click sends code 0, with nothing
        // sent when model or callback is null.
        if (_model != null){
            if (_inputModeCallback != null){
                Message msg = _inputModeCallback.obtainMessage(0);
                Bundle data = new Bundle();
                data.putString("ParamName", _model.id);
                msg.setData(data);
                _inputModeCallback.sendMessage(msg);
            }
        }
    }

    @Override
    protected void updateValue() {
        if (_button != null && _settingsManager != null){
            Activity activity = (Activity)_settingsManager.getContext();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        int color = getIntegerValue();
                        // The border_color_input_button background must be a GradientDrawable or
                        // the cast throws; setColor changes its fill to the integer value, read as
                        // a packed color.
                        GradientDrawable bgShape = (GradientDrawable)_button.getBackground();
                        bgShape.setColor(color);
                    }
                });
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Fresh params are built on each call: selected gives dpToPx(40) of right margin,
        // unselected none. _button must already exist from createValueLabel.
        LayoutParams checkBoxLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (selected) {
            checkBoxLayoutParams.setMargins(0, 0, dpToPx(40), 0);
        } else {
            checkBoxLayoutParams.setMargins(0, 0, 0, 0);
        }
        _button.setLayoutParams(checkBoxLayoutParams);
    }
}
