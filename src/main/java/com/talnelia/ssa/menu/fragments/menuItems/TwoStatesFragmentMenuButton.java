/*
 * Two-state variant tied to the Android settings manager; label changes are posted to the UI
 * thread of the activity behind that manager's context.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.app.Activity;
import android.content.Context;

import com.talnelia.ssa.managers.AndroidSettingsManager;

public class TwoStatesFragmentMenuButton extends FragmentMenuButton {

    protected AndroidSettingsManager _settingsManager;
    /**
     * -1 leaves the label unchanged until a real state is set; the field is protected so
     * subclasses can read it.
     */
    protected int _state = -1;

    public TwoStatesFragmentMenuButton(Context context) {
        super(context);
    }

    public void setSettingsManager(AndroidSettingsManager settingsManager) {
        _settingsManager = settingsManager;
    }

    public void setState(int state) {
        if (_state != state) {
            _state = state;
            updateLabel();
        }
    }

    protected void updateLabel() {
        // Nothing happens without a model and settings manager, so a state set before
        // setSettingsManager is stored but not shown until a different state is set.
        if (model != null && _settingsManager != null)
            if (_state != -1) {
                Activity a = (Activity) _settingsManager.getContext();
                if (a != null) {
                    a.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The state is read when the runnable runs, so two quick calls show
                            // the later state; values other than 0 and 1 leave the text as it is.
                            if (_state == 0)
                                TwoStatesFragmentMenuButton.this.setText(TwoStatesFragmentMenuButton.this.model.titleStages0);
                            else if (_state == 1)
                                TwoStatesFragmentMenuButton.this.setText(TwoStatesFragmentMenuButton.this.model.titleStages1);
                        }
                    });
                }
            }
    }
}
