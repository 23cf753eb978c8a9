/*
 * Sends three server actions for paragraph notes and keeps NoteCache in step with two of them.
 * Action 31001 posts a comment, 31002 fetches a chapter's note items, and 31003 fetches one page
 * of a paragraph's comments. Each method builds its URL with UrlBuilder, sends it through the
 * DataPuller singleton and parses the reply with TypedDataParser into the matching response class.
 * Callbacks run only when StatusCode equals SUCCESS_CODE, so on failure callers get no
 * notification. A successful chapter load fills NoteCache, and a successful post adds the returned
 * comment to it.
 */
package com.tormelin.bookread.note;

import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.note.Response_31001;
import com.tormelin.beandata.note.Response_31002;
import com.tormelin.beandata.note.Response_31003;
import com.tormelin.bookread.R;
import com.tormelin.bookread.cache.UrlEncoder;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.utils.AppMetaUtils;
import com.tormelin.http.UrlFormEncoder;

public class NoteRequests {

    /**
     * 提交评论
     */
    public static void postComment(String comment,
                                   final String bookId,
                                   final String paraIndex,
                                   final String chapterId,
                                   final String isSecret,
                                   final DoneCallback callback) {
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.putParam("BookId", bookId);
        urlBuilder.putParam("ChapterId", chapterId);
        urlBuilder.putParam("PIndex", paraIndex);
        urlBuilder.putParam("IsSecret", isSecret);
        String url = urlBuilder.buildUrlWithAction(31001);

        // Starts as an empty body, so if encoding throws, the request is still sent with no form
        // content.
        byte[] params = new byte[0];
        try {
            // The text goes through UrlEncoder.encode with UTF-8 before being wrapped in a form
            // field named Content.
            params = UrlFormEncoder.encode(new UrlFormEncoder.FormField("Content", UrlEncoder.encode(comment, "UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        DataPuller.getInstance().pullData4Post(url, null,
                new DataCallback<Response_31001>() {

                    @Override
                    public void onData(String dataUid, BaseData<Response_31001> data) {
                        // Toast, callback and cache update all happen only on success.
                        if (data.StatusCode == BaseData.SUCCESS_CODE) {
                            ToastUtils.showTopRes(R.string.readpage_idea_tooltip);
                            if (callback != null) {
                                // The callback runs before NoteCache.addComment, so code inside
                                // onDone that reads the cache does not yet see the new comment.
                                callback.onDone();
                            }
                            // paraIndex arrives as a string and is parsed back to the int key
                            // NoteCache uses; only the first comment in the reply is cached.
                            NoteCache.addComment(bookId, chapterId, Integer.parseInt(paraIndex), data.get().commentData.get(0));
                        }
                    }
                }, params, new TypedDataParser<>(Response_31001.class));
    }

    /**
     * 加载章节评论
     */
    public static void loadChapterNotes(final String bookId,
                                        final String chapterId,
                                        final DoneCallback doneCallback) {
        // A cached chapter skips the network and completes at once; an empty cached list also
        // counts as a hit because only null is checked.
        if (NoteCache.getItems(bookId, chapterId) != null) {
            if (doneCallback != null) {
                doneCallback.onDone();
            }
            return;
        }
        // The low 16 bits of the hash of bookId + "__" + chapterId are checked with
        // AppMetaUtils.matchesMask against 1500; when that fails, the method returns without a
        // request and without calling doneCallback.
        int hash = (bookId + "__" + chapterId).hashCode();
        if (!AppMetaUtils.matchesMask(
                hash & 0xffff,
                1500
        )) {
            return;
        }
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.putParam("BookId", bookId);
        urlBuilder.putParam("ChapterId", chapterId);
        String url = urlBuilder.buildUrlWithAction(31002);
        DataPuller.getInstance().pullData(url, new DataCallback<Response_31002>() {

            @Override
            public void onData(String dataUid, BaseData<Response_31002> data) {
                if (data.StatusCode == BaseData.SUCCESS_CODE) {
                    // If items is null, getItems still reports a miss afterwards, so the next call
                    // requests the chapter again.
                    NoteCache.putItems(bookId, chapterId, data.get().items);
                    if (doneCallback != null) {
                        doneCallback.onDone();
                    }
                }
            }
        }, new TypedDataParser(Response_31002.class));
    }

    /**
     * 加载段落评论
     */
    public static void loadParagraphComments(final String bookId, final String chapterId,
                                             final int paraIndex, int pageIndex,
                                             final ParagraphCommentsCallback callback) {
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.putParam("BookId", bookId);
        urlBuilder.putParam("ChapterId", chapterId);
        urlBuilder.putParam("PIndex", paraIndex);
        // pageIndex is sent as pi, and a fixed 20 as ps.
        urlBuilder.putParam("pi", pageIndex);
        urlBuilder.putParam("ps", 20);
        String url = urlBuilder.buildUrlWithAction(31003);
        DataPuller.getInstance().pullData(url, new DataCallback<Response_31003>() {

            @Override
            public void onData(String dataUid, BaseData<Response_31003> data) {
                if (data.StatusCode == BaseData.SUCCESS_CODE) {
                    if (callback != null) {
                        // Receives the whole parsed reply; nothing here touches NoteCache.
                        callback.onLoaded(data.get());
                    }
                }
            }
        }, new TypedDataParser(Response_31003.class));
    }


    /**
     * Signals that a post or chapter load finished successfully, or that the chapter was already
     * cached.
     */
    public interface DoneCallback {

        void onDone();
    }

    /**
     * Receives one parsed page of paragraph comments from action 31003.
     */
    public interface ParagraphCommentsCallback {

        void onLoaded(Response_31003 data);
    }
}
