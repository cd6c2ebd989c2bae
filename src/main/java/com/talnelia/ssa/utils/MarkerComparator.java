/*
 * Orders markers by frequency and breaks ties by id, placing a null before any non-null marker.
 */
package com.talnelia.ssa.utils;

import com.talnelia.ssa.drawing.renderers.data.Marker;

import java.util.Comparator;

public class MarkerComparator implements Comparator<Marker> {
    @Override
    public int compare(Marker object1, Marker object2) {
        int result = 0;

        if(object1 == null && object2 == null) {
            result = 0;
        } else if(object1 != null && object2 == null) {
            result = 1;
        } else if(object1 == null && object2 != null) {
            result = -1;
        } else if(object1.frequency > object2.frequency) {
            result = 1;
        } else if(object1.frequency < object2.frequency) {
            result = -1;
        } else if(object1.frequency == object2.frequency) {
            // Only reached for equal frequencies, so the ids decide: ids 3 and 5 give -1, which
            // puts the lower id first.
            result = object1.id > object2.id ? 1 : (object1.id < object2.id ? -1 : 0);
        }

        return result;
    }
}
