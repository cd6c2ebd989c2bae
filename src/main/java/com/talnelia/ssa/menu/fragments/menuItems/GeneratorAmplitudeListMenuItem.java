/*
 * Supplies the generator's calibration amplitude list and its saved index from the settings
 * manager to the amplitude list item, and writes the chosen index back there.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.content.Context;

import java.util.ArrayList;

public class GeneratorAmplitudeListMenuItem extends AmplitudeListMenuItem {

    public GeneratorAmplitudeListMenuItem(Context context) {

        super(context);
    }

    protected ArrayList<Long> getCalibrationAmplitudeList() {

        return _settingsManager.getGeneratorCalibrationAmplitudeList();
    }
    protected int getCalibrationAmplitudeListIndex() {

        return _settingsManager.getGeneratorCalibrationAmplitudeListIndex();
    }

    protected void saveActiveListIndex() {

        _settingsManager.setGeneratorCalibrationAmplitudeListIndex(_listIndex);
    }
}
