/*
 * Holds its own copy of the auto-buy items and binds each one as a row showing only its title.
 * Clicks go to one shared listener, which reads the item back from the view tag. removeAt keeps
 * the list and the RecyclerView in step.
 */
package com.tormelin.reader.pay.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.beandata.pay.AutoBuyItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Books with auto-subscribe on; a clicked row carries its AutoBuyItem as the view tag.
 */
public class AutoBuyAdapter extends RecyclerView.Adapter<PayRowHolder> {
    private List<AutoBuyItem> items = new ArrayList<>();
    private View.OnClickListener itemClickListener;
    private SwipeDeleteListener swipeDeleteListener;

    public interface SwipeDeleteListener {
        void onDelete(int position);
    }

    /**
     * Returns the live list, so changing it directly needs a notify call or the rows and the data
     * drift apart.
     */
    public List<AutoBuyItem> getItems() {
        return items;
    }

    public void setItems(List<AutoBuyItem> list) {
        // Copies the list so that later changes to the caller's list cannot reach the adapter
        // unseen; a null list throws NullPointerException.
        items = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    public int getSize() {
        return items.size();
    }

    public void removeAt(int position) {
        // Removes the item first and then notifies, and the position must be in range;
        // notifyItemRemoved shifts the following rows without a full rebind.
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void setItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    public void setSwipeDeleteListener(SwipeDeleteListener listener) {
        swipeDeleteListener = listener;
    }

    @Override
    public PayRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PayRowHolder(parent);
    }

    @Override
    public void onBindViewHolder(PayRowHolder holder, int position) {
        AutoBuyItem item = items.get(position);
        holder.bind(item.BookName, null, null, false);
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
