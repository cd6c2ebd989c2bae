/*
 * Shows a menu page that lists the supported files (.spt, .aspt, .mst, .amst) in the settings
 * manager's file root directory, together with a save/unload button, and turns user actions into
 * messages on _messageHandler. onCreateView requests external-storage permission if it is missing,
 * then calls update and builds the save-file input fragment. update rebuilds the page on the UI
 * thread: the base components go first, then one file item per matching file, sorted by path.
 * Clicks are routed by exact view class. Three Handler fields take results from the save fragment,
 * the directory input fragment and the permission request.
 */
package com.talnelia.ssa.menu.fragments.menuFragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.menu.models.PageItemModel;
import com.talnelia.ssa.managers.AndroidSettingsManager;
import com.talnelia.ssa.managers.PermissionManager;
import com.talnelia.ssa.menu.fragments.inputsFragments.SaveFileFragment;
import com.talnelia.ssa.menu.fragments.menuItems.BackMenuImageButton;
import com.talnelia.ssa.menu.fragments.menuItems.FileMenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.FragmentMenuButton;
import com.talnelia.ssa.menu.fragments.menuItems.MenuButton;
import com.talnelia.ssa.menu.fragments.menuItems.RemoveMenuButton;
import com.talnelia.ssa.menu.fragments.menuItems.SaveFileMenuButton;
import com.talnelia.ssa.menu.fragments.menuItems.TextInputMenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Menu fragment providing file display and management
 */

public class FileMenuFragment extends MenuFragment {

    /**
     * Built by createSaveFileFragment during onCreateView; setSaveFileMode reads its class, so it
     * must exist before the save button is clicked.
     */
    private SaveFileFragment _saveFileFragment;
    /**
     * Held so update can relabel the button as save or unload after the page is rebuilt; it stays
     * null until a type 16 model is created.
     */
    protected SaveFileMenuButton _saveFileMenuButton;

    /**
     * Makes clearing _pageItemsLayout and re-adding the base components in updateFileList run as
     * one block per holder of this lock.
     */
    protected final Object _pageItemsLayoutLock = new Object();

    /**
     * Android recreates fragments through this no-argument constructor, in which case
     * _settingsManager is not set here.
     */
    public FileMenuFragment() {
        super();
    }

    /**
     * Lint objects to fragment constructors with arguments because recreation cannot call them;
     * the warning is suppressed for this one.
     */
    @SuppressLint("ValidFragment")
    public FileMenuFragment(AndroidSettingsManager settingsManager) {
        _settingsManager = settingsManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Missing permission does not stop the setup below; updateFileList checks again and skips
        // the file listing until permission is granted.
        boolean permissionCheck = PermissionManager
                .getInstance().checkExternalStorageSelfPermission();

        if( ! permissionCheck ) {
            // The completion handler is registered before the request is made, so the result can
            // reach it.
            PermissionManager.getInstance().setExternalStorageSelfPermissionCompleteHandler(_externalStorageSelfPermissionCompleteHandler);
            PermissionManager.getInstance().getExternalStorageSelfPermission();
        }

        // Runs even without permission, so the base components and the save button label are
        // refreshed anyway.
        update();

        if(_directoryInputFragment != null )
            _directoryInputFragment.initSetNewValueFragmentMessageCallback(_setNewDirectoryValueFragmentMessageHandler);

        // Created after update, but update only posts its work to the UI thread, so the fragment
        // exists before that work runs.
        createSaveFileFragment();

        return rootView;
    }

    protected void createSaveFileFragment() {
        _saveFileFragment = new SaveFileFragment(_settingsManager);
        _saveFileFragment.setSaveFileHandler(_saveButtonHandler);
    }

