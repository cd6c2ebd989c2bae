package com.talnelia.ssa.drawing.renderers.data.enums;

import android.content.Context;

import com.talnelia.ssa.R;

import java.util.HashMap;

// Перечисление шкал отображения амплитуды
public class AmplitudeScaleEnum {
    public static final int SCALE_10 = 0;
    public static final int SCALE_5 = 1;

    protected static HashMap<Integer, String> _dictionary;

    public static HashMap<Integer, String> getDictionary(Context context) {
        // The map is filled on the first call only; later calls ignore their context, so labels
        // keep the first context's language.
        if (_dictionary == null) {
            _dictionary = new HashMap<Integer, String>();
            _dictionary.put(SCALE_10, context.getResources().getString(R.string.amplitudeScaleEnum10));
            _dictionary.put(SCALE_5, context.getResources().getString(R.string.amplitudeScaleEnum5));
        }

        return _dictionary;
    }
}
