/*
 * Command queue that can empty itself fully or drop only stream commands. Both public calls run
 * one walk over the doubly linked items inherited from ObjectList, under its lock. A condition
 * object picks which items to unlink, and a null condition removes every item.
 */
package com.talnelia.ssa.lib.managers.dataManager.data;

import com.talnelia.ssa.lib.data.ObjectList;
import com.talnelia.ssa.lib.managers.dataManager.data.removeCondition.CommandListItemRemoveStreamCommandsConditionInterface;
import com.talnelia.ssa.lib.managers.dataManager.data.removeCondition.ICommandListItemRemoveConditionInterface;

public class CommandList extends ObjectList {
    /**
     * Built once and reused by every removeStreamCommands call, since the condition keeps no
     * state.
     */
    private CommandListItemRemoveStreamCommandsConditionInterface _removeStreamCommandsInterface;

    public CommandList() {
        _removeStreamCommandsInterface = new CommandListItemRemoveStreamCommandsConditionInterface();
    }

    /**
     * A null condition makes the test in the walk pass for every item, so the whole chain is
     * unlinked.
     */
    public void removeAllCommands() {
        removeCommands(null);
    }

    public void removeStreamCommands() {
        removeCommands(_removeStreamCommandsInterface);
    }

    private void removeCommands(ICommandListItemRemoveConditionInterface conditionInterface) {
        // The head is checked without the lock as a cheap early exit, then checked again after the
        // lock is held, because another thread may have emptied the list in between.
        if (_head != null) {
            synchronized (_lock) {
                if (_head == null)
                    return;
                CommandListItem current = null;
                // Only the exact classes CommandListItem, StreamCommandListItem and
                // BinCommandListItem are matched, so a head of any other class leaves current null
                // and nothing is removed.
                if (_head.getClass() == StreamCommandListItem.class)
                    current = (StreamCommandListItem) _head;
                else if (_head.getClass() == CommandListItem.class)
                    current = (CommandListItem) _head;
                else if (_head.getClass() == BinCommandListItem.class)
                    current = (BinCommandListItem) _head;

                if (current != null) {
                    while (current != null) {
                        if (conditionInterface == null || conditionInterface.needRemove(current)) {
                            // There are four unlink cases, set by which neighbours exist: the only
                            // item clears head and tail, the first moves head, the last moves
                            // tail, and a middle item joins its two neighbours.
                            if (current.prev == null) {
                                if (current.next == null) {
                                    _head = null;
                                    _tail = null;
                                } else {
                                    _head = current.next;
                                    _head.prev = null;
                                }
                            } else {
                                if (current.next == null) {
                                    current.prev.next = null;
                                    _tail = current.prev;
                                } else {
                                    current.prev.next = current.next;
                                    current.next.prev = current.prev;
                                }
                            }
                        }

                        // The removed item keeps its own next link, so the walk carries on from
                        // it. For example, removing B from A-B-C sets A.next to C and C.prev to A,
                        // then moves current to B.next, which is C.
                        if (current.next != null) {
                            if (current.next.getClass() == StreamCommandListItem.class)
                                current = (StreamCommandListItem) current.next;
                            else if (current.next.getClass() == CommandListItem.class)
                                current = (CommandListItem) current.next;
                            else if (current.next.getClass() == BinCommandListItem.class)
                                current = (BinCommandListItem) current.next;
                        } else
                            current = null;
                    }
                }
            }
        }
    }
}
