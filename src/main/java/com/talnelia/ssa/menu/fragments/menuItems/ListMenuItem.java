/*
 * Menu item that steps through a list of long values and lets the user commit one of them. A title
 * row shows the label and value, and below it sits an input row of down, up and set buttons. The
 * input row is built in createInputLayout, attached in fillLayouts, hidden on deselect and shown
 * in animationEnd once the item is selected. Button clicks move _listIndex within the list bounds
 * or copy it into _activeListIndex. Each change ends in updateList, and a commit also runs
 * saveActiveListIndex; both are empty hooks that subclasses fill in. Clicks elsewhere on the item
 * go to _inputModeCallback as input-mode or main-mode messages keyed by the model id.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.events.Bundle;
import com.talnelia.ssa.lib.events.Message;

import java.util.ArrayList;

public class ListMenuItem extends UpAndDownLabelValueMenuItem
{
    // Data list (virtual)
    protected ArrayList<Long> _dataList;

    // Index of list data item
    protected int _listIndex = 0;
    /**
     * Committed position, kept apart from the browsed _listIndex; it stays -1 until
     * setValueListItem first copies _listIndex into it.
     */
    protected int _activeListIndex = -1;

    // Button for enter frequency value
    protected Button _enterButton;

    /*
     * Base constructor
     */
    public ListMenuItem(Context context)
    {
        super(context);

        // Not always open: the input row starts hidden, and a click on the item asks for input
        // mode instead of returning to main mode.
        _alwaysOpen = false;
    }

    /*
     * Create item
     */
    @Override
    public void create()
    {
        // Create layouts for item modes
        createInputLayout();

        // fillLayouts adds _inputLinearLayout to the item and attaches listeners to its three
        // buttons, so the input row must already exist before that runs.
        super.create();
    }

    /*
     * Create input layout
     */
    @Override
    protected void createInputLayout()
    {
        // Without a context or resources nothing is built, so setSettingsManager has to be called
        // first.
        if (_context == null || _resources == null)
            return;

        // Create and setup input layout
        _inputLinearLayout = new LinearLayout(_context);

        // Create and setup frequency down button
        _downButton = new Button(new ContextThemeWrapper(_context, R.style.FrequencyInputButtonTheme),
                null,
                R.style.FrequencyInputButtonTheme);

        _downButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                _resources.getDimension(R.dimen.menu_item_value_text_size));
        _downButton.setHeight((int) _resources.getDimension(R.dimen.list_menu_item_down_button_height));
        _downButton.setWidth((int) _resources.getDimension(R.dimen.list_menu_item_down_button_width));
        _downButton.setText("\uFFE9");

        // Create and setup frequency up button
        _upButton = new Button(new ContextThemeWrapper(_context, R.style.FrequencyInputButtonTheme),
                null,
                R.style.FrequencyInputButtonTheme);

        _upButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                _resources.getDimension(R.dimen.menu_item_value_text_size));
        _upButton.setHeight((int) _resources.getDimension(R.dimen.list_menu_item_up_button_height));
        _upButton.setWidth((int) _resources.getDimension(R.dimen.list_menu_item_up_button_width));
        _upButton.setText("\uFFEB");

        // Setup up button margins
        LinearLayout.LayoutParams upButtonLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only the up and enter buttons get a 12 dp left margin, which leaves gaps between the
        // three buttons in the row.
        upButtonLayoutParams.setMargins(dpToPx(12),0,0,0);
        _upButton.setLayoutParams(upButtonLayoutParams);

        // Create and setup enter button
        _enterButton = new Button(new ContextThemeWrapper(_context, R.style.FrequencyInputButtonTheme),
                null,
                R.style.FrequencyInputButtonTheme);

        _enterButton.setHeight((int) _resources.getDimension(R.dimen.list_menu_item_enter_button_height));
        _enterButton.setWidth((int) _resources.getDimension(R.dimen.list_menu_item_enter_button_width));
        _enterButton.setText(_context.getString(R.string.frequency_list_set));

        // Set font for enter button
        Typeface tf = Typeface.createFromAsset(_context.getAssets(), _context.getString(R.string.menu_button_label_font));
        // The font asset path comes from a string resource, and only the enter button is given
        // this typeface.
        _enterButton.setTypeface(tf);

        // Setup enter button margins
        LinearLayout.LayoutParams enterButtonLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        enterButtonLayoutParams.setMargins(dpToPx(12),0,0,0);
        _enterButton.setLayoutParams(enterButtonLayoutParams);

        // Setup input layout
        LinearLayout.LayoutParams inputLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The top margin comes from a dimension resource and separates the input row from the
        // title row above it.
        inputLayoutParams.setMargins(0,(int) _resources.getDimension(R.dimen.list_menu_input_layout_margins_top),0,0);
        _inputLinearLayout.setLayoutParams(inputLayoutParams);

        // Add views to layouts
        _inputLinearLayout.addView(_downButton);
        _inputLinearLayout.addView(_upButton);
        _inputLinearLayout.addView(_enterButton);

        // Hidden here; animationEnd makes the row visible once the item is selected.
        if (!_alwaysOpen)
            _inputLinearLayout.setVisibility(GONE);
    }

    /*
     * Fill layouts
     */
    @Override
    protected void fillLayouts()
    {
        // Check layouts
        if (_labelLinearLayout == null ||
                _valueLinearLayout == null ||
                _titleLabel == null ||
                _valueLabel == null)
            return;

        // Create title layout
        _titleLinearLayout = new LinearLayout(getContext());
        // A new LinearLayout is horizontal by default, so the label and the value sit side by side
        // in the title row.
        _titleLinearLayout.addView(_labelLinearLayout);
        _titleLinearLayout.addView(_valueLinearLayout);

        // Add views
        _labelLinearLayout.addView(_titleLabel);
        _valueLinearLayout.addView(_valueLabel);
        this.addView(_titleLinearLayout);
        // The item is set vertical below, so the input row appears under the title row.
        this.addView(_inputLinearLayout);

        LayoutParams marginParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        marginParams.setMargins((int) _resources.getDimension(R.dimen.menu_item_margins_left),
                (int) _resources.getDimension(R.dimen.menu_item_margins_top),
                (int) _resources.getDimension(R.dimen.menu_item_margins_right),
                (int) _resources.getDimension(R.dimen.menu_item_margins_bottom));

        this.setLayoutParams(marginParams);
        this.setBackgroundResource(R.drawable.border);
        // The item listens to its own clicks and to all three buttons, and onClick tells them
        // apart by comparing the clicked view.
        this.setOnClickListener(this);
        this.setOrientation(LinearLayout.VERTICAL);

        _downButton.setOnClickListener(this);
        _upButton.setOnClickListener(this);
        _enterButton.setOnClickListener(this);
    }

    /*
     * Set status selected
     */
    @Override
    public void setSelected(boolean selected)
    {
        // Acts only when the selection state actually changes, so a repeated call with the same
        // value does nothing.
        if (_isSelected != selected)
        {
            super.setSelected(selected);

            // Deselecting hides the input row at once; showing it again waits for animationEnd.
            if (!selected && _inputLinearLayout != null)
            {
                _inputLinearLayout.setVisibility(GONE);
            }
        }
    }

    /*
     * Click handler
     */
    @Override
    public void onClick(View view)
    {
        if (view.equals(_downButton))
        {
            // DOWN button clicked
            decValue();

            // In always-open mode, every button action also sends a main-mode message through
            // setMainMode.
            if (_alwaysOpen)
                setMainMode();
        }
        else if (view.equals(_upButton))
        {
            // UP button clicked
            incValue();

            if (_alwaysOpen)
                setMainMode();
        }
        else if (view.equals(_enterButton))
        {
            // Enter button clicked
            setValueListItem();

            if (_alwaysOpen)
                setMainMode();
        }
        else
        {
            // A click elsewhere on a closed item asks the handler for input mode for this model
            // id; an always-open item returns to main mode instead.
            if (!_alwaysOpen)
            {
                if (_inputModeCallback != null && _model != null)
                {
                    Message msg = _inputModeCallback.obtainMessage(MESSAGE_INPUT_MODE);
                    Bundle b = new Bundle();
                    b.putString(PARAM_NAME, _model.id);
                    msg.setData(b);
                    _inputModeCallback.sendMessage(msg);
                }
            }
            else
            {
                setMainMode();
            }
        }
    }

    /*
     * Set main mode
     */
    protected void setMainMode()
    {
        // Send main mode message
        if (_inputModeCallback != null && _model != null)
        {
            // Sends MESSAGE_MAIN_MODE with the model id under PARAM_NAME; nothing is sent without
            // a callback or a model.
            Message msg = _inputModeCallback.obtainMessage(MESSAGE_MAIN_MODE);
            Bundle b = new Bundle();
            b.putString(PARAM_NAME, _model.id);
            msg.setData(b);
            _inputModeCallback.sendMessage(msg);
        }
    }

    /*
     * Move to next list item (clamped to list bounds)
     */
    @Override
    protected void incValue()
    {
        if (_dataList == null)
            return;

        // Example with three items: index 2 becomes 3 and is clamped back to 2, so the last item
        // stays selected. On an empty list the second clamp leaves the index at -1.
        _listIndex++;

        if (_listIndex < 0)
            _listIndex  = 0;

        if (_listIndex >= _dataList.size())
            _listIndex = _dataList.size() - 1;

        updateList();
    }

    /*
     * Move to previous list item (clamped to list bounds)
     */
    @Override
    protected void decValue()
    {
        if (_dataList == null)
            return;

        // Example: index 0 becomes -1 and is clamped to 0. Both clamps run, so an index that is
        // out of range for the current list size is also pulled back in.
        _listIndex--;

        if (_listIndex < 0)
            _listIndex  = 0;

        if (_listIndex >= _dataList.size())
            _listIndex = _dataList.size() - 1;

        updateList();
    }

    /*
     * Make current list item active
     */
    protected void setValueListItem()
    {
        // Commits the browsed position; the save hook runs before updateList, so a subclass can
        // persist the choice before the display is refreshed.
        _activeListIndex = _listIndex;
        saveActiveListIndex();

        updateList();
    }

    /*
     * Save active list index (overridden by subclasses)
     */
    protected void saveActiveListIndex()
    {
    }

    /*
     * Animation end handler
     */
    @Override
    protected void animationEnd()
    {
        // The input row is shown only if the item is still selected when the animation ends; the
        // list is refreshed either way.
        if (_isSelected && _inputLinearLayout != null)
        {
            _inputLinearLayout.setVisibility(View.VISIBLE);
        }

        updateList();
    }

    /*
     * Update list display (overridden by subclasses)
     */
    protected void updateList()
    {
    }
}
