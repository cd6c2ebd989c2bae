/*
 * Lists store features: the static items from the page model are followed by one FeatureMenuItem
 * for each available feature in the settings manager's list. The list is rebuilt on the UI thread
 * when the view is created and whenever either settings event fires, keeping the selected item
 * when the page is in state 1. While the view exists, the page asks the settings manager to keep
 * trial counts updated. Clicks are routed by the exact class of the clicked view to navigation,
 * input-mode or remove-mode actions.
 */
package com.talnelia.ssa.menu.fragments.menuFragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnelia.ssa.lib.entries.FeatureModel;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.menu.models.PageItemModel;
import com.talnelia.ssa.managers.AndroidSettingsManager;
import com.talnelia.ssa.menu.fragments.menuItems.BackMenuImageButton;
import com.talnelia.ssa.menu.fragments.menuItems.FeatureMenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.FragmentMenuButton;
import com.talnelia.ssa.menu.fragments.menuItems.MenuButton;
import com.talnelia.ssa.menu.fragments.menuItems.RemoveMenuButton;
import com.talnelia.ssa.menu.fragments.menuItems.TextInputMenuItem;

import java.util.ArrayList;

public class FeaturesStoreMenuFragment extends MenuFragment {

    public FeaturesStoreMenuFragment() {}

    /**
     * Only this constructor registers the two refresh handlers; the no-argument constructor sets
     * nothing.
     */
    @SuppressLint("ValidFragment")
    public FeaturesStoreMenuFragment(AndroidSettingsManager settingsManager) {
        _settingsManager = settingsManager;
        // Field initializers run before this body, so the handlers registered here are already
        // non-null.
        _settingsManager.addFeaturesListCommitEventHandler(_featuresListRefreshedHandler);
        _settingsManager.addFeaturesTrialLeftUpdatedEventHandler(_featuresTrialLeftUpdatedEventHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        updateFeaturesList();
        update();

        // Trial-left updates are requested only while the view exists; onDestroyView turns the
        // request off again.
        _settingsManager.setNeedUpdateFeaturesTrialLeft(true);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _settingsManager.setNeedUpdateFeaturesTrialLeft(false);
    }

    @Override
    public void onClick(View v) {
        // Matching uses the exact class, so a subclass of one of these button types falls through
        // to the final else.
        if (v.getClass().equals(MenuButton.class)) {
            MenuButton button = (MenuButton) v;
            // In state 1 the jump is deferred: input mode is left with setInputMode(null, true),
            // the target is saved in _waitForJumpTo and the state becomes 3.
            if (_state == 1) {
                setInputMode(null, true);
                _waitForJumpTo = button.model.onClick;
                _state = 3;
            } else {
                jumpTo(button.model.onClick);
            }
        } else if (v.getClass().equals(BackMenuImageButton.class)) {
            BackMenuImageButton button = (BackMenuImageButton) v;
            // Back goes to the root page only when the state is not 1 and no items are selected;
            // otherwise it just leaves input mode.
            if ((_state != 1) && (!hasSelectedMenuItems())) {
                jumpTo(button.model.root);
            } else {
                setInputMode(null);
            }
        } else if (v.getClass().equals(RemoveMenuButton.class)) {
            setRemoveMode();
        } else if (v.getClass().equals(FragmentMenuButton.class)) {
            FragmentMenuButton button = (FragmentMenuButton) v;
            sendMessage(button.model.onClick);
        } else if (v.getClass().equals(TextInputMenuItem.class)) {
            TextInputMenuItem menuItem = (TextInputMenuItem) v;
            setInputMode(menuItem.getModel());
        } else {
            setInputMode(null);
        }
    }

    protected View createComponent(PageItemModel itemModel, FeatureModel featureModel) {
        View result;

        // Item type 56 is a feature entry
        if (itemModel.type == 56) {
            // Feature items are added to the layout but not to _components, so each rebuild
            // creates them again from the current feature list.
            FeatureMenuItem newItem = new FeatureMenuItem(_context);
            result = newItem;

            newItem.setSettingsManager(_settingsManager);
            newItem.setModel(itemModel);
            newItem.initInputModeCallback(_setInputModeHandler);
            newItem.setFeatureModel(featureModel);
            newItem.create();

            newItem.setSelected(false);

            _pageItemsLayout.addView(newItem);
        } else {
            // Other item types use the base class's component creation.
            result = createComponent(itemModel);
        }

        return result;
    }

    public void updateFeaturesList() {
        // Does nothing before the view exists; the rebuild runs on the UI thread through the
        // activity taken from the settings manager's context.
        if (_pageItemsLayout != null) {
            Activity activity = (Activity) _settingsManager.getContext();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PageItemModel selectedPageItemModel = null;
                        // The current selection's model is kept only in state 1, so it can be
                        // selected again after the views are replaced; in other states null is
                        // passed to selectMenuItem.
                        if (_state == 1) {
                            if (_currentFragment != null) {
                                selectedPageItemModel = _currentFragment.getModel();
                            }
                        }

                        // Static components are re-added in their stored order, skipping null
                        // entries.
                        _pageItemsLayout.removeAllViews();
                        for (int i = 0; i < _components.size(); i++) {
                            View component = _components.get(i);
                            if (component != null) {
                                _pageItemsLayout.addView(component);
                            }
                        }

                        ArrayList<FeatureModel> featuresList = _settingsManager.getFeaturesList();
                        if (featuresList == null) {
                            selectMenuItem(selectedPageItemModel);
                        } else {
                            for (int i = 0; i < featuresList.size(); i++) {
                                FeatureModel featureModel = featuresList.get(i);
                                // Features not marked available get no item; each shown item's id
                                // is the feature id as text, so feature id 4 gives item id "4".
                                if (featureModel.featureAvailable) {
                                    PageItemModel pageItemModel = new PageItemModel();
                                    pageItemModel.id = String.valueOf(featureModel.id);
                                    pageItemModel.type = 56;
                                    createComponent(pageItemModel, featureModel);
                                }
                            }
                            selectMenuItem(selectedPageItemModel);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected PageItemModel getParamModel(String itemName) {
        PageItemModel paramModel = null;
        // The search stops at the first item whose id matches.
        for (int i = 0; (i < model.items.size()) && (paramModel == null); i++) {
            PageItemModel paramItemModel = model.items.get(i);
            if (paramItemModel.id.contentEquals(itemName)) {
                paramModel = paramItemModel;
            }
        }

        // An id not among the static items is treated as a feature: "4" missing from model.items
        // gives a new model with id "4" and type 56.
        if (paramModel == null) {
            paramModel = new PageItemModel();
            paramModel.id = itemName;
            paramModel.type = 56;
        }

        return paramModel;
    }

    @Override
    protected void onMenuItemSelected(PageItemModel selectedPageItemModel) {
        super.onMenuItemSelected(selectedPageItemModel);
    }

    @Override
    public int getVisibleItemsCount() {
        // Device type 0 uses the base count. Otherwise a count of 0 triggers a list refresh, and
        // the count read after that call plus one is returned, so 3 visible components give 4.
        if (_settingsManager.getDeviceType(false) == 0) {
            return super.getVisibleItemsCount();
        } else {
            if (_visibleComponentCount == 0) {
                updateFeaturesList();
            }
            return _visibleComponentCount + 1;
        }
    }

    /**
     * Both handlers only rebuild the feature list and return true.
     */
    protected Handler _featuresListRefreshedHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            updateFeaturesList();
            return true;
        }
    });

    protected Handler _featuresTrialLeftUpdatedEventHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            updateFeaturesList();
            return true;
        }
    });
}
