/*
 * Menu button whose label shows one of three model titles chosen by an integer state; subclasses
 * override update to derive that state from the settings manager.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.content.Context;

import com.talnelia.ssa.lib.managers.SettingsManager;

public class ThreeStatesFragmentMenuButton extends FragmentMenuButton {

    protected SettingsManager _settingsManager;
    /**
     * -1 means no state has been set yet, so the initial label is left as it is.
     */
    private int _state = -1;

    public ThreeStatesFragmentMenuButton(Context context) {
        super(context);
    }

    public void setSettingsManager(SettingsManager settingsManager) {
        _settingsManager = settingsManager;
    }

    public void setState(int state) {
        // Setting the same state again skips the relabel.
        if (_state != state) {
            _state = state;
            updateLabel();
        }
    }

    public int getState() {
        return _state;
    }

    /**
     * Empty here; subclasses supply the mapping from settings to state.
     */
    public void update() {

    }

    private void updateLabel() {
        if (model != null) {
            if (_state != -1) {
                // Only 0, 1 and 2 change the text; any other value keeps the current label.
                if (_state == 0)
                    setText(model.titleStages0);
                else if (_state == 1)
                    setText(model.titleStages1);
                else if (_state == 2)
                    setText(model.titleStages2);
            }
        }
    }
}
