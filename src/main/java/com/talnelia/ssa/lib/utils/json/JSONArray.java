package com.talnelia.ssa.lib.utils.json;

import java.util.ArrayList;

/**
 * A JSON array parsed from text; elements are of the kinds JSONObject lists. Malformed text or an
 * index out of range throws an unchecked exception.
 */
public class JSONArray {
    public JSONArray(String source) {
        int[] pos = {0};
        Object value = JSONObject.parse(source, pos);
        JSONObject.skipSpace(source, pos);
        if (!(value instanceof JSONArray) || pos[0] != source.length()) {
            throw JSONObject.syntaxError("A JSON array text expected", pos);
        }
        _list = ((JSONArray) value)._list;
    }

    JSONArray() {
        _list = new ArrayList<>();
    }

    public int length() {
        return _list.size();
    }

    /**
     * The element in source order.
     */
    public Object get(int index) {
        return _list.get(index);
    }

    final ArrayList<Object> _list;
}
