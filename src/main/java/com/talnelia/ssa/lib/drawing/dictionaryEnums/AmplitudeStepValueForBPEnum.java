/*
 * Supplies a localized two-entry map for amplitude step values, cached in its own static field.
 */
package com.talnelia.ssa.lib.drawing.dictionaryEnums;

import com.talnelia.ssa.lib.managers.StringManager;

import java.util.HashMap;

public class AmplitudeStepValueForBPEnum extends AmplitudeStepValueEnum {
    /**
     * On the first call, key 1 gets the amplitudeStepValueEnum5 text and key 2 gets the
     * amplitudeStepValueEnum1 text. Later calls return the cached map.
     */
    public static HashMap<Integer, String> getDictionary() {
        if (_dictionaryForBP == null) {
            _dictionaryForBP = new HashMap<Integer, String>();
            _dictionaryForBP.put(1, StringManager.instance().getString("amplitudeStepValueEnum5"));
            _dictionaryForBP.put(2, StringManager.instance().getString("amplitudeStepValueEnum1"));
        }

        return _dictionaryForBP;
    }

    private static HashMap<Integer, String> _dictionaryForBP;
}
