/*
 * Lists the preset files (extension prd) found in the preset root directory as menu items, and
 * turns save, reset and remove actions into messages for a shared message handler. The
 * FileMenuFragment base owns the item layout, the fixed components, the current input fragment and
 * the _state flag; this class fills in the preset-specific hooks that the base calls.
 * updateFileList rebuilds the layout on the UI thread: it restores the fixed components first,
 * then adds one PresetFileMenuItem per file in sorted order. The save and reset buttons switch the
 * input area to their own fragment, and saveFile sends the chosen name and type in a message.
 */
package com.talnelia.ssa.menu.fragments.menuFragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.events.Bundle;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.menu.enums.PageItemTypeEnum;
import com.talnelia.ssa.lib.menu.models.PageItemModel;
import com.talnelia.ssa.managers.AndroidSettingsManager;
import com.talnelia.ssa.managers.PermissionManager;
import com.talnelia.ssa.menu.fragments.inputsFragments.SavePresetFileFragment;
import com.talnelia.ssa.menu.fragments.menuItems.PresetFileMenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.ResetMenuButton;
import com.talnelia.ssa.menu.fragments.menuItems.SaveFileMenuButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PresetFileMenuFragment extends FileMenuFragment {
    /**
     * Handles the outcome of the remove-file dialog. When what is 0, it removes the file whose id
     * is stored in _fileForRemoveId, then clears that id so a later confirmation cannot act on it
     * again. When what is 1, it returns to the preset info fragment. Any other code is ignored but
     * still reported as handled.
     */
    private final Handler _removeFileButtonHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    removeFile(_fileForRemoveId);
                    _fileForRemoveId = "";
                    break;
                case 1:
                    changeInputFragment(_presetFileInfoFragment);
                    break;
            }
            return true;
        }
    });

    /**
     * Handles the reset dialog. When what is 0, it only closes the input area. When what is 1, it
     * first stores message 14, with an empty bundle, in _message and then closes the input area.
     */
    private final Handler _resetSettingsHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    setInputMode(null);
                    break;
                case 1:
                    _message = _messageHandler.obtainMessage(14);
                    Bundle bundle = new Bundle();
                    _message.setData(bundle);
                    setInputMode(null);
                    break;
            }
            return true;
        }
    });

    /**
     * Created by createSaveFileFragment and shown by setSaveFileMode, which also compares against
     * its class to see whether it is already showing.
     */
    private SavePresetFileFragment _savePresetFileFragment;

    public PresetFileMenuFragment() {
    }

    /**
     * Lint's ValidFragment check is suppressed because this constructor takes an argument; the
     * platform recreates fragments through the no-argument constructor above.
     */
    @SuppressLint("ValidFragment")
    public PresetFileMenuFragment(AndroidSettingsManager settingsManager) { super(settingsManager); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             android.os.Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The reset fragment is used only after super.onCreateView has built the base view, and it
        // is used here without a null check.
        _resetFragment.setResetHandler(_resetSettingsHandler);

        return view;
    }

    @Override
    protected void createSaveFileFragment() {
        // The save fragment reports back through the base class's shared _saveButtonHandler, not
        // through a handler specific to presets.
        _savePresetFileFragment = new SavePresetFileFragment(_settingsManager);
        _savePresetFileFragment.setSaveFileHandler(_saveButtonHandler);
    }

    @Override
    protected View createComponent(PageItemModel model, File file) {
        View view;
        // Only preset-type models get a file-backed item. The item is given the settings manager,
        // model, input-mode handler and file before create(), starts unselected, and is appended
        // to _pageItemsLayout here. Models of any other type go to the one-argument overload.
        if (model.type == PageItemTypeEnum.PRESET_FILE_BUTTON) {
            PresetFileMenuItem item = new PresetFileMenuItem(_context);
            view = item;
            item.setSettingsManager(_settingsManager);
            item.setModel(model);
            item.initInputModeCallback(_setInputModeHandler);
            item.setFile(file);
            item.create();
            item.setSelected(false);
            _pageItemsLayout.addView(view);
        } else {
            view = createComponent(model);
        }
        return view;
    }

    @Override
    protected Handler getRemoveFileButtonHandler() {
        return _removeFileButtonHandler;
    }

    @Override
    protected void setSaveFileMode() {
        // The method acts unless the save fragment is already current while _state is 1, so
        // repeated clicks do nothing. Example: with _state 0, it switches the fragment, sets
        // _state to 1 and sends message 3; with _state 1 and the reset fragment showing, it only
        // switches the fragment.
        if (_currentFragment == null || !_currentFragment.getClass().equals(_savePresetFileFragment.getClass()) || _state != 1) {
            selectMenuItem(null);
            changeInputFragment(_savePresetFileFragment);
            // Message 3 and hiding _inputLayout happen only on the change into state 1, not on
            // every switch of fragment.
            if (_state != 1) {
                _state = 1;
                Message message = _messageHandler.obtainMessage(3);
                Bundle bundle = new Bundle();
                message.setData(bundle);
                _messageHandler.sendMessage(message);
                _inputLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected PageItemModel getParamModel(String id) {
        PageItemModel pageItemModel = null;
        // Linear search that stops at the first match, so with duplicate ids the earliest entry in
        // model.items wins.
        for (int k = 0; k < model.items.size() && pageItemModel == null; k++) {
            PageItemModel item = model.items.get(k);
            if (item.id.contentEquals(id)) {
                pageItemModel = item;
            }
        }
        // An unknown id yields a fresh model instead of null, and that model is not added to
        // model.items. Example: id "a.prd" is not in the list, so the result is a new model with
        // id "a.prd" and the PRESET_FILE_BUTTON type.
        if (pageItemModel == null) {
            pageItemModel = new PageItemModel();
            pageItemModel.id = id;
            pageItemModel.type = getPageItemModelType();
        }
        return pageItemModel;
    }

    /**
     * Package-visible hook that supplies the type getParamModel gives to its fallback model.
     */
    int getPageItemModelType() {
        return PageItemTypeEnum.PRESET_FILE_BUTTON;
    }

    @Override
    protected void saveFile(String id, int type) {
        if (_messageHandler != null) {
            // Type 0 saves as ".prd" and any other type as ".0". Example: id "night" with type 0
            // gives "<preset root>/night.prd" in message 13. Only the .prd form is later listed by
            // listDirectory. Nothing is sent when _messageHandler is null.
            String ext = type == 0 ? ".prd" : ".0";
            Message message = _messageHandler.obtainMessage(13);
            Bundle bundle = new Bundle();
            bundle.putString("fileName", getRootDirectoryPath() + "/" + id + ext);
            bundle.putInt("fileType", type);
            message.setData(bundle);
            _messageHandler.sendMessage(message);
        }
    }

    @Override
    public void updateFileList(){
        if(_pageItemsLayout != null && _settingsManager != null){
            // The list is rebuilt only when external storage permission is granted; without it the
            // current items stay as they are.
            boolean validate = PermissionManager.getInstance().checkExternalStorageSelfPermission();
            if(validate) {
                Activity activity = (Activity) _settingsManager.getContext();
                if (activity != null) {
                    // View changes run on the UI thread of the activity taken from the settings
                    // manager; if getContext() does not return an Activity, the cast throws.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PageItemModel currentModel = null;
                            // The open fragment's model is remembered only while _state is 1, so
                            // that the same item can be reselected after the rebuild.
                            if (_state == 1 && _currentFragment != null) {
                                currentModel = _currentFragment.getModel();
                            }
                            // Under _pageItemsLayoutLock the layout is emptied and the fixed
                            // components from _components are put back. Null entries and views
                            // already present are skipped, and an add that throws is ignored so
                            // the rest are still restored.
                            synchronized (_pageItemsLayoutLock) {
                                _pageItemsLayout.removeAllViews();
                                for (int i = 0; i < _components.size(); i++) {
                                    View view = _components.get(i);
                                    if (view != null) {
                                        if (_pageItemsLayout.indexOfChild(view) == -1) {
                                            try {
                                                _pageItemsLayout.addView(view);
                                            } catch (Exception ignore) {
                                            }
                                        }
                                    }
                                }
                            }
                            File rootDir = new File(getRootDirectoryPath());
                            // If the root directory is missing, no file items are added and the
                            // selection is not restored. Otherwise each file becomes a model whose
                            // id is the full file name, and createComponent appends it after the
                            // fixed components.
                            if (rootDir.exists()) {
                                List<File> files = listDirectory(rootDir);
                                for (int i = 0; i < files.size(); i++) {
                                    File file = files.get(i);
                                    if (file.exists()) {
                                        PageItemModel model = new PageItemModel();
                                        model.id = file.getName();
                                        model.type = PageItemTypeEnum.PRESET_FILE_BUTTON;
                                        createComponent(model, file);
                                    }
                                }
                                selectMenuItem(currentModel);
                            }
                        }
                    });
                }
            }
        }
    }

    String getRootDirectoryPath() {
        return _settingsManager.getPresetRootDirectory();
    }

    @Override
    protected List<File> listDirectory(File dir) {
        // A null directory yields null; updateFileList never passes null because it always builds
        // a new File.
        if (dir == null) {
            return null;
        }
        // listFiles returns null when the path is not a readable directory; the loop then throws,
        // and the catch leaves the list empty.
        File[] result = dir.listFiles();
        List<File> list = new ArrayList<>();
        try {
            for (File file : result) {
                // The result of getFileExtension must equal "prd" exactly, compared with
                // contentEquals.
                if (file.isFile() && getFileExtension(file).contentEquals("prd")) {
                    list.add(file);
                }
            }
        } catch (Exception ignore) {
        }
        // File's natural order compares pathnames, so within one directory the items appear sorted
        // by name.
        Collections.sort(list);
        return list;
    }

    @Override
    public void update() {
        super.update();
        if (_saveFileMenuButton != null) {
            try {
                // Restores the save button's label after the base update; if setting it fails, the
                // failure is ignored.
                _saveFileMenuButton.setText(R.string.save_file_button_label);
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    protected void removeFile(String id) {
        // A null or empty id does nothing, which is why the remove handler resets _fileForRemoveId
        // to "". The path is the root plus the id as given, because ids already hold the full file
        // name.
        if (id != null && !id.isEmpty()) {
            if (_messageHandler != null) {
                _message = _messageHandler.obtainMessage(22);
                Bundle bundle = new Bundle();
                bundle.putString("fileName", getRootDirectoryPath() + "/" + id);
                _message.setData(bundle);
            }
            // Closes the input area and refreshes, whether or not a message handler was set.
            setInputMode(null);
            update();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by exact class, so a subclass of either button falls through to the base
        // onClick.
        if (v.getClass().equals(ResetMenuButton.class)) {
            setResetMode();
        } else if (v.getClass().equals(SaveFileMenuButton.class)) {
            setSaveFileMode();
        } else {
            super.onClick(v);
        }
    }

    private void setResetMode() {
        // Uses the same guard as setSaveFileMode, but for the reset fragment: nothing happens if
        // it is already showing while _state is 1.
        if (_currentFragment == null || !_currentFragment.getClass().equals(_resetFragment.getClass()) || _state != 1) {
            selectMenuItem(null);
            changeInputFragment(_resetFragment);
            if (_state != 1) {
                _state = 1;
                Message message = _messageHandler.obtainMessage(3);
                Bundle bundle = new Bundle();
                message.setData(bundle);
                _messageHandler.sendMessage(message);
                _inputLayout.setVisibility(View.GONE);
            }
        }
    }
}
