/*
 * Orders metering data by ascending frequency.
 */
package com.talnelia.ssa.utils;

import com.talnelia.ssa.drawing.renderers.data.GraphViewMeteringData;

import java.util.Comparator;

public class GraphViewMeteringDataComparator implements Comparator<GraphViewMeteringData> {
    @Override
    public int compare(GraphViewMeteringData object1, GraphViewMeteringData object2) {
       // Both arguments are dereferenced directly, so neither may be null.
       return object1.frequency > object2.frequency ? 1 : object1.frequency == object2.frequency ? 0 :  -1;
    }
}
