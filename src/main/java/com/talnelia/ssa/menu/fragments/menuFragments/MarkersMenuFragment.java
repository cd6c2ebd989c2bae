/*
 * Builds a menu page that lists the base page items plus one row per marker held by the settings
 * manager, and opens frequency, delta-frequency, amplitude, color or remove inputs when those rows
 * are tapped. setInputMode is the central switch: it tracks page versus input mode in _state,
 * picks the input fragment, locks or unlocks the drawer, and tells _messageHandler about each mode
 * change. Marker rows report taps to _setMarkerInputModeHandler, the marker input fragments report
 * new values to _setNewMarkerValueFragmentMessageHandler, and the remove button reports to
 * _removeItemHandler. After a marker changes, the code calls sortMarkers when a frequency was
 * edited, then rebuilds the rows with updateMarkers, and after a frequency edit or a removal also
 * calls setInputMode(null) and update. The _removeAll flag, set by onClick, carries the choice
 * between removing the whole item and removing one marker into the remove handler.
 */
package com.talnelia.ssa.menu.fragments.menuFragments;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnelia.ssa.lib.drawing.data.Marker;
import com.talnelia.ssa.lib.drawing.enums.OrientationEnum;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.managers.ProgramModeManager;
import com.talnelia.ssa.lib.menu.models.PageItemModel;
import com.talnelia.ssa.lib.utils.Util;
import com.talnelia.ssa.lib.utils.log.Log;
import com.talnelia.ssa.menu.fragments.inputsFragments.MarkerDeltaFrequencyInputFragment;
import com.talnelia.ssa.menu.fragments.inputsFragments.MarkerFrequencyInputFragment;
import com.talnelia.ssa.menu.fragments.inputsFragments.RemoveFragment;
import com.talnelia.ssa.menu.fragments.menuItems.AmplitudeLabelValueMenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.BooleanMenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.FrequencyLabelValueMenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.LabelValueMenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.MarkerMenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.RemoveMenuButton;

import java.util.ArrayList;

public class MarkersMenuFragment extends MenuFragment
{
    /**
     * Log tag; only used when updateMarkers cannot reach the UI thread.
     */
    private static final String TAG = MarkersMenuFragment.class.getSimpleName();

    // marker
    private MarkerFrequencyInputFragment _markerFrequencyInputFragment;
    /**
     * Used instead of the plain frequency fragment when the marker type has bit 2 set and the
     * marker is not marker 0; both marker fragments report to the same value handler.
     */
    private MarkerDeltaFrequencyInputFragment _markerDeltaFrequencyInputFragment;

    /**
     * Set by onClick when the last clicked view was exactly a RemoveMenuButton, and read by
     * _removeItemHandler to tell removing the whole item from removing one marker; the handler
     * clears it after acting on it.
     */
    private boolean _removeAll = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // marker
        _markerFrequencyInputFragment = new MarkerFrequencyInputFragment();
        // Both marker fragments send confirmed values to _setNewMarkerValueFragmentMessageHandler,
        // which applies them to the marker being edited rather than to a base setting.
        _markerFrequencyInputFragment.initSetNewValueFragmentMessageCallback(_setNewMarkerValueFragmentMessageHandler);
        _markerFrequencyInputFragment.setSettingsManager(_settingsManager);

        _markerDeltaFrequencyInputFragment = new MarkerDeltaFrequencyInputFragment();
        _markerDeltaFrequencyInputFragment.initSetNewValueFragmentMessageCallback(_setNewMarkerValueFragmentMessageHandler);
        _markerDeltaFrequencyInputFragment.setSettingsManager(_settingsManager);

        // Adds a row for each existing marker to the list before the view is returned.
        updateMarkers();

