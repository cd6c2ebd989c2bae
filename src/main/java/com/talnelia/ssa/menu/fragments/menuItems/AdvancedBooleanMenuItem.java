/*
 * A boolean switch item that sends each user toggle as a new value and shows a stored value of -1
 * as a disabled, unchecked switch.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.talnelia.ssa.lib.events.Bundle;
import com.talnelia.ssa.lib.events.Message;

public class AdvancedBooleanMenuItem extends BooleanMenuItem {
    public AdvancedBooleanMenuItem(Context context) {
        super(context);
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored until a model is set, because its id names the parameter.
        if (_model == null) {
            return;
        }

        // A click on the switch's parent toggles the switch
        if (_switch.getParent() != null && view.equals(_switch.getParent())) {
            _switch.setChecked(!_switch.isChecked());
        }

        // A click on the switch or its parent sends the state after toggling as "1" or "0", with
        // the model id and ParamType 1, in a what-0 message. The switch still toggles when no
        // callback is set.
        if (view.equals(_switch) || (_switch.getParent() != null && view.equals(_switch.getParent()))) {
            int value = _switch.isChecked() ? 1 : 0;

            if (_setNewValueFragmentMessageCallback != null) {
                Message msg = _setNewValueFragmentMessageCallback.obtainMessage(0);
                Bundle bundle = new Bundle();
                bundle.putString("NewValue", Integer.toString(value));
                bundle.putString("ParamName", _model.id);
                bundle.putInt("ParamType", 1);
                msg.setData(bundle);
                _setNewValueFragmentMessageCallback.sendMessage(msg);
            }
        }
    }

    @Override
    protected void updateValue() {
        if (_switch == null || _settingsManager == null) {
            return;
        }

        Activity activity = (Activity) _settingsManager.getContext();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // -1 marks the value as unavailable; any positive value checks the switch, and
                    // 0 or any other negative value leaves it unchecked, e.g. 2 gives checked.
                    int value = getIntegerValue();
                    if (value == -1) {
                        _switch.setEnabled(false);
                        _switch.setChecked(false);
                    } else {
                        _switch.setEnabled(true);
                        _switch.setChecked(value > 0);
                    }
                }
            });
        }
    }
}
