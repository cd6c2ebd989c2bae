/*
 * A list row with a trash-icon remove button at its start, beside a label/value block. The create
 * methods build the label, value and container views, and fillLayouts assembles them only when all
 * four exist. Selection shows or hides the button and swaps borders and margins. Taps on the
 * button or its container send message 1 to _inputModeCallback, while taps anywhere else send
 * message 0. Both messages carry the item's model id.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.events.Bundle;
import com.talnelia.ssa.lib.events.Message;

public class MenuItemWithRemoveButton extends LabelValueMenuItem {
    /**
     * Stays null until fillLayouts passes its guard, so setSelected checks it before changing its
     * visibility.
     */
    protected ImageButton _removeButton;
    /**
     * Holds the remove button and also handles its own clicks, so a tap beside the icon still
     * counts as a remove tap.
     */
    protected LinearLayout _removeButtonLinearLayout;

    public MenuItemWithRemoveButton(Context context) {
        super(context);
    }

    @Override
    protected void createValueLabel() {
        if (_resources != null) {
            this._valueLabel = new TextView(getContext());
            this._valueLabel.setTextColor(Color.BLACK);
            this._valueLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, _resources.getDimension(R.dimen.menu_item_value_text_size));
            this._valueLabel.setPadding(0, (int)_resources.getDimension(R.dimen.menu_item_value_padding), 0, (int)_resources.getDimension(R.dimen.menu_item_value_padding));
            LayoutParams valueLabelLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The 20 dp right margin is set again in setSelected, so both places must change
            // together.
            valueLabelLayoutParams.setMargins(0, 0, dpToPx(20), 0);
            this._valueLabel.setLayoutParams(valueLabelLayoutParams);
        }
    }

    @Override
    protected void createLabelLinearLayout() {
        if (_context != null && _resources != null) {
            _labelLinearLayout = new LinearLayout(_context);
            LayoutParams labelLinearLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The vertical margins reuse the value-padding dimension so the label lines up with
            // the value beside it.
            labelLinearLayoutParams.setMargins(0, (int)_resources.getDimension(R.dimen.menu_item_value_padding), 0, (int)_resources.getDimension(R.dimen.menu_item_value_padding));
            _labelLinearLayout.setLayoutParams(labelLinearLayoutParams);

            // The flag paints each container a distinct solid colour (gray, cyan, red, magenta) so
            // their bounds can be seen on screen.
            if (_coloredBackgrounds) {
                _labelLinearLayout.setBackgroundColor(Color.GRAY);
            }
        }
    }

    @Override
    protected void createValueLinearLayout() {
        if (_context != null && _resources != null) {
            _valueLinearLayout = new LinearLayout(_context);
            LayoutParams valueLinearLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            valueLinearLayoutParams.setMargins(0, (int)_resources.getDimension(R.dimen.menu_item_value_padding), 0, (int)_resources.getDimension(R.dimen.menu_item_value_padding));
            _valueLinearLayout.setLayoutParams(valueLinearLayoutParams);
            _valueLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
            if (_coloredBackgrounds) {
                _valueLinearLayout.setBackgroundColor(Color.CYAN);
            }
        }
    }

    @Override
    protected void fillLayouts() {
        // If any of these views is missing, nothing is added and the remove button is never
        // created.
        if (_labelLinearLayout != null && _valueLinearLayout != null && _titleLabel != null && _valueLabel != null) {
            createRemoveButton();

            LinearLayout infoLinearLayout = new LinearLayout(getContext());
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            infoLinearLayout.setLayoutParams(layoutParams);
            infoLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
            if (_coloredBackgrounds) {
                infoLinearLayout.setBackgroundColor(Color.RED);
            }
            // Keeps the row at least 50 dp tall even when both labels are empty.
            this.setMinimumHeight(dpToPx(50));
            _labelLinearLayout.addView(_titleLabel);
            _valueLinearLayout.addView(_valueLabel);
            infoLinearLayout.addView(_labelLinearLayout);
            infoLinearLayout.addView(_valueLinearLayout);
            // The remove container is added before the info block, so the button sits at the start
            // of the row.
            this.addView(_removeButtonLinearLayout);
            this.addView(infoLinearLayout);
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // These are the unselected row margins; setSelected rebuilds the same set and swaps
            // only the right margin.
            layoutParams.setMargins((int)this._resources.getDimension(R.dimen.menu_item_margins_left), (int)this._resources.getDimension(R.dimen.menu_item_margins_top), (int)this._resources.getDimension(R.dimen.menu_item_margins_right), (int)this._resources.getDimension(R.dimen.menu_item_margins_bottom));
            this.setLayoutParams(layoutParams);
        }
    }

    /**
     * Builds the button hidden (GONE), so it takes no space until setSelected(true) makes it
     * visible.
     */
    protected void createRemoveButton() {
        _removeButtonLinearLayout = new LinearLayout(getContext());
        LayoutParams removeButtonLinearLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        _removeButtonLinearLayout.setLayoutParams(removeButtonLinearLayoutParams);
        _removeButtonLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        if (_coloredBackgrounds) {
            _removeButtonLinearLayout.setBackgroundColor(Color.MAGENTA);
        }

        LayoutParams removeButtonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        removeButtonParams.setMargins(dpToPx(10), 0, dpToPx(5), 0);
        this._removeButton = new ImageButton(getContext());
        this._removeButton.setBackgroundResource(R.drawable.trash);
        this._removeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this._removeButton.setVisibility(GONE);
        this._removeButton.setLayoutParams(removeButtonParams);
        // Both the button and its container pass clicks to onClick, which sends message 1 for
        // either of them.
        this._removeButton.setOnClickListener(this);

        _removeButtonLinearLayout.addView(_removeButton);
        _removeButtonLinearLayout.setOnClickListener(this);
    }

    @Override
    protected void updateValue() {
        // The settings manager's context is cast to Activity, so that context must be an Activity.
        // The view changes are posted with runOnUiThread so they happen on the UI thread.
        if (_settingsManager != null) {
            Activity activity = (Activity) _settingsManager.getContext();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (_titleLabel != null && _resources != null) {
                            // The title text is cleared rather than filled, and subclasses such as
                            // RegionMenuItem set it afterwards.
                            _titleLabel.setText("");
                            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                            // When selected, the title shifts 3 dp to the left. The top and bottom
                            // margins stay the same.
                            if (_isSelected) {
                                layoutParams.setMargins(dpToPx(-3), (int)_resources.getDimension(R.dimen.menu_item_value_padding), 0, (int) _resources.getDimension(R.dimen.menu_item_value_padding));
                            }
                            else {
                                layoutParams.setMargins(0, (int)_resources.getDimension(R.dimen.menu_item_value_padding), 0, (int) _resources.getDimension(R.dimen.menu_item_value_padding));
                            }
                            _titleLabel.setLayoutParams(layoutParams);
                        }
                        // Called inside the runnable, so the value label is also cleared and
                        // re-laid out on the UI thread.
                        updateValueLabelLayoutParams();
                    }
                });
            }
        }
    }

    protected void updateValueLabelLayoutParams() {
        if (_valueLabel != null && _resources != null) {
            // Clears the value text and applies the same selected/unselected margin rule as the
            // title label.
            _valueLabel.setText("");
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            if (_isSelected) {
                layoutParams.setMargins(dpToPx(-3), (int)_resources.getDimension(R.dimen.menu_item_value_padding), 0, (int) _resources.getDimension(R.dimen.menu_item_value_padding));
            }
            else {
                layoutParams.setMargins(0, (int)_resources.getDimension(R.dimen.menu_item_value_padding), 0, (int) _resources.getDimension(R.dimen.menu_item_value_padding));
            }
            _valueLabel.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onClick(View view) {
        if (_inputModeCallback != null) {
            Message message = null;
            // The class test matches only views whose class is exactly ImageButton, not
            // subclasses. A tap on the container also counts as remove. Any other view, such as
            // the row itself, gets message 0.
            if (view.getClass().equals(ImageButton.class) || view.equals(_removeButtonLinearLayout)) {
                message = _inputModeCallback.obtainMessage(1);
            } else {
                message = _inputModeCallback.obtainMessage(0);
            }
            final Bundle b = new Bundle();
            // The receiver identifies the item by the "ParamName" key, which holds _model.id.
            b.putString("ParamName", _model.id);
            message.setData(b);
            _inputModeCallback.sendMessage(message);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // Unlike other items, this runs the full update even when the selection state does not
        // change. It needs _resources and _valueLabel to be non-null.
        this._isSelected = selected;
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        if (selected) {
            // A right margin of -20 dp pushes the selected row 20 dp past its container's right
            // edge.
            layoutParams.setMargins((int) this._resources.getDimension(R.dimen.menu_item_margins_left), (int) this._resources.getDimension(R.dimen.menu_item_margins_top), dpToPx(-20), (int) this._resources.getDimension(R.dimen.menu_item_margins_bottom));
            this.setBackgroundResource(R.drawable.border_selected_no_padding);
            if (this._removeButton != null) {
                this._removeButton.setVisibility(VISIBLE);
            }
        } else {
            layoutParams.setMargins((int) this._resources.getDimension(R.dimen.menu_item_margins_left), (int) this._resources.getDimension(R.dimen.menu_item_margins_top), (int)this._resources.getDimension(R.dimen.menu_item_margins_right), (int) this._resources.getDimension(R.dimen.menu_item_margins_bottom));
            this.setBackgroundResource(R.drawable.border_no_padding);
            if (this._removeButton != null) {
                this._removeButton.setVisibility(GONE);
            }
        }
        // Puts back the value label's 20 dp right margin, replacing the margins that updateValue
        // may have applied.
        LayoutParams valueLabelLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        valueLabelLayoutParams.setMargins(0, 0, dpToPx(20), 0);
        _valueLabel.setLayoutParams(valueLabelLayoutParams);
        this.setLayoutParams(layoutParams);
    }
}
