/*
 * Maps three measurement type codes, 0 to 2, to localized names fetched once from StringManager
 * and cached.
 */
package com.talnelia.ssa.lib.drawing.dictionaryEnums;

import com.talnelia.ssa.lib.managers.StringManager;

import java.util.HashMap;

public class TrackingGeneratorMeasurementTypeEnum {
    public static final int S21 = 0;
    public static final int S11 = 1;
    public static final int SWR = 2;

    public static HashMap<Integer, String> getDictionary() {
        if (_dictionary == null) {
            _dictionary = new HashMap<>();

            // Resource keys are the constant names themselves (S21, S11 and SWR), without the
            // prefix the other enums use.
            _dictionary.put(S21, StringManager.instance().getString("S21"));
            _dictionary.put(S11, StringManager.instance().getString("S11"));
            _dictionary.put(SWR, StringManager.instance().getString("SWR"));
        }

        return _dictionary;
    }

    private static HashMap<Integer, String> _dictionary;
}
