package com.talnelia.ssa.lib.drawing.dictionaryEnums;

import com.talnelia.ssa.lib.managers.StringManager;

import java.util.HashMap;

/**
 * Типы отрисовки графика
 */
public class RenderingTypeEnum {

    public static int POLYGON_TYPE = 0;

    public static int DOTED_TYPE = 1;

    protected static HashMap<Integer, String> _dictionary;

    public static HashMap<Integer, String> getDictionary() {
        // Labels are read once on the first call; later calls return the same shared map.
        if (_dictionary == null) {
            _dictionary = new HashMap<Integer, String>();
            _dictionary.put(POLYGON_TYPE, StringManager.instance().getString("renderingTypeEnumPolygon"));
            _dictionary.put(DOTED_TYPE, StringManager.instance().getString("renderingTypeEnumDoted"));
        }
        return _dictionary;
    }
}
