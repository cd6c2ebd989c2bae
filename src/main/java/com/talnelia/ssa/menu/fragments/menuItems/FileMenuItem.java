/*
 * Displays a file as a menu entry. After the parent's own update, it sets the value label on the
 * UI thread to the file name without its extension. The label is drawn bold when the settings
 * manager's loaded file has the same name.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

public class FileMenuItem extends MenuItemWithRemoveButton {

    /**
     * The file this entry stands for, set through setFile; while it is null, updateValue leaves
     * the label untouched.
     */
    protected File      _file;

    public FileMenuItem(Context context)
    {
        super(context);
    }

    public void setFile(File file)
    {
        _file = file;
    }

    protected void updateValue()
    {
        super.updateValue();

        if (_settingsManager != null) {
            Activity activity = (Activity) _settingsManager.getContext();

            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (_valueLabel != null && _file != null) {
                            // FilenameUtils.getBaseName drops the directory and the extension, so
                            // scan.csv shows as scan.
                            _valueLabel.setText(FilenameUtils.getBaseName (_file.getName()));
                            File loadedFile = _settingsManager.getLoadedFile();

                            // The match is by file name only, not full path, so same-named files
                            // in different folders would both show as loaded.
                            if (loadedFile != null && loadedFile.getName().contentEquals(_file.getName())) {
                                _valueLabel.setTypeface(null, Typeface.BOLD);
                            }
                            else {
                                _valueLabel.setTypeface(null, Typeface.NORMAL);
                            }
                        }
                    }
                });
            }
        }
    }
}
