/*
 * Orders markers by ascending id alone, placing a null before any non-null marker.
 */
package com.talnelia.ssa.utils;

import com.talnelia.ssa.drawing.renderers.data.Marker;

import java.util.Comparator;

public class MarkerIdComparator  implements Comparator<Marker> {
    @Override
    public int compare(Marker object1, Marker object2) {
        int result = 0;

        // Two nulls skip this block, and equal ids also leave the result at 0.
        if(object1 != null || object2 != null) {
            if (object1 != null && object2 == null) {
                result = 1;
            } else if (object1 == null && object2 != null) {
                result = -1;
            } else if (object1.id > object2.id) {
                result = 1;
            } else if (object1.id < object2.id) {
                result = -1;
            }
        }

        return result;
    }
}
