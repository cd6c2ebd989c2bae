/*
 * Base view for menu tree items: a LinearLayout that handles its own clicks and reports them to a
 * Handler as typed messages carrying the model id. setSettingsManager supplies the context and
 * resources that subclasses read when building views. initInputModeCallback sets the handler that
 * clicks report to. Selection is stored in _isSelected and shown by swapping the border drawable.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.events.Bundle;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.menu.models.PageItemModel;
import com.talnelia.ssa.managers.AndroidSettingsManager;

/*
 * Base class for menu item from menu tree
 */
public class MenuItem extends LinearLayout implements View.OnClickListener
{
    // Message types for input mode callback
    public static final int MESSAGE_INPUT_MODE = 0;
    /**
     * Message codes sent through _inputModeCallback; for each code, the model id travels in the
     * message bundle under PARAM_NAME.
     */
    public static final int MESSAGE_REMOVE_MODE = 1;
    public static final int MESSAGE_CLOSE_INPUT = 2;
    public static final int MESSAGE_CLOSE_MENU = 3;
    public static final int MESSAGE_UPDATE_MODE = 4;
    public static final int MESSAGE_MAIN_MODE = 5;
    public static final int MESSAGE_SELECT_ITEM_MODE = 6;

    // Message parameter names
    public static final String PARAM_NAME = "ParamName";

    // Settings manager
    protected AndroidSettingsManager _settingsManager;

    // Resources
    protected Resources _resources;
    /**
     * Taken from the settings manager rather than from the view's own context; it is null when the
     * manager or its context is null.
     */
    protected Context _context;

    protected Handler _inputModeCallback;
    protected Handler _setNewValueFragmentMessageCallback;

    protected boolean _coloredBackgrounds = false;
    /**
     * Starts false and is changed by setSelected; getSelected unboxes it.
     */
    protected Boolean _isSelected = false;

    protected PageItemModel _model;

    public MenuItem(Context context)
    {
        super(context);
    }

    /*
     * Init settings manager
     */
    public void setSettingsManager(AndroidSettingsManager manager)
    {
        _settingsManager = manager;

        // A null manager clears both the context and the resources, so subclasses that check them
        // skip building views.
        if (_settingsManager == null)
        {
            _resources = null;
            _context = null;
        }
        else
        {
            // Resources are derived from this context, so both are null together when the manager
            // has no context.
            _context = _settingsManager.getContext();

            if (_context == null)
                _resources = null;
            else
                _resources = _context.getResources();
        }
    }

    /*
     * Set model
     */
    public void setModel(PageItemModel model)
    {
        _model = model;
    }

    /*
     * Get model
     */
    public PageItemModel getModel()
    {
        return _model;
    }

    /*
     * Init input mode callback
     */
    public void initInputModeCallback(Handler inputModeCallback)
    {
        _inputModeCallback = inputModeCallback;
    }

    /*
     * Create layout
     */
    public void create()
    {
        this.setOnClickListener(this);
    }

    /*
     * Set status selected
     */
    @Override
    public void setSelected(boolean selected)
    {
        _isSelected = selected;

        // border_selected marks the chosen item, and border restores the normal look.
        if (_isSelected)
        {
            setBackgroundResource(R.drawable.border_selected);
        }
        else
        {
            setBackgroundResource(R.drawable.border);
        }
    }

    /*
     * Get selected
     */
    public boolean getSelected()
    {
        return _isSelected;
    }

    /*
     * Update content and params
     */
    public void update()
    {

    }

    /*
     * Click handler
     */
    @Override
    public void onClick(View view)
    {
        // The default click sends MESSAGE_INPUT_MODE with the model id; without a handler or a
        // model the click is ignored.
        if (_inputModeCallback != null && _model != null)
        {
            Message msg = _inputModeCallback.obtainMessage(MESSAGE_INPUT_MODE);
            Bundle b = new Bundle();
            b.putString(PARAM_NAME, _model.id);
            msg.setData(b);
            _inputModeCallback.sendMessage(msg);
        }
    }

    /*
     * Init new value callback
     */
    public void initSetNewValueFragmentMessageCallback(Handler setNewValueFragmentMessageCallback)
    {
        _setNewValueFragmentMessageCallback = setNewValueFragmentMessageCallback;
    }

    /*
     * Convert dip to pix
     */
    protected int dpToPx(int dp)
    {
        float density = getResources().getDisplayMetrics().density;

        // Adding 0.5 before the int cast rounds to the nearest pixel: 12 dp at density 1.5 gives
        // 18.5, which becomes 18, and at density 2 it gives 24.5, which becomes 24.
        return (int)((float)dp * density + 0.5f);
    }
}
