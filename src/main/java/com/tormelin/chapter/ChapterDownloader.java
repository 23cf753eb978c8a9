/*
 * Downloads a book's chapters: it loads pages of chapter info, decides whether a chapter needs a
 * purchase, then either fetches the chapter file or writes a preview. loadPage pulls one page of
 * chapter metadata into a ContentResponse. downloadChapter takes a chapter from that response.
 * Free chapters are fetched directly. Paid ones first wait for loadPurchasedChapterIds, then go to
 * confirmPurchase or purchaseChapter. Every path reports back through
 * DownloadCallback.onChapterReady with a local path, the chapter name and its index.
 * chapterFilePath and findChapterFile compute and probe the relative download paths under
 * /download/<book id>.
 */
package com.tormelin.chapter;

import android.text.TextUtils;

import com.tormelin.apilib.data.DataCallback;
import com.tormelin.bookread.R;
import com.tormelin.bookread.cache.AppUtils;
import com.tormelin.bookread.text.PreviewFileHelper;
import com.tormelin.common.BuyHintStore;
import com.tormelin.common.FileFetchTask;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.net.executor.NetExecutors;
import com.tormelin.commonlib.storage.StoragePaths;
import com.tormelin.content.response.BuyResponse;
import com.tormelin.content.response.ContentResponse;
import com.tormelin.content.response.GetBuyChaptersInfoResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 章节下载处理类。
 * 封装了章节信息加载、购买判断、文件下载或预览生成的完整流程。
 */
public class ChapterDownloader {

    /** 章节信息回调接口 */
    public interface ChapterInfoCallback {
        /**
         * Receives the parsed page with the caller's own position, unchanged, and the page size
         * used in the request; e.g. position 250 arrives as 250, not as the page start 200.
         */
        void onPageLoaded(ContentResponse response, int position, int pageSize);

        /**
         * Gets the server's errMsg when the response state is not success, or the no-network
         * string when the request itself fails.
         */
        void onLoadFailed(String errorMsg);
    }

    /** 章节下载完成回调接口 */
    public interface DownloadCallback {
        /**
         * filePath is either a fetched chapter file or a preview text file, the latter produced by
         * the balance-shortage branch of purchaseChapter.
         */
        void onChapterReady(String filePath, String chapterName, int chapterIndex);
    }

    /** 已购章节 ID 列表回调接口 */
    public interface ChapterIdsCallback {
        /**
         * Ids arrive as decimal strings so that List.contains can compare them with
         * chapterInfo.id.
         */
        void onIdsLoaded(List<String> purchasedIds);
    }

    /**
     * 每页加载的章节数量
     */
    public static int PAGE_SIZE = 100;

    /**
     * 加载指定位置的章节信息页面
     *
     * @param bookId   书籍 ID
     * @param position 起始位置索引
     * @param callback 加载回调
     */
    public static void loadPage(String bookId, int position, ChapterInfoCallback callback) {
        // 构建请求 URL
        UrlBuilder builder = new UrlBuilder(false);
        builder.putParam("BookId", bookId);
        builder.putParam("ps", PAGE_SIZE);
        // The page index is 1-based: position 250 with PAGE_SIZE 100 gives 250 / 100 + 1 = 3, the
        // page covering positions 200 to 299.
        builder.putParam("pi", position / PAGE_SIZE + 1);

        // 构建请求链接
        final String requestUrl = builder.buildUrlWithAction(1007);
        // 构建本地缓存文件路径
        String tempFile = StoragePaths.resolvePath(String.format("/temp/%1$s.dat", DataPuller.getInstance().getDataPath(requestUrl)));
        // When the builder yields an empty URL, nothing is requested and the callback never runs.
        if (!TextUtils.isEmpty(requestUrl)) {
            // The temp file derived from the request URL is handed to pullData as its local file,
            // and the parser below turns the bytes into a ContentResponse.
            DataPuller.getInstance().pullData(requestUrl, new DataCallback<ContentResponse>() {
                @Override
                public void onPulled(String s, ContentResponse o) {
                    // With a null callback the parsed response is simply ignored.
                    if (callback == null) {
                        return;
                    }

                    if (o.resultState == ContentResponse.RESULT_SUCCSSED) {
                        callback.onPageLoaded(o, position, PAGE_SIZE);
                    } else {
                        callback.onLoadFailed(o.errMsg);
                    }
                }

                @Override
                public void onError(String s, int e) {
                    if (null != callback) {
                        // Any request failure, whatever its code, is reported as the generic
                        // no-network message.
                        callback.onLoadFailed(ResourceUtils.getString(R.string.no_net_toast));
                    }
                }
            }, tempFile, true, new com.tormelin.apilib.parser.Parser<ContentResponse>() {
                @Override
                public ContentResponse analysis(byte[] data) {
                    ContentResponse response = new ContentResponse();
                    response.parseData(data);
                    return response;
                }
            });
        }
    }

