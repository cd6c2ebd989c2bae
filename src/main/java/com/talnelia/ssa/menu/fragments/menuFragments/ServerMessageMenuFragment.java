/*
 * A menu page that lists server messages below the page's own items and keeps that list in step
 * with ServerRequestManager. The constructor that takes a settings manager registers
 * _serverMessageRefreshedHandler with the request manager, and a message with what 7 on that
 * handler rebuilds the list on the UI thread. onCreateView first shows whatever messages are
 * already held and then asks for a refresh; the refresh button asks again, passing true. Each
 * message becomes a type-35 item whose model id is the message id, and getParamModel builds the
 * same kind of model for any id not found among the page items.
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
import com.talnelia.ssa.lib.entries.ServerMessage;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.managers.ServerRequestManager;
import com.talnelia.ssa.lib.menu.models.PageItemModel;
import com.talnelia.ssa.managers.AndroidSettingsManager;
import com.talnelia.ssa.menu.fragments.menuItems.BackMenuImageButton;
import com.talnelia.ssa.menu.fragments.menuItems.FragmentMenuButton;
import com.talnelia.ssa.menu.fragments.menuItems.MenuButton;
import com.talnelia.ssa.menu.fragments.menuItems.RefreshMessagesMenuButton;
import com.talnelia.ssa.menu.fragments.menuItems.RemoveMenuButton;
import com.talnelia.ssa.menu.fragments.menuItems.ServerMessageMenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.TextInputMenuItem;

import java.util.ArrayList;

public class ServerMessageMenuFragment extends MenuFragment {
    /**
     * Set only when createComponent meets a type-34 model, so it stays null on pages without one.
     */
    private RefreshMessagesMenuButton _refreshMessagesMenuButton;

    /**
     * This constructor leaves _settingsManager unset and registers no handler, so
     * updateMessageList returns without doing anything.
     */
    public ServerMessageMenuFragment() {
    }

    @SuppressLint("ValidFragment")
    public ServerMessageMenuFragment(AndroidSettingsManager settingsManager) {
        super();

        _settingsManager = settingsManager;
        // The handler is a field initialised before this body runs, so it is already non-null
        // here.
        ServerRequestManager.instance().initServerMessageHandler(_serverMessageRefreshedHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Shows any messages already held, so the page is not empty while the refresh below is
        // pending.
        updateMessageList();
        update();

        ServerRequestManager.instance().refreshMessages();

        return view;
    }

    @Override
    protected View createComponent(PageItemModel model) {
        View result = null;
        // 34: refresh messages button
        if (model.type == 34) {
            _refreshMessagesMenuButton = new RefreshMessagesMenuButton(_context);
            _refreshMessagesMenuButton.model = model;
            _refreshMessagesMenuButton.setText(model.title);
            _refreshMessagesMenuButton.setOnClickListener(this);

            _refreshMessagesMenuButton.setTextSize(_resources.getDimension(R.dimen.menu_button_text_size));
            _refreshMessagesMenuButton.setPadding(0,
                    (int)(_resources.getDimension(R.dimen.menu_button_padding)),
                    0,
                    (int)(_resources.getDimension(R.dimen.menu_button_padding)));
            _refreshMessagesMenuButton.setAllCaps(false);
            // The font asset is loaded again on each call, using the name stored in a string
            // resource.
            Typeface typeface = Typeface.createFromAsset(_resources.getAssets(), _resources.getString(R.string.menu_button_label_font));
            _refreshMessagesMenuButton.setTypeface(typeface);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = (int)_resources.getDimension(R.dimen.menu_button_margins_left);
            params.topMargin = (int)_resources.getDimension(R.dimen.menu_button_margins_top);
            params.rightMargin = (int)_resources.getDimension(R.dimen.menu_button_margins_right);
            params.bottomMargin = (int)_resources.getDimension(R.dimen.menu_button_margins_bottom);
            _pageItemsLayout.addView(_refreshMessagesMenuButton, params);

            result = _refreshMessagesMenuButton;
        } else {
            result = super.createComponent(model);
        }

        return result;
    }

    /**
     * Overload used only for message items: type 35 builds a ServerMessageMenuItem bound to the
     * given message, and any other type falls back to the one-argument version, which ignores
     * serverMessage.
     */
    private View createComponent(PageItemModel model, ServerMessage serverMessage) {
        View result;
        // 35: server message item
        if (model.type == 35) {
            ServerMessageMenuItem menuItem = new ServerMessageMenuItem(_context);
            result = menuItem;
            menuItem.setSettingsManager(_settingsManager);
            menuItem.setModel(model);
            menuItem.initInputModeCallback(_setInputModeHandler);
            menuItem.setServerMessage(serverMessage);
            menuItem.create();
            // New items start unselected; updateMessageList restores the previous selection once
            // every item has been added.
            menuItem.setSelected(false);

            _pageItemsLayout.addView(result);
        } else {
            result = createComponent(model);
        }

        return result;
    }

    /**
     * Rebuilds the page on the UI thread. It notes the current model when _state is 1, clears the
     * layout, re-adds the non-null _components, appends one item per message and then reselects
     * the noted model. It does nothing if the layout or the settings manager is not set yet.
     */
    private void updateMessageList() {
        if (_pageItemsLayout != null && _settingsManager != null) {
            Activity activity = (Activity) _settingsManager.getContext();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PageItemModel currentModel = null;
                        if (_state == 1 && _currentFragment != null) {
                            currentModel = _currentFragment.getModel();
                        }

                        // Clearing and re-adding only _components drops the message items from the
                        // previous rebuild, so repeated refreshes do not stack duplicates.
                        _pageItemsLayout.removeAllViews();
                        for (int i = 0; i < _components.size(); i++) {
                            View component = _components.get(i);
                            if (component != null) {
                                _pageItemsLayout.addView(component);
                            }
                        }

                        ArrayList<ServerMessage> serverMessages = ServerRequestManager.instance().getServerMessages();
                        // With no message list, only the fixed items are shown, but the earlier
                        // selection is still restored.
                        if (serverMessages == null) {
                            selectMenuItem(currentModel);
                        } else {
                            for (int i = 0; i < serverMessages.size(); i++) {
                                ServerMessage serverMessage = serverMessages.get(i);
                                PageItemModel model = new PageItemModel();
                                // The id is the message id as text, e.g. 12 becomes "12", which
                                // getParamModel later receives as modelId.
                                model.id = String.valueOf(serverMessage.id);
                                model.type = 35;
                                createComponent(model, serverMessage);
                            }

                            selectMenuItem(currentModel);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected PageItemModel getParamModel(String modelId) {
        PageItemModel model = null;

        for (int i = 0; i < this.model.items.size() && model == null; i++) {
            PageItemModel item = this.model.items.get(i);
            if (item.id.contentEquals(modelId)) {
                model = item;
            }
        }

        if (model == null) {
            model = new PageItemModel();
            model.id = modelId;
            model.type = 35;
        }

        return model;
    }

    @Override
    protected void onMenuItemSelected(PageItemModel model) {
        super.onMenuItemSelected(model);
        // After the base handling, the server is told to update its messages.
        ServerRequestManager.instance().sendUpdateServerMessages();
    }

    @Override
    public void onClick(View v) {
        if (v.getClass().equals(MenuButton.class)) {
            MenuButton button = (MenuButton)v;
            // While _state is 1, input mode is left first and the target is stored in
            // _waitForJumpTo with _state set to 3, rather than jumping at once.
            if (_state == 1) {
                setInputMode(null, true);
                _waitForJumpTo = button.model.onClick;
                _state = 3;
            } else {
                jumpTo(button.model.onClick);
            }
        } else if (v.getClass().equals(BackMenuImageButton.class)) {
            BackMenuImageButton backButton = (BackMenuImageButton)v;
            // Back jumps to the root only outside state 1 with nothing selected; otherwise it only
            // clears input mode.
            if (_state != 1 && !hasSelectedMenuItems()) {
                jumpTo(backButton.model.root);
            } else {
                setInputMode(null);
            }
        } else if (v.getClass().equals(RemoveMenuButton.class)) {
            setRemoveMode();
        } else if (v.getClass().equals(FragmentMenuButton.class)) {
            FragmentMenuButton menuButton = (FragmentMenuButton)v;
            sendMessage(menuButton.model.onClick);
        } else if (v.getClass().equals(TextInputMenuItem.class)) {
            TextInputMenuItem menuItem = (TextInputMenuItem)v;
            setInputMode(menuItem.getModel());
        } else if (v.getClass().equals(RefreshMessagesMenuButton.class)) {
            ServerRequestManager.instance().refreshMessages(true);
        } else {
            setInputMode(null);
        }
    }

    private final Handler _serverMessageRefreshedHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // 7: server messages refreshed
                case 7:
                    updateMessageList();
                    break;
            }

            // Returns true for every message; any what other than 7 is ignored.
            return true;
        }
    });
}
