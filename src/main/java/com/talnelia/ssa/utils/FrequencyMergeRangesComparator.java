/*
 * Orders frequency merge ranges by ascending start, placing a null before any non-null range.
 */
package com.talnelia.ssa.utils;

import com.talnelia.ssa.drawing.renderers.data.FrequencyMergeRange;

import java.util.Comparator;

public class FrequencyMergeRangesComparator implements Comparator<FrequencyMergeRange> {
    @Override
    public int compare(FrequencyMergeRange object1, FrequencyMergeRange object2) {
        int result = 0;

        // Two nulls skip this block and compare equal, and equal starts also leave the result at
        // 0.
        if(object1 != null || object2 != null) {
            if (object1 != null && object2 == null) {
                result = 1;
            } else if (object1 == null && object2 != null) {
                result = -1;
            } else if (object1.getStart() > object2.getStart()) {
                result = 1;
            } else if (object1.getStart() < object2.getStart()) {
                result = -1;
            }
        }

        return result;
    }
}
