/*
 * Turns the reset dialog's buttons into handler messages: reset sends what 4 and cancel sends what
 * 0. Each message carries an empty bundle, and nothing is sent when no handler is set.
 */
package com.talnelia.ssa.menu.fragments.inputsFragments;

import android.view.View;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.events.Bundle;
import com.talnelia.ssa.lib.events.Message;

public class ReferenceClockCalibrationResetFragment extends ResetFragment {
    @Override
    public void onClick(View view) {
        if (_resetHandler != null) {
            Message msg = null;
            if (view.getId() == R.id.resetItemButton)
                msg = _resetHandler.obtainMessage(4);
            else if (view.getId() == R.id.cancelResettingItemButton)
                msg = _resetHandler.obtainMessage(0);
            if (msg != null) {
                Bundle bundle = new Bundle();
                msg.setData(bundle);
                _resetHandler.sendMessage(msg);
            }

        }
    }
}
