/*
 * Orders markers ascending by id alone, ignoring frequency. Nulls sort before any marker, two
 * nulls compare equal, and markers sharing an id compare as 0.
 */
package com.talnelia.ssa.lib.utils.comparators;

import com.talnelia.ssa.lib.drawing.data.Marker;

import java.util.Comparator;

public class MarkerIdComparator implements Comparator<Marker> {

    @Override
    public int compare(Marker o1, Marker o2) {
        int result = 0;
        if (o1 != null || o2!= null) {
            if (o1 != null && o2 == null) result = 1;
            else if (o1 == null && o2 != null) result = -1;
            else {
                if (o1.id > o2.id) result = 1;
                else if (o1.id < o2.id) result = -1;
            }
        }
        return result;
    }
}
