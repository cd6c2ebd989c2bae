/*
 * Shows a region file's details and reports a load or cancel choice to a handler. onCreateView
 * binds the labels and buttons and fills them through updateValues. setModel resolves the item id
 * to a file under the region root directory, hands it to setFile and scrolls the info view back to
 * the top. A click posts a message whose what code gives the choice, with the item id as fileName.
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
import com.talnelia.ssa.lib.menu.models.PageItemModel;

import java.io.File;

public class RegionFileInfoFragment extends FileInfoFragment {
    public static final int LOAD_REGION_FILE_MESSAGE = 2;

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

        updateValues();
        return rootView;
    }

    @Override
    public void setModel(PageItemModel pageItemModel) {
        // The model is stored before setFile, so onClick can read the id.
        _pageItemModel = pageItemModel;
        if (_fileInfoFragmentScrollView != null) {
            // post defers the scroll until the view's pending layout has run. Scrolling
            // immediately could miss content that is not laid out yet.
            _fileInfoFragmentScrollView.post(new Runnable() {
                @Override
                public void run() {
                    _fileInfoFragmentScrollView.fullScroll(View.FOCUS_UP);
                }
            });
        }
        // The file path is the region root directory, "/", then the item id. For example,
        // "regions" and "a.csv" give "regions/a.csv".
        File file = new File(_settingsManager.getRegionRootDirectory() + "/" + pageItemModel.id);
        setFile(file);
    }

    @Override
    public void onClick(View view) {
        if (_fileInfoHandler != null) {
            Message msg = null;
            // The load button sends LOAD_REGION_FILE_MESSAGE (2) and the cancel button sends 1.
            // Other views send nothing.
            if (view.getId() == R.id.loadRegionFileButton)
                msg = _fileInfoHandler.obtainMessage(LOAD_REGION_FILE_MESSAGE);
            else if (view.getId() == R.id.cancelLoadRegionFileButton)
                msg = _fileInfoHandler.obtainMessage(1);

            if (msg != null) {
                com.talnelia.ssa.lib.events.Bundle bundle = new com.talnelia.ssa.lib.events.Bundle();
                // When no model is set, the message is still sent, with an empty bundle.
                if (_pageItemModel != null) {
                    bundle.putString("fileName", _pageItemModel.id);
                }
                msg.setData(bundle);
                _fileInfoHandler.sendMessage(msg);
            }

        }
    }
}
