/*
 * Shows charge items as rows in one of two layouts, chosen for the whole list rather than per
 * item. setViewType stores a single type and getItemViewType returns it for every position.
 * createViewHolder passes it through createItemViewHolder, which inflates the upgrade layout for
 * type 1 and the normal charge layout for anything else. Each holder binds its views in its
 * constructor and applies a one-time display choice from a boolean resource. Its onBindData then
 * fills text from a Response_10301_ChargeItem and marks the row selected when the adapter's
 * isSelected reports that item.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tormelin.beandata.vip.Response_10301;
import com.tormelin.commonlib.adapter.ViewHolderListAdapter;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.jr.changduxiaoshuo.R;

public class ChangXiangVipChargeItemAdapter extends ViewHolderListAdapter {
    /**
     * One value shared by every row; 0 selects the normal layout until setViewType is called.
     */
    private int viewType = 0;

    @Override
    protected ItemHolder createViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ChangXiangVipChargeItemAdapter(Context context) {
        super(context);
    }

    // View type 1 uses the upgrade layout, any other type the normal charge layout.
    protected ChargeItemViewHolder createItemViewHolder(ViewGroup parent, int position) {
        // getItemViewType ignores its argument, so whatever is passed in, type is the current
        // viewType field; for example, after setViewType(1) every row gets the upgrade layout.
        int type = getItemViewType(position);
        if (type == 1) {
            return new UpItemViewHolder(this, inflate(R.layout.list_item_chang_xiang_vip_up));
        } else {
            return new NormalViewHolder(this, inflate(R.layout.list_item_chang_xiang_vip_charge));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    /**
     * Only stores the value; nothing here refreshes the list, so it affects holders created after
     * the call.
     */
    public void setViewType(int type) {
        viewType = type;
    }
    /**
     * Two layouts can be produced: the upgrade layout for type 1 and the normal layout for every
     * other type.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Row holder for the upgrade layout; it shows the price, the corner marker and a subtitle
     * line, and it reads selection from the adapter.
     */
    public static class UpItemViewHolder extends ChargeItemViewHolder {
        @BindView(R.id.corner_text)
        TextView corner_text;
        @BindView(R.id.corner_img)
        ImageView corner_img;
        @BindView(R.id.corner)
        FrameLayout corner;
        @BindView(butterknife.R.id.title)
        TextView title;
        @BindView(R.id.unit)
        TextView unit;
        @BindView(R.id.price)
        TextView price;
        @BindView(R.id.origin_price)
        TextView origin_price;
        @BindView(com.fenberen.pay.base.R.id.main)
        View main;

        /**
         * Used only to ask whether the bound item is the selected one.
         */
        private ViewHolderListAdapter adapter;

        public UpItemViewHolder(ViewHolderListAdapter adapter, View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.adapter = adapter;
            // The stroked background is built once per holder from two colours and two dp sizes
            // converted to pixels; the per-item selected state is set on this same view in
            // onBindData.
            ViewCompat.setBackground(main, DrawableUtils.createStrokeDrawable(getContext(), Color.parseColor("#fff6e7"), Color.parseColor("#be8d3a"),
                            DisplayUtils.dpToPxAlt(2.0F), DisplayUtils.dpToPxAlt(11.0F)));
            // The resource flag chooses which corner marker is shown: the image when true, the
            // text when false, with the other marker removed from layout by GONE.
            boolean spain = ResourceUtils.getBool(com.fenberen.pay.base.R.bool.is_ereader_spain_product);
            corner_text.setVisibility(spain ? View.GONE : View.VISIBLE);
            corner_img.setVisibility(spain ? View.VISIBLE : View.GONE);
        }

        @Override
        protected void onBindData(Response_10301.Response_10301_ChargeItem data) {
            // needMoney is printed as a bare number, e.g. 30 becomes "30", with no currency format
            // applied.
            price.setText(String.valueOf(data.needMoney));
            // showCorner must equal exactly 1 to show the corner; any other value uses INVISIBLE,
            // which keeps the corner's space, whereas the normal row uses GONE.
            corner.setVisibility(data.showCorner == 1 ? View.VISIBLE : View.INVISIBLE);
            // This line shows the item's subTitle, not a price value.
            origin_price.setText(data.subTitle);
            main.setSelected(adapter.isSelected(data));
        }
    }

    /**
     * Row holder for the normal charge layout; it shows title, subtitle, formatted price and an
     * optional struck-through original price.
     */
    public static class NormalViewHolder extends ChargeItemViewHolder {
        @BindView(butterknife.R.id.title)
        TextView title;
        @BindView(R.id.sub_title)
        TextView subTitle;
        @BindView(R.id.money)
        TextView money;
        @BindView(R.id.corner)
        View corner;
        @BindView(R.id.origin_price)
        TextView originPrice;
        @BindView(com.fenberen.pay.base.R.id.main)
        ConstraintLayout main;
        @BindView(R.id.corner_img)
        ImageView cornerImg;
        @BindView(R.id.corner_text)
        TextView cornerText;

        private ViewHolderListAdapter adapter;

        public NormalViewHolder(ViewHolderListAdapter adapter, View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.adapter = adapter;
            boolean spain = ResourceUtils.getBool(com.fenberen.pay.base.R.bool.is_ereader_spain_product);
            cornerText.setVisibility(spain ? View.GONE : View.VISIBLE);
            cornerImg.setVisibility(spain ? View.VISIBLE : View.GONE);
            // Applied once at construction, so the original price stays struck through across
            // every rebind of a recycled holder.
            originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }

        @Override
        protected void onBindData(Response_10301.Response_10301_ChargeItem data) {
            title.setText(data.title);
            subTitle.setText(data.subTitle);
            // Only the value 1 shows the corner; in this row a hidden corner is GONE and gives up
            // its space.
            final boolean showCornerView = data.showCorner == 1;
            main.setSelected(adapter.isSelected(data));
            corner.setVisibility(showCornerView ? View.VISIBLE : View.GONE);
            // needMoney is passed as the single argument of a formatted string resource, unlike
            // the upgrade row's bare number.
            money.setText(ResourceUtils.getFormattedString(com.fenberen.pay.base.R.string.vip_need_money, new Object[]{data.needMoney}));
            // An originMoney of 0 or less hides the original price; the text below is still set
            // either way.
            originPrice.setVisibility(data.originMoney > 0 ? View.VISIBLE : View.GONE);
            originPrice.setText(ResourceUtils.getFormattedString(com.fenberen.pay.base.R.string.menoy_formate, new Object[]{data.originMoney}));
        }
    }

    /**
     * Shared base so createItemViewHolder can return either row type, fixing the bound item type
     * to Response_10301_ChargeItem.
     */
    public static abstract class ChargeItemViewHolder extends ItemHolder<Response_10301.Response_10301_ChargeItem> {

        public ChargeItemViewHolder(View itemView) {
            super(itemView);
        }
    }


}
