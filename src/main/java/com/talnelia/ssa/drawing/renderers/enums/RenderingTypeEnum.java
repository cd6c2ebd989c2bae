package com.talnelia.ssa.drawing.renderers.enums;

import android.content.Context;

import com.talnelia.ssa.R;

import java.util.HashMap;

/**
 * Типы отрисовки графика
 */
public class RenderingTypeEnum {

    public static int POLYGON_TYPE = 0;

    public static int DOTED_TYPE = 1;

    protected static HashMap<Integer, String> _dictionary;

    public static HashMap<Integer, String> getDictionary(Context context) {
        // Labels are read once from the first context given; later calls return the same shared
        // map whatever context they pass.
        if (_dictionary == null) {
            _dictionary = new HashMap<Integer, String>();
            _dictionary.put(POLYGON_TYPE, context.getResources().getString(R.string.renderingTypeEnumPolygon));
            _dictionary.put(DOTED_TYPE, context.getResources().getString(R.string.renderingTypeEnumDoted));
        }
        return _dictionary;
    }
}
