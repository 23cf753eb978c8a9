/*
 * Binds purchase records into rows that show the book name, a sub name, a cost line and a pay
 * time. The cost text and the time format each depend on a single condition.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.tormelin.commonlib.adapter.CommonViewHolder;
import com.tormelin.commonlib.adapter.LayoutRecyclerAdapter;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.utils.DateUtils;
import com.tormelin.reader.net.response.GetBuyListResponse;
import com.jr.changduxiaoshuo.R;

public class BuyListAdapter extends LayoutRecyclerAdapter<GetBuyListResponse.BuyItem> {

    private Context context;

    public BuyListAdapter(Context context, int layoutId) {
        super(null, layoutId);
        this.context = context;
    }

    @Override
    protected void bindItem(CommonViewHolder holder, GetBuyListResponse.BuyItem buyItem, int position) {
        // Keeps the whole record on the row view under adapter_date_tag, so code that holds only
        // the view can read back its data.
        holder.getItemView().setTag(R.id.adapter_date_tag , buyItem);

        holder.setText(butterknife.R.id.title, buyItem.bookName);
        holder.setText(R.id.sub_title, buyItem.subName);

        // A non-empty priceString is shown through the pay_recode_cost_1 format. Otherwise the
        // numeric orderPrice goes through pay_recode_cost.
        if (!TextUtils.isEmpty(buyItem.priceString)) {
            holder.setText(R.id.cost, context.getResources().getString(com.fenberen.pay.base.R.string.pay_recode_cost_1, buyItem.priceString));
        } else {
            holder.setText(R.id.cost, context.getResources().getString(com.fenberen.pay.base.R.string.pay_recode_cost, buyItem.orderPrice));
        }

        // When the resource flag is set, payTime must be a numeric timestamp string, because
        // Long.parseLong throws on anything else. Otherwise payTime is shown exactly as given.
        if(ResourceUtils.getBoolean2(com.fenberen.pay.base.R.bool.is_ereader_spain_product)){
            holder.setText(butterknife.R.id.time,  DateUtils.formatTimestamp(Long.parseLong(buyItem.payTime)));
        }else {
            holder.setText(butterknife.R.id.time, buyItem.payTime);
        }
    }
}
