package com.talnelia.ssa.lib.drawing.dictionaryEnums;

import com.talnelia.ssa.lib.managers.StringManager;

import java.util.HashMap;

// Перечисление стилей отображения маркеров
public class MarkerViewStyleEnum {
    public static final int LABEL = 0;
    public static final int TABLE = 1;

    protected static HashMap<Integer, String> _dictionary;

    public static HashMap<Integer, String> getDictionary() {
        // Only the first call reads the strings; the map, keyed by LABEL and TABLE,
        // is shared and never rebuilt afterwards.
        if (_dictionary == null) {
            _dictionary = new HashMap<Integer, String>();
            _dictionary.put(LABEL, StringManager.instance().getString("markerViewStyleEnumLabel"));
            _dictionary.put(TABLE, StringManager.instance().getString("markerViewStyleEnumTable"));
        }

        return _dictionary;
    }
}
