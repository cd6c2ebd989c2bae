/*
 * Shows an enumeration setting as a Spinner instead of a text label. createValueLabel fetches the
 * options by reflection from SettingsManager, sorts them by key and sets the spinner to the
 * current integer value. fillLayouts adds the spinner only when it exists. Picking an entry sends
 * its position through the callback set by initSetNewValueFragmentMessageCallback, and updateValue
 * moves the selection to the stored value on the UI thread.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.events.Bundle;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.managers.SettingsManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class EnumMenuItem extends LabelValueMenuItem
{
    //===== FIELDS =====

    private Spinner _spinner;
    private Handler _setNewValueFragmentMessageCallback;

    //==== CONSTRUCTOR =====

    public EnumMenuItem(Context context)
    {
        super(context);
    }

    //==== OVERRIDDEN METHODS =====

    @Override
    protected void createValueLabel()
    {
        if (_resources == null)
        {
            return;
        }

        // Null when no matching method exists or the call fails; then no spinner is made and
        // fillLayouts adds nothing.
        HashMap<Integer, String> params = getDictionaryValue();

        if (params != null)
        {
            List<String> adapterData = new ArrayList<String>();

            // The TreeMap orders the options by ascending key, so {2:"C", 0:"A", 1:"B"} gives the
            // list A, B, C.
            Map<Integer, String> spinnerParamsSet = new TreeMap<Integer, String>(params);

            for (Integer key : spinnerParamsSet.keySet())
            {
                String value = spinnerParamsSet.get(key);
                adapterData.add(value);
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(_context, R.layout.enum_menu_item_spinner_item, adapterData);
            adapter.setDropDownViewResource(R.layout.enum_menu_item_dropdown_item);

            _spinner = new Spinner(_context);
            _spinner.setAdapter(adapter);
            // The stored integer is used directly as a list position, which matches the option
            // keys when those keys run 0, 1, 2 and so on.
            _spinner.setSelection(getIntegerValue());
            if (_coloredBackgrounds) _spinner.setBackgroundColor(Color.YELLOW);

            LinearLayout.LayoutParams spinnerLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            _spinner.setLayoutParams(spinnerLayoutParams);
            // Negative vertical padding of 10 dp pulls the spinner's content up and down, which
            // makes the row shorter.
            _spinner.setPadding(0, dpToPx(-10), 0, dpToPx(-10));

            _spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    if (_setNewValueFragmentMessageCallback != null)
                    {
                        // Sends message 0 with the chosen position as a string in NewValue, the
                        // setting id in ParamName and ParamType 1. Nothing is sent while no
                        // callback is set.
                        Message message = _setNewValueFragmentMessageCallback.obtainMessage(0);
                        Bundle bundle = new Bundle();

                        bundle.putString("NewValue", Integer.toString(position));
                        bundle.putString("ParamName", _model.id);
                        bundle.putInt("ParamType", 1);

                        message.setData(bundle);
                        _setNewValueFragmentMessageCallback.sendMessage(message);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {
                }
            });
        }
    }

    @Override
    protected void fillLayouts()
    {
        // Any missing part, including a spinner that was never created, leaves the item empty and
        // without its margins or border.
        if (_labelLinearLayout == null ||
                _valueLinearLayout == null ||
                _titleLabel == null ||
                _spinner == null)
        {
            return;
        }

        _labelLinearLayout.addView(_titleLabel);
        _valueLinearLayout.addView(_spinner);

        addView(_labelLinearLayout);
        addView(_valueLinearLayout);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.setMargins(
                (int) _resources.getDimension(R.dimen.menu_item_margins_left),
                (int) _resources.getDimension(R.dimen.menu_item_margins_top),
                (int) _resources.getDimension(R.dimen.menu_item_margins_right),
                (int) _resources.getDimension(R.dimen.menu_item_margins_bottom));
        setLayoutParams(layoutParams);

        setBackgroundResource(R.drawable.border);
    }

    @Override
    public void onClick(View textView)
    {
        // no implementation here
    }

    @Override
    protected void updateValue()
    {
        if (_spinner == null || _settingsManager == null)
        {
            return;
        }

        Activity activity = (Activity) _settingsManager.getContext();
        if (activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // Changing the selection here can fire onItemSelected, which then sends the
                    // position through the callback if one is set.
                    _spinner.setSelection(getIntegerValue());
                }
            });
        }
    }

    //===== METHODS =====

    @SuppressWarnings("unchecked")
    private HashMap<Integer, String> getDictionaryValue()
    {
        Method m = null;
        try
        {
            // The getter name is built from the model id; for id "Mode" it looks up a public
            // no-argument getModeEnum. A missing method leaves m null.
            m = SettingsManager.class.getMethod("get" + _model.id + "Enum");
        }
        catch (Exception ignored)
        {
        }

        HashMap<Integer, String> value = null;
        if (m != null)
        {
            try
            {
                // Any failure during the call, or a null result, leaves value null; the cast to
                // HashMap<Integer, String> is not checked here.
                value = (HashMap<Integer, String>) m.invoke(_settingsManager);
            }
            catch (Exception ignored)
            {
            }
        }
        return value;
    }

    @Override
    public void initSetNewValueFragmentMessageCallback(Handler callback)
    {
        _setNewValueFragmentMessageCallback = callback;
    }
}
