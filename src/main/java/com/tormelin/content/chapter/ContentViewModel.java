/*
 * Backs a book reader's table of contents and chapter opening. It fetches the paged chapter list
 * and turns each picked chapter into a local file by a cache lookup, a free download, a purchase
 * or a preview, then publishes results through lazily created LiveData holders. requestContent
 * stores the book id that later downloads, purchases and page moves reuse, so it has to run before
 * them. setChapterPosition has to run before it to pick the page. Downloads end in
 * downloadCallback or publishDownloadState, which emit a ReadPage on pageInfoData, and purchase
 * state is one shared id list that downloadChapter reads to choose its path.
 */
package com.tormelin.content.chapter;

import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.tormelin.apilib.data.DataCallback;
import com.tormelin.apilib.parser.Parser;
import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.bookread.R;
import com.tormelin.bookread.cache.AppUtils;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.cache.UrlEncoder;
import com.tormelin.bookread.text.OnlineHanderObject;
import com.tormelin.bookread.text.PreviewFileHelper;
import com.tormelin.bookread.util.UiUtils;
import com.tormelin.common.BuyHintStore;
import com.tormelin.common.DownloadTask;
import com.tormelin.common.FileFetchTask;
import com.tormelin.common.data.ChapterBuyTipData;
import com.tormelin.common.data.ChaptersWrapper;
import com.tormelin.common.data.FullBookData;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.commonInterface.Chooser;
import com.tormelin.commonlib.commonInterface.CommonInterfaceManager;
import com.tormelin.commonlib.db.cache.BookCache;
import com.tormelin.commonlib.db.cache.Callback;
import com.tormelin.commonlib.db.entry.ReadEntry;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.net.executor.NetExecutors;
import com.tormelin.commonlib.reader.ReadPage;
import com.tormelin.commonlib.stat.StatCodes;
import com.tormelin.commonlib.stat.StatReporter;
import com.tormelin.commonlib.storage.StoragePaths;
import com.tormelin.content.response.BuyFullBookResponse;
import com.tormelin.content.response.BuyResponse;
import com.tormelin.content.response.ContentResponse;
import com.tormelin.content.response.GetBuyChaptersInfoResponse;
import com.tormelin.content.response.MultiBuyCheckResponse;
import com.tormelin.content.response.MultiBuyResponse;
import com.tormelin.content.response.Response_10111;
import com.tormelin.chapter.model.ChapterItem;

