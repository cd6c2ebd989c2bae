/*
 * A menu button that carries a settings manager, which is supplied after construction through a
 * setter.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.content.Context;

import com.talnelia.ssa.SettingsManager;

public class UpdateMenuButton extends MenuButton {
    /**
     * Stays null until setSettingsManager is called.
     */
    protected SettingsManager _settingsManager;

    public UpdateMenuButton(Context context) {
        super(context);
    }

    public void setSettingsManager(SettingsManager settingsManager) {
        _settingsManager = settingsManager;
    }
}