        return view;
    }

    @Override
    protected View createComponent(final PageItemModel pageItemModel)
    {
        View view = null;
        if (pageItemModel.type == 1)
        {
            MarkerMenuItem markerMenuItem = new MarkerMenuItem(_context);
            view = markerMenuItem;
            markerMenuItem.setSettingsManager(_settingsManager);
            markerMenuItem.setModel(pageItemModel);
            markerMenuItem.setMarker(null);
            markerMenuItem.initInputModeCallback(_setMarkerInputModeHandler);
            markerMenuItem.create();
            // Rows start unselected; selectMenuItem later marks the one being edited.
            markerMenuItem.setSelected(false);
            _pageItemsLayout.addView(view);
        }
        else
        {
            view = super.createComponent(pageItemModel);
        }

        return view;
    }

    /**
     * Same construction as the override but with the marker attached; updateMarkers uses it for
     * each existing marker. Non-marker types fall through to the one-argument override and so to
     * the base class.
     */
    private View createComponent(final PageItemModel pageItemModel, Marker marker)
    {
        View view = null;
        if (pageItemModel.type == 1)
        {
            MarkerMenuItem markerMenuItem = new MarkerMenuItem(_context);
            view = markerMenuItem;
            markerMenuItem.setSettingsManager(_settingsManager);
            markerMenuItem.setModel(pageItemModel);
            markerMenuItem.setMarker(marker);
            markerMenuItem.initInputModeCallback(_setMarkerInputModeHandler);
            markerMenuItem.create();
            markerMenuItem.setSelected(false);
            _pageItemsLayout.addView(view);
        }
        else
        {
            view = createComponent(pageItemModel);
        }

        return view;
    }

    @Override
    protected Handler getRemoveButtonHandler()
    {
        return _removeItemHandler;
    }

    @Override
    protected void setInputMode(PageItemModel pageItemModel, boolean forcePageMenu)
    {
        if (_drawerLayout != null)
        {
            // unlock the drawer if it is locked
            if (_drawerLayout.getDrawerLockMode(Gravity.LEFT) != 0)
            {
                _drawerLayout.setDrawerLockMode(0);
                _settingsManager.setDrawerLockMode(0);
            }
        }

        if (_state == -1)
        {
            _waitForPageItemModel = pageItemModel;
        }
        else
        {
            if (pageItemModel == null || !(pageItemModel.type == 7 || pageItemModel.type == 8 || pageItemModel.type == 10 || pageItemModel.type == 13))
            {
                if (_messageHandler != null)
                {
                    if (pageItemModel != null && _currentFragment != null)
                    {
                        PageItemModel model = _currentFragment.getModel();
                        if (model != null)
                        {
                            if (_state == 1 && model.id.contentEquals(pageItemModel.id))
                            {
                                setInputMode(null);
                                return;
                            }
                        }
                    }

                    // In state 1 the new item is highlighted at once; from state 0 the highlight
                    // is cleared and the item is kept in _waitForPageItemModel.
                    if (_state == 1)
                    {
                        selectMenuItem(pageItemModel);
                    }
                    else
                    {
                        selectMenuItem(null);
                        if (pageItemModel != null)
                        {
                            _waitForPageItemModel = pageItemModel;
                        }
                    }

                    Message message;
                    if (pageItemModel != null)
                    {
                        boolean lock = true;
                        if (pageItemModel.type == 1)
                        {
                            // Bit 2 of the marker type selects delta entry, but marker 0 is still
                            // entered as an absolute frequency because the other markers are
                            // measured from it. For example, marker type 3 with id "2" opens the
                            // delta fragment, while id "0" opens the plain one.
                            if ((_settingsManager.getMarkerType() & 2) != 0 && !pageItemModel.id.contentEquals("0"))
                            {
                                _markerDeltaFrequencyInputFragment.setModel(pageItemModel);
                                changeInputFragment(_markerDeltaFrequencyInputFragment);
                            }
                            else
                            {
                                _markerFrequencyInputFragment.setModel(pageItemModel);
                                changeInputFragment(_markerFrequencyInputFragment);
                            }
                        }
                        else if (pageItemModel.type == 2)
                        {
                            _amplitudeInputFragment.setModel(pageItemModel);
                            changeInputFragment(_amplitudeInputFragment);
                        }
                        else if (pageItemModel.type == 3)
                        {
                            _amplitudeStepInputFragment.setModel(pageItemModel);
                            changeInputFragment(_amplitudeStepInputFragment);
                        }
                        else if (pageItemModel.type == 11)
                        {
                            _colorInputFragment.setModel(pageItemModel);
                            changeInputFragment(_colorInputFragment);
                        }
                        else
                        {
                            // Types without an input fragment here leave the drawer unlocked but
                            // still move _state to 1 below.
                            lock = false;
                        }

                        if (lock)
                        {
                            if (_drawerLayout != null)
                            {
                                // While a marker, amplitude, amplitude-step or color input is open
                                // the drawer is held in lock mode 2, mirrored in the settings
                                // manager; the start of this method resets both to 0.
                                _drawerLayout.setDrawerLockMode(2);
                                _settingsManager.setDrawerLockMode(2);
                            }
                        }

                        // Already in input mode: only the fragment changed, so no mode message is
                        // sent.
                        if (_state == 1)
                        {
                            return;
                        }

                        _state = 1;
                        message = _messageHandler.obtainMessage(3);
                    }
                    else
                    {
                        // Already on the page, so there is no change to announce.
                        if (_state == 0)
                        {
                            return;
                        }

                        _state = 0;
                        if (forcePageMenu)
                        {
                            message = _messageHandler.obtainMessage(2);
                        }
                        else
                        {
                            message = _messageHandler.obtainMessage(1);
                        }
                    }

                    // Each mode message carries an empty bundle; only the message code tells the
                    // receiver which mode to show.
                    com.talnelia.ssa.lib.events.Bundle bundle = new com.talnelia.ssa.lib.events.Bundle();
                    message.setData(bundle);
                    _messageHandler.sendMessage(message);

                    _inputLayout.setVisibility(View.GONE);
                }
            }
            else
            {
                // These types reset to state 0 and send message 1 even when already in state 0.
                _state = 0;
                Message message = _messageHandler.obtainMessage(1);
                com.talnelia.ssa.lib.events.Bundle bundle = new com.talnelia.ssa.lib.events.Bundle();
                message.setData(bundle);
                _messageHandler.sendMessage(message);

                _inputLayout.setVisibility(View.GONE);

                selectMenuItem(pageItemModel);
            }
        }
    }

    /**
     * Removes the marker with this id, then rebuilds the rows, leaves input mode and refreshes the
     * values. An unknown id only switches the input area to the base frequency fragment and leaves
     * the markers as they are.
     */
    private void removeMarker(int markerId)
    {
        Marker marker = _settingsManager.getMarkerById(markerId);
        if (marker == null)
        {
            changeInputFragment(_frequencyInputFragment);
        }
        else
        {
            _settingsManager.removeMarker(marker);
            updateMarkers();
            setInputMode(null);
            update();
        }
    }

    @Override
    public void update()
    {
        if (_pageItemsLayout != null)
        {
            updateItemVisible();

            updateMarkers();

            for (int index = 0; index < _pageItemsLayout.getChildCount(); index++)
            {
                View view = _pageItemsLayout.getChildAt(index);
                if (view.getClass().equals(MarkerMenuItem.class))
                {
                    LabelValueMenuItem item = (LabelValueMenuItem)view;
                    item.update();
                }
            }
        }
    }

    @Override
    protected PageItemModel getParamModel(String paramName)
    {
        PageItemModel pageItemModel = null;
        // The loop stops at the first match, so with duplicate ids the earliest item wins.
        for (int index = 0; index < model.items.size() && pageItemModel == null; index++)
        {
            PageItemModel item = model.items.get(index);
            if (item.id.contentEquals(paramName))
            {
                pageItemModel = item;
            }
        }

        if (pageItemModel == null)
        {
            int markerId = Integer.parseInt(paramName);
            String title = "Marker " + Integer.toString(markerId + 1);

            pageItemModel = new PageItemModel();
            pageItemModel.title = title;
            pageItemModel.id = paramName;
            pageItemModel.type = 1;
        }

        return pageItemModel;
    }

    @Override
    protected void selectMenuItem(PageItemModel pageItemModel)
    {
        if (_pageItemsLayout != null)
        {
            for (int index = 0; index < _pageItemsLayout.getChildCount(); index++)
            {
                View child = _pageItemsLayout.getChildAt(index);
                if (child.getClass().equals(FrequencyLabelValueMenuItem.class) || child.getClass().equals(AmplitudeLabelValueMenuItem.class) || child.getClass().equals(BooleanMenuItem.class) || child.getClass().equals(MarkerMenuItem.class))
                {
                    LabelValueMenuItem item = (LabelValueMenuItem)child;
                    item.setSelected(pageItemModel != null && item.getModel().id.contentEquals(pageItemModel.id));

                    if (_pageItemsScrollView != null && item.getSelected())
                    {
                        Rect scrollBounds = new Rect();
                        _pageItemsScrollView.getHitRect(scrollBounds);
                        // getLocalVisibleRect returns false only when no part of the row is
                        // visible, so partly visible rows are left where they are.
                        if (!child.getLocalVisibleRect(scrollBounds))
                        {
                            final View view = child;
                            // The scroll is posted so it runs after pending layout, when getTop
                            // and getBottom hold the row's placed position.
                            _pageItemsScrollView.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    final int top = view.getTop();
                                    final int bot = view.getBottom();
                                    final int sh = _pageItemsScrollView.getHeight();
                                    // Centers the row in the viewport. For example, top 900,
                                    // bottom 1000 and height 400 give (1900 - 400) / 2 = 750, so
                                    // the row's midpoint 950 sits 200 px into the 400 px viewport.
                                    _pageItemsScrollView.scrollTo(0, (top + bot - sh) / 2);
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Chooses a marker by numeric id from outside the menu; forcePageMenu only matters if the call
     * closes input mode, where it picks message 2 over 1. Because setInputMode toggles, choosing
     * the marker already being edited closes its input, and the row is then highlighted again
     * anyway.
     */
    public void selectMarker(int markerId)
    {
        PageItemModel pageItemModel = getParamModel(Integer.toString(markerId));
        setInputMode(pageItemModel, true);
        selectMenuItem(pageItemModel);
    }

    /**
     * Rebuilds the list on the UI thread: base components first, then one row per marker, unless
     * an automatic marker mode is on, markers are hidden, or program mode is 1. The settings
     * manager's context must be an Activity; otherwise the cast fails and the exception is only
     * logged.
     */
    public void updateMarkers()
    {
        if (_settingsManager != null && _settingsManager.getContext() != null)
        {
            try
            {
                Activity mainActivity = (Activity)_settingsManager.getContext();
                if (mainActivity != null)
                {
                    mainActivity.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            try
                            {
                                if (_pageItemsLayout != null)
                                {
                                    PageItemModel pageItemModel = null;
                                    // The item being edited is remembered before the rows are
                                    // removed, so its highlight can be restored on the new rows.
                                    if (_state == 1 && _currentFragment != null)
                                    {
                                        pageItemModel = _currentFragment.getModel();
                                    }

                                    // Clearing the layout and re-adding the base components keeps
                                    // their order and drops the old marker rows, which are
                                    // recreated below.
                                    _pageItemsLayout.removeAllViews();

                                    for (int index = 0; index < _components.size(); index++)
                                    {
                                        View view = _components.get(index);
                                        if (view != null)
                                        {
                                            _pageItemsLayout.addView(view);
                                        }
                                    }

                                    if (canEditsMarkers())
                                    {
                                        // marker
                                        int programMode = ProgramModeManager.getInstance().getProgramMode();
                                        if (_settingsManager.getShowMarkers() && programMode != 1)
                                        {
                                            int markerId = _settingsManager.getMinMarkerId();
                                            // Integer.MAX_VALUE ends the id sequence; the next id
                                            // is fetched before the row is built, so the loop
                                            // moves on after each marker.
                                            while (markerId != Integer.MAX_VALUE)
                                            {
                                                Marker marker = _settingsManager.getMarkerById(markerId);
                                                markerId = _settingsManager.getNextMarkerId(markerId);

                                                String title = "Marker " + Integer.toString(marker.id + 1);

                                                PageItemModel itemModel = new PageItemModel();
                                                itemModel.title = title;
                                                itemModel.id = Integer.toString(marker.id);
                                                itemModel.type = 1;

                                                createComponent(itemModel, marker);
                                            }

                                            // Restores the highlight on the new row with the same
                                            // id; null clears every highlight.
                                            selectMenuItem(pageItemModel);
                                        }
                                    }
                                }
                            }
                            catch (Exception e) { }
                        }
                    });
                }
            }
            catch (Exception e)
            {
                Log.i(TAG, e.toString());
            }
        }
    }

    private boolean canEditsMarkers()
    {
        // Markers can be edited only when auto peak, auto signal track and auto multi-peak are all
        // off; otherwise no marker rows are listed.
        return !_settingsManager.getAutoPeak() && !_settingsManager.getAutoSignalTrack() && !_settingsManager.getAutoMultiPeak();
    }

    @Override
    protected void removeMarkersItem()
    {
        // The rows are rebuilt after the base class's removal so they match the remaining markers.
        super.removeMarkersItem();
        updateMarkers();
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        // Every click rewrites the flag, so it stays set only until another view is clicked; the
        // exact class check excludes subclasses of RemoveMenuButton.
        _removeAll = v.getClass().equals(RemoveMenuButton.class);
    }







    // ****************************************************************************************************************************************************************
    // interface
    // ****************************************************************************************************************************************************************

    private final Handler _setMarkerInputModeHandler = new Handler(new Handler.Callback()
    {
        // Handles taps from marker rows, which name their marker in "ParamName". Code 0 opens the
        // row's frequency input, or closes it when that marker is already being edited. Code 1 is
        // a two-step remove: the first press shows the remove fragment for the row, and a second
        // press while it is showing removes the marker held in that fragment's model.
        public boolean handleMessage(Message message)
        {
            String paramName = message.getData().getString("ParamName");
            PageItemModel pageItemModel = getParamModel(paramName);
            if (pageItemModel != null)
            {
                switch (message.what)
                {
                    case 0:
                    {
                        setInputMode((_state == 1 && _currentFragment != null && _currentFragment.getModel() != null && _currentFragment.getModel().id.equals(pageItemModel.id) ? null : pageItemModel));
                        break;
                    }

                    case 1:
                    {
                        if (_currentFragment.getClass().equals(RemoveFragment.class))
                        {
                            // The id comes from the remove fragment's model, so the marker removed
                            // is the one that fragment was opened for, not necessarily the row
                            // just pressed.
                            removeMarker(Integer.parseInt(_removeFragment.getModel().id));
                        }
                        else
                        {
                            _removeFragment.setModel(pageItemModel);
                            changeInputFragment(_removeFragment);
                        }
                        break;
                    }
                }
            }

            return true;
        }
    });

    private final Handler _setNewMarkerValueFragmentMessageHandler = new Handler(new Handler.Callback()
    {
        // Applies values confirmed in a marker input fragment under code 0. The three marker
        // display settings are stored through setNewValue and the rows are rebuilt; any other name
        // is treated as a new frequency for the marker currently being edited, after which markers
        // are re-sorted, the rows rebuilt and input mode left.
        public boolean handleMessage(Message message)
        {
            switch (message.what)
            {
                case 0:
                {
                    String newValue = message.getData().getString("NewValue");
                    String paramName = message.getData().getString("ParamName");

                    if (newValue != null && paramName != null)
                    {
                        if (paramName.contentEquals("MarkerViewStyle") || paramName.contentEquals("MarkerType") || paramName.contentEquals("MarkerBinding"))
                        {
                            int paramType = message.getData().getInt("ParamType");
                            // Empty strings skip storing the value, but the rows are still rebuilt
                            // below.
                            if (paramName.length() > 0 && newValue.length() > 0)
                            {
                                PageItemModel pageItemModel = getParamModel(paramName);
                                if (pageItemModel == null)
                                {
                                    break;
                                }
                                // message.what is 0 in this case, so the last argument is false.
                                setNewValue(paramName, newValue, paramType, (message.what == 1));
                            }

                            updateMarkers();
                        }
                        else
                        {
                            if (paramName.length() > 0 && newValue.length() > 0)
                            {
                                PageItemModel pageItemModel = getParamModel(paramName);
                                if (pageItemModel != null)
                                {
                                    if (_currentFragment != null)
                                    {
                                        PageItemModel model = _currentFragment.getModel();
                                        if (model != null)
                                        {
                                            // The marker comes from the open fragment's model id,
                                            // not from paramName.
                                            Marker marker = _settingsManager.getMarkerById(Integer.parseInt(model.id));
                                            if ((_settingsManager.getMarkerType() & 2) != 0)
                                            {
                                                if (marker.id != 0)
                                                {
                                                    // delta markers are placed relative to marker 0
                                                    Marker marker0 = _settingsManager.getMarkerById(0);
                                                    if (marker0 != null)
                                                    {
                                                        long freq0 = Util.virtualFrequencyToReal(_settingsManager, marker0.getFrequency());
                                                        // Delta entry: the value is scaled by the horizontal
                                                        // divider, rounded, and added to marker 0's real
                                                        // frequency. For example, with a divider of 1000,
                                                        // "2.5" adds 2500 to marker 0's real frequency
                                                        // before it is converted back to a virtual value.
                                                        freq0 += java.lang.Math.round(Double.parseDouble(newValue) * _settingsManager.getDivider(OrientationEnum.HORIZONTAL));
                                                        freq0 = Util.realFrequencyToVirtual(_settingsManager, freq0);
                                                        marker.setFrequency(freq0);
                                                    }
                                                }
                                                else
                                                {
                                                    // Marker 0 in delta mode takes the entered value as
                                                    // an absolute frequency; its old stored value is
                                                    // kept so the other markers can follow it.
                                                    long oldFreq = marker.getFrequency();
                                                    long freq = java.lang.Math.round(Double.parseDouble(newValue) * _settingsManager.getDivider(OrientationEnum.HORIZONTAL));
                                                    freq = Util.realFrequencyToVirtual(_settingsManager, freq);
                                                    marker.setFrequency(freq);

                                                    // move the other markers together with marker 0
                                                    ArrayList<Marker> markers = _settingsManager.getMarkers();
                                                    for (int index = 0; index < markers.size(); index++)
                                                    {
                                                        Marker m = markers.get(index);
                                                        if (m != null && m.id != 0)
                                                        {
                                                            // Each other marker's difference from marker 0's old
                                                            // stored frequency is added to marker 0's new real
                                                            // frequency and converted back, so the other markers
                                                            // shift together with marker 0.
                                                            long delta = m.getFrequency() - oldFreq;
                                                            long freq2 = Util.virtualFrequencyToReal(_settingsManager, marker.getFrequency()) + delta;
                                                            freq2 = Util.realFrequencyToVirtual(_settingsManager, freq2);
                                                            m.setFrequency(freq2);
                                                        }
                                                    }
                                                }
                                            }
                                            else
                                            {
                                                // Without delta mode, the entered value, scaled by
                                                // the divider and rounded, becomes the marker's
                                                // absolute frequency.
                                                long freq = java.lang.Math.round(Double.parseDouble(newValue) * _settingsManager.getDivider(OrientationEnum.HORIZONTAL));
                                                freq = Util.realFrequencyToVirtual(_settingsManager, freq);
                                                marker.setFrequency(freq);
                                            }

                                            // Markers are re-sorted after any frequency change,
                                            // before the rows are rebuilt and input mode is left.
                                            _settingsManager.sortMarkers();
                                            updateMarkers();
                                            setInputMode(null);
                                            update();
                                        }
                                    }
                                }
                            }
                        }
                    }

                    break;
                }
            }

            return true;
        }
    });

    // remove
    private final Handler _removeItemHandler = new Handler(new Handler.Callback()
    {
        // Code 0 performs a removal and code 1 abandons it. _removeAll chooses whether the base
        // removeItem runs or only the marker in the remove fragment's model is removed, and the
        // flag is cleared once a remove-all is handled either way.
        public boolean handleMessage(Message message)
        {
            switch (message.what)
            {
                case 0:
                {
                    if (_removeAll)
                    {
                        removeItem();
                        _removeAll = false;
                    }
                    else
                    {
                        if (_removeFragment != null)
                        {
                            PageItemModel removeModel = _removeFragment.getModel();
                            if (removeModel != null)
                            {
                                removeMarker(Integer.parseInt(removeModel.id));
                            }
                        }
                    }
                    break;
                }

                case 1:
                {
                    if (_removeAll)
                    {
                        // Abandoning a remove-all clears the highlight and returns to the page.
                        selectMenuItem(null);
                        setInputMode(null);
                        _removeAll = false;
                    }
                    else
                    {
                        // restore frequency input fragment
                        changeInputFragment(_frequencyInputFragment);
                    }
                    break;
                }
            }

            return true;
        }
    });
}