import java.io.File;
import java.io.FileFilter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContentViewModel extends ViewModel {
    /**
     * Chapters per requested list page, sent as the ps parameter and used in every
     * position-to-page conversion. At 99999, a book with no more chapters than that sits entirely
     * on page 1.
     */
    public static int PAGE_SIZE = 99999;

    /**
     * Outcome of buyFullBook. onFailure receives either the server's errMsg or the net_error text.
     */
    public interface BuyCallback {
        void onSuccess(FullBookData fullBookData);
        void onFailure(String errorMessage);
    }

    public interface ReloadListener {
        void onChapterUnavailable();
    }

    /**
     * Told when a chapter cannot be opened, through downloadCallback.showError. While it is null
     * such failures are silent.
     */
    private ReloadListener listener;

    private MutableLiveData<Boolean> loadingData;

    private MutableLiveData<ChaptersWrapper> chaptersData;

    private MutableLiveData<Boolean> downloadingData;

    private MutableLiveData<FullBookData> fullBookData;

    private MutableLiveData<MultiBuyCheckResponse.CheckMsg> checkMsgData;

    /**
     * Ids of chapters known to be bought, as strings. downloadChapter and isChapterPurchased read
     * it, and purchases and server refreshes add to it in place.
     */
    private MutableLiveData<List<String>> purchasedChapterIdsData;

    private MutableLiveData<ArrayList<ContentResponse.MulityWMLInfo>> wmlInfoData;

    /**
     * Read by downloadMultiBuy for the starting chapter index and for the file to open when a
     * batch finishes. This class only reads it and never assigns it.
     */
    private MutableLiveData<ChapterBuyTipData> chapterBuyTipData;

    private MutableLiveData<ContentResponse.Pagination> paginationData;
    private MutableLiveData<ContentResponse> contentData;

    /**
     * Chapter list of the loaded page, set together with contentData. buyFullBook marks every id
     * in it as purchased.
     */
    private MutableLiveData<ArrayList<ContentResponse.PandaChapterInfoForBinary>> pandaNotesData;

    private MutableLiveData<ReadPage> pageInfoData;

    /**
     * Absolute chapter index across all pages. setChapterPosition and getOffsetInPage split it
     * into a page number and an offset.
     */
    private int chapterPosition = 0;

    /**
     * One-based page of the chapter list to request. It stays 0 until setChapterPosition or a page
     * move sets it, and requestContent sends it as pi.
     */
    private int pageIndex;

    /**
     * Page count derived from chapterPosition alone. It is not updated from the server's
     * pagination.
     */
    private int totalPages = 0;

    /**
     * Set by requestContent when it goes to the network. Every download, purchase and hint lookup
     * below uses it.
     */
    private String bookId;

    private String bookName;
    private String author;
    private String cover;

    /**
     * Shared completion sink for single-chapter downloads, purchases and previews. A non-empty
     * file path becomes a ReadPage via publishDownloadState, and an error only notifies the
     * listener, ignoring its message.
     */
    private FileFetchTask.ResultCallback downloadCallback = new FileFetchTask.ResultCallback() {

        @Override
        public void onComplete(String filePath, String name, int chapterIndex) {
            if (!TextUtils.isEmpty(filePath)) {
                publishDownloadState(filePath, name, chapterIndex);
            }
        }

        @Override
        public void showError(String message) {
            if (listener != null) {
                listener.onChapterUnavailable();
            }
        }
    };

    public String getBookId() {
        return bookId;
    }

    /**
     * Like every getter below, creates its LiveData on first use, so callers never see null.
     * Observers attached before the first value still receive later ones.
     */
    public MutableLiveData<Boolean> getLoadingData() {
        if (loadingData == null) {
            loadingData = new MutableLiveData<>();
        }
        return loadingData;
    }

    public MutableLiveData<ChaptersWrapper> getChaptersData() {
        if (chaptersData == null) {
            chaptersData = new MutableLiveData<>();
        }
        return chaptersData;
    }

    /** The chapter picked in the table of contents has been downloaded and is being opened. */
    public void onPageLoaded(ReadPage page) {
        // The page argument is not read. Only the downloading flag is cleared, the one that
        // downloadMultiBuy's progress listener sets to true.
        getDownloadingData().setValue(false);
    }

    public MutableLiveData<Boolean> getDownloadingData() {
        if (downloadingData == null) {
            downloadingData = new MutableLiveData<>();
        }
        return downloadingData;
    }

    public MutableLiveData<FullBookData> getFullBookData() {
        if (fullBookData == null) {
            fullBookData = new MutableLiveData<>();
        }
        return fullBookData;
    }

    /**
     * Only checkBuyState and downloadMultiBuy use this. The first stores the check result, and the
     * second reads its href to start the batch purchase.
     */
    @Deprecated
    public MutableLiveData<MultiBuyCheckResponse.CheckMsg> getCheckMsgData() {
        if (checkMsgData == null) {
            checkMsgData = new MutableLiveData<>();
        }
        return checkMsgData;
    }

    /**
     * The list inside is mutated in place by addPurchasedChapter and the purchased-chapter fetches
     * before being set again, so observers may receive the same list instance each time.
     */
    public MutableLiveData<List<String>> getPurchasedChapterIds() {
        if (purchasedChapterIdsData == null) {
            purchasedChapterIdsData = new MutableLiveData<>();
        }
        return purchasedChapterIdsData;
    }

    public MutableLiveData<ArrayList<ContentResponse.MulityWMLInfo>> getWmlInfoData() {
        if (wmlInfoData == null) {
            wmlInfoData = new MutableLiveData<>();
        }
        return wmlInfoData;
    }

    public MutableLiveData<ChapterBuyTipData> getChapterBuyTipData() {
        if (chapterBuyTipData == null) {
            chapterBuyTipData = new MutableLiveData<>();
        }
        return chapterBuyTipData;
    }

    public MutableLiveData<ContentResponse.Pagination> getPaginationData() {
        if (paginationData == null) {
            paginationData = new MutableLiveData<>();
        }
        return paginationData;
    }

    public MutableLiveData<ContentResponse> getContentData() {
        if (contentData == null) {
            contentData = new MutableLiveData<>();
        }
        return contentData;
    }

    public MutableLiveData<ArrayList<ContentResponse.PandaChapterInfoForBinary>> getPandaNotesData() {
        if (pandaNotesData == null) {
            pandaNotesData = new MutableLiveData<>();
        }
        return pandaNotesData;
    }

    public MutableLiveData<ReadPage> getPageInfoData() {
        if (pageInfoData == null) {
            pageInfoData = new MutableLiveData<>();
        }
        return pageInfoData;
    }

    public int getChapterPosition() {
        return chapterPosition;
    }

    public void setListener(ReloadListener listener) {
        this.listener = listener;
    }

    /**
     * Derives the page from the absolute position and jumps to it. Position 150 gives totalPages 1
     * and pageIndex 1, while 100000 gives 100000 / 99999 + 1 = 2 with offset 1. Because totalPages
     * equals pageIndex right after, isLastPage is true until a page move.
     */
    public void setChapterPosition(int chapterPosition) {
        this.chapterPosition = chapterPosition;
        this.totalPages = chapterPosition / PAGE_SIZE + 1;
        this.pageIndex = totalPages;
    }

    public void setBookInfo(String bookName, String author, String cover) {
        this.bookName = bookName;
        this.author = author;
        this.cover = cover;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * Position within the current page, e.g. 100000 % 99999 = 1 for the second page.
     */
    public int getOffsetInPage() {
        return chapterPosition % PAGE_SIZE;
    }

    /**
     * reloadChapter ends up in ChaptersWrapper.readNow, which tells observers whether to open a
     * chapter right away.
     */
    public void loadBook(String bookId, boolean reloadChapter) {
        requestContent(bookId, null, reloadChapter);
    }

    /**
     * 加载新书
     */
    public void loadBookWithData(String bookId, FullBookData fullBookData) {
        // The FullBookData passes through to ChaptersWrapper.bookData, with readNow set to true.
        requestContent(bookId, fullBookData, true);
    }

    public void loadBookNow(String bookId) {
        loadBook(bookId, true);
    }

    /**
     * Serves the list from memory when the held response matches the book (ignoring case) and
     * pageIndex. Otherwise it fetches page pageIndex with action 1007 through DataPuller, with a
     * disk cache file under /temp named from DataPuller's data path for the URL. bookId must be
     * non-null, since equalsIgnoreCase is called on it.
     */
    public void requestContent(final String bookId, final FullBookData fullBookData, final boolean loadIndex) { // 请求目录数据
        ContentResponse response = getContentData().getValue();
        if (response != null && bookId.equalsIgnoreCase(this.bookId) && response.pageinfo.pageIndex == pageIndex) {
            // Setting the same values again makes current observers run again, so a repeat call
            // behaves like a fresh load without a request.
            getContentData().setValue(response);
            getPandaNotesData().setValue(response.pandanotes);
            getPaginationData().setValue(response.pageinfo);
            publishChapters(response.pandanotes, fullBookData, loadIndex);
        } else {
            // Recorded before the request, so calls made before the response arrives already use
            // the new book.
            this.bookId = bookId;
            UrlBuilder urlBuilder = new UrlBuilder(false);
            urlBuilder.putParam("BookId", bookId);
            urlBuilder.putParam("ps", PAGE_SIZE);
            urlBuilder.putParam("pi", pageIndex);
            final String url = urlBuilder.buildUrlWithAction(1007);
            String cachePath = StoragePaths.getAbsolutePath(String.format("/temp/%1$s.dat", DataPuller.getInstance().getDataPath(url)));
            // An empty URL skips the load: no callback runs and loadingData is left unchanged.
            if (!TextUtils.isEmpty(url)) {
                DataPuller.getInstance().pullData(url, new DataCallback() {
                    @Override
                    public void onPulled(String url, Object data) {
                        handleResponse(url, (ContentResponse) data);
                    }

                    @Override
                    public void onError(String url, int errCode) {
                        // Only the error path clears the loading flag here. A successful reply
                        // leaves loadingData untouched.
                        getLoadingData().postValue(false);
                        ToastUtils.showShortText(AppConfig.appContext.getString(R.string.no_net_toast));
                    }

                    public void handleResponse(String url, ContentResponse response) {
                        // Any state other than 10000 is dropped without a toast, leaving the
                        // earlier LiveData values in place.
                        if (response.resultState == 10000) {
                            getContentData().setValue(response);
                            getPandaNotesData().setValue(response.pandanotes);
                            getPaginationData().setValue(response.pageinfo);
                            publishChapters(response.pandanotes, fullBookData, loadIndex);
                        }
                    }
                }, cachePath, true, new Parser<ContentResponse>() {
                    @Override
                    public ContentResponse analysis(byte[] source) {
                        return parseContent(source);
                    }

                    public ContentResponse parseContent(byte[] response) {
                        ContentResponse buyFullBook = new ContentResponse();
                        buyFullBook.parseData(response);
                        return buyFullBook;
                    }
                });
            }
        }
    }

    /**
     * Reuses the current wrapper object when there is one and overwrites all three fields, so
     * observers get the same instance with new contents. The caller's loadIndex flag arrives here
     * as readNow.
     */
    private void publishChapters(ArrayList<ContentResponse.PandaChapterInfoForBinary> pandanotes,
                                 FullBookData fullBookData, boolean reloadChapter) {
        ChaptersWrapper wrapper = getChaptersData().getValue();
        if (wrapper == null) {
            wrapper = new ChaptersWrapper();
        }

        wrapper.chapters = pandanotes;
        wrapper.bookData = fullBookData;
        wrapper.readNow = reloadChapter;
        getChaptersData().setValue(wrapper);
    }

    /**
     * Resolves a chapter to a file in this order: a cached download under /download/<book id>,
     * then a free download, then a preview for a locked unbought chapter. Next comes a full-book
     * offer or a preview for a priced chapter while no hint is stored, and otherwise a purchase.
     * Apart from a cache hit, nothing happens while no list response is held.
     */
    public void downloadChapter(final ContentResponse.PandaChapterInfoForBinary chapterItem, final int chapterIndex) { // 下载章节
        String fileName = AppUtils.stripIllegalFileChars(chapterItem.name);
        // A chapter named "Part 1" is stored as "Part 1.zip", while "map.gif" keeps its name
        // unchanged.
        if (!fileName.endsWith(".gif")) {
            fileName = fileName + ".zip";
        }
        String dirPath = "/download/" + AppUtils.stripIllegalFileChars(bookId);
        String filePath = dirPath + "/" + fileName;
        String cachedFile = BuyHintStore.findCachedFile(filePath);
        if (TextUtils.isEmpty(cachedFile)) {
            // Batch downloads in downloadMultiBuy may save under the chapter id instead of the
            // name, so the id-based path is tried second.
            cachedFile = BuyHintStore.findCachedFile(dirPath + "/" + AppUtils.stripIllegalFileChars(chapterItem.id) + ".zip");
        }
        if (!TextUtils.isEmpty(cachedFile)) {
            publishDownloadState(cachedFile, chapterItem.name, chapterIndex);
            return;
        }

        ContentResponse response = getContentData().getValue();
        if (response != null) {
            if (chapterItem.isFree()) {
                // Free chapters download straight from normalBaseUrl joined with the chapter's
                // relative url, with no purchase step.
                String url = response.normalBaseUrl + chapterItem.url;
                FileFetchTask fileFetchTask = new FileFetchTask(url, filePath, chapterItem.name, chapterIndex);
                fileFetchTask.setCallback(downloadCallback);
                fileFetchTask.executeOnExecutor(NetExecutors.getExecutor());
            } else {
                // For a lock-type chapter the user has not bought, only a preview or purchase file
                // is fetched.
                if (chapterItem.isLockType() && !isChapterPurchased(chapterItem.id)) {
                    fetchChapterLink(chapterItem, chapterIndex);
                } else {
                    // A chapter whose coin value is not "0", that is not bought, while
                    // BuyHintStore.isNotHinted is true for this book, goes to the offer or preview
                    // branch below. Otherwise buyChapter runs directly.
                    if (!("0".equals(chapterItem.coin)) && BuyHintStore.isNotHinted(bookId) && !isChapterPurchased(chapterItem.id)) {
                        ContentResponse contentResponse = getContentData().getValue();
                        if (contentResponse != null && contentResponse.isFullBook()) {
                            // Published for the UI to offer the whole book at fullPrice. It
                            // carries the picked chapter and its index along with the book's name,
                            // author and cover.
                            FullBookData fullBookData = new FullBookData();
                            fullBookData.author = author;
                            fullBookData.BookId = bookId;
                            fullBookData.bookName = bookName;
                            fullBookData.chapterIndex = chapterIndex;
                            fullBookData.needCoin = String.valueOf(contentResponse.fullPrice);
                            fullBookData.cover = cover;
                            fullBookData.chapter = chapterItem;
                            getFullBookData().setValue(fullBookData);
                            return;
                        }

                        // For a book not sold whole, a preview or purchase file is fetched instead
                        // of buying the chapter.
                        fetchChapterLink(chapterItem, chapterIndex);
                    } else {
                        buyChapter(chapterItem, response, filePath, chapterIndex);
                    }
                }
            }
        }
    }

    /**
     * Asks PreviewFileHelper for the file asynchronously. A non-empty path is opened through
     * downloadCallback like a normal download, and an empty one shows the no-network toast without
     * notifying the listener.
     */
    private void fetchChapterLink(ContentResponse.PandaChapterInfoForBinary chapterItem, int chapterIndex) {
        PreviewFileHelper.fetchPurchaseAsync(bookId, chapterItem.id, bookName, chapterItem.name, new PreviewFileHelper.PreviewCallback() {
            @Override
            public void onResult(String purchaseFile) {
                if (!TextUtils.isEmpty(purchaseFile)) {
                    downloadCallback.onComplete(purchaseFile, chapterItem.name, chapterIndex);
                } else {
                    ToastUtils.showTopRes(R.string.no_net_toast);
                }
            }
        });
    }

    /**
     * A null list, before any purchase data has arrived, counts as not purchased.
     */
    private boolean isChapterPurchased(String id) {
        List<String> ids = getPurchasedChapterIds().getValue();
        return ids != null && ids.contains(id);
    }

    /**
     * When a list already exists it is changed in place, so isChapterPurchased sees the id at
     * once. A first id in a new list only becomes visible after postValue delivers it, which
     * happens after this method returns.
     */
    private void addPurchasedChapter(String id) {
        List<String> ids = getPurchasedChapterIds().getValue();
        if (ids == null) {
            ids = new ArrayList<>();
        }
        ids.add(id);
        getPurchasedChapterIds().postValue(ids);
    }

    /**
     * Adds a "download all remaining" entry only when the server sent fewer than 4 entries. An
     * empty list is left as it is, and the first entry's href must contain '?'. The new href
     * copies the first entry's path and query with typevalue replaced by -1.
     */
    private void appendDownloadAllEntry(ArrayList<ContentResponse.MulityWMLInfo> pandaMulityWMLInfoList) {
        // For an href of "/book/list?id=7&typevalue=3" the new entry gets
        // "/book/list?id=7&typevalue=-1". Keys keep their order of first appearance, a repeated
        // key is written once with its first value, and the typevalue match ignores case.
        if (!pandaMulityWMLInfoList.isEmpty() && pandaMulityWMLInfoList.size() < 4) {
            ContentResponse.MulityWMLInfo downloadAll = new ContentResponse.MulityWMLInfo();
            ContentResponse.MulityWMLInfo exist = pandaMulityWMLInfoList.get(0);
            String existUrl = exist.href;
            Uri uri = Uri.parse(existUrl);
            // The path is cut at the last '?', while the query part is rebuilt from the parsed Uri
            // rather than copied.
            String path = existUrl.substring(0, existUrl.lastIndexOf("?"));
            StringBuffer buffer = new StringBuffer(path);
            buffer.append("?");
            Set<String> queryParameterNames = uri.getQueryParameterNames();
            Iterator<String> keys = queryParameterNames.iterator();
            String key;
            while (keys.hasNext()) {
                key = keys.next();
                buffer.append(key);
                buffer.append("=");
                if (key.equalsIgnoreCase("typevalue")) {
                    buffer.append("-1");
                } else {
                    buffer.append(uri.getQueryParameter(key));
                }
                if (keys.hasNext()) {
                    buffer.append("&");
                }
            }
            // Added at the end, so it follows the server's own entries.
            downloadAll.name = LocalViewCacheManager.getContext().getString(R.string.download_remain_all_chapter);
            downloadAll.href = buffer.toString();
            pandaMulityWMLInfoList.add(downloadAll);
        }
    }

    /**
     * Buys one chapter at a URL built from vipBaseUrl with BookId and ChapterId, caching the reply
     * at the chapter's info file path. Success records the id as purchased and downloads
     * downloadUrl to filePath. States 10011 and 10015 write the reply's fewLines to a text file
     * and open it, or report an error when no path comes back. The reply's errMsg is toasted for
     * every parsed reply.
     */
    public void buyChapter(final ContentResponse.PandaChapterInfoForBinary chapter, ContentResponse response, final String filePath, final int chapterIndex) {
        if (chapter == null) {//如果为空，就不请求
            return;
        }

        final String infoFilePath = PreviewFileHelper.getInfoFilePath(bookName, chapter.name);
        UrlBuilder batchDownloadUrl = new UrlBuilder(false);
        Map<String, String> params = new HashMap<String, String>();
        batchDownloadUrl.putParam("BookId", bookId);
        batchDownloadUrl.putParam("ChapterId", chapter.id);
        batchDownloadUrl.setUrl(response.vipBaseUrl);
        String url = batchDownloadUrl.buildUrl();
        if (!TextUtils.isEmpty(url)) {//执行购买章节请求
            DataPuller.getInstance().pullData(url, new DataCallback() {
                @Override
                public void onPulled(String url, Object data) {
                    handleResponse(url, (BuyResponse) data);
                }

                @Override
                public void onError(String url, int errCode) {

                }

                // resultState = 10000 ，表示获取成功，此时可以使用
                // 10011 ，表示余额不足
                public void handleResponse(String url, BuyResponse response) {
                    if (response.resultState == 10000) {//购买成功
                        addPurchasedChapter(chapter.id);
                        // The target is the name-based path downloadChapter builds and looks up
                        // first, so picking this chapter again hits the cache.
                        FileFetchTask fileFetchTask = new FileFetchTask(response.downloadUrl, filePath, chapter.name, chapterIndex);
                        fileFetchTask.setCallback(downloadCallback);
                        fileFetchTask.executeOnExecutor(NetExecutors.getExecutor());
                    } else if (response.resultState == 10011 || response.resultState == 10015) {//余额不足，或购买失败
                        String purchaseFile = PreviewFileHelper.writeTextFile(bookName, chapter.name, response.forAmountNotEnough.fewLines);
                        if (downloadCallback != null) {
                            if (TextUtils.isEmpty(purchaseFile)) {
                                downloadCallback.showError("");
                            } else {
                                downloadCallback.onComplete(purchaseFile, chapter.name, chapterIndex);
                            }
                        }
                    }

                    ToastUtils.showShortText(response.errMsg);
                }
            }, infoFilePath, true, new Parser<BuyResponse>() {
                @Override
                public BuyResponse analysis(byte[] source) {
                    return parseBuy(source);
                }

                public BuyResponse parseBuy(byte[] response) {
                    BuyResponse buyFullBook = new BuyResponse(response);
                    return buyFullBook;
                }
            });
        }
    }

    /**
     * Returns absolute paths of the files in bookFile's folder whose names
     * UiUtils.endsWithAnyFromArray accepts for pageType, in listFiles order. A missing or
     * unreadable folder, or no match, yields an empty list. bookFile must have a parent folder,
     * since getParentFile is dereferenced.
     */
    public ArrayList<String> listCachedPages(File bookFile, final int pageType) {
        File bookDir = bookFile.getParentFile();
        File[] listFiles = bookDir.listFiles(new FileFilter() {// 获取该书文件夹下匹配的文件
            @Override
            public boolean accept(File file) {
                String name = file.getName();
                // 要过滤的文件后缀
                return UiUtils.endsWithAnyFromArray(name, pageType);
            }
        });
        ArrayList<String> pages;
        if (listFiles != null && listFiles.length > 0) {
            pages = new ArrayList<String>(listFiles.length);
            for (int i = 0; i < listFiles.length; i++) {
                pages.add(listFiles[i].getAbsolutePath());
            }
        } else {
            pages = new ArrayList<String>(0);
        }
        return pages;
    }

    /**
     * Wraps a ready file in a ReadPage on pageInfoData. The saved entry's updateTime is passed
     * only when its progress equals this chapter's index, meaning the chapter opened is the one
     * last read.
     */
    private void publishDownloadState(final String filePath, final String name, final int chapterIndex) {
        BookCache.getInstance().loadEntry(bookId, new Callback<ReadEntry>() {
            @Override
            public void onResult(ReadEntry obj) {
                if (obj != null && obj.progress == chapterIndex) {
                    getPageInfoData().setValue(new ReadPage(filePath, name, chapterIndex, null, false, bookId, obj.updateTime));
                } else {
                    getPageInfoData().setValue(new ReadPage(filePath, name, chapterIndex, null, false, bookId));
                }
            }
        });
    }

    /**
     * True when the current page equals the count derived in setChapterPosition.
     */
    public boolean isLastPage() {
        return totalPages == pageIndex;
    }

    /**
     * Stops at page 1, then reloads the list with readNow true.
     */
    public void prevPage() {
        if (pageIndex > 1) {
            pageIndex--;
            loadBookNow(bookId);
        }
    }

    /**
     * The upper bound comes from the server's pageNum. Until pagination is known, the page does
     * not move.
     */
    public void nextPage() {
        ContentResponse.Pagination pagination = getPaginationData().getValue();
        if (pagination != null && pageIndex < pagination.pageNum) {
            pageIndex++;
            loadBookNow(bookId);
        }
    }

    /**
     * Accepts any index up to pageNum once pagination is known, then reloads the list with readNow
     * true.
     */
    public void goToPage(int index) {
        ContentResponse.Pagination pagination = getPaginationData().getValue();
        if (pagination != null && index <= pagination.pageNum) {
            pageIndex = index;
            loadBookNow(bookId);
        }
    }

    // wmlInfo
    public void loadWmlInfo() {
        // Gets the URL from CommonInterfaceManager. A Chooser carrying BookId and value 10111 goes
        // in, and when the call returns 0 with value replaced by a String, that String is
        // requested. Otherwise nothing happens. On success the entries gain the download-all
        // entry, are published, and are also stored on the held list response.
        final String url;
        Chooser chooser = new Chooser();
        Map<String, String> params = new HashMap<>();
        params.put("BookId", bookId);
        chooser.params = params;
        chooser.value = 10111;
        if (CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10001, chooser) == 0 && chooser.value instanceof String) {
            url = (String) chooser.value;
        } else {
            url = null;
        }
        if (!TextUtils.isEmpty(url)) {
            DataPuller.getInstance().pullData(url, new DataCallback() {
                @Override
                public void onPulled(String url, Object data) {
                    handleResponse(url, (Response_10111) data);
                }

                @Override
                public void onError(String url, int errCode) {
                    // Failures are only logged: there is no toast and no loading flag change.
                    Logger.error("=====================url");
                }

                public void handleResponse(String url, Response_10111 response) {
                    if (response.resultState == 10000) {
                        appendDownloadAllEntry(response.pandaMulityWMLInfoList);
                        getWmlInfoData().setValue(response.pandaMulityWMLInfoList);
                        if (getContentData().getValue() != null) {
                            getContentData().getValue().pandaMulityWMLInfoList = response.pandaMulityWMLInfoList;
                        }
                    }
                }
            }, new Parser<Response_10111>() {
                @Override
                public Response_10111 analysis(byte[] source) {
                    return parseWmlInfo(source);
                }

                public Response_10111 parseWmlInfo(byte[] response) {
                    Response_10111 responseData = new Response_10111();
                    responseData.parseData(response);
                    return responseData;
                }
            });
        }
    }

    /**
     * Fetches the ids of bought chapters for the given book with action 20005, caching the reply
     * under /temp. It appends them to the shared purchased list in place, so ids recorded earlier
     * in this session stay. It uses the argument, not the stored bookId.
     */
    public void fetchPurchasedChapters(String bookId) {
        UrlBuilder builder = new UrlBuilder(false);
        builder.putParam("BookId", bookId);
        String url = builder.buildUrlWithAction(20005);
        String cachePath = StoragePaths.getAbsolutePath(String.format("/temp/%1$s.dat", DataPuller.getInstance().getDataPath(url)));
        DataPuller.getInstance().pullData(url, new DataCallback() {
            @Override
            public void onPulled(String url, Object data) {
                handleChapters(url, (GetBuyChaptersInfoResponse) data);
            }

            @Override
            public void onError(String url, int errCode) {

            }

            public void handleChapters(String url, GetBuyChaptersInfoResponse response) {
                if (response.resultState == 10000) {
                    List<String> ids = new ArrayList<>();
                    // Server ids arrive as Long and are stored as strings, matching the string
                    // chapter ids that isChapterPurchased compares with.
                    for (Long id : response.items) {
                        ids.add(String.valueOf(id));
                    }
                    List<String> currentIds = getPurchasedChapterIds().getValue();
                    if (currentIds == null) {
                        currentIds = new ArrayList<>();
                    }
                    currentIds.addAll(ids);
                    getPurchasedChapterIds().setValue(currentIds);
                }

            }
        }, cachePath, true, new Parser<GetBuyChaptersInfoResponse>() {
            @Override
            public GetBuyChaptersInfoResponse analysis(byte[] source) {
                return parseChaptersInfo(source);
            }

            public GetBuyChaptersInfoResponse parseChaptersInfo(byte[] response) {
                GetBuyChaptersInfoResponse responseData = new GetBuyChaptersInfoResponse();
                responseData.parseData(response);
                return responseData;
            }
        });
    }


    /**
     * Same request and merge as fetchPurchasedChapters, but for the book id held from
     * requestContent.
     */
    public void refreshPurchasedChapters() {
        UrlBuilder builder = new UrlBuilder(false);
        builder.putParam("BookId", bookId);
        String url = builder.buildUrlWithAction(20005);
        String cachePath = StoragePaths.getAbsolutePath(String.format("/temp/%1$s.dat", DataPuller.getInstance().getDataPath(url)));
        DataPuller.getInstance().pullData(url, new DataCallback() {
            @Override
            public void onPulled(String url, Object data) {
                handleChapters(url, (GetBuyChaptersInfoResponse) data);
            }

            @Override
            public void onError(String url, int errCode) {
            }

            public void handleChapters(String url, GetBuyChaptersInfoResponse response) {
                if (response.resultState == 10000) {
                    List<String> ids = new ArrayList<>();
                    for (Long id : response.items) {
                        ids.add(String.valueOf(id));
                    }
                    List<String> currentIds = getPurchasedChapterIds().getValue();
                    if (currentIds == null) {
                        currentIds = new ArrayList<>();
                    }
                    currentIds.addAll(ids);
                    getPurchasedChapterIds().setValue(currentIds);
                }

            }
        }, cachePath, true, new Parser<GetBuyChaptersInfoResponse>() {
            @Override
            public GetBuyChaptersInfoResponse analysis(byte[] source) {
                return parseChaptersInfo(source);
            }

            public GetBuyChaptersInfoResponse parseChaptersInfo(byte[] response) {
                GetBuyChaptersInfoResponse buyChaptersInfoResponse = new GetBuyChaptersInfoResponse();
                buyChaptersInfoResponse.parseData(response);
                return buyChaptersInfoResponse;
            }
        });
    }

    /**
     * First step of the batch purchase: queries href with BookId and the tip's chapter id. A 10000
     * reply stores its item in checkMsgData for downloadMultiBuy, and 10011 reports through the
     * callback passed in, not the field of the same name. data and its chapter must be non-null.
     */
    @Deprecated
    public void checkBuyState(String href, ChapterBuyTipData data, final FileFetchTask.ResultCallback downloadCallback) {
        UrlBuilder multiUrl = new UrlBuilder(false);
        multiUrl.putParam("BookId", bookId);
        ContentResponse.PandaChapterInfoForBinary chapter = data.chapter;
        multiUrl.putParam("ChapterId", chapter.id);
        multiUrl.setUrl(href);
        String url = multiUrl.buildUrl();
        DataPuller.getInstance().pullData(url, new DataCallback() {
            @Override
            public void onPulled(String url, Object data) {
                handleResponse(url, (MultiBuyCheckResponse) data);
            }

            @Override
            public void onError(String url, int errCode) {

            }

            // resultState = 10000 ，表示获取成功，此时可以使用
            // 10011 ，表示余额不足
            public void handleResponse(String url, MultiBuyCheckResponse response) {
                if (response.resultState == 10000) {// 获取成功
                    getCheckMsgData().setValue(response.item);
                } else if (response.resultState == 10011 && downloadCallback != null) {// 余额不足
                    downloadCallback.showError("");
                }

                ToastUtils.showShortText(response.errMsg);
            }
        }, new Parser<MultiBuyCheckResponse>() {
            @Override
            public MultiBuyCheckResponse analysis(byte[] source) {
                return parseMultiBuyCheck(source);
            }

            public MultiBuyCheckResponse parseMultiBuyCheck(byte[] response) {
                MultiBuyCheckResponse buyFullBook = new MultiBuyCheckResponse();
                buyFullBook.parseData(response);
                return buyFullBook;
            }
        });
    }

    /**
     * When needRemind is set, records a hint for this book in BuyHintStore, the store
     * downloadChapter checks with isNotHinted, then starts the batch purchase.
     */
    @Deprecated
    public void startBatchDownload(boolean needRemind) {
        if (needRemind) {
            BuyHintStore.addHint(bookId);
        }
        downloadMultiBuy();
    }

    /**
     * Batch purchase: requests the href saved by checkBuyState, and does nothing while
     * checkMsgData is empty. A 10000 reply becomes one DownloadTask whose items carry URL, file
     * path and name. When a starting chapter index is known, items also get consecutive indexes.
     * errMsg is toasted for every parsed reply.
     */
    @Deprecated
    private void downloadMultiBuy() {
        final MultiBuyCheckResponse.CheckMsg checkMsg = getCheckMsgData().getValue();
        if (checkMsg != null) {
            UrlBuilder multiUrl = new UrlBuilder(false);
            multiUrl.setUrl(checkMsg.href);
            String url = multiUrl.buildUrl();
            DataPuller.getInstance().pullData(url, new DataCallback() {
                @Override
                public void onPulled(String url, Object data) {
                    handleResponse(url, (MultiBuyResponse) data);
                }

                @Override
                public void onError(String url, int errCode) {

                }

                public void handleResponse(String url, MultiBuyResponse response) {
                    if (response.resultState == 10000) {
                        DownloadTask task = new DownloadTask();
                        ChapterBuyTipData tipData = getChapterBuyTipData().getValue();
                        // The handler object's index wins, and tipData.chapterIndex is the
                        // fallback when the object is absent or holds -1. With no tip data at all,
                        // the items get no index.
                        int chapterIndex = -1;
                        if (tipData != null) {
                            OnlineHanderObject handlerObject = tipData.object;
                            int index = -1;
                            if (handlerObject != null) {
                                index = handlerObject.chapterIndex;
                            }
                            if (index == -1) {
                                index = tipData.chapterIndex;
                            }
                            chapterIndex = index;
                        }
                        List<Map<String, String>> items = new ArrayList<>();
                        for (MultiBuyResponse.MultiBuyItem multiBuyItem : response.items) {
                            String downloadUrl = multiBuyItem.downloadUrl;
                            String itemId = multiBuyItem.itemId;
                            // An itemId of "a_b_123" gives chapter id "123", which is also marked
                            // purchased. With fewer than three parts the id stays empty.
                            String[] itemInfo = itemId.split("_");
                            String chapterId = "";
                            if (itemInfo.length > 2) {
                                chapterId = itemInfo[2];
                                addPurchasedChapter(chapterId);
                            }
                            // The file name is the text between the last '/' and the last '.', so
                            // ".../files/Ch 1.zip" yields "Ch 1". URLs that fail this check
                            // produce no item.
                            int prefix = downloadUrl.lastIndexOf("/");
                            int suffix = downloadUrl.lastIndexOf(".");
                            if (prefix > 0 && suffix > prefix) {
                                String fileName = downloadUrl.substring(prefix + 1, suffix);
                                String dirPath = "/download/" + AppUtils.stripIllegalFileChars(bookId);
                                // Saved under the chapter id when known, otherwise under the URL's
                                // file name. The id-based path is the second one downloadChapter
                                // looks up.
                                String filePath = dirPath + "/" + AppUtils.stripIllegalFileChars(chapterId.isEmpty() ? fileName : chapterId) + ".zip";
                                String encode = fileName;
                                try {
                                    // Only the file name part is encoded, '+' is replaced with %20
                                    // and the original extension is kept. If encoding throws, the
                                    // raw name is used.
                                    encode = UrlEncoder.encode(fileName, "utf-8").replace("+", "%20");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                StringBuilder builder = new StringBuilder(downloadUrl.substring(0, prefix + 1));
                                builder.append(encode);
                                builder.append(downloadUrl.substring(suffix));
                                String encodedUrl = builder.toString();
                                Map<String, String> item = new HashMap<>();
                                // The index counts up only over items that pass the URL check, so
                                // each kept item gets the next chapter index.
                                if (chapterIndex >= 0) {
                                    item.put(DownloadTask.INDEX_KEY, String.valueOf(chapterIndex));
                                    chapterIndex++;
                                }
                                item.put(DownloadTask.URL_KEY, encodedUrl);
                                item.put(DownloadTask.FILE_PATH_KEY, filePath);
                                item.put(DownloadTask.NAME_KEY, chapterId);
                                items.add(item);
                            }
                        }

                        task.addItems(items);
                        task.setItemListener(new DownloadTask.ItemCallback() {
                            // Chapter entries fetched inside this listener, searched by absolute
                            // index, so one page fetch serves every later item on that page.
                            public List<ChapterItem> chapterItems = new ArrayList<>();

                            @Override
                            public void onItem(Map<String, String> item) {
                                String key = item.get(DownloadTask.INDEX_KEY);
                                if (!TextUtils.isEmpty(key)) {
                                    int chapterIndex = Integer.valueOf(key);
                                    ChapterItem findItem = null;
                                    for (ChapterItem chapterItem : chapterItems) {
                                        if (chapterItem.index == chapterIndex) {
                                            findItem = chapterItem;
                                            break;
                                        }
                                    }
                                    if (findItem == null) {
                                        // For a miss at index 5 this gives page 1 and start 0, so
                                        // the fetched entries are numbered 0, 1, 2 and entry 5
                                        // matches. Index 100000 gives page 2 and start 99999.
                                        int page = chapterIndex / PAGE_SIZE + 1;
                                        UrlBuilder builder = new UrlBuilder(false);
                                        builder.putParam("BookId", bookId);
                                        builder.putParam("ps", PAGE_SIZE);
                                        builder.putParam("pi", page);
                                        String url = builder.buildUrlWithAction(1007);
                                        int pageIndex = PAGE_SIZE * (page - 1);
                                        // getData returns the parsed page directly rather than
                                        // through a callback, and no cache path is given.
                                        ContentResponse response = (ContentResponse) DataPuller.getInstance().getData(url, null, new Parser<ContentResponse>() {
                                            @Override
                                            public ContentResponse analysis(byte[] source) {
                                                return parseContent(source);
                                            }

                                            public ContentResponse parseContent(byte[] response) {
                                                ContentResponse responseData = new ContentResponse();
                                                responseData.parseData(response);
                                                return responseData;
                                            }
                                        });
                                        if (response != null && response.resultState == 10000) {
                                            ArrayList<ContentResponse.PandaChapterInfoForBinary> chapterList = response.pandanotes;
                                            for (ContentResponse.PandaChapterInfoForBinary chapter : chapterList) {
                                                ChapterItem newItem = new ChapterItem();
                                                newItem.chapterInfo = chapter;
                                                newItem.index = pageIndex;
                                                if (chapterIndex == pageIndex) {
                                                    findItem = newItem;
                                                }
                                                chapterItems.add(newItem);
                                                pageIndex++;
                                            }
                                        }
                                    }
                                    // A found entry retargets the item to <chapter name>.zip and
                                    // renames it to the chapter name, the path downloadChapter
                                    // tries first. Items with no index or no match keep the
                                    // chapter-id path.
                                    if (findItem != null) {
                                        String dirPath = "/download/" + AppUtils.stripIllegalFileChars(bookId);
                                        String filePath = dirPath + "/" + AppUtils.stripIllegalFileChars(findItem.chapterInfo.name) + ".zip";
                                        item.put(DownloadTask.FILE_PATH_KEY, filePath);
                                        item.put(DownloadTask.NAME_KEY, findItem.chapterInfo.name);
                                    }
                                }
                            }
                        });
                        task.executeOnExecutor(NetExecutors.getExecutor());
                        // Every progress report raises the downloading flag that onPageLoaded
                        // clears. At completion (progress 1 or more) the tip's file is looked up
                        // in the cache and opened when found.
                        task.setProgressListener(new DownloadTask.ProgressCallback() {
                            @Override
                            public void onProgress(float progress) {
                                getDownloadingData().setValue(true);
                                if (progress >= 1) {
                                    ChapterBuyTipData tipData = getChapterBuyTipData().getValue();
                                    if (tipData != null) {
                                        String filePath = tipData.filePath;
                                        String cachedFile = BuyHintStore.findCachedFile(filePath);
                                        if (!TextUtils.isEmpty(cachedFile)) {
                                            publishDownloadState(cachedFile, tipData.chapter.name, tipData.chapterIndex);
                                        }
                                    }
                                }
                            }
                        });
                    }

                    ToastUtils.showShortText(response.errMsg);
                }

            }, new Parser<MultiBuyResponse>() {
                @Override
                public MultiBuyResponse analysis(byte[] source) {
                    return parseMultiBuy(source);
                }

                public MultiBuyResponse parseMultiBuy(byte[] response) {
                    MultiBuyResponse buyFullBook = new MultiBuyResponse(response);
                    return buyFullBook;
                }
            });
        }
    }

    /**
     * Buys the whole book with action 20011. Success marks every chapter of the loaded list page
     * as purchased and calls onSuccess with the data passed in. A failure reply calls onFailure
     * with errMsg, and 10011 also reports a statistics event. A network error sends the net_error
     * text, and callback may be null.
     */
    public void buyFullBook(final FullBookData fullBookData, final BuyCallback callback) {
        UrlBuilder buildUrl = new UrlBuilder(false);
        buildUrl.putParam("BookId", bookId);
        String url = buildUrl.buildUrlWithAction(20011);
        DataPuller.getInstance().pullData(url, new DataCallback() {
            @Override
            public void onPulled(String url, Object data) {
                handleResponse(url, (BuyFullBookResponse) data);
            }

            @Override
            public void onError(String url, int errCode) {
                if (callback != null) {
                    callback.onFailure(LocalViewCacheManager.getContext().getString(R.string.net_error));
                }
            }

            public void handleResponse(String url, BuyFullBookResponse response) {
                if (response.resultState == 10000) {// 全本购买成功

                    ArrayList<ContentResponse.PandaChapterInfoForBinary> value = getPandaNotesData().getValue();
                    if (value != null) {
                        for (ContentResponse.PandaChapterInfoForBinary chapterInfo : value) {
                            // Each id goes through addPurchasedChapter separately, so each one
                            // triggers its own postValue.
                            addPurchasedChapter(chapterInfo.id);
                        }
                    }

                    if (callback != null) {
                        callback.onSuccess(fullBookData);
                    }
                } else {
                    // 余额不足时，统计
                    if (response.resultState == 10011) {
                        StatReporter.reportEvent(StatCodes.codeYd000);
                    }
                    if (callback != null) {
                        callback.onFailure(response.errMsg);
                    }
                }
            }
        }, new Parser<BuyFullBookResponse>() {
            @Override
            public BuyFullBookResponse analysis(byte[] source) {
                return parseBuyFullBook(source);
            }

            public BuyFullBookResponse parseBuyFullBook(byte[] response) {
                BuyFullBookResponse buyFullBook = new BuyFullBookResponse(response);
                return buyFullBook;
            }
        });
    }

    /**
     * Empties the page and chapter-list holders so that observers attached later are not handed
     * the last opened page or list, which LiveData otherwise delivers to each new observer.
     */
    public void clearLiveData() {
        getPageInfoData().setValue((ReadPage) null);
        getChaptersData().setValue((ChaptersWrapper) null);
    }
}
