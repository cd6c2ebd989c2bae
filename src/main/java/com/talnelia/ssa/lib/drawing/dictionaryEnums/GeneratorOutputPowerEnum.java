/*
 * Maps four output power choices, stored as indices 0 to 3, to localized labels that are built on
 * the first call and then cached.
 */
package com.talnelia.ssa.lib.drawing.dictionaryEnums;

import com.talnelia.ssa.lib.managers.StringManager;

import java.util.HashMap;

public class GeneratorOutputPowerEnum {
    /**
     * Values are sequential indices, not the numbers in the names: MINUS_1 is 1 and PLUS_5 is 3.
     */
    public final static int MINUS_4 = 0;
    public final static int MINUS_1 = 1;
    public final static int PLUS_2 = 2;
    public final static int PLUS_5 = 3;

    public static HashMap<Integer, String> getDictionary() {
        if (_dictionary == null) {
            // Resource keys follow the constant names, such as generatorOutputPowerEnumPlus2 for
            // PLUS_2.
            _dictionary = new HashMap<>();

            _dictionary.put(MINUS_4, StringManager.instance().getString("generatorOutputPowerEnumMinus4"));
            _dictionary.put(MINUS_1, StringManager.instance().getString("generatorOutputPowerEnumMinus1"));
            _dictionary.put(PLUS_2, StringManager.instance().getString("generatorOutputPowerEnumPlus2"));
            _dictionary.put(PLUS_5, StringManager.instance().getString("generatorOutputPowerEnumPlus5"));
        }

        return _dictionary;
    }

    private static HashMap<Integer, String> _dictionary;
}
