/*
 * Asks the server, through action 3905, whether a popup should be shown, and exposes the answer as
 * a Boolean LiveData. Only a reply with StatusCode 10000 and a non-null payload updates the value.
 * Any other status, and any network error, leaves the value untouched, so observers may never
 * receive one.
 */
package com.tormelin.reader.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.newwelfare.Response_3905;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.data.DataPuller;

public class PopupShowViewModel extends ViewModel {

    private MutableLiveData<Boolean> popupShowLiveData;

    public MutableLiveData<Boolean> getPopupShowLiveData() {
        if (popupShowLiveData == null) {
            popupShowLiveData = new MutableLiveData<>();
        }
        return popupShowLiveData;
    }

    /**
     * Each call issues a fresh request, and each successful reply sets the value again.
     */
    public void loadPopupShow() {
        UrlBuilder builder = new UrlBuilder();
        String url = builder.buildUrlWithAction(3905);
        DataPuller.getInstance().pullData(url, new DataCallback<Response_3905>() {
            @Override
            public void onData(String url, BaseData<Response_3905> data) {
                if (10000 == data.StatusCode) {
                    Response_3905 responseData = data.get();
                    if (responseData != null) {
                        getPopupShowLiveData().setValue(responseData.isShow);
                    }

                }
            }

            @Override
            public void onError(String url, int errorCode) {

            }
        }, new TypedDataParser<>(Response_3905.class));
    }

}
