/*
 * Binds CouponItem wrappers into pay rows; each wrapper carries a coupon plus its selected and
 * effective flags. Selection lives in the items' own flags, not in the adapter, so changing it
 * means editing the items from getData and then notifying.
 */
package com.tormelin.reader.pay.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jr.changduxiaoshuo.R;
import com.tormelin.beandata.coupon.CouponsData;
import com.tormelin.reader.pay.coupon.CouponItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Coupon picker rows; a clicked row carries its CouponItem as the adapter_date_tag tag.
 */
public class CouponChoiceAdapter extends RecyclerView.Adapter<PayRowHolder> {
    private List<CouponItem> data = new ArrayList<>();
    private View.OnClickListener itemClickListener;

    public List<CouponItem> getData() {
        return data;
    }

    public void setData(List<CouponItem> list) {
        // Keeps the caller's list by reference; null becomes an empty list.
        data = list == null ? new ArrayList<CouponItem>() : list;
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
        CouponItem item = data.get(position);
        CouponsData coupon = item.coupon;
        // A wrapper without a coupon still gets a row, which is blank but shows its selected
        // state.
        if (coupon != null) {
            holder.bind(coupon.amount, coupon.couponTypeName, coupon.endTimeText, item.selected);
        } else {
            holder.bind(null, null, null, item.selected);
        }
        // A disabled view does not pass touch clicks to its listener, so a coupon that is not
        // effective cannot be picked even though the listener is set.
        holder.itemView.setEnabled(item.effective);
        holder.itemView.setTag(R.id.adapter_date_tag, item);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