    /**
     * 根据书籍 ID 和章节信息，获取章节文件的本地存储路径。
     */
    public static String chapterFilePath(String bookId, ContentResponse.PandaChapterInfoForBinary chapterInfo) {
        // e.g. name "c12" for book "b1" gives "/download/b1/c12.zip", while "map.gif" keeps its
        // name. The path is relative, and the book id first passes through
        // AppUtils.stripIllegalFileChars.
        String urlTail = chapterInfo.name;
        // gif 文件不加 .zip 后缀
        String fileName;
        if (urlTail.endsWith(".gif")) {
            fileName = urlTail;
        } else {
            fileName = urlTail + ".zip";
        }
        String downloadDir = "/download/" + AppUtils.stripIllegalFileChars(bookId);
        return downloadDir + "/" + fileName;
    }

    /**
     * 检查章节文件是否已存在于本地缓存中。
     */
    public static String findChapterFile(String bookId, ContentResponse.PandaChapterInfoForBinary chapterInfo) {
        String downloadDir = "/download/" + AppUtils.stripIllegalFileChars(bookId);

        // Looks first under the name-based path from chapterFilePath, so .gif names stay without
        // .zip. It then falls back to <id>.zip in the same folder. The result is whatever
        // findCachedFile returned, so it can be empty when neither is cached.
        String filePath = BuyHintStore.findCachedFile(chapterFilePath(bookId, chapterInfo));

        if (TextUtils.isEmpty(filePath)) {
            String idFileName = downloadDir + "/" + chapterInfo.id + ".zip";
            String idFilePath = BuyHintStore.findCachedFile(idFileName);
            if (!TextUtils.isEmpty(idFilePath)) {
                filePath = idFilePath;
            }
        }

        return filePath;
    }

    /**
     * 下载指定章节。
     * 免费章节直接下载，付费章节先加载已购列表，再判断是否需要购买后下载。
     */
    public static void downloadChapter(final String bookId,
                                       final int chapterIndex,
                                       final ContentResponse response,
                                       final ContentResponse.PandaChapterInfoForBinary chapterInfo,
                                       final DownloadCallback callback) {
        String downloadUrl = chapterFilePath(bookId, chapterInfo);
        if (chapterInfo.isFree()) {
            // The remote file is normalBaseUrl plus the chapter's relative url; it is saved to the
            // local path from chapterFilePath.
            String fileUrl = response.normalBaseUrl + chapterInfo.url;
            FileFetchTask fetchTask = new FileFetchTask(
                    fileUrl, downloadUrl, chapterInfo.name, chapterIndex);
            fetchTask.setCallback(new FileFetchTask.ResultCallback() {
                @Override
                public void onComplete(String path, String name, int index) {
                    if (callback != null) {
                        callback.onChapterReady(path, name, index);
                    }
                }
            });
            // Runs on the shared network executor; onChapterReady fires only through the task's
            // completion callback, not on this thread.
            fetchTask.executeOnExecutor(
                    NetExecutors.getExecutor(), new Void[0]);
        } else {
            // 付费章节：先加载已购列表
            loadPurchasedChapterIds(bookId, new ChapterIdsCallback() {
                // The paid path depends on this callback. If the purchased-id request fails or
                // returns a non-success state, it never runs, and no download or callback follows.
                @Override
                public void onIdsLoaded(List<String> purchasedIds) {
                    // 判断是否需要先确认购买
                    if (chapterInfo.isLockType()
                            && !purchasedIds.contains(chapterInfo.id)) {
                        // Lock-type chapters that are not in the purchased list always go to
                        // purchase confirmation.
                        confirmPurchase(bookId, response.bookInfoDetail.bookName, chapterInfo, chapterIndex, callback);
                    } else if (!"0".equals(chapterInfo.coin)
                            && BuyHintStore.isNotHinted(bookId)
                            && !purchasedIds.contains(chapterInfo.id)) {
                        // Other chapters still need confirmation when all three hold: coin is not
                        // "0", BuyHintStore reports this book as not hinted, and the chapter is
                        // not bought. e.g. coin "5" on an unhinted book.
                        confirmPurchase(bookId, response.bookInfoDetail.bookName, chapterInfo, chapterIndex, callback);
                    } else {
                        // All remaining cases, including chapters already bought, go straight to
                        // the purchase request. Its response carries the download URL.
                        purchaseChapter(bookId, response.bookInfoDetail.bookName, chapterInfo, response, downloadUrl, chapterIndex, callback);
                    }
                }
            });
        }
    }

