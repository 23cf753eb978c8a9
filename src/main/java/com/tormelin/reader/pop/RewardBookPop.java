/*
 * Bottom popup for rewarding a book. It shows a three-column grid of reward amounts, an
 * auto-scrolling pager of reward remarks, the coin balance, and a button that passes the selected
 * amount to a RewardListener. The base popup creates the view and a RewardViewHolder. The
 * constructors then set the theme flag and build both adapters in initViews. setRewardData fills
 * them from a Response_40010 and keeps the previously chosen amount selected if it is still
 * offered.
 */
package com.tormelin.reader.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.fenberen.pay.base.R;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.setting.read.BaseSettingViewHolder;
import com.tormelin.beandata.chapterreward.Response_40010;
import com.tormelin.commonlib.common.BottomPopup;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.utils.AppMetaUtils;
import com.tormelin.commonlib.view.AutoScrollViewPager;
import com.tormelin.commonlib.view.ExpandableHeightGridView;
import com.tormelin.commonlib.view.SpanTextUtils;
import com.tormelin.reader.chapterreward.RewardChapterAdapter;
import com.tormelin.reader.chapterreward.RewardPopAdapter;

/**
 * 书籍打赏弹窗
 */
public class RewardBookPop extends BottomPopup {

    RewardChapterAdapter chapterAdapter;
    RewardPopAdapter remarkAdapter;
    private RewardListener listener;
    /**
     * Passed to both adapters as their night-mode flag. It starts true, and only the Activity
     * constructor can turn it off.
     */
    private boolean remarkEnabled = true;

    @Override
    protected ViewHolder createViewHolder() {
        return createHolder();
    }

    public RewardBookPop(Activity context, boolean remarkEnabled) {
        super(context);
        // Traced: with an argument of true and day mode off, the field becomes false. With true in
        // day mode, or with a false argument, it stays true.
        if (remarkEnabled) {
            if(!ReadSettings.getInstance().isDayMode()){
                this.remarkEnabled = false;
            }
        }
        ((RewardViewHolder) getViewHolder()).setNightMode2(this.remarkEnabled);
        initViews(context);
    }

    public RewardBookPop(Context context) {
        super(context);
        initViews(context);
    }

    public void setListener(RewardListener listener) {
        this.listener = listener;
    }

