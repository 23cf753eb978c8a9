/*
 * Binds reward records into purchase-style rows: the resource name as the title, the reward count
 * as the cost and the add time as the time, with the subtitle hidden.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.tormelin.beandata.pay.Response_40017;
import com.tormelin.commonlib.adapter.CommonViewHolder;
import com.tormelin.commonlib.adapter.LayoutRecyclerAdapter;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.utils.DateUtils;
import com.jr.changduxiaoshuo.R;

public class RewardLogAdapter extends LayoutRecyclerAdapter<Response_40017.RewardLog> {


    private Context context;

    public RewardLogAdapter(Context context, int layoutId) {
        super(null, layoutId);
        this.context = context;
    }

    @Override
    protected void bindItem(CommonViewHolder holder, Response_40017.RewardLog rewardLog, int position) {
        // Stores the record on the row view under adapter_date_tag, so code holding only the view
        // can recover it.
        holder.getItemView().setTag(R.id.adapter_date_tag , rewardLog);

        holder.setText(butterknife.R.id.title, rewardLog.resName);
        holder.setVisibility(R.id.sub_title,View.GONE);

        // The cost line is written only when rewardNum is non-empty, using the
        // bonusChap_count_info format.
        if (!TextUtils.isEmpty(rewardLog.rewardNum)) {
            holder.setText(R.id.cost, context.getResources().getString(com.fenberen.pay.base.R.string.bonusChap_count_info, rewardLog.rewardNum));
        }

        // With the resource flag set, addTime is formatted as a timestamp. Otherwise its raw
        // number is shown.
        if(ResourceUtils.getBoolean2(com.fenberen.pay.base.R.bool.is_ereader_spain_product)){
            holder.setText(butterknife.R.id.time,  DateUtils.formatTimestamp(rewardLog.addTime));
        }else {
            holder.setText(butterknife.R.id.time, String.valueOf(rewardLog.addTime));
        }

    }
}
