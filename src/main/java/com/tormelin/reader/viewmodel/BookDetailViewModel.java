/*
 * Holds the network-backed state of a book detail screen and publishes results through LiveData
 * for the view to observe. Loaders build a request URL from their arguments or the shared bookId
 * and chapterId fields, hand it to DataPuller with a parser, and in the callback usually publish
 * the first element of the response list. bookId is set by setBookId, loadBookDetail, loadChapter
 * or setBookAndChapter and should be in place before the comment, collect, buy, download and
 * similar-book loaders run. chapterId comes from loadChapter or setBookAndChapter and gates
 * loadBuyState. Comments are paged with a counter that loadComments advances and reloadComments
 * rewinds.
 */
package com.tormelin.reader.viewmodel;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.alibaba.fastjson.JSON;
import com.fenberen.pay.base.R;
import com.tormelin.apilib.parser.Parser;
import com.tormelin.beandata.base.BaseData;
import com.tormelin.content.response.MultiBuyResponse.MultiBuyItem;
import com.tormelin.beandata.batchchapter.Response_40079;
import com.tormelin.beandata.batchchapter.Response_40080;
import com.tormelin.beandata.batchchapter.Response_40081;
import com.tormelin.beandata.book.BookDetailData;
import com.tormelin.beandata.book.BookModule;
import com.tormelin.beandata.book.BookModuleWrapper;
import com.tormelin.beandata.book.Response_90021;
import com.tormelin.beandata.book.SimilarData;
import com.tormelin.beandata.comment.CommentData;
import com.tormelin.beandata.comment.CommentModule;
import com.tormelin.bookread.cache.AppUtils;
import com.tormelin.common.BuyHintStore;
import com.tormelin.common.DownloadTask;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.db.cache.BookCache;
import com.tormelin.commonlib.db.cache.Callback;
import com.tormelin.commonlib.db.entry.ReadEntry;
import com.tormelin.commonlib.net.ApiCodes;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.smiley.Smileyhelper;
import com.tormelin.commonlib.utils.AppMetaUtils;
import com.tormelin.reader.ApplicationReader;
import com.tormelin.reader.net.BookModuleParser;
import com.tormelin.reader.net.CommentModuleParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Getters create their LiveData on first use, so a field read directly can be null until its
 * getter or resetLiveData has run; the three public fields are the chapter-scoped ones that
 * resetLiveData replaces.
 */
public class BookDetailViewModel extends ViewModel {

    public MutableLiveData<Response_40079> chapterResult;
    public MutableLiveData<Response_40080> buyState;
    public MutableLiveData<String> downloadPath;

    /**
     * Read by the loaders that put this.bookId into a URL; it stays null until a setter or loader
     * assigns it.
     */
    private String bookId;
    private MutableLiveData<BookModule> bookModule;
    private MutableLiveData<List<CommentData>> comments;
    private MutableLiveData<Integer> commentCount;
    private MutableLiveData<BookDetailData> bookDetail;
    /**
     * Mirrors bookModule.hasCollect and is written by loadCollectState, loadBookDetail and
     * toggleCollect.
     */
    private MutableLiveData<Boolean> collectState;
    private MutableLiveData<SimilarData> similarData;

    public MutableLiveData<Boolean> getCollectState() {
        if (collectState == null) {
            collectState = new MutableLiveData<>();
        }
        return collectState;
    }

    public MutableLiveData<Integer> getCommentCount() {
        if (commentCount == null) {
            commentCount = new MutableLiveData<>();
        }
        return commentCount;
    }


    public MutableLiveData<List<CommentData>> getComments() {
        if (comments == null) {
            comments = new MutableLiveData<>();
        }
        return comments;
    }




    public MutableLiveData<Response_40079> getChapterResult() {
        if (chapterResult == null) {
            chapterResult = new MutableLiveData<>();
        }
        return chapterResult;
    }

    public MutableLiveData<SimilarData> getSimilarData() {
        if (similarData == null) {
            similarData = new MutableLiveData<>();
        }
        return similarData;
    }

    public MutableLiveData<BookDetailData> getBookDetail() {
        if (bookDetail == null) {
            bookDetail = new MutableLiveData<>();
        }
        return bookDetail;
    }


