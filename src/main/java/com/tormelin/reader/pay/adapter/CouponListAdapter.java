/*
 * Base for the available, used and expired coupon lists, which add nothing to it. Each page of
 * coupons is appended, and the whole list is then rebound.
 */
package com.tormelin.reader.pay.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.beandata.coupon.CouponsData;

import java.util.ArrayList;
import java.util.List;

/**
 * Coupons of one state (available, used, expired) in CouponDetailActivity; pages are appended.
 */
class CouponListAdapter extends RecyclerView.Adapter<PayRowHolder> {
    /**
     * The list only ever grows and there is no way to clear it, so starting over from the first
     * page needs a new adapter.
     */
    private final List<CouponsData> coupons = new ArrayList<>();

    public void addData(List<CouponsData> list) {
        if (list != null) {
            coupons.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public PayRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PayRowHolder(parent);
    }

    @Override
    public void onBindViewHolder(PayRowHolder holder, int position) {
        CouponsData coupon = coupons.get(position);
        // The currency symbol is put in front when present; for example, symbol $ and amount 5
        // show $5.
        holder.bind(coupon.currencySymbol == null ? coupon.amount : coupon.currencySymbol + coupon.amount,
                coupon.couponTypeName, coupon.endTimeText, false);
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }
}
