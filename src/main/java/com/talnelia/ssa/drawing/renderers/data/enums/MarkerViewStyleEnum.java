package com.talnelia.ssa.drawing.renderers.data.enums;

import android.content.Context;

import com.talnelia.ssa.R;

import java.util.HashMap;

// Перечисление стилей отображения маркеров
public class MarkerViewStyleEnum {
    public static final int LABEL = 0;
    public static final int TABLE = 1;

    protected static HashMap<Integer, String> _dictionary;

    public static HashMap<Integer, String> getDictionary(Context context) {
        // Only the first caller's context supplies the strings; the map, keyed by LABEL and TABLE,
        // is shared and never rebuilt afterwards.
        if (_dictionary == null) {
            _dictionary = new HashMap<Integer, String>();
            _dictionary.put(LABEL, context.getResources().getString(R.string.markerViewStyleEnumLabel));
            _dictionary.put(TABLE, context.getResources().getString(R.string.markerViewStyleEnumTable));
        }

        return _dictionary;
    }
}