    public MutableLiveData<Response_40080> getBuyState() {
        if (buyState == null) {
            buyState = new MutableLiveData<>();
        }
        return buyState;
    }


    public MutableLiveData<String> getDownloadPath() {
        if (downloadPath == null) {
            downloadPath = new MutableLiveData<>();
        }
        return downloadPath;
    }

    public MutableLiveData<BookModule> getBookModule() {
        if (bookModule == null) {
            bookModule = new MutableLiveData<>();
        }
        return bookModule;
    }


    /**
     * Only stores the id; nothing is loaded and no LiveData is reset, unlike setBookAndChapter.
     */
    public void setBookId(String bookId) {
        this.bookId = bookId;
    }


    /**
     * Skips the request when bookId is empty, when the mask check fails, or when the state is
     * already true, so only an unset or false state is refreshed; errors are ignored and the
     * previous value stays.
     */
    public void loadCollectState() {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        if (!AppMetaUtils.matchesMask(bookId.hashCode(), 1000)) {
            return;
        }
        if (getCollectState().getValue() != null && getCollectState().getValue()) {
            return;
        }
        UrlBuilder urlBuilder = new UrlBuilder(ApplicationReader.appContext);
        urlBuilder.putParam("BookId", bookId);
        String url = urlBuilder.buildUrlWithAction(ApiCodes.apiCode9002);
        DataPuller.getInstance().pullData(url, new DataCallback<BookModuleWrapper>() {
            @Override
            public void onData(String url, BaseData<BookModuleWrapper> data) {
                if (data == null) {
                    return;
                }
                if (data.ResponseObject == null || data.ResponseObject.isEmpty()) {
                    return;
                }
                // Reads the first element; an empty response list ends above with no state change.
                getCollectState().setValue(data.ResponseObject.get(0).module.hasCollect);
            }

            @Override
            public void onError(String url, int error) {

            }
        }, new TypedDataParser<>(BookModuleWrapper.class));
    }

    /**
     * Sets bookId before the mask check, so later loaders use the new id even when this request is
     * skipped; the argument must not be null, since hashCode() is called on it without a check.
     */
    public void loadBookDetail(String bookId) {

        this.bookId = bookId;
        if (!AppMetaUtils.matchesMask(bookId.hashCode(), 1000)) {
            return;
        }

        UrlBuilder urlBuilder = new UrlBuilder(ApplicationReader.appContext);
        urlBuilder.putParam("BookId", bookId);
        String url = urlBuilder.buildUrlWithAction(ApiCodes.apiCode9002);
        DataPuller.getInstance().pullData(url, new DataCallback<BookModuleWrapper>() {
            @Override
            public void onData(String url, BaseData<BookModuleWrapper> data) {

                if (data == null) {
                    return;
                }
                // Only a success status with at least one element publishes; any other response
                // leaves bookModule and collectState as they were.
                if (data.StatusCode == BaseData.SUCCESS_CODE && data.ResponseObject != null && data.ResponseObject.size() > 0) {
                    List<CommentData> datas = data.ResponseObject.get(0).module.commentList;
                    // Fills each comment's _content with the spannable form of its Content before
                    // the module is published, so observers see it already set; the loop condition
                    // also covers a null list.
                    for (int i = 0; datas != null && i < datas.size(); i++) {
                        datas.get(i)._content = Smileyhelper.getInstance().toSpannable(datas.get(i).Content);
                    }
                    // bookModule is published before collectState, so an observer of collectState
                    // that reads getBookModule() already sees the new module.
                    getBookModule().setValue(data.ResponseObject.get(0).module);
                    getCollectState().setValue(data.ResponseObject.get(0).module.hasCollect);
                }
            }

            @Override
            public void onError(String url, int error) {

            }
        }, new BookModuleParser());
    }

    /**
     * 分页加载评论
     */
    private int pageIndex = -1;
    /**
     * pageIndex starts at -1 because loadComments increments before building the URL, so the first
     * call asks for page 0 with 20 items per page.
     */
    private int pageSize = 20;

