/*
 * Edits a frequency merge, a list of source ranges loaded from a file, as a settings page with one
 * row per range. The fragment keeps the loaded FrequencyMerge and its file, registers that merge
 * as the settings manager's editable merge, and rebuilds the rows from it in updateRanges after
 * each load or change. Row events reach the input mode handler as message codes. Removal goes
 * through a remove fragment whose buttons report back to a second handler. Each change rewrites
 * the file through saveFile, reloads it, and refreshes the active merge when it comes from the
 * same file.
 */
package com.talnelia.ssa.menu.fragments.menuFragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnelia.ssa.lib.events.Bundle;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.menu.models.PageItemModel;
import com.talnelia.ssa.lib.renderers.data.FrequencyMerge;
import com.talnelia.ssa.lib.renderers.data.FrequencyMergeRange;
import com.talnelia.ssa.lib.utils.comparators.FrequencyMergeRangesComparator;
import com.talnelia.ssa.lib.utils.log.Log;
import com.talnelia.ssa.menu.fragments.inputsFragments.FrequencyMergeRangeRemoveFragment;
import com.talnelia.ssa.menu.fragments.menuItems.FrequencyMergeRangeMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.io.FilenameUtils;

public class FrequencyMergeSettingsFragment extends MenuFragment {
    private static final String TAG = FrequencyMergeSettingsFragment.class.getSimpleName();
    private FrequencyMergeRangeRemoveFragment _frequencyMergeRangeRemoveFragment;

    /**
     * Id of the range picked for removal. Case 1 of the input mode handler sets it, the remove
     * button handler reads it, and it is reset to -1 once a matching range is removed.
     */
    private int _removeRangeId;

    private FrequencyMerge _frequencyMerge;
    private File _frequencyMergeFile;

