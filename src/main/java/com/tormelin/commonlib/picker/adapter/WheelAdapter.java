/*
 * Exposes a fixed list to a wheel picker by index, treating a null list as empty.
 */
package com.tormelin.commonlib.picker.adapter;

import java.util.List;

/**
 * A wheel's items from a list.
 */
public class WheelAdapter<T> implements com.contrarywind.adapter.WheelAdapter<T> {

    private final List<T> items;

    public WheelAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int index) {
        // Out-of-range indexes, including any index on a null or empty list, return null instead
        // of throwing.
        return index >= 0 && index < getItemsCount() ? items.get(index) : null;
    }

    @Override
    public int indexOf(T o) {
        return items == null ? -1 : items.indexOf(o);
    }
}
