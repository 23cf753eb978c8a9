/*
 * Opens a book for reading at a chapter from an action request. The book's saved read entry is
 * first loaded from the cache to choose the chapter and the offset. toRead then fetches the
 * chapter list page and opens the chapter file if it already exists; otherwise it downloads the
 * chapter and then opens it. A loading indicator covers the async chain and is hidden when the
 * chapter opens, when the download finishes or when page loading fails.
 */
package com.tormelin.reader.ndaction;

import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.chapter.ChapterDownloader;
import com.tormelin.commonlib.action.NdAction;
import com.tormelin.commonlib.action.NdActionHandler;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.db.cache.BookCache;
import com.tormelin.commonlib.db.cache.Callback;
import com.tormelin.commonlib.db.entry.ReadEntry;
import com.tormelin.commonlib.reader.ReadPage;
import com.tormelin.content.response.ContentResponse;
import com.tormelin.reader.pay.RechargeActivity;

public class ReadOnLineNdAction extends NdAction {
    public static final String PARAM_BOOK_ID = "bookid";
    public static final String PARAM_CHAPTER_INDEX = "chapterindex";
    /**
     * create fills %s with a book id; for example, create("42") yields
     * "ndaction:readonline(bookid=42)".
     */
    private static final String ACTION_STRING = "ndaction:readonline(bookid=%s)";
    private NdActionHandler ndActionHandler = null;

    @Override
    protected int shouldUrlLoading(NdAction.NdActionRequest request, NdActionHandler ndActionHandler) {
        return shouldUrlLoading(null, request, ndActionHandler);
    }

    @Override
    protected int shouldUrlLoading(WebView view, NdAction.NdActionRequest request, NdActionHandler ndActionHandler) {
        this.ndActionHandler = ndActionHandler;
        String bookId = request.getParam(PARAM_BOOK_ID);
        String chapterIndexValue = request.getParam(PARAM_CHAPTER_INDEX);
        // -1 means no chapter was requested; a missing or non-numeric chapterindex keeps that
        // value.
        int requestIndex = -1;
        try {
            requestIndex = Integer.parseInt(chapterIndexValue);
        } catch (Throwable ignored) {
        }

        // Without a book id nothing is loaded, and -1 is returned instead of 0.
        if (TextUtils.isEmpty(bookId)) {
            return -1;
        }

        showLoading();

        final int chapterIndex = requestIndex;
        BookCache.getInstance().loadEntry(bookId, new Callback<ReadEntry>() {
            @Override
            public void onResult(ReadEntry result) {
                // If the host is not a BaseViewModelActivity, the callback returns without opening
                // anything.
                if (!(getActivity() instanceof BaseViewModelActivity))
                    return;

                // A positive requested chapter that differs from the saved progress opens at that
                // chapter with offset 0. Otherwise the saved progress is used with updateTime
                // passed as the offset, or chapter 0 with 0 when nothing is cached. Example: saved
                // progress 5 and request 8 opens chapter 8; a request of 5 or 0 opens chapter 5.
                if (chapterIndex > 0 && (result == null || result.progress != chapterIndex)) {
                    toRead(bookId, chapterIndex, 0L);
                } else {
                    toRead(bookId, result != null ? result.progress : 0, result != null ? result.updateTime : 0);
                }
            }
        });

        return 0;
    }

    private void toRead(String bookId, int chapterIndex, long offset) {
        ChapterDownloader.loadPage(bookId, chapterIndex, new ChapterDownloader.ChapterInfoCallback() {
            @Override
            public void onPageLoaded(ContentResponse content, int index, int size) {
                // index % size picks the entry within the loaded page; for example, index 23 with
                // size 20 selects entry 3.
                ContentResponse.PandaChapterInfoForBinary chapterInfo = content.pandanotes.get(index % size);
                String filePath = ChapterDownloader.findChapterFile(bookId, chapterInfo);

                if (!TextUtils.isEmpty(filePath)) {
                    hideLoading();
                    ReadPage readPage = new ReadPage(filePath, chapterInfo.name, index, null, false, bookId, offset);
                    TextViewerActivity.openChapter(getActivity(), readPage, false);
                } else {
                    ChapterDownloader.downloadChapter(bookId, index, content, chapterInfo, new ChapterDownloader.DownloadCallback() {
                        @Override
                        public void onChapterReady(String filePath, String chapterName, int chapterIndex) {
                            hideLoading();
                            // An empty path after the download opens the recharge screen instead
                            // of the reader.
                            if (TextUtils.isEmpty(filePath)) {
                                RechargeActivity.start(getActivity());
                            } else {
                                ReadPage readPage = new ReadPage(filePath, chapterInfo.name, chapterIndex, null, false, bookId, offset);
                                TextViewerActivity.openChapter(getActivity(), readPage, false);
                            }
                        }
                    });
                }
            }

            @Override
            public void onLoadFailed(String msg) {
                hideLoading();
                ToastUtils.showShortText(msg);
            }
        });
    }

    public static String create(String bookId) {
        return String.format(ACTION_STRING, bookId);
    }

    private void notifyActivityFinish() {
    }

    @Override
    public String getActionType() {
        return "readonline";
    }
}
