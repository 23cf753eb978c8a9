/*
 * Lists a book's comments through BookDetailViewModel. initViews sets up the adapter and its
 * listeners and observes the comments LiveData, then sets the book id and asks for the first page,
 * so the observer is in place before any data arrives. A delivered page replaces the list when the
 * view model reports the first page and is appended otherwise, and load-more pulls the next page.
 * Tapping a comment, its reply button or the comment row opens CommentDetailActivity. A like
 * changes the row only after the server call succeeds.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.tormelin.beandata.comment.CommentData;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.reader.adapter.BookCommentAdapter;
import com.tormelin.reader.adapter.BookDetailAdapter;
import com.tormelin.reader.viewmodel.ActionCallback;
import com.tormelin.reader.viewmodel.BookDetailViewModel;
import com.jr.changduxiaoshuo.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.List;

import butterknife.BindView;
import butterknife.OnClick;

/**
 * All comments of one book, page by page, with likes, the way to a comment's replies and a button
 * to write a new comment. A change is reported as RESULT_OK so the opener reloads its counts.
 */
public class BookCommentActivity extends BaseViewModelActivity {
    /**
     * The request code callers use to recognise this screen's result. It is public, static and not
     * final, so start() uses whatever value it holds at call time.
     */
    public static int requestCode = 10002;
    private static final String bookIdKey = "bookId";

    @BindView(R.id.refresh_group)
    SmartRefreshLayout refreshGroup;
    @BindView(R.id.comment_list)
    ListView commentList;
    @BindView(R.id.write_comment)
    TextView writeComment;

    private BookCommentAdapter adapter;
    private String bookId;

    public static void start(Activity context, String bookId) {
        Intent intent = new Intent(context, BookCommentActivity.class);
        intent.putExtra(bookIdKey, bookId);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_book_comment_layout;
    }

    @Override
    public void initViews() {
        bookId = getIntent().getStringExtra(bookIdKey);
        adapter = new BookCommentAdapter(this);
        adapter.setActionListener(new BookDetailAdapter.CommentActionListener() {
            @Override
            public void onItemClick(BookDetailAdapter.ViewCommentHolder holder, CommentData itemData) {
                CommentDetailActivity.start(BookCommentActivity.this, bookId, String.valueOf(itemData.CommentId));
            }

            @Override
            public void onReplyClick(BookDetailAdapter.ViewCommentHolder holder, CommentData itemData) {
                CommentDetailActivity.start(BookCommentActivity.this, bookId, String.valueOf(itemData.CommentId));
            }

            @Override
            public void onZanClick(final BookDetailAdapter.ViewCommentHolder holder, final CommentData itemData) {
                getViewModel(BookDetailViewModel.class).supportComment(itemData, new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        // Flips the like state and moves the count one step in the same direction:
                        // 12 likes with HasSupport true becomes 11 with HasSupport false. Then
                        // only that row is rebound, not the whole list. A failure leaves the row
                        // as it was.
                        itemData.HasSupport = !itemData.HasSupport;
                        itemData.SupportNum += itemData.HasSupport ? 1 : -1;
                        holder.bindData(itemData);
                    }

                    @Override
                    public void onFailed(String error) {

                    }
                });
            }
        });
        adapter.setCommentClickListener(new BookCommentAdapter.CommentClickListener() {
            @Override
            public void onCommentClick(CommentData commentData) {
                CommentDetailActivity.start(BookCommentActivity.this, bookId, String.valueOf(commentData.CommentId));
            }
        });
        commentList.setAdapter(adapter);
        // Pull-to-refresh is off; only loading more at the bottom is used, and auto load-more
        // fires it when the list reaches its end.
        refreshGroup.setEnableRefresh(false);
        refreshGroup.setEnableAutoLoadMore(true);
        refreshGroup.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getViewModel(BookDetailViewModel.class).loadComments();
            }
        });
        final BookDetailViewModel viewModel = getViewModel(BookDetailViewModel.class);
        viewModel.getComments().observe(this, new Observer<List<CommentData>>() {
            @Override
            public void onChanged(List<CommentData> comments) {
                // A null delivery leaves the list untouched. A null or empty page also marks that
                // there is no more data, which stops further load-more until resetNoMoreData is
                // called.
                if (comments != null && viewModel.isFirstPage()) {
                    adapter.setComments(comments);
                } else if (comments != null) {
                    adapter.addComments(comments);
                }
                refreshGroup.finishLoadMore();
                if (comments == null || comments.isEmpty()) {
                    refreshGroup.finishLoadMoreWithNoMoreData();
                }
            }
        });
        // The book id must be set before the first loadComments so that the request is for this
        // book.
        viewModel.setBookId(bookId);
        viewModel.loadComments();
    }

    @OnClick(R.id.write_comment)
    public void onViewClicked(View v) {
        CommentActivity.startBookComment(this, bookId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CommentActivity.commentRequestCode && resultCode == RESULT_OK) {
            // The result is passed upward so the opener can refresh too. The no-more-data flag is
            // reset before reloading because a new comment can mean there are pages to load again.
            setResult(RESULT_OK);
            refreshGroup.resetNoMoreData();
            getViewModel(BookDetailViewModel.class).reloadComments();
        }
    }
}
