/*
 * Builds paged requests for action 3506, and for 3507 in prefetchRemarks, keeping the current page
 * number between calls so that load-more can step forward. loadRemarks sends pi and ps parameters
 * through DataPuller and turns the typed response into a single RemarkLoadCallback.onLoaded call,
 * whether the request succeeds or fails.
 */
package com.tormelin.reader.credit.goods;

import android.os.Looper;

import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.credit.Response_3506;
import com.tormelin.common.data.DataPullover;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.data.DataPuller;

import java.util.List;

public class GoodsRemarkRepository {
    private int pageIndex = 1;
    /**
     * Also the end-of-data threshold: a page with fewer items than this is taken as the last one.
     */
    private int pageSize = 20;
    private int remarkPageIndex = 1;
    private int remarkPageSize = 20;

    public int getPageSize() {
        return pageSize;
    }


    /**
     * Load-more advances the page, anything else restarts at page 1; a failed load puts the page
     * back and reports an empty load-more, so the list shown stays and the spinners finish.
     */
    public void loadRemarks(boolean loadMore, RemarkLoadCallback callback) {
        int previousPageIndex = pageIndex;
        if (loadMore) {
            // Example: after pages 1 and 2, load-more requests pi=3, while a refresh requests
            // pi=1, both with ps=20.
            this.pageIndex++;
        } else {
            this.pageIndex = 1;
        }
        UrlBuilder builder = new UrlBuilder();
        builder.putParam("pi", pageIndex);
        builder.putParam("ps", pageSize);
        String url = builder.buildUrlWithAction(3506);
        DataPuller.getInstance().pullData(url, new DataCallback<Response_3506>() {
            @Override
            public void onData(String key, BaseData<Response_3506> data) {
                // Status 10000 hands the page on; other codes fail the load as errors do.
                if (data.StatusCode == 10000) {
                    if (callback != null) {
                        // Example for noMoreData: 20 items against a pageSize of 20 means more may
                        // follow, and 7 items means this was the last page.
                        callback.onLoaded(data.get().logItems, data.get().logItems.size() < pageSize, loadMore);
                    }
                } else {
                    // Sending a bad status through onError reuses its page rollback, so a reply
                    // other than 10000 leaves pageIndex as it was before this call.
                    onError(key, data.StatusCode);
                }
            }

            @Override
            public void onError(String key, int code) {
                pageIndex = previousPageIndex;
                if (callback != null) {
                    callback.onLoaded(null, false, true);
                }
            }
        }, new TypedDataParser<>(Response_3506.class));
    }

    /**
     * Unlike loadRemarks, a false loadMore leaves remarkPageIndex where it is; only load-more
     * moves it, by one.
     */
    public void prefetchRemarks(boolean loadMore, RemarkPrefetchCallback callback) {
        if (loadMore) {
            this.remarkPageIndex++;
        }
        UrlBuilder builder = new UrlBuilder();
        builder.putParam("pi", remarkPageIndex);
        builder.putParam("ps", remarkPageSize);
        String url = builder.buildUrlWithAction(3507);
        DataPullover pullover = new DataPullover(Looper.getMainLooper());
        DataPuller.getInstance().pullData(url, null, null);
    }

    public interface RemarkLoadCallback {
        void onLoaded(List<Response_3506.LogItem> list, boolean noMoreData, boolean loadMore);
    }

    public interface RemarkPrefetchCallback {
    }
}
