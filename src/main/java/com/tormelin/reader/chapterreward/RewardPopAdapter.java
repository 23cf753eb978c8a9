/*
 * Pages through today's user rewards in a ViewPager, one line of nickname and reward count per
 * page. Each page view is inflated once with its RewardPopViewHolder kept in the view tag, and
 * bindPageView reuses it. A tap on a line stores the reward on the tapped view, comes back to this
 * adapter's onClick and goes on to binder. The adapter is also the pager's transformer, moving
 * pages vertically instead of sideways.
 */
package com.tormelin.reader.chapterreward;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.tormelin.beandata.readend.TodayBookUserReward;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.reader.adapter.PageAdapter;
import com.jr.changduxiaoshuo.R;

import java.util.List;

public class RewardPopAdapter extends PageAdapter<TodayBookUserReward> implements View.OnClickListener, ViewPager.PageTransformer {

    /**
     * Read at bind time, so setNightMode only affects pages bound after the call.
     */
    private boolean nightMode = true;

    public static class RewardPopViewHolder {
        TextView remark;


        public RewardPopViewHolder(View view) {
            remark = view.findViewById(R.id.remark);
        }

        public void bind(List<TodayBookUserReward> data, int actualPosition, View.OnClickListener listener, boolean nightMode) {

            remark.setTextColor(Color.parseColor(nightMode ? "#999999" : "#444444"));

            String convertNick;
            TodayBookUserReward  itemData = data.get(0);
            String nick = itemData.nick;
            // Nicknames over 15 characters are cut to the first 15 plus "...", so a 20-character
            // name shows as 18 characters. Empty names pass through unchanged.
            if (!TextUtils.isEmpty(itemData.nick) && itemData.nick.length() > 15) {
                nick = itemData.nick.substring(0, 15) + "...";
            }
            convertNick = nick;
            remark.setText(convertNick + " " + ResourceUtils.getFormattedString(com.fenberen.pay.base.R.string.bonusChap_count_info, itemData.rewardAmount));
            // The tag lets onClick recover the reward from the tapped view without knowing its
            // page position.
            remark.setTag(com.fenberen.pay.base.R.id.style_click_wrap_data, itemData);
            remark.setOnClickListener(listener);
        }
    }

    @Override
    protected View createPageView(Context context) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.page_item_reward_pop_item, null);
        itemView.setTag(new RewardPopViewHolder(itemView));
        return itemView;
    }

    @Override
    protected void bindPageView(View v, List<TodayBookUserReward> data, int actualPosition) {
        ((RewardPopViewHolder) v.getTag()).bind(data, actualPosition, this, nightMode);
    }

    @Override
    public void onClick(View v) {
        TodayBookUserReward itemData = (TodayBookUserReward) v.getTag(com.fenberen.pay.base.R.id.style_click_wrap_data);
        // With no binder attached, taps are ignored.
        if (binder != null) {
            binder.onItemClick(v, itemData);
        }
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        // A page at position 1 moves down one page height and left one page width. The sideways
        // shift cancels the pager's own horizontal placement, so pages appear stacked vertically.
        page.setTranslationY(page.getHeight() * position);
        page.setTranslationX(-position*page.getWidth());

    }
}