    private void initViews(Context context) {
        chapterAdapter = new RewardChapterAdapter(context, false, remarkEnabled);
        chapterAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked grid item carries its RewardItem under the style_click_wrap_data
                // key. selectOnly makes that item the single selection.
                Object tag = v.getTag(R.id.style_click_wrap_data);
                if (tag instanceof Response_40010.RewardItem) {
                    chapterAdapter.selectOnly((Response_40010.RewardItem) tag);
                }

            }
        });

        ((RewardViewHolder) getViewHolder()).rewardList.setAdapter(chapterAdapter);
        remarkAdapter = new RewardPopAdapter();
        remarkAdapter.setLoop(true);
        remarkAdapter.setNightMode(remarkEnabled);
        ((RewardViewHolder) getViewHolder()).rewardRemark.setAdapter(remarkAdapter);
        ((RewardViewHolder) getViewHolder()).rewardRemark.setPageTransformer(false, remarkAdapter);
        ((RewardViewHolder) getViewHolder()).doReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is ignored unless matchesMask accepts the view id with 1500.
                if ((!AppMetaUtils.matchesMask(v.getId(), 1500))) {
                    return;
                }
                if (listener != null && chapterAdapter != null) {
                    try {
                        // If nothing is selected, get(0) throws. The exception is only printed, so
                        // the listener is not called.
                        listener.onRewardSelected((Response_40010.RewardItem) chapterAdapter.getSelectedItems().get(0));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * data must not be null; data.rewards may be null, in which case the loop below is skipped
     * even when a prior selection exists.
     */
    public void setRewardData(Response_40010 data) {
        if (data.bookUserRewards == null || data.bookUserRewards.isEmpty()) {
            ((RewardViewHolder) getViewHolder()).rewardRemark.setVisibility(View.GONE);
        }
        // The previous selection is kept by amount. For example, with 100 selected before and new
        // rewards of 50, 100 and 200, selectedIndex becomes 1. If the amount is absent, or nothing
        // was selected, index 0 is used.
        int selectedIndex = 0;
        if(data.rewards != null && !chapterAdapter.getSelectedItems().isEmpty()){
            int reward = ((Response_40010.RewardItem) chapterAdapter.getSelectedItems().get(0)).reward;
            for(int i = 0;i< data.rewards.size(); i++){
                if(data.rewards.get(i).reward == reward){
                    selectedIndex = i;
                    break;
                }
            }
        }

        if(data.bookUserRewards!= null && !data.bookUserRewards.isEmpty()){
            remarkAdapter.setItems(data.bookUserRewards);
        }else{
            ((RewardViewHolder) getViewHolder()).rewardRemark.setVisibility(View.GONE);
        }
        if (data.rewards != null){
            chapterAdapter.setItems(data.rewards);
            // The selection is applied after setItems, so selectedIndex refers to a position in
            // the new list.
            chapterAdapter.selectPosition(selectedIndex);
        }

        // The text reads remain_money, then ": ", then the coin count, then money. colorNumbers
        // then colors its digits.
        String remainMoney = ResourceUtils.getString(R.string.remain_money) + ": " + data.coin + ResourceUtils.getString(R.string.money);
        ((RewardViewHolder) getViewHolder()).banlance.setText(SpanTextUtils.colorNumbers(((RewardViewHolder) getViewHolder()).banlance.getContext(), remainMoney, Color.parseColor("#ff5959")));
    }


    @Override
    protected View createView(Context context) {
        return LayoutInflater.from(context).inflate(com.jr.changduxiaoshuo.R.layout.pop_reward_book_layout, null);
    }

    protected RewardViewHolder createHolder() {
        return new RewardViewHolder();
    }

    public static class RewardViewHolder extends BaseSettingViewHolder {
        /**
         * Set through setNightMode2. true gives the title the uniform_text_1 color; false gives it
         * night_text_color.
         */
        boolean nightMode;
        @BindView(com.jr.changduxiaoshuo.R.id.reward_list)
        ExpandableHeightGridView rewardList;

        @BindView(com.jr.changduxiaoshuo.R.id.banlance)
        TextView banlance;

        @BindView(com.jr.changduxiaoshuo.R.id.do_reward)
        TextView doReward;

        @BindView(butterknife.R.id.title)
        TextView title;
        @BindView(com.jr.changduxiaoshuo.R.id.main_root)
        View mainRoot;

        @BindView(com.jr.changduxiaoshuo.R.id.reward_remark)
        AutoScrollViewPager rewardRemark;

        public void setNightMode2(boolean night) {
            this.nightMode = night;
            // applyTheme reads title, so this call is valid only after bind has filled the views.
            applyTheme(mainRoot);
        }

        @Override
        public void bind(View root) {
            // The fields used below are read right after super.bind, so they must be filled by
            // then.
            super.bind(root);
            rewardList.setNumColumns(3);
            // 5*1000 gives an interval of 5000. The pager scrolls by itself through the remark
            // items, which the adapter loops.
            rewardRemark.setScrollInterval(5*1000);
            rewardRemark.setScrollVelocity(100);
        }

        private void applyTheme(View root) {
            if (nightMode) {
                title.setTextColor(ResourceUtils.getColor(R.color.uniform_text_1));
            }else{
                title.setTextColor(ResourceUtils.getColor(com.jr.changduxiaoshuo.R.color.night_text_color));
            }
        }
    }

    public interface RewardListener{
        void onRewardSelected(Response_40010.RewardItem rewardItem);
    }
}
