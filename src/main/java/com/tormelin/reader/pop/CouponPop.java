/*
 * Shows a popup listing coupons, with a button that opens the recharge screen. The constructor
 * sizes the window, wires the button and attaches a CouponPopListAdapter to the list. setCoupons
 * later replaces the adapter's items.
 */
package com.tormelin.reader.pop;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tormelin.commonlib.common.AnimStylePopupWindow;
import com.tormelin.commonlib.view.ExpandableHeightListView;
import com.tormelin.reader.adapter.CouponPopListAdapter;
import com.tormelin.reader.pay.RechargeActivity;
import com.tormelin.reader.pay.coupon.CouponItem;
import com.jr.changduxiaoshuo.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class CouponPop extends AnimStylePopupWindow {
    private CouponPopListAdapter couponAdapter;

    @Override
    protected ViewHolder createViewHolder() {
        return newViewHolder();
    }

    public CouponPop(Context context) {
        super(context);

        couponAdapter = new CouponPopListAdapter(context);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The width is 68% of the screen width, truncated; a 1080 px screen gives 734 px.
        setWidth((int) (dm.widthPixels * 0.68f));

        ((CouponHolder) getViewHolder()).toUseCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Opens RechargeActivity first, then dismisses the popup.
                RechargeActivity.start(v.getContext());
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        ((CouponHolder) getViewHolder()).couponList.setAdapter(couponAdapter);
    }

    public void setCoupons(List<CouponItem> coupons) {
        // The constructor assigns couponAdapter a new adapter, so this guard passes for any
        // constructed popup; coupons goes to setItems as given.
        if (couponAdapter != null) {
            couponAdapter.setItems(coupons);
        }
    }

    @Override
    protected View createView(Context context) {
        // Inflated with no parent, so the root's XML layout parameters are not applied here.
        return LayoutInflater.from(context).inflate(R.layout.coupon_pop_layout, null);
    }

    protected CouponHolder newViewHolder() {
        return new CouponHolder();
    }

    /**
     * Holder for the coupon list and the use-coupon button, bound from the inflated coupon layout;
     * the list is set touchable and expanded right after binding.
     */
    public static class CouponHolder implements ViewHolder {
        @BindView(R.id.coupon_list)
        ExpandableHeightListView couponList;

        @BindView(R.id.to_use_coupon)
        TextView toUseCoupon;
        @Override
        public void bind(View contentView) {
            ButterKnife.bind(this, contentView);
            couponList.setTouchable(true);
            couponList.setExpanded(true);
        }
    }
}
