/*
 * Preset variant of the save dialog: it inflates a layout that has a save-as spinner and no
 * regions checkbox, wires the buttons to the inherited onClick, and fills the spinner from the
 * preset dictionary, so FILE_TYPE becomes the spinner position.
 */
package com.talnelia.ssa.menu.fragments.inputsFragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.drawing.dictionaryEnums.PresetFileSaveAsEnum;
import com.talnelia.ssa.managers.AndroidSettingsManager;

@SuppressLint("ValidFragment")
public class SavePresetFileFragment extends SaveFileFragment {


    public SavePresetFileFragment() {
    }

    public SavePresetFileFragment(AndroidSettingsManager settingsManager) {
        super(settingsManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.menu_save_file_fragment,
                container, false);

        _fileNameEditText = (EditText) rootView
                .findViewById(R.id.fileNameEditText);
        _saveAsSpinner = (Spinner) rootView.findViewById(R.id.saveFileAsSpinner);
        _saveButton = (Button) rootView.findViewById(R.id.saveFileButton);
        _cancelButton = (Button) rootView.findViewById(R.id.cancelSaveFileButton);
        _saveButton.setOnClickListener(this);
        _cancelButton.setOnClickListener(this);
        // Runs once the spinner has been found, since it sets the spinner's adapter; it does
        // nothing when no settings manager or context is available.
        updateSpinnerData();

        return rootView;
    }

    @Override
    protected void updateSaveAsDictionary() {
        // Consulted by the inherited updateSpinnerData, so it selects the preset labels.
        _saveAsDictionary = PresetFileSaveAsEnum.getDictionary();
    }

}
