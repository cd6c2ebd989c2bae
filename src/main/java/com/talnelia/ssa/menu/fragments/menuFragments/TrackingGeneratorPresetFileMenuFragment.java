/*
 * A preset-file page for tracking generator presets, built on PresetFileMenuFragment with its own
 * root directory, page item type, file extension and save fragment. A save is requested at once as
 * a what-25 message on _messageHandler, carrying the full path and file type. A removal builds a
 * what-26 message and keeps it in _message instead of sending it. Listing keeps only regular files
 * with the extension tgp, sorted.
 */
package com.talnelia.ssa.menu.fragments.menuFragments;

import android.annotation.SuppressLint;
import android.view.View;

import com.talnelia.ssa.lib.events.Bundle;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.menu.enums.PageItemTypeEnum;
import com.talnelia.ssa.managers.AndroidSettingsManager;
import com.talnelia.ssa.menu.fragments.inputsFragments.SaveTrackingGeneratorPresetFileFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrackingGeneratorPresetFileMenuFragment extends PresetFileMenuFragment {
    /**
     * Created in createSaveFileFragment; setSaveFileMode reads its class, so that method must run
     * first.
     */
    private SaveTrackingGeneratorPresetFileFragment _saveTrackingGeneratorPresetFileFragment;

    public TrackingGeneratorPresetFileMenuFragment() {
    }

    @SuppressLint("ValidFragment")
    public TrackingGeneratorPresetFileMenuFragment(AndroidSettingsManager settingsManager) {
        super(settingsManager);
    }

    @Override
    protected void createSaveFileFragment() {
        _saveTrackingGeneratorPresetFileFragment = new SaveTrackingGeneratorPresetFileFragment(_settingsManager);
        _saveTrackingGeneratorPresetFileFragment.setSaveFileHandler(_saveButtonHandler);
    }

    @Override
    int getPageItemModelType() {
        return PageItemTypeEnum.TRACKING_GENERATOR_PRESET_FILE_BUTTON;
    }

    @Override
    protected void setSaveFileMode() {
        // Switches only when another fragment is shown or _state is not 1, so repeated calls while
        // already saving do nothing.
        if (_currentFragment == null ||
                !_currentFragment.getClass().equals(_saveTrackingGeneratorPresetFileFragment.getClass()) ||
                _state != 1) {
            selectMenuItem(null);
            changeInputFragment(_saveTrackingGeneratorPresetFileFragment);
            if (_state != 1) {
                _state = 1;
                // On entering state 1, a what-3 message with an empty bundle is sent and the input
                // layout is hidden.
                Message msg = _messageHandler.obtainMessage(3);
                Bundle bundle = new Bundle();
                msg.setData(bundle);
                _messageHandler.sendMessage(msg);

                _inputLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void saveFile(String fileName, int fileType) {
        if (_messageHandler == null) {
            return;
        }

        // Type 0 gets ".tgp" and any other type gets ".0"; e.g. name "scan" with type 0 gives root
        // + "/scan.tgp".
        String fileExtension = ".tgp";
        if (fileType != 0) {
            fileExtension = ".0";
        }

        Message msg = _messageHandler.obtainMessage(25);
        Bundle bundle = new Bundle();
        bundle.putString("fileName", getRootDirectoryPath() + "/" + fileName + fileExtension);
        bundle.putInt("fileType", fileType);
        msg.setData(bundle);
        _messageHandler.sendMessage(msg);
    }

    @Override
    protected void removeFile(String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return;
        }

        if (_messageHandler != null) {
            // The message is stored in _message and not sent here. The name is joined to the root
            // as given, with no extension added.
            _message = _messageHandler.obtainMessage(26);
            Bundle bundle = new Bundle();
            bundle.putString("fileName", getRootDirectoryPath() + "/" + fileName);
            _message.setData(bundle);
        }

        // Input mode is cleared and the page updated even when no handler exists.
        setInputMode(null);
        update();
    }

    @Override
    String getRootDirectoryPath() {
        return _settingsManager.getTrackingGeneratorPresetRootDirectory();
    }

    @Override
    protected List<File> listDirectory(File rootDirectory) {
        List<File> fileList = null;
        if (rootDirectory != null) {
            File[] listFile = rootDirectory.listFiles();
            fileList = new ArrayList<>();
            if (listFile != null) {
                try {
                    for (File fileItem : listFile) {
                        // The match is case-sensitive, so a file ending in ".TGP" is left out.
                        if (fileItem.isFile() && getFileExtension(fileItem).contentEquals("tgp")) {
                            fileList.add(fileItem);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            Collections.sort(fileList);
        }

        return fileList;
    }
}
