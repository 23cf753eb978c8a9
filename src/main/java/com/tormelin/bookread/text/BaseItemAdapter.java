/*
 * Generic list adapter that keeps a backing item list and a separate list of selected items. Each
 * method that changes either list calls notifyDataSetChanged so attached views redraw, except
 * removeSelected when nothing was removed.
 */
package com.tormelin.bookread.text;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseItemAdapter<D> extends BaseAdapter {
	protected Context context;
	protected String className;
	private List<D> items;
	private List<D> selectedItems = new ArrayList<D>();

	/**
	 * A non-null list is kept by reference, not copied, so setItems and addItems later change the
	 * caller's list; null becomes a new empty list, so items is never null.
	 */
	public BaseItemAdapter(Context context, List<D> items) {
		this.context = context;
		this.className = getClass().getName();
		if (items == null) {
			this.items = new ArrayList<D>();
		} else {
			this.items = items;
		}
	}

	public BaseItemAdapter(Context context) {
		this(context, null);
	}

	public void setItems(List<D> list) {
		// Passing the list already held only notifies, because clearing first would empty it
		// before addAll copies from it; a null list clears all items.
		if (list == items) {
			this.notifyDataSetChanged();
			return;
		}
		items.clear();
		if (list != null) {
			items.addAll(list);
		}
		this.notifyDataSetChanged();
	}

	public void addItems(List<D> list) {
		if (null != items && null != list) {
			items.addAll(list);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * 前台维护的items条数
	 * 
	 * @return int
	 */
	public int itemCount() {
		return items.size();
	}

	public int getCount() {
		return items.size();
	}

	public D getItem(int position) {
		return items.get(position);
	}

	public List<D> getItems() {
		return this.items;
	}

	/**
	 * The id is the position itself, so ids shift when items are inserted or removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 设置某个项为唯一选中项
	 */
	public void setSelected(D item) {
		this.selectedItems.clear();
		this.selectedItems.add(item);
		this.notifyDataSetChanged();
	}

	public void addSelected(D item) {
		// Duplicates are allowed; removeSelected then drops one occurrence, and isSelected
		// compares with equals.
		this.selectedItems.add(item);
		this.notifyDataSetChanged();
	}

	public void removeSelected(D item) {
		if (selectedItems.remove(item)) {
			this.notifyDataSetChanged();
		}
	}

	public void clearSelected() {
		this.selectedItems.clear();
		this.notifyDataSetChanged();
	}

	public boolean isSelected(D item) {
		return selectedItems.indexOf(item) > -1;
	}

}
