/*
 * Wraps an ArrayList so that reads out of range return null instead of throwing and writes past
 * the end pad with null. The many same-behaving names (get, peek, getSlot, head, first, poll,
 * removeFirst and others) all reduce to get, set, poll and pollLast.
 */
package com.tormelin.bookread.text.textpanel;

import java.util.ArrayList;

/**
 * The pages TextDraw keeps laid out around the shown one. Scroll mode uses it as a queue (add,
 * addFirst, poll, head, tail...); page mode addresses fixed slots, slot 2 being the current page
 * (setSlot, getSlot, current...). Both views share one list; slots past the end read as null.
 */
public class PageList<T> {
    public static final int CURRENT_SLOT = 2;

    private final ArrayList<T> items;
    /**
     * Only presizes the backing list and is reported by getCapacity; add and set never check it,
     * so the list can grow past it.
     */
    private final int capacity;

    public PageList(int capacity) {
        this.capacity = capacity;
        this.items = new ArrayList<T>(capacity);
    }

    public int getCapacity() {
        return capacity;
    }

    public int size() {
        return items.size();
    }

    public void clear() {
        items.clear();
    }

    public void add(T page) {
        items.add(page);
    }

    public void addFirst(T page) {
        items.add(0, page);
    }

    public T get(int index) {
        // Negative and too-large indexes give null, which also makes head and tail return null on
        // an empty list.
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public T peek(int index) {
        return get(index);
    }

    public T getAt(int index) {
        return get(index);
    }

    public T getSlot(int index) {
        return get(index);
    }

    public T getPage(int index) {
        return get(index);
    }

    public T getPageAt(int index) {
        return get(index);
    }

    public void set(T page, int index) {
        // Negative indexes are silently dropped.
        if (index < 0) return;
        // Fills the gap with nulls; for example set(p, 4) on a one-page list adds slots 1 to 3 as
        // null and leaves size 5.
        while (items.size() <= index) {
            items.add(null);
        }
        items.set(index, page);
    }

    public void setSlot(T page, int index) {
        set(page, index);
    }

    public void put(T page, int index) {
        set(page, index);
    }

    public int getCurrentIndex() {
        return CURRENT_SLOT;
    }

    public T current() {
        return get(CURRENT_SLOT);
    }

    public T getCurrent() {
        return current();
    }

    public T head() {
        return get(0);
    }

    public T first() {
        return head();
    }

    public T getFirst() {
        return head();
    }

    public T tail() {
        return get(items.size() - 1);
    }

    public T last() {
        return tail();
    }

    public T getLast() {
        return tail();
    }

    public T poll() {
        // Removing index 0 shifts every page down a slot, so the page that was in slot 3 becomes
        // current.
        return items.isEmpty() ? null : items.remove(0);
    }

    public T removeFirst() {
        return poll();
    }

    public T pollLast() {
        return items.isEmpty() ? null : items.remove(items.size() - 1);
    }
}
