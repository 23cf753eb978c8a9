/*
 * Loads three kinds of subscription data from server actions and publishes each result through its
 * own LiveData. The purchased list (action 1004) and the auto-subscription records (action 40017)
 * are paged. Their indices advance before each request and step back when a request fails. The
 * auto-subscribed items (action 20006) are fetched without paging. Each request builds its URL
 * with UrlBuilder and goes through the shared DataPuller, and its callback writes the parsed
 * result into the matching LiveData for observers to read.
 */
package com.tormelin.reader.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.tormelin.apilib.loader.PullCallback;
import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.pay.AutoBuyItem;
import com.tormelin.beandata.pay.Response_20006;
import com.tormelin.beandata.pay.Response_40017;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.net.BaseDataRequest;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.reader.net.ResponseParser;
import com.tormelin.reader.net.response.GetBuyListResponse;

import java.util.List;

/**
 * 订阅列表数据工具类
 */

public class BuyListViewModel extends ViewModel {
    /**
     * 已订阅数据
     */
    private MutableLiveData<GetBuyListResponse> buyListData;
    /**
     * Incremented before each request, so the first loadBuyList sends pi=1 and reloadBuyList also
     * sends pi=1.
     */
    private int pageIndex = 0;
    /**
     * Sent as ps for both paged lists: the purchased list and the record pages.
     */
    private int pageSize = 20;
    /**
     * 自动订阅数据
     */
    private MutableLiveData<List<AutoBuyItem>> autoBuyItemsData;
    /**
     * 自动订阅记录
     */
    private MutableLiveData<Response_40017> recordData;
    /**
     * Kept apart from pageIndex so the record pages and the purchased-list pages advance
     * independently.
     */
    private int recordPageIndex = 0;

    /**
     * recordData is created here, while the other two LiveData are created lazily by their
     * getters, so getRecordData needs no null check.
     */
    public BuyListViewModel() {
        recordData = new MutableLiveData<>();
    }

    public MutableLiveData<GetBuyListResponse> getBuyListData() {
        if (buyListData == null) {
            buyListData = new MutableLiveData<>();
        }
        return buyListData;
    }

    public MutableLiveData<List<AutoBuyItem>> getAutoBuyItemsData() {
        if (autoBuyItemsData == null) {
            autoBuyItemsData = new MutableLiveData<>();
        }
        return autoBuyItemsData;
    }

    public MutableLiveData<Response_40017> getRecordData() {
        return recordData;
    }

    /**
     * 加载已订阅列表
     */
    public void loadBuyList() {
        // The index advances before the request; a failed request steps it back so the same page
        // is requested again.
        pageIndex++;
        UrlBuilder builder = new UrlBuilder(false);
        builder.putParam("pi", pageIndex);
        builder.putParam("ps", pageSize);
        String url = builder.buildUrlWithAction(1004);
        DataPuller.getInstance().pullData(url, new PullCallback() {

            @Override
            public void onPulled(String url, Object data) {
                // The cast relies on the ResponseParser passed below producing a
                // GetBuyListResponse.
                handleResponse(url, (GetBuyListResponse) data);
            }

            public void handleResponse(String url, GetBuyListResponse response) {
                // 10000 marks success. Each success replaces the LiveData value with that single
                // page, so observers receive one page per update rather than a merged list.
                if (response.resultState == 10000) {
                    getBuyListData().setValue(response);
                } else {
                    pageIndex--;
                }
            }

            @Override
            public void onError(String url, int errorCode) {
                pageIndex--;
            }

        }, new ResponseParser(GetBuyListResponse.class));

    }

    /**
     * 重新加载已订阅列表
     */
    public void reloadBuyList() {
        // Set to 0 so the pre-increment in loadBuyList requests the first page index 1.
        pageIndex = 0;
        loadBuyList();
    }

    /**
     * 加载已自动订阅记录
     */
    public void loadRecords() {
        // Advances recordPageIndex before the request, so the first call sends pi=1; a non-success
        // reply steps it back so the same page is requested again.
        UrlBuilder builder = new UrlBuilder();
        builder.putParam("pi", ++recordPageIndex);
        builder.putParam("ps", pageSize);
        String url = builder.buildUrlWithAction(40017);
        DataPuller.getInstance().pullData(url, new com.tormelin.commonlib.net.DataCallback<Response_40017>() {
            @Override
            public void onData(String url, BaseData<Response_40017> data) {
                // A non-success reply publishes null, so observers see the failure.
                if (data.StatusCode == BaseData.SUCCESS_CODE) {
                    getRecordData().setValue(data.get());
                } else {
                    recordPageIndex--;
                    getRecordData().setValue(null);
                }
            }
        }, new BaseDataRequest<Response_40017>() {
        });
    }

    /**
     * 加载已自动订阅列表
     */
    public void loadAutoBuyItems() {
        UrlBuilder builder = new UrlBuilder();
        String url = builder.buildUrlWithAction(20006);
        DataPuller.getInstance().pullData(url, new com.tormelin.commonlib.net.DataCallback<Response_20006>() {

            @Override
            public void onData(String url, BaseData<Response_20006> data) {
                if (data.StatusCode == BaseData.SUCCESS_CODE) {
                    // Only the items list is published and the rest of the reply is dropped. A
                    // non-success status or a transport error publishes null.
                    getAutoBuyItemsData().setValue(data.get().items);
                } else {
                    getAutoBuyItemsData().setValue(null);
                }
            }

            @Override
            public void onError(String url, int errorCode) {
                getAutoBuyItemsData().setValue(null);
            }
        }, new TypedDataParser(Response_20006.class));
    }
}