    /**
     * synchronized keeps two concurrent calls from sending the same page index. Example:
     * reloadComments sets -1, this call sends 0, the next sends 1. An empty response or a null
     * comment list publishes null, and errors publish nothing.
     */
    public synchronized void loadComments() {
        pageIndex++;
        UrlBuilder urlBuilder = new UrlBuilder(ApplicationReader.appContext);
        urlBuilder.putParam("BookId", bookId);
        urlBuilder.putParam("pageIndex", pageIndex);
        urlBuilder.putParam("pageSize", pageSize);
        String url = urlBuilder.buildUrlWithAction(ApiCodes.apiCode9026);
        DataPuller.getInstance().pullData(url, new DataCallback<CommentModule>() {
            @Override
            public void onData(String url, BaseData<CommentModule> data) {
                if (data.ResponseObject == null || data.ResponseObject.size() <= 0) {
                    getComments().setValue(null);
                    return;
                }
                CommentModule module = data.ResponseObject.get(0);
                if (module == null || module.commentList == null) {
                    getComments().setValue(null);
                    return;
                }

                // Each page replaces the comments value rather than appending, so an observer has
                // to collect pages itself; isFirstPage() is read when the response arrives, so it
                // reflects the counter at that moment, not the page this request sent.
                getComments().setValue(module.commentList);
                // Book details and comment count are published only for page 0 and only when the
                // module carries a book.
                if (isFirstPage() && module.book != null) {
                    getBookDetail().setValue(module.book);
                    getCommentCount().setValue(module.book.commentCount);
                }
            }

            @Override
            public void onError(String url, int error) {

            }
        }, new CommentModuleParser());

    }

