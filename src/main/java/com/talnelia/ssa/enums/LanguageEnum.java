/*
 * Maps integer language codes to display names and to short entry-value strings such as "en" and
 * "ru".
 */
package com.talnelia.ssa.enums;

import java.util.HashMap;

public class LanguageEnum {

    public final static int DEFAULT = 0;
    public final static String DEFAULT_ENTRY_VALUES = "default";
    public final static int ENGLISH = 1;
    public final static String ENGLISH_ENTRY_VALUES = "en";
    public final static int RUSSIAN = 2;
    public final static String RUSSIAN_ENTRY_VALUES = "ru";


    protected static HashMap<Integer, String> _dictionary;
    public static HashMap<Integer, String> getDictionary() {
        // The map is built on the first call and the same instance is returned afterwards, so any
        // change a caller makes to it is seen by every later caller.
        if(_dictionary == null) {
            _dictionary = new HashMap<>();
            _dictionary.put(DEFAULT, "Default");
            _dictionary.put(ENGLISH, "English");
            _dictionary.put(RUSSIAN, "Русский");
        }
        return _dictionary;
    }

    public static String getLanguageEntryValue(int language) {
        String value = DEFAULT_ENTRY_VALUES;
        // Codes other than the three constants match no case and keep the preset value; for
        // example, 5 gives "default".
        switch (language) {
            case DEFAULT: value = DEFAULT_ENTRY_VALUES; break;
            case ENGLISH: value = ENGLISH_ENTRY_VALUES; break;
            case RUSSIAN: value = RUSSIAN_ENTRY_VALUES; break;
        }
        return value;
    }
}
