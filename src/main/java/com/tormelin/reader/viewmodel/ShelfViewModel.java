/*
 * Backs the bookshelf screen: it builds shelf rows from cached and fetched shelf modules, opens a
 * book by locating a downloaded chapter file or fetching one, and sends delete, push-toggle and
 * config requests. loadShelf publishes local reading entries, shows cached shelf data while the
 * rows are still unset, then refreshes from the network. applyBookshelfModule chooses which book
 * leads the shelf, and publishShelf wraps the books as rows. Opening runs openBook, loadChapter,
 * openChapterFile and, for paid chapters, purchaseChapter, each ending in a ReadPage posted to
 * downloadEvent. bookName is shared state that openBook sets and purchaseChapter reads.
 */
package com.tormelin.reader.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fenberen.pay.base.R;
import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.shelf.BookShelfData;
import com.tormelin.beandata.shelf.BookshelfModule;
import com.tormelin.beandata.shelf.Response_1014;
import com.tormelin.beandata.shelf.ShelfDataWrapper;
import com.tormelin.bookread.cache.AppUtils;
import com.tormelin.bookread.text.PreviewFileHelper;
import com.tormelin.common.BuyHintStore;
import com.tormelin.common.FileFetchTask;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.db.cache.BookCache;
import com.tormelin.commonlib.db.cache.Callback;
import com.tormelin.commonlib.db.entry.ReadEntry;
import com.tormelin.commonlib.net.ApiCodes;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.NetworkUtils;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.net.executor.NetExecutors;
import com.tormelin.commonlib.reader.ReadPage;
import com.tormelin.commonlib.storage.StoragePaths;
import com.tormelin.commonlib.utils.AppMetaUtils;
import com.tormelin.content.response.BuyResponse;
import com.tormelin.content.response.ContentResponse;
import com.tormelin.content.response.ContentResponse.PandaChapterInfoForBinary;
import com.tormelin.monitor.MonitorManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShelfViewModel extends ViewModel {

    /**
     * Rows as published by publishShelf: a clientType 3 header first, then one clientType 0 row
     * per book, then an add row flagged isAddType.
     */
    private MutableLiveData<List<ShelfDataWrapper>> shelfItems;
    private MutableLiveData<Boolean> loadingState;
    private MutableLiveData<Boolean> allTasksFinished;

    private MutableLiveData<List<ReadEntry>> localBooks;
    /**
     * Each successful open publishes one ReadPage here, carrying the file path, title, chapter
     * index, book id and update time.
     */
    private MutableLiveData<ReadPage> downloadEvent;
    /**
     * Stays null until openBook runs; purchaseChapter uses it to name preview text files.
     */
    private String bookName;

    public MutableLiveData<Boolean> getLoadingState() {
        if (loadingState == null) {
            loadingState = new MutableLiveData<>();
            // Starts as false so observers get a defined value on first subscription.
            loadingState.setValue(false);
        }
        return loadingState;
    }

    public MutableLiveData<Boolean> getAllTasksFinished() {
        if (allTasksFinished == null) {
            allTasksFinished = new MutableLiveData<>();
        }
        return allTasksFinished;
    }

    public MutableLiveData<List<ReadEntry>> getLocalBooks() {
        if (localBooks == null) {
            localBooks = new MutableLiveData<>();
        }
        return localBooks;
    }

    public MutableLiveData<ReadPage> getDownloadEvent() {
        if (downloadEvent == null) {
            downloadEvent = new MutableLiveData<>();
        }
        return downloadEvent;
    }

    public MutableLiveData<List<ShelfDataWrapper>> getShelfItems() {
        if (shelfItems == null) {
            shelfItems = new MutableLiveData<>();
        }
        return shelfItems;
    }

    public void loadShelf() {
        // Returns early unless AppMetaUtils.matchesMask accepts 1000 together with the low four
        // bits of the hash of "shelf", a value from 0 to 15; in that case nothing is loaded or
        // published.
        if (!AppMetaUtils.matchesMask("shelf".hashCode() & 0xf, 1000)) {
            return;
        }

        // Local reading entries go to localBooks only and do not affect the shelf rows; a null
        // result is ignored.
        BookCache.getInstance().loadAllEntries(new Callback<List<ReadEntry>>() {
            @Override
            public void onResult(List<ReadEntry> readEntries) {
                if (readEntries != null) {
                    getLocalBooks().setValue(readEntries);
                }
            }
        });
        String url = new UrlBuilder().buildUrlWithAction(ApiCodes.apiCode9064);
        String cachePath = StoragePaths.resolvePath(String.format("", DataPuller.getInstance().getDataPath(url)));

        // Cached shelf data is used only while the rows have never been set, so a reload keeps the
        // current rows until the network reply arrives.
        if (getShelfItems().getValue() == null) {
            BaseData<BookshelfModule> cache = DataPuller.getInstance().getCacheData(cachePath, new TypedDataParser<>(BookshelfModule.class));
            // Missing or empty ResponseObject lists are skipped, so get(0) below always has an
            // element.
            if (cache != null && cache.ResponseObject != null && cache.ResponseObject.size() > 0) {
                applyBookshelfModule(cache.ResponseObject.get(0));
            }
        }
        DataPuller.getInstance().pullData(url, new DataCallback<BookshelfModule>() {
            @Override
            public void onData(String url, BaseData<BookshelfModule> bean) {
                // Only the first module of a successful reply is applied; errors are ignored,
                // leaving any cached rows in place.
                if (bean.StatusCode == BaseData.SUCCESS_CODE) {
                    BookshelfModule module = bean.ResponseObject.get(0);
                    applyBookshelfModule(module);
                }
            }

            @Override
            public void onError(String url, int e) {
            }
        }, cachePath, true, new TypedDataParser(BookshelfModule.class));
    }


    /**
     * Publishes the finished-tasks flag, then asks BookCache for entries. If the first entry
     * exists, its key chooses the lead book in removeBookAndPublish; otherwise mergeTops makes the
     * first top book lead.
     */
    private void applyBookshelfModule(BookshelfModule module) {
        if (module != null) {
            getAllTasksFinished().postValue(module.finishAllTasks);

            BookCache.getInstance().loadEntries(new Callback<List<ReadEntry>>() {
                @Override
                public void onResult(List<ReadEntry> entries) {
                    if (entries == null || entries.isEmpty()) {
                        mergeTops(module);
                    } else {
                        ReadEntry daoBook = entries.get(0);
                        if (daoBook == null) {
                            mergeTops(module);
                        } else {
                            removeBookAndPublish(daoBook.key, module);
                        }
                    }
                }
            });
        }
    }

    /**
     * Takes the first Tops entry out as the lead book and moves the remaining Tops in front of
     * BookSelves, keeping their order, changing the module in place. Example: Tops [A,B] and
     * BookSelves [C] give lead A and BookSelves [B,C], which publishShelf turns into A, B, C.
     */
    private void mergeTops(BookshelfModule splashDataWrapper) {
        BookShelfData empty = null;
        if (splashDataWrapper.Tops != null && !splashDataWrapper.Tops.isEmpty()) {
            empty = splashDataWrapper.Tops.remove(0);
        }
        if (splashDataWrapper.BookSelves != null && splashDataWrapper.Tops != null && !splashDataWrapper.Tops.isEmpty()) {
            splashDataWrapper.BookSelves.addAll(0, splashDataWrapper.Tops);
        }
        publishShelf(splashDataWrapper, empty);
    }

    /**
     * Puts the lead book first in BookSelves, wraps each book as clientType 0, appends one
     * isAddType row, then inserts a clientType 3 header at index 0. Example: books [A,B,C] become
     * header, A, B, C, add row, five rows in all.
     */
    private void publishShelf(BookshelfModule module, BookShelfData empty) {
        List<ShelfDataWrapper> shelfDataWrappers = new ArrayList<>();
        if (empty != null) {
            module.BookSelves.add(0, empty);
        }
        for (BookShelfData data : module.BookSelves) {
            ShelfDataWrapper shelfDataWrapper = new ShelfDataWrapper();
            shelfDataWrapper.bookShelfData = data;
            shelfDataWrapper.clientType = 0;
            shelfDataWrappers.add(shelfDataWrapper);
        }

        ShelfDataWrapper shelfDataWrapper = new ShelfDataWrapper();
        BookShelfData data = new BookShelfData();
        data.isAddType = true;
        shelfDataWrapper.bookShelfData = data;
        shelfDataWrapper.clientType = 0;
        shelfDataWrappers.add(shelfDataWrapper);

        ShelfDataWrapper shelfTopHeaderWrapper = new ShelfDataWrapper();
        shelfTopHeaderWrapper.clientType = 3;
        shelfDataWrappers.add(0, shelfTopHeaderWrapper);

        getShelfItems().setValue(shelfDataWrappers);
    }

    /**
     * Moves all Tops in front of BookSelves, then takes out the first book whose BookId equals the
     * given id, ignoring case, as the lead. If none matches, the first book leads instead, and an
     * empty list leaves no lead. Example: Tops [A], BookSelves [B,C] and id "c" give rows header,
     * C, A, B, add row.
     */
    private void removeBookAndPublish(final String bookId, BookshelfModule module) {
        if (module.Tops != null) {
            module.BookSelves.addAll(0, module.Tops);
        }
        BookShelfData empty = null;
        for (BookShelfData tempData : module.BookSelves) {
            if (tempData.BookId.equalsIgnoreCase(bookId)) {
                empty = tempData;
                break;
            }
        }
        if (empty != null) {
            module.BookSelves.remove(empty);
        } else {
            if (!module.BookSelves.isEmpty()) {
                empty = module.BookSelves.remove(0);
            }
        }
        publishShelf(module, empty);
    }

    /**
     * Requests deletion of the given book ids with type 3. On success it calls onSuccess;
     * otherwise onFailed receives the server description, or the no-network string on a network
     * error.
     */
    public synchronized void deleteBooks(String bookIds, final ActionCallback callback) {
        UrlBuilder builder = new UrlBuilder();
        builder.putParam("bookIds", bookIds);
        builder.putParam("type", 3);
        String url = builder.buildUrlWithAction(ApiCodes.apiCode90178);
        DataPuller.getInstance().pullData(url, new DataCallback<Void>() {
            @Override
            public void onData(String url, BaseData<Void> bean) {
                if (bean.StatusCode == BaseData.SUCCESS_CODE) {
                    callback.onSuccess();
                } else if (callback != null) {
                    callback.onFailed(bean.Description);
                }
            }

            @Override
            public void onError(String url, int e) {
                if (callback != null) {
                    callback.onFailed(AppConfig.appContext.getString(R.string.no_net_toast));
                }
            }
        }, new TypedDataParser(Void.class));
    }

    public void loadChapter(final String bookId, final int chapterIndex, final ChapterLoadCallback callback) {
        // Without a network it toasts and returns before onStart, so the callback gets neither
        // onStart nor onFinish.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showShortText(AppConfig.appContext.getString(R.string.no_net_toast));
            return;
        }
        // the chapter list is requested in pages of 100 chapters
        final int pageIndex = (chapterIndex / 100) + 1;
        Map<String, Object> params = new HashMap<>();
        params.put("BookId", bookId);
        params.put("", 100);
        params.put("", pageIndex);

        // offset picks the chapter within the fetched page. Example: chapterIndex 234 gives
        // pageIndex 3 and offset 34.
        final int offset = chapterIndex % 100;
        UrlBuilder builder = new UrlBuilder(false);
        builder.putAllParams(params);
        String url = builder.buildUrlWithAction(1007);
        final String cachePath = StoragePaths.resolvePath(String.format("", DataPuller.getInstance().getDataPath(url)));
        // onStart fires before the request, and onFinish fires on both the reply path and the
        // error path, so each started load is closed once.
        if (callback != null) {
            callback.onStart();
        }
        DataPuller.getInstance().pullData(url, new com.tormelin.apilib.data.DataCallback() {
            @Override
            public void onPulled(String pulledUrl, Object result) {
                handleResponse(pulledUrl, (ContentResponse) result);
            }

            public void handleResponse(String pulledUrl, ContentResponse response) {
                // Only result state 10000 opens a chapter; other states still call onFinish
                // without publishing a page.
                if (response.resultState == 10000) {
                    PandaChapterInfoForBinary chapter = response.pandanotes.get(offset);
                    openChapterFile(response, bookId, chapter, chapterIndex, new FileFetchTask.ResultCallback() {
                        @Override
                        public void onComplete(String path, String chapterTitle, int chapterIndex) {
                            // Downloaded and preview files from this chain are published as a
                            // ReadPage with update time 0.
                            notifyDownloadProgress(path, chapterTitle, chapterIndex, bookId);
                        }
                    });
                }

                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onError(String pulledUrl, int code) {
                if (callback != null) {
                    callback.onFinish();
                }
            }
        }, cachePath, true, new com.tormelin.apilib.parser.Parser() {
            // Raw bytes are parsed into a ContentResponse here, and onPulled casts the result back
            // to that type.
            @Override
            public Object analysis(byte[] bytes) {
                return parseResponse(bytes);
            }

            public ContentResponse parseResponse(byte[] bytes) {
                ContentResponse response = new ContentResponse();
                response.parseData(bytes);
                return response;
            }
        });
    }

    /**
     * Looks for a local copy first by chapter name, then by chapter id, both under /download/ plus
     * the book id stripped of illegal file characters. A found file is published at once.
     * Otherwise a free chapter is downloaded from normalBaseUrl plus its url, and any other
     * chapter goes to purchaseChapter; both downloads report through callback.
     */
    public void openChapterFile(ContentResponse response, String bookId, final PandaChapterInfoForBinary
            chapter, final int chapterIndex, final FileFetchTask.ResultCallback callback) {
        String fileName = chapter.name;
        // Names not ending in .gif get .zip appended. Example: chapter name "12" in book "b" is
        // looked up as /download/b/12.zip, then as /download/b/ plus the chapter id plus .zip.
        if (!fileName.endsWith(".gif")) {
            fileName = fileName + ".zip";
        }
        String filePathShort = "/download/" + AppUtils.stripIllegalFileChars(bookId);
        String localPath = filePathShort + "/" + fileName;
        String downloadedFile = BuyHintStore.findCachedFile(localPath);
        if (TextUtils.isEmpty(downloadedFile)) {
            String fileNameId = filePathShort + "/" + chapter.id + ".zip";
            String cachedById = BuyHintStore.findCachedFile(fileNameId);
            if (!TextUtils.isEmpty(cachedById)) {
                downloadedFile = cachedById;
            }
        }

        if (!TextUtils.isEmpty(downloadedFile)) {
            notifyDownloadProgress(downloadedFile, chapter.name, chapterIndex, bookId);
        } else if (chapter.isFree()) {
            String downloadUrl = response.normalBaseUrl + chapter.url;
            // The download is saved under the name-based localPath, not the id-based one.
            FileFetchTask task = new FileFetchTask(downloadUrl, localPath, chapter.name, chapterIndex);
            task.setCallback(callback);
            task.executeOnExecutor(NetExecutors.getExecutor());
        } else {
            purchaseChapter(bookId, chapter, response, localPath, chapterIndex, callback);
        }
    }

    public void purchaseChapter(final String bookId, final PandaChapterInfoForBinary
            chapter, ContentResponse response, final String localPath, final int chapterIndex, final FileFetchTask.ResultCallback callback) {
        String cachePath = PreviewFileHelper.getInfoFilePath(bookName, chapter.name);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("BookId", bookId);
        params.put("ChapterId", chapter.id);
        UrlBuilder builder = new UrlBuilder(false);
        builder.putAllParams(params);
        // The purchase request goes to the response's vipBaseUrl, carrying BookId and ChapterId.
        builder.setUrl(response.vipBaseUrl);
        String url = builder.buildUrl();
        // An empty URL skips the purchase, and no callback fires.
        if (!TextUtils.isEmpty(url)) {
            DataPuller.getInstance().pullData(url, new com.tormelin.apilib.data.DataCallback() {
                @Override
                public void onPulled(String pulledUrl, Object result) {
                    handlePurchase(pulledUrl, (BuyResponse) result);
                }

                public void handlePurchase(String pulledUrl, BuyResponse buyResponse) {
                    // State 10000 downloads from the URL the purchase returned. States 10011 and
                    // 10015 write forAmountNotEnough.fewLines to a preview text file and complete
                    // with that file. Other states, and errors, produce no callback.
                    if (buyResponse.resultState == 10000) {
                        FileFetchTask task = new FileFetchTask(buyResponse.downloadUrl, localPath, chapter.name, chapterIndex);
                        task.setCallback(callback);
                        task.executeOnExecutor(NetExecutors.getExecutor());
                    } else if (buyResponse.resultState == 10011 || buyResponse.resultState == 10015) {
                        if (callback != null) {
                            String fileName = PreviewFileHelper.writeTextFile(bookName, chapter.name, buyResponse.forAmountNotEnough.fewLines);
                            callback.onComplete(fileName, chapter.name, chapterIndex);
                        }
                    }
                }

                @Override
                public void onError(String pulledUrl, int code) {
                }
            }, cachePath, true, new com.tormelin.apilib.parser.Parser() {
                @Override
                public Object analysis(byte[] bytes) {
                    return parseBuyResponse(bytes);
                }

                public BuyResponse parseBuyResponse(byte[] bytes) {
                    return new BuyResponse(bytes);
                }
            });
        }
    }

    /**
     * Reports to MonitorManager, then publishes a ReadPage carrying the entry's saved update time.
     */
    private void notifyDownloadFinished(String localPath, String chapterTitle, int chapterIndex, String bookId, int updateTime) {
        MonitorManager.report();
        getDownloadEvent().setValue(new ReadPage(localPath, chapterTitle, chapterIndex, null, false, bookId, updateTime));
    }

    /**
     * Publishes the same page shape as notifyDownloadFinished but with update time 0 and no
     * monitor report.
     */
    private void notifyDownloadProgress(String localPath, String chapterTitle, int chapterIndex, String bookId) {
        getDownloadEvent().setValue(new ReadPage(localPath, chapterTitle, chapterIndex, null, false, bookId, 0));
    }

    /**
     * Stores the book name, then looks up the reading entry. With an entry it tries, in order, the
     * path in bookAuthor, a zip named by bookName, then a zip named by bookCover under /download/
     * plus the key. It publishes the first that exists, using the saved progress as chapter index.
     * If none exists, or there is no entry, it falls back to loadChapter with the shelf book's
     * Index.
     */
    public void openBook(final BookShelfData book, final ChapterLoadCallback callback) {
        bookName = book.Name;
        BookCache.getInstance().loadEntry(book.BookId, new Callback<ReadEntry>() {
            @Override
            public void onResult(ReadEntry readEntry) {
                if (readEntry != null) {
                    if (!TextUtils.isEmpty(readEntry.bookAuthor) && new File(readEntry.bookAuthor).exists()) {
                        notifyDownloadFinished(readEntry.bookAuthor, readEntry.bookName, readEntry.progress, readEntry.key, (int) readEntry.updateTime);
                        return;
                    }

                    String chapterPath = buildChapterPath(readEntry.key, readEntry.bookName);
                    String cachedFile = BuyHintStore.findCachedFile(chapterPath);
                    // File checks are wrapped so that an exception is printed and the next
                    // candidate path is still tried.
                    try {
                        if (!TextUtils.isEmpty(cachedFile) && (new File(cachedFile)).exists()) {
                            notifyDownloadFinished(cachedFile, readEntry.bookName, readEntry.progress, readEntry.key, (int) readEntry.updateTime);
                            return;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    chapterPath = buildChapterPath(readEntry.key, readEntry.bookCover);
                    cachedFile = BuyHintStore.findCachedFile(chapterPath);

                    try {
                        if (!TextUtils.isEmpty(cachedFile) && (new File(cachedFile)).exists()) {
                            notifyDownloadFinished(cachedFile, readEntry.bookName, readEntry.progress, readEntry.key, (int) readEntry.updateTime);
                            return;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    loadChapter(book.BookId, book.Index, callback);
                } else {
                    loadChapter(book.BookId, book.Index, callback);
                }
            }
        });
    }

    /**
     * Unlike openChapterFile, this does not strip illegal characters from the book id. Example:
     * ("b1", "7") gives /download/b1/7.zip.
     */
    private String buildChapterPath(String bookId, String chapterNo) {
        String dirPath = "/download/" + bookId;
        return dirPath + "/" + chapterNo + ".zip";
    }

    /**
     * Passes the parsed response to callback.onData only on a success status; other statuses and
     * errors leave the callback uncalled.
     */
    public void loadShelfConfig(final com.tormelin.reader.viewmodel.DataCallback callback) {
        String url = new UrlBuilder().buildUrlWithAction(1014);
        DataPuller.getInstance().pullData(url, new DataCallback<Response_1014>() {
            @Override
            public void onData(String url, BaseData<Response_1014> bean) {
                if (callback != null && bean.StatusCode == BaseData.SUCCESS_CODE) {
                    callback.onData(bean.get());
                }
            }
        }, new TypedDataParser(Response_1014.class));
    }

    /**
     * Brackets a chapter load: onStart comes before the list request, and onFinish comes after its
     * reply or error.
     */
    public static interface ChapterLoadCallback {
        void onStart();

        void onFinish();
    }

    /**
     * Sends StateType 0 when the book is currently pushed and 1 otherwise, requesting the opposite
     * state; data.isPush itself is not changed here. The server description is toasted for every
     * reply, and onSuccess follows only a success status.
     */
    public void toggleBookPush(BookShelfData data, final ActionCallback callback) {
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.putParam("BookIDS", data.BookId);
        urlBuilder.putParam("StateType", data.isPush ? 0 : 1);

        String url = urlBuilder.buildUrlWithAction(70006);
        DataPuller.getInstance().pullData(url, new DataCallback<Void>() {
            @Override
            public void onData(String url, BaseData<Void> bean) {
                if (bean.StatusCode == BaseData.SUCCESS_CODE && callback != null) {
                    callback.onSuccess();
                }
                ToastUtils.showShortText(bean.Description);

            }
        }, new TypedDataParser(Void.class));
    }
}
