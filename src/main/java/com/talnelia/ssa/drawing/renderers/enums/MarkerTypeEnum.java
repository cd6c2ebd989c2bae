/*
 * Maps marker type codes to labels from Android string resources, building the map lazily on the
 * first call and sharing it afterwards; the delta codes behave as bit flags that can be combined.
 */
package com.talnelia.ssa.drawing.renderers.enums;

import android.content.Context;

import com.talnelia.ssa.R;

import java.util.HashMap;

/**
 * Типы маркеров графика
 */
public class MarkerTypeEnum {

    public static int NORMAL_TYPE = 0;

    public static int DELTA_AMPLITUDE_TYPE = 1;

    public static int DELTA_FREQUENCY_TYPE = 2;

    protected static HashMap<Integer, String> _dictionary;

    public static HashMap<Integer, String> getDictionary(Context context)  {
        if (_dictionary == null) {
            _dictionary = new HashMap<Integer, String>();
            _dictionary.put(NORMAL_TYPE, context.getResources().getString(R.string.markerTypeEnumNormal));
            _dictionary.put(DELTA_AMPLITUDE_TYPE, context.getResources().getString(R.string.markerTypeEnumDeltaAmp));
            _dictionary.put(DELTA_FREQUENCY_TYPE, context.getResources().getString(R.string.markerTypeEnumDeltaFreq));
            // The key is 1 | 2 = 3, so a marker with both delta flags gets its own label, giving
            // four entries in all.
            _dictionary.put(DELTA_AMPLITUDE_TYPE | DELTA_FREQUENCY_TYPE, context.getResources().getString(R.string.markerTypeEnumDeltaAmpFreq));
        }
        return _dictionary;
    }
}
