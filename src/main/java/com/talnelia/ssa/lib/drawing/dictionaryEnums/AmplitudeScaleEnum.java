package com.talnelia.ssa.lib.drawing.dictionaryEnums;

import com.talnelia.ssa.lib.managers.StringManager;

import java.util.HashMap;

// Перечисление шкал отображения амплитуды
public class AmplitudeScaleEnum {
    public static final int SCALE_10 = 0;
    public static final int SCALE_5 = 1;

    protected static HashMap<Integer, String> _dictionary;

    public static HashMap<Integer, String> getDictionary() {
        // The map is filled on the first call only, so labels keep the language of that call.
        if (_dictionary == null) {
            _dictionary = new HashMap<Integer, String>();
            _dictionary.put(SCALE_10, StringManager.instance().getString("amplitudeScaleEnum10"));
            _dictionary.put(SCALE_5, StringManager.instance().getString("amplitudeScaleEnum5"));
        }

        return _dictionary;
    }
}
