/*
 * Feeds a list view with reply comments, choosing per row between a full comment layout and an
 * empty placeholder layout. setComments replaces the internal list and addComments appends to it;
 * each then asks the list to redraw. getView picks the row type, recycles or inflates the row, and
 * has the holder fill it. Each bound row carries its holder and data as view tags. The shared
 * click listeners read these tags back to call the registered CommentActionListener, then report
 * the click to the tracking helper.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tormelin.beandata.comment.ReplyCommentData;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.utils.DateUtils;
import com.tormelin.commonlib.view.UserHeadView;
import com.jr.changduxiaoshuo.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class CommentDetailAdapter extends BaseAdapter {
	// Keys for the view tags that carry the holder and its bound data to the click listeners
	public static int KEY_HOLDER = "holder".hashCode();
	public static int KEY_ITEM_DATA = "item_data".hashCode();
	public static int KEY_ITEM = "item".hashCode();
	/**
	 * Stays null until the first setComments or addComments call; until then getCount reports 0
	 * and getItem returns null.
	 */
	private List<ReplyCommentData> comments;
	private Context context;
	private CommentActionListener actionListener;
	/**
	 * One listener of each kind is shared by every row; the clicked row is identified only by the
	 * tags on the clicked view.
	 */
	private View.OnClickListener replyClickListener = v -> onReplyClicked(v);
	private View.OnClickListener zanClickListener = v -> onZanClicked(v);
	private View.OnClickListener itemClickListener = v -> onItemClicked(v);

	public CommentDetailAdapter(Context context) {
		this.context = context;
	}


	@SensorsDataInstrumented
	private void onReplyClicked(View v) {
		// With no listener set, the click is only tracked.
		if (actionListener != null) {
			// These tags are set by ViewCommentHolder.bind, so the casts depend on bind having run
			// for this view.
			actionListener.onReplyClick((ViewCommentHolder) v.getTag(KEY_HOLDER), (ReplyCommentData) v.getTag(KEY_ITEM_DATA));
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}
	@SensorsDataInstrumented
	private void onZanClicked(View v) {
		if (actionListener != null) {
			actionListener.onZanClick((ViewCommentHolder) v.getTag(KEY_HOLDER), (ReplyCommentData) v.getTag(KEY_ITEM_DATA));
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}
	@SensorsDataInstrumented
	private void onItemClicked(View v) {
		if (actionListener != null) {
			actionListener.onItemClick((ViewCommentHolder) v.getTag(KEY_HOLDER), (ReplyCommentData) v.getTag(KEY_ITEM_DATA));
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	public void setActionListener(CommentActionListener actionListener) {
		this.actionListener = actionListener;
	}

	/**
	 * Copies the entries into an owned list rather than keeping the caller's list; passing null
	 * makes addAll throw.
	 */
	public void setComments(List<ReplyCommentData> comments) {
		if (this.comments == null) {
			this.comments = new ArrayList<>();
		}
		this.comments.clear();
		this.comments.addAll(comments);
		notifyDataSetChanged();
	}

	/**
	 * Appends without checking for duplicates, so passing the same list twice shows its entries
	 * twice.
	 */
	public void addComments(List<ReplyCommentData> comments) {
		if (this.comments == null) {
			this.comments = new ArrayList<>();
		}
		this.comments.addAll(comments);
		notifyDataSetChanged();
	}

	private static final int TYPE_COMMENT = 0;
	/**
	 * View types must run from 0 up to getViewTypeCount minus 1; here they are 0 and 1, so the
	 * count is 2.
	 */
	private static final int TYPE_EMPTY = TYPE_COMMENT + 1;

	@Override
	public int getViewTypeCount() {
		return TYPE_EMPTY + 1;
	}

	@Override
	public int getItemViewType(int position) {
		if (comments != null && comments.size() > position) {
			// A ReplyId above zero marks a real comment, and zero or below gives the placeholder
			// row. For example, ReplyId 15 gives TYPE_COMMENT and ReplyId 0 gives TYPE_EMPTY.
			return comments.get(position).ReplyId>0?TYPE_COMMENT:TYPE_EMPTY;
		} else {
			// Positions past the list fall back to BaseAdapter's default type 0, which is the
			// comment type.
			return super.getItemViewType(position);
		}
	}

	@Override
	public int getCount() {
		return comments == null ? 0 :  comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments == null ? null : comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when comments are inserted ahead of a row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
			case TYPE_COMMENT:
				convertView = bindCommentView(position,convertView);
				break;
			case TYPE_EMPTY:
				convertView = bindEmptyView(position, convertView);
				break;
			// Any other type returns convertView unchanged.
			default:
				break;
		}
		return convertView;
	}

	private View bindEmptyView(int position, View convertView){
		EmptyViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent. The holder is stored as the plain tag so a recycled view
			// can hand it back.
			convertView = LayoutInflater.from(context).inflate(R.layout.book_detail_comment_empty, null);
			holder = new EmptyViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (EmptyViewHolder) convertView.getTag();
		}
		return convertView;
	}

	private View bindCommentView(int position, View convertView){
		ViewCommentHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.book_detail_comment, null);
			((TextView) convertView.findViewById(com.fenberen.pay.base.R.id.content)).setMaxLines(Integer.MAX_VALUE);
			holder = new ViewCommentHolder(convertView);
			convertView.setTag(holder);
			// Listeners are attached only when a row is first inflated. Recycled rows keep them,
			// and bind refreshes the tags the listeners read.
			convertView.findViewById(R.id.zan).setOnClickListener(zanClickListener);
			convertView.findViewById(R.id.reply).setOnClickListener(replyClickListener);
			convertView.setOnClickListener(itemClickListener);
		} else {
			holder = (ViewCommentHolder) convertView.getTag();
		}

		ReplyCommentData data = (ReplyCommentData) getItem(position);
		holder.bind(data);
		return convertView;
	}


	public static interface CommentActionListener {
		public void onReplyClick(ViewCommentHolder holder, ReplyCommentData commentData);

		public void onZanClick(ViewCommentHolder holder, ReplyCommentData commentData);

		public void onItemClick(ViewCommentHolder holder, ReplyCommentData commentData);
	}

	public static class ViewCommentHolder {
		private View itemView;
		@BindView(R.id.header)
		UserHeadView header;
		@BindView(R.id.user_name)
		TextView userName;
		@BindView(com.fenberen.pay.base.R.id.content)
		TextView content;
		@BindView(butterknife.R.id.time)
		TextView time;
		@BindView(R.id.zan)
		TextView zan;
		@BindView(R.id.reply)
		public TextView reply;
		@BindView(R.id.score)
		public TextView score;
		@BindView(R.id.chapter_name)
		public TextView chapterName;

		public ViewCommentHolder(View view) {
			itemView = view;
			ButterKnife.bind(this, view);
			// All four views are hidden once, when the holder is created; bind leaves their
			// visibility unchanged.
			reply.setVisibility(View.GONE);
			zan.setVisibility(View.GONE);
			score.setVisibility(View.GONE);
			chapterName.setVisibility(View.GONE);
		}


		public void bind(final ReplyCommentData data) {
			header.setHeadUrl(data.HeadUrl);
			header.setBadgeUrl(data.isVip, data.headFrameUrl);
			userName.setText(data.SenderName);
			content.setText(data._content);
			// When the boolean resource is set, ReplyTime goes through
			// DateUtils.formatDisplayTime; otherwise the raw value is shown.
			if(ResourceUtils.getBoolean2(com.fenberen.pay.base.R.bool.is_ereader_spain_product)){
				time.setText(DateUtils.formatDisplayTime(data.ReplyTime));
			}else{
				time.setText(data.ReplyTime);
			}


			// Re-tagging on every bind keeps recycled rows pointing at their current data, so a
			// click reports the comment now shown.
			itemView.setTag(KEY_HOLDER, this);
			zan.setTag(KEY_HOLDER, this);
			reply.setTag(KEY_HOLDER, this);
			itemView.setTag(KEY_ITEM_DATA, data);
			zan.setTag(KEY_ITEM_DATA, data);
			reply.setTag(KEY_ITEM_DATA, data);
		}
	}


	static class EmptyViewHolder {
		private View itemView;

		public EmptyViewHolder(View view) {
			itemView = view;
			ButterKnife.bind(this, view);
		}
	}
}
