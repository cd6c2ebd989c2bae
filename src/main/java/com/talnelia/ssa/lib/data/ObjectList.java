/*
 * Doubly linked queue of ObjectListItem nodes; every change and read is made under one private
 * lock object. push appends at the tail or inserts at the front, pop only peeks at the head, and
 * removeHead unlinks it. A consumer therefore reads the head, works on it, then removes it. An
 * item marked inProgress at the head keeps its place, and front insertions go just behind it
 * instead.
 */
package com.talnelia.ssa.lib.data;

public class ObjectList {
    protected final Object _lock = new Object();

    protected ObjectListItem _head = null;
    protected ObjectListItem _tail = null;

    // Протолкнуть элемент на заданное положение.
    public void push(ObjectListItem push, int pos) {
        if (push != null) {
            synchronized (_lock) {
                if (_head != null && _tail != null) {
                    // pos 1 appends and pos -1 inserts at the front; any other value leaves a
                    // non-empty list unchanged.
                    if (pos == 1) {
                        _tail.next = push;
                        push.prev = _tail;
                        _tail = push;
                    } else if (pos == -1) {
                        if (_head.inProgress == false) {
                            push.prev = null;
                            push.next = _head;
                            _head.prev = push;
                            _head = push;
                        } else {
                            push.prev = _head; // после обрабатываемого элемента
                            push.next = _head.next;
                            _head.next = push;
                        }
                    }
                } else {
                    // On an empty list pos is ignored, and the item becomes both head and tail.
                    push.prev = null;
                    push.next = null;
                    _head = push;
                    _tail = push;
                }
            }
        }
    }

    private int getListLength() {
        int result = 0;

        synchronized (_lock) {
            ObjectListItem current = _head;
            while (current != null) {
                result++;
                current = current.next;
            }
        }

        return result;
    }

    public ObjectListItem pop() {
        synchronized (_lock) {
            return _head;
        }
    }

    public void removeHead() {
        synchronized (_lock) {
            if (_head != null) {
                _head = _head.next;
                if (_head == null) {
                    _tail = null;
                } else {
                    _head.prev = null;
                }
            }
        }
    }
}
