/*
 * A list item that picks the analyzer calibration amplitude from a list held by the settings
 * manager. _listIndex is the entry being browsed and _activeListIndex the saved one; browsing is
 * reset to the saved entry when the animation ends. Choosing an entry sets the vertical maximum
 * and amplitude step, saves the settings and updates the attenuation.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.drawing.enums.OrientationEnum;

import java.util.ArrayList;

public class AmplitudeListMenuItem extends ListMenuItem {
    public AmplitudeListMenuItem(Context context) {
        super(context);
    }

    @Override
    protected void setValueListItem() {
        super.setValueListItem();

        // The chosen entry times the vertical divider is cast to int, dropping any fraction, e.g.
        // entry 5 with divider 10 gives 50.
        int attenuation = (int)(_dataList.get(_listIndex) * _settingsManager.getDivider(OrientationEnum.VERTICAL));

        // The step is the default vertical step divided by the divider. Both values are set before
        // saveSettings so they are saved together, and only then is the attenuation updated.
        _settingsManager.setAmplitudeStep(_settingsManager.getDefaultStep(OrientationEnum.VERTICAL) / _settingsManager.getDivider(OrientationEnum.VERTICAL));

        _settingsManager.setMax(OrientationEnum.VERTICAL, attenuation);
        _settingsManager.saveSettings();
        _settingsManager.updateAttenuation();
    }

    @Override
    protected void updateValue() {
        if (_valueLabel == null || _settingsManager == null) {
            return;
        }

        Activity activity = (Activity) _settingsManager.getContext();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The list is loaded only when empty, so later updates keep the index the user
                    // is browsing.
                    if (_dataList == null || _dataList.size() == 0) {
                        _dataList = getCalibrationAmplitudeList();
                        _activeListIndex = getCalibrationAmplitudeListIndex();
                        _listIndex = _activeListIndex;
                    }

                    updateList();
                }
            });
        }
    }

    /**
     * Overridable sources of the list and its saved index; updateValue reads both only through
     * these two methods.
     */
    protected ArrayList<Long> getCalibrationAmplitudeList() {
        return _settingsManager.getAnalyzerCalibrationAmplitudeList();
    }

    protected int getCalibrationAmplitudeListIndex() {
        return _settingsManager.getAnalyzerCalibrationAmplitudeListIndex();
    }

    @Override
    protected void saveActiveListIndex() {
        _settingsManager.setAnalyzerCalibrationAmplitudeListIndex(_listIndex);
    }

    @Override
    protected void animationEnd() {
        super.animationEnd();
        _listIndex = _activeListIndex;
    }

    @Override
    protected void updateList() {
        if (_dataList != null) {
            // While selected and not always open, the browsed entry is shown; otherwise the saved
            // one is shown.
            long amplitude = _dataList.get(!_alwaysOpen && _isSelected ? _listIndex : _activeListIndex);
            if (_context != null) {
                // The entry is a long, so the format resource must take an integer placeholder.
                _valueLabel.setText(String.format(_context.getString(R.string.dBm_label_short), amplitude));
            }
            // Bold appears only while browsing sits on the saved entry of a selected item that is
            // not always open.
            if (_activeListIndex != _listIndex || _alwaysOpen || !_isSelected) {
                // Set Normal
                _valueLabel.setTypeface(null, Typeface.NORMAL);
            } else {
                // Set Bold
                _valueLabel.setTypeface(null, Typeface.BOLD);
            }
        }
    }
}
