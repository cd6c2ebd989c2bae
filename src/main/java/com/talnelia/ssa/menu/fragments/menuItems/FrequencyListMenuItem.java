/*
 * Displays one calibration point at a time in an always-open list item: a title row with the
 * point's frequency, plus two rows with its base and current amplitude. Subclasses supply the
 * calibration data through the abstract getters. updateValue, on the UI thread, rebuilds _dataList
 * from the calibration frequencies, starts browsing at the active index and calls updateList,
 * which fills the three value labels for _listIndex. When an entry is chosen, setValueListItem may
 * push its frequency, the calibration span and a maximum amplitude into the settings manager. The
 * offset methods measure labels so callers can align columns across items.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.drawing.enums.OrientationEnum;
import com.talnelia.ssa.lib.entries.CalibrationData;
import com.talnelia.ssa.lib.managers.ProgramModeManager;

import java.util.ArrayList;

abstract public class FrequencyListMenuItem extends ListMenuItem {

    /**
     * Row for the base amplitude: a horizontal layout holding a title label and a value label,
     * built in createInfoLine.
     */
    private LinearLayout  _baseAmplitudeLinearLayout;
    private TextView      _baseAmplitudeTitleLabel;
    private TextView      _baseAmplitudeValueLabel;

    /**
     * Second row with the same structure, for the current amplitude.
     */
    private LinearLayout  _currentAmplitudeLinearLayout;
    private TextView      _currentAmplitudeTitleLabel;
    private TextView      _currentAmplitudeValueLabel;

    public FrequencyListMenuItem (Context context)
    {
        super (context);

        _alwaysOpen = true;
    }

    @Override
    public void create()
    {
        // Builds the amplitude rows first, so their fields are non-null by the time super.create()
        // runs and the title block below passes its null check. If _resources is null, the rows
        // are never built and the titles stay unset.
        createInfoLine();
        super.create();

        if (_titleLabel != null && _baseAmplitudeTitleLabel != null && _currentAmplitudeTitleLabel != null && _resources != null) {
            _titleLabel.setText(_resources.getString(R.string.FrequencyListValueTitle) + ": ");
            _baseAmplitudeTitleLabel.setText(_resources.getString(R.string.FrequencyListBaseAmplitudeValueTitle) + ": ");
            _currentAmplitudeTitleLabel.setText(_resources.getString(R.string.FrequencyListCurrentAmplitudeValueTitle) + ": ");
        }
    }

    private void createInfoLine()
    {
        // With no resources nothing is built, and all six row fields stay null.
        if (_resources != null) {
            _baseAmplitudeLinearLayout = new LinearLayout(getContext());
            // LinearLayout defaults to horizontal orientation, so the title and the value sit side
            // by side in each row.
            _baseAmplitudeLinearLayout.setGravity(Gravity.LEFT);

            if (_coloredBackgrounds) {
                _baseAmplitudeLinearLayout.setBackgroundColor(Color.GRAY);
            }

            _baseAmplitudeTitleLabel = new TextView(getContext());
            _baseAmplitudeTitleLabel.setTextColor(Color.BLACK);
            _baseAmplitudeTitleLabel.setTextSize (TypedValue.COMPLEX_UNIT_PX, _resources.getDimension(R.dimen.menu_item_title_text_size));

            _baseAmplitudeValueLabel = new TextView(getContext());
            _baseAmplitudeValueLabel.setTextColor(Color.BLACK);
            _baseAmplitudeValueLabel.setTextSize (TypedValue.COMPLEX_UNIT_PX, _resources.getDimension(R.dimen.menu_item_value_text_size));


            _baseAmplitudeLinearLayout.addView(_baseAmplitudeTitleLabel);
            _baseAmplitudeLinearLayout.addView(_baseAmplitudeValueLabel);

            _currentAmplitudeLinearLayout = new LinearLayout(getContext());
            _currentAmplitudeLinearLayout.setGravity(Gravity.LEFT);

            if (_coloredBackgrounds) {
                _currentAmplitudeLinearLayout.setBackgroundColor(Color.GRAY);
            }

            _currentAmplitudeTitleLabel = new TextView(getContext());
            _currentAmplitudeTitleLabel.setTextColor(Color.BLACK);
            _currentAmplitudeTitleLabel.setTextSize (TypedValue.COMPLEX_UNIT_PX, _resources.getDimension(R.dimen.menu_item_title_text_size));

            _currentAmplitudeValueLabel = new TextView(getContext());
            _currentAmplitudeValueLabel.setTextColor(Color.BLACK);
            _currentAmplitudeValueLabel.setTextSize (TypedValue.COMPLEX_UNIT_PX, _resources.getDimension(R.dimen.menu_item_value_text_size));

            _currentAmplitudeLinearLayout.addView(_currentAmplitudeTitleLabel);
            _currentAmplitudeLinearLayout.addView(_currentAmplitudeValueLabel);
        }
    }

    protected void fillLayouts()
    {
        if (_labelLinearLayout != null && _valueLinearLayout != null && _titleLabel != null && _valueLabel != null && _resources != null) {
            // Builds the title row from the label and value sub-layouts, then stacks it, the two
            // amplitude rows and the input layout vertically in that order. If any required view
            // or _resources is missing, nothing is added and no listeners are set.
            _titleLinearLayout = new LinearLayout(getContext());
            _titleLinearLayout.addView(_labelLinearLayout);
            _titleLinearLayout.addView(_valueLinearLayout);

            _labelLinearLayout.addView(_titleLabel);
            _valueLinearLayout.addView(_valueLabel);

            addView(_titleLinearLayout);
            addView(_baseAmplitudeLinearLayout);
            addView(_currentAmplitudeLinearLayout);
            addView(_inputLinearLayout);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins((int) _resources.getDimension(R.dimen.menu_item_margins_left),
                              (int) _resources.getDimension(R.dimen.menu_item_margins_top),
                              (int) _resources.getDimension(R.dimen.menu_item_margins_right),
                              (int) _resources.getDimension(R.dimen.menu_item_margins_bottom));

            setLayoutParams(params);
            setBackgroundResource(R.drawable.border);
            // This item handles clicks on itself and on the down, up and enter buttons.
            setOnClickListener(this);
            setOrientation(LinearLayout.VERTICAL);

            _downButton.setOnClickListener(this);
            _upButton.setOnClickListener(this);
            _enterButton.setOnClickListener(this);
         }
    }

    @Override
    protected void setValueListItem()
    {
        super.setValueListItem();

        if (_dataList != null && _settingsManager != null && _listIndex >= 0 && _listIndex < _dataList.size()) {
            // The stored value is scaled by the horizontal divider; for example, with a divider of
            // 1000000, 2400000000 becomes 2400.0.
            double frequency = (double) _dataList.get(_listIndex) / _settingsManager.getDivider(OrientationEnum.HORIZONTAL);

            // Hack for rounding of 4999 MHz (max frequency)
            if (frequency == 4999) {
                // An exact 4999 is swapped for 4999999999.0 over the same divider; with a divider
                // of 1000000 that gives 4999.999999.
                frequency = 4999999999.0 / _settingsManager.getDivider(OrientationEnum.HORIZONTAL);
            }

            // Settings change only when at least one of bits 0x02, 0x08, 0x10 or 0x20 is set: mode
            // 0x09 qualifies through 0x08, mode 0x05 does not.
            int programMode = ProgramModeManager.getInstance().getProgramMode();

            if ((programMode & 2) != 0 ||
                (programMode & 8) != 0 ||
                (programMode & 0x10) != 0 ||
                    (programMode & 0x20) != 0) {

                // The order is center, then span, then vertical step and maximum; settings are
                // saved and attenuation is updated only after all of them.
                _settingsManager.setCenter(frequency);          // Set center frequency
                _settingsManager.setSpanLongValue(_settingsManager.getCalibrationSpanLongValue(), false);     // Calibration span

                ArrayList<Long> amplitudeList = getCalibrationAmplitudeList();  // Get list of amplitudes
                int listIndex = getCalibrationAmplitudeListIndex();
                // The amplitude is picked by the subclass's amplitude index, not by _listIndex, so
                // the maximum follows the separately stored amplitude choice.
                long listAmplitude = amplitudeList.get(listIndex);

                // The amplitude is multiplied by the vertical divider and truncated to int, while
                // the step is the default vertical step divided by that divider.
                int intValue = (int) (listAmplitude * _settingsManager.getDivider(OrientationEnum.VERTICAL));
                _settingsManager.setAmplitudeStep(_settingsManager.getDefaultStep(OrientationEnum.VERTICAL) / _settingsManager.getDivider(OrientationEnum.VERTICAL));
                _settingsManager.setMax(OrientationEnum.VERTICAL, intValue);                    // Set max amplitude
                _settingsManager.saveSettings();
                _settingsManager.updateAttenuation();
            }
        }
    }

    /**
     * These are subclass hooks. updateList reads the same _listIndex from getCalibrationList and
     * getCalibrationFrequencyList, so those two must hold matching entries in the same order.
     */
    protected abstract ArrayList<CalibrationData> getCalibrationList();
    protected abstract ArrayList<Long> getCalibrationFrequencyList();
    protected abstract ArrayList<Long> getCalibrationAmplitudeList();
    protected abstract int getCalibrationFrequencyListIndex();
    protected abstract int getCalibrationAmplitudeListIndex();

    protected abstract void  saveActiveListIndex();

    protected void updateValue()
    {
        if (_valueLabel != null) {
            // The context must be an Activity for the cast to succeed; the list rebuild runs on
            // that Activity's UI thread.
            Activity activity = (Activity) _settingsManager.getContext();

            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<CalibrationData> calibrationList = getCalibrationList(); // Get calibration list from settings manager
                        // Because _listIndex is set to this same value below, the first updateList
                        // draws the entry bold.
                        _activeListIndex = getCalibrationFrequencyListIndex(); // Initial index to show selection

                        if (calibrationList == null) {
                            // A null calibration list clears _dataList, and updateList then leaves
                            // the labels as they were.
                            _dataList = null;
                        }
                        else {
                            // Load frequency list data
                            _dataList = new ArrayList<>();

                            for (int i = 0; i < calibrationList.size(); i++) {
                                CalibrationData calibrationData = calibrationList.get(i);
                                // _dataList holds the frequency of each calibration entry in list
                                // order, which setValueListItem later reads by _listIndex.
                                _dataList.add(calibrationData.getFrequency());
                            }
                        }

                        _listIndex = _activeListIndex; // Current view index, init with active index
                        updateList();
                    }
                });
            }
        }
    }

    protected void updateList()
    {
        if (_settingsManager != null && _resources != null) {
            ArrayList<CalibrationData> calibrationList = getCalibrationList(); // Get calibration list from settings manager

            // Nothing is redrawn unless _listIndex is within both the calibration list and the
            // frequency list; an out-of-range index keeps the previous text.
            if (calibrationList != null && _listIndex >= 0 && _listIndex < calibrationList.size()) {
                ArrayList<Long> calibrationFrequencyList = getCalibrationFrequencyList();

                if (calibrationFrequencyList != null && _listIndex >= 0 && _listIndex < calibrationFrequencyList.size()) {
                    CalibrationData calibrationData = calibrationList.get(_listIndex);
                    long frequency = calibrationFrequencyList.get(_listIndex);
                    // Stored amplitudes are divided by the vertical divider into doubles before
                    // formatting.
                    double baseAmplitude = (double) calibrationData.getBaseAmplitude() / _settingsManager.getDivider(OrientationEnum.VERTICAL);
                    double currentAmplitude = (double) calibrationData.getCurrentAmplitude() / _settingsManager.getDivider(OrientationEnum.VERTICAL);

                    if (_valueLabel != null) {
                        // The label shows the value from getCalibrationFrequencyList, not the
                        // value in _dataList.
                        _valueLabel.setText(String.format(_resources.getString(R.string.MHz_label_short), frequency));
                    }

                    if (_baseAmplitudeValueLabel != null) {
                        _baseAmplitudeValueLabel.setText(String.format(_resources.getString(R.string.dBm_label_float_short), baseAmplitude));
                    }

                    if (_currentAmplitudeValueLabel != null) {
                        _currentAmplitudeValueLabel.setText(String.format(_resources.getString(R.string.dBm_label_float_short), currentAmplitude));
                    }

                    if (_valueLabel != null) {
                        // Bold marks the active entry; any other entry the user scrolls to is
                        // shown in normal weight.
                        if (_activeListIndex == _listIndex) {
                            _valueLabel.setTypeface(null, Typeface.BOLD);
                        }
                        else {
                            _valueLabel.setTypeface(null, Typeface.NORMAL);
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getValueLabelOffset() {
        // Returns the widest of the three title labels, or 0 if any is missing. measure(0, 0)
        // passes UNSPECIFIED specs, so each label reports its natural width. Example: widths of
        // 120, 180 and 150 return 180.
        int maxOffset = 0;

        if (_titleLabel != null && _baseAmplitudeTitleLabel != null && _currentAmplitudeTitleLabel != null) {
            _titleLabel.measure(0, 0);    // must call measure!
            _baseAmplitudeTitleLabel.measure(0, 0);    // must call measure!
            _currentAmplitudeTitleLabel.measure(0, 0);    // must call measure!

            maxOffset = Math.max(_titleLabel.getMeasuredWidth(), Math.max(_baseAmplitudeTitleLabel.getMeasuredWidth(), _currentAmplitudeTitleLabel.getMeasuredWidth()));
         }

        return maxOffset;
    }

    @Override
    public void setValueLabelOffset(int offset) {
        // Gives all three title labels the same width so their values start at one x position;
        // this assumes create has already built the labels.
        _titleLabel.setWidth(offset);
        _baseAmplitudeTitleLabel.setWidth(offset);
        _currentAmplitudeTitleLabel.setWidth(offset);
    }

    @Override
    public int getRightValueLabelOffset() {
        // Same measuring as getValueLabelOffset, applied to the frequency and the two amplitude
        // value labels.
        int maxOffset = 0;

        if (_valueLabel != null && _baseAmplitudeValueLabel != null && _currentAmplitudeValueLabel != null) {
            _valueLabel.measure(0, 0);    // must call measure!
            _baseAmplitudeValueLabel.measure(0, 0);    // must call measure!
            _currentAmplitudeValueLabel.measure(0, 0);    // must call measure!

            maxOffset = Math.max(_valueLabel.getMeasuredWidth(), Math.max(_baseAmplitudeValueLabel.getMeasuredWidth(), _currentAmplitudeValueLabel.getMeasuredWidth()));
        }

        return maxOffset;
    }
}
