/*
 * Builds a menu page that lists the .fmf files in the settings manager's frequency-merges root
 * directory, one FrequencyMergeMenuItem per file, plus an action button that either creates the
 * next free numbered merge file or, while an active merge file is set, posts message 24 to the
 * shared _messageHandler. Three handlers route the page's messages: item callbacks drive input
 * mode (toggle, open, remove, refresh, close), the remove fragment's callback deletes files, and
 * the info fragment's callback edits, loads or unloads. update and updateFileList run their view
 * work through runOnUiThread on the Activity held as the settings manager's context. An edit
 * requested while an input fragment is open is deferred: its name is stored, input mode is closed,
 * and onAnimationEnd resumes the edit.
 */
package com.talnelia.ssa.menu.fragments.menuFragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.events.Bundle;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.menu.models.PageItemModel;
import com.talnelia.ssa.lib.renderers.data.FrequencyMerge;
import com.talnelia.ssa.lib.utils.log.Log;
import com.talnelia.ssa.managers.AndroidSettingsManager;
import com.talnelia.ssa.managers.PermissionManager;
import com.talnelia.ssa.menu.fragments.inputsFragments.FrequencyMergeRemoveFragment;
import com.talnelia.ssa.menu.fragments.menuItems.FrequencyMergeActionMenuButton;
import com.talnelia.ssa.menu.fragments.menuItems.FrequencyMergeMenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.LabelValueMenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.ThreeStatesFragmentMenuButton;
import com.talnelia.ssa.menu.fragments.menuItems.TraceThreeStatesFragmentMenuButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * Inherits the page layout, _components, _currentFragment, _state, _messageHandler and the input
 * fragments from FileMenuFragment, and overrides the component factories and list refresh for
 * merge files.
 */
public class FrequencyMergesMenuFragment extends FileMenuFragment
{
    /**
     * Tag for the log line written when listing the directory fails.
     */
    private static final String TAG = FrequencyMergesMenuFragment.class.getSimpleName();
    /**
     * Set only when createComponent sees a model of type 50; onClick recognises it by exact class,
     * and update switches its label between create and unload.
     */
    private FrequencyMergeActionMenuButton _frequencyMergeActionMenuButton;
    /**
     * Rebuilt on every onCreateView; its model is set before it is shown so that a second remove
     * request can read which file to delete.
     */
    private FrequencyMergeRemoveFragment _frequencyMergeRemoveFragment;
    /**
     * Holds a file name whose edit waits for the input-mode close animation; null means nothing is
     * pending, and onCreateView resets it.
     */
    private String _waitCloseFrequencyMergeName;

    /**
     * Public no-argument constructor, which the platform uses when it recreates fragments;
     * _settingsManager stays unassigned here.
     */
    public FrequencyMergesMenuFragment() {
    }

    /**
     * The lint suppression covers a fragment constructor with arguments, which the platform does
     * not call on recreation.
     */
    @SuppressLint("ValidFragment")
    public FrequencyMergesMenuFragment(final AndroidSettingsManager androidAndroidSettingsManager) {
        _settingsManager = androidAndroidSettingsManager;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final android.os.Bundle savedInstanceState) {
        // The superclass builds the root view and page items first, so the fields wired below
        // refer to a fully built page.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        _waitCloseFrequencyMergeName = null;
        // A fresh remove fragment per view creation, bound to this page's remove handler so its
        // confirm and cancel messages come back here.
        _frequencyMergeRemoveFragment = new FrequencyMergeRemoveFragment();
        _frequencyMergeRemoveFragment.setSettingsManager(_settingsManager);
        _frequencyMergeRemoveFragment.setRemoveItemHandler(_removeFrequencyMergeButtonHandler);
        // Routes the info fragment's edit, load, unload and close messages to
        // _frequencyMergeFileLoadHandler.
        _frequencyMergeInfoFragment.setFileInfoHandler(_frequencyMergeFileLoadHandler);
        // update posts its work to the UI thread, so the list is filled after this method returns.
        update();
        if(_directoryInputFragment != null)
            _directoryInputFragment.initSetNewValueFragmentMessageCallback(_setNewDirectoryValueFragmentMessageHandler);
        return rootView;
    }

