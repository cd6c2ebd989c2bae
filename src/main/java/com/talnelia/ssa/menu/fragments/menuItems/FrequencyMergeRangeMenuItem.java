/*
 * Shows a frequency merge range as a menu row whose title reads "start .. stop" with units, next
 * to a trash button for removing it. setFrequencyMergeRange stores the range and refreshes the
 * title on the UI thread. Clicks become messages to the input-mode callback that carry the model
 * id. setSelected and setRemoveMode swap backgrounds, margins and the remove button's visibility,
 * and leaving remove mode falls back to the last selection state.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.drawing.enums.OrientationEnum;
import com.talnelia.ssa.lib.events.Bundle;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.renderers.data.FrequencyMergeRange;
import com.talnelia.ssa.lib.utils.Util;

public class FrequencyMergeRangeMenuItem extends MenuItemWithRemoveButton {

    /**
     * Range shown in the title; it is null until setFrequencyMergeRange is called, and updateValue
     * skips the title text while it is null.
     */
    private FrequencyMergeRange _frequencyMergeRange;

    public FrequencyMergeRangeMenuItem(Context context) {

        super(context);

        // Replaces the width the parent constructor set, so the title label built later in
        // create() wraps at the merge-range specific width.
        _maxWidth = (int) context.getResources().getDimension(R.dimen.frequency_merge_range_label_value_menu_item_max_width);
    }

    public void setFrequencyMergeRange(FrequencyMergeRange frequencyMergeRange) {
        _frequencyMergeRange = frequencyMergeRange;
        // A null range leaves the text already on the title label as it is instead of clearing it.
        if (_frequencyMergeRange != null) {
            updateValue();
        }
    }

    @Override
    protected void createRemoveButton() {

        // The wrapper fills the row's height and centres the button vertically. It also listens
        // for clicks, so a tap on the strip around the small button counts as a remove request.
        _removeButtonLinearLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams removeButtonLinearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        _removeButtonLinearLayout.setLayoutParams(removeButtonLinearLayoutParams);
        _removeButtonLinearLayout.setGravity(Gravity.CENTER_VERTICAL);

        if (_coloredBackgrounds) {
            _removeButtonLinearLayout.setBackgroundColor(Color.MAGENTA);
        }

        LinearLayout.LayoutParams removeButtonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        removeButtonParams.setMargins(0, 0, dpToPx(5), 0);

        _removeButton = new ImageButton(getContext());
        _removeButton.setBackgroundResource(R.drawable.trash);
        _removeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Hidden at first; setSelected and setRemoveMode make it visible.
        _removeButton.setVisibility(GONE);
        _removeButton.setLayoutParams(removeButtonParams);
        _removeButton.setOnClickListener(this);

        _removeButtonLinearLayout.addView(_removeButton);
        _removeButtonLinearLayout.setOnClickListener(this);
    }

    @Override
    protected void updateValue() {
        // The parent writes the reflected float value into the value label; this override then
        // writes the range into the title label.
        super.updateValue();
        if (_settingsManager != null) {
            // The settings manager's context must be an Activity, since the cast fails for any
            // other context. The text is posted with runOnUiThread, so this method may be called
            // from any thread.
            Activity activity = (Activity) _settingsManager.getContext();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if ((_titleLabel != null) && (_frequencyMergeRange != null)) {
                            // Both ends are shifted down by the range's frequency offset before
                            // formatting; for example, start 150000000, stop 160000000 and offset
                            // 50000000 format 100000000 and 110000000.
                            String value =
                                    longToHzValue(_frequencyMergeRange.getStart()
                                            - _frequencyMergeRange.getFrequencyOffset())
                                    + " .. "
                                    + longToHzValue(_frequencyMergeRange.getStop()
                                            - _frequencyMergeRange.getFrequencyOffset());
                            _titleLabel.setText(value);
                        }
                    }
                });
            }
        }
    }

    private String longToHzValue(long value) {
        // The format index and the number string both use the horizontal divider from the settings
        // manager, so the digits and the unit label come from the same scale.
        int freqFmt = Util.getFrequencyShortFormat(
                value,
                _settingsManager.getDivider(OrientationEnum.HORIZONTAL));

        // Raises the format index to at least 2, so format indexes below 2 are never used for the
        // number.
        if (freqFmt < 2)
            freqFmt = 2;

        String numberS = Util.getFrequencyStringValue(
                value,
                freqFmt,
                _settingsManager.getDivider(OrientationEnum.HORIZONTAL));

        String format;

        // The unit label follows the format index (0 Hz, 1 kHz, 2 MHz, higher GHz), and a zero
        // value is always labelled MHz.
        if (value == 0)
            format = _resources.getString(R.string.MHz_label);
        else if (freqFmt == 0)
            format = _resources.getString(R.string.Hz_label);
        else if (freqFmt == 1)
            format = _resources.getString(R.string.kHz_label);
        else if (freqFmt == 2)
            format = _resources.getString(R.string.MHz_label);
        else
            format = _resources.getString(R.string.GHz_label);

        return numberS
                + " "
                + format;
    }

    @Override
    public void onClick(View view) {
        if (_inputModeCallback != null) {

            Message msg = null;
            // The view's class must be exactly ImageButton, so a subclass would not match.
            // Together with the wrapper layout, this sends code 1 for remove taps and code 6 for
            // every other click.
            if (view.getClass().equals(ImageButton.class) ||
                    view.equals(_removeButtonLinearLayout)) {
                msg = _inputModeCallback.obtainMessage(1);
            } else {
                msg = _inputModeCallback.obtainMessage(6);
            }
            // The receiver identifies the item by the "ParamName" entry, which holds the model id.
            Bundle bundle = new Bundle();
            bundle.putString("ParamName", _model.id);
            msg.setData(bundle);
            _inputModeCallback.sendMessage(msg);
        }
    }

    @Override
    public void setSelected(boolean selected) {

        _isSelected = selected;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.gravity = Gravity.CENTER_VERTICAL;

        if (selected) {

            // The margins are the same in both branches; only the background drawable and the
            // remove button's visibility and margins change.
            layoutParams.setMargins(
                    (int)_resources.getDimension(R.dimen.menu_item_margins_left),
                    (int) _resources.getDimension(R.dimen.menu_item_margins_top),
                    (int)_resources.getDimension(R.dimen.menu_item_margins_right),
                    (int) _resources.getDimension(R.dimen.menu_item_margins_bottom));

            setBackgroundResource(R.drawable.border_selected_no_padding_no_input);

            if (_removeButton != null) {
                _removeButton.setVisibility(View.VISIBLE);
            }

            // Resets the button's left margin to zero, undoing the 10 dp left margin that
            // setRemoveMode may have set.
            LinearLayout.LayoutParams removeButtonParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            removeButtonParams.setMargins(0, 0, dpToPx(5), 0);
            _removeButton.setLayoutParams(removeButtonParams);

        } else {

            layoutParams.setMargins(
                    (int)_resources.getDimension(R.dimen.menu_item_margins_left),
                    (int) _resources.getDimension(R.dimen.menu_item_margins_top),
                    (int)_resources.getDimension(R.dimen.menu_item_margins_right),
                    (int) _resources.getDimension(R.dimen.menu_item_margins_bottom));

            setBackgroundResource(R.drawable.border_no_padding);

            if (_removeButton != null) {
                _removeButton.setVisibility(View.GONE);
            }
        }
        setLayoutParams(layoutParams);
    }

    public void setRemoveMode(boolean removeMode) {

        if (removeMode) {

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;

            // A right margin of -20 dp lets the row reach 20 dp past its parent's right edge while
            // in remove mode.
            layoutParams.setMargins(
                    (int) _resources.getDimension(R.dimen.menu_item_margins_left),
                    (int) _resources.getDimension(R.dimen.menu_item_margins_top),
                    dpToPx(-20),
                    (int) _resources.getDimension(R.dimen.menu_item_margins_bottom));

            setBackgroundResource(R.drawable.border_selected_no_padding);

            if (_removeButton != null) {
                _removeButton.setVisibility(View.VISIBLE);
            }

            LinearLayout.LayoutParams removeButtonParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The 10 dp left gap separates the button from the title only while remove mode is on.
            removeButtonParams.setMargins(dpToPx(10), 0, dpToPx(5), 0);
            _removeButton.setLayoutParams(removeButtonParams);

            setLayoutParams(layoutParams);
        } else {
            // Leaving remove mode reapplies the last selection state, which restores its margins,
            // background and button visibility.
            setSelected(_isSelected);
        }
    }

    @Override
    public int getValueLabelOffset() {

        return 0;
    }

    @Override
    public void setValueLabelOffset(int offset) {
    }
}
