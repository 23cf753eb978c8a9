/*
 * Keeps the shelf's reading history as one list built up page by page from action 8102. It also
 * sends progress-sync (action 90177) and delete (action 8103) requests, whose outcome goes to an
 * ActionCallback. loadHistory requests the current pageIndex and merges the reply into
 * readingHistoryData. hasMoreData tells observers whether another page may follow, and
 * loadNextPage advances the index and reloads. The two action methods keep no state and report
 * only through their callback.
 */
package com.tormelin.reader.viewmodel;

import android.util.Log;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.fenberen.pay.base.R;
import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.shelf.ReadingHistoryItem;
import com.tormelin.beandata.shelf.Response_8102;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.net.ApiCodes;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架:阅读历史数据工具类
 */

public class ReadingHistoryViewModel extends ViewModel {
    /**
     * 阅读历史数据
     */
    private MutableLiveData<List<ReadingHistoryItem>> readingHistoryData;
    /**
     * Starts at 1 and only loadNextPage changes it, so calling loadHistory again fetches the same
     * page again.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    private MutableLiveData<Boolean> hasMoreData;
    public MutableLiveData<List<ReadingHistoryItem>> getReadingHistoryData() {
        if (readingHistoryData == null) {
            readingHistoryData = new MutableLiveData<>();
        }
        return readingHistoryData;
    }

    public ReadingHistoryViewModel() {
        hasMoreData = new MutableLiveData<>();
    }

    public MutableLiveData<Boolean> getHasMoreData() {
        return hasMoreData;
    }

    /**
     * 加载阅读历史数据
     */
    public void loadHistory() {
        UrlBuilder builder = new UrlBuilder();
        builder.putParam("pi", pageIndex);
        builder.putParam("ps", pageSize);
        String url = builder.buildUrlWithAction(8102);
        // Captured so the merge in the callback uses the page this request asked for, even if
        // loadNextPage has moved pageIndex since.
        final int requestedPage = pageIndex;
        DataPuller.getInstance().pullData(url, new com.tormelin.commonlib.net.DataCallback<Response_8102>() {
            @Override
            public void onData(String url, BaseData<Response_8102> data) {
                if (data.StatusCode == BaseData.SUCCESS_CODE){
                    List<ReadingHistoryItem> historyData = getReadingHistoryData().getValue();
                    // Pages are appended to the list already held; a page requested again replaces
                    // its entries and any after it.
                    if (historyData == null) {
                        historyData = new ArrayList<>();
                    } else if (historyData.size() > (requestedPage - 1) * pageSize) {
                        historyData = new ArrayList<>(historyData.subList(0, (requestedPage - 1) * pageSize));
                    }
                    // A null page leaves both LiveData untouched. hasMoreData is true only when
                    // the page came back full: 20 of 20 allows another page, while 7 ends paging.
                    if (data.get().readingHistorys != null) {
                        historyData.addAll(data.get().readingHistorys);
                        getReadingHistoryData().setValue(historyData);
                        getHasMoreData().setValue(data.get().readingHistorys.size() == pageSize);
                    }
                }
            }
        }, new TypedDataParser(Response_8102.class));
    }

    /**
     * 加载下一页
     */
    public void loadNextPage() {
        pageIndex++;
        loadHistory();
    }

    /**
     * 服务器标记阅读进度同步
     */
    public void reportReadProgress(ReadingHistoryItem history, final ActionCallback callback) {
        UrlBuilder builder = new UrlBuilder();
        builder.putParam("BookId", history.bookId);
        builder.putParam("chapterid", history.chapterId);
        String url = builder.buildUrlWithAction(ApiCodes.apiCode90177);
        // Sends the item's BookId and chapterid. A non-success status calls neither callback
        // method; only a transport error calls onFailed, with the no-network string.
        DataPuller.getInstance().pullData(url, new com.tormelin.commonlib.net.DataCallback<Void>() {
            @Override
            public void onData(String url, BaseData<Void> data) {
                if (data.StatusCode == BaseData.SUCCESS_CODE && callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(String url, int errorCode) {
                if (callback != null) {
                    callback.onFailed(AppConfig.appContext.getString(R.string.no_net_toast));
                }
            }
        }, new TypedDataParser(Void.class));
    }

    public void deleteReadingHistory(ReadingHistoryItem history, final ActionCallback callback) {
        UrlBuilder builder = new UrlBuilder();
        if (history != null){
            builder.putParam("BookId", history.bookId);
        }
        // A null history sends Type=2 with no BookId; otherwise the request sends Type=1 with the
        // item's BookId.
        builder.putParam("Type", history==null?2:1);
        String url = builder.buildUrlWithAction(8103);
        DataPuller.getInstance().pullData(url, new com.tormelin.commonlib.net.DataCallback<Void>() {
            @Override
            public void onData(String url, BaseData<Void> data) {
                // As in reportReadProgress, a non-success status calls neither callback method,
                // and only onError reaches onFailed.
                if (data.StatusCode == BaseData.SUCCESS_CODE && callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(String url, int errorCode) {
                if (callback != null) {
                    callback.onFailed(AppConfig.appContext.getString(R.string.no_net_toast));
                }
                Log.e("tag", "=====================errorCode="+errorCode);
            }
        }, new TypedDataParser(Void.class));
    }
}
