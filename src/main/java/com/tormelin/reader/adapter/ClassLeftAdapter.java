/*
 * Feeds a list view with category names and highlights one selected row. setItems copies the given
 * items into an internal list, and setSelectedPosition stores an index. Both trigger a redraw
 * through notifyDataSetChanged. getView reuses or creates a holder per row and binds it with that
 * row's data and whether its position equals the selected index.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tormelin.beandata.classify.ClassifyData;
import com.jr.changduxiaoshuo.R;

import java.util.ArrayList;
import java.util.List;

public class ClassLeftAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts on the first row and is not checked against the item count, so an index past the end
     * just highlights nothing.
     */
    private int selectedPosition = 0;
    private List<ClassifyData> items;

    public ClassLeftAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<ClassifyData> items) {
        // The list is created on the first call and reused, and the caller's list is copied, so
        // later changes to it do not show; passing null throws from addAll.
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getCount() {
        // Zero rows are reported until setItems has been called.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getItemData(position);
    }

    public ClassifyData getItemData(int position) {
        // Returns null only before setItems; afterwards an out-of-range position throws from
        // List.get.
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow the current order rather than the items
        // themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.class_left_item_layout, null);
            holder = new ViewHolder(convertView);
            // The holder is stored on the row so a recycled view can be rebound without looking
            // its child views up again.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Selection is recomputed for every row on each getView, which is how
        // setSelectedPosition's redraw moves the highlight.
        holder.bind(getItemData(position), selectedPosition == position);
        return convertView;
    }


    static class ViewHolder {
        View itemView;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.flag)
        View flag;

        ViewHolder(View itemView) {
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }

        public void bind(ClassifyData data, boolean isSelected) {
            // Both branches set a background because a recycled row may still carry the highlight
            // from the position it showed before.
            if (isSelected) {
                itemView.setBackgroundResource(R.color.uniform_new_white);
            } else {
                itemView.setBackgroundResource(com.fenberen.pay.base.R.color.transparent);
            }
            flag.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            name.setSelected(isSelected);
            // data comes from getItemData and is read without a null check.
            name.setText(data.name);
        }
    }
}
