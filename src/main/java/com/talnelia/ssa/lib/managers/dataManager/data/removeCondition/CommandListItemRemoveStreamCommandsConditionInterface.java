/*
 * Removal test that picks stream items which are not in the middle of receiving a response;
 * CommandList uses it to drop pending stream commands.
 */
package com.talnelia.ssa.lib.managers.dataManager.data.removeCondition;

import com.talnelia.ssa.lib.managers.dataManager.data.CommandListItem;
import com.talnelia.ssa.lib.managers.dataManager.data.StreamCommandListItem;

public class CommandListItemRemoveStreamCommandsConditionInterface implements ICommandListItemRemoveConditionInterface {
    @Override
    public boolean needRemove(CommandListItem commandListItem) {
        boolean result = false;
        // This is an exact class comparison, so a subclass of StreamCommandListItem is never
        // selected.
        if (commandListItem.getClass() == StreamCommandListItem.class) {
            StreamCommandListItem streamCommandListItem = (StreamCommandListItem) commandListItem;
            if (!streamCommandListItem.inResponseReceiving)
                result = true;
        }
        return result;
    }
}
