/*
 * Drives a comment detail screen: it loads a comment with a page of its replies, posts new
 * comments and replies, and toggles the user's support on that comment. loadCommentPage records
 * commentId and the page counter, which replyToComment and isFirstPage read later, so a page must
 * be loaded before replying. The comment and the current reply page reach views through two lazily
 * created LiveData holders, while submit and reply outcomes go to an ActionCallback instead. Every
 * request goes through the shared DataPuller, using a URL that UrlBuilder builds from an action
 * code and parameters.
 */
package com.tormelin.reader.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fenberen.pay.base.R;
import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.comment.CommentData;
import com.tormelin.beandata.comment.ReplyCommentData;
import com.tormelin.beandata.comment.ReplyListCommentData;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.net.ApiCodes;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.reader.ApplicationReader;
import com.tormelin.reader.net.ReplyListParser;

import java.util.List;

public class CommentViewModel extends ViewModel {

    /**
     * Action codes for the two write requests: submitComment builds its URL with replyPullCode and
     * replyToComment with submitReplyCode.
     */
    private int replyPullCode = 30001;
    private int submitReplyCode = 30004;

    private String bookId;
    /**
     * Set by loadCommentPage and read by replyToComment. It stays null until a page has been
     * requested.
     */
    private String commentId;

    private MutableLiveData<CommentData> commentLiveData;
    private MutableLiveData<List<ReplyCommentData>> replyListLiveData;

    public MutableLiveData<CommentData> getCommentLiveData() {
        if (commentLiveData == null) {
            commentLiveData = new MutableLiveData<>();
        }
        return commentLiveData;
    }

    public MutableLiveData<List<ReplyCommentData>> getReplyListLiveData() {
        if (replyListLiveData == null) {
            replyListLiveData = new MutableLiveData<>();
        }
        return replyListLiveData;
    }

