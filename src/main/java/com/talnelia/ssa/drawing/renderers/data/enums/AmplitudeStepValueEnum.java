package com.talnelia.ssa.drawing.renderers.data.enums;

import android.content.Context;

import com.talnelia.ssa.R;

import java.util.HashMap;

// Перечисление значений шкалы амплитуды
public class AmplitudeStepValueEnum {
    public static final int STEP_10 = 0;
    public static final int STEP_5 = 1;
    public static final int STEP_1 = 2;

    protected static HashMap<Integer, String> _dictionary;

    public static HashMap<Integer, String> getDictionary(Context context) {
        // Built once and then cached, so every caller receives the same map; changing its entries
        // changes the labels seen by all later calls.
        if (_dictionary == null) {
            _dictionary = new HashMap<Integer, String>();
            _dictionary.put(STEP_10, context.getResources().getString(R.string.amplitudeStepValueEnum10));
            _dictionary.put(STEP_5, context.getResources().getString(R.string.amplitudeStepValueEnum5));
            _dictionary.put(STEP_1, context.getResources().getString(R.string.amplitudeStepValueEnum1));
        }

        return _dictionary;
    }
}
