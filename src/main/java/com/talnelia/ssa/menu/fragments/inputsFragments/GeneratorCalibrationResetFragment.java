/*
 * Sends message code 3 to _resetHandler when the reset button is pressed and code 0 for cancel,
 * each with an empty event Bundle. Clicks on any other view, or clicks made while no handler is
 * set, send nothing.
 */
package com.talnelia.ssa.menu.fragments.inputsFragments;

import android.view.View;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.events.Bundle;
import com.talnelia.ssa.lib.events.Message;

public class GeneratorCalibrationResetFragment extends ResetFragment
{
    @Override
    public void onClick(View v)
    {
        if(_resetHandler != null)
        {
            Message msg = null;

            if(v.getId() == R.id.resetItemButton)
            {
                msg = _resetHandler.obtainMessage(3);
            }
            else if(v.getId() == R.id.cancelResettingItemButton)
            {
                msg = _resetHandler.obtainMessage(0);
            }

            if(msg != null)
            {
                Bundle data = new Bundle();
                msg.setData(data);
                _resetHandler.sendMessage(msg);
            }
        }
    }
}
