/*
 * Orders SortableItem objects by ascending getOrder value, returning -1, 0 or 1; comparing instead
 * of subtracting cannot overflow, and a non-SortableItem argument throws ClassCastException.
 */
package com.tormelin.bookread.list;

import java.util.Comparator;

public class OrderComparator implements Comparator<Object> {

    @Override
    public int compare(Object o1, Object o2) {
        int value1 = ((SortableItem)o1).getOrder();
        int value2 = ((SortableItem)o2).getOrder();
        if (value1 > value2) {
            return 1;
        } else if (value1 == value2) {
            return 0;
        } else {
            return -1;
        }
    }


}