    /**
     * Chooses action 30003 when the comment's HasSupport is true and 30002 otherwise; HasSupport
     * is not changed here, so a second call with the same object sends the same action unless the
     * caller flips it. The callback fires only on a success status; failures and errors call
     * nothing.
     */
    public void supportComment(final CommentData data, final ActionCallback callback) {
        int actionCode = data.HasSupport ? 30003 : 30002;
        UrlBuilder urlBuilder = new UrlBuilder(ApplicationReader.appContext);
        urlBuilder.putParam("CommentId", data.CommentId);
        String url = urlBuilder.buildUrlWithAction(actionCode);
        DataPuller.getInstance().pullData(url, new DataCallback<Void>() {
            @Override
            public void onData(String url, BaseData<Void> data) {
                if (data.StatusCode == BaseData.SUCCESS_CODE) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(String url, int error) {

            }
        }, new TypedDataParser<>(Void.class));
    }


    /**
     * True only after exactly one loadComments call since construction or the last reloadComments;
     * before any call pageIndex is -1 and this is false.
     */
    public boolean isFirstPage() {
        return pageIndex == 0;
    }

    /**
     * Rewinds to -1 so the following loadComments requests page 0 and republishes book details and
     * comment count.
     */
    public void reloadComments() {
        pageIndex = -1;
        loadComments();
    }

    /**
     * Requires getBookModule() to hold a value, normally from loadBookDetail; otherwise it returns
     * before any request and the callback is never called. The bookId argument is sent, not the
     * field, together with the module's book.chapterId.
     */
    public void toggleCollect(final String bookId, final ActionCallback callback) {
        UrlBuilder builder9017 = new UrlBuilder();
        builder9017.putParam("BookId", bookId);

        BookModule bookModule = getBookModule().getValue();
        if (bookModule == null) {
            return;
        }

        builder9017.putParam("chapterid", bookModule.book.chapterId);
        String url37018 = builder9017.buildUrlWithAction(ApiCodes.apiCode90177);

        DataPuller.getInstance().pullData(url37018, new DataCallback<Void>() {

            @Override
            public void onData(String url, BaseData<Void> data) {
                // On success the flag is flipped locally instead of being read back from the
                // server, so the local state assumes the request toggled it.
                if (data.StatusCode != BaseData.SUCCESS_CODE) {
                    return;
                }
                // The module is read again because getBookModule() may hold a different object by
                // the time the response arrives.
                BookModule bookModule = getBookModule().getValue();
                if (bookModule == null) return;
                bookModule.hasCollect = !bookModule.hasCollect;
                // The same object is set again so observers are told of the flipped flag, then
                // collectState follows it.
                getBookModule().setValue(bookModule);
                getCollectState().setValue(bookModule.hasCollect);
                if (callback != null) {
                    callback.onSuccess();
                }


            }

            // Errors report a no-network message through onFailed and log the code; a non-success
            // status calls neither callback method.
            @Override
            public void onError(String url, int error) {
                if (callback != null) {
                    callback.onFailed(AppConfig.appContext.getString(R.string.no_net_toast));
                }

                Log.e("tag", "=====================errorCode=" + error);
            }
        }, new Parser<BaseData>() {
            // The bytes are decoded with the platform default charset and parsed by fastjson as a
            // plain BaseData, since only the status is read.
            @Override
            public BaseData analysis(byte[] result) {
                return JSON.parseObject(new String(result), BaseData.class);
            }
        });
    }

    /**
     * this.bookId takes the argument only when empty, so an id set earlier wins, while the request
     * itself sends the argument; chapterId is always overwritten and is what loadBuyState and
     * loadDownloadItems later send. No LiveData is reset here, unlike setBookAndChapter.
     */
    public void loadChapter(long bookId, String chapterId) {
        if (TextUtils.isEmpty(this.bookId))
            this.bookId = String.valueOf(bookId);
        this.chapterId = chapterId;
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.putParam("BookId", bookId);
        urlBuilder.putParam("ChapterId", chapterId);

        String url = urlBuilder.buildUrlWithAction(40079);
        DataPuller.getInstance().pullData(url, new DataCallback<Response_40079>() {
            @Override
            public void onData(String url, BaseData<Response_40079> data) {
                if (data == null || data.StatusCode != BaseData.SUCCESS_CODE) {
                    // Uses postValue() rather than setValue(), the way this class publishes chapter and buy
                    // results, and it publishes null both on failure and on error.
                    getChapterResult().postValue(null);
                } else {
                    // On success only the first response element is published.
                    getChapterResult().postValue(data.ResponseObject.get(0));
                }
            }

            @Override
            public void onError(String url, int error) {
                getChapterResult().postValue(null);
            }
        }, new TypedDataParser<>(Response_40079.class));

    }

    /**
     * Starts as an empty string rather than null so setBookAndChapter can call equalsIgnoreCase on
     * it, and so loadBuyState's empty check blocks requests until a chapter is set.
     */
    private String chapterId = "";

    /**
     * Runs only when both ids are set; on success posts the first response element to buyState,
     * and a failure or error leaves buyState as it was.
     */
    public void loadBuyState(int type) {
        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(chapterId)) {
            return;
        }
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.putParam("BookId", bookId);
        urlBuilder.putParam("ChapterId", chapterId);
        urlBuilder.putParam("Typevalue", type);

        String url = urlBuilder.buildUrlWithAction(40080);
        DataPuller.getInstance().pullData(url, new DataCallback<Response_40080>() {
            @Override
            public void onData(String url, BaseData<Response_40080> data) {
                if (data.StatusCode == BaseData.SUCCESS_CODE) {
                    getBuyState().postValue(data.ResponseObject.get(0));
                }
            }

            @Override
            public void onError(String url, int error) {

            }
        }, new TypedDataParser<>(Response_40080.class));
    }

