/*
 * Maps the two marker binding codes to display labels read from Android string resources, building
 * the map once and returning the same shared instance afterwards.
 */
package com.talnelia.ssa.drawing.renderers.enums;

import android.content.Context;

import com.talnelia.ssa.R;

import java.util.HashMap;

/**
 * Виды привязок маркеров к данным графика
 */
public class MarkerBindingEnum {

    public static int FREQUENCY = 0;

    public static int POSITION = 1;

    protected static HashMap<Integer, String> _dictionary;

    public static HashMap<Integer, String> getDictionary(Context context) {
        // Only the first call reads resources, so the context passed on any later call is ignored.
        if (_dictionary == null) {
            _dictionary = new HashMap<Integer, String>();
            _dictionary.put(FREQUENCY, context.getResources().getString(R.string.markerBindingEnumFrequency));
            _dictionary.put(POSITION, context.getResources().getString(R.string.markerBindingEnumPosition));
        }
        return _dictionary;
    }
}
