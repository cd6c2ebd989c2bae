package com.talnelia.ssa.lib.utils.comparators;

import com.talnelia.ssa.lib.drawing.data.Marker;

import java.util.Comparator;

/**
 * Nulls sort first, then markers go ascending by frequency, with ties broken by id. Two nulls, or
 * markers sharing frequency and id, compare as equal.
 */
public class MarkerComparator implements Comparator<Marker> {


    @Override
    public int compare(Marker o1, Marker o2) {
        int result = 1;
        if (o1 == null && o2 == null) result = 0;
        else if (o1 == null && o2 != null) result = -1;
        else if (o1 != null && o2 == null) result = 1;
        else {
            if (o1.getFrequency() > o2.getFrequency()) result = 1;
            else if (o1.getFrequency() < o2.getFrequency()) result = -1;
            else {
                if(o1.id > o2.id) result = 1;
                else if(o1.id < o2.id) result = -1;
                else result = 0;
            }
        }
        return result;
    }
}
