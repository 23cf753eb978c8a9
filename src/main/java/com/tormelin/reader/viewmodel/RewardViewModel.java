/*
 * Loads a book's reward information and sends a reward, publishing results as LiveData.
 * loadRewardInfo requests action 40010 with the book id and posts the whole response to
 * rewardInfo. It posts the response's rewards list to rewardItems only while that LiveData holds
 * no items, so later reloads keep the first list. sendReward requests action 40006 and reports
 * through the supplied ActionCallback.
 */
package com.tormelin.reader.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fenberen.pay.base.R;
import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.chapterreward.Response_40010;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;

import java.util.List;

public class RewardViewModel extends ViewModel {

    private MutableLiveData<Response_40010> rewardInfo;
    private MutableLiveData<List<Response_40010.RewardItem>> rewardItems;

    public MutableLiveData<Response_40010> getRewardInfo() {
        if (rewardInfo == null) {
            rewardInfo = new MutableLiveData<>();
        }
        return rewardInfo;
    }

    public MutableLiveData<List<Response_40010.RewardItem>> getRewardItems() {
        if (rewardItems == null) {
            rewardItems = new MutableLiveData<>();
        }
        return rewardItems;
    }

    public void loadRewardInfo(String bookId) {
        UrlBuilder builder = new UrlBuilder();
        builder.putParam("BookId", bookId);
        String url = builder.buildUrlWithAction(40010);
        DataPuller.getInstance().pullData(url, new DataCallback<Response_40010>() {
            @Override
            public void onData(String url, BaseData<Response_40010> bean) {
                if (bean!=null&&bean.StatusCode == BaseData.SUCCESS_CODE) {
                    Response_40010 response = bean.get();
                    // Example: if a first load posted three items, a second load finds a non-empty
                    // list and leaves rewardItems alone, while rewardInfo is still replaced.
                    List<Response_40010.RewardItem> rewardList = getRewardItems().getValue();
                    if (rewardList == null || rewardList.isEmpty()) {
                        // postValue is used here and below, so these updates can be made from any
                        // thread.
                        getRewardItems().postValue(response.rewards);
                    }
                    getRewardInfo().postValue(response);
                }
            }
        }, new TypedDataParser(Response_40010.class));
    }

    public void sendReward(String bookId, int rewardId, final ActionCallback callback) {
        UrlBuilder builder = new UrlBuilder();
        builder.putParam("BookId", bookId);
        // The reward id is sent under the RewardNum parameter.
        builder.putParam("RewardNum", rewardId);
        String requestUrl = builder.buildUrlWithAction(40006);
        DataPuller.getInstance().pullData(requestUrl, new DataCallback() {
            @Override
            public void onData(String url, BaseData bean) {
                if (bean != null) {
                    // Status 10001 reports the server description as a failure; the empty-string
                    // concatenation turns a null description into the text "null".
                    if (bean.StatusCode == 10001 && callback != null) {
                        callback.onFailed(""+bean.Description);
                    }
                    // On success the callback fires before the success toast, and the toast shows
                    // even without a callback; any status other than 10001 or success produces
                    // neither.
                    if (bean.StatusCode == BaseData.SUCCESS_CODE) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        ToastUtils.showShortText(ResourceUtils.getString(R.string.dashang_successed));
                    }
                }
            }
        }, new TypedDataParser(Void.class));
    }
}
