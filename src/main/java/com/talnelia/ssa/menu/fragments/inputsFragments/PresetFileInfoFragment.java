/*
 * Shows a preset file's details using the region file-info layout and reports the user's load or
 * cancel choice to a handler. onCreateView binds the name and date labels and the two buttons,
 * wires the buttons to this fragment, then fills the labels through updateValues. Directory
 * lookups come from the settings manager's preset root. A click posts a message whose what code
 * gives the choice, with the current item id as fileName.
 */
package com.talnelia.ssa.menu.fragments.inputsFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.events.Message;

public class PresetFileInfoFragment extends FileInfoFragment {
    public static final int LOAD_PRESET_FILE_MESSAGE = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.menu_region_file_info_fragment, container, false);

        _fileNameTextView = (TextView) rootView.findViewById(R.id.regionFileNameTextView);
        _lastModifyTextView = (TextView) rootView.findViewById(R.id.regionLastModifyTextView);
        _loadFileButton = (Button) rootView.findViewById(R.id.loadRegionFileButton);
        _cancelLoadFileButton = (Button) rootView.findViewById(R.id.cancelLoadRegionFileButton);

        _loadFileButton.setOnClickListener(this);
        _cancelLoadFileButton.setOnClickListener(this);

        // Runs after the views are bound, so the inherited update can write into them.
        updateValues();

        return rootView;
    }

    @Override
    protected String getRootDirectory() {
        return _settingsManager.getPresetRootDirectory();
    }

    @Override
    public void onClick(View view) {
        if (_fileInfoHandler != null) {
            Message msg = null;
            // The load button sends what 3 and the cancel button what 1. Clicks on other views
            // send nothing.
            if (view.getId() == R.id.loadRegionFileButton)
                msg = _fileInfoHandler.obtainMessage(LOAD_PRESET_FILE_MESSAGE);
            else if (view.getId() == R.id.cancelLoadRegionFileButton)
                msg = _fileInfoHandler.obtainMessage(1);
            if (msg != null) {
                com.talnelia.ssa.lib.events.Bundle bundle = new com.talnelia.ssa.lib.events.Bundle();
                // When no model is set, the message is still sent with an empty bundle.
                if (_pageItemModel != null) {
                    bundle.putString("fileName", _pageItemModel.id);
                }
                msg.setData(bundle);
                _fileInfoHandler.sendMessage(msg);
            }

        }
    }
}
