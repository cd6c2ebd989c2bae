/*
 * Shows Reset and Cancel buttons and turns a click on either into a message for the handler set
 * through setResetHandler. Unlike the remove fragments, the message carries an empty bundle, so
 * the receiver learns only the message code.
 */
package com.talnelia.ssa.menu.fragments.inputsFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;

/**
 * Fragment used to reset items to the default values.
 */
public class ResetFragment extends InputFragment implements View.OnClickListener {
    // Reset item messages
    public static final int CANCEL_MESSAGE = 0;
    /**
     * Here Reset is 1 and cancel is 0, the reverse of the remove fragments. onClick sends only
     * CANCEL_MESSAGE and RESET_MESSAGE, and the calibration codes 2 to 6 are distinct values
     * beside them.
     */
    public static final int RESET_MESSAGE = 1;
    public static final int ANALYZER_CALIBRATION_RESET_MESSAGE = 2;
    public static final int GENERATOR_CALIBRATION_RESET_MESSAGE = 3;
    public static final int REFERENCE_CLOCK_CALIBRATION_RESET_MESSAGE = 4;
    public static final int ADC_CALIBRATION_RESET_MESSAGE = 5;
    public static final int BATTERY_CALIBRATION_RESET_MESSAGE = 6;

    /**
     * Protected, so subclasses can reach it.
     */
    protected Handler _resetHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.menu_reset_fragment, container, false);

        Button resetButton = v.findViewById(R.id.resetItemButton);
        Button cancelButton = v.findViewById(R.id.cancelResettingItemButton);

        resetButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        return v;
    }

    public void setResetHandler(Handler resetHandler)
    {
        _resetHandler = resetHandler;
    }

    @Override
    public void onClick(View view) {
        // Without a handler, clicks are ignored.
        if(_resetHandler != null) {
            Message message = null;
            if(view.getId() == R.id.resetItemButton)
            {
                // Reset button was pressed
                message = _resetHandler.obtainMessage(RESET_MESSAGE);
            } else if (view.getId() == R.id.cancelResettingItemButton) {
                // Close button was pressed
                message = _resetHandler.obtainMessage(CANCEL_MESSAGE);
            }

            if (message != null) {
                // Attached empty so that every sent message still has a data bundle.
                com.talnelia.ssa.lib.events.Bundle data = new com.talnelia.ssa.lib.events.Bundle();
                message.setData(data);
                _resetHandler.sendMessage(message);
            }
        }
    }
}
