/*
 * Orders merge ranges ascending by start, with ties broken by stop. Null sorts before any range,
 * and two nulls or ranges with equal start and stop compare as 0, which is the order the
 * real/virtual frequency walk needs.
 */
package com.talnelia.ssa.lib.utils.comparators;

import com.talnelia.ssa.lib.renderers.data.FrequencyMergeRange;

import java.util.Comparator;

public class FrequencyMergeRangesComparator implements Comparator<FrequencyMergeRange> {

    @Override
    public int compare(FrequencyMergeRange r1, FrequencyMergeRange r2) {
        int result = 0;
        if (r1 != null || r2 != null) {
            if (r1 != null && r2 == null) {
                result = 1;
            } else if (r1 == null && r2 != null) {
                result = -1;
            } else {
                if (r1.getStart() > r2.getStart()) result = 1;
                else if (r1.getStart() < r2.getStart()) result = -1;
                else {
                    if (r1.getStop() > r2.getStop()) result = 1;
                    else if (r1.getStop() < r2.getStop()) result = -1;
                }
            }
        }
        return result;
    }
}
