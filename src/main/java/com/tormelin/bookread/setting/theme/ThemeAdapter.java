/*
 * Fills a list with ThemeItem rows from the item_theme layout. setItems supplies the data and
 * getView binds one item per row. A ViewHolder kept in each row's tag lets recycled rows be
 * rebound without repeating findViewById.
 */
package com.tormelin.bookread.setting.theme;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.bookread.R;

import java.util.List;

public class ThemeAdapter extends BaseAdapter {

	private List<ThemeItem> items;
	private Activity activity;

	public ThemeAdapter(Activity activity) {
		this.activity = activity;
	}

	public void setItems(List<ThemeItem> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list, so the adapter is usable before setItems.
		return (null != items) ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView != null) {
			Object tag = convertView.getTag();
			// Every row this adapter creates gets a holder, so a recycled view without one did not
			// come from here; it fails fast rather than binding the wrong view.
			if (null != tag && tag instanceof ViewHolder) {
				holder = (ViewHolder)tag;
			} else {
				throw new IllegalStateException("ViewHolder is Missing");
			}
		} else {
			convertView = View.inflate(activity, R.layout.item_theme, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.icon = convertView.findViewById(R.id.icon);
			holder.title = convertView.findViewById(R.id.title);
			holder.selector = convertView.findViewById(R.id.selector);
		}

		// items must be non-null here; the framework only requests positions below getCount, which
		// is 0 while items is null.
		ThemeItem item = items.get(position);
		holder.position = position;
		holder.item = item;
		holder.title.setText(item.title);
		// toDrawable returns null for non-matrix themes, and a null drawable clears the icon.
		holder.icon.setImageDrawable(item.toDrawable());
		holder.selector.setVisibility(View.VISIBLE);
		return convertView;
	}

	/**
	 * The holder keeps the position and item last bound, so code with only the row view can find
	 * which theme it shows.
	 */
	public class ViewHolder {
		public int position;
		public ImageView icon;
		public TextView title;
		public View selector;
		public ThemeItem item;
	}
}
