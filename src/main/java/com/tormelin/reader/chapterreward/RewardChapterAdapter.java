/*
 * Shows reward amount choices as grid cells, each with the amount over a currency label and a
 * background that changes with the selected state. Day or night mode and compact height are fixed
 * per adapter in its constructor and passed to every holder it creates. Every cell root shares one
 * click forwarder that hands the tapped view to the listener from setOnItemClickListener. The
 * listener can read the clicked item from the view's tag. While binding, the holder asks its
 * owning adapter whether the item is selected, so setAdapter must run before any bind;
 * createChapterViewHolder does this.
 */
package com.tormelin.reader.chapterreward;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tormelin.beandata.chapterreward.Response_40010;
import com.tormelin.commonlib.adapter.ViewHolderListAdapter;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.view.SpanTextUtils;
import com.tormelin.commonlib.view.ViewUtils;
import com.jr.changduxiaoshuo.R;

/**
 * 章节打赏列表
 */

public class RewardChapterAdapter extends ViewHolderListAdapter {

    private boolean compact = false;
    private View.OnClickListener onItemClickListener;

    /**
     * Shared by all holders, this reads onItemClickListener at click time. A listener set after
     * cells exist still gets clicks, and with no listener a click is dropped.
     */
    private View.OnClickListener clickForwarder = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onClick(v);
            }
        }
    };

    /**
     * Defaults to day mode. Only the three-argument constructor sets this or compact, so a mode
     * change needs a new adapter.
     */
    private boolean dayMode = true;

    public RewardChapterAdapter(Context context) {
        super(context);
    }

    public RewardChapterAdapter(Context context, boolean compact, boolean dayMode) {
        super(context);
        this.compact = compact;
        this.dayMode = dayMode;
    }

    public void setOnItemClickListener(View.OnClickListener onClickListener) {
        this.onItemClickListener = onClickListener;
    }

    @Override
    protected ItemHolder createViewHolder(ViewGroup parent, int viewType) {
        return createChapterViewHolder(parent, viewType);
    }

    /**
     * Wiring the forwarder and the adapter back-reference here is what lets onBindData call
     * adapter.isSelected without a null check.
     */
    protected ChapterViewHolder createChapterViewHolder(ViewGroup parent, int viewType) {
        View layout = inflate(R.layout.grid_item_reward_layout);
        ChapterViewHolder holder = new ChapterViewHolder(layout, compact, dayMode);
        holder.setItemClickListener(clickForwarder);
        holder.setAdapter(this);
        return holder;
    }

    public static class ChapterViewHolder extends ItemHolder<Response_40010.RewardItem> {

        RewardChapterAdapter adapter;

        @BindView(com.fenberen.pay.base.R.id.content)
        TextView content;

        @BindView(R.id.main_root)
        View mainRoot;

        private boolean dayMode;

        public ChapterViewHolder(View itemView, boolean compact, boolean dayMode) {
            super(itemView);
            this.dayMode = dayMode;
            // Binding has to come before the drawable and text setup below, because that setup
            // reads mainRoot and content.
            ButterKnife.bind(this, itemView);
            Drawable drawItem;
            Drawable drawSelect;
            if (dayMode) {
                drawItem = ResourceUtils.getDrawable(R.drawable.bg_book_read_item);
                drawSelect = ResourceUtils.getDrawable(R.drawable.bg_book_read_item_selected);
            } else {
                drawItem = ResourceUtils.getDrawable(R.drawable.bg_book_read_item_night);
                drawSelect = ResourceUtils.getDrawable(R.drawable.bg_book_read_item_selected_night);
            }
            // The normal and selected drawables are paired into one background, so
            // mainRoot.setSelected in onBindData switches between them.
            Drawable background = DrawableUtils.createSelectedStateDrawable(drawItem, drawSelect);
            if (compact) {
                // Compact mode edits the existing layout params in place, pinning the root at 70dp
                // converted to pixels.
                mainRoot.getLayoutParams().height = DisplayUtils.dpToPx(70.0f);
            }
            ViewUtils.setBackground(mainRoot, background);

            content.setTextColor(Color.parseColor(dayMode ? "#999999" : "#61ffffff"));
        }

        public void setItemClickListener(View.OnClickListener clickListener) {
            mainRoot.setOnClickListener(clickListener);
        }

        @Override
        protected void onBindData(Response_40010.RewardItem itemData) {
            // The bound item rides on the root as a tag, so the shared click listener can tell
            // which amount was tapped.
            mainRoot.setTag(com.fenberen.pay.base.R.id.style_click_wrap_data, itemData);
            boolean selected = adapter.isSelected(itemData);
            mainRoot.setSelected(selected);

            // The text is the amount, a newline, then the currency label, for example reward 100
            // gives "100", a line break and the label. styleNumbers is then given a 1.33f factor
            // and a color chosen by mode.
            StringBuilder text = new StringBuilder();
            text.append(itemData.reward).append("\n").append(ResourceUtils.getString(com.fenberen.pay.base.R.string.money));
            CharSequence span = SpanTextUtils.styleNumbers(mainRoot.getContext(), text.toString(), 1.33f, ResourceUtils.getColor(dayMode ? com.fenberen.pay.base.R.color.uniform_text_1 : R.color.night_text_color));
            content.setText(span);
        }

        public void setAdapter(RewardChapterAdapter adapter) {
            this.adapter = adapter;
        }
    }
}
