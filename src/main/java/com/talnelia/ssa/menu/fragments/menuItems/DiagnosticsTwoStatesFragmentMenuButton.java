/*
 * Keeps a two-state button in step with diagnostics status messages. setSettingsManager registers
 * the handler with the manager, and each message sets _state from its what value and then redraws
 * the label.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.content.Context;

import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.managers.AndroidSettingsManager;

public class DiagnosticsTwoStatesFragmentMenuButton extends TwoStatesFragmentMenuButton
{
    private final Handler _diagnosticsHandler = new Handler(new Handler.Callback()
    {
        public boolean handleMessage(Message msg)
        {
            // Only what 0 selects state 1; -1, 1 and every other value select state 0.
            switch (msg.what)
            {
                case 0:
                    _state = 1;
                    break;
                case -1:
                case 1:
                    _state = 0;
                    break;
                default:
                    _state = 0;
                    break;
            }

            updateLabel();
            return true;
        }
    });

    //===== CONSTRUCTORS =====

    public DiagnosticsTwoStatesFragmentMenuButton(Context context)
    {
        super(context);
    }

    @Override
    public void setSettingsManager(AndroidSettingsManager settings)
    {
        super.setSettingsManager(settings);
        // The base call comes first because this line reads _settingsManager.
        _settingsManager.initDiagnosticsHandler(_diagnosticsHandler);
    }

}
