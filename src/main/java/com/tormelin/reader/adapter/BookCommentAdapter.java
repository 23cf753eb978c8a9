/*
 * Extends the comment list so each comment row also previews up to five replies in a grouped
 * block. An extra childMore line appears when the comment's CommentNum exceeds five. The base
 * adapter's hooks are overridden to inflate a different row layout, create a CommentViewHolder and
 * style the reply block once per inflated row. Tapping the reply block hands that row's
 * CommentData, stored as a tag on every bind, to the CommentClickListener.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.fenberen.pay.base.R;
import com.tormelin.beandata.comment.CommentData;
import com.tormelin.beandata.comment.ReplyCommentData;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.view.ViewUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class BookCommentAdapter extends BookDetailAdapter {
    private BookCommentAdapter.CommentClickListener commentClickListener;
    /**
     * One listener serves every row and finds the comment through the style_click_wrap_data tag;
     * it calls commentClickListener without a null check, so setCommentClickListener must be
     * called before the reply block can be tapped.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            commentClickListener.onCommentClick((CommentData) v.getTag(R.id.style_click_wrap_data));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    public BookCommentAdapter(Context context) {
        super(context);
    }

    public void setCommentClickListener(CommentClickListener commentClickListener) {
        this.commentClickListener = commentClickListener;
    }

    public interface CommentClickListener {
        void onCommentClick(CommentData commentData);
    }

    @Override
    protected void initItemView(View view) {
        // Runs once per newly inflated row, and the null check lets it work with layouts that lack
        // the reply block.
        View childGroup = view.findViewById(com.jr.changduxiaoshuo.R.id.child_group);
        if (childGroup != null) {
            ViewUtils.setBackground(childGroup, DrawableUtils.solidDrawableWithRadius(view.getContext(), Color.parseColor("#f5f5f5"), DisplayUtils.dpToPx(5f)));
            childGroup.setOnClickListener(clickListener);
        }
    }

    @Override
    public int getLayoutId() {
        return com.jr.changduxiaoshuo.R.layout.book_comment_detail_comment;
    }

    @Override
    protected ViewCommentHolder createViewHolder(View view) {
        return new BookCommentAdapter.CommentViewHolder(view);
    }

    public static class CommentViewHolder extends ViewCommentHolder {
        @BindView(com.jr.changduxiaoshuo.R.id.child_1)
        TextView child1;
        @BindView(com.jr.changduxiaoshuo.R.id.child_2)
        TextView child2;
        @BindView(com.jr.changduxiaoshuo.R.id.child_3)
        TextView child3;
        @BindView(com.jr.changduxiaoshuo.R.id.child_4)
        TextView child4;
        @BindView(com.jr.changduxiaoshuo.R.id.child_5)
        TextView child5;
        @BindView(com.jr.changduxiaoshuo.R.id.child_more)
        TextView childMore;
        @BindView(com.jr.changduxiaoshuo.R.id.child_group)
        LinearLayout childGroup;
        @BindView(com.jr.changduxiaoshuo.R.id.child_group_root)
        LinearLayout childGroupRoot;

        /**
         * This is built after the superclass constructor has run ButterKnife.bind, because Java
         * runs subclass field initializers after the super constructor, so the array holds the
         * bound TextViews in order.
         */
        TextView[] childViews = new TextView[]{child1, child2, child3, child4, child5};

        public CommentViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(CommentData commentData) {
            super.bindData(commentData);
            // The tag is refreshed on each bind so a recycled row reports its current comment when
            // tapped.
            childGroup.setTag(R.id.style_click_wrap_data, commentData);
            List<ReplyCommentData> replyCommentData = commentData.replyList;
            if (replyCommentData != null && !replyCommentData.isEmpty()) {
                childGroupRoot.setVisibility(View.VISIBLE);
                // Fills one slot per reply up to five and hides the rest; with three replies,
                // child1 to child3 show text and child4 and child5 are gone.
                for (int i = 0; i < childViews.length; i++) {
                    if (replyCommentData.size() > i) {
                        ReplyCommentData childComment = replyCommentData.get(i);
                        childViews[i].setText(childComment._content);
                        childViews[i].setVisibility(View.VISIBLE);
                    } else {
                        childViews[i].setVisibility(View.GONE);
                    }
                }
                // This compares the total CommentNum, not the list size, with the five slots.
                // CommentNum 12 shows childMore formatted with 12, while 5 hides it even when five
                // replies are listed.
                if (commentData.CommentNum > childViews.length) {
                    childMore.setText(ResourceUtils.getFormattedString(R.string.boook_comment_viewall, commentData.CommentNum));
                    childMore.setVisibility(View.VISIBLE);
                } else {
                    childMore.setVisibility(View.GONE);
                }
                // The time view's bottom margin is 7dp when replies are shown and 13dp when the
                // block is hidden, and the instanceof check skips parameters without margins.
                if (time.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) time.getLayoutParams()).bottomMargin = DisplayUtils.dpToPx(7);
                }
            } else {
                childGroupRoot.setVisibility(View.GONE);
                if (time.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) time.getLayoutParams()).bottomMargin = DisplayUtils.dpToPx(13);
                }
            }
        }
    }
}
