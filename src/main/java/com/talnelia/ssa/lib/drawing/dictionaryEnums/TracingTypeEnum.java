package com.talnelia.ssa.lib.drawing.dictionaryEnums;

import com.talnelia.ssa.lib.managers.StringManager;

import java.util.HashMap;

/**
 * Виды трассировок графика
 */
public class TracingTypeEnum {

    public static int NORMAL_TYPE = 0;

    public static int SLIDING_TYPE = 1;

    protected static HashMap<Integer, String> _dictionary;

    public static HashMap<Integer, String> getDictionary() {
        // Created lazily on the first call and kept for good, so a later change of language never
        // affects these labels.
        if (_dictionary == null) {
            _dictionary = new HashMap<Integer, String>();
            _dictionary.put(NORMAL_TYPE, StringManager.instance().getString("tracingTypeEnumNormal"));
            _dictionary.put(SLIDING_TYPE, StringManager.instance().getString("tracingTypeEnumSliding"));
        }
        return _dictionary;
    }
}
