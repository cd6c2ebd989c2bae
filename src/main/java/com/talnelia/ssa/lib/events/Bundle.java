package com.talnelia.ssa.lib.events;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Typed values of a message kept in one map by key; a getter of a missing key or of another type
 * gives null, or 0 for getInt.
 */
public class Bundle {
    public void putString(String key, String value) {
        _map.put(key, value);
    }

    public String getString(String key) {
        Object value = _map.get(key);
        return value instanceof String ? (String) value : null;
    }

    public void putInt(String key, int value) {
        _map.put(key, value);
    }

    public int getInt(String key) {
        Object value = _map.get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }

    /**
     * Read back with getStringArrayList.
     */
    public void putStringArray(String key, ArrayList<String> value) {
        _map.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public ArrayList<String> getStringArrayList(String key) {
        Object value = _map.get(key);
        return value instanceof ArrayList ? (ArrayList<String>) value : null;
    }

    private final HashMap<String, Object> _map = new HashMap<>();
}
