package com.talnelia.ssa.menu.fragments.inputsFragments;

import android.view.View;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.events.Bundle;
import com.talnelia.ssa.lib.events.Message;

public class AnalyzerCalibrationResetFragment extends ResetFragment {

    @Override
    public void onClick(View view) {
        // Nothing is sent before a handler is set. Clicks on views other than the two buttons are
        // ignored.
        if (_resetHandler != null) {
            Message message = null;
            if (view.getId() == R.id.resetItemButton) {
                // Code 2 sets this reset apart from the other reset fragments; 0 cancels.
                message = _resetHandler.obtainMessage(2);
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
