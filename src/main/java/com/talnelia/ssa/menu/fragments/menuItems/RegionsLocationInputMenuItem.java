/*
 * Shows the regions location as a label and value, and refreshes it each time the settings manager
 * reports a regions location update, through a handler registered when the manager is set;
 * updateValue writes the label on the UI thread.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.app.Activity;
import android.content.Context;

import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.managers.StringManager;
import com.talnelia.ssa.managers.AndroidSettingsManager;

public class RegionsLocationInputMenuItem extends LabelValueMenuItem {
    public RegionsLocationInputMenuItem(Context context) {
        super(context);
    }

    @Override
    public void setSettingsManager(AndroidSettingsManager settingsManager) {
        super.setSettingsManager(settingsManager);
        // Each call registers a new handler on the manager just set, so updates reach this item
        // only after a manager is given.
        _settingsManager.setRegionsLocationUpdatedEventHandler(new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                updateValue();
                return true;
            }
        }));

    }

    @Override
    protected void updateValue() {
        if (_valueLabel != null && _settingsManager != null) {
            // The manager's context is cast to Activity, so it must be one for the label change to
            // be posted to its UI thread.
            Activity activity = (Activity) _settingsManager.getContext();
            if (activity != null) {
                activity.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                String value = getStringValue();
                                if (value != null) {
                                    // An empty value shows the localized text for the key global;
                                    // a null value leaves the label unchanged.
                                    if (value.isEmpty()) {
                                        value = "global";
                                    }
                                    _valueLabel.setText(StringManager.instance().getString(value));
                                }
                            }
                        }
                );
            }
        }
    }
}