    /**
     * 购买章节并下载。
     * 通过网络请求获取购买结果：
     * 购买成功返回下载 URL 并下载，余额不足时生成预览。
     */
    public static void purchaseChapter(final String bookId,
                                       final String bookName,
                                       final ContentResponse.PandaChapterInfoForBinary chapterInfo,
                                       final ContentResponse response,
                                       final String downloadUrl,
                                       final int chapterIndex,
                                       final DownloadCallback callback) {
        // A null chapter ends the call silently; the callback is not invoked.
        if (chapterInfo == null) {
            return;
        }
        // 预览文件路径
        final String mPreviewPath = PreviewFileHelper.getInfoFilePath(bookName, chapterInfo.name);

        // 构建购买请求
        UrlBuilder builder = new UrlBuilder(false);
        HashMap<String, Object> params = new HashMap<>();
        builder.putParam("BookId", bookId);
        builder.putParam("ChapterId", chapterInfo.id);
        // The request goes to response.vipBaseUrl with BookId and ChapterId, built by buildUrl
        // instead of an action number.
        builder.setUrl(response.vipBaseUrl);
        final String requestUrl = builder.buildUrl();

        if (!TextUtils.isEmpty(requestUrl)) {
            DataPuller.getInstance().pullData(requestUrl, new DataCallback<BuyResponse>() {
                @Override
                public void onPulled(String s, BuyResponse result) {
                    String previewPath = null;
                    // In this state the response carries a downloadUrl. It is fetched into the
                    // local path that this method received as downloadUrl.
                    if (result.resultState == 10000) { // 购买成功
                        String url = result.downloadUrl;
                        FileFetchTask fetchTask = new FileFetchTask(url, downloadUrl, chapterInfo.name, chapterIndex);
                        fetchTask.setCallback(new FileFetchTask.ResultCallback() {
                            @Override
                            public void onComplete(String path, String name, int index) {
                                if (callback != null) {
                                    callback.onChapterReady(path, name, index);
                                }
                            }
                        });
                        fetchTask.executeOnExecutor(NetExecutors.getExecutor(), new Void[0]);
                    } else if (result.resultState == 10011 || result.resultState == 10015) { // 余额不足, 显示预览.
                        // For either of these states, a text preview is written from
                        // forAmountNotEnough.fewLines, and its path is reported as the chapter
                        // file.
                        previewPath = PreviewFileHelper.writeTextFile(bookName, chapterInfo.name, result.forAmountNotEnough.fewLines);
                        if (callback != null) {
                            callback.onChapterReady(previewPath, chapterInfo.name, chapterIndex);
                        }
                    }
                    // The server message is shown after every parsed result, including success.
                    // States other than the three above produce only this toast.
                    ToastUtils.showShortText(result.errMsg);
                }

                @Override
                public void onError(String s, int e) {
                }
            }, mPreviewPath, true, new com.tormelin.apilib.parser.Parser<BuyResponse>() {
                @Override
                public BuyResponse analysis(byte[] data) {
                    return new BuyResponse(data);
                }
            });
        }
    }

    /**
     * 通过 PreviewFileHelper 获取章节文件，成功后回调，失败时提示无网络。
     */
    private static void confirmPurchase(final String bookId,
                                        final String bookName,
                                        final ContentResponse.PandaChapterInfoForBinary chapterInfo,
                                        final int chapterIndex,
                                        final DownloadCallback callback) {
        // Hands the purchase and file fetch to PreviewFileHelper. An empty result path counts as a
        // network failure, and the callback is then not called.
        PreviewFileHelper.fetchPurchaseAsync(bookId, chapterInfo.id, bookName, chapterInfo.name, new PreviewFileHelper.PreviewCallback() {
            @Override
            public void onResult(String filePath) {
                if (!TextUtils.isEmpty(filePath)) {
                    if (callback != null) {
                        callback.onChapterReady(filePath, chapterInfo.name, chapterIndex);
                    }
                } else {
                    ToastUtils.showTopRes(R.string.no_net_toast);
                }
            }
        });
    }

    /**
     * 加载当前书籍的已购章节 ID 列表。
     */
    public static void loadPurchasedChapterIds(String bookId, final ChapterIdsCallback callback) {
        UrlBuilder builder = new UrlBuilder(false);
        builder.putParam("BookId", bookId);
        final String url = builder.buildUrlWithAction(20005);
        // The cache file name is derived from the request URL, so each book id maps to its own
        // temp file.
        final String tempFile = StoragePaths.resolvePath(String.format("/temp/%1$s.dat", DataPuller.getInstance().getDataPath(url)));
        DataPuller.getInstance().pullData(url, new DataCallback<GetBuyChaptersInfoResponse>() {
            @Override
            public void onPulled(String s, GetBuyChaptersInfoResponse response) {
                // Only this success state delivers ids; any other state, and onError, leave the
                // callback uncalled.
                if (response.resultState == 10000) {
                    List<String> purchasedIds = new ArrayList<>();
                    for (Long id : response.items) {
                        // Long ids become decimal strings, e.g. 10234L becomes "10234", matching
                        // the string ids that chapterInfo carries.
                        purchasedIds.add(String.valueOf(id.longValue()));
                    }
                    if (callback != null) {
                        callback.onIdsLoaded(purchasedIds);
                    }
                }
            }

            @Override
            public void onError(String s, int e) {
            }
        }, tempFile, true, new com.tormelin.apilib.parser.Parser<GetBuyChaptersInfoResponse>() {
            @Override
            public GetBuyChaptersInfoResponse analysis(byte[] data) {
                GetBuyChaptersInfoResponse response = new GetBuyChaptersInfoResponse();
                response.parseData(data);
                return response;
            }
        });
    }
}
