/*
 * Shows a Remove and a Cancel button and turns a click on either into a message for the handler
 * given through setRemoveItemHandler, carrying the page model id under ITEM_ID. Subclasses may
 * inflate another layout, but they must assign _removeButton and _cancelButton and use the same
 * button ids, because onClick matches on those ids.
 */
package com.talnelia.ssa.menu.fragments.inputsFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;

/**
 * Fragment used to remove an existing item.
 */
public class RemoveFragment extends InputFragment implements View.OnClickListener {
    public static final String ITEM_ID = "ItemId";

    /**
     * Remove uses code 0 and cancel uses code 1; receivers tell the two buttons apart only by
     * these codes.
     */
    public static final int REMOVE_ITEM_MESSAGE = 0;
    public static final int CANCEL_REMOVING_ITEM_MESSAGE = 1;

    /**
     * Protected so that subclasses can bind them in their own onCreateView.
     */
    protected Button _removeButton;
    protected Button _cancelButton;

    private Handler _removeItemHandler;

    public void setRemoveItemHandler(Handler removeItemHandler) {
        _removeItemHandler = removeItemHandler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.menu_remove_item_fragment, container, false);

        _removeButton = v.findViewById(R.id.removeItemButton);
        _cancelButton = v.findViewById(R.id.cancelRemovingItemButton);

        _removeButton.setOnClickListener(this);
        _cancelButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View view) {
        // Without a handler, clicks are ignored.
        if (_removeItemHandler != null) {
            Message message = null;
            if (view.getId() == R.id.removeItemButton) {
                // Remove button was pressed
                message = _removeItemHandler.obtainMessage(REMOVE_ITEM_MESSAGE);
            } else if (view.getId() == R.id.cancelRemovingItemButton) {
                // Close button was pressed
                message = _removeItemHandler.obtainMessage(CANCEL_REMOVING_ITEM_MESSAGE);
            }

            if (message != null) {
                com.talnelia.ssa.lib.events.Bundle data = new com.talnelia.ssa.lib.events.Bundle();
                // With no page model the message goes out with an empty bundle and no ITEM_ID.
                if (_pageItemModel != null) {
                    data.putString(ITEM_ID, _pageItemModel.id);
                }
                message.setData(data);
                _removeItemHandler.sendMessage(message);
            }
        }
    }
}