    /**
     * Unlike loadBuyState, no id check runs before the request. A success with items starts a
     * DownloadTask for all of them, a success with no items falls back to the book's cached read
     * entry, and an error publishes null.
     */
    public void loadDownloadItems(int type) {

        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.putParam("BookId", bookId);
        urlBuilder.putParam("ChapterId", chapterId);
        urlBuilder.putParam("Typevalue", type);

        String url = urlBuilder.buildUrlWithAction(40081);
        DataPuller.getInstance().pullData(url, new DataCallback<Response_40081>() {
            @Override
            public void onData(String url, BaseData<Response_40081> data) {
                if (data.StatusCode == BaseData.SUCCESS_CODE) {
                    DownloadTask task = new DownloadTask();
                    List<Map<String, String>> items = new ArrayList<>();
                    Response_40081 responseData = data.ResponseObject.get(0);
                    if (responseData.items.size() > 0) {
                        // Every item is saved under one folder per book; for bookId 881 and item
                        // name ch1, which stripIllegalFileChars leaves unchanged, the path is
                        // /download/881/ch1.zip.
                        String basePath = "/download/" + AppUtils.stripIllegalFileChars(bookId);

                        // Only the first item's path is watched for progress; once that file is
                        // cached (its text is unzipped under the item's own name) the path is
                        // published one time.
                        String firstItemPath = basePath + "/" + responseData.items.get(0).name + ".zip";
                        for (MultiBuyItem item : responseData.items) {
                            // One map per item carries the download URL, the target path and the
                            // display name under DownloadTask's keys.
                            Map<String, String> itemData = new HashMap<>();
                            String path = basePath + "/" + AppUtils.stripIllegalFileChars(item.name) + ".zip";
                            itemData.put(DownloadTask.URL_KEY, item.downloadUrl);
                            itemData.put(DownloadTask.FILE_PATH_KEY, path);
                            itemData.put(DownloadTask.NAME_KEY, item.name);
                            items.add(itemData);
                        }

                        task.addItems(items);
                        task.setProgressListener(new DownloadTask.ProgressCallback() {
                            // notified belongs to this listener instance, so each task publishes a
                            // path at most one time even though onProgress keeps firing.
                            boolean notified = false;

                            @Override
                            public void onProgress(float progress) {
                                if (notified) {
                                    return;
                                }
                                String path = BuyHintStore.findCachedFile(firstItemPath);
                                if (!TextUtils.isEmpty(path)) {
                                    notified = true;
                                    setDownloadPath(path);
                                }
                            }
                        });
                        // The thread pool executor lets this task run alongside other AsyncTasks
                        // instead of queuing behind them on the default serial executor.
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        // With no items, a null entry publishes null, while an entry whose file is
                        // not found in the cache publishes nothing.
                        BookCache.getInstance().loadEntry(String.valueOf(bookId), new Callback<ReadEntry>() {
                            @Override
                            public void onResult(ReadEntry entry) {
                                String path = null;
                                if (entry != null) {
                                    path = entry.bookAuthor;
                                    path = BuyHintStore.findCachedFile(path);
                                    if (!TextUtils.isEmpty(path))
                                        setDownloadPath(path);
                                } else {
                                    setDownloadPath(null);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(String url, int error) {
                setDownloadPath(null);
            }
        }, new TypedDataParser<>(Response_40081.class));
    }

    /**
     * Publishes the card of the response on success; a non-success status leaves similarData
     * unchanged.
     */
    public void loadSimilarBooks() {
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.putParam("BookId", bookId);

        String url = urlBuilder.buildUrlWithAction(90021);
        DataPuller.getInstance().pullData(url, new DataCallback<Response_90021>() {
            @Override
            public void onData(String url, BaseData<Response_90021> data) {
                if (data.StatusCode == BaseData.SUCCESS_CODE) {
                    getSimilarData().setValue(data.get().card);
                }
            }

        }, new TypedDataParser<>(Response_90021.class));
    }

    /**
     * setValue requires the main thread under LiveData's rules, unlike the postValue calls used
     * for chapter and buy results.
     */
    private void setDownloadPath(String path) {
        getDownloadPath().setValue(path);
    }

    /**
     * bookId is always overwritten, and the chapter-scoped LiveData are reset whenever the chapter
     * differs case-insensitively; e.g. the first call moves chapterId from "" to "c1" and resets,
     * a later call with "C1" does not, and a null argument never matches and so also resets.
     */
    public void setBookAndChapter(String bookId, String chapterId) {
        this.bookId = bookId;
        if (!this.chapterId.equalsIgnoreCase(chapterId)) {
            resetLiveData();
        }
        this.chapterId = chapterId;
    }

    /**
     * New instances start with no value, so observers on the old ones get nothing further and must
     * observe the instances the getters now return; bookModule, comments and the other book-level
     * data are kept.
     */
    public void resetLiveData() {
        this.chapterResult = new MutableLiveData<>();
        this.buyState = new MutableLiveData<>();
        this.downloadPath = new MutableLiveData<>();
    }

    /**
     * Fire-and-forget: no callback or parser is passed, so the result is never read. ActType is
     * fixed at 19 and status is sent as StateType.
     */
    public void sendActionState(String id, int status) {
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.putParam("ID", id);
        urlBuilder.putParam("ActType", 19);
        urlBuilder.putParam("StateType", status);

        String url = urlBuilder.buildUrlWithAction(7001);
        DataPuller.getInstance().pullData(url, null, null);
    }

}
