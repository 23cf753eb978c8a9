/*
 * Runs the chapter reading and buying flow for one book. It pulls the chapter list page by page,
 * the book's basic info, the ids already bought and the batch-purchase options through DataPuller,
 * and keeps each result in a LiveData holder that is created on first use. For each chapter it
 * then chooses one action: load a free file, buy the chapter, show a preview text, or offer the
 * whole book. Results reach the screen either as LiveData values or through the Listener's
 * onOnlineObject and onChapter. The chapter cache and the bought-id set are shared by most paths,
 * so a chapter that is not cached first has its page loaded, and the method re-enters itself
 * through a RetryCallback. Batch buying needs checkMultiBuy to fill checkMsg before
 * refreshAfterBuy starts the downloads.
 */
package com.tormelin.bookread.buy;

import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.bookread.R;
import com.tormelin.bookread.cache.AppUtils;
import com.tormelin.bookread.cache.UrlEncoder;
import com.tormelin.bookread.text.OnlineHanderObject;
import com.tormelin.bookread.text.PreviewFileHelper;
import com.tormelin.common.BuyHintStore;
import com.tormelin.common.DownloadTask;
import com.tormelin.common.FileFetchTask;
import com.tormelin.common.data.ChapterBuyTipData;
import com.tormelin.common.data.FullBookData;
import com.tormelin.common.request.RequestLoader;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.commonInterface.Chooser;
import com.tormelin.commonlib.commonInterface.CommonInterfaceManager;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.storage.StoragePaths;
import com.tormelin.commonlib.net.ApiCodes;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.net.executor.NetExecutors;
import com.tormelin.commonlib.stat.StatCodes;
import com.tormelin.commonlib.stat.StatReporter;
import com.tormelin.commonlib.utils.AppMetaUtils;
import com.tormelin.apilib.data.DataCallback;
import com.tormelin.apilib.parser.Parser;
import com.tormelin.chapter.model.ChapterItem;
import com.tormelin.chapter.model.ChapterList;
import com.tormelin.content.chapter.ContentViewModel;
import com.tormelin.content.response.BookBasicInfo;
import com.tormelin.content.response.BuyFullBookResponse;
import com.tormelin.content.response.BuyResponse;
import com.tormelin.content.response.ContentResponse;
import com.tormelin.content.response.GetBuyChaptersInfoResponse;
import com.tormelin.content.response.MultiBuyCheckResponse;
import com.tormelin.content.response.MultiBuyResponse;
import com.tormelin.content.response.Response_10111;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChapterBuyViewModel extends ViewModel {

    /**
     * Download progress from the DownloadTask callbacks goes here with postValue, so it can be set
     * from whatever thread the task reports on.
     */
    public MutableLiveData<Object> progress = new MutableLiveData<>();
    /**
     * Budget of page loads that loadChapterWithRetry gives purchaseChapter. Each missing-chapter
     * round trip lowers it by one, and at zero the attempt stops.
     */
    private int retryCount = 3;
    /**
     * Number of chapters asked for per page request. A global chapter index maps to page index /
     * pageSize + 1.
     */
    private int pageSize = 10000;
    /**
     * May be null. The notify methods check it before calling, so events with no listener are
     * dropped.
     */
    private Listener listener;
    private String bookId;
    /**
     * A single ChapterList for the book. Each loaded page is merged into it rather than replacing
     * it, so chapters from earlier pages stay findable by index.
     */
    private MutableLiveData<ChapterList> chapterCache;
    private MutableLiveData<ChapterItem> chapterEntry;
    private MutableLiveData<ArrayList<ContentResponse.MulityWMLInfo>> wmlInfos;
    private MutableLiveData<ChapterBuyTipData> chapterBuyTip;
    private MutableLiveData<MultiBuyCheckResponse.CheckMsg> checkMsg;
    private MutableLiveData<OnlineHanderObject> onlineHandler;
    private MutableLiveData<BookBasicInfo> bookBasicInfo;
    private MutableLiveData<FullBookData> fullBook;
    private MutableLiveData<Void> voidData;

    /**
     * There is no no-argument constructor, so a ViewModelProvider needs a custom factory to build
     * this model.
     */
    public ChapterBuyViewModel(String bookId, Listener listener) {
        this.bookId = bookId;
        this.listener = listener;
    }

    /**
     * Each getter below creates its holder on the first call and returns the same one after that,
     * so callers never get null. This holder carries no data: showError with an empty path sets it
     * to null only to signal observers.
     */
    public MutableLiveData<Void> getVoidData() {
        if (voidData == null)
            voidData = new MutableLiveData<>();
        return voidData;
    }

    public MutableLiveData<FullBookData> getFullBook() {
        if (fullBook == null)
            fullBook = new MutableLiveData<>();
        return fullBook;
    }

    public MutableLiveData<BookBasicInfo> getBookBasicInfo() {
        if (bookBasicInfo == null)
            bookBasicInfo = new MutableLiveData<>();
        return bookBasicInfo;
    }

    public MutableLiveData<OnlineHanderObject> getOnlineHandler() {
        if (onlineHandler == null)
            onlineHandler = new MutableLiveData<>();
        return onlineHandler;
    }

    public MutableLiveData<MultiBuyCheckResponse.CheckMsg> getCheckMsg() {
        if (checkMsg == null)
            checkMsg = new MutableLiveData<>();
        return checkMsg;
    }

    public MutableLiveData<ChapterBuyTipData> getChapterBuyTip() {
        if (chapterBuyTip == null)
            chapterBuyTip = new MutableLiveData<>();
        return chapterBuyTip;
    }

    public MutableLiveData<ArrayList<ContentResponse.MulityWMLInfo>> getWmlInfos() {
        if (wmlInfos == null)
            wmlInfos = new MutableLiveData<>();
        return wmlInfos;
    }

    public MutableLiveData<ChapterItem> getChapterEntry() {
        if (chapterEntry == null)
            chapterEntry = new MutableLiveData<>();
        return chapterEntry;
    }

    public MutableLiveData<ChapterList> getChapterCache() {
        if (chapterCache == null)
            chapterCache = new MutableLiveData<>();
        return chapterCache;
    }

    /**
     * Replaces the receiver of onOnlineObject and onChapter for every later notification,
     * including those from requests already in flight.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Later requests and zip paths use the new id. The cached chapters, book info and bought ids
     * are left as they are.
     */
    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    /**
     * Requests the book's basic info (resType 5, action 40004) and publishes it to
     * getBookBasicInfo. getBookName and the full-book offer in openChapter read it from there.
     */
    public void loadBookInfo() {
        HashMap<String, Object> requestUrlMap = new HashMap<>();
        requestUrlMap.put("resType", 5);
        requestUrlMap.put("resId", bookId);
        String netUrl = requestCommandUrl(requestUrlMap, 40004);

        // The pull's cache file lives under /temp and is named from DataPuller's data path for
        // this URL, so the same URL maps to the same file.
        String filePath = StoragePaths.resolvePath(String.format("/temp/%1$s.dat", DataPuller.getInstance().getDataPath(netUrl)));

        // Nothing is requested when no URL could be resolved. Errors are ignored, so bookBasicInfo
        // keeps its previous value.
        if (!TextUtils.isEmpty(netUrl))
            DataPuller.getInstance().pullData(netUrl, new DataCallback() {
                @Override
                public void onPulled(String dataPath, Object data) {
                    handleBookInfo(dataPath, (BookBasicInfo) data);
                }

                public void handleBookInfo(String dataPath, BookBasicInfo data) {
                    getBookBasicInfo().setValue(data);
                }

                @Override
                public void onError(String dataPath, int errorCode) {

                }
            }, filePath, false, new Parser() {
                // The whole response buffer is handed to the BookBasicInfo constructor to decode.
                @Override
                public Object analysis(byte[] buffer) {
                    return parseBookInfo(buffer);
                }

                public BookBasicInfo parseBookInfo(byte[] buffer) {
                    BookBasicInfo response = new BookBasicInfo(buffer);
                    return response;
                }
            });
    }

    /**
     * Loads the page holding this index without a follow-up action.
     */
    public void loadChapterPage(int index) {
        loadChapterPage(index, null);
    }

    /**
     * Page math example: index 12345 gives i = 1, pageIndex = 2 and chapterIndex = 10000, the
     * global index of the page's first chapter. Index 9999 gives page 1, starting at 0.
     */
    public void loadChapterPage(int index, RetryCallback callback) {
        int i = index / pageSize;
        int pageIndex = i + 1;
        int chapterIndex = pageSize * (pageIndex - 1);
        HashMap<String, Object> requestUrlMap = new HashMap<>();
        requestUrlMap.put("BookId", bookId);
        // ps is the page size and pi the 1-based page number sent to the action 1007 request.
        requestUrlMap.put("ps", pageSize);
        requestUrlMap.put("pi", pageIndex);
        String netUrl = requestCommandUrl(requestUrlMap, 1007);

        if (!TextUtils.isEmpty(netUrl)) {
            String filePath = StoragePaths.resolvePath(String.format("/temp/%1$s.dat", DataPuller.getInstance().getDataPath(netUrl)));
            DataPuller.getInstance().pullData(netUrl, new DataCallback() {
                @Override
                public void onPulled(String dataPath, Object data) {
                    handleContent(dataPath, (ContentResponse) data);
                }

                public void handleContent(String dataPath, ContentResponse data) {
                    // The cache changes only when resultState is 10000. With any other state the
                    // callback is not called, which ends a purchaseChapter or openChapter retry
                    // chain.
                    if (data.resultState == 10000) {
                        // Reuses the existing list so that pages accumulate. A new ChapterList is
                        // made only for the first page loaded.
                        ChapterList chapterList = getChapterCache().getValue();
                        if (chapterList == null)
                            chapterList = new ChapterList(bookId);

                        // update takes the response's list-level data. setBookId then makes sure
                        // the list carries this model's current id.
                        chapterList.update(data);
                        chapterList.setBookId(bookId);

                        List<ChapterItem> list = new ArrayList<>();
                        ChapterItem chapterCacheCache;
                        // This local shadows the method's index. Numbering starts at the page's
                        // first global index, so the second entry of page 2 gets 10001.
                        int index = chapterIndex;
                        for (ContentResponse.PandaChapterInfoForBinary chapterInfo : data.pandanotes) {
                            chapterCacheCache = new ChapterItem();
                            chapterCacheCache.chapterInfo = chapterInfo;
                            chapterCacheCache.index = index;
                            list.add(chapterCacheCache);
                            index++;
                        }
                        chapterList.mergeChapters(list);

                        // setValue is LiveData's main-thread setter. The cache is published before
                        // the callback runs so that hasChapter can already see the new chapters.
                        getChapterCache().setValue(chapterList);
                        if (callback != null)
                            callback.onRetry();
                    }
                }

                // A failed pull is dropped silently. The RetryCallback is never called, so a
                // waiting purchase or open does not continue.
                @Override
                public void onError(String dataPath, int errorCode) {

                }
            }, filePath, true, new AbstractNdDataParser<ContentResponse>() {
            });
        }
    }

    /**
     * Resolves a request URL through CommonInterfaceManager with command 1/10001. The chooser
     * carries the parameters plus a query string in value, and value comes back as the URL. It
     * returns null when the call returns non-zero or value is not a String afterwards.
     */
    private String requestCommandUrl(HashMap<String, Object> requestUrlMap, String querys) {
        Chooser chooser = new Chooser();
        chooser.params = requestUrlMap;
        chooser.value = querys;
        if (CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10001, chooser) // 获取 URL
                == 0
                && chooser.value instanceof String) {
            return (String) (chooser.value);
        }
        return null;
    }

    /**
     * Same resolution as the String overload, but value starts as a numeric action code such as
     * 1007 or 40004.
     */
    private String requestCommandUrl(HashMap<String, Object> requestUrlMap, Integer action) {
        Chooser chooser = new Chooser();
        chooser.params = requestUrlMap;
        chooser.value = action;
        if (CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10001, chooser) // 获取 URL
                == 0
                && chooser.value instanceof String) {
            return (String) (chooser.value);
        }
        return null;
    }

    // 带失败重试
    public void loadChapterWithRetry(int index) {
        // Starts purchaseChapter with the full retryCount budget, so a missing chapter may cause
        // up to that many page loads.
        purchaseChapter(index, retryCount);
    }

    /**
     * True only when a chapter list is cached and it holds an entry for this global index.
     */
    public boolean hasChapter(int index) {
        ChapterList list = getChapterCache().getValue();
        if (list == null)
            return false;
        ChapterItem chapter = list.findChapterByIndex(index);
        if (chapter == null) {
            return false;
        }
        return true;
    }

    /**
     * Gets a chapter to the listener through onChapter. A chapter with a local file is reported at
     * once. A free chapter is fetched, and a paid one is bought when the purchase rule allows it.
     * Afterwards the next chapters are prefetched.
     */
    public void purchaseChapter(int index, int retry) {
        // When matchesMask rejects the index, the method returns at once, including skipping the
        // prefetch at the end.
        if (!AppMetaUtils.matchesMask(index, 1000))
            return;
        // Retry example: loadChapterWithRetry starts at 3. If the chapter is missing, its page is
        // loaded and onRetry calls again with 2, then 1. The call with 0 stops here.
        if (retry <= 0)
            return;
        // The method returns right after asking for the page. The rest runs only in the re-entered
        // call, and only if the page load succeeds.
        if (!hasChapter(index)) {
            loadChapterPage(index, new RetryCallback() {
                @Override
                public void onRetry() {
                    purchaseChapter(index, retry - 1);
                }
            });
            return;
        }
        ChapterList list = getChapterCache().getValue();
        ChapterItem chapter;
        if (list != null) {
            chapter = list.findChapterByIndex(index);
            // When findLocalFile finds an already stored file, no request is made and the chapter
            // is reported directly.
            if (chapter.findLocalFile(bookId) != null) {
                notifyChapter(chapter);
            } else {
                // Free chapters are downloaded from the list's chapter URL straight into the
                // chapter's named zip path, and reported when the load completes.
                if (chapter.chapterInfo.isFree()) {
                    String nameUrl = list.getChapterUrl(chapter);
                    RequestLoader.load(nameUrl, chapter.getNamedZipPath(bookId), chapter.chapterInfo.name, index, true, false, new FileFetchTask.ResultCallback() {
                        @Override
                        public void onComplete(String srcPath, String name, int chapterIndex) {
                            notifyChapter(chapter);
                        }
                    });
                } else {
                    // A locked chapter that is not bought goes to the preview fetch. It is passed
                    // no handler, so that result is not delivered to the listener from here.
                    if (chapter.chapterInfo.isLockType() && !isBought(chapter.chapterInfo.id)) {
                        fetchChapterFile(null, null, chapter);
                    } else {
                        // Purchase rule shared with openChapter: buy when the chapter costs "0"
                        // coin, or when the book has a purchase hint (isNotHinted false, set by
                        // refreshAfterBuy), or when the id is already bought. Otherwise this call
                        // does nothing for the chapter.
                        if ("0".equals(chapter.chapterInfo.coin)
                                || !BuyHintStore.isNotHinted(bookId)
                                || isBought(chapter.chapterInfo.id)) {
                            String nameUrl = list.getChapterUrl(chapter);
                            // This buy is silent, so if a cached file already exists buyChapter
                            // returns without running this callback. No notifyChapter happens on
                            // that path.
                            buyChapter(nameUrl, chapter.chapterInfo.name, chapter.getNamedZipPath(bookId), index, new FileFetchTask.ResultCallback() {
                                @Override
                                public void onComplete(String srcPath, String name, int chapterIndex) {
                                    notifyChapter(chapter);
                                    addBoughtId(chapter.chapterInfo.id);
                                }
                            }, true);
                        }
                    }
                }
            }
        }

        // 预下载
        List<Map<String, String>> items = buildDownloadList(index);
        // The prefetch runs on every path that did not return early, including when the chapter
        // list is null, in which case the download list is empty.
        DownloadTask task = new DownloadTask();
        task.setProgressListener(new DownloadTask.ProgressCallback() {
            @Override
            public void onProgress(float progress) {
                ChapterBuyViewModel.this.progress.postValue(progress);
            }
        });
        task.addItems(items);
        task.executeOnExecutor(NetExecutors.getExecutor());
    }

    /**
     * Builds download entries for the five chapters after index. Free chapters go into the
     * returned list for a DownloadTask. Paid ones are never returned: those allowed are bought
     * silently right away through buyChapter.
     */
    private List<Map<String, String>> buildDownloadList(int index) {
        List<Map<String, String>> items = new ArrayList<>();
        // 预下载
        int[] neighbors = {index + 1, index + 2, index + 3, index + 4, index + 5};
        ChapterItem[] preloadItems = new ChapterItem[neighbors.length];

        ChapterList list = getChapterCache().getValue();
        if (list != null) {
            // Limits the extra purchases to one per call. Example: chapters 12 and 14 are paid,
            // not bought, not locked, and the book is hinted. Only 12 is bought, and 14 waits for
            // a later call.
            boolean noCost = true;
            for (int i = 0; i < neighbors.length; i++) {
                ChapterItem preloadItem = list.findChapterByIndex(neighbors[i]);
                if (preloadItem != null && !preloadItem.chapterInfo.isFree()) {
                    // A zero-coin or already-bought paid chapter is fetched silently whatever
                    // noCost says. The noCost limit applies only to chapters that would cost
                    // coins.
                    if ("0".equals(preloadItem.chapterInfo.coin) || isBought(preloadItem.chapterInfo.id)) {
                        buyChapter(list.getChapterUrl(preloadItem), preloadItem.chapterInfo.name, preloadItem.getNamedZipPath(bookId), neighbors[i], null, true);
                    } else {
                        if (!BuyHintStore.isNotHinted(bookId)
                                && !preloadItem.chapterInfo.isLockType()
                                && noCost) {
                            buyChapter(list.getChapterUrl(preloadItem), preloadItem.chapterInfo.name, preloadItem.getNamedZipPath(bookId), neighbors[i], null, true);
                            noCost = false;
                        }
                    }
                    // paid chapters are fetched through buyChapter, not the download task
                    preloadItem = null;
                }
                // Slots stay null for chapters missing from the cache and for every paid chapter.
                // Only the non-null slots become download entries.
                preloadItems[i] = preloadItem;
            }
        }
        // When list is null every slot is still null, so list is never dereferenced in this loop.
        for (ChapterItem item : preloadItems) {
            if (item != null) {
                Map<String, String> params = new HashMap<>();
                String downloadUrl = list.getChapterUrl(item);
                // Each entry uses the plain keys url, filePath and name, which DownloadTask reads
                // for the address, the target zip and the display name.
                params.put("url", downloadUrl);
                params.put("filePath", item.getNamedZipPath(list.bookId));
                params.put("name", item.chapterInfo.name);
                items.add(params);
            }
        }
        return items;
    }

    /**
     * Downloads the free chapters among the five after startIndex and silently buys the paid ones
     * allowed by buildDownloadList. The chapter at startIndex itself is not handled.
     */
    public void downloadChapters(int startIndex) {
        List<Map<String, String>> items = buildDownloadList(startIndex);
        DownloadTask task = new DownloadTask();
        task.setProgressListener(new DownloadTask.ProgressCallback() {
            @Override
            public void onProgress(float progress) {
                ChapterBuyViewModel.this.progress.postValue(progress);
            }
        });
        task.addItems(items);
        task.executeOnExecutor(NetExecutors.getExecutor());
    }

    /**
     * Non-silent buy: cached files are reported to the callback, and errors are shown as toasts or
     * sent to the callback.
     */
    public void buyChapter(String nameUrl, String chapterName, String zipPath, int startChapterIndex, FileFetchTask.ResultCallback callback) {
        buyChapter(nameUrl, chapterName, zipPath, startChapterIndex, callback, false);
    }

    /**
     * Buys and downloads one chapter. silent is for background prefetch: it skips cached chapters
     * without any callback, passes an empty name to the pull, and suppresses toasts and error
     * callbacks. Non-silent calls report every outcome.
     */
    public void buyChapter(String nameUrl, String chapterName, String zipPath, int startChapterIndex, FileFetchTask.ResultCallback callback, boolean silent) {
        if (silent
                && !TextUtils.isEmpty(BuyHintStore.findCachedFile(zipPath))) {
            return;
        }
        // A cached file is reported directly only when there is a callback. A non-silent call
        // without a callback goes on to request the chapter again.
        if (!silent
                && !TextUtils.isEmpty(BuyHintStore.findCachedFile(zipPath))
                && callback != null) {
            callback.onComplete(BuyHintStore.findCachedFile(zipPath), chapterName, startChapterIndex);
            return;
        }
        // With an empty URL nothing happens and the callback is never called.
        if (!TextUtils.isEmpty(nameUrl)) {
            // This name is passed as the pull's file path. It is built from getBookName, so it
            // depends on whether the book info has loaded yet.
            String name = PreviewFileHelper.getInfoFilePath(getBookName(), chapterName);
            if (silent)
                name = "";
            DataPuller.getInstance().pullData(nameUrl, new DataCallback() {
                @Override
                public void onPulled(String dataPath, Object data) {
                    handleBuyResponse(dataPath, (BuyResponse) data);
                }

                public void handleBuyResponse(String dataPath, BuyResponse data) {
                    if (data.resultState == 10000) {
                        // The file-name segment, between the last / and the last dot, is
                        // URL-encoded again, while the prefix and the extension are kept. The +
                        // replacement writes encoded spaces as %20.
                        int lastIndex = data.downloadUrl.lastIndexOf("/");
                        int extIndex = data.downloadUrl.lastIndexOf(".");

                        // Requires a dot after the last slash. Without one, the URL is used
                        // unchanged.
                        if (lastIndex > 0 && extIndex > lastIndex) {
                            // This local shadows the method's chapterName only inside the if
                            // block. The load below gets the caller's chapter name.
                            String chapterName = data.downloadUrl.substring(lastIndex + 1, extIndex);
                            try {
                                chapterName = UrlEncoder.encode(chapterName, "utf-8").replace("+", "%20");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            data.downloadUrl = new StringBuilder(data.downloadUrl.substring(0, lastIndex + 1))
                                    .append(chapterName)
                                    .append(data.downloadUrl.substring(extIndex)).toString();
                        }

                        // The fetched file goes to zipPath. Completion passes on the name and
                        // index given here, which onComplete uses to find the chapter.
                        RequestLoader.load(data.downloadUrl, zipPath, chapterName, startChapterIndex, true, false, new FileFetchTask.ResultCallback() {
                            @Override
                            public void onComplete(String srcPath, String name, int chapterIndex) {
                                // Removes the preview info files written for this chapter when the
                                // balance was short, so the bought text replaces the preview.
                                PreviewFileHelper.deleteInfoFiles(getBookName(), name);
                                if (callback != null) {
                                    callback.onComplete(srcPath, name, chapterIndex);
                                }
                                try {
                                    // Marks the chapter bought by its index in the cache. The
                                    // catch also covers the case where no chapter list is cached
                                    // yet.
                                    ChapterItem chapterItem = getChapterCache().getValue().findChapterByIndex(chapterIndex);
                                    if (chapterItem != null)
                                        addBoughtId(chapterItem.chapterInfo.id);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else if (data.resultState == 10011
                            || data.resultState == 10015) {
                        // Result states 10011 and 10015 are ignored in silent mode, so prefetch
                        // does not produce preview files.
                        if (silent)
                            return;
                        // Writes the response's forAmountNotEnough.fewLines to a text file.
                        // openChapter's showError then opens that path as the chapter, and an
                        // empty path goes to the voidData signal.
                        String infoFile = PreviewFileHelper.writeTextFile(getBookName(), chapterName, data.forAmountNotEnough.fewLines);
                        if (!silent && callback != null) {
                            callback.showError(infoFile);
                        }
                    } else {
                        // Any other state shows errMsg and lets the callback remove the zip path.
                        // openChapter's removeFile then ends the open through DoneCallback.
                        if (!silent) {
                            ToastUtils.showShortText(data.errMsg);
                            if (callback != null) {
                                callback.removeFile(zipPath, chapterName, startChapterIndex);
                            }
                        }
                    }
                }

                @Override
                public void onError(String dataPath, int errorCode) {
                    // Network failures show a toast only for non-silent calls. The callback is not
                    // called in either mode.
                    if (!silent) {
                        ToastUtils.showShortText(LocalViewCacheManager.getContext().getString(com.tormelin.bookread.R.string.net_error));
                    }
                }
            }, name, true, new Parser() {
                @Override
                public Object analysis(byte[] buffer) {
                    return parseBuyResponse(buffer);
                }

                public BuyResponse parseBuyResponse(byte[] buffer) {
                    BuyResponse data = new BuyResponse(buffer);
                    return data;
                }
            });
        }
    }

    /**
     * Ids of chapters known to be bought, as strings matching chapterInfo.id. isBought reads it,
     * and it decides free downloads and automatic purchases.
     */
    private MutableLiveData<Set<String>> boughtIds;

    public MutableLiveData<Set<String>> getBoughtIds() {
        if (boughtIds == null)
            boughtIds = new MutableLiveData<>();
        return boughtIds;
    }

    /**
     * Adds to the set the LiveData already holds, changing it in place. setValue is not called, so
     * observers of getBoughtIds are not notified.
     */
    public void addBoughtId(String id) {
        Set<String> boughtSet = getBoughtIds().getValue();
        if (boughtSet == null)
            boughtSet = new HashSet<>();
        boughtSet.add(id);
    }

    /**
     * Bulk form of addBoughtId with the same in-place update. Duplicates collapse in the set.
     */
    public void addBoughtIds(String[] ids) {
        Set<String> boughtSet = getBoughtIds().getValue();
        if (boughtSet == null)
            boughtSet = new HashSet<>();
        boughtSet.addAll(Arrays.asList(ids));
    }

    /** Chapters unlocked by a reward (an advert watched) read as bought. */
    public void unlockChapters(String[] ids) {
        addBoughtIds(ids);
    }

    /** The paywall of this chapter was passed (bought elsewhere): it reads as bought. */
    public void skipChapter(String id) {
        addBoughtId(id);
    }

    /** Clears the pending purchase prompt. */
    public void reset() {
        // Also stops downloadMultiBuy's progress listener from opening a tip chapter, because that
        // listener reads this value.
        getChapterBuyTip().setValue(null);
    }

    /**
     * False while no set is held, which is the case until loadBoughtChapters succeeds.
     */
    private boolean isBought(String id) {
        Set<String> set = getBoughtIds().getValue();
        return set != null && set.contains(id);
    }

    /**
     * Fetches the bought chapter ids for the book (action 20005, URL built by UrlBuilder rather
     * than CommonInterfaceManager) and merges them into the bought set.
     */
    public void loadBoughtChapters() {
        UrlBuilder builder = new UrlBuilder(false);
        builder.putParam("BookId", bookId);
        String netUrl = builder.buildUrlWithAction(20005);
        String filePath = StoragePaths.resolvePath(String.format("/temp/%1$s.dat", DataPuller.getInstance().getDataPath(netUrl)));

        DataPuller.getInstance().pullData(netUrl, new DataCallback() {
            @Override
            public void onPulled(String dataPath, Object data) {
                handleBoughtChapters(dataPath, (GetBuyChaptersInfoResponse) data);
            }

            public void handleBoughtChapters(String dataPath, GetBuyChaptersInfoResponse data) {
                if (data.resultState == 10000) {
                    List<String> list = new ArrayList<>();
                    // Ids arrive as longs and are turned into strings, so they match
                    // chapterInfo.id in isBought.
                    for (long item : data.items) {
                        list.add(String.valueOf(item));
                    }

                    Set<String> boughtSet = getBoughtIds().getValue();
                    if (boughtSet == null)
                        boughtSet = new HashSet<>();
                    boughtSet.addAll(list);
                    // Unlike addBoughtId, this path calls setValue, so observers see the merged
                    // set.
                    getBoughtIds().setValue(boughtSet);
                }
            }

            @Override
            public void onError(String dataPath, int errorCode) {

            }
        }, filePath, true, new Parser() {
            @Override
            public Object analysis(byte[] buffer) {
                return parseBoughtChapters(buffer);
            }

            public GetBuyChaptersInfoResponse parseBoughtChapters(byte[] buffer) {
                GetBuyChaptersInfoResponse data = new GetBuyChaptersInfoResponse();
                data.parseData(buffer);
                return data;
            }
        });
    }

    /**
     * Opens a chapter as a first attempt, with isRetry false.
     */
    public void openChapter(int chapterIndex, OnlineHanderObject onlineHander, DoneCallback callback) {
        openChapter(chapterIndex, onlineHander, false, callback);
    }

    /**
     * Delivers a readable path for the chapter through onOnlineObject. The order is: a cached
     * file, then a free download, a locked preview, a purchase, the full-book offer, and finally a
     * preview. A chapter not yet cached triggers a page load and a re-entry. DoneCallback signals
     * that the open ended without a chapter.
     */
    public void openChapter(int chapterIndex, OnlineHanderObject onlineHander, boolean isRetry, DoneCallback callback) {
        boolean hasChapter = hasChapter(chapterIndex);
        ChapterList chapterList = getChapterCache().getValue();
        ChapterItem chapter = null;
        if (chapterList != null) {
            chapter = chapterList.findChapterByIndex(chapterIndex);
        }

        if (chapter != null) {
            // A cached file for the chapter's named zip path opens at once, with no network
            // request or purchase.
            String cachedFile = BuyHintStore.findCachedFile(chapter.getNamedZipPath(chapterList.bookId));
            if (TextUtils.isEmpty(cachedFile)) {
                cachedFile = BuyHintStore.findCachedFile(chapter.getNamedZipPath(chapterList.bookId));
            }
            if (!TextUtils.isEmpty(cachedFile)) {
                onlineHander.setPath(cachedFile);
                notifyOnlineObject(onlineHander);
                return;
            }

            if (hasChapter) {
                if (chapter.chapterInfo.isFree()) {
                    String nameUrl = chapterList.getChapterUrl(chapter);
                    // The free download reports the downloaded path. Failure goes through
                    // removeFile.
                    RequestLoader.load(nameUrl, chapter.getNamedZipPath(chapterList.bookId), chapter.chapterInfo.name, chapterIndex, true, false, new FileFetchTask.ResultCallback() {
                        @Override
                        public void onComplete(String srcPath, String name, int chapterIndex) {
                            onlineHander.setPath(srcPath);
                            notifyOnlineObject(onlineHander);
                        }

                        // On a failed free download the default removal runs, a no-network toast
                        // appears, and the caller is told the open is done.
                        @Override
                        public void removeFile(String url, String name, int chapterIndex) {
                            super.removeFile(url, name, chapterIndex);
                            ToastUtils.showShortText(AppConfig.appContext.getString(R.string.no_net_toast));
                            if (callback != null)
                                callback.onComplete();
                        }
                    });
                } else {
                    // Locked chapters that are not bought open as a preview fetched by
                    // fetchChapterFile.
                    if (chapter.chapterInfo.isLockType() && !isBought(chapter.chapterInfo.id)) {
                        fetchChapterFile(onlineHander, callback, chapter);
                    } else {
                        // Same purchase rule as purchaseChapter. This buy is not silent, so the
                        // callback learns about cached files, short balances and errors.
                        if ("0".equals(chapter.chapterInfo.coin)
                                || !BuyHintStore.isNotHinted(bookId)
                                || isBought(chapter.chapterInfo.id)) {
                            final ChapterItem finalChapter = chapter;
                            String nameUrl = chapterList.getChapterUrl(chapter);
                            buyChapter(nameUrl, chapter.chapterInfo.name, chapter.getNamedZipPath(chapterList.bookId), chapterIndex, new FileFetchTask.ResultCallback() {
                                @Override
                                public void onComplete(String srcPath, String name, int chapterIndex) {
                                    // Marks the chapter bought and opens the downloaded file at
                                    // the chapter's own cache index.
                                    addBoughtId(finalChapter.chapterInfo.id);
                                    onlineHander.setPath(srcPath);
                                    onlineHander.chapterIndex = finalChapter.index;
                                    notifyOnlineObject(onlineHander);
                                }

                                @Override
                                public void removeFile(String url, String name, int chapterIndex) {
                                    super.removeFile(url, name, chapterIndex);
                                    if (callback != null)
                                        callback.onComplete();
                                }

                                // An empty path only fires the voidData signal. A real path is the
                                // preview text written for a short balance, and it opens in place
                                // of the chapter.
                                @Override
                                public void showError(String filePath) {
                                    if (TextUtils.isEmpty(filePath)) {
                                        getVoidData().setValue(null);
                                    } else {
                                        onlineHander.setPath(filePath);
                                        onlineHander.chapterIndex = finalChapter.index;
                                        notifyOnlineObject(onlineHander);
                                    }
                                }
                            });
                        } else {
                            // Reached when no automatic purchase is allowed. The whole-book offer
                            // needs a cached list marked full-book and loaded book info; without
                            // them the chapter opens as a preview.
                            ChapterList list = getChapterCache().getValue();
                            BookBasicInfo basicInfo = getBookBasicInfo().getValue();
                            if (list == null || basicInfo == null || !list.isFullBook()) {
                                fetchChapterFile(onlineHander, callback, chapter);
                            } else {
                                FullBookData data = new FullBookData();
                                data.author = basicInfo.authorName;
                                data.BookId = bookId;
                                data.bookName = basicInfo.bookName;
                                data.chapterIndex = chapterIndex;
                                // The price shown is the list's fullPrice as text. buyFullBook
                                // later charges for the book by id.
                                data.needCoin = String.valueOf(list.fullPrice);
                                data.cover = basicInfo.imgUrl;
                                data.readChapter = chapter;
                                // Carries the handler so that the offer's observer can open the
                                // chapter after the book is bought.
                                data.object = onlineHander;

                                // Returns after publishing. The chapter opens only if the
                                // full-book flow continues it.
                                getFullBook().setValue(data);
                                return;
                            }
                        }
                    }
                }
            }
        } else {
            // Out-of-range example: with 120 records, index 120 fails getRecordCount() <=
            // chapterIndex, and the listener receives null. Without a chapter list there is no
            // count, so null is sent as well.
            if (chapterIndex < 0
                    || chapterList == null
                    || chapterList.getRecordCount() <= chapterIndex) {
                notifyOnlineObject(null);
                return;
            }

            // Loads the page holding the index and calls openChapter again once it is merged.
            // isRetry is passed on unchanged.
            loadChapterPage(chapterIndex, new RetryCallback() {
                @Override
                public void onRetry() {
                    openChapter(chapterIndex, onlineHander, isRetry, callback);
                }
            });
        }
    }

    /**
     * Fetches a preview or purchase text file for the chapter through PreviewFileHelper. A
     * non-empty path opens at the chapter's index, and an empty one shows a no-network toast and
     * ends through DoneCallback. With a null handler the result is discarded.
     */
    private void fetchChapterFile(OnlineHanderObject onlineHander, DoneCallback callback, ChapterItem chapter) {
        PreviewFileHelper.fetchPurchaseAsync(bookId, chapter.chapterInfo.id, getBookName(), chapter.chapterInfo.name, new PreviewFileHelper.PreviewCallback() {
            @Override
            public void onResult(String filePath) {
                if (onlineHander != null) {
                    if (!TextUtils.isEmpty(filePath)) {
                        onlineHander.setPath(filePath);
                        onlineHander.chapterIndex = chapter.index;
                        notifyOnlineObject(onlineHander);
                    } else {
                        ToastUtils.showTopRes(R.string.no_net_toast);
                        if (callback != null)
                            callback.onComplete();
                    }
                }
            }
        });
    }

    /**
     * Requests the batch-purchase options (action 10111), adds the buy-all-remaining entry, and
     * publishes the list. The URL is resolved inline, in the same way as requestCommandUrl.
     */
    public void loadWmlInfos() {
        Chooser chooser = new Chooser();
        HashMap<String, Object> requestUrlMap = new HashMap<>();
        requestUrlMap.put("BookId", bookId);
        chooser.params = requestUrlMap;
        chooser.value = 10111;
        String netUrl = null;
        if (CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10001, chooser) // 获取 URL
                == 0
                && chooser.value instanceof String) {
            netUrl = (String) (chooser.value);
        }

        if (!TextUtils.isEmpty(netUrl)) {
            DataPuller.getInstance().pullData(netUrl, new DataCallback() {
                @Override
                public void onPulled(String dataPath, Object data) {
                    handleWmlInfos(dataPath, (Response_10111) data);
                }

                public void handleWmlInfos(String dataPath, Response_10111 data) {
                    // The extra entry is appended before setValue, so observers get the complete
                    // list. The same list object is also stored on the cached chapter list, if
                    // there is one.
                    if (data.resultState == 10000) {
                        addRemainEntry(data.pandaMulityWMLInfoList);
                        getWmlInfos().setValue(data.pandaMulityWMLInfoList);

                        if (getChapterCache().getValue() != null)
                            getChapterCache().getValue().wmlInfoList = data.pandaMulityWMLInfoList;
                    }
                }

                @Override
                public void onError(String dataPath, int errorCode) {

                }
            }, new Parser() {
                @Override
                public Object analysis(byte[] buffer) {
                    return parseWmlInfos(buffer);
                }

                public Response_10111 parseWmlInfos(byte[] buffer) {
                    Response_10111 data = new Response_10111();
                    data.parseData(buffer);
                    return data;
                }
            });
        }
    }

    /**
     * Appends a buy-all-remaining entry when fewer than four options came back. Its href is a copy
     * of the first entry's href with typevalue set to -1. Example: p?a=1&typevalue=10 becomes
     * p?a=1&typevalue=-1. An empty list or an href without ? throws.
     */
    private void addRemainEntry(ArrayList<ContentResponse.MulityWMLInfo> wmlInfoList) {
        if (wmlInfoList.size() < 4) { // 加一个
            ContentResponse.MulityWMLInfo orderAllItem = new ContentResponse.MulityWMLInfo();
            String orderHref = wmlInfoList.get(0).href; // 取一个实例
            Uri uri = Uri.parse(orderHref);

            String prefixUrl = orderHref.substring(0, orderHref.lastIndexOf("?"));
            StringBuffer buffer = new StringBuffer(prefixUrl);
            buffer.append("?");
            // Each key is written once, with the value returned by getQueryParameter, which for a
            // repeated key is its first value.
            Set<String> set = uri.getQueryParameterNames();
            Iterator<String> iterator = set.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                buffer.append(key);
                buffer.append("=");
                if (key.equalsIgnoreCase("typevalue")) { // 批量下载量参数
                    buffer.append("-1");
                } else {
                    buffer.append(uri.getQueryParameter(key));
                }
                if (iterator.hasNext())
                    buffer.append("&");
            }

            orderAllItem.name = LocalViewCacheManager.getContext().getString(R.string.download_remain_all_chapter);
            orderAllItem.href = buffer.toString();
            wmlInfoList.add(orderAllItem);
        }
    }

    /**
     * Checks a batch purchase for the tip's chapter. url is a query string resolved through the
     * String overload of requestCommandUrl. On result state 10000 it sets checkMsg, which
     * downloadMultiBuy needs. States 10011 and 10015 call showError with an empty path.
     */
    public void checkMultiBuy(String url, ChapterBuyTipData chapter, FileFetchTask.ResultCallback callback) {
        HashMap<String, Object> requestUrlMap = new HashMap<>();
        requestUrlMap.put("BookId", bookId);
        requestUrlMap.put("ChapterId", chapter.chapter.id);

        String netUrl = requestCommandUrl(requestUrlMap, url);

        DataPuller.getInstance().pullData(netUrl, new DataCallback() {
            @Override
            public void onPulled(String dataPath, Object data) {
                handleCheck(dataPath, (MultiBuyCheckResponse) data);
            }

            public void handleCheck(String dataPath, MultiBuyCheckResponse data) {
                if (data.resultState == 10000) {
                    getCheckMsg().setValue(data.item);
                } else if (data.resultState == 10011
                        || data.resultState == 10015) {
                    if (callback != null) {
                        callback.showError("");
                    }
                }
                // errMsg is shown as a toast for every result state, including 10000.
                ToastUtils.showShortText(data.errMsg);
            }

            @Override
            public void onError(String dataPath, int errorCode) {

            }
        }, new Parser() {
            @Override
            public Object analysis(byte[] buffer) {
                return parseCheck(buffer);
            }

            public MultiBuyCheckResponse parseCheck(byte[] buffer) {
                MultiBuyCheckResponse data = new MultiBuyCheckResponse();
                data.parseData(buffer);
                return data;
            }
        });
    }

    /**
     * A confirmed purchase adds the book's hint, which allows paid chapters to be bought
     * automatically from then on. The batch download then starts from the stored checkMsg.
     */
    public void refreshAfterBuy(boolean isPurchased) {
        if (isPurchased)
            BuyHintStore.addHint(bookId);

        downloadMultiBuy();
    }

    /**
     * Runs the batch purchase named by checkMsg's href. It does nothing until checkMultiBuy has
     * stored a message. On result state 10000 it marks the returned chapters bought and downloads
     * their zips in one DownloadTask.
     */
    private void downloadMultiBuy() {
        MultiBuyCheckResponse.CheckMsg item = getCheckMsg().getValue();
        if (item != null) {
            HashMap<String, Object> requestUrlMap = new HashMap<>();
            String netUrl = requestCommandUrl(requestUrlMap, item.href);
            DataPuller.getInstance().pullData(netUrl, new DataCallback() {
                @Override
                public void onPulled(String dataPath, Object data) {
                    handleMultiBuy(dataPath, (MultiBuyResponse) data);
                }

                public void handleMultiBuy(String dataPath, MultiBuyResponse data) {
                    if (data.resultState == 10000) {
                        DownloadTask task = new DownloadTask();

                        // Items get consecutive indices starting from the tip handler's
                        // chapterIndex. Without a tip, startIndex stays -1 and items carry no
                        // index.
                        ChapterBuyTipData chapterTipData = getChapterBuyTip().getValue();
                        int startIndex = -1;
                        if (chapterTipData != null) {
                            if (chapterTipData.object != null) {
                                startIndex = chapterTipData.object.chapterIndex;
                            }
                        }

                        List<Map<String, String>> items = new ArrayList<>();
                        for (MultiBuyResponse.MultiBuyItem multiBuyItem : data.items) {
                            String zipItemUrl = multiBuyItem.downloadUrl;
                            // The chapter id is the third _-separated part of itemId; for example,
                            // a_b_123 gives 123. With fewer parts the id stays empty and nothing
                            // is marked bought.
                            String[] strings = multiBuyItem.itemId.split("_");
                            String chapterId = "";
                            if (strings.length > 2) {
                                chapterId = strings[2];
                                addBoughtId(chapterId);
                            }
                            int lastIndex = zipItemUrl.lastIndexOf("/");
                            int extIndex = zipItemUrl.lastIndexOf(".");

                            if (lastIndex > 0 && extIndex > lastIndex) {
                                String fileName = zipItemUrl.substring(lastIndex + 1, extIndex);

                                // the cached chapter's name, else its id
                                String chapterName = chapterId;
                                // Uses the cached chapter name when the id is found in the cache.
                                // Otherwise the id names the file, and onItem may rename it once
                                // the index resolves.
                                ChapterItem chapterItem = findChapter(chapterId);
                                if (chapterItem != null)
                                    chapterName = chapterItem.chapterInfo.name;

                                // Same path layout as the progress listener and onItem use:
                                // /download/book/name.zip with illegal file characters stripped.
                                // All three must agree for lookups to match.
                                String zipPath = "/download/" + AppUtils.stripIllegalFileChars(bookId) + "/" + AppUtils.stripIllegalFileChars(chapterName) + ".zip";

                                try {
                                    fileName = UrlEncoder.encode(fileName, "utf-8").replace("+", "%20");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                zipItemUrl = new StringBuilder(zipItemUrl.substring(0, lastIndex + 1))
                                        .append(fileName)
                                        .append(zipItemUrl.substring(extIndex)).toString();

                                Map<String, String> params = new HashMap<>();
                                // Index example: startIndex 40 with three items gives them 40, 41
                                // and 42, in the order the response lists them.
                                if (startIndex >= 0) {
                                    params.put(DownloadTask.INDEX_KEY, String.valueOf(startIndex));
                                    startIndex += 1;
                                }
                                params.put(DownloadTask.URL_KEY, zipItemUrl);
                                params.put(DownloadTask.FILE_PATH_KEY, zipPath);
                                params.put(DownloadTask.NAME_KEY, chapterName);
                                items.add(params);

                            }
                        }
                        task.addItems(items);
                        task.setProgressListener(new DownloadTask.ProgressCallback() {
                            @Override
                            public void onProgress(float progress) {
                                // The waiting tip chapter opens as soon as its file shows up
                                // during download (its text is unzipped under the chapter's own
                                // name); isReaded stops it opening more than once.
                                ChapterBuyTipData tipData = getChapterBuyTip().getValue();
                                if (tipData != null) {
                                    // Builds the path from the tip chapter's raw name without
                                    // stripping illegal characters. It matches the item paths only
                                    // when that name has none.
                                    String zipPath = "/download/" + AppUtils.stripIllegalFileChars(bookId);
                                    String filePath = BuyHintStore.findCachedFile(zipPath + "/" + tipData.chapter.name + ".zip");
                                    if (!TextUtils.isEmpty(filePath) && !tipData.isReaded) {
                                        tipData.object.setPath(filePath);
                                        notifyOnlineObject(tipData.object);
                                        tipData.isReaded = true;
                                    }
                                }
                            }
                        });
                        task.setItemListener(new DownloadTask.ItemCallback() {
                            // Chapters fetched by this listener are kept for the rest of this
                            // task, so one page request serves every later item on the same page.
                            public List<ChapterItem> cachedChapters = new ArrayList<>();

                            @Override
                            public void onItem(Map<String, String> params) {
                                String indexText = params.get(DownloadTask.INDEX_KEY);
                                if (TextUtils.isEmpty(indexText))
                                    return;

                                // Integer.valueOf parses the index that handleMultiBuy stored.
                                // Items without one returned above.
                                int chapterIndex = Integer.valueOf(indexText);

                                ChapterItem chapterItem = null;
                                for (ChapterItem item : cachedChapters) {
                                    if (item.index == chapterIndex) {
                                        chapterItem = item;
                                        break;
                                    }
                                }

                                // Page math as in loadChapterPage: index 10005 gives page 2
                                // starting at 10000, and the sixth entry is the match.
                                if (chapterItem == null) {
                                    int i = chapterIndex / pageSize;
                                    int pageIndex = i + 1;
                                    HashMap<String, Object> requestUrlMap = new HashMap<>();
                                    requestUrlMap.put("BookId", bookId);
                                    requestUrlMap.put("ps", pageSize);
                                    requestUrlMap.put("pi", pageIndex);
                                    String netUrl = requestCommandUrl(requestUrlMap, 1007);
                                    int index = pageSize * (pageIndex - 1);

                                    // A direct getData call rather than a callback pull, so the
                                    // page is decoded before onItem returns and the item can be
                                    // renamed in place.
                                    ContentResponse response = (ContentResponse) DataPuller.getInstance().getData(netUrl, null, new Parser() {
                                        @Override
                                        public Object analysis(byte[] buffer) {
                                            return parseContent(buffer);
                                        }

                                        public ContentResponse parseContent(byte[] buffer) {
                                            ContentResponse data = new ContentResponse();
                                            data.parseData(buffer);
                                            return data;
                                        }
                                    });

                                    // Every entry of the page is kept, not only the match, so
                                    // later items on the same page skip the request.
                                    if (response != null && response.resultState == 10000) {
                                        ChapterItem chapterCacheItem;
                                        for (ContentResponse.PandaChapterInfoForBinary chapterInfo : response.pandanotes) {
                                            chapterCacheItem = new ChapterItem();
                                            chapterCacheItem.chapterInfo = chapterInfo;
                                            chapterCacheItem.index = index;
                                            if (chapterIndex == index) {
                                                chapterItem = chapterCacheItem;
                                            }
                                            cachedChapters.add(chapterCacheItem);
                                            index++;
                                        }
                                    }
                                }
                                // Overwrites the item's file path and name with the chapter's real
                                // name. This matters for items that were named by id because the
                                // chapter was not cached.
                                if (chapterItem != null) {
                                    String zipPath = "/download/" + AppUtils.stripIllegalFileChars(bookId) + "/" + AppUtils.stripIllegalFileChars(chapterItem.chapterInfo.name) + ".zip";
                                    params.put(DownloadTask.FILE_PATH_KEY, zipPath);
                                    params.put(DownloadTask.NAME_KEY, chapterItem.chapterInfo.name);
                                }
                            }
                        });
                        task.executeOnExecutor(NetExecutors.getExecutor());
                    }
                    // errMsg is shown for every result state, including 10000.
                    ToastUtils.showShortText(data.errMsg);
                }

                @Override
                public void onError(String dataPath, int errorCode) {

                }
            }, new Parser() {
                @Override
                public Object analysis(byte[] buffer) {
                    return parseMultiBuy(buffer);
                }

                public MultiBuyResponse parseMultiBuy(byte[] buffer) {
                    MultiBuyResponse data = new MultiBuyResponse(buffer);
                    return data;
                }
            });
        }
    }

    public void notifyOnlineObject(OnlineHanderObject onlineHander) {
        if (listener != null)
            listener.onOnlineObject(onlineHander);
    }

    public void notifyChapter(ChapterItem item) {
        if (listener != null)
            listener.onChapter(item);
    }

    /**
     * Falls back to the book id until loadBookInfo has stored the info. Preview file paths are
     * built from this value, so they can differ before and after that info arrives.
     */
    public String getBookName() {
        BookBasicInfo basicInfo = getBookBasicInfo().getValue();
        if (basicInfo != null)
            return basicInfo.bookName;
        return bookId;
    }

    /**
     * Reports a read chapter (apiCode90177) as a fire-and-forget pull, with no callback and no
     * parser. Nothing is sent when no URL resolves.
     */
    public void reportChapterRead(String chapterId) {
        HashMap<String, Object> requestUrlMap = new HashMap<>();
        requestUrlMap.put("BookId", bookId);
        requestUrlMap.put("chapterid", chapterId);

        String netUrl = requestCommandUrl(requestUrlMap, ApiCodes.apiCode90177);
        if (!TextUtils.isEmpty(netUrl)) {
            DataPuller.getInstance().pullData(netUrl, null, null);
        }
    }

    /**
     * Looks up by chapter id in the cached list only. It returns null when no list is cached or
     * the id is unknown.
     */
    private ChapterItem findChapter(String chapterId) {
        ChapterList chapterList = getChapterCache().getValue();
        if (chapterList != null) {
            ChapterItem item = chapterList.findChapterById(chapterId);
            return item;
        }
        return null;
    }

    /**
     * Buys the whole book (action 20011). On result state 10000 every chapter in the cached list
     * is marked bought and onSuccess gets the offer data back. Other states report errMsg, and
     * 10011 also logs a stat event.
     */
    public void buyFullBook(FullBookData data, ContentViewModel.BuyCallback callback) {
        HashMap<String, Object> requestUrlMap = new HashMap<>();
        requestUrlMap.put("BookId", bookId);
        String netUrl = requestCommandUrl(requestUrlMap, 20011);

        DataPuller.getInstance().pullData(netUrl, new DataCallback() {
            @Override
            public void onPulled(String dataPath, Object response) {
                handleBuyFullBook(dataPath, (BuyFullBookResponse) response);
            }

            public void handleBuyFullBook(String dataPath, BuyFullBookResponse response) {
                if (response.resultState == 10000) {
                    if (getChapterCache().getValue() != null) {
                        // Only chapters already in the cache are marked bought here; chapters on
                        // pages loaded later are not in the set.
                        for (ChapterItem item : getChapterCache().getValue().chapterItems) {
                            addBoughtId(item.chapterInfo.id);
                        }
                    }

                    if (callback != null)
                        callback.onSuccess(data);
                } else {
                    if (response.resultState == 10011) {
                        StatReporter.reportEvent(StatCodes.codeYd000);
                    }
                    if (callback != null) {
                        callback.onFailure(response.errMsg);
                    }
                }
            }

            @Override
            public void onError(String dataPath, int errorCode) {
                if (callback != null) {
                    // A network failure reports the net_error string as the failure message.
                    callback.onFailure(LocalViewCacheManager.getContext().getString(R.string.net_error));
                }
            }
        }, new Parser() {
            @Override
            public Object analysis(byte[] buffer) {
                return parseBuyFullBook(buffer);
            }

            public BuyFullBookResponse parseBuyFullBook(byte[] buffer) {
                return new BuyFullBookResponse(buffer);
            }
        });
    }

    /**
     * Called by loadChapterPage only after a page with result state 10000 has been merged into the
     * cache.
     */
    public interface RetryCallback {
        void onRetry();
    }

    /**
     * Tells the caller that an open attempt ended without delivering a chapter, after a failed
     * download or an empty preview.
     */
    public interface DoneCallback {
        void onComplete();
    }

    /**
     * Receives the results of opening and prefetching chapters. onOnlineObject can receive null
     * when the index is outside the book.
     */
    public interface Listener {
        void onOnlineObject(OnlineHanderObject onlineHander);

        void onChapter(ChapterItem item);
    }
}
