/*
 * Base queue entry for a device command, holding its text parts, timing, the collected response
 * lines and a handler fixed at construction.
 */
package com.talnelia.ssa.lib.managers.dataManager.data;

import com.talnelia.ssa.lib.data.ObjectListItem;
import com.talnelia.ssa.lib.events.Handler;

import java.util.ArrayList;

public class CommandListItem extends ObjectListItem {
    public String header;
    public String request;
    public String secret;
    public int deviceType;
    public long sendTime;
    /**
     * The stream removal condition keeps a stream item while this is true, so an item still
     * receiving its response survives removeStreamCommands.
     */
    public boolean inResponseReceiving = false;
    public long lastResponseTime;
    public ArrayList<String> response = new ArrayList<>();
    public int loopCounter = 0;
    private final Handler _completeHandler;

    public CommandListItem(Handler completeHandler) {
        _completeHandler = completeHandler;
    }

    public Handler getCompleteHandler() {
        return _completeHandler;
    }
}
