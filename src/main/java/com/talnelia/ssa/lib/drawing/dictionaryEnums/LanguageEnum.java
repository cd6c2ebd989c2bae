/*
 * Defines three language choices as int codes, each paired with a short entry value. Offers a
 * display-name map and a lookup from code to entry value.
 */
package com.talnelia.ssa.lib.drawing.dictionaryEnums;

import java.util.HashMap;

import org.jetbrains.annotations.Contract;

public class LanguageEnum {
    public static final int DEFAULT = 0;
    public static final String DEFAULT_ENTRY_VALUES = "default";
    public static final int ENGLISH = 1;
    public static final String ENGLISH_ENTRY_VALUES = "en";
    public static final int RUSSIAN = 2;
    public static final String RUSSIAN_ENTRY_VALUES = "ru";

    public static HashMap<Integer, String> getDictionary() {
        if (_dictionary == null) {
            _dictionary = new HashMap<>();

            // The names are fixed literals, not StringManager lookups, so each language is listed
            // under its own name whatever language is active.
            _dictionary.put(DEFAULT, "Default");
            _dictionary.put(ENGLISH, "English");
            _dictionary.put(RUSSIAN, "Русский");
        }

        return _dictionary;
    }

    @Contract(pure = true)
    public static String getLanguageEntryValue(int language) {
        // Codes outside the three cases match no case and keep the initial "default", so 7 returns
        // the same as DEFAULT.
        String langStr = "default";
        switch (language) {
            case ENGLISH: langStr = ENGLISH_ENTRY_VALUES; break;
            case RUSSIAN: langStr = RUSSIAN_ENTRY_VALUES; break;
            case DEFAULT: langStr = DEFAULT_ENTRY_VALUES; break;
        }
        return langStr;
    }

    private static HashMap<Integer, String> _dictionary;
}
