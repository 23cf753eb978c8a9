/*
 * Binds the 1030 charge items into pay rows and highlights the item set through setSelectItem.
 * Each row hands its item to the shared click listener through a keyed tag.
 */
package com.tormelin.reader.pay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.beandata.pay.Response_1030;

import java.util.ArrayList;
import java.util.List;

/**
 * Sign cards (card type 0) or sign card plus (card type 1) of action 1030; a clicked row carries
 * its item as the style_click_wrap_data tag.
 */
public class ChargeItemAdapter extends RecyclerView.Adapter<PayRowHolder> {
    private List<Response_1030.Response_1030_ChargeItem> items = new ArrayList<>();
    private Response_1030.Response_1030_ChargeItem selectItem;
    private View.OnClickListener itemClickListener;
    private int cardType;

    public ChargeItemAdapter(Context context) {
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public void setDataArray(List<Response_1030.Response_1030_ChargeItem> list) {
        // Holds the caller's list by reference; null becomes an empty list.
        items = list == null ? new ArrayList<Response_1030.Response_1030_ChargeItem>() : list;
        notifyDataSetChanged();
    }

    public void setSelectItem(Response_1030.Response_1030_ChargeItem item) {
        // The full rebind moves the highlight: the old row loses it and the new row gains it.
        selectItem = item;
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
        Response_1030.Response_1030_ChargeItem item = items.get(position);
        // Selection is by reference, so setSelectItem must be given an object taken from the
        // current list, not an equal copy.
        holder.bind(item.Title, item.SubTitle, item.Tip, item == selectItem);
        // The listener reads the item back with getTag under this same id.
        holder.itemView.setTag(com.fenberen.pay.base.R.id.style_click_wrap_data, item);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
