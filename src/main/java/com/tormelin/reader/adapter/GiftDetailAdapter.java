/*
 * Lists gift records, each with a source, the time it was gained, the time it expires and an
 * amount whose number is coloured and enlarged. The first created row view gets a rounded, stroked
 * background on its bg_view. bindItem fills the texts for each item.
 */
package com.tormelin.reader.adapter;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;

import com.tormelin.beandata.sign.Response_10005;
import com.tormelin.commonlib.adapter.CommonViewHolder;
import com.tormelin.commonlib.adapter.LayoutRecyclerAdapter;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.utils.DateUtils;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.view.SpanTextUtils;
import com.tormelin.commonlib.view.ViewUtils;
import com.jr.changduxiaoshuo.R;

public class GiftDetailAdapter extends LayoutRecyclerAdapter<Response_10005.GiftItem> {
    public GiftDetailAdapter() {
        super(null, R.layout.gift_detail_item_layout);
    }

    @Override
    public void onFirstViewCreated(View view) {
        super.onFirstViewCreated(view);
        View bgView = view.findViewById(R.id.bg_view);
        if (bgView != null) {
            ViewUtils.setBackground(bgView, DrawableUtils.strokedDrawable(view.getContext(), Color.parseColor("#fcfcfc"), Color.parseColor("#eeeeee"), 1, DisplayUtils.dpToPx(8f)));
        }
    }

    @Override
    protected void bindItem(CommonViewHolder viewHolder, Response_10005.GiftItem item, int position) {
        viewHolder.setText(butterknife.R.id.title, item.source);
        // The gain time and the expiry time are both formatted by DateUtils.formatRelativeTime,
        // with different flags.
        viewHolder.setText(R.id.start_time, DateUtils.formatRelativeTime(item.gainTime, false));
        viewHolder.setText(R.id.end_time, (CharSequence) ResourceUtils.getFormattedString(com.fenberen.pay.base.R.string.free_coin_expire, new Object[]{DateUtils.formatRelativeTime(item.endTime, true)}));
        // Two spaces separate the amount from the currency label, for example "150  " followed by
        // the gift_money string.
        String content = item.num + "  " + ResourceUtils.getString(com.fenberen.pay.base.R.string.gift_money);
        // Digits in the content are coloured with the app's main colour before the size span is
        // added.
        SpannableString spannableString = SpanTextUtils.colorNumbers(viewHolder.getContext(), content, ResourceUtils.getColor(com.fenberen.pay.base.R.color.main_color));
        // Enlarges the leading number to 21dp. With num 150, the first three characters are
        // enlarged.
        spannableString.setSpan(new AbsoluteSizeSpan(21, true), 0, String.valueOf(item.num).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.setText(R.id.gift_txt, spannableString);
    }
}
