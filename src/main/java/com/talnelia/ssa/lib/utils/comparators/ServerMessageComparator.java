/*
 * Orders server messages descending by the sended field, so the largest value comes first. Null
 * elements are not handled.
 */
package com.talnelia.ssa.lib.utils.comparators;

import com.talnelia.ssa.lib.entries.ServerMessage;

import java.util.Comparator;

public class ServerMessageComparator implements Comparator<ServerMessage> {

    @Override
    public int compare(ServerMessage m1, ServerMessage m2) {
        return m1.sended < m2.sended ? 1 : m1.sended == m2.sended ? 0 : -1;
    }
}
