/*
 * Supplies coupon rows for a popup list on top of ViewHolderListAdapter. The base adapter gets its
 * holders from createViewHolder, which inflates the coupon item layout. It then calls each
 * holder's onBindData with a CouponItem, which fills the five text fields from that item's coupon.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tormelin.beandata.coupon.CouponsData;
import com.tormelin.commonlib.adapter.ViewHolderListAdapter;
import com.tormelin.reader.pay.coupon.CouponItem;
import com.jr.changduxiaoshuo.R;

public class CouponPopListAdapter extends ViewHolderListAdapter {
    @Override
    protected ItemHolder createViewHolder(ViewGroup parent, int type) {
        return createCouponPopViewHolder(parent,type);
    }

    public CouponPopListAdapter(Context context) {
        super(context);
    }

    protected CouponPopViewHolder createCouponPopViewHolder(ViewGroup parent, int type) {
        // Every row uses the same layout whatever the type.
        return new CouponPopViewHolder(inflate(R.layout.coupon_pop_item_layout));
    }


    public static class CouponPopViewHolder extends ItemHolder<CouponItem> {

        @BindView(R.id.sub_title)
        TextView subTitle;
        @BindView(R.id.price_flag)
        TextView priceFlag;
        @BindView(R.id.amount)
        TextView amount;
        @BindView(butterknife.R.id.time)
        TextView time;
        @BindView(butterknife.R.id.title)
        TextView title;

        public CouponPopViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void onBindData(CouponItem data) {
            CouponsData couponsData = data.coupon;
            // When the item has no coupon, the five views keep whatever text they held before.
            if(couponsData!=null){
                subTitle.setText(couponsData.couponTypeName);
                priceFlag.setText(couponsData.currencySymbol);
                amount.setText(couponsData.amount);
                title.setText(couponsData.description);
                time.setText(couponsData.endTimeText);
            }

        }
    }
}
