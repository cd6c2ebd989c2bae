/*
 * Maps eleven amplitude choices, stored as indices 0 to 10, to localized labels fetched once from
 * StringManager and cached.
 */
package com.talnelia.ssa.lib.drawing.dictionaryEnums;

import com.talnelia.ssa.lib.managers.StringManager;

import java.util.HashMap;

public class TrackingGeneratorAmplitudeEnum {
    /**
     * Values are offsets from 15 rather than the numbers in the names: AMPLITUDE_N holds N minus
     * 15, so AMPLITUDE_20 is 5. This differs from the attenuation constants, where the value
     * equals the suffix.
     */
    public static final int AMPLITUDE_15 = 0;
    public static final int AMPLITUDE_16 = 1;
    public static final int AMPLITUDE_17 = 2;
    public static final int AMPLITUDE_18 = 3;
    public static final int AMPLITUDE_19 = 4;
    public static final int AMPLITUDE_20 = 5;
    public static final int AMPLITUDE_21 = 6;
    public static final int AMPLITUDE_22 = 7;
    public static final int AMPLITUDE_23 = 8;
    public static final int AMPLITUDE_24 = 9;
    public static final int AMPLITUDE_25 = 10;

    /**
     * Resource keys use the name suffix (amplitudeEnum15 to amplitudeEnum25), while the map keys
     * are the 0-based indices, so key 5 gets the amplitudeEnum20 text.
     */
    public static HashMap<Integer, String> getDictionary() {
        if (_dictionary == null) {
            _dictionary = new HashMap<>();

            _dictionary.put(AMPLITUDE_15, StringManager.instance().getString("amplitudeEnum15"));
            _dictionary.put(AMPLITUDE_16, StringManager.instance().getString("amplitudeEnum16"));
            _dictionary.put(AMPLITUDE_17, StringManager.instance().getString("amplitudeEnum17"));
            _dictionary.put(AMPLITUDE_18, StringManager.instance().getString("amplitudeEnum18"));
            _dictionary.put(AMPLITUDE_19, StringManager.instance().getString("amplitudeEnum19"));
            _dictionary.put(AMPLITUDE_20, StringManager.instance().getString("amplitudeEnum20"));
            _dictionary.put(AMPLITUDE_21, StringManager.instance().getString("amplitudeEnum21"));
            _dictionary.put(AMPLITUDE_22, StringManager.instance().getString("amplitudeEnum22"));
            _dictionary.put(AMPLITUDE_23, StringManager.instance().getString("amplitudeEnum23"));
            _dictionary.put(AMPLITUDE_24, StringManager.instance().getString("amplitudeEnum24"));
            _dictionary.put(AMPLITUDE_25, StringManager.instance().getString("amplitudeEnum25"));
        }

        // The same cached map is returned on every call after the first.
        return _dictionary;
    }

    private static HashMap<Integer, String> _dictionary;
}