    /**
     * Builds the action button for models of type 50, styling it from dimension resources and the
     * menu font asset and appending it to the page with the menu button margins; other types fall
     * back to the superclass factory.
     */
    @Override
    protected View createComponent(final PageItemModel model) {
        View component;
        if(model.type == 50) {
            _frequencyMergeActionMenuButton = new FrequencyMergeActionMenuButton(_context);
            _frequencyMergeActionMenuButton.model = model;
            _frequencyMergeActionMenuButton.setText(model.title);
            _frequencyMergeActionMenuButton.setOnClickListener(this);
            _frequencyMergeActionMenuButton.setTextSize(_settingsManager.getContext().getResources().getDimension(R.dimen.menu_button_text_size));
            _frequencyMergeActionMenuButton.setPadding(0, (int)_settingsManager.getContext().getResources().getDimension(R.dimen.menu_button_padding), 0, (int)_settingsManager.getContext().getResources().getDimension(R.dimen.menu_button_padding));
            _frequencyMergeActionMenuButton.setAllCaps(false);
            Typeface tf = Typeface.createFromAsset(_settingsManager.getContext().getAssets(), _settingsManager.getContext().getString(R.string.menu_button_label_font));
            _frequencyMergeActionMenuButton.setTypeface(tf);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = (int)_resources.getDimension(R.dimen.menu_button_margins_left);
            layoutParams.topMargin = (int)_resources.getDimension(R.dimen.menu_button_margins_top);
            layoutParams.rightMargin = (int)_resources.getDimension(R.dimen.menu_button_margins_right);
            layoutParams.bottomMargin = (int)_resources.getDimension(R.dimen.menu_button_margins_bottom);
            _pageItemsLayout.addView(_frequencyMergeActionMenuButton, layoutParams);
            component = _frequencyMergeActionMenuButton;
        }
        else
            component = super.createComponent(model);
        return component;
    }

    /**
     * Builds one merge-file row for models of type 49, wiring the file and the input-mode handler
     * and appending it unselected; any other type ignores the file and goes to the single-argument
     * overload.
     */
    @Override
    protected View createComponent(final PageItemModel model, final File file)
    {
        View component;
        Handler inputModeHandler = getInputModeHandler();
        if(model.type == 49) {
            FrequencyMergeMenuItem helpMenuItem = new FrequencyMergeMenuItem(_context);
            component = helpMenuItem;
            helpMenuItem.setSettingsManager(_settingsManager);
            helpMenuItem.setModel(model);
            helpMenuItem.setFile(file);
            helpMenuItem.initInputModeCallback(inputModeHandler);
            helpMenuItem.create();
            helpMenuItem.setSelected(false);
            _pageItemsLayout.addView(component);
        }
        else
            component = createComponent(model);
        return component;
    }

    /**
     * Every merge item reports taps to _setFrequencyMergeInputModeHandler through this hook.
     */
    @Override
    protected Handler getInputModeHandler() {
        return _setFrequencyMergeInputModeHandler;
    }

    /**
     * Deletes the file named itemId under the merge root, for example "merge001.fmf" becomes root
     * + "/merge001.fmf", and on success closes input mode and refreshes the page. A null or empty
     * id, a missing settings manager, a missing file or a failed delete change nothing, and input
     * mode stays open.
     */
    @Override
    protected void removeFile(final String itemId)
    {
        if(itemId != null && !itemId.isEmpty()) {

            if(_settingsManager != null) {
                boolean success;
                File file = new File(_settingsManager.getFrequencyMergesRootDirectory() + "/" + itemId);
                if (file.exists()) {
                    success = file.delete();
                    if (success) {
                        setInputMode(null);
                        update();
                    }
                }
            }
        }
    }

