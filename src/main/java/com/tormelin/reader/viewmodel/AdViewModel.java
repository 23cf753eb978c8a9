/*
 * Fetches a single ad entry and hands it to observers through one LiveData. loadAd either skips
 * the request when the use_google boolean resource is set, or asks action 1035 with AdType 4. In
 * both paths the outcome reaches observers through adLiveData, where null means there is no ad.
 */
package com.tormelin.reader.viewmodel;

import com.fenberen.pay.base.R;
import com.tormelin.beandata.base.BaseData;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.reader.net.json.Response_1035;

public class AdViewModel extends androidx.lifecycle.ViewModel {
    private androidx.lifecycle.MutableLiveData<Response_1035> adLiveData;

    /**
     * Created lazily, so the callbacks and all observers share the one instance returned here.
     */
    public androidx.lifecycle.MutableLiveData<Response_1035> getAdLiveData() {
        if (adLiveData == null) {
            adLiveData = new androidx.lifecycle.MutableLiveData<Response_1035>();
        }
        return adLiveData;
    }

    public void loadAd() {
        // With the flag set, no request is made and null is posted at once.
        if (ResourceUtils.getBoolean2(R.bool.use_google)) {
            getAdLiveData().setValue((Response_1035) null);
            return;
        }

        UrlBuilder builder = new UrlBuilder();
        builder.putParam("AdType", 4);
        String url = builder.buildUrlWithAction(1035);

        DataPuller.getLoader().pullData(url, new DataCallback<Response_1035>() {
            @Override
            public void onData(String url, BaseData<Response_1035> baseData) {
                // Any non-success status, an empty reply list or a network error posts null, so
                // every call yields exactly one post.
                if (baseData.StatusCode == BaseData.SUCCESS_CODE && baseData.ResponseObject != null
                        && baseData.ResponseObject.size() > 0) {
                    // Only the first entry of the reply list is used; later entries are ignored.
                    getAdLiveData().setValue(baseData.ResponseObject.get(0));
                } else {
                    getAdLiveData().setValue((Response_1035) null);
                }
            }

            @Override
            public void onError(String url, int errorCode) {
                getAdLiveData().setValue((Response_1035) null);
            }
        }, new TypedDataParser(Response_1035.class));
    }
}
