/*
 * Keeps a doubly linked queue of CommandListItem objects, linked through their own prev and next
 * fields, with _head as the next command to handle. Callers add items with push, read the head
 * with pop, which leaves it queued, and drop it with removeHead once it is done.
 * removeStreamCommands prunes stream commands from anywhere in the list. Every link change runs
 * inside a block synchronized on the _lock object, so head and tail are updated together.
 */
package com.talnelia.ssa.dataManager.data;

import com.talnelia.ssa.dataManager.data.enums.CommandListInsertType;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CommandList {

    /**
     * Used as the monitor for the synchronized blocks in push, pop, removeHead and
     * removeStreamCommands.
     */
    protected final Lock _lock = new ReentrantLock();
    protected CommandListItem _head = null;
    protected CommandListItem _tail = null;

    public CommandList(){

    }

    public void push(CommandListItem command, int insertType){
        if (command != null){
            synchronized (_lock){
                // On an empty list the item becomes both head and tail and insertType is ignored;
                // its old prev and next are cleared so stale links cannot survive.
                if (_head == null || _tail == null){
                    command.prev = null;
                    command.next = null;
                    _head = command;
                    _tail = command;
                }
                else {
                    // On a non-empty list, an insertType other than BACK or FRONT adds nothing.
                    if (insertType == CommandListInsertType.BACK){
                        _tail.next = command;
                        command.prev = _tail;
                        _tail = command;
                    }
                    else if (insertType == CommandListInsertType.FRONT){
                        // A head still marked inProgress keeps its place at the front: with A
                        // (inProgress) then B, pushing C to FRONT gives A, C, B, and if A was
                        // alone, C also becomes the tail.
                        if (!_head.inProgress) {
                            command.prev = null;
                            command.next = _head;
                            _head.prev = command;
                            _head = command;
                        }
                        else{
                            // Команда в работе остаётся в голове, новая встаёт сразу за ней
                            command.prev = _head;
                            command.next = _head.next;
                            if (command.next != null) {
                                command.next.prev = command;
                            }
                            else {
                                _tail = command;
                            }
                            _head.next = command;
                        }
                    }
                }
            }
        }
    }

    public CommandListItem pop(){
        synchronized (_lock)
        {
            // Only peeks at the head; the item stays queued until removeHead is called.
            return _head;
        }
    }

    public void removeHead(){
        synchronized (_lock)
        {
            if (_head != null){
                _head = _head.next;
                if (_head == null){
                    _tail = null;
                }
                else {
                    _head.prev = null;
                }
            }
        }
    }

    public void removeStreamCommands(){
        if (_head != null) {
            synchronized (_lock) {
                CommandListItem currentItem = _head;
                while (currentItem != null) {
                    // Stream commands whose response is still being received are kept.
                    if (currentItem.isStreamCommand && !currentItem.inResponseReceiving) {
                        if (currentItem.prev == null){
                            if (currentItem.next == null){
                                _head = null;
                                _tail = null;
                            }
                            else {
                                _head = currentItem.next;
                                _head.prev = null;
                            }
                        }
                        else {
                            if (currentItem.next == null){
                                currentItem.prev.next = null;
                                _tail = currentItem.prev;
                            }
                            else {
                                currentItem.prev.next = currentItem.next;
                                currentItem.next.prev = currentItem.prev;
                            }
                        }
                    }
                    // A removed item keeps its own next link, so the walk still reaches the item
                    // that followed it.
                    currentItem = currentItem.next;
                }
            }
        }

    }

}
