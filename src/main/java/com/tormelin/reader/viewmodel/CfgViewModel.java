/*
 * ViewModel that loads the 33002 configuration into a LiveData and claims a per-book item with
 * 33003. A successful claim reloads the configuration, so cfgLive observers see the new state
 * without another request from the screen.
 */
package com.tormelin.reader.viewmodel;

import com.tormelin.apilib.loader.PullCallback;
import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.vip.Response_33002;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class CfgViewModel extends ViewModel {

    private MutableLiveData<Response_33002> cfgLive;

    /**
     * Created on first use, so the callback and observers share the same instance.
     */
    public MutableLiveData<Response_33002> getCfgLive() {
        if (null == cfgLive) {
            cfgLive = new MutableLiveData<>();
        }
        return cfgLive;
    }

    /**
    *加载配置
    *
    */
    public void loadCfg() {
        UrlBuilder builder = new UrlBuilder();
        String url = builder.buildUrlWithAction(33002);
        DataCallback<Response_33002> callback = new DataCallback<Response_33002>() {
            @Override
            public void onError(String tag, int code) {
            }

            @Override
            public void onData(String tag, BaseData<Response_33002> data) {
                // Only a success code posts; errors and other statuses leave the previous value in
                // place.
                if (data.StatusCode == BaseData.SUCCESS_CODE) {
                    Response_33002 cEntry = data.get();
                    getCfgLive().setValue(cEntry);
                }
            }
        };
        TypedDataParser<Response_33002> parser = new TypedDataParser<>(Response_33002.class);
        DataPuller.getInstance().pullData(url, callback, parser);
    }

    /**
     * 领取福利
     */
    public void receiveBookCfg(String cfgId,String bookId) {
        UrlBuilder builder = new UrlBuilder();
        builder.putParam("CfgId", cfgId);
        builder.putParam("BookId", bookId);
        String url = builder.buildUrlWithAction(33003);
        PullCallback<BaseData> callback = new PullCallback<BaseData>() {
            @Override
            public void onError(String s, int i) {
            }

            @Override
            public void onPulled(String s, BaseData data) {
                // A success first triggers loadCfg. The server Description is then toasted
                // whatever the status, but never on a transport error.
                if (data.StatusCode == BaseData.SUCCESS_CODE) {
                    loadCfg();
                }
                ToastUtils.showShortText(data.Description);
            }
        };
        // Parses into a raw BaseData, of which only StatusCode and Description are read.
        TypedDataParser<BaseData> parser = new TypedDataParser<>(BaseData.class);
        DataPuller.getInstance().pullData(url, callback, parser);
    }
}
