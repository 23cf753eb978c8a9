/*
 * Drives a RecyclerView from a list of items, with an optional loop mode and an item-keyed
 * selection list. In loop mode getItemCount reports the data size times LOOP_FACTOR, and getItem
 * and onBindViewHolder wrap each adapter position back onto the data with modulo. onBindViewHolder
 * is final, so subclasses change binding through bindItem, which by default hands the item and its
 * data index to the holder's bind. Most selection methods only change the list and leave redrawing
 * to the caller; unselect, selectAndNotify, selectAllItems and clearAllSelection also request a
 * full redraw.
 */
package com.tormelin.commonlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.commonlib.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<D, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {
    public static final int LOOP_FACTOR = 1000;
    protected Context context;
    protected String name;
    protected List<D> items;
    private List<D> selectedItems = new ArrayList<>();
    private View.OnClickListener itemClickListener;
    private boolean selectMode = false;
    private boolean loop;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    /**
     * Does not redraw; call notifyDataSetChanged afterwards so the reported count switches between
     * size and size times LOOP_FACTOR.
     */
    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void replaceAll(List<D> list) {
        // The copy protects the case where list is items itself: without it, items.clear() would
        // also empty the source and the adapter would end up empty.
        if (list != null) list = new ArrayList<>(list);
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * With loop on, an index past the data wraps: 3 items and index 3001 give 3001 % 3 = 2. The
     * data must not be empty in this mode, as the modulo would divide by zero.
     */
    public D getItem(int index) {
        if (loop) {
            index = index % getDataCount();
        }
        return items.get(index);
    }

    private int getDataCount() {
        return items.size();
    }

    public void appendAll(List<D> list) {
        if (items != null && list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int count = items.size();
        if (loop) {
            // Example: 4 items in loop mode report 4000 positions, so the data appears repeated
            // 1000 times.
            count = count * LOOP_FACTOR;
        }
        return count;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public boolean isSelected(D wd) {
        return selectedItems.contains(wd);
    }

    public void setSelectMode(boolean enabled) {
        selectMode = enabled;
        notifyDataSetChanged();
    }

    public void select(D wd) {
        selectedItems.add(wd);
    }

    public void deselect(D wd) {
        selectedItems.remove(wd);
    }

    public void selectAll() {
        selectedItems.clear();
        selectedItems.addAll(items);
    }

    public void clearSelection() {
        selectedItems.clear();
    }

    public boolean hasSelection() {
        return selectedItems.size() > 0;
    }

    public List<D> getSelectedItems() {
        return selectedItems;
    }

    public void setSelectedItems(List<D> list) {
        selectedItems.clear();
        selectedItems.addAll(list);
    }

    public void selectOnly(D item) {
        selectedItems.clear();
        if (item != null) {
            selectedItems.add(item);
        }
    }

    /**
     * The bound is checked against getItemCount, so in loop mode any virtual position is accepted
     * and getItem wraps it. An out-of-range position just leaves the selection empty.
     */
    public void selectPosition(int position) {
        selectedItems.clear();
        if (position >= 0 && position < getItemCount()) {
            selectedItems.add(getItem(position));
        }
    }

    /**
     * @param position adapter position, may be bigger than data size because of loop
     */
    @Override
    public final void onBindViewHolder(VH viewHolder, int position) {
        D item = getItem(position);
        // dataIndex is the position within the data. With 4 items in loop mode, adapter position 9
        // gives 1, and that is what bindItem and the position tag receive.
        int dataIndex = loop ? position % getDataCount() : position;
        bindItem(viewHolder, item, dataIndex);
        if (itemClickListener != null) {
            // All rows share one listener. It can recover the row's item from the plain tag or the
            // wrap-data tag, and its data index from the style_click_position tag.
            viewHolder.itemView.setOnClickListener(itemClickListener);
            viewHolder.itemView.setTag(item);
            viewHolder.itemView.setTag(R.id.style_click_position, dataIndex);
            viewHolder.itemView.setTag(R.id.style_click_wrap_data, item);
        }
    }

    public void bindItem(VH viewHolder, D item, int position) {
        viewHolder.bind(item, position);
    }

    public List<D> getItems() {
        return items;
    }

    public void moveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }
        // Only the list is reordered; the caller must notify the RecyclerView, for example with
        // notifyItemMoved.
        final D model = items.remove(fromPosition);
        items.add(toPosition, model);
    }

    public void insertItem(int insertedPosition, D item) {
        items.add(insertedPosition, item);
    }

    /**
     * Drops the item from the selection as well, so no removed item stays selected. No redraw is
     * requested.
     */
    public void removeItem(D item) {
        selectedItems.remove(item);
        items.remove(item);
    }

    public void setOnItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public View.OnClickListener getOnItemClickListener() {
        return itemClickListener;
    }

    public View inflateView(@LayoutRes int layout) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(layout, null);
    }

    public boolean isLastItem(D item) {
        if (items == null || items.isEmpty()) return false;
        // Compares by reference, so an equal but distinct object is not reported as last.
        return items.get(items.size() - 1) == item;
    }

    public List<D> getDataList() {
        return items;
    }

    public void removeAt(int position) {
        items.remove(position);
        // In loop mode a single removal notice would not match the multiplied count, so the whole
        // list is redrawn instead.
        if (loop) {
            notifyDataSetChanged();
        } else {
            notifyItemRemoved(position);
        }
    }

    protected View inflate2(int layout) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(layout, null);
    }

    public void unselect(D item) {
        boolean removed = selectedItems.remove(item);
        if (removed) {
            notifyDataSetChanged();
        }
    }

    public void selectAndNotify(D item) {
        selectedItems.add(item);
        notifyDataSetChanged();
    }

    public void selectAllItems() {
        selectedItems.clear();
        selectedItems.addAll(items);
        notifyDataSetChanged();
    }

    public void clearAllSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }
}
