/*
 * Fetches VIP info and an action info record from the server and exposes each through its own
 * lazily created LiveData, publishing only on a success status and ignoring errors.
 */
package com.tormelin.reader.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.vip.Response_10301;
import com.tormelin.beandata.vip.Response_33001;
import com.tormelin.beandata.vip.UserInfo1;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.data.DataPuller;

public class VipViewModel extends ViewModel {
    private MutableLiveData<Response_33001> vipInfo;
    private MutableLiveData<Response_10301> actionInfo;
    private UserInfo1 userInfo;


    public UserInfo1 getUserInfo() {
        return userInfo;
    }


    public MutableLiveData<Response_33001> getVipInfo() {
        if (vipInfo == null) {
            vipInfo = new MutableLiveData<>();
        }
        return vipInfo;
    }

    public MutableLiveData<Response_10301> getActionInfo() {
        if (actionInfo == null) {
            actionInfo = new MutableLiveData<>();
        }
        return actionInfo;
    }

    /**
     * Sends no parameters beyond the action; on success publishes the typed payload with setValue,
     * so it must run where the callback arrives on the main thread, and a failure or error keeps
     * the last value.
     */
    public void loadVipInfo() {
        UrlBuilder urlBuilder = new UrlBuilder();
        String url = urlBuilder.buildUrlWithAction(33001);
        DataPuller.getInstance().pullData(url, new DataCallback<Response_33001>() {
            @Override
            public void onData(String url, BaseData<Response_33001> data) {
                if (data.StatusCode == BaseData.SUCCESS_CODE) {
                    getVipInfo().setValue(data.get());
                }

            }

            @Override
            public void onError(String url, int error) {

            }
        }, new TypedDataParser<>(Response_33001.class));
    }


    /**
     * Sends a fixed action parameter of 12 and publishes with postValue, so unlike loadVipInfo the
     * update may come from any thread and reaches observers later on the main thread.
     */
    public void loadActionInfo() {
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.putParam("action", 12);
        String url = urlBuilder.buildUrlWithAction(10301);
        DataPuller.getInstance().pullData(url, new DataCallback<Response_10301>() {
            @Override
            public void onData(String url, BaseData<Response_10301> data) {
                if (data.StatusCode == BaseData.SUCCESS_CODE) {
                    getActionInfo().postValue(data.get());
                }

            }

            @Override
            public void onError(String url, int error) {

            }
        }, new TypedDataParser<>(Response_10301.class));
    }


}
