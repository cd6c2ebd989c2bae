/*
 * Region-file variant of the save dialog: it uses the spinner layout and the inherited click
 * handling, so FILE_TYPE is the chosen spinner position. It replaces updateSpinnerData instead of
 * overriding updateSaveAsDictionary, loading the regions dictionary directly, and it checks only
 * for a settings manager, not for a context.
 */
package com.talnelia.ssa.menu.fragments.inputsFragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.drawing.dictionaryEnums.RegionsFileSaveAsEnum;
import com.talnelia.ssa.managers.AndroidSettingsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class SaveRegionFileFragment extends SaveFileFragment {

    public SaveRegionFileFragment() {
        super();
    }

    /**
     * Without a settings manager the spinner is left with no entries.
     */
    public SaveRegionFileFragment(AndroidSettingsManager settingsManager) {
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
        // Follows the spinner lookup because this method configures the spinner.
        updateSpinnerData();

        return rootView;
    }

    @Override
    protected void updateSpinnerData() {

        // Unlike the base method, a missing context does not stop the spinner from being filled.
        if (_settingsManager == null)
            return;

        // Assigned here directly, so any subclass override of updateSaveAsDictionary would have no
        // effect on this spinner.
        _saveAsDictionary = RegionsFileSaveAsEnum.getDictionary();

        if (_saveAsDictionary != null) {
            List<String> labels = new ArrayList<String>();
            // Label order follows the map's iteration order, and that position is what onClick
            // sends as FILE_TYPE.
            for (Map.Entry<Integer, String> entry : _saveAsDictionary.entrySet()) {
                String value = entry.getValue();
                labels.add(value);
            }

            // Creating adapter for spinner
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                    getActivity(), android.R.layout.simple_spinner_item,
                    labels);

            // Drop down layout style - list view with radio button
            dataAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // attaching data adapter to spinner
            _saveAsSpinner.setAdapter(dataAdapter);

            // Set the current Integer
            _saveAsSpinner.setSelection(getIntegerValue());

            LinearLayout.LayoutParams spinnerLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            _saveAsSpinner.setLayoutParams(spinnerLayoutParams);
            // Same negative 10 dp vertical padding as the base dialog.
            _saveAsSpinner.setPadding(0, dpToPx(-10), 0, dpToPx(-10));
        }

    }

}
