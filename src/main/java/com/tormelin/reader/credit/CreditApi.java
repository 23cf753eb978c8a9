/*
 * Calls the server for a points shop: a paged list of shop items, the saved delivery address,
 * exchanging one item, and a paged reward request. Each method builds a URL for its action code
 * with UrlBuilder, hands it to the shared DataPuller with a typed parser, and turns the response
 * status into a call on the caller's callback. The item page number is state kept on this
 * instance: loadNextPage moves it forward before loading, and any failed load moves it back so
 * that a retry asks for the same page again. rewardPage moves forward only when claimReward is
 * called with next set to true.
 */
package com.tormelin.reader.credit;

import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.credit.AddressInfo;
import com.tormelin.beandata.credit.JiFenShopItem;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.reader.net.response.BaseResponse;
import com.tormelin.reader.net.response.Response_3504;
import com.tormelin.reader.net.response.Response_3516;

import java.util.List;

public class CreditApi {

    /**
     * Reward paging starts at page 1. Only claimReward(true) changes it, and nothing here ever
     * lowers it; the size is exposed through getRewardPageSize.
     */
    private int rewardPage = 1;
    private int rewardPageSize = 20;

    // 积分商品相关
    private int page = 1;
    /**
     * The item page is 1-based. Each request asks for up to 40 items.
     */
    private int pageSize = 40;

    /**
     * Sends the current page and size. On success the items go to the callback along with an
     * isLast flag; on a non-success status or a network error the callback gets (false, null,
     * false) and the page is stepped back.
     */
    public void loadItems(final ItemsCallback callback) {
        UrlBuilder urlBuilder = new UrlBuilder();

        // 页码
        urlBuilder.putParam("pi", page);
        urlBuilder.putParam("ps", pageSize);

        String url=urlBuilder.buildUrlWithAction(3504);
        DataPuller.getInstance().pullData(url,new DataCallback<Response_3504>(){
            @Override
            public void onData(String paramString, BaseData<Response_3504> data) {
                if (data.StatusCode==BaseData.SUCCESS_CODE){
                    if (callback!=null){
                        // isLast compares the server's total page count with the page just
                        // requested. For example, allPageCount 3 with page 3 gives true, and with
                        // page 2 gives false.
                        callback.onItems(true,data.get().items,data.get().allPageCount<=page);
                    }
                } else {
                    if (callback!=null){
                        callback.onItems(false, null, false);
                    }
                    revertPage();
                }
            }

            @Override
            public void onError(String paramString, int paramInt) {
                revertPage();
                if (callback!=null){
                    callback.onItems(false, null, false);
                }
            }
        }, new TypedDataParser(Response_3504.class));
    }

    /**
     * The page is increased before the request so that revertPage can undo it on failure. For
     * example, page 2 becomes 3, and a failed load takes it back to 2.
     */
    public void loadNextPage(ItemsCallback callback) {
        page++;
        loadItems(callback);
    }

    /**
     * The floor of 1 means a failure on the first page leaves page at 1 rather than 0.
     */
    private void revertPage() {
        if (page > 1) {
            page--;
        }
    }

    /**
     * 读取收货地址
     */
    public void loadAddress(final AddressCallback callback) {
        String url=new UrlBuilder().buildUrlWithAction(3516);
        DataPuller.getInstance().pullData(url,new DataCallback<Response_3516>(){

            @Override
            public void onData(final String paramString, final BaseData<Response_3516> paramT) {
                // On success the three send* fields are copied into a new AddressInfo. A
                // non-success status calls neither onAddress nor onError. The callback is used
                // here without a null check on both paths, so it must be non-null.
                if (paramT.StatusCode == BaseData.SUCCESS_CODE
                ) {
                    Response_3516 data=paramT.get();
                    AddressInfo info=new AddressInfo();
                    info.address=data.sendAddress;
                    info.name=data.sendName;
                    info.phone=data.sendPhone;
                    callback.onAddress(info);
                }
            }

            @Override
            public void onError(final String paramString, final int paramInt) {
                // Only network-level errors reach onError, with the numeric code in the text.
                callback.onError("errorCode:"+paramInt);
            }
        }, new TypedDataParser(Response_3516.class));
    }

    /**
     * The item id is sent as ShopItemId. The first flag is true only for the success code, the
     * second only for status 10014, and the server's Description is passed through as the tip. A
     * network error reports (false, false, "").
     */
    public void exchangeItem(final JiFenShopItem item, final ExchangeCallback callback) {
        final UrlBuilder builder=new UrlBuilder();
        builder.putParam("ShopItemId",item.id);
        String url=builder.buildUrlWithAction(3508);
        DataPuller.getInstance().pullData(url,new DataCallback<BaseResponse>(){
            @Override
            public void onData(final String paramString, final BaseData<BaseResponse> paramT) {
                if (callback != null) {
                    callback.onResult(paramT.StatusCode == BaseData.SUCCESS_CODE, paramT.StatusCode == 10014, paramT.Description);
                }
            }

            @Override
            public void onError(final String paramString, final int paramInt) {
                if (callback != null) {
                    callback.onResult(false, false, "");
                }
            }
        }, new TypedDataParser(BaseResponse.class));
    }

    public int getRewardPageSize() {
        return rewardPageSize;
    }

    /**
     * When next is true, rewardPage advances before the URL is built, so the request carries the
     * new page. For example, with page 1 and next true, pi=2 and ps=20 are sent.
     */
    public void claimReward(boolean next, final ExchangeCallback callback) {
        if (next) {
            rewardPage++;
        }

        UrlBuilder builder = new UrlBuilder();
        builder.putParam("pi", rewardPage);
        builder.putParam("ps", rewardPageSize);
        String url=builder.buildUrlWithAction(3506);
        DataPuller.getInstance().pullData(url,null, null);
    }

    /**
     * On failure, items is null and isLast is false.
     */
    public static interface ItemsCallback {
        void onItems(boolean success, List<JiFenShopItem> items, boolean isLast);
    }

    public static interface AddressCallback {
        void onAddress(AddressInfo info);

        void onError(String tip);
    }

    /**
     * Receives whether the exchange succeeded, the status-10014 flag, and the text to show the
     * user.
     */
    public static interface ExchangeCallback {
        void onResult(boolean success, boolean isNoJiFen, String tip);
    }
}
