package com.talnelia.ssa.lib.drawing.dictionaryEnums;

import com.talnelia.ssa.lib.managers.StringManager;

import java.util.HashMap;

public class PresetFileSaveAsEnum {

    public final static int PRESET_DATA = 0;

    protected static HashMap<Integer, String> _dictionary;
    /**
     * Cached after the first call, so the label text is the StringManager text of the first call.
     */
    public static HashMap<Integer, String> getDictionary() {
        if(_dictionary == null) {
            _dictionary = new HashMap<>();
            _dictionary.put(PRESET_DATA, StringManager.instance().getString("presetFileSaveAsEnumPresetData"));
        }
        return _dictionary;
    }
}
