package com.talnelia.ssa.lib.drawing.dictionaryEnums;

import com.talnelia.ssa.lib.managers.StringManager;

import java.util.HashMap;

public class FileSaveAsEnum {

    public final static int SPECTRUM_TRACE = 0;
    public final static int SPECTRUM_TRACE_INCLUDING_REGIONS = 1;
    public final static int FREQUENCY_MERGE_SPECTRUM_TRACE = 2;
    public final static int FREQUENCY_MERGE_SPECTRUM_TRACE_INCLUDING_REGIONS = 3;

    protected static HashMap<Integer, String> _dictionary;
    /**
     * Built once and cached, so labels are the StringManager texts of the first call. Later calls
     * return the same shared map.
     */
    public static HashMap<Integer, String> getDictionary() {
        if(_dictionary == null) {
            _dictionary = new HashMap<>();
            _dictionary.put(SPECTRUM_TRACE, StringManager.instance().getString("fileSaveAsEnumSpectrumTrace"));
            _dictionary.put(SPECTRUM_TRACE_INCLUDING_REGIONS,
                    StringManager.instance().getString("fileSaveAsEnumSpectrumTraceIncludingRegions"));
        }
        return _dictionary;
    }
}
