/*
 * Pages reward notices in a ViewPager and also acts as that pager's click handler and page
 * transformer. createPageView inflates each page, attaches a RewardHolder through the view's tag
 * and routes clicks to this adapter. bindPageView fills the holder's text. instantiateItem turns
 * on marquee scrolling for each page it returns. The transformer makes pages slide vertically
 * instead of horizontally.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.tormelin.beandata.readend.TodayBookUserReward;
import com.tormelin.commonlib.common.ResourceUtils;
import com.jr.changduxiaoshuo.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class RewardPagerAdapter extends PageAdapter<TodayBookUserReward> implements View.OnClickListener, ViewPager.PageTransformer {

    public RewardPagerAdapter() {
    }

    @Override
    public void setBinder(PageBinder<TodayBookUserReward> binder) {
        super.setBinder(binder);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The binder is inherited from PageAdapter. Every page click reports the clicked view to
        // it, with null as the second argument.
        if (binder != null) {
            binder.onItemClick(v, null);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void transformPage(@androidx.annotation.NonNull View page, float position) {
        // The x translation cancels the pager's horizontal offset, and the y translation moves the
        // page by its own height. For a page at position 1, the page ends up exactly one height
        // below the current page, and a page at -0.5 sits half a height above it.
        page.setTranslationY(page.getHeight() * position);
        page.setTranslationX(-position * page.getWidth());
    }

    @Override
    protected View createPageView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.page_item_newer_preview_msg, null);
        RewardHolder holder = new RewardHolder(view);
        view.setOnClickListener(this);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindPageView(View pageView, List<TodayBookUserReward> list, int position) {
        // The holder was stored in the tag by createPageView.
        RewardHolder holder = ((RewardHolder) pageView.getTag());
        holder.bindRewards(list, position, this);
    }

    @Override
    public void startUpdate(@androidx.annotation.NonNull ViewGroup container) {
        super.startUpdate(container);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Runs on every instantiation, so pages the pager creates again also get their marquee
        // restarted.
        Object page = super.instantiateItem(container, position);
        if (page instanceof View) {
            RewardHolder holder = (RewardHolder) ((View) page).getTag();
            if (holder != null) {
                holder.startMarquee();
            }
        }
        return page;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page object is the page view itself, so an identity check is enough.
        return view == object;
    }

    public static class RewardHolder {

        TextView remarkView;

        public RewardHolder(View view) {
            remarkView = view.findViewById(R.id.remark);
        }

        public void bindRewards(List<TodayBookUserReward> list, int index, View.OnClickListener clickListener) {

            TodayBookUserReward reward = list.get(0);
            // The text is built as nickname, a space, the title string, the amount and then the
            // money string.
            StringBuilder builder = new StringBuilder(reward.nick)
                    .append(" ")
                    .append(ResourceUtils.getString(com.fenberen.pay.base.R.string.dashang_title))
                    .append(reward.rewardAmount)
                    .append(ResourceUtils.getString(com.fenberen.pay.base.R.string.money));
            remarkView.setText(builder.toString());
        }

        /**
         * A TextView's marquee only scrolls while the view is selected, which is why setSelected
         * is called alongside the MARQUEE ellipsize.
         */
        public void startMarquee() {
            remarkView.setSelected(true);
            remarkView.setFocusable(true);
            remarkView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        }

    }


}