    @Override
    protected View createComponent(PageItemModel itemModel) {
        View result;

        // Type 16 becomes the save/unload button; every other type falls through to the parent's
        // component factory.
        if( itemModel.type == 16 ) {

            _saveFileMenuButton = new SaveFileMenuButton(_context);
            _saveFileMenuButton.model = itemModel;
            _saveFileMenuButton.setText(itemModel.title);
            _saveFileMenuButton.setOnClickListener(this);
            _saveFileMenuButton.setTextSize(getContext().getResources().getDimension(R.dimen.menu_button_text_size));
            // Dimension values come back as float pixels and are truncated to int for padding and,
            // below, for margins.
            _saveFileMenuButton.setPadding(0, (int) getResources().getDimension(R.dimen.menu_button_padding), 0, (int) getContext().getResources().getDimension(R.dimen.menu_button_padding));
            _saveFileMenuButton.setAllCaps(false);
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), getString(R.string.menu_button_label_font ));
            _saveFileMenuButton.setTypeface(font);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_left);
            params.topMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_top);
            params.rightMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_right);
            params.bottomMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_bottom);

            _pageItemsLayout.addView(_saveFileMenuButton, params);

            result = _saveFileMenuButton;
        } else {
            result = super.createComponent(itemModel);
        }

        return result;
    }

    /**
     * Type 17 becomes a file row bound to the given File. Any other type goes to the
     * single-argument overload, so type 16 still gets the save button and everything else goes to
     * the parent.
     */
    protected View createComponent(PageItemModel itemModel, File file) {
        View result;

        if( itemModel.type == 17 ) {
            FileMenuItem fileMenuItem = new FileMenuItem(_context);
            result = fileMenuItem;

            fileMenuItem.setSettingsManager(_settingsManager);
            fileMenuItem.setModel(itemModel);
            fileMenuItem.initInputModeCallback(_setInputModeHandler);
            fileMenuItem.setFile(file);
            // The settings manager, model, input-mode callback and file are all set on the item
            // before create() is called.
            fileMenuItem.create();
            fileMenuItem.setSelected(false);

            _pageItemsLayout.addView(result);
        } else {
            result = createComponent(itemModel);
        }

        return result;
    }

    @Override
    protected void removeFile(String fileId) {
        // Does nothing for a null or empty id or when no settings manager is set. Otherwise the
        // path is the root directory, "/" and the id, input mode is cleared and the page is
        // refreshed.
        if( fileId != null && ! fileId.isEmpty() && _settingsManager != null ) {
            if( _messageHandler != null ) {
                _message = _messageHandler.obtainMessage(20);
                com.talnelia.ssa.lib.events.Bundle regionBundle = new com.talnelia.ssa.lib.events.Bundle();
                regionBundle.putString("fileName", _settingsManager.getFileRootDirectory() + "/" + fileId);
                _message.setData(regionBundle);
            }

            setInputMode(null);
            update();
        }
    }

    /**
     * Finds the model containing the data required by the menu based on parameter ID
     * @param id ID of desired model
     * @return Menu model if found, default generated from parameters if not
     */
    @Override
    protected PageItemModel getParamModel(String id) {
        PageItemModel result = null;

        // Find the correct model
        for( int index = 0; index < model.items.size() && result == null; ++index ) {
            PageItemModel currentModel = model.items.get(index);

            if( currentModel.id.contentEquals(id) ) {
                result = currentModel;
            }
        }

        // If none, use default
        if( result == null ) {
            // The fallback means this method never returns null: an unknown id such as "song.spt"
            // yields a new type 17 model with that id.
            result = new PageItemModel();
            result.id = id;
            result.type = 17;
        }

        return result;
    }

    protected void saveFile(String fileName, int fileType) {
        if( _messageHandler != null ) {
            String fileExtension;
            // The type picks the extension. For example, fileName "demo" with type 2 gives root +
            // "/demo.mst". Any type outside 0–3 gets ".0".
            if( fileType == 0 )
                fileExtension = ".spt";
            else if( fileType == 1 )
                fileExtension = ".aspt";
            else if( fileType == 2 )
                fileExtension = ".mst";
            else if( fileType == 3 )
                fileExtension = ".amst";
            else
                fileExtension = ".0";

            // Message 7 carries the full path and the numeric type. Nothing is sent when there is
            // no message handler.
            Message message = _messageHandler.obtainMessage(7);
            com.talnelia.ssa.lib.events.Bundle bundle = new com.talnelia.ssa.lib.events.Bundle();
            bundle.putString("fileName", _settingsManager.getFileRootDirectory() + "/" + fileName + fileExtension);
            bundle.putInt("fileType", fileType);
            message.setData(bundle);
            _messageHandler.sendMessage(message);
        }
    }

    /**
     * Sets behavior associated with pressing menu UI elements
     * @param v Pressed view
     */
    @Override
    public void onClick(View v) {
        // Uses exact class comparison, so an instance of a subclass matches only a branch naming
        // its own class, or else reaches the final else.
        if( v.getClass().equals(MenuButton.class) ) {
            MenuButton button = (MenuButton) v;

            // In state 1 the jump is deferred: the target is stored in _waitForJumpTo and the
            // state becomes 3 instead of jumping now.
            if( _state == 1 ) {
                setInputMode(null, true);

                _waitForJumpTo = button.model.onClick;
                _state = 3;
            }
            else
                jumpTo(button.model.onClick);
        }
        else if( v.getClass().equals(BackMenuImageButton.class) ) {
            BackMenuImageButton backButton = (BackMenuImageButton) v;

            // Back first leaves state 1 or clears a selection; it navigates to the model's root
            // only when neither applies.
            if(_state == 1 || hasSelectedMenuItems()) {
                setInputMode(null);
            }
            else {
                jumpTo(backButton.model.root);
            }
        }
        else if( v.getClass().equals(RemoveMenuButton.class) )
            setRemoveMode();
        else if(v.getClass().equals(FragmentMenuButton.class) ) {
            FragmentMenuButton fragmentMenuButton = (FragmentMenuButton) v;

            sendMessage(fragmentMenuButton.model.onClick);
        }
        else if( v.getClass().equals(TextInputMenuItem.class) ) {
            TextInputMenuItem textInputMenuItem = (TextInputMenuItem) v;

            setInputMode(textInputMenuItem.getModel());
        }
        else if( v.getClass().equals((SaveFileMenuButton.class)) ) {

            // The button toggles. With a file loaded it sends message 9 with an empty bundle and
            // leaves input mode; otherwise it opens the save fragment.
            boolean fileLoaded = _settingsManager.getFileLoaded();

            if( fileLoaded ) {
                if (_messageHandler != null) {
                    Message message = _messageHandler.obtainMessage(9);
                    com.talnelia.ssa.lib.events.Bundle bundle = new com.talnelia.ssa.lib.events.Bundle();
                    message.setData(bundle);
                    _messageHandler.sendMessage(message);

                    setInputMode(null);
                }
            }
            else setSaveFileMode();
        }
        else
            setInputMode(null);
    }

    protected void setSaveFileMode() {
        // Skipped only when the save fragment is already current and the state is already 1, so
        // repeated clicks do not rebuild it.
        if(    _currentFragment == null
            || ! _currentFragment.getClass().equals(_saveFileFragment.getClass())
            || _state != 1 )
        {
            selectMenuItem(null);
            changeInputFragment(_saveFileFragment);

            // Message 3 is sent and the input layout hidden only on the transition into state 1,
            // not when only the fragment is switched.
            if( _state != 1 ) {
                _state = 1;

                Message message = _messageHandler.obtainMessage(3);
                com.talnelia.ssa.lib.events.Bundle bundle = new com.talnelia.ssa.lib.events.Bundle();
                message.setData(bundle);
                _messageHandler.sendMessage(message);

                _inputLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void update() {
        super.update();
        // Read in list of files if available
        if( _settingsManager != null ) {
            // The settings manager's context is cast to Activity, so it must be one. Both the list
            // rebuild and the relabel run on the UI thread.
            Activity activity = (Activity) _settingsManager.getContext();
            if (null != activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateFileList();
                        if( _saveFileMenuButton != null && _settingsManager != null ) {
                            boolean fileLoaded = _settingsManager.getFileLoaded();
                            if( fileLoaded ) {
                                // The label follows the loaded state at refresh time: unload while
                                // a file is loaded, save otherwise.
                                _saveFileMenuButton.setText(R.string.unload_file_button_label);
                            }
                            else {
                                _saveFileMenuButton.setText(R.string.save_file_button_label);
                            }
                        }
                    }
                });
            }
        }
    }

    public void updateFileList() {
        // Does nothing before the page layout exists, without storage permission, or without a
        // settings manager.
        if( _pageItemsLayout != null ) {
            boolean permissionCheck = PermissionManager.getInstance().checkExternalStorageSelfPermission();

            if( permissionCheck && _settingsManager != null ) {
                Activity activity = (Activity) _settingsManager.getContext();
                if (null != activity) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PageItemModel selectedModel = null;
                            // The selection is recorded before the rows are rebuilt so it can be
                            // restored afterwards; it is kept only while in state 1 with a current
                            // fragment.
                            if(_state == 1 && _currentFragment != null) { selectedModel = _currentFragment.getModel(); }

                            synchronized (_pageItemsLayoutLock) {
                                // The layout is cleared completely and the base components are
                                // re-added in their list order, skipping null entries and views
                                // already present.
                                _pageItemsLayout.removeAllViews();


                                for( int componentIndex = 0; componentIndex < _components.size(); ++componentIndex ) {
                                    View component = _components.get(componentIndex);
                                    if( component != null && _pageItemsLayout.indexOfChild(component) == -1 ) {
                                        // A failing addView is ignored, so one component that
                                        // cannot be attached does not stop the others.
                                        try {_pageItemsLayout.addView(component); } catch(Exception e) { }
                                    }
                                }
                            }

                            File rootDirectory = new File( _settingsManager.getFileRootDirectory() );

                            // Display list items
                            if( rootDirectory.exists() ) {

                                // File rows are appended after the base components, one per
                                // supported file. Without a root directory, only the base
                                // components are shown and the selection is not restored.
                                List<File> fileList = listDirectory(rootDirectory);

                                for( int fileIndex = 0; fileIndex < fileList.size(); ++fileIndex ) {
                                    File file = fileList.get(fileIndex);

                                    if (file.exists()) {

                                        PageItemModel itemModel = new PageItemModel();
                                        itemModel.id = file.getName();
                                        itemModel.type = 17;

                                        createComponent(itemModel, file);
                                    }
                                }

                                // Restores the selection recorded above, or passes null when
                                // nothing was selected.
                                selectMenuItem(selectedModel);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns null only for a null argument. Otherwise it returns a list of the regular files
     * whose extension is one of the four supported ones, compared case-sensitively.
     */
    protected List<File> listDirectory(File rootFile) {
        List<File> result = null;

        // Build file list
        if( rootFile != null ) {
            File []fileList = rootFile.listFiles();
            result = new ArrayList<File>();

            // Filter by supported file types
            try{
                // listFiles returns null when the path is not a readable directory. The exception
                // this raises is caught, leaving an empty list.
                for( File currentFile : fileList ) {
                    if( currentFile.isFile() ) {
                        String extension = getFileExtension(currentFile);
                        if( extension.contentEquals("spt") || extension.contentEquals("aspt") || extension.contentEquals("mst") || extension.contentEquals("amst") )
                            result.add(currentFile);
                    }
                }
            }
            catch(Exception e) {}
            // File compares by path name, so rows appear in name order within the single
            // directory.
            Collections.sort(result);
        }

        return result;
    }

    protected String getFileExtension(File file) {
        String fileName = file.getName();
        // Takes the text after the last dot. "song.spt" gives "spt", while ".hidden" (dot at index
        // 0) and "noext" give "", and "a." also gives "".
        return fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0 ? fileName.substring(fileName.lastIndexOf(".")+1) : "";
    }

    protected final Handler _saveButtonHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message inputMessage) {

            // Code 0 saves with the bundle's name and type and then leaves input mode, code 1 only
            // leaves input mode, and other codes are ignored. Every code is reported as handled.
            switch(inputMessage.what) {
                case 0:
                    com.talnelia.ssa.lib.events.Bundle bundle = inputMessage.getData();
                    String fileName = bundle.getString("fileName");
                    int fileType = bundle.getInt("fileType");
                    saveFile(fileName, fileType);
                    setInputMode(null);
                    break;

                case 1:
                    setInputMode(null);
                    break;

                default:
                    break;
            }

            return true;
        }
    });

    protected final Handler _setNewDirectoryValueFragmentMessageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message inputMessage) {

            switch(inputMessage.what) {
                case 0:
                // Codes 0 and 1 share one path and differ only in the flag passed to setNewValue,
                // which is true for code 1.
                case 1: {

                        String newValue = inputMessage.getData().getString("NewValue");
                        String paramName = inputMessage.getData().getString("ParamName");
                        int paramType = inputMessage.getData().getInt("ParamType");

                        // Both the name and the value must be non-empty; otherwise nothing changes
                        // and the list is not refreshed.
                        if (paramName != null && newValue != null && paramName.length() > 0 && newValue.length() > 0) {

                            PageItemModel pageItemModel = getParamModel(paramName);
                            if (pageItemModel != null) {
                                setNewValue(paramName, newValue, paramType, (inputMessage.what == 1));

                                // Refresh the displayed file list
                                updateFileList();
                            }
                        }
                    }

                    break;

                case 2:
                    setInputMode(null);
                    break;

                default:
                    break;
            }

            return true;
        }
    });

    private final Handler _externalStorageSelfPermissionCompleteHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            // Code 0 re-runs update so the file list can be read now that the request has
            // finished; other codes change nothing.
            switch(message.what) {

                case 0:
                    update();
                    break;

                default:
                    break;
            }

            // Unregisters itself after any result, so each registration handles one permission
            // response.
            PermissionManager.getInstance().setExternalStorageSelfPermissionCompleteHandler(null);

            return true;
        }
    });
}
