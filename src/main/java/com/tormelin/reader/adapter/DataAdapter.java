/*
 * Generic list-backed BaseAdapter that keeps an item list and a separate selection list, calling
 * notifyDataSetChanged after each change. Subclasses build the views, using inflate and isSelected
 * to render them. The list passed to the constructor is kept by reference, so setItems, addItems
 * and clearItems change that caller's list in place.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class DataAdapter<D> extends BaseAdapter {
    protected Context context;
    private List<D> items;
    /**
     * Selection is matched with equals through indexOf and remove. addSelected allows duplicates,
     * and removeSelected drops only one occurrence.
     */
    private List<D> selected = new ArrayList<D>();
    protected String className;

    public DataAdapter(Context context, List<D> items) {
        this.context = context;
        className = getClass().getName();
        if (null == items) {
            this.items = new ArrayList<D>();
        } else {
            this.items = items;
        }
    }

    public DataAdapter(Context context) {
        this(context, null);
    }

    public void setItems(List<D> items) {
        // When the adapter's own list is passed in, it must not be cleared first, because that
        // would empty the source before addAll; the method only refreshes instead.
        if (items == this.items) {
            notifyDataSetChanged();
            return;
        }
        this.items.clear();
        if (null != items) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void addItems(List<D> items) {
        if (null != this.items && null != items) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public int getSize() {
        return items.size();
    }

    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public D getItem(int i) {
        return items.get(i);

    }

    public List<D> getItems() {
        return items;
    }

    public void setSelected(D data) {
        selected.clear();
        selected.add(data);
        notifyDataSetChanged();
    }

    public void addSelected(D data) {
        selected.add(data);
        notifyDataSetChanged();
    }

    public void removeSelected(D data) {
        if (selected.remove(data)) {
            notifyDataSetChanged();
        }
    }

    protected View inflate(@androidx.annotation.LayoutRes int layoutId) {
        // Inflates with no parent, so layout params on the root of the layout file are not applied
        // until the view is added to a parent.
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    public void clearSelected() {
        selected.clear();
        notifyDataSetChanged();
    }

    public boolean isSelected(D item) {
        return selected.indexOf(item) > -1;
    }

    public int indexOf(D item) {
        return items.indexOf(item);
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }
}
