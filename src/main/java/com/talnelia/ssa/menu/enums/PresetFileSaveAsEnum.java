package com.talnelia.ssa.menu.enums;

import android.content.Context;

import com.talnelia.ssa.R;

import java.util.HashMap;

public class PresetFileSaveAsEnum {

    public final static int PRESET_DATA = 0;

    protected static HashMap<Integer, String> _dictionary;
    /**
     * Cached after the first call, so the label text comes from the first context passed in.
     */
    public static HashMap<Integer, String> getDictionary(Context context) {
        if(_dictionary == null) {
            _dictionary = new HashMap<>();
            _dictionary.put(PRESET_DATA, context.getResources().getString(R.string.presetFileSaveAsEnumPresetData));
        }
        return _dictionary;
    }
}
