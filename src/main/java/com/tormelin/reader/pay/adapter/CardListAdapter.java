/*
 * Binds the 10301 charge items into pay rows and highlights the one item that was set as selected.
 * One shared click listener finds each row's item through a keyed tag. Data and selection are set
 * separately, and each forces a full rebind.
 */
package com.tormelin.reader.pay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.beandata.vip.Response_10301;

import java.util.ArrayList;
import java.util.List;

/**
 * VIP (card type 0) or SVIP (card type 1) cards of action 10301; a clicked row carries its item
 * as the style_click_wrap_data tag.
 */
public class CardListAdapter<T> extends RecyclerView.Adapter<PayRowHolder> {
    private List<Response_10301.Response_10301_ChargeItem> items = new ArrayList<>();
    private Response_10301.Response_10301_ChargeItem selectedItem;
    private View.OnClickListener itemClickListener;
    private int cardType;

    public CardListAdapter(Context context) {
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public void setData(List<Response_10301.Response_10301_ChargeItem> list) {
        // Keeps the caller's list itself, not a copy; null becomes an empty list so that
        // getItemCount never fails.
        items = list == null ? new ArrayList<Response_10301.Response_10301_ChargeItem>() : list;
        notifyDataSetChanged();
    }

    public void setSelectedItem(Response_10301.Response_10301_ChargeItem item) {
        selectedItem = item;
        notifyDataSetChanged();
    }

    public void setItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public PayRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PayRowHolder(parent);
    }

    @Override
    public void onBindViewHolder(PayRowHolder holder, int position) {
        Response_10301.Response_10301_ChargeItem item = items.get(position);
        // Selection compares references, so the selected item must be the very object from the
        // current list; an equal item from a newer response highlights nothing.
        holder.bind(item.title, item.subTitle, item.tip, item == selectedItem);
        // The keyed tag leaves the plain tag free, and the listener must read it with getTag under
        // this same id.
        holder.itemView.setTag(com.fenberen.pay.base.R.id.style_click_wrap_data, item);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
