/*
 * Provides a numeric keypad for entering a frequency in GHz or MHz and produces the value in MHz.
 * Each click goes to the base class's onClick first; this class then handles the two unit keys. It
 * updates _metricLabel and _metricState together and resends any typed text so it is read in the
 * new unit. prepareValueForSend scales the number according to _metricState, while setModel,
 * showMinError and showMaxError put the unit back to MHz.
 */
package com.talnelia.ssa.menu.fragments.inputsFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.menu.models.PageItemModel;
import com.talnelia.ssa.menu.fragments.components.KeyBoardButton;

public class FrequencyInputFragment extends KeyBoardInputFragment
{
    /**
     * Unit codes held in _metricState and read by prepareValueForSend; the kHz code is set by
     * FrequencyKInputFragment.
     */
    protected static final int _GHzMetricState = 1;
    protected static final int _MHzMetricState = 2;
    protected static final int _kHzMetricState = 3;

    public FrequencyInputFragment()
    {

        _metricState = _MHzMetricState;

        // Fifteen keys laid out four per row; the third row ends with Enter, which spans two rows,
        // so the last row holds only three keys.
        _keys = new String[] {
                "7", "8", "9", "GHz",
                "4", "5", "6", "MHz",
                "1", "2", "3", "Enter",
                "0", ".", "Del"
        };
    }


    @Override
    public void setModel(PageItemModel pageItemModel)
    {
        _pageItemModel = pageItemModel;


        // A new model clears the typed text and shows the bare "_" cursor.
        _stringValue = "";
        if(_valueLabel != null)
        {
            _valueLabel.setText("_");
        }

        // The unit falls back to MHz only once the label exists, so a call made before the view is
        // built leaves _metricState unchanged.
        if(_metricLabel != null)
        {
            if(_resources != null)
            {
                _metricLabel.setText(_resources.getString(R.string.MHz_label));
            }

            _metricState = _MHzMetricState;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The label is written after super.onCreateView returns; update() is a hook that
        // InputFragment leaves empty.
        if(_resources != null)
        {
            _metricLabel.setText(_resources.getString(R.string.MHz_label));
        }

        update();

        return view;
    }

    @Override
    protected void customButton(KeyBoardButton button, String keyCode)
    {
        // Without _resources the key gets only the click listener: no size, label or keyCode.
        button.setOnClickListener(this);

        if(_resources != null)
        {
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = (int) _resources.getDimension(R.dimen.keyboard_key_width);
            params.height = (int) _resources.getDimension(R.dimen.keyboard_key_height);

            // Text styling has three cases: Enter, any other multi-character key such as GHz, MHz
            // or Del, and the single-character digit and dot keys.
            if(keyCode.contentEquals("Enter"))
            {
                button.setTextSize(_resources.getDimension(R.dimen.keyboard_enter_key_text_size));
                button.setPadding(dpToPx(-3),0,0,0);
            }
            else if(keyCode.length() > 1)
            {
                button.setTextSize(_resources.getDimension(R.dimen.keyboard_function_key_text_size));
                button.setPadding(0, (int) _resources.getDimension(R.dimen.keyboard_function_key_text_padding),0,0);
            }
            else
            {
                button.setTextSize(_resources.getDimension(R.dimen.keyboard_number_key_text_size));
                button.setPadding(dpToPx(-5),0,0,0);
            }

            if(keyCode.contentEquals("Enter"))
            {
                // Enter starts at zero-based row 2 and spans two rows at double height, filling
                // the cell beside the three-key last row.
                params.rowSpec = GridLayout.spec(2, 2);
                params.height = (int) _resources.getDimension(R.dimen.keyboard_key_double_height);
            }
            else
            {
                params.height = (int) _resources.getDimension(R.dimen.keyboard_key_height);
            }

            params.setMargins(dpToPx(2), dpToPx(2), dpToPx(2), dpToPx(2));
            button.setLayoutParams(params);

            button.setText(getKeyLabel(keyCode));
            // The raw code is kept on the button because onClick switches on it, while the visible
            // text comes from getKeyLabel.
            button.keyCode = keyCode;
        }
    }

    @Override
    public void onClick(View view)
    {
        super.onClick(view);

        // Only exact KeyBoardButton instances pass this class check; a subclass of it would not.
        if(view.getClass().equals(KeyBoardButton.class))
        {
            KeyBoardButton pressedButton = (KeyBoardButton) view;
            String keyCode = pressedButton.keyCode;

            switch(keyCode)
            {
                case "GHz":
                    if(_resources != null)
                    {
                        _metricLabel.setText(_resources.getString(R.string.GHz_label));
                    }

                    _metricState = _GHzMetricState;

                    // Resends an already typed number so it is taken in the new unit at once, for
                    // example typing 2.4 and then GHz. With nothing typed, only the unit changes.
                    if(!_stringValue.contentEquals(""))
                    {
                        sendNewValue();
                    }
                    break;

                case "MHz":
                    if(_resources != null)
                    {
                        _metricLabel.setText(_resources.getString(R.string.MHz_label));
                    }

                    _metricState = _MHzMetricState;

                    if(!_stringValue.contentEquals(""))
                    {
                        sendNewValue();
                    }
                    break;
            }
        }
    }



    @Override
    protected double prepareValueForSend(double value)
    {
        // The result is in MHz: 2.4 in GHz state gives 2400, 500 in kHz state gives 0.5, and in
        // MHz state the value passes through unchanged.
        if(_metricState == _GHzMetricState)
        {
            //  convert GHz into MHz
            value *= 1000f;
        }
        else if(_metricState == _kHzMetricState)
        {
            //  convert kHz into MHz
            value /= 1000f;
        }

        return value;
    }

    @Override
    protected void showMinError(double minLimit)
    {
        // After a too-small value is reported, the unit returns to MHz, but only if the label
        // exists.
        super.showMinError(minLimit);

        if(_metricLabel != null)
        {
            if(_resources != null)
            {
                _metricLabel.setText(_resources.getString(R.string.MHz_label));
            }

            _metricState = _MHzMetricState;
        }
    }

    @Override
    protected void showMaxError(double maxLimit)
    {
        // Same MHz reset as showMinError, applied after the maximum-limit error.
        super.showMaxError(maxLimit);

        if(_metricLabel != null)
        {
            if(_resources != null)
            {
                _metricLabel.setText(_resources.getString(R.string.MHz_label));
            }

            _metricState = _MHzMetricState;
        }
    }

}
