/*
 * Shows the region files (extension rgd) from the region root directory as menu items, and turns
 * save, reset and remove actions into messages for the handler shared through the FileMenuFragment
 * base. The base owns the item layout, the fixed components, the current input fragment and
 * _state; this class supplies the region versions of the hooks the base calls. updateFileList
 * rebuilds the items on the UI thread: fixed components first, then one RegionFileMenuItem per
 * file in sorted order, then it reselects whatever was open. Region items carry type 18 throughout
 * getParamModel, updateFileList and createComponent.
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
import com.talnelia.ssa.lib.menu.models.PageItemModel;
import com.talnelia.ssa.managers.AndroidSettingsManager;
import com.talnelia.ssa.menu.fragments.inputsFragments.SaveRegionFileFragment;
import com.talnelia.ssa.menu.fragments.menuItems.RegionFileMenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.ResetMenuButton;
import com.talnelia.ssa.menu.fragments.menuItems.SaveFileMenuButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RegionFileMenuFragment extends FileMenuFragment {
    /**
     * Remove dialog callback. Code 0 removes the file named by _fileForRemoveId and resets that id
     * to "". Code 1 goes back to the region info fragment.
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
                    changeInputFragment(_regionFileInfoFragment);
                    break;
            }
            return true;
        }
    });

    /**
     * Reset dialog callback. Code 0 closes the input area. Code 1 first stores message 11, with an
     * empty bundle, in _message.
     */
    private final Handler _resetRegionsHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    setInputMode(null);
                    break;
                case 1:
                    _message = _messageHandler.obtainMessage(11);
                    Bundle bundle = new Bundle();
                    _message.setData(bundle);
                    setInputMode(null);
                    break;
            }
            return true;
        }
    });

    /**
     * Built by createSaveFileFragment; setSaveFileMode shows it and compares against its class.
     */
    private SaveRegionFileFragment _saveRegionFileFragment;

    public RegionFileMenuFragment() {
    }

    /**
     * This constructor takes the settings manager directly, so lint's ValidFragment warning is
     * suppressed for it.
     */
    @SuppressLint("ValidFragment")
    public RegionFileMenuFragment(AndroidSettingsManager settingsManager) { super(settingsManager); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             android.os.Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // A missing reset fragment is tolerated here; it simply gets no handler.
        if (_resetFragment != null) {
            _resetFragment.setResetHandler(_resetRegionsHandler);
        }

        return view;
    }

    @Override
    protected void createSaveFileFragment() {
        _saveRegionFileFragment = new SaveRegionFileFragment(_settingsManager);
        _saveRegionFileFragment.setSaveFileHandler(_saveButtonHandler);
    }

    @Override
    protected View createComponent(PageItemModel model, File file) {
        View view;
        // Type 18 is the value this class gives region files, so only those get a
        // RegionFileMenuItem. The item is appended to _pageItemsLayout here, while other models go
        // to the one-argument overload.
        if (model.type == 18) {
            RegionFileMenuItem item = new RegionFileMenuItem(_context);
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
        // Switches to the save fragment unless it is already shown while _state is 1. Message 3 is
        // sent and _inputLayout hidden only when _state changes to 1.
        if (_currentFragment == null || !_currentFragment.getClass().equals(_saveRegionFileFragment.getClass()) || _state != 1) {
            selectMenuItem(null);
            changeInputFragment(_saveRegionFileFragment);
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
        // The first match wins for duplicate ids. An id not found in model.items yields a new
        // model of type 18 that is not stored in the list.
        for (int k = 0; k < model.items.size() && pageItemModel == null; k++) {
            PageItemModel item = model.items.get(k);
            if (item.id.contentEquals(id)) {
                pageItemModel = item;
            }
        }
        if (pageItemModel == null) {
            pageItemModel = new PageItemModel();
            pageItemModel.id = id;
            pageItemModel.type = 18;
        }
        return pageItemModel;
    }

    @Override
    protected void saveFile(String id, int type) {
        if (_messageHandler != null) {
            // Example: id "north" with type 0 gives "<region root>/north.rgd" in message 10. Any
            // non-zero type gives "north.0", which listDirectory will not list.
            String ext = type == 0 ? ".rgd" : ".0";
            Message message = _messageHandler.obtainMessage(10);
            Bundle bundle = new Bundle();
            bundle.putString("fileName", _settingsManager.getRegionRootDirectory() + "/" + id + ext);
            bundle.putInt("fileType", type);
            message.setData(bundle);
            _messageHandler.sendMessage(message);
        }
    }

    @Override
    public void updateFileList(){
        if(_pageItemsLayout != null && _settingsManager != null){
            // Unlike the preset list, there is no permission check before rebuilding. The context
            // must be an Activity for the cast to succeed.
            Activity activity = (Activity)_settingsManager.getContext();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PageItemModel currentModel = null;
                        // Captured before the layout is cleared, so that selectMenuItem can
                        // restore the selection after the rebuild.
                        if(_state == 1 && _currentFragment != null){
                            currentModel = _currentFragment.getModel();
                        }
                        // The fixed components go back first under the layout lock; null entries,
                        // views already present and adds that fail are skipped.
                        synchronized(_pageItemsLayoutLock) {
                            _pageItemsLayout.removeAllViews();
                            for (int i = 0; i < _components.size(); i++) {
                                View view = _components.get(i);
                                if(view != null){
                                    if (_pageItemsLayout.indexOfChild(view) == -1) {
                                        try {
                                            _pageItemsLayout.addView(view);
                                        } catch (Exception ignore) {
                                        }
                                    }
                                }
                            }
                        }
                        File rootDir = new File(_settingsManager.getRegionRootDirectory());
                        // With no root directory, only the fixed components remain and no
                        // selection is restored.
                        if(rootDir.exists()) {
                            List<File> files = listDirectory(rootDir);
                            for (int i = 0; i < files.size(); i++) {
                                File file = files.get(i);
                                if (file.exists()) {
                                    PageItemModel model = new PageItemModel();
                                    // The item id is the full file name, extension included, which
                                    // removeFile later appends to the root path.
                                    model.id = file.getName();
                                    model.type = 18;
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

    @Override
    protected List<File> listDirectory(File dir) {
        if (dir == null) {
            return null;
        }
        // A null result from listFiles makes the loop throw; the catch turns that into an empty
        // list.
        File[] result = dir.listFiles();
        List<File> list = new ArrayList<>();
        try {
            for (File file : result) {
                if (file.isFile() && getFileExtension(file).contentEquals("rgd")) {
                    list.add(file);
                }
            }
        } catch (Exception ignore) {
        }
        // Natural File ordering compares paths, so the items come out alphabetical within the
        // directory.
        Collections.sort(list);
        return list;
    }

    @Override
    public void update() {
        super.update();
        if (_saveFileMenuButton != null) {
            // An exception from setText is not caught here.
            _saveFileMenuButton.setText(R.string.save_file_button_label);
        }
    }

    @Override
    protected void removeFile(String id) {
        // A null or empty id does nothing. Otherwise the file's path goes into message 21, stored
        // in _message, and then the input area closes and the menu updates.
        if (id != null && !id.isEmpty()) {
            if (_messageHandler != null) {
                _message = _messageHandler.obtainMessage(21);
                Bundle bundle = new Bundle();
                bundle.putString("fileName", _settingsManager.getRegionRootDirectory() + "/" + id);
                _message.setData(bundle);
            }
            setInputMode(null);
            update();
        }
    }

    @Override
    public void onClick(View v) {
        // Matches on exact class only; a subclass of either button goes to super.onClick.
        if (v.getClass().equals(ResetMenuButton.class)) {
            setResetMode();
        } else if (v.getClass().equals(SaveFileMenuButton.class)) {
            setSaveFileMode();
        } else {
            super.onClick(v);
        }
    }

    private void setResetMode() {
        // Opens the reset fragment unless it is already current while _state is 1. On entering
        // state 1 it also sends message 3 and hides _inputLayout.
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
