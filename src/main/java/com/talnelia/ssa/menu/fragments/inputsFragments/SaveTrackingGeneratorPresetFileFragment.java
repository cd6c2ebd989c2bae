/*
 * Preset save dialog whose spinner lists the tracking-generator preset formats; it reuses
 * SavePresetFileFragment's layout and click handling and changes only the dictionary that
 * updateSpinnerData loads.
 */
package com.talnelia.ssa.menu.fragments.inputsFragments;

import android.annotation.SuppressLint;

import com.talnelia.ssa.lib.drawing.dictionaryEnums.TrackingGeneratorPresetFileSaveAsEnum;
import com.talnelia.ssa.managers.AndroidSettingsManager;

@SuppressLint("ValidFragment")
public class SaveTrackingGeneratorPresetFileFragment extends SavePresetFileFragment {

    public SaveTrackingGeneratorPresetFileFragment() {
        super();
    }

    public SaveTrackingGeneratorPresetFileFragment(AndroidSettingsManager settingsManager) {
        super(settingsManager);
    }

    @Override
    protected void updateSaveAsDictionary() {
        // Read by the inherited updateSpinnerData when the view is created.
        _saveAsDictionary = TrackingGeneratorPresetFileSaveAsEnum.getDictionary();
    }

}
