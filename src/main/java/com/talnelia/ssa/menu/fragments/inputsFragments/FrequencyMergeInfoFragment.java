/*
 * Shows a stored frequency merge file and turns its edit, load or unload, and cancel buttons into
 * messages for _fileInfoHandler. setModel resolves the file from the model id and hands it to
 * setFile. updateValues then writes the name and content and sets the load button's label and
 * visibility. The load button works as a toggle: updateValues and onClick both compare the file's
 * name with the active merge file to choose between load and unload.
 */
package com.talnelia.ssa.menu.fragments.inputsFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.managers.ProgramModeManager;
import com.talnelia.ssa.lib.menu.models.PageItemModel;
import com.talnelia.ssa.lib.renderers.data.FrequencyMerge;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

public class FrequencyMergeInfoFragment extends FileInfoFragment
{
    private TextView _frequencyMergeNameTextView;
    /**
     * Message codes for the handler; each message carries the model id under "fileName".
     */
    public static final int EDIT_FREQUENCY_MERGE_MESSAGE = 10;
    public static final int LOAD_FREQUENCY_MERGE_FILE_MESSAGE = 11;
    public static final int UNLOAD_FREQUENCY_MERGE_FILE_MESSAGE = 12;

    private Button _loadFrequencyMergeButton;
    private ScrollView _frequencyMergeInfoFragmentScrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.menu_frequency_merge_info_fragment, container, false);

        _frequencyMergeInfoFragmentScrollView = (ScrollView) view.findViewById(R.id.frequencyMergeInfoFragmentScrollView);
        _frequencyMergeNameTextView = (TextView) view.findViewById(R.id.frequencyMergeNameTextView);
        // Inherited content views, assigned before updateValues runs so that the merge content can
        // be written into them.
        _startFrequencyMergeContentTextView = (TextView) view.findViewById(R.id.startFrequencyMergeContentTextView);
        _spacerFrequencyMergeContentTextView = (TextView) view.findViewById(R.id.spacerFrequencyMergeContentTextView);
        _stopFrequencyMergeContentTextView = (TextView) view.findViewById(R.id.stopFrequencyMergeContentTextView);

        Button editFrequencyMergeButton = (Button) view.findViewById(R.id.editFrequencyMergeButton);
        _loadFrequencyMergeButton = (Button) view.findViewById(R.id.loadFrequencyMergeButton);
        Button cancelEditFrequencyMergeButton = (Button) view.findViewById(R.id.cancelEditFrequencyMergeButton);

        editFrequencyMergeButton.setOnClickListener(this);
        _loadFrequencyMergeButton.setOnClickListener(this);
        cancelEditFrequencyMergeButton.setOnClickListener(this);

        // Fills the views at once for a file that may already be set.
        updateValues();

        return view;
    }

    @Override
    public void setModel(PageItemModel pageItemModel)
    {
        _pageItemModel = pageItemModel;

        // The model id is used as the file name under the merges root, so an id "band.csv"
        // resolves to "<root>/band.csv".
        File file = new File(_settingsManager.getFrequencyMergesRootDirectory() + "/" + pageItemModel.id);
        setFile(file);

        if(_frequencyMergeInfoFragmentScrollView != null)
        {
            // Posting defers the scroll until the view has run its pending layout, so it lands at
            // the top after the content changes.
            _frequencyMergeInfoFragmentScrollView.post(new Runnable()
            {
                public void run()
                {
                    _frequencyMergeInfoFragmentScrollView.fullScroll(View.FOCUS_UP);
                }
            });
        }
    }

    @Override
    protected void updateValues()
    {
        if(_file != null)
        {
            // A missing file, such as a merge just removed, leaves the views as they are; none is
            // created.
            if(_file.exists())
            {
                if(_frequencyMergeNameTextView != null)
                {
                    // The base name drops the extension, so "band.csv" is shown as "band".
                    _frequencyMergeNameTextView.setText(FilenameUtils.getBaseName(_file.getName()));
                }

                fillFrequencyMergeContent();

                if(_loadFrequencyMergeButton != null)
                {
                    //  See if file is already loaded

                    File loadedFile = _settingsManager.getActiveFrequencyMergeFile();
                    // Only names are compared, so a file with the same name in another directory
                    // also counts as loaded.
                    if(loadedFile != null && loadedFile.getName().contentEquals(_file.getName()))
                    {
                        _loadFrequencyMergeButton.setText(R.string.unload_file_button_label);
                    }
                    else
                    {
                        _loadFrequencyMergeButton.setText(R.string.load_file_button_label);
                    }

                    int programMode = ProgramModeManager.getInstance().getProgramMode();

                    //  hide the load button for an empty merge or when disconnected
                    FrequencyMerge frequencyMerge = new FrequencyMerge(_file);
                    // The file is parsed again on each update to count its ranges.
                    if(frequencyMerge.ranges.size() == 0 || ProgramModeManager.isDisconnected(programMode))
                    {
                        _loadFrequencyMergeButton.setVisibility(View.GONE);
                    }
                    else
                    {
                        _loadFrequencyMergeButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // With no handler set, clicks do nothing.
        if(_fileInfoHandler != null)
        {
            Message msg = null;

            if(v.getId() == R.id.editFrequencyMergeButton)
            {
                msg = _fileInfoHandler.obtainMessage(EDIT_FREQUENCY_MERGE_MESSAGE);
            }
            else if(v.getId() == R.id.loadFrequencyMergeButton)
            {
                File loadedFile = _settingsManager.getActiveFrequencyMergeFile();
                // Uses the same name test as updateValues, so the message sent matches the label
                // the button shows.
                if(loadedFile != null && loadedFile.getName().contentEquals(_file.getName()))
                {
                    msg = _fileInfoHandler.obtainMessage(UNLOAD_FREQUENCY_MERGE_FILE_MESSAGE);
                }
                else
                {
                    msg = _fileInfoHandler.obtainMessage(LOAD_FREQUENCY_MERGE_FILE_MESSAGE);
                }
            }
            else if(v.getId() == R.id.cancelEditFrequencyMergeButton)
            {
                // Cancel sends code 1, which is not among this class's named constants.
                msg = _fileInfoHandler.obtainMessage(1);
            }

            if(msg != null)
            {
                // This is the event library's Bundle, not android.os.Bundle, hence the full name.
                com.talnelia.ssa.lib.events.Bundle data = new com.talnelia.ssa.lib.events.Bundle();
                // Without a model, the message still goes out with an empty bundle.
                if( _pageItemModel != null )
                {
                    data.putString("fileName", _pageItemModel.id);
                }
                msg.setData(data);
                _fileInfoHandler.sendMessage(msg);
            }
        }
    }
}
