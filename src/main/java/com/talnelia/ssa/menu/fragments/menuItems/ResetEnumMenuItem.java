/*
 * Shows an enum setting as a titled spinner whose choices come from a settings manager method
 * found by reflection. While the choice differs from the value first seen, it offers a restart
 * button. setModel records that first value, and create builds the spinner and a hidden button
 * row. Each selection sends the new position to the set-new-value callback and opens or closes the
 * input. The button row appears only when an animation ends with the input still open, and update
 * re-selects the spinner from the current setting on the UI thread.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.talnelia.ssa.MainActivity;
import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.events.Bundle;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.managers.SettingsManager;
import com.talnelia.ssa.lib.menu.models.PageItemModel;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ResetEnumMenuItem extends MultiLineLabelValueMenuItem {

    /**
     * Null until create finds an enum dictionary; update returns early while it is null.
     */
    private Spinner _spinner;
    /**
     * Value captured by the first setModel call; Integer.MIN_VALUE marks it as not captured, and
     * no spinner position can equal it.
     */
    private int _oldValue;
    private LinearLayout _inputLinearLayout;
    private Button _restartButton;
    /**
     * True between openInput and closeInput; stops onItemSelected from opening or closing twice
     * and tells animationEnd whether to show the button row.
     */
    private boolean _opened;

    public ResetEnumMenuItem(Context context) {
        super(context);
        _oldValue = Integer.MIN_VALUE;
        _opened = false;
        // Inherited height fields take this item's own dimension values.
        _from = (int) getResources().getDimension(R.dimen.reset_enum_menu_item_from_height);
        _to = (int) getResources().getDimension(R.dimen.reset_enum_menu_item_to_height);
    }

    @Override
    public void create() {

        if (_settingsManager == null || _resources == null) {
            return;
        }

        LinearLayout labelLinearLayout = new LinearLayout(getContext());

        _titleLabel = new TextView(getContext());
        _titleLabel.setText(_model.title + ": ");
        _titleLabel.setTextColor(Color.BLACK);
        _titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, _resources.getDimension(R.dimen.menu_item_title_text_size));
        // With no dictionary the title and spinner are never added, leaving an empty label row
        // above the button row.
        HashMap<Integer, String> dictionary = getDictionaryValue();
        if (dictionary != null) {
            List<String> adapterData = new ArrayList<>();
            // The TreeMap orders choices by key, so spinner position n shows the n-th smallest
            // key's text: keys 0, 1, 2 line up with positions, while keys 0 and 5 put key 5 at
            // position 1.
            Map<Integer, String> treeMap = new TreeMap<Integer, String>(dictionary);
            for (Integer key : treeMap.keySet()) {
                String value = treeMap.get(key);
                adapterData.add(value);
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                    R.layout.enum_menu_item_spinner_item, adapterData);
            adapter.setDropDownViewResource(R.layout.enum_menu_item_dropdown_item);

            _spinner = new Spinner(getContext());
            _spinner.setAdapter(adapter);
            // The stored integer is used directly as a position, which matches the keys only when
            // they run 0, 1, 2 in sequence.
            _spinner.setSelection(getIntegerValue());
            if (_coloredBackgrounds) {
                _spinner.setBackgroundColor(Color.YELLOW);
            }
            LayoutParams spinnerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            _spinner.setLayoutParams(spinnerLayoutParams);
            _spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // the restart button is shown only while the selection differs from the initial value
                    if (_oldValue == position) {
                        if (_opened) {
                            closeInput();
                        }
                    }
                    else if (!_opened) {
                        openInput();
                    }

                    // The position is sent as text. Without a callback, a selection only opens or
                    // closes the button row.
                    if( _setNewValueFragmentMessageCallback != null ) {
                        Message msg = _setNewValueFragmentMessageCallback.obtainMessage(0);
                        Bundle b = new Bundle();
                        b.putString("NewValue", Integer.toString(position));
                        b.putString("ParamName", _model.id );
                        b.putInt("ParamType", 1 );

                        msg.setData(b);
                        _setNewValueFragmentMessageCallback.sendMessage(msg);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            labelLinearLayout.addView(_titleLabel);
            labelLinearLayout.addView(_spinner);
        }

        LayoutParams labelLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        labelLayoutParams.setMargins(0, (int) (_resources.getDimension(R.dimen.menu_item_title_padding)), 0,
                (int) (_settingsManager.getContext().getResources().getDimension(R.dimen.menu_item_title_padding)));
        labelLinearLayout.setLayoutParams(labelLayoutParams);
        if (_coloredBackgrounds) {
            labelLinearLayout.setBackgroundColor(Color.MAGENTA);
        }

        // create restartButton here
        _inputLinearLayout = new LinearLayout(getContext());


        _restartButton = new Button(new ContextThemeWrapper(getContext(), R.style.FrequencyInputButtonTheme), null, R.style.FrequencyInputButtonTheme);
        _restartButton.setPadding(0, 0, 0, 0);
        _restartButton.setHeight((int) _resources.getDimension(R.dimen.reset_enum_menu_item_reset_button_height));
        _restartButton.setWidth((int) _resources.getDimension(R.dimen.reset_enum_menu_item_reset_button_width));
        _restartButton.setText(_resources.getString(R.string.ResetEnumMenuItemResetButtonLabel));
        _restartButton.setTextSize(_resources.getDimension(R.dimen.reset_enum_menu_item_button_text_size));

        _restartButton.setOnClickListener(this);
        // The label font is loaded from assets by the path in a string resource; a path that
        // cannot be loaded throws here and stops create.
        Typeface font = Typeface.createFromAsset(_context.getAssets(), _context.getString(R.string.menu_button_label_font));
        _restartButton.setTypeface(font);
        _inputLinearLayout.addView(_restartButton);

        // The row starts hidden; animationEnd shows it and closeInput hides it again.
        _inputLinearLayout.setVisibility(View.GONE);
        LayoutParams inputLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        inputLayoutParams.setMargins(0, dpToPx(15), 0, 0);
        inputLayoutParams.gravity = Gravity.RIGHT;
        _inputLinearLayout.setLayoutParams(inputLayoutParams);
        if (_coloredBackgrounds) {
            _inputLinearLayout.setBackgroundColor(Color.YELLOW);
        }

        addView(labelLinearLayout);
        addView(_inputLinearLayout);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(
                (int) _resources.getDimension(R.dimen.menu_item_margins_left),
                (int) _resources.getDimension(R.dimen.menu_item_margins_top),
                (int) _resources.getDimension(R.dimen.menu_item_margins_right),
                (int) _resources.getDimension(R.dimen.menu_item_margins_bottom));
        setLayoutParams(layoutParams);
        setBackgroundResource(R.drawable.border);

        setOrientation(LinearLayout.VERTICAL);

        updateValue();
    }

    @Override
    public void onClick(View view) {
        if( view.equals( _restartButton ) ){
            MainActivity.restartApplication();

        }
    }

    @Override
    public void setModel( PageItemModel model ){
        super.setModel(model);
        // Only the first model sets the baseline, so later setModel calls keep the restart
        // comparison against the original value.
        if( _oldValue == Integer.MIN_VALUE ) {
            _oldValue = getIntegerValue();
        }
    }

    /**
     * Both value label offsets are fixed at 0 and setValueLabelOffset ignores its argument, so
     * this item keeps a zero offset whatever a caller sets.
     */
    @Override
    public int getValueLabelOffset(){
        return 0;
    }

    @Override
    public void setValueLabelOffset( int valueLableOffset ){
    }

    @Override
    public int getRightValueLabelOffset(){
        return  0;
    }

    /**
     * Selection has no visible effect on this item.
     */
    @Override
    public void setSelected( boolean selected ){


    }

    @Override
    protected void openInput(){
        super.openInput();
        // Set after the parent's open, so animationEnd sees the input as open once the animation
        // finishes.
        _opened = true;
    }

    @Override
    protected void closeInput(){
        super.closeInput();
        _opened = false;
        // Hides the button row at once rather than after an animation; the null check covers a
        // close before create built the row.
        if( _inputLinearLayout != null ){
            _inputLinearLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void animationEnd(){
        // If the input closed before the animation ended, the row stays hidden.
        if( _opened ) {
            if (_inputLinearLayout != null) {
                _inputLinearLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void update() {

        // Nothing to update before create has built a spinner.
        if (_spinner == null || _settingsManager == null) {
            return;
        }
        final Activity activity = (Activity) _settingsManager.getContext();
        if (activity != null) {
            activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Posted to the UI thread because the spinner is a view; the same
                            // position rule as in create applies.
                            _spinner.setSelection(getIntegerValue());
                        }
                    }
            );
        }
    }

    // looks up the "get<id>Enum" method of the settings manager by reflection
    private HashMap<Integer, String> getDictionaryValue() {
        // For model id X the lookup is a public no-argument getXEnum on SettingsManager, inherited
        // ones included. A missing method, a failed call or a result that is not a HashMap all
        // leave null, which create treats as having no choices.
        Method methodToFind = null;
        try {
            methodToFind = SettingsManager.class.getMethod("get" + _model.id + "Enum");
        } catch (Exception e) {

        }
        HashMap<Integer, String> value = null;
        if (methodToFind != null) {
            try {
                value = (HashMap<Integer, String>) methodToFind.invoke(_settingsManager);
            } catch (Exception e) {

            }
        }
        return (value);
    }

}
