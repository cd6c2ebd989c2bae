package com.talnelia.ssa.lib.drawing.dictionaryEnums;

import com.talnelia.ssa.lib.managers.StringManager;

import java.util.HashMap;

public class RegionsFileSaveAsEnum {

    public final static int REGIONS_DATA = 0;

    protected static HashMap<Integer, String> _dictionary;
    /**
     * Cached after the first call, so the label text is the StringManager text of the first call.
     */
    public static HashMap<Integer, String> getDictionary() {
        if(_dictionary == null) {
            _dictionary = new HashMap<>();
            _dictionary.put(REGIONS_DATA, StringManager.instance().getString("regionsFileSaveAsEnumRegionsData"));
        }
        return _dictionary;
    }
}
