/*
 * Orders metering data ascending by the frequency field. There is no null handling, so a null
 * element throws NullPointerException.
 */
package com.talnelia.ssa.lib.utils.comparators;

import com.talnelia.ssa.lib.drawing.data.GraphViewMeteringData;

import java.util.Comparator;

public class GraphViewMeteringDataComparator implements Comparator<GraphViewMeteringData> {

    @Override
    public int compare(GraphViewMeteringData o1, GraphViewMeteringData o2) {
        return o1.frequency > o2.frequency ? 1 : o1.frequency == o2.frequency ? 0 : -1;
    }
}
