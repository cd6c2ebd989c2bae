/*
 * Maps amplitude step codes to labels fetched by key from the shared StringManager, filling the
 * map on the first call only.
 */
package com.talnelia.ssa.lib.drawing.dictionaryEnums;

import com.talnelia.ssa.lib.managers.StringManager;

import java.util.HashMap;

// Перечисление значений шкалы амплитуды
public class AmplitudeStepValueEnum {
    /**
     * These values 0 to 2 are the keys of the label map.
     */
    public static final int STEP_10 = 0;
    public static final int STEP_5 = 1;
    public static final int STEP_1 = 2;

    protected static HashMap<Integer, String> _dictionary;

    public static HashMap<Integer, String> getDictionary() {
        // Later calls return the same map, so labels keep whatever StringManager returned the
        // first time.
        if (_dictionary == null) {
            _dictionary = new HashMap<Integer, String>();
            _dictionary.put(STEP_10, StringManager.instance().getString("amplitudeStepValueEnum10"));
            _dictionary.put(STEP_5, StringManager.instance().getString("amplitudeStepValueEnum5"));
            _dictionary.put(STEP_1, StringManager.instance().getString("amplitudeStepValueEnum1"));
        }

        return _dictionary;
    }
}
