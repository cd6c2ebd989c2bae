/*
 * Orders DataListItem nodes by ascending frequency, returning 0 for equal frequencies; comparing
 * rather than subtracting keeps the sign right for any long values.
 */
package com.talnelia.ssa.utils.DataItemList;

import java.util.Comparator;

public class DataListItemsComparator implements Comparator<DataListItem> {

    @Override
    public int compare(DataListItem o1, DataListItem o2) {
        if (o1.frequency > o2.frequency) return 1;
        if (o1.frequency == o2.frequency) return 0;

        return -1;
    }
}
