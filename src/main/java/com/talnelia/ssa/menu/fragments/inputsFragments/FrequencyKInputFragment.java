/*
 * Turns the frequency keypad into a kHz and MHz keypad that starts in kHz. The parent's onClick
 * still handles the MHz key, and this class adds the kHz key. prepareValueForSend divides kHz
 * values by 1000, so 500 kHz yields 0.5.
 */
package com.talnelia.ssa.menu.fragments.inputsFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.menu.models.PageItemModel;
import com.talnelia.ssa.menu.fragments.components.KeyBoardButton;

public class FrequencyKInputFragment extends FrequencyInputFragment
{
    public FrequencyKInputFragment()
    {
        // Runs after the parent constructor has set MHz, so kHz becomes the starting unit.
        _metricState = _kHzMetricState;

        _keys = new String[] {
                "7", "8", "9", "MHz",
                "4", "5", "6", "kHz",
                "1", "2", "3", "Enter",
                "0", ".", "Del"
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The parent has already written the MHz label and called update(); this overwrites the
        // label with kHz and calls update() again.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if(_resources != null)
        {
            _metricLabel.setText(_resources.getString(R.string.kHz_label));
        }

        update();

        return view;
    }

    @Override
    public void setModel(PageItemModel pageItemModel)
    {
        _pageItemModel = pageItemModel;


        _stringValue = "";
        if(_valueLabel != null)
        {
            _valueLabel.setText("_");
        }

        // As in the parent, the unit resets, here to kHz, only when the label exists.
        if(_metricLabel != null)
        {
            if(_resources != null)
            {
                _metricLabel.setText(_resources.getString(R.string.kHz_label));
            }

            _metricState = _kHzMetricState;
        }
    }

    @Override
    public void onClick(View view)
    {
        // MHz presses are handled by the parent's onClick inside this super call.
        super.onClick(view);

        if(view.getClass().equals(KeyBoardButton.class))
        {
            KeyBoardButton pressedButton = (KeyBoardButton) view;
            String keyCode = pressedButton.keyCode;

            switch(keyCode)
            {
                case "kHz":
                    if(_resources != null)
                    {
                        _metricLabel.setText(_resources.getString(R.string.kHz_label));
                    }

                    _metricState = _kHzMetricState;

                    if(!_stringValue.contentEquals(""))
                    {
                        sendNewValue();
                    }
                    break;
            }
        }
    }
}
