package com.talnelia.ssa.menu.enums;

import android.content.Context;

import com.talnelia.ssa.R;

import java.util.HashMap;

public class FileSaveAsEnum {

    public final static int SPECTRUM_TRACE = 0;
    public final static int SPECTRUM_TRACE_INCLUDING_REGIONS = 1;
    public final static int FREQUENCY_MERGE_SPECTRUM_TRACE = 2;
    public final static int FREQUENCY_MERGE_SPECTRUM_TRACE_INCLUDING_REGIONS = 3;

    protected static HashMap<Integer, String> _dictionary;
    /**
     * Built once and cached, so labels come from whichever context is passed first. Later calls
     * return the same shared map.
     */
    public static HashMap<Integer, String> getDictionary(Context context) {
        if(_dictionary == null) {
            _dictionary = new HashMap<>();
            _dictionary.put(SPECTRUM_TRACE, context.getResources().getString(R.string.fileSaveAsEnumSpectrumTrace));
            _dictionary.put(SPECTRUM_TRACE_INCLUDING_REGIONS,
                    context.getResources().getString(R.string.fileSaveAsEnumSpectrumTraceIncludingRegions));
        }
        return _dictionary;
    }
}
