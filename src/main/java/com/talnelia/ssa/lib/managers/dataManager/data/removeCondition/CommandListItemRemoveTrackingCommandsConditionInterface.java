/*
 * Decides whether a command list item should be removed. It matches when the item's header equals
 * either of two tracking command headers looked up from the string manager.
 */
package com.talnelia.ssa.lib.managers.dataManager.data.removeCondition;

import com.talnelia.ssa.lib.managers.StringManager;
import com.talnelia.ssa.lib.managers.dataManager.data.CommandListItem;

public class CommandListItemRemoveTrackingCommandsConditionInterface implements ICommandListItemRemoveConditionInterface{
	@Override
	public boolean needRemove(CommandListItem item)
	{
		// The comparison is exact and case-sensitive, with no trimming.
		return (item.header.contentEquals(StringManager.instance().getString("scan_next_tracking_point_command_header")) || item.header.contentEquals(StringManager.instance().getString("set_next_tracking_point_frequency_command_header"))); 
	}
}