    /**
     * Receives the remove fragment's result: what 0 deletes the file named by the "ItemId" entry,
     * what 1 returns to the info fragment.
     */
    private final Handler _removeFrequencyMergeButtonHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch(msg.what) {
                case 0:
                    final String frequencyMergeId = msg.getData().getString("ItemId");
                    PageItemModel frequencyMergeModel = getParamModel(frequencyMergeId);
                    if(frequencyMergeModel != null)
                    {
                        // The path is built from the model id, which getParamModel sets to the
                        // requested name even for items not in the page model.
                        File file = new File(_settingsManager.getFrequencyMergesRootDirectory() + "/" + frequencyMergeModel.id);
                        if(file.exists()) {
                            boolean success = file.delete();
                            // Only a successful delete rebuilds the list, but input mode is closed
                            // in every branch so the remove fragment never stays on screen.
                            if(success)
                                updateFileList();
                            setInputMode(null);
                        }
                        else {
                            setInputMode(null);
                        }
                    }
                    else {
                        setInputMode(null);
                    }
                    break;
                case 1:
                    changeInputFragment(_frequencyMergeInfoFragment);
                    break;
            }
            return true;
        }
    });

    /**
     * Handles messages from merge items; the "ParamName" entry is resolved through getParamModel,
     * which in this class always yields a model.
     */
    private final Handler _setFrequencyMergeInputModeHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            final String paramName = msg.getData().getString("ParamName");
            final PageItemModel paramModel = getParamModel(paramName);
            if(paramModel != null) {
                switch (msg.what) {
                    case 0: //Open input mode, or close it when the same item is already open
                    {
                        if(_currentFragment != null) {
                            // Toggle rule: with _state 1 and the open fragment showing the same
                            // id, null is passed and input mode closes; otherwise this item opens.
                            // Tapping merge001.fmf twice opens its fragment and then closes it.
                            setInputMode((_state == 1 && _currentFragment.getModel() != null && _currentFragment.getModel().id.equals(paramModel.id) ? null : paramModel));
                        }
                        else {
                            setInputMode(paramModel);
                        }
                        break;
                    }
                    case 2: {
                        // Opens the item without the toggle check, even if it is already shown.
                        setInputMode(paramModel);
                        break;
                    }
                    case 1: {
                        // Removal takes two requests: the first shows the remove fragment for this
                        // model, and a second while that fragment is current deletes the file of
                        // the fragment's model. _currentFragment must be non-null here.
                        if(_currentFragment.getClass().equals(FrequencyMergeRemoveFragment.class)) {
                            removeFile(_frequencyMergeRemoveFragment.getModel().id);
                        }
                        else {
                            // _fileForRemoveId is recorded alongside the fragment's model when the
                            // remove fragment is first shown.
                            _fileForRemoveId = paramName;
                            _frequencyMergeRemoveFragment.setModel(paramModel);
                            changeInputFragment(_frequencyMergeRemoveFragment);
                        }
                        break;
                    }
                    case 4: {
                        update();
                        break;
                    }
                    case 5: {
                        setInputMode(null);
                        break;
                    }
                    case 3: {
                        // Forwards as message 5 with an empty bundle to the shared handler; it is
                        // dropped when no handler is attached.
                        if(_messageHandler != null) {
                            Message message = _messageHandler.obtainMessage(5);
                            Bundle bundle = new Bundle();
                            message.setData(bundle);
                            _messageHandler.sendMessage(message);
                        }
                        break;
                    }
                }
            }
            return true;
        }
    });

    /**
     * Handles the info fragment's actions; "fileName" carries a bare file name inside the merge
     * root.
     */
    private final Handler _frequencyMergeFileLoadHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message message)
        {
            final String fileName = message.getData().getString("fileName");

            switch (message.what) {
                case 1:
                {
                    setInputMode(null);
                    break;
                }
                case 10:
                {
                    // May only be deferred if an input fragment is open; see editFrequencyMerge.
                    editFrequencyMerge(fileName);
                    break;
                }
                case 11:
                {
                    if(_messageHandler != null) {
                        // The message code depends on load state: 9 when the file is already
                        // loaded, 8 when it is not, and the bundle carries the full path under the
                        // merge root.
                        boolean fileLoaded = _settingsManager.isLoadedFile(fileName);
                        _message = _messageHandler.obtainMessage(fileLoaded ? 9 : 8);
                        Bundle bundle = new Bundle();
                        bundle.putString("fileName", _settingsManager.getFrequencyMergesRootDirectory() + "/" + fileName);
                        _message.setData(bundle);
                        // Only the not-loaded case is sent, and _message is then cleared; when
                        // already loaded the built message stays in _message unsent and input mode
                        // closes.
                        if( !fileLoaded )
                        {
                            _messageHandler.sendMessage(_message);
                            _message = null;
                        }
                        else
                            setInputMode(null);
                    }
                    break;
                }
                case 12:
                {
                    if(_messageHandler != null && _settingsManager != null) {
                        // The context is cast to Activity, so it must be one; both the message and
                        // the close run on the UI thread.
                        Activity activity = (Activity) _settingsManager.getContext();
                        if(activity != null) {
                            activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    final Message message = _messageHandler.obtainMessage(24);
                                    Bundle bundle = new Bundle();
                                    message.setData(bundle);
                                    _messageHandler.sendMessage(message);
                                    setInputMode(null);
                                }
                            });
                        }
                    }
                    break;
                }
            }
            return true;
        }
    });

    /**
     * With _state 0 the edit goes out at once as message 23, naming the "FrequencyMergeSettings"
     * fragment and the file. With any other state the name is parked in
     * _waitCloseFrequencyMergeName and input mode is closed, and onAnimationEnd retries. With no
     * message handler the immediate path does nothing.
     */
    private void editFrequencyMerge(String fileName)
    {
        if(_state != 0) {
            _waitCloseFrequencyMergeName = fileName;
            setInputMode(null);
        }
        else {
            if (_messageHandler != null) {
                String fragmentName = "FrequencyMergeSettings";
                Message message = _messageHandler.obtainMessage(23);
                Bundle bundle = new Bundle();
                bundle.putString("NewFragmentName", fragmentName);
                bundle.putString("ItemName", fileName);
                message.setData(bundle);
                _messageHandler.sendMessage(message);
            }
        }
    }

    /**
     * The superclass handler runs first; a parked edit is then retried once and the pending name
     * cleared.
     */
    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        if(_waitCloseFrequencyMergeName != null) {
            editFrequencyMerge(_waitCloseFrequencyMergeName);
            _waitCloseFrequencyMergeName = null;
        }
    }

    /**
     * Exact class match on the action button, so its subclasses would take the superclass path.
     * The button unloads when an active merge file exists, matching the label update sets, and
     * otherwise creates a new file and refreshes the list.
     */
    @Override
    public void onClick(View view)
    {
        if( view.getClass().equals(FrequencyMergeActionMenuButton.class)) {
            final boolean unloadingFile = (_settingsManager.getActiveFrequencyMergeFile() != null);
            if(unloadingFile) {
                if(_messageHandler != null && _settingsManager != null) {
                    Activity activity = (Activity) _settingsManager.getContext();
                    if(activity != null) {
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                final Message message = _messageHandler.obtainMessage(24);
                                Bundle bundle = new Bundle();
                                message.setData(bundle);
                                _messageHandler.sendMessage(message);
                                setInputMode(null);
                            }
                        });
                    }
                }
            }
            else {
                createFrequencyMerge();
                updateFileList();
            }
        }
        else
            super.onClick(view);
    }

    /**
     * Rows of exact class FrequencyMergeMenuItem are selected exactly when their id matches, so
     * null deselects them all. Other LabelValueMenuItem rows toggle: a match becomes selected only
     * if it was not already, so two calls with the same model select and then deselect it.
     */
    @Override
    protected void selectMenuItem(final PageItemModel itemModel) {
        if(_pageItemsLayout != null) {
            for(int i = 0; i < _pageItemsLayout.getChildCount(); i++) {
                View child = _pageItemsLayout.getChildAt(i);
                if(child.getClass().equals(FrequencyMergeMenuItem.class)) {
                    LabelValueMenuItem labelValueMenuItem = (LabelValueMenuItem) child;
                    labelValueMenuItem.setSelected( (itemModel != null) && labelValueMenuItem.getModel().id.contentEquals(itemModel.id));
                }
                else if(child instanceof LabelValueMenuItem) {
                    LabelValueMenuItem labelValueMenuItem = (LabelValueMenuItem) child;
                    if(itemModel == null)
                        labelValueMenuItem.setSelected(false);
                    else {
                        boolean selected = (labelValueMenuItem.getModel().id.contentEquals(itemModel.id));
                        labelValueMenuItem.setSelected(selected && !labelValueMenuItem.getSelected());
                    }
                }
            }
        }
    }

    /**
     * Probes names merge001.fmf up to merge1000.fmf in the merge root and creates the first that
     * does not exist. Padding adds "00" below 10 and "0" below 100, so i = 7 gives merge007.fmf,
     * 42 gives merge042.fmf and 1000 gives merge1000.fmf.
     */
    private void createFrequencyMerge()
    {
        FrequencyMerge frequencyMerge = new FrequencyMerge();
        frequencyMerge.setFrequencyOffset(_settingsManager.getFrequencyOffsetLongValue());
        String fileName = "merge";
        boolean fileCreated = false;
        boolean error = false;
        StringBuilder stringBuilder = new StringBuilder();
        // The loop ends on the first creation, on an exception, or after 1000 names; if all exist
        // nothing is created and no message is shown.
        for(int i = 1; !fileCreated && !error && i <= 1000; i++) {
            stringBuilder.setLength(0);
            stringBuilder.append(_settingsManager.getFrequencyMergesRootDirectory());
            stringBuilder.append("/");
            stringBuilder.append(fileName);
            if(i < 10) {
                stringBuilder.append("00");
            }
            else if(i < 100)
                stringBuilder.append("0");
            stringBuilder.append(i);
            stringBuilder.append(".fmf");
            File file = new File(stringBuilder.toString());
            boolean exist = file.exists();
            if(!exist) {
                try {
                    fileCreated = file.createNewFile();
                    // createNewFile returns false when the name appeared after the exists check,
                    // and the search then stops without trying the next name.
                    if(!fileCreated)
                        break;
                    // The base name, for example "merge007" from "merge007.fmf", becomes the merge
                    // title, and the editor is then opened for the new file.
                    frequencyMerge.title = FilenameUtils.getBaseName(file.getName());

                    editFrequencyMerge(file.getName());
                }
                catch (Exception e) {
                    // An I/O failure shows a toast and sets error, which stops the probe loop.
                    Toast.makeText(_context, R.string.file_create_io_exception_message, Toast.LENGTH_LONG).show();
                    error = true;
                }
            }
        }
    }

    /**
     * Refreshes the whole page on the UI thread: current fragment, item visibility, every
     * label/value row and trace three-state button, then the file list, then the action button
     * label. The settings manager's context must be an Activity for the cast.
     */
    @Override
    public void update()
    {
        if(_settingsManager != null && _settingsManager.getContext() != null) {
            Activity activity = (Activity) _settingsManager.getContext();
            if(activity != null) {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(_pageItemsLayout != null) {

                            if(_currentFragment != null)
                                _currentFragment.update();

                            updateItemVisible();

                            View child;
                            LabelValueMenuItem labelValueMenuItem;
                            for(int i = 0; i < _pageItemsLayout.getChildCount(); i++) {
                                child = _pageItemsLayout.getChildAt(i);
                                if(child instanceof LabelValueMenuItem) {
                                    labelValueMenuItem = (LabelValueMenuItem) child;
                                    labelValueMenuItem.update();
                                }
                                if(child instanceof TraceThreeStatesFragmentMenuButton) {
                                    ThreeStatesFragmentMenuButton threeStatesFragmentMenuButton = (TraceThreeStatesFragmentMenuButton) child;
                                    threeStatesFragmentMenuButton.update();
                                }
                            }

                            // Already on the UI thread, so the runOnUiThread inside updateFileList
                            // runs at once and the list is rebuilt before the label below is set.
                            updateFileList();

                            if(_frequencyMergeActionMenuButton != null) {
                                if(_settingsManager != null) {
                                    boolean loadedFile = (_settingsManager.getActiveFrequencyMergeFile() != null);
                                    if(loadedFile) {
                                        _frequencyMergeActionMenuButton.setText(R.string.Unload_FrequencyMergesFile);
                                    }
                                    else {
                                        _frequencyMergeActionMenuButton.setText(R.string.CreateFrequencyMergesFile);
                                    }
                                }
                            }

                        }
                    }
                });
            }
        }
    }

    /**
     * Linear search of the page model's items by id. An unknown name yields a fresh type-49 model
     * carrying that id, which lets file rows that are not in the page model resolve, for example
     * "merge003.fmf" becomes a new type-49 model with that id.
     */
    @Override
    protected PageItemModel getParamModel(final String paramName)
    {
        PageItemModel model = null;
        PageItemModel tmpModel;
        for(int i = 0; i < this.model.items.size() && model == null; i++) {
            tmpModel = this.model.items.get(i);
            if(tmpModel.id.contentEquals(paramName))
                model = tmpModel;
        }
        if(model == null) {
            model = new PageItemModel();
            model.id = paramName;
            model.type = 49;
        }
        return model;
    }

    /**
     * Rebuilds the list only when storage permission is granted. The layout is cleared and
     * refilled from _components, one row is appended per .fmf file, and the selection seen before
     * the rebuild is reapplied.
     */
    @Override
    public void updateFileList()
    {
        if(_pageItemsLayout != null && _settingsManager != null) {
            boolean hasReadStorage = PermissionManager.getInstance().checkExternalStorageSelfPermission();
            if(hasReadStorage) {
                Activity activity = (Activity) _settingsManager.getContext();
                if(activity != null) {
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            PageItemModel selectedModel = null;
                            // Selection is remembered only while an input fragment is open (_state
                            // 1), because removeAllViews discards the rows that carried it.
                            if(_state == 1 && _currentFragment != null)
                                selectedModel = _currentFragment.getModel();

                            // The lock shared through _pageItemsLayoutLock guards the
                            // clear-and-refill of the fixed components.
                            synchronized(_pageItemsLayoutLock) {
                                _pageItemsLayout.removeAllViews();
                                View child;
                                for(int i = 0; i < _components.size(); i++) {
                                    child = _components.get(i);
                                    if(child != null) {
                                        // Skips components already in the layout; addView throws
                                        // for a view that still has another parent, and such a
                                        // component is left out.
                                        if(_pageItemsLayout.indexOfChild(child) == -1) {
                                            try {
                                                _pageItemsLayout.addView(child);
                                            }
                                            catch(Exception ex) {
                                                // a component that cannot be added is skipped
                                            }
                                        }
                                    }
                                }
                            }

                            // File rows are rebuilt fresh from the directory on every call; when
                            // the directory is missing, only the fixed components remain and the
                            // selection is not reapplied.
                            File directory = new File(_settingsManager.getFrequencyMergesRootDirectory());
                            if(directory.exists())
                            {
                                List<File> fileList = listDirectory(directory);
                                File file;
                                PageItemModel model;
                                for(int i = 0; i < fileList.size(); i++) {
                                    file = fileList.get(i);
                                    if(file.exists()) {
                                        model = new PageItemModel();
                                        model.id = file.getName();
                                        model.type = 49;
                                        createComponent(model, file);
                                    }
                                }
                                // Restores the highlight on the row matching the fragment that was
                                // open before the rebuild, or clears all rows when none was open.
                                selectMenuItem(selectedModel);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns the directory's regular files whose getFileExtension result equals "fmf" exactly,
     * sorted; a null directory returns null.
     */
    @Override
    protected List<File> listDirectory(final File directory)
    {
        List<File> fileList;
        if(directory == null)
            fileList = null;
        else {
            // listFiles returns null for a path that is not a readable directory; the loop then
            // throws, the catch logs it and an empty list is returned.
            File[] list = directory.listFiles();
            fileList = new ArrayList<File>();
            try {
                for (File file : list) {
                    if (file.isFile()) {
                        final String fileExtension = getFileExtension(file);
                        if(fileExtension.contentEquals("fmf")) {
                            fileList.add(file);
                        }
                    }
                }
            }
            catch (Exception ignored) {
                Log.i(TAG, ignored.toString());
            }
            // File ordering compares path names as text, so zero padding keeps merge001 to
            // merge999 in numeric order, while merge1000.fmf sorts between merge100.fmf and
            // merge101.fmf.
            Collections.sort(fileList);
        }
        return fileList;
    }
}
