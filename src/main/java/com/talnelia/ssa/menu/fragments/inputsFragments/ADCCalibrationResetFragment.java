/*
 * Turns clicks on the reset and cancel buttons into messages for the reset handler: code 5 for
 * reset and 0 for cancel, each with an empty Bundle.
 */
package com.talnelia.ssa.menu.fragments.inputsFragments;

import android.view.View;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.events.Bundle;
import com.talnelia.ssa.lib.events.Message;

public class ADCCalibrationResetFragment extends ResetFragment {

    @Override
    public void onClick(View view) {
        // With no handler set, clicks do nothing.
        if (_resetHandler != null) {
            // Clicks on any other view leave message null, so nothing is sent.
            Message message = null;
            if (view.getId() == R.id.resetItemButton) {
                message = _resetHandler.obtainMessage(5);
            }
            else if (view.getId() == R.id.cancelResettingItemButton) {
                message = _resetHandler.obtainMessage(0);
            }

            if (message != null) {
                Bundle bundle = new Bundle();
                message.setData(bundle);
                _resetHandler.sendMessage(message);
            }
        }
    }
}
