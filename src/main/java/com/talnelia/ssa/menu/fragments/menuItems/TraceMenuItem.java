/*
 * Drives one trace setting whose SettingsManager methods are looked up by reflection from the
 * model id: get<id>, get<id>Count, get<id>MinCount, get<id>MaxCount, inc<id>Base and dec<id>Base.
 * When the item is selected it reveals a row with a run/stop button and minus and plus buttons.
 * Clicks call the matching settings methods and report to the input-mode callback with numeric
 * message codes. The title shows the current count and an active marker. Whenever the title text
 * changes, the collapsed or expanded height is re-measured so the expand animation uses the new
 * size. A reflection failure gives a fallback value instead of an exception.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.events.Bundle;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.managers.SettingsManager;
import com.talnelia.ssa.lib.utils.log.Log;

import java.lang.reflect.Method;

public class TraceMenuItem extends AutoInputMenuItem {

    private static final String TAG = TraceMenuItem.class.getSimpleName();

    private Button _downButton;
    private Button _upButton;
    private Button _runButton;

    public TraceMenuItem(Context context) {
        super(context);
        // Caps the item width with a dimension specific to this item.
        _maxWidth = (int)context.getResources().getDimension(R.dimen.trace_menu_item_max_width);
    }

    @Override
    protected void createInputLayout() {

        // Without these the row is not built and the three button fields stay null.
        if (_settingsManager == null || _resources == null)
            return;

        _inputLinearLayout = new LinearLayout(getContext());

        _runButton = new Button(new ContextThemeWrapper(getContext(), R.style.FrequencyInputButtonTheme), null, R.style.FrequencyInputButtonTheme);
        _runButton.setPadding( 0, 0, 0, 0);
        _runButton.setHeight((int)_resources.getDimension(R.dimen.trace_menu_item_run_button_height));
        _runButton.setWidth((int)_resources.getDimension(R.dimen.trace_menu_item_run_button_width));
        _runButton.setText(_model != null ? _model.runTitle : "");
        _runButton.setOnClickListener(this);

        // The run, minus and plus buttons share one typeface, loaded from the asset path held in a
        // string resource.
        Typeface typeface = Typeface.createFromAsset(_context.getAssets(), _context.getString(R.string.menu_button_label_font));
        _runButton.setTypeface(typeface);

        _downButton = new Button(new ContextThemeWrapper(getContext(), R.style.FrequencyInputButtonTheme), null, R.style.FrequencyInputButtonTheme);
        _downButton.setHeight((int)_resources.getDimension(R.dimen.trace_menu_item_down_button_height));
        _downButton.setWidth((int)_resources.getDimension(R.dimen.trace_menu_item_down_button_width));
        _downButton.setText("-");
        _downButton.setTypeface(typeface);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins((int)_resources.getDimension(R.dimen.trace_menu_item_down_button_left_margins), 0, 0,0);

        _downButton.setLayoutParams(layoutParams);

        _upButton = new Button(new ContextThemeWrapper(getContext(), R.style.FrequencyInputButtonTheme), null, R.style.FrequencyInputButtonTheme);
        _upButton.setHeight((int)_resources.getDimension(R.dimen.trace_menu_item_up_button_height));
        _upButton.setWidth((int)_resources.getDimension(R.dimen.trace_menu_item_up_button_width));
        _upButton.setText("+");
        _upButton.setTypeface(typeface);

        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(dpToPx(10), 0, 0,0);
        _upButton.setLayoutParams(layoutParams);

        _inputLinearLayout.addView(_runButton);
        _inputLinearLayout.addView(_downButton);
        _inputLinearLayout.addView(_upButton);

        // The row stays hidden until animationEnd runs with the item selected.
        _inputLinearLayout.setVisibility(GONE);

        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        _inputLinearLayout.setPadding(0, dpToPx(10), 0, 0);
        _inputLinearLayout.setLayoutParams(layoutParams);

        _downButton.setOnClickListener(this);
        _upButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        boolean needClose = true;
        // Closing is the default, so a click on any other view, such as the item itself, sends
        // code 0 below.
        Message msg = null;

        // The run button toggles through callMethod: stop<onClick> when the setting reads true,
        // start<onClick> otherwise.
        if (view.equals(_runButton)) {
            // _needClose keeps the close request for animationEnd, which sends code 3 after the
            // collapse animation.
            _needClose = _model != null && _model.closeAfterSingleSet;

            // Code 2 is prepared here so the close branch below sends it instead of code 0.
            if (_needClose)
                msg = _inputModeCallback.obtainMessage(2);

            needClose = _needClose;

            if (_model != null) {
                boolean value = getBooleanValue();

                if (value)
                    callMethod("stop" + _model.onClick);
                else
                    callMethod("start" + _model.onClick);
            }
        } else if (view.equals(_downButton)) {
            decValue();

            // Count changes keep the item open and go to the code-4 message.
            needClose = false;
        } else if (view.equals(_upButton)) {
            incValue();

            needClose = false;
        }

        // Example: a run click with closeAfterSingleSet false sends code 4, and with it true sends
        // code 2; in both cases ParamName is the model id.
        if (needClose) {
            if (_inputModeCallback != null && _model != null) {

                if (msg == null)
                    msg = _inputModeCallback.obtainMessage(0);

                Bundle bundle = new Bundle();
                bundle.putString("ParamName", _model.id);

                msg.setData(bundle);
                _inputModeCallback.sendMessage(msg);
            }
        } else {
            // This branch requires both _inputModeCallback and _model to be set, since neither is
            // checked here.
            msg = _inputModeCallback.obtainMessage(4);

            Bundle bundle = new Bundle();

            bundle.putString("ParamName", _model.id);
            msg.setData(bundle);
            _inputModeCallback.sendMessage(msg);
        }
    }

    @Override
    protected void updateValue() {
        // The title refresh is skipped until the title label and settings manager exist.
        if (_titleLabel != null && _settingsManager != null) {
            Activity a = (Activity) _settingsManager.getContext();

            if (a != null) {
                a.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateTitleLabelText();
                    }
                });
            }
        }
    }

    @Override
    protected String getTitleLabelText() {
        // Example: title "Trace", count 3, min 1 and max 10 give "Trace (3)" with both buttons
        // enabled. Count 10 gives "Trace (∞)", or "(10)" when the id is "Average", and disables
        // plus.
        String val = _model != null ? _model.title + " " : "";
        int count = getTraceCount();

        // -1 means the count getter is missing or failed; the count part is then omitted and the
        // buttons keep their enabled state.
        if (count != -1) {
            int maxCount = getTraceMaxCount();
            int minCount = getTraceMinCount();

            if (count == maxCount && !_model.id.contentEquals("Average"))
                val += "(\u221E)";
            else
                val += "(" + Integer.toString(count) + ")";

            // The button fields are used here, so createInputLayout must have built them.
            _downButton.setEnabled(count != minCount);

            _upButton.setEnabled(count != maxCount);
        }

        // getBooleanValue falls back to true, so a missing getter shows the item as active with
        // the stop title.
        boolean isRun = getBooleanValue();

        if (isRun && _context != null) {
            val += " (" + _context.getString(R.string.trace_active_label) + ")";

            _runButton.setText(_model != null ? _model.stopTitle : "");
        } else
            _runButton.setText(_model != null ? _model.runTitle : "");

        return val;
    }

    @Override
    protected void animationEnd() {
        // After expanding, the input row is shown. After a collapse started by the run button, the
        // pending close is reported once with code 3.
        if (_isSelected) {
            if (_inputLinearLayout != null)
                if (_inputLinearLayout.getVisibility() != VISIBLE)
                    _inputLinearLayout.setVisibility(VISIBLE);
        } else if (_needClose) {
            _needClose = false;

            if (_inputModeCallback != null && _model != null) {
                Message msg = _inputModeCallback.obtainMessage(3);

                Bundle bundle = new Bundle();
                bundle.putString("ParamName", _model.id);

                msg.setData(bundle);
                _inputModeCallback.sendMessage(msg);
            }
        }
    }

    @Override
    public void setSelected(boolean isSelected) {
        // The title is rebuilt after the base class changes selection, because the height
        // updateTitleLabelText recalculates depends on _isSelected.
        super.setSelected(isSelected);

        if (_settingsManager != null) {
            Activity a = (Activity) _settingsManager.getContext();

            if (a != null) {
                a.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateTitleLabelText();
                    }
                });
            }
        }
    }

    /**
     * Refreshes the title and keeps the animation heights in step with its size.
     */
    private void updateTitleLabelText() {
        String value = getTitleLabelText();

        if (_titleLabel != null) {
            String oldValue = _titleLabel.getText().toString();

            // Unchanged text skips measuring and any layout change.
            if (!oldValue.contentEquals(value)) {
                // measure(0, 0) measures the label with an unspecified size, so getFromValue and
                // getToValue, read before and after setText, follow the text's natural size.
                _titleLabel.measure(0, 0);

                int fFrom = getFromValue();
                int fTo = getToValue();

                _titleLabel.setText(value);

                _titleLabel.measure(0, 0);

                int tFrom = getFromValue();
                int tTo = getToValue();

                // Only the height for the current state is updated, _from while collapsed and _to
                // while expanded, and the layout height follows it at once.
                if (!_isSelected) {
                    if (fFrom != tFrom) {
                        _from = tFrom;

                        getLayoutParams().height = _from;
                    }
                } else {
                    if (fTo != tTo) {
                        _to = tTo;

                        getLayoutParams().height = _to;
                    }
                }
            }
        }
    }

    private void incValue() {
        Method method = null;
        try {
            // For id "Average" this looks up incAverageBase; a missing method or a failed call is
            // ignored.
            method = SettingsManager.class.getMethod("inc" + _model.id + "Base");
        } catch (Exception e) { }

        if (method != null) {
            try {
                method.invoke(_settingsManager);

                // updateValue also runs after the block, so a successful call refreshes the title
                // twice and a failed one once.
                updateValue();
            } catch (Exception e) {}
        }
        updateValue();
    }

    private void decValue() {

        Method method = null;
        try {
            method = SettingsManager.class.getMethod("dec" + _model.id + "Base");
        } catch (Exception e) { }

        if (method != null) {
            try {
                method.invoke(_settingsManager);

                updateValue();
            } catch (Exception e) {}
        }
        updateValue();
    }

    /**
     * Returns -1 when get<id>Count is missing, throws or returns null, because unboxing a null
     * result throws inside the try.
     */
    private int getTraceCount() {
        Method method = null;
        try {
            method = SettingsManager.class.getMethod("get" + _model.id + "Count");
        } catch (Exception e) { }

        if (method != null) {
            try {
                return (int)method.invoke(_settingsManager);
            } catch (Exception e) {}
        }
        return -1;
    }

    private int getTraceMaxCount() {

        Method method = null;
        try {
            method = SettingsManager.class.getMethod("get" + _model.id + "MaxCount");
        } catch (Exception e) { }

        if (method != null) {
            try {
                return (int)method.invoke(_settingsManager);
            } catch (Exception e) {}
        }
        return -1;
    }

    private int getTraceMinCount() {

        // Unlike the count and max lookups, failures here are logged at info level.
        Method method = null;
        try {
            method = SettingsManager.class.getMethod("get" + _model.id + "MinCount");
        } catch (Exception ex) {

            Log.i(TAG, ex.toString());
        }

        if (method != null) {
            try {
                return (int)method.invoke(_settingsManager);
            } catch (Exception ex) {
                Log.i(TAG, ex.toString());
            }
        }
        return -1;
    }

    /**
     * Reads get<id> as the running flag and returns true on any failure.
     */
    private boolean getBooleanValue() {
        Method method = null;
        try {
            method = SettingsManager.class.getMethod("get" + _model.id);
        } catch (Exception ex) {
            Log.i(TAG, ex.toString());
        }

        if (method != null) {
            try {
                return (Boolean)method.invoke(_settingsManager);
            } catch (Exception ex) {
                Log.i(TAG, ex.toString());
            }
        }
        return true;
    }

    @Override
    public void update() {
        updateValue();
    }

    @Override
    public void setValueLabelOffset(int offset) {

    }
}
