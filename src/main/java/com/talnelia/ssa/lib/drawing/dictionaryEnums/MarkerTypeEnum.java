/*
 * Maps marker type codes to localized names, built on the first call and cached in a static map.
 */
package com.talnelia.ssa.lib.drawing.dictionaryEnums;

import com.talnelia.ssa.lib.managers.StringManager;

import java.util.HashMap;

public class MarkerTypeEnum {
    public final static int NORMAL_TYPE = 0;
    public final static int DELTA_AMPLITUDE_TYPE = 1;
    public final static int DELTA_FREQUENCY_TYPE = 2;

    public static HashMap<Integer, String> getDictionary() {
        if (_dictionary == null) {
            _dictionary = new HashMap<>();
            _dictionary.put(NORMAL_TYPE, StringManager.instance().getString("markerTypeEnumNormal"));
            _dictionary.put(DELTA_AMPLITUDE_TYPE, StringManager.instance().getString("markerTypeEnumDeltaAmp"));
            _dictionary.put(DELTA_FREQUENCY_TYPE, StringManager.instance().getString("markerTypeEnumDeltaFreq"));
            // Key 3 has no named constant and is written as a literal, so the map holds four
            // entries while the class defines three constants.
            _dictionary.put(3, StringManager.instance().getString("markerTypeEnumDeltaAmpFreq"));
        }

        return _dictionary;
    }

    private static HashMap<Integer, String> _dictionary;
}
