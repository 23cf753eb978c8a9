/*
 * Keeps a backing list and a separate selection list for an AdapterView, and every method that
 * changes either list ends with notifyDataSetChanged so the view redraws. Selection is held by
 * item, not by position, so it survives reordering. getSelectedPosition maps it back through
 * items.indexOf, and matching goes by the items' equals. Subclasses still supply getView and can
 * use the inflate helpers for their rows.
 */
package com.tormelin.commonlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.LayoutRes;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<D> extends BaseAdapter {
    private List<D> items;
    private List<D> selectedItems = new ArrayList<>();
    protected Context context;
    protected String className;

    public BaseListAdapter(Context context) {
        this(context, null);
    }

    /**
     * A non-null list is held as is, not copied, so later changes the caller makes to it show up
     * in the adapter.
     */
    public BaseListAdapter(Context context, List<D> items) {
        this.context = context;
        this.className = getClass().getName();
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
    }

    public void setItems(List<D> items) {
        // The clear is skipped when the same list object is passed, because clearing it first
        // would empty the source and leave the adapter empty.
        if (items != this.items) {
            this.items.clear();
            if (items != null) this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void addItems(List<D> items) {
        if (this.items != null && items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void removeItem(D item) {
        if (this.items != null) {
            this.items.remove(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Out-of-range positions are ignored. If the position is already the only selection, nothing
     * changes and no redraw is requested.
     */
    public void selectPosition(int position) {
        if (position >= 0 && position < items.size()) {
            if (getSelectedPosition() == position) {
                return;
            }

            selectedItems.clear();
            selectedItems.add(items.get(position));
            notifyDataSetChanged();
        }
    }

    public void toggleSelection(D item) {
        if (selectedItems.contains(item)) {
            selectedItems.remove(item);
        } else {
            selectedItems.add(item);
        }
        notifyDataSetChanged();
    }

    public List<D> getSelectedItems() {
        return selectedItems;
    }

    public int getDataSize() {
        return items.size();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public D getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<D> getItems() {
        return items;
    }

    /**
     * With a null root, the layout_ attributes of the layout's top view are not applied, and the
     * view is not attached.
     */
    protected View inflate3(int layout) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(layout, null);
    }

    /**
     * Passing a non-null parent attaches the layout to it, and LayoutInflater then returns the
     * parent, not the inflated view.
     */
    protected View inflateWithParent(@LayoutRes int layout, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(layout, parent);
    }

    public void selectOnly(D item) {
        selectedItems.clear();
        selectedItems.add(item);
        notifyDataSetChanged();
    }

    /**
     * There is no duplicate check: adding an item twice stores it twice, and removeSelection then
     * drops only one copy.
     */
    public void addSelection(D item) {
        selectedItems.add(item);
        notifyDataSetChanged();
    }

    public void selectAll() {
        selectedItems.clear();
        selectedItems.addAll(items);
        notifyDataSetChanged();
    }

    public void removeSelection(D item) {
        boolean removed = selectedItems.remove(item);
        if (removed) {
            notifyDataSetChanged();
        }
    }

    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public boolean isSelected(D item) {
        return selectedItems.indexOf(item) > -1;
    }

    /**
     * Returns -1 unless exactly one item is selected. With one selection it returns that item's
     * index, or -1 if the item is no longer in items. Example: items [a,b,c] with only b selected
     * gives 1.
     */
    public int getSelectedPosition() {
        if (selectedItems.size() != 1) return -1;
        return items.indexOf(selectedItems.get(0));
    }

    public int indexOf(D item) {
        return items.indexOf(item);
    }
}