    /**
     * Dispatches row events by msg.what, using the bundle's ParamName. getParamModel never returns
     * null here, so every message reaches the switch. Codes outside 0 to 6 do nothing, and the
     * callback always returns true.
     */
    private final Handler _setFrequencyMergeInputModeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle data = msg.getData();
            String paramName = data.getString("ParamName");
            PageItemModel menuItemModel = getParamModel(paramName);
            if (menuItemModel != null) {
                switch (msg.what) {
                    case 0: {
                        if (_currentFragment != null) {
                            // When _state is 1 and the current fragment already holds this same
                            // item, null is passed to setInputMode instead, so a second tap on
                            // that row clears input mode.
                            if ((_state == 1) && (_currentFragment.getModel() != null) && _currentFragment.getModel().id.equals(menuItemModel.id)) {
                                menuItemModel = null;
                            }
                            setInputMode(menuItemModel);
                        } else {
                            setInputMode(menuItemModel);
                        }
                        break;
                    }
                    case 1: {
                        if (_currentFragment != null && _currentFragment.getClass().equals(FrequencyMergeRangeRemoveFragment.class)) {
                            boolean rangeFound = false;
                            // paramName must parse as a decimal range id. Ids equal list positions
                            // because updateRanges renumbers the ranges after sorting.
                            int id = Integer.parseInt(paramName);
                            for (int i = 0; i < _frequencyMerge.sourceRanges.size() && !rangeFound; i++) {
                                FrequencyMergeRange range = _frequencyMerge.sourceRanges.get(i);
                                if (range.id == id) {
                                    // rangeFound ends the loop right after this removal, so at
                                    // most one range is removed.
                                    _frequencyMerge.sourceRanges.remove(i);
                                    rangeFound = true;
                                }
                            }
                            // The file is rewritten and reloaded before the rows are rebuilt, so
                            // the rows show the saved list.
                            saveFile();

                            updateRanges();
                            setInputMode(null);
                            _currentFragment = null;
                        } else {
                            // Without the remove fragment showing, a request only records the id,
                            // marks that row for removal and opens the remove fragment.
                            _removeRangeId = Integer.parseInt(paramName);
                            setRemoveModeMenuItem(menuItemModel);
                            setRemoveFrequencyMergeRangeMode();
                        }
                        break;
                    }
                    case 2: {
                        setInputMode(menuItemModel);
                        break;
                    }
                    case 3: {
                        if (_messageHandler != null) {
                            // Forwards code 5 with an empty bundle to the owner's handler, if one
                            // is set.
                            Message dataMsg = _messageHandler.obtainMessage(5);
                            Bundle bundle = new Bundle();
                            dataMsg.setData(bundle);
                            _messageHandler.sendMessage(dataMsg);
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
                    case 6: {
                        // Tapping an already selected row passes null to setInputMode; tapping any
                        // other row selects it.
                        if (isSelectedMenuItems(menuItemModel)) {
                            setInputMode(null);
                        } else {
                            setInputMode(menuItemModel);
                        }
                        _currentFragment = null;
                        break;
                    }
                }
            }

            return true;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // A new remove fragment is made with each view, and its buttons report to
        // _removeFrequencyMergeButtonHandler.
        _frequencyMergeRangeRemoveFragment = new FrequencyMergeRangeRemoveFragment();
        _frequencyMergeRangeRemoveFragment.setSettingsManager(_settingsManager);
        _frequencyMergeRangeRemoveFragment.setRemoveItemHandler(_removeFrequencyMergeButtonHandler);

        updateLabel();
        // updateRanges reads _frequencyMerge, so setFrequencyMergeFile has to run first. Otherwise
        // the exception is caught and logged, and no range rows are built.
        updateRanges();

        return view;
    }

    private View createComponent(PageItemModel itemModel, FrequencyMergeRange frequencyMergeRange) {
        View component = null;
        Handler setInputModeHandler = getInputModeHandler();
        // Range rows are not stored in _components. updateRanges re-adds the stored components and
        // then creates the range rows again on each rebuild.
        if (itemModel.type == 52) {
            FrequencyMergeRangeMenuItem menuItem = new FrequencyMergeRangeMenuItem(_context);
            menuItem.setSettingsManager(_settingsManager);
            menuItem.setModel(itemModel);
            menuItem.setFrequencyMergeRange(frequencyMergeRange);
            menuItem.initInputModeCallback(setInputModeHandler);
            menuItem.create();
            menuItem.setSelected(false);

            component = menuItem;
            _pageItemsLayout.addView(component);
        } else {
            component = createComponent(itemModel);
        }
        return component;
    }

    @Override
    protected Handler getInputModeHandler() {
        return _setFrequencyMergeInputModeHandler;
    }

    @Override
    protected PageItemModel getParamModel(String paramName) {
        PageItemModel result = null;
        // Returns the first page item whose id matches paramName.
        for (int i = 0; i < model.items.size() && result == null; i++) {
            PageItemModel currentItem = model.items.get(i);
            if (currentItem.id.contentEquals(paramName)) {
                result = currentItem;
            }
        }
        // Unknown ids are treated as frequency merge range items
        if (result == null) {
            result = new PageItemModel();
            result.id = paramName;
            result.type = 52;
        }
        return result;
    }

    private void setRemoveFrequencyMergeRangeMode() {
        if ((_currentFragment != null) && (_currentFragment.getClass().equals(_frequencyMergeRangeRemoveFragment.getClass())) && (_state == 1)) {
            // A repeated request while the remove fragment is already shown in state 1 calls
            // removeItem. In this class that deletes the merge file before the base removal runs.
            removeItem();
        } else {
            changeInputFragment(_frequencyMergeRangeRemoveFragment);
            // State 1 is entered only once. Code 3 goes to the owner's handler and the input
            // layout is hidden.
            if (_state != 1) {
                _state = 1;
                Message dataMsg = _messageHandler.obtainMessage(3);
                Bundle bundle = new Bundle();
                dataMsg.setData(bundle);
                _messageHandler.sendMessage(dataMsg);
                _inputLayout.setVisibility(View.GONE);
            }
        }
    }

    public void setFrequencyMergeFile(File frequencyMergeFile) {
        _frequencyMergeFile = frequencyMergeFile;
        // The file is parsed right away, and the result becomes the settings manager's editable
        // merge.
        _frequencyMerge = new FrequencyMerge(_frequencyMergeFile);
        _settingsManager.setEditableFrequencyMerge(_frequencyMerge);
    }

    @Override
    protected void setNewValue(String paramName, String newValue, int paramType, boolean updateOnly) {
        super.setNewValue(paramName, newValue, paramType, updateOnly);
        // After the base class applies the value, the file is read again from the settings manager
        // so the label shows the current editable file.
        _frequencyMergeFile = _settingsManager.getEditableFrequencyMergeFile();
        updateLabel();
    }

    @Override
    protected void removeItem() {
        if (_frequencyMergeFile != null) {
            _frequencyMergeFile.delete();
        }
        super.removeItem();
    }

    private void saveFile() {
        StringBuilder fileContent = new StringBuilder();

        // One "start-stop" line per range, without the frequency offset
        for (int i = 0; i < _frequencyMerge.sourceRanges.size(); i++) {
            FrequencyMergeRange range = _frequencyMerge.sourceRanges.get(i);
            if (range != null) {
                // The offset is subtracted from both ends. For example, start 100, stop 200 and
                // offset 10 are written as the line "90-190".
                fileContent.append(range.getStart() - range.getFrequencyOffset());
                fileContent.append("-");
                fileContent.append(range.getStop() - range.getFrequencyOffset());
                fileContent.append("\r\n");
            }
        }

        // The text goes to the settings manager's editable file, which is then parsed again so the
        // in-memory merge matches the saved content.
        File frequencyMergeFile = _settingsManager.getEditableFrequencyMergeFile();
        saveFile(frequencyMergeFile, fileContent.toString());
        _frequencyMerge = new FrequencyMerge(_settingsManager.getEditableFrequencyMergeFile());
        _settingsManager.setEditableFrequencyMerge(_frequencyMerge);

        FrequencyMerge frequencyMergeEdit = _settingsManager.getEditableFrequencyMerge();
        FrequencyMerge frequencyMergeActive = _settingsManager.getActiveFrequencyMerge();
        if (frequencyMergeActive != null && frequencyMergeEdit != null) {
            // When the active merge comes from the same file name, it is cleared and then set to
            // the freshly loaded merge.
            if (frequencyMergeEdit.fileName().contentEquals(frequencyMergeActive.fileName())) {
                _settingsManager.setActiveFrequencyMerge(null);
                _settingsManager.setActiveFrequencyMerge(frequencyMergeEdit);
            }
        }
    }

    private void saveFile(File file, String fileContent) {
        try {
            // Nothing is written if the file does not exist. Any exception is logged at info level
            // and not passed on.
            if (file.exists()) {
                FileOutputStream output = new FileOutputStream(file);
                try {
                    // The writer uses the platform default charset. Closing it flushes the text
                    // before the stream itself is closed in finally.
                    OutputStreamWriter writer = new OutputStreamWriter(output);
                    writer.append(fileContent);
                    writer.close();
                } finally {
                    output.close();
                }
            }
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
    }

    @Override
    public void update() {
        // Pending edits are saved before the merge is reloaded from the file. Without this order,
        // the reload would discard them. The range rows are rebuilt from the reloaded merge, so a
        // range ticked in the Ranges box shows at once.
        if (_settingsManager.getIsEditableFrequencyMergeChanged()) {
            saveFile();
            _settingsManager.setIsEditableFrequencyMergeChanged(false);
        }
        // The merge is always reloaded from the editable file, even when nothing was saved.
        _frequencyMerge = new FrequencyMerge(_settingsManager.getEditableFrequencyMergeFile());
        _settingsManager.setEditableFrequencyMerge(_frequencyMerge);
        super.update();
        updateRanges();
    }

    private void updateLabel() {
        if ((_label != null) && (_frequencyMergeFile != null)) {
            // The label shows the file name without its extension, so "ranges.txt" becomes
            // "ranges".
            _label.setText(FilenameUtils.getBaseName(_frequencyMergeFile.getName()));
        }
    }

    private void updateRanges() {
        try {
            if (_pageItemsLayout != null) {
                PageItemModel frequencyMergeRangeItemModelForSelect = null;
                // The selected row's model is kept before removeAllViews so that the same row can
                // be selected again after the rebuild.
                if (_state == 1) {
                    if (_currentFragment != null) {
                        frequencyMergeRangeItemModelForSelect = _currentFragment.getModel();
                    }
                }
                _pageItemsLayout.removeAllViews();
                int i;
                for (i = 0; i < _components.size(); i++) {
                    View component = _components.get(i);
                    if (component != null) {
                        _pageItemsLayout.addView(component);
                    }
                }
                ArrayList<FrequencyMergeRange> ranges = _frequencyMerge.sourceRanges;

                // The shared sourceRanges list is sorted in place, so the merge's own order
                // changes too.
                Collections.sort(ranges, new FrequencyMergeRangesComparator());

                for (i = 0; i < ranges.size(); i++) {
                    FrequencyMergeRange frequencyMergeRange = ranges.get(i);
                    if (frequencyMergeRange != null) {
                        // Ids are renumbered to sorted positions. After the range with id 1 is
                        // removed from three ranges, the remaining two get ids 0 and 1.
                        frequencyMergeRange.id = i;
                        PageItemModel itemModel = new PageItemModel();
                        itemModel.id = Integer.toString(frequencyMergeRange.id);
                        itemModel.type = 52;
                        createComponent(itemModel, frequencyMergeRange);
                    }
                }

                FrequencyMerge frequencyMerge = _settingsManager.getActiveFrequencyMerge();
                // If the active merge comes from this file and it now has no ranges, an unload
                // request is sent.
                if ((frequencyMerge != null) && (frequencyMerge.fileName().equals(_frequencyMerge.fileName()))) {
                    if (ranges.size() == 0) {
                        sendNeedUnloadFrequencyMerge();
                    }
                }

                selectMenuItem(frequencyMergeRangeItemModelForSelect);
                alignItemLabels();
            }
        } catch(Exception e){
            Log.i(TAG, e.toString());
        }
    }

    private void setRemoveModeMenuItem(PageItemModel pageItemModel) {
        if (_pageItemsLayout != null) {
            for (int i = 0; i < _pageItemsLayout.getChildCount(); i++) {
                View view = _pageItemsLayout.getChildAt(i);
                if (view instanceof FrequencyMergeRangeMenuItem) {
                    FrequencyMergeRangeMenuItem input = (FrequencyMergeRangeMenuItem) view;
                    // With a null model no row changes. Otherwise only the row whose id matches is
                    // put in remove mode, and every other range row leaves it.
                    if (pageItemModel != null) {
                        PageItemModel inputModel = input.getModel();
                        boolean removeMode = false;
                        if (inputModel.id.contentEquals(pageItemModel.id)) {
                            removeMode = true;
                        }
                        input.setRemoveMode(removeMode);
                    }
                }
            }
        }
    }

    /**
     * Handles the remove fragment's buttons. Code 0 removes the range recorded in _removeRangeId,
     * and code 1 closes without removing anything.
     */
    private final Handler _removeFrequencyMergeButtonHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // getParamModel creates a model for unknown ids, so this null check always
                    // passes.
                    PageItemModel removeItemModel = getParamModel(String.valueOf(_removeRangeId));
                    if (removeItemModel != null) {
                        boolean isRemoved = false;
                        for (int i = 0; i < _frequencyMerge.sourceRanges.size() && !isRemoved; i++) {
                            FrequencyMergeRange range = _frequencyMerge.sourceRanges.get(i);
                            if (range.id == _removeRangeId) {
                                // Removes by object and stops the loop. If no range carries the
                                // id, _removeRangeId keeps its value, and the file is still
                                // rewritten and the rows rebuilt.
                                _frequencyMerge.sourceRanges.remove(range);
                                _removeRangeId = -1;
                                isRemoved = true;
                            }
                        }
                        saveFile();

                        updateRanges();
                    }
                    setInputMode(null);
                    _currentFragment = null;
                    break;
                }
                case 1: {
                    setInputMode(null);
                    _currentFragment = null;
                    break;
                }
            }
            return true;
        }
    });
}
