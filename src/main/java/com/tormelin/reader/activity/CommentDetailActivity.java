/*
 * Shows one comment as a list header with its replies below it, and pages the replies in through
 * CommentViewModel. initViews sets up the list and the header, asks the view model for the first
 * load, and observes two LiveData streams: the comment drives bindHeader and the reply list drives
 * showComments. Reply actions open CommentActivity; a successful reply resets paging and reloads
 * the list. finish hands the loaded comment back to the caller. The book and comment ids travel
 * only as intent extras, which start writes and getIntentExtra reads back.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.tormelin.beandata.comment.CommentData;
import com.tormelin.beandata.comment.ReplyCommentData;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.utils.KeyboardUtils;
import com.tormelin.reader.adapter.BookDetailAdapter;
import com.tormelin.reader.adapter.CommentDetailAdapter;
import com.tormelin.reader.viewmodel.CommentViewModel;
import com.gyf.immersionbar.ImmersionBar;
import com.jr.changduxiaoshuo.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论的详情页面
 */
public class CommentDetailActivity extends BaseViewModelActivity {
    /**
     * Request code that start() passes to startActivityForResult, so the opening activity can
     * recognise this screen's result in its own onActivityResult.
     */
    public static int requestCode = 1145;
    /**
     * Extra key under which finish() returns the loaded CommentData to the caller.
     */
    public static String dataKey = "data_key";
    /**
     * Private extra keys. start() writes both, and every load here reads them back, so launching
     * this activity any other way leaves both ids null.
     */
    private static String commentIdKey = "commentId";
    private static String bookIdKey = "bookId";

    @BindView(R.id.comment_reply_list)
    ListView commentReplyList;
    @BindView(R.id.refresh_group)
    SmartRefreshLayout refreshGroup;
    @BindView(R.id.edit_view)
    TextView editView;
    @BindView(R.id.send)
    TextView send;

    private View headerView;
    private CommentDetailAdapter adapter;
    /**
     * Wraps headerView in the same holder type BookDetailAdapter uses for comment rows, so the
     * header binds a CommentData the same way a list row does.
     */
    BookDetailAdapter.ViewCommentHolder headerHolder;

