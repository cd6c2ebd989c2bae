/*
 * A frequency list item that reads the analyzer calibration lists and index from the settings
 * manager and stores the chosen index there. Choosing an entry sets span, center, generator,
 * vertical range and step, then saves the settings. After that it updates attenuation and sends
 * the raw frequency to the data manager.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.content.Context;

import com.talnelia.ssa.lib.drawing.enums.OrientationEnum;
import com.talnelia.ssa.lib.entries.CalibrationData;
import com.talnelia.ssa.lib.managers.ProgramModeManager;

import java.util.ArrayList;

public class AnalyzerFrequencyListMenuItem extends FrequencyListMenuItem {
    public AnalyzerFrequencyListMenuItem(Context context) {
        super(context);
    }

    @Override
    protected void setValueListItem() {
        // The chosen index becomes active and is saved before the list is rebuilt, even if the
        // range check below then skips the settings work.
        _activeListIndex = _listIndex;
        saveActiveListIndex();
        updateList();
        if (_dataList != null && _settingsManager != null){
            if (_listIndex >= 0 && _listIndex < _dataList.size()) {
                long freq = _dataList.get(_listIndex);
                // An entry equal to 4999 times the horizontal divider is replaced by 4999999999;
                // with a divider of 1000000, 4999000000 becomes 4999999999.
                if (freq == 4999L*_settingsManager.getDivider(OrientationEnum.HORIZONTAL))
                    freq = 4999999999L;
                // The span comes first, so the center is clamped to the limits with the calibration
                // span. The center is in divider units, so the raw frequency is divided by the
                // horizontal divider.
                _settingsManager.setSpanLongValue(_settingsManager.getCalibrationSpanLongValue(), false);
                _settingsManager.setCenter((double) freq/(double) _settingsManager.getDivider(OrientationEnum.HORIZONTAL));
                _settingsManager.setTrackingGenerator(false);
                _settingsManager.setGeneratorIsOn(false);
                ProgramModeManager.getInstance().getProgramMode();
                // The vertical max is attenuation start minus calibration attenuation, for example
                // 30 minus 10 gives 20.
                long max = _settingsManager.getAttenuationStartLongValue() - _settingsManager.getCalibrationAttenuationLongValue();
                // The step is the vertical default step divided by the vertical divider.
                _settingsManager.setAmplitudeStep(_settingsManager.getDefaultStep(OrientationEnum.VERTICAL)/_settingsManager.getDivider(OrientationEnum.VERTICAL));
                _settingsManager.setMax(OrientationEnum.VERTICAL, max);
                // Saving happens after every setter above, and before attenuation is updated and
                // the undivided frequency goes to the data manager.
                _settingsManager.saveSettings();
                _settingsManager.updateAttenuation();
                _settingsManager.getDataManager().setGeneratorFrequency(freq,null);
            }
        }
    }

    /**
     * These overrides supply the analyzer variants of the calibration lists and indexes, all read
     * from the settings manager.
     */
    @Override
    protected ArrayList<Long> getCalibrationAmplitudeList() {
        return _settingsManager.getAnalyzerCalibrationAmplitudeList();
    }

    @Override
    protected int getCalibrationAmplitudeListIndex() {
        return _settingsManager.getAnalyzerCalibrationAmplitudeListIndex();
    }

    @Override
    protected ArrayList<CalibrationData> getCalibrationList() {
        return _settingsManager.getAnalyzerCalibrationList();
    }

    @Override
    protected ArrayList<Long> getCalibrationFrequencyList() {
        return _settingsManager.getAnalyzerCalibrationFrequencyList();
    }

    @Override
    protected int getCalibrationFrequencyListIndex() {
        return _settingsManager.getAnalyzerCalibrationFrequencyListIndex();
    }

    @Override
    protected void saveActiveListIndex() {
        // Stores _listIndex, which setValueListItem has just copied into _activeListIndex.
        _settingsManager.setAnalyzerCalibrationFrequencyListIndex(_listIndex);
    }
}
