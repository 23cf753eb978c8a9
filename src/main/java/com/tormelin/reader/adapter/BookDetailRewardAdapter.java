/*
 * Shows book rewards as pager pages. createPageView inflates each page once, attaches a ViewHolder
 * as the view's tag and makes this adapter its click listener. bindPageView later reads that tag
 * back to refill the page. Every click is forwarded to the binder and then tracked. transformPage
 * replaces the usual horizontal slide with a vertical one.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tormelin.beandata.book.BookReward;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.tormelin.reader.view.SpanHelper;
import com.changu.imageviewlib.roundimageview.RoundedImageView;
import com.jr.changduxiaoshuo.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class BookDetailRewardAdapter extends PageAdapter<BookReward.RewardBookInfo> implements View.OnClickListener, ViewPager.PageTransformer {

    @Override
    public void setBinder(PageBinder<BookReward.RewardBookInfo> binder) {
        super.setBinder(binder);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (binder != null) {
            // The item argument is always null here, so the binder only learns which view was
            // clicked, not which reward.
            binder.onItemClick(v, null);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        // Moving Y by height times position while moving X by minus width times position cancels
        // the horizontal paging offset. On a 200px-high page at position 0.5, the page sits 100px
        // lower and is not shifted sideways.
        page.setTranslationY(page.getHeight() * position);
        page.setTranslationX(-position*page.getWidth());
    }


    public static class ViewHolder{
        @BindView(R.id.header)
        RoundedImageView header;
        @BindView(R.id.reward_name)
        TextView rewardName;
        @BindView(R.id.reward_tip)
        TextView rewardTip;
        Context context;
        public ViewHolder(View view){
            ButterKnife.bind(this,view);
            context = view.getContext();
        }

        /**
         * Only the first element of data is read, and an empty list throws
         * IndexOutOfBoundsException.
         */
        public void bind(List<BookReward.RewardBookInfo> data, int position, View.OnClickListener clickListener){
            BookReward.RewardBookInfo info = data.get(0);
            // With no anMessage, the tip reads title, amount, money separated by spaces (amount
            // 100 gives "<title> 100 <money>"), highlighted in the main color, with the nick
            // shown. Otherwise the name view is hidden and the message is shown as is.
            if (TextUtils.isEmpty(info.anMessage)){
                rewardName.setVisibility(View.VISIBLE);
                StringBuilder sb = new StringBuilder();
                sb.append(ResourceUtils.getString(com.fenberen.pay.base.R.string.dashang_title));
                sb.append(" ");
                sb.append(info.rewardAmount);
                sb.append(" ");
                sb.append(ResourceUtils.getString(com.fenberen.pay.base.R.string.money));
                rewardTip.setText(SpanHelper.highlight(context,sb, ResourceUtils.getColor(com.fenberen.pay.base.R.color.main_color)));
                rewardName.setText(info.nick);
            }else {
                rewardName.setVisibility(View.GONE);
                rewardTip.setText(info.anMessage);
            }
            // The avatar is loaded in both branches, with default_avatar as the placeholder.
            ImageLoaderHolder.getImageLoader().pullForImageView(info.headImg, com.fenberen.pay.base.R.drawable.default_avatar, header);
        }
    }

    @Override
    protected View createPageView(Context context) {
        // Inflating with a null parent means the root's layout params are not resolved against any
        // container.
        View view = LayoutInflater.from(context).inflate(R.layout.book_detail_reward_layout, null);
        ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(this);
        // The holder is kept as the plain tag because bindPageView casts getTag() straight to
        // ViewHolder.
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindPageView(View view, List<BookReward.RewardBookInfo> data, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.bind(data,position,this);
    }


    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        super.startUpdate(container);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison holds only if the object from instantiateItem is the page view
        // itself.
        return view == object;
    }

}
