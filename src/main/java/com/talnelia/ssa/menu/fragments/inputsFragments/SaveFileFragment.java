/*
 * Shows a save-file dialog with a file-name field, Save and Cancel buttons and a "save regions"
 * checkbox, and reports the user's choice to a Handler set through setSaveFileHandler. A click
 * builds a message whose what code tells Save from Cancel and whose data holds the file name and
 * an integer file type. Subclasses that look up a save-as spinner switch the file type to the
 * spinner position; they fill the spinner through updateSpinnerData, which takes its labels from
 * the dictionary chosen by updateSaveAsDictionary. Without a handler, clicks are ignored.
 */
package com.talnelia.ssa.menu.fragments.inputsFragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.drawing.dictionaryEnums.FileSaveAsEnum;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.managers.AndroidSettingsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class SaveFileFragment extends InputFragment implements View.OnClickListener {

    /**
     * Keys of the values placed in the message data by onClick.
     */
    public static final String FILE_TYPE = "fileType";
    public static final String FILE_NAME = "fileName";

    /**
     * Message what codes the receiver uses to tell Save from Cancel.
     */
    public final static int SAVE_FILE_MESSAGE = 0;
    public final static int CANCEL_SAVE_FILE_MESSAGE = 1;

    /**
     * Never assigned by this class's onCreateView, so it stays null here; subclasses that assign
     * it make onClick send the spinner position instead of the checkbox encoding.
     */
    protected Spinner _saveAsSpinner;
    protected EditText _fileNameEditText;
    protected Button _saveButton;
    protected Button _cancelButton;
    /**
     * Maps integer keys to labels; the spinner lists the values in the map's iteration order, and
     * onClick sends the selected position, not the key.
     */
    protected HashMap<Integer, String> _saveAsDictionary;
    private CheckBox _saveRegionsInFileCheckBox;

    private Handler _saveFileHandler;

    public SaveFileFragment() {
    }

    /**
     * Kept for updateSpinnerData and for the frequency-merge check in onClick.
     */
    public SaveFileFragment(AndroidSettingsManager settingsManager) {
        _settingsManager = settingsManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.menu_save_file_including_regions_fragment, container,
                false);

        _fileNameEditText = (EditText) rootView
                .findViewById(R.id.fileNameEditText);
        _saveRegionsInFileCheckBox = (CheckBox) rootView.findViewById(R.id.saveRegionsInFileCheckBox);
        _saveButton = (Button) rootView.findViewById(R.id.saveFileButton);
        _cancelButton = (Button) rootView.findViewById(R.id.cancelSaveFileButton);
        _saveButton.setOnClickListener(this);
        _cancelButton.setOnClickListener(this);

        return rootView;
    }

    protected void updateSpinnerData() {

        // Without a settings manager or context the spinner is left without an adapter.
        if (_settingsManager == null || _settingsManager.getContext() == null)
            return;


        // Hook through which subclasses choose which dictionary fills the spinner.
        updateSaveAsDictionary();
        if (_saveAsDictionary != null) {
            List<String> labels = new ArrayList<String>();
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
            // Negative top and bottom padding of 10 dp tightens the spinner vertically.
            _saveAsSpinner.setPadding(0, dpToPx(-10), 0, dpToPx(-10));
        }

    }

    protected void updateSaveAsDictionary() {
        _saveAsDictionary = FileSaveAsEnum.getDictionary();
    }

    /**
     * Must be set before the user clicks, or onClick sends nothing.
     */
    public void setSaveFileHandler(Handler saveFileHandler) {
        _saveFileHandler = saveFileHandler;
    }

    @Override
    public void onClick(View v) {

        if (_saveFileHandler != null) {

            Message message = null;

            // Only the two buttons yield a message; a click from any other view leaves it null and
            // nothing is sent.
            if (v.getId() == R.id.saveFileButton) {
                message = _saveFileHandler.obtainMessage(SAVE_FILE_MESSAGE);
            } else if (v.getId() == R.id.cancelSaveFileButton) {
                message = _saveFileHandler
                        .obtainMessage(CANCEL_SAVE_FILE_MESSAGE);
            }


            if (message != null) {
                // The app's own Bundle type, written out in full because android.os.Bundle is
                // imported under the same name.
                com.talnelia.ssa.lib.events.Bundle bundle = new com.talnelia.ssa.lib.events.Bundle();
                // A spinner takes priority; if neither a spinner nor the checkbox exists,
                // FILE_TYPE is left out of the data.
                if (_saveAsSpinner != null) {
                    bundle.putInt(FILE_TYPE,
                            _saveAsSpinner.getSelectedItemPosition());
                } else if (_saveRegionsInFileCheckBox != null) {

                    // Checkbox encoding: with no active frequency merge, 0 means without regions
                    // and 1 with them; with a merge, 2 and 3. For example, a merge active and the
                    // box checked sends 3.
                    if (_settingsManager.getActiveFrequencyMerge() == null) {

                        if (_saveRegionsInFileCheckBox.isChecked())
                            bundle.putInt(FILE_TYPE, 1);
                        else
                            bundle.putInt(FILE_TYPE, 0);
                    } else {
                        if (_saveRegionsInFileCheckBox.isChecked())
                            bundle.putInt(FILE_TYPE, 3);
                        else
                            bundle.putInt(FILE_TYPE, 2);
                    }
                }

                // The name is sent as typed, including when empty.
                bundle.putString(FILE_NAME,
                        String.valueOf(_fileNameEditText.getText()));
                message.setData(bundle);

                _saveFileHandler.sendMessage(message);
            }


        }

    }

}
