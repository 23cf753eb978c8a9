/*
 * Fetches the check-in data for action 10005 through the shared DataPuller and publishes it to a
 * lazily created LiveData that views observe. The callback posts only a non-null payload, so
 * observers never receive null from this path.
 */
package com.tormelin.reader.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.sign.Response_10005;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.data.DataPuller;

public class CheckInViewModel extends ViewModel {

    private MutableLiveData<Response_10005> checkInLiveData;

    public MutableLiveData<Response_10005> getCheckInLiveData() {
        if (checkInLiveData == null) {
            checkInLiveData = new MutableLiveData<>();
        }
        return checkInLiveData;
    }

    /**
     * The callback overrides only onData. This class therefore does nothing itself when the
     * request fails.
     */
    public void loadCheckIn() {
        UrlBuilder builder = new UrlBuilder();
        String url = builder.buildUrlWithAction(10005);

        DataPuller.getInstance().pullData(url, new DataCallback<Response_10005>() {
            @Override
            public void onData(String url, BaseData<Response_10005> data) {
                if (data != null) {
                    Response_10005 response = data.get();
                    if (response != null) {
                        // setValue, unlike postValue, must be called on the main thread. This
                        // relies on DataPuller delivering onData there.
                        getCheckInLiveData().setValue(response);
                    }
                }
            }
        }, new TypedDataParser<>(Response_10005.class));
    }
}