    /**
     * The score is always sent as 0. A non-success status passes the server's Description to
     * onFailed, and a transport error passes the localized net_error string.
     */
    public void submitComment(final String bookId, String content, final ActionCallback callback) {
        this.bookId = bookId;
        UrlBuilder builder = new UrlBuilder();
        builder.putParam("bookId", bookId);
        builder.putParam("content", content);
        builder.putParam("score", 0);
        String url = builder.buildUrlWithAction(replyPullCode);

        DataPuller.getInstance().pullData(url, new DataCallback<BaseData>() {

            @Override
            public void onData(String url, BaseData data) {
                if (data.StatusCode == BaseData.SUCCESS_CODE) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(data.Description);
                    }
                }
            }

            @Override
            public void onError(String url, int errorCode) {
                if (callback != null) {
                    callback.onFailed(ApplicationReader.appContext.getResources().getString(R.string.net_error));
                }
            }
        }, new TypedDataParser<>(BaseData.class));
    }

    /**
     * When replyId differs from commentId (ignoring case), the current page of replies is scanned
     * for a matching entry. A match prefixes the content with the replay_to string formatted with
     * that sender's name, and adds ReplyId to the request. Replying to the comment itself, or to
     * an id not on the current page, sends only commentId and the plain content.
     */
    public void replyToComment(String replyId, String content, final ActionCallback callback) {
        UrlBuilder builder = new UrlBuilder();
        ReplyCommentData replyTarget = null;

        if (!commentId.equalsIgnoreCase(replyId)) {
            List<ReplyCommentData> replyList = getReplyListLiveData().getValue();
            if (replyList != null) {
                for (ReplyCommentData replyCommentData : replyList) {
                    // ReplyId is converted with String.valueOf before a case-insensitive
                    // comparison. The loop never breaks, so if several entries match, the last one
                    // wins.
                    if (replyId.equalsIgnoreCase(String.valueOf(replyCommentData.ReplyId))) {
                        replyTarget = replyCommentData;
                    }
                }
            }
        }

        if (replyTarget != null) {
            content = ApplicationReader.appContext.getString(R.string.replay_to, replyTarget.SenderName) + content;
            builder.putParam("ReplyId", replyId);
        }
        builder.putParam("commentId", commentId);
        builder.putParam("content", content);
        String url = builder.buildUrlWithAction(submitReplyCode);

        DataPuller.getInstance().pullData(url, new DataCallback<BaseData>() {

            @Override
            public void onData(String url, BaseData data) {
                if (data.StatusCode == BaseData.SUCCESS_CODE) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(data.Description);
                    }
                }
            }

            @Override
            public void onError(String url, int errorCode) {
                if (callback != null) {
                    callback.onFailed(ApplicationReader.appContext.getResources().getString(R.string.net_error));
                }
            }
        }, new TypedDataParser<>(BaseData.class));
    }


    /**
     * Always advances to the next page rather than restarting at the first one.
     */
    public void loadComments(String id, String cId) {
        loadCommentPage(id, cId, false);
    }

    /**
     * -1 means no page has been requested yet. A non-first-page call increments it to 0, the same
     * index that a first-page load sets directly.
     */
    private int pageIndex = -1;
    private int pageSize = 20;

    /**
     * pageIndex changes before the request is sent, regardless of its outcome. For example, after
     * resetPageIndex, two non-first-page calls send pageIndex 0 and then 1. The comment LiveData
     * is set only when it is empty or on a first-page load. The reply list is replaced with each
     * page's replies rather than appended.
     */
    public void loadCommentPage(final String id, final String cId, final boolean isFirstPage) {
        commentId = cId;
        if (isFirstPage) {
            pageIndex = 0;
        } else {
            pageIndex++;
        }
        UrlBuilder builder = new UrlBuilder();
        builder.putParam("commentId", cId);
        builder.putParam("bookid", id);
        builder.putParam("pageIndex", pageIndex);
        builder.putParam("pageSize", pageSize);
        String url = builder.buildUrlWithAction(ApiCodes.apiCode90266);

        DataPuller.getInstance().pullData(url, new DataCallback<ReplyListCommentData>() {

            @Override
            public void onData(String url, BaseData<ReplyListCommentData> data) {
                if (data.StatusCode == BaseData.SUCCESS_CODE) {
                    // Only the first element of ResponseObject is read. It carries both the
                    // comment and its reply page.
                    ReplyListCommentData rs = data.ResponseObject.get(0);
                    if (getCommentLiveData().getValue() == null || isFirstPage) {
                        getCommentLiveData().setValue(rs.comment);
                    }
                    getReplyListLiveData().setValue(rs.replyList);
                } else {
                    // A non-success status shows the server Description as a toast. Network errors
                    // are ignored, since onError is empty.
                    ToastUtils.showShortText(data.Description);
                }
            }

            @Override
            public void onError(String url, int errorCode) {

            }
        }, new ReplyListParser());
    }


    public void resetPageIndex() {
        pageIndex = -1;
    }

    public boolean isFirstPage() {
        // True right after a first-page load, or after the first increment from -1.
        return pageIndex == 0;
    }

    /**
     * Sends action 30003 when the comment is already supported and 30002 otherwise, passing its
     * CommentId. Returns without a request if no comment has been loaded.
     */
    public void toggleSupport() {
        final CommentData comment = getCommentLiveData().getValue();

        if (comment == null) {
            return;
        }

        int apiCode;
        boolean hasSupport = comment.HasSupport;

        if (hasSupport) {
            apiCode = 30003;
        } else {
            apiCode = 30002;
        }

        UrlBuilder builder = new UrlBuilder(ApplicationReader.appContext);
        builder.putParam("CommentId", comment.CommentId);
        String url = builder.buildUrlWithAction(apiCode);

        DataPuller.getInstance().pullData(url, new DataCallback<Void>() {

            @Override
            public void onData(String url, BaseData<Void> data) {
                if (data.StatusCode == BaseData.SUCCESS_CODE) {
                    // Local state flips only on success. For example, a supported comment with
                    // SupportNum 5 becomes unsupported with 4. Setting the same object again
                    // notifies observers.
                    comment.HasSupport = !comment.HasSupport;
                    int delta = comment.HasSupport ? 1 : -1;
                    comment.SupportNum += delta;
                    getCommentLiveData().setValue(comment);
                }

                // The server Description is shown whatever the status.
                ToastUtils.showShortText(data.Description);
            }

            @Override
            public void onError(String url, int errorCode) {

            }
        }, new TypedDataParser<>(Void.class));
    }
}
