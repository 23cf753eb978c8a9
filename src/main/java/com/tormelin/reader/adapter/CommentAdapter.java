/*
 * Shows comments as cards with avatar and badge, sender name, text, reply and like counts, time
 * and an optional score. Styling and the three click listeners are set once on each item view in
 * onFirstViewCreated; bindItem then stores the holder, comment and position as tags on the like
 * view, the reply-count view and the row, and each listener reads those tags back and hands them
 * to a CommentActionListener. Every click is also sent to the analytics auto-tracker.
 */
package com.tormelin.reader.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tormelin.beandata.comment.CommentData;
import com.tormelin.commonlib.adapter.CommonViewHolder;
import com.tormelin.commonlib.adapter.LayoutRecyclerAdapter;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.utils.DateUtils;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.view.UserHeadView;
import com.tormelin.commonlib.view.ViewUtils;
import com.jr.changduxiaoshuo.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class CommentAdapter extends LayoutRecyclerAdapter<CommentData> {

    private CommentActionListener listener;

    public void setListener(CommentActionListener listener) {
        this.listener = listener;
    }

    /**
     * Starts with no data and a single row layout.
     */
    public CommentAdapter() {
        super(null, R.layout.detail_horizon_comment_layout);
    }

    @Override
    public void onFirstViewCreated(View itemView) {
        super.onFirstViewCreated(itemView);
        View view = itemView.findViewById(com.tormelin.share.R.id.root);
        // Each card is 90% of the screen width, so a 1080px screen gives 972px cards.
        view.getLayoutParams().width = (int) (0.9f * itemView.getContext().getResources().getDisplayMetrics().widthPixels);

    ViewUtils.setBackground(itemView.findViewById(R.id.comment_group),DrawableUtils.solidDrawableWithRadius(itemView.getContext(), Color.parseColor("#f5f5f5"), DisplayUtils.dpToPx(5)));
    ViewUtils.setBackground(itemView.findViewById(R.id.score_tv), DrawableUtils.strokedDrawable(itemView.getContext(),
            Color.parseColor("#00000000"),
            Color.parseColor("#cccccc"),
            1,
            DisplayUtils.dpToPx(2)));

        TextView likeView = itemView.findViewById(R.id.like_tv);
        Drawable drawable = DrawableUtils.createSelectedStateDrawable(ResourceUtils.getDrawable(R.drawable.book_detail_like_nusel), ResourceUtils.getDrawable(R.drawable.book_detail_like_sel));
        // setCompoundDrawables draws with the drawable's current bounds, so they are set to its
        // intrinsic size first; its selected state follows setSelected in bindItem.
        drawable.setBounds(0,0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        likeView.setCompoundDrawables(drawable,null,null,null);

        // These listeners are shared by all rows; which comment was tapped is known only from the
        // tags bindItem sets.
        itemView.findViewById(R.id.comment).setOnClickListener(commentClickListener);
        itemView.findViewById(R.id.like_tv).setOnClickListener(likeClickListener);
        itemView.setOnClickListener(itemClickListener);
    }

    @Override
    protected void bindItem(CommonViewHolder holder, CommentData item, int position) {

        // Tags are rewritten on every bind because a recycled view still carries the previous
        // row's holder, data and position.
        holder.setTag(R.id.like_tv, com.fenberen.pay.base.R.id.holder_key, holder);
        holder.setTag(R.id.like_tv, com.fenberen.pay.base.R.id.style_click_wrap_data, item);
        holder.setTag(R.id.like_tv, com.fenberen.pay.base.R.id.style_click_position, position);
        holder.setTag(R.id.comment, com.fenberen.pay.base.R.id.holder_key, holder);
        holder.setTag(R.id.comment, com.fenberen.pay.base.R.id.style_click_wrap_data, item);
        holder.setTag(R.id.comment, com.fenberen.pay.base.R.id.style_click_position, position);
        holder.getItemView().setTag(com.fenberen.pay.base.R.id.holder_key, holder);
        holder.getItemView().setTag(com.fenberen.pay.base.R.id.style_click_wrap_data, item);
        holder.getItemView().setTag(com.fenberen.pay.base.R.id.style_click_position, position);

        View view = holder.findView(R.id.header);
        if (view instanceof UserHeadView) {
            UserHeadView headView = (UserHeadView) view;
            headView.loadHeadUrl(com.fenberen.pay.base.R.drawable.default_avatar, item.HeadUrl);
            headView.setBadgeUrl(item.isVip, item.headFrameUrl);
        }
        holder.setText(R.id.user_name, item.SenderName);
        holder.setText(com.fenberen.pay.base.R.id.content, item._content);
        holder.setText(R.id.comment, String.valueOf(item.CommentNum));
        holder.setText(R.id.like_tv, String.valueOf(item.SupportNum));
        // With the is_ereader_spain_product flag set, SendTime is passed through
        // DateUtils.formatDisplayTime; otherwise the raw value is shown.
        holder.setText(R.id.time_tv, ResourceUtils.getBoolean2(com.fenberen.pay.base.R.bool.is_ereader_spain_product)? DateUtils.formatDisplayTime(item.SendTime) : item.SendTime);
        // Selected state swaps the like icon between the two drawables built in
        // onFirstViewCreated.
        holder.findView(R.id.like_tv).setSelected(item.HasSupport);
        // A positive score shows the score label and puts 5dp between it and the time; otherwise
        // the label is gone and the margin goes back to 0, which matters because holders are
        // reused.
        if (item.Score > 0) {
            holder.setText(R.id.score_tv, ResourceUtils.getFormattedString(com.fenberen.pay.base.R.string.book_detail_score, item.Score));
            holder.findView(R.id.score_tv).setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = holder.findView(R.id.time_tv).getLayoutParams();
            if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                ((ConstraintLayout.LayoutParams) layoutParams).leftMargin = DisplayUtils.dpToPx(5);
            }
        } else {
            holder.findView(R.id.score_tv).setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = holder.findView(R.id.time_tv).getLayoutParams();
            if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                ((ConstraintLayout.LayoutParams) layoutParams).leftMargin = 0;
            }
        }
    }

    /**
     * Each listener forwards the tagged holder, comment and position only when a listener is set,
     * but records the click for analytics either way.
     */
    private View.OnClickListener commentClickListener = v -> {
        if (listener!=null){
            listener.onCommentClick((CommonViewHolder) v.getTag(com.fenberen.pay.base.R.id.holder_key),(CommentData) v.getTag(com.fenberen.pay.base.R.id.style_click_wrap_data),(Integer) v.getTag(com.fenberen.pay.base.R.id.style_click_position));
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    };
    private View.OnClickListener likeClickListener = v -> {
        if (listener!=null){
            listener.onLikeClick((CommonViewHolder) v.getTag(com.fenberen.pay.base.R.id.holder_key),(CommentData) v.getTag(com.fenberen.pay.base.R.id.style_click_wrap_data),(Integer) v.getTag(com.fenberen.pay.base.R.id.style_click_position));
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    };
    private View.OnClickListener itemClickListener = v -> {
        if (listener!=null){
            listener.onItemClick((CommonViewHolder) v.getTag(com.fenberen.pay.base.R.id.holder_key),(CommentData) v.getTag(com.fenberen.pay.base.R.id.style_click_wrap_data),(Integer) v.getTag(com.fenberen.pay.base.R.id.style_click_position));
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    };


    /**
     * Callbacks for row taps, reply-count taps and like taps; each receives the holder, comment
     * and position stored at bind time.
     */
    public interface CommentActionListener {
        void onItemClick(CommonViewHolder holder, CommentData item, int position);
        void onCommentClick(CommonViewHolder holder, CommentData item, int position);
        void onLikeClick(CommonViewHolder holder, CommentData item, int position);
    }
}
