/*
 * Binds a list to a RecyclerView through CommonViewHolder rows and picks each row's layout by
 * using its view type as an index into layoutIds. onCreateViewHolder builds the holder through
 * createHolder. onBindViewHolder hands it to bindHolder, which sets the shared click listener and
 * calls the subclass's bindItem with the item and its index. The list may start null: setItems and
 * addItems create one before using it, and getItemCount treats null as zero.
 */
package com.tormelin.commonlib.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class LayoutRecyclerAdapter<T> extends RecyclerView.Adapter {

    private View.OnClickListener clickListener;
    protected List<T> items;
    protected int[] layoutIds;

    public void setOnClickListener2(View.OnClickListener listener) {
        clickListener = listener;
    }

    public LayoutRecyclerAdapter(List<T> items, int[] layoutIds) {
        this.items = items;
        this.layoutIds = layoutIds;
    }

    public LayoutRecyclerAdapter(List<T> items, int layoutId) {
        this.items = items;
        this.layoutIds = new int[]{layoutId};
    }

    public void setItems(List<T> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        // The clear is skipped when the same list object is passed, so the list is not emptied
        // before it is copied back.
        if (items != this.items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
        }
        notifyDataSetChanged();
    }

    public void addItems(List<T> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    public int indexOf(T item) {
        if (items != null) {
            return items.indexOf(item);
        } else {
            return -1;
        }
    }

    public void clear() {
        if (items != null) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Without an override this returns 0 for every position, so only layoutIds[0] is used and only
     * onFirstViewCreated runs.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public CommonViewHolder createHolder(ViewGroup parent, int viewType) {
        // Any failure, such as a view type past the end of layoutIds, is printed and yields a null
        // holder.
        try {
            CommonViewHolder holder = CommonViewHolder.create(layoutIds[viewType], parent);
            onItemViewCreated(holder.getItemView(), viewType);
            return holder;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Called once for each created row, before any binding; only view type 0 is forwarded to
     * onFirstViewCreated.
     */
    public void onItemViewCreated(View itemView, int viewType) {
        if (viewType == 0) {
            onFirstViewCreated(itemView);
        }
    }

    public void onFirstViewCreated(View itemView) {

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHolder((CommonViewHolder) viewHolder, position);
    }

    public void bindHolder(CommonViewHolder viewHolder, int position) {
        if (clickListener != null) {
            viewHolder.getItemView().setOnClickListener(clickListener);
            // The tag uses the position wrapped onto the data, as the endless case below does.
            viewHolder.getItemView().setTag(items.get(position % items.size()));
        }
        // The wrapping branch runs only when getItemCount reports Integer.MAX_VALUE. In that case
        // position 7 over 3 items binds item 1 with index 1.
        if (getItemCount() == Integer.MAX_VALUE) {
            int realPosition = position % (items.size());
            bindItem(viewHolder, items.get(realPosition), realPosition);
        } else {
            bindItem(viewHolder, items.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    protected abstract void bindItem(CommonViewHolder viewHolder, T item, int position);

    public List<T> getItems() {
        return items;
    }

    /**
     * Sends a single-item removal notice so the RecyclerView can animate the change instead of
     * redrawing everything.
     */
    public void removeAt(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void removeItem(T item) {
        int position = items.indexOf(item);
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void removeItemSafely(T item) {
        int position = items.indexOf(item);
        notifyItemChanged(position);
    }
}
