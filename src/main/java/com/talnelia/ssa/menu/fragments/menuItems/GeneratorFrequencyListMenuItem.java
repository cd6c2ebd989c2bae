/*
 * Binds a frequency list menu item to the generator's calibration data held by the settings
 * manager. The getters supply the generator calibration lists and the saved indexes. Picking an
 * entry saves its index, refreshes the list and sends that frequency to the data manager without
 * calibration.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.content.Context;

import com.talnelia.ssa.lib.drawing.enums.OrientationEnum;
import com.talnelia.ssa.lib.entries.CalibrationData;

import java.util.ArrayList;

public class GeneratorFrequencyListMenuItem extends FrequencyListMenuItem {

    public GeneratorFrequencyListMenuItem(Context context) {

        super(context);
    }

    /**
     * The chosen index becomes active and is saved before updateList runs, so the refreshed list
     * reflects the new selection. A negative or out-of-range index is still saved, but no
     * frequency is sent.
     */
    protected void setValueListItem() {
        _activeListIndex = _listIndex;
        saveActiveListIndex();
        updateList();
        if (_dataList != null) {
            if ((_settingsManager != null) && (_listIndex >= 0) && (_listIndex < _dataList.size())) {
                long frequency = _dataList.get(_listIndex).longValue();
                // When the entry equals 4999 times the horizontal divider, the fixed value
                // 4999999999 is sent instead; any other entry is sent as listed.
                if (frequency == 4999L * _settingsManager.getDivider(OrientationEnum.HORIZONTAL)) {
                    frequency = 4999999999L;
                }
                _settingsManager.getDataManager().setGeneratorFrequencyWithoutCalibration(frequency, null);
            }
        }
    }

    protected ArrayList<Long> getCalibrationAmplitudeList() {

        return _settingsManager.getGeneratorCalibrationAmplitudeList();
    }
    protected int getCalibrationAmplitudeListIndex() {

        return _settingsManager.getGeneratorCalibrationAmplitudeListIndex();
    }
    protected ArrayList<CalibrationData> getCalibrationList() {

        return _settingsManager.getGeneratorCalibrationList();
    }

    protected ArrayList<Long> getCalibrationFrequencyList() {

        return _settingsManager.getGeneratorCalibrationFrequencyList();
    }

    protected int getCalibrationFrequencyListIndex() {

        return _settingsManager.getGeneratorCalibrationFrequencyListIndex();
    }

    protected void saveActiveListIndex() {

        _settingsManager.setGeneratorCalibrationFrequencyListIndex(_listIndex);
    }
}
