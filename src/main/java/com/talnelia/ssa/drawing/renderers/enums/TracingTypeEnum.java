package com.talnelia.ssa.drawing.renderers.enums;

import android.content.Context;

import com.talnelia.ssa.R;

import java.util.HashMap;

/**
 * Виды трассировок графика
 */
public class TracingTypeEnum {

    public static int NORMAL_TYPE = 0;

    public static int SLIDING_TYPE = 1;

    protected static HashMap<Integer, String> _dictionary;

    public static HashMap<Integer, String> getDictionary(Context context) {
        // Created lazily on the first call and kept for good, so a later context, or its language,
        // never affects these labels.
        if (_dictionary == null) {
            _dictionary = new HashMap<Integer, String>();
            _dictionary.put(NORMAL_TYPE, context.getResources().getString(R.string.tracingTypeEnumNormal));
            _dictionary.put(SLIDING_TYPE, context.getResources().getString(R.string.tracingTypeEnumSliding));
        }
        return _dictionary;
    }
}