    @Override
    public void initViews() {
        ImmersionBar.with(this).init();

        commentReplyList.setDivider(ResourceUtils.getDrawable(R.drawable.book_comment_divider));
        commentReplyList.setDividerHeight(1);

        // This block turns off pull-down and keeps the load-more callback below wired up.
        refreshGroup.setEnableRefresh(false);
        refreshGroup.setEnableAutoLoadMore(true);
        refreshGroup.setEnableOverScrollBounce(false);
        // Each load-more asks the view model again with the same two ids. showComments then uses
        // isFirstPage() to decide whether the rows are appended or replace the list.
        refreshGroup.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                String bookId = getIntentExtra(bookIdKey);
                String commentId = getIntentExtra(commentIdKey);
                getViewModel(CommentViewModel.class).loadComments(bookId, commentId);
            }
        });

        adapter = new CommentDetailAdapter(this);
        adapter.setActionListener(new CommentDetailAdapter.CommentActionListener() {
            @Override
            public void onReplyClick(final CommentDetailAdapter.ViewCommentHolder holder, ReplyCommentData entity) {
                // A reply to a reply passes the parent comment id together with the tapped reply's
                // ReplyId, as text, and its SenderName to CommentActivity.
                String id = getIntentExtra(commentIdKey);
                String replyId = String.valueOf(entity.ReplyId);
                String name = entity.SenderName;
                CommentActivity.startReplyNamed(CommentDetailActivity.this, id, replyId, name);
            }

            @Override
            public void onZanClick(CommentDetailAdapter.ViewCommentHolder holder, ReplyCommentData data) {

            }

            @Override
            public void onItemClick(CommentDetailAdapter.ViewCommentHolder holder, ReplyCommentData data) {
            }
        });

        // The header is inflated only once; bindHeader later adds it to the list only while the list
        // has no header yet.
        if (headerView == null) {
            headerView = LayoutInflater.from(this).inflate(R.layout.comment_detail_header_layout, null);
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is set only in bindHeader, so a header tap before the comment has
                    // loaded fails the instanceof check and does nothing.
                    if (v.getTag() instanceof CommentData) {
                        CommentData tag = (CommentData) v.getTag();
                        replyToComment(tag, true);
                    }
                }
            });
            TextView content = headerView.findViewById(com.fenberen.pay.base.R.id.content);
            // Removes any line limit on the header's content view, so the whole comment text is
            // shown.
            content.setMaxLines(Integer.MAX_VALUE);
        }

        String bookId = getIntentExtra(bookIdKey);
        String commentId = getIntentExtra(commentIdKey);
        CommentViewModel viewModel = getViewModel(CommentViewModel.class);
        // Starting the load before the observers are attached is fine, because LiveData delivers
        // its latest value to an observer when it begins observing.
        viewModel.loadComments(bookId, commentId);

        headerHolder = new BookDetailAdapter.ViewCommentHolder(headerView);
        // The header's like button only toggles support on the view model. The header shows the
        // change when the comment LiveData emits again and bindHeader rebinds the holder.
        headerHolder.zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getViewModel(CommentViewModel.class).toggleSupport();
            }
        });

        viewModel.getCommentLiveData().observe(this, data -> bindHeader(data));
        viewModel.getReplyListLiveData().observe(this, list -> showComments(list));
    }

    /**
     * Runs on every comment emission. The holder is rebound each time, but the header is attached
     * and the adapter set only on the first non-null value, since ListView expects header views to
     * be added before setAdapter.
     */
    private void bindHeader(CommentData data) {
        if (data != null) {
            headerHolder.bindData(data);

            // Hides the holder's reply control in the header; replying to the top comment goes
            // through a tap on the header itself.
            headerHolder.reply.setVisibility(View.GONE);
            TextView commentCount = headerView.findViewById(R.id.comment_count);
            if (commentCount != null) {
                commentCount.setText(getString(com.fenberen.pay.base.R.string.comment_count, data.CommentNum));
            }

            if (commentReplyList.getHeaderViewsCount() == 0) {
                headerView.setTag(data);
                commentReplyList.addHeaderView(headerView);
                commentReplyList.setHeaderDividersEnabled(false);
                replyToComment(data, false);

                commentReplyList.setAdapter(adapter);
            }
        }
    }

    /**
     * Handles each reply page. A null or empty page means no more data when rows are already
     * shown. With no rows at all, load-more is switched off and a single blank ReplyCommentData
     * row stands in as the empty state. A non-empty page is appended unless the view model reports
     * the first page, in which case it replaces the list, for example after reloadComments resets
     * the index.
     */
    private void showComments(List<ReplyCommentData> result) {
        dismissLoading();
        // Ends the load-more spinner for every outcome before deciding how to show the page.
        refreshGroup.finishLoadMore();
        if (result == null || result.isEmpty()) {
            // getCount() counts only rows already shown, so an empty response to the very first
            // load takes the else branch.
            if (adapter.getCount() > 0) {
                refreshGroup.finishLoadMoreWithNoMoreData();
            } else {
                refreshGroup.setEnableLoadMore(false);
                // 显示评论区空白页
                List<ReplyCommentData> emptyList = new ArrayList<>();
                ReplyCommentData emptyData = new ReplyCommentData();
                emptyList.add(emptyData);
                adapter.setComments(emptyList);
                commentReplyList.addFooterView(new View(this));
                commentReplyList.setFooterDividersEnabled(false);
            }
        } else {
            if (!getViewModel(CommentViewModel.class).isFirstPage()) {
                adapter.addComments(result);
            } else {
                adapter.setComments(result);
            }
        }
    }

    /**
     * Only the deep case opens CommentActivity, replying to the top comment with an empty reply id
     * and the comment author's name.
     */
    private void replyToComment(CommentData data, boolean deep) {
        if (deep) {
            CommentActivity.startReplyNamed(this, getIntentExtra(commentIdKey), "", data.SenderName);
        }
    }

    /**
     * Returns null when the extra is absent.
     */
    public String getIntentExtra(String key) {
        return getIntent().getStringExtra(key);
    }

    /**
     * Clears the footer's no-more-data state and the page index before asking for the first page
     * again, so paging can go past the point where it stopped earlier.
     */
    private void reloadComments() {
        refreshGroup.resetNoMoreData();
        getViewModel(CommentViewModel.class).resetPageIndex();
        getViewModel(CommentViewModel.class)
                .loadCommentPage(getIntentExtra(bookIdKey), getIntentExtra(commentIdKey), true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The code is compared with CommentActivity.commentRequestCode; the parameter shadows this
        // class's own requestCode field here. After a successful reply the list reloads, and
        // RESULT_OK is set so the caller learns that something changed.
        if (requestCode == CommentActivity.commentRequestCode && resultCode == RESULT_OK) {
            reloadComments();
            setResult(RESULT_OK);
        }
    }

    @Override
    public void finish() {
        // When the comment has loaded, its _content is cleared on the same object the LiveData
        // holds, and the object is then returned under dataKey. This result replaces the plain
        // RESULT_OK set in onActivityResult.
        CommentData commentData = getViewModel(CommentViewModel.class).getCommentLiveData().getValue();
        if (commentData != null) {
            Intent intent = new Intent();
            commentData._content = null;
            intent.putExtra(dataKey, commentData);
            setResult(RESULT_OK, intent);
        }
        // Hides the keyboard from editView before the window goes away.
        KeyboardUtils.hideKeyboard(editView);
        super.finish();
    }

    @OnClick(R.id.edit_view)
    public void onViewClicked() {
        // Tapping the input bar replies to the top comment with no reply id and no name.
        CommentActivity.startReplyNamed(this, getIntentExtra(commentIdKey), "", "");
    }

    /**
     * Puts the ids into the private extras. Any exception while starting is printed and swallowed,
     * so the caller gets no signal that nothing opened.
     */
    public static void start(Activity context, String bookId, String commentId) {
        try {
            Intent intent = new Intent(context, CommentDetailActivity.class);
            intent.putExtra(commentIdKey, commentId);
            intent.putExtra(bookIdKey, bookId);
            context.startActivityForResult(intent, CommentDetailActivity.requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_comment_detail_layout;
    }
}
