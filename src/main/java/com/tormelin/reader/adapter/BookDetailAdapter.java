/*
 * Adapts a list of CommentData to ListView rows of two kinds: a comment row for entries with a
 * positive CommentId, and an empty placeholder row otherwise. Comment rows are inflated once,
 * given a holder stored in their tag, and rebound on every getView. The holder writes itself and
 * the comment into per-view tags, which three shared click listeners read back before calling the
 * CommentActionListener. Subclasses change the row layout, the holder type and one-time row setup
 * through getLayoutId, createViewHolder and initItemView.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tormelin.beandata.comment.CommentData;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.utils.DateUtils;
import com.tormelin.commonlib.view.UserHeadView;
import com.jr.changduxiaoshuo.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class BookDetailAdapter extends BaseAdapter {
    /**
     * These are the keys for View.setTag(int, Object); ViewCommentHolder.bindData writes them and
     * the click handlers read them, so both sides must use these fields.
     */
    public static int HOLDER_TAG_KEY = "holder".hashCode();
    public static int ITEM_DATA_TAG_KEY = "item_data".hashCode();
    public static int ITEM_TAG_KEY = "item".hashCode();
    private final static int TYPE_COMMENT = 0;
    private final static int TYPE_EMPTY = 1;

    private Context context;
    private List<CommentData> comments;
    private CommentActionListener actionListener;
    /**
     * One instance of each listener serves every row, so the clicked row's holder and comment come
     * from view tags instead of being captured.
     */
    private View.OnClickListener replyClickListener = this::onReplyClick;
    private View.OnClickListener zanClickListener = this::onZanClick;
    private View.OnClickListener itemClickListener = this::onItemClick;

    public interface CommentActionListener {
        void onReplyClick(ViewCommentHolder holder, CommentData commentData);

        void onZanClick(ViewCommentHolder holder, CommentData commentData);

        void onItemClick(ViewCommentHolder holder, CommentData commentData);
    }

    public BookDetailAdapter(Context context) {
        this.context = context;
    }

    /**
     * The listener, if one is set, gets the tap first, and then the click is recorded with the
     * analytics helper. With no listener, only the tracking happens; the zan and item handlers
     * below follow the same order.
     */
    @SensorsDataInstrumented
    private void onReplyClick(View view) {
        if (actionListener != null) {
            actionListener.onReplyClick((ViewCommentHolder) view.getTag(HOLDER_TAG_KEY), (CommentData) view.getTag(ITEM_DATA_TAG_KEY));
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private void onZanClick(View view) {
        if (actionListener != null) {
            actionListener.onZanClick((ViewCommentHolder) view.getTag(HOLDER_TAG_KEY), (CommentData) view.getTag(ITEM_DATA_TAG_KEY));
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private void onItemClick(View view) {
        if (actionListener != null) {
            actionListener.onItemClick((ViewCommentHolder) view.getTag(HOLDER_TAG_KEY), (CommentData) view.getTag(ITEM_DATA_TAG_KEY));
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public void setActionListener(CommentActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Copies the given entries into the adapter's own list, creating it on first use, so later
     * changes to the caller's list do not alter the rows until another call.
     */
    public void setComments(List<CommentData> comments) {
        if (this.comments == null)
            this.comments = new ArrayList<>();
        this.comments.clear();
        this.comments.addAll(comments);
        notifyDataSetChanged();
    }

    /**
     * Appends after the current entries, so existing positions keep their comments.
     */
    public void addComments(List<CommentData> comments) {
        if (this.comments == null)
            this.comments = new ArrayList<>();
        this.comments.addAll(comments);
        notifyDataSetChanged();
    }

    public void updateComment(int position, CommentData comment) {
        // A position at or past the end is ignored without notifying, so an update for a row that
        // no longer exists does nothing.
        if (this.comments != null && this.comments.size() > position) {
            this.comments.set(position, comment);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (comments != null && comments.size() > position) {
            // For example, ids [15, 0] give a comment row at position 0 and a placeholder at
            // position 1; positions beyond the list fall back to BaseAdapter's default type.
            return (comments.get(position).CommentId > 0) ? TYPE_COMMENT : TYPE_EMPTY;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        // This must match the two types above so the ListView recycles comment and placeholder
        // views in separate pools, which keeps the holder cast in bindCommentView valid.
        return 2;
    }

    @Override
    public int getCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    public CommentData getComment(int position) {
        return comments == null ? null : comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Dispatches on the row type so a recycled view is only passed to the binder that created
        // it.
        switch (getItemViewType(position)) {
            case TYPE_COMMENT:
                view = bindCommentView(position, convertView);
                break;
            case TYPE_EMPTY:
                view = bindEmptyView(position, convertView);
                break;
            default:
                view = convertView;
                break;
        }
        return view;
    }

    private View bindEmptyView(int position, View convertView) {
        // Placeholder rows carry no data, so a recycled view is returned as it is.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.book_detail_comment_empty, null);
            convertView.setTag(new BookDetailAdapter.EmptyViewHolder(convertView));
        } else {
            BookDetailAdapter.EmptyViewHolder holder = (BookDetailAdapter.EmptyViewHolder) convertView.getTag();
        }
        return convertView;
    }

    protected BookDetailAdapter.ViewCommentHolder createViewHolder(View view) {
        return new BookDetailAdapter.ViewCommentHolder(view);
    }

    private View bindCommentView(int position, View convertView) {
        BookDetailAdapter.ViewCommentHolder holder;
        // Listeners and initItemView are set up only when a view is first inflated, and recycled
        // views keep them; only bindData runs on every call.
        if (convertView == null) {
            // getLayoutId and createViewHolder are overridable, so a subclass supplies its own
            // layout and holder here.
            convertView = LayoutInflater.from(context).inflate(getLayoutId(), null);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
            convertView.findViewById(R.id.zan).setOnClickListener(zanClickListener);
            convertView.findViewById(R.id.reply).setOnClickListener(replyClickListener);
            convertView.setOnClickListener(itemClickListener);
            initItemView(convertView);
        } else {
            holder = (BookDetailAdapter.ViewCommentHolder) convertView.getTag();
        }
        holder.bindData(getComment(position));
        return convertView;
    }

    /**
     * Empties the list in place, and getCount returns 0 afterwards.
     */
    public void clearComments() {
        if (comments != null)
            comments.clear();
    }

    /**
     * Hook run once per newly inflated comment row; it does nothing here.
     */
    protected void initItemView(View view) {
    }

    protected int getLayoutId() {
        return R.layout.book_detail_comment;
    }

    public static class ViewCommentHolder {
        @BindView(R.id.header)
        UserHeadView header;
        @BindView(R.id.user_name)
        TextView userName;
        @BindView(com.fenberen.pay.base.R.id.content)
        TextView content;
        /**
         * Package-visible so CommentViewHolder in the same package can adjust its margins.
         */
        @BindView(butterknife.R.id.time)
        TextView time;
        @BindView(R.id.zan)
        public TextView zan;
        @BindView(R.id.reply)
        public TextView reply;
        @BindView(R.id.chapter_name)
        public TextView chapterName;
        @BindView(R.id.score)
        public TextView score;

        private View itemView;

        /**
         * ButterKnife binds by the holder's runtime class, so a subclass instance is filled by its
         * own generated binding, which also binds these base fields.
         */
        public ViewCommentHolder(View itemView) {
            this.itemView = itemView;
            ButterKnife.bind(this, this.itemView);
        }

        public void bindData(CommentData commentData) {
            header.setHeadUrl(commentData.HeadUrl);
            header.setBadgeUrl(commentData.isVip, commentData.headFrameUrl);
            userName.setText(commentData.SenderName);
            content.setText(commentData._content);
            // A boolean resource chooses whether SendTime is formatted with
            // DateUtils.formatDisplayTime or shown as the raw string.
            if (ResourceUtils.getBoolean2(com.fenberen.pay.base.R.bool.is_ereader_spain_product)) {
                time.setText(DateUtils.formatDisplayTime(commentData.SendTime));
            } else {
                time.setText(commentData.SendTime);
            }
            // Any Throwable from setting the counts is printed, and binding continues with the
            // remaining views.
            try {
                zan.setText(String.valueOf(commentData.SupportNum));
                reply.setText(String.valueOf(commentData.CommentNum));
            } catch (Throwable e) {
                e.printStackTrace();
            }
            zan.setSelected(commentData.HasSupport);
            // Tags are rewritten on every bind so a recycled row, its zan view and its reply view
            // report this holder and this comment when tapped.
            itemView.setTag(HOLDER_TAG_KEY, this);
            zan.setTag(HOLDER_TAG_KEY, this);
            reply.setTag(HOLDER_TAG_KEY, this);

            itemView.setTag(ITEM_DATA_TAG_KEY, commentData);
            zan.setTag(ITEM_DATA_TAG_KEY, commentData);
            reply.setTag(ITEM_DATA_TAG_KEY, commentData);

            // ChapterName is trimmed for display, and a null or blank name hides the view.
            String chapter = commentData.ChapterName == null ? "" : commentData.ChapterName.trim();
            chapterName.setText(chapter);
            chapterName.setVisibility(TextUtils.isEmpty(chapter) ? View.GONE : View.VISIBLE);

            // A Score of 0 or less hides the score view, though the formatted text is still set.
            score.setText(ResourceUtils.getFormattedString(com.fenberen.pay.base.R.string.book_detail_score, commentData.Score));
            score.setVisibility(commentData.Score > 0 ? View.VISIBLE : View.GONE);
        }
    }

    static class EmptyViewHolder {
        private View itemView;

        public EmptyViewHolder(View itemView) {
            this.itemView = itemView;
            ButterKnife.bind(this, this.itemView);
        }
    }


}
