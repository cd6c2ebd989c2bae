/*
 * Colour picker for one model value. update() loads the model's integer value into the picker and
 * the old-colour panel, and picker changes are mirrored into the new-colour panel. OK and Cancel
 * send a message through _setNewValueFragmentMessageCallback. OK sends code 0 with the chosen
 * colour as a decimal string, the model id and a parameter type of 1; Cancel sends code 2 with an
 * empty Bundle.
 */
package com.talnelia.ssa.menu.fragments.inputsFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.menu.models.PageItemModel;
import com.github.danielnilsson9.colorpickerview.view.ColorPanelView;
import com.github.danielnilsson9.colorpickerview.view.ColorPickerView;

public class ColorInputFragment extends InputFragment implements
        ColorPickerView.OnColorChangedListener, View.OnClickListener {

    private ColorPickerView _colorPickerView;
    private ColorPanelView _colorPanelOld;
    private ColorPanelView _colorPanelNew;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.menu_color_input_fragment, container, false);
        _colorPickerView = (ColorPickerView) rootView.findViewById(R.id.colorpickerview__color_picker_view);
        _colorPanelOld = (ColorPanelView) rootView.findViewById(R.id.colorpickerview__color_panel_old);
        _colorPanelNew = (ColorPanelView) rootView.findViewById(R.id.colorpickerview__color_panel_new);

        // The listener is registered before update(), so the first setColor call can reach
        // onColorChanged.
        _colorPickerView.setOnColorChangedListener(this);

        Button okButton = (Button) rootView.findViewById(R.id.okButton);
        Button cancelButton = (Button) rootView.findViewById(R.id.cancelButton);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        update();

        return rootView;
    }

    @Override
    public void setModel(PageItemModel pageItemModel) {
        super.setModel(pageItemModel);
        update();
    }

    @Override
    public void update() {
        // update() runs from both onCreateView and setModel, and does nothing until both the model
        // and the views exist, so either call order works.
        if (_pageItemModel != null && _colorPickerView != null && _colorPanelOld != null){
            int color = getIntegerValue();
            // Passing true lets the picker notify its listener, so the new-colour panel also
            // starts from the model value.
            _colorPickerView.setColor(color, true);
            _colorPanelOld.setColor(color);
        }
    }

    @Override
    public void onColorChanged(int newColor) {
        // Reads the colour back from the picker rather than using the argument.
        _colorPanelNew.setColor(_colorPickerView.getColor());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.okButton:
                // Without a callback, both buttons do nothing.
                if (_setNewValueFragmentMessageCallback != null) {
                    Message message = _setNewValueFragmentMessageCallback
                            .obtainMessage(0);
                    com.talnelia.ssa.lib.events.Bundle bundle = new com.talnelia.ssa.lib.events.Bundle();
                    // Integer.toString of the packed ARGB int, so opaque red 0xFFFF0000 is sent as
                    // "-65536".
                    bundle.putString("NewValue",
                            Integer.toString(_colorPickerView.getColor()));
                    // The model id tells the receiver which parameter the new colour belongs to.
                    bundle.putString("ParamName", _pageItemModel.id);
                    bundle.putInt("ParamType", 1);
                    message.setData(bundle);
                    _setNewValueFragmentMessageCallback.sendMessage(message);
                }
                break;
            case R.id.cancelButton:
                if (_setNewValueFragmentMessageCallback != null) {
                    Message message = _setNewValueFragmentMessageCallback
                            .obtainMessage(2);
                    com.talnelia.ssa.lib.events.Bundle bundle = new com.talnelia.ssa.lib.events.Bundle();
                    message.setData(bundle);
                    _setNewValueFragmentMessageCallback.sendMessage(message);
                }
                break;
        }
    }
}
