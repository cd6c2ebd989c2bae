/*
 * Orders server messages by descending sended value; neither argument may be null.
 */
package com.talnelia.ssa.utils;

import com.talnelia.ssa.entries.ServerMessage;

import java.util.Comparator;

public class ServerMessageComparator implements Comparator<ServerMessage> {
    @Override
    public int compare(ServerMessage object1, ServerMessage object2) {
        return object1.sended < object2.sended ? 1 : object1.sended == object2.sended ? 0 : -1;
    }
}
