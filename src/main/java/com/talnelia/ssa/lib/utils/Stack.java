package com.talnelia.ssa.lib.utils;

import java.util.ArrayList;

/**
 * A last-in first-out stack; pop and peek of an empty stack throw.
 */
public class Stack<T> {
    /**
     * The capacity is the expected size; the stack still grows past it.
     */
    public Stack(int capacity) {
        _items = new ArrayList<>(capacity);
    }

    public void push(T item) {
        _items.add(item);
    }

    public T pop() {
        return _items.remove(_items.size() - 1);
    }

    public T peek() {
        return _items.get(_items.size() - 1);
    }

    public boolean isEmpty() {
        return _items.isEmpty();
    }

    private final ArrayList<T> _items;
}
