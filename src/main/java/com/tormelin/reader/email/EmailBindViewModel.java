/*
 * Sends the email and a flag to the server through DataPuller and reports the outcome in two ways:
 * the resultMessage LiveData for observers and the optional ActionCallback for the caller. Every
 * reply, whether it succeeds or not, sets resultMessage to the server's Description, and a network
 * error sets it to the net_error text. The callback gets onSuccess only for SUCCESS_CODE and
 * onFailed with the same text otherwise.
 */
package com.tormelin.reader.email;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.tormelin.beandata.base.BaseData;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.net.ApiCodes;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.reader.viewmodel.ActionCallback;
import com.jr.changduxiaoshuo.R;

/**
 * Binds or changes the account email through the profile action (30011); the server's answer is
 * posted as the result message.
 */
public class EmailBindViewModel extends ViewModel {
    private final MutableLiveData<String> resultMessage = new MutableLiveData<>();

    public MutableLiveData<String> getResultMessage() {
        return resultMessage;
    }

    public void bindEmail(String email, boolean change, final ActionCallback callback) {
        UrlBuilder builder = new UrlBuilder();
        builder.putParam("Email", email);
        // The boolean is sent as an integer, 1 for true and 0 for false.
        builder.putParam("change", change ? 1 : 0);
        String url = builder.buildUrlWithAction(ApiCodes.apiCode30011);
        DataPuller.getInstance().pullData(url, new DataCallback<Void>() {
            @Override
            public void onData(String key, BaseData<Void> data) {
                // LiveData.setValue works only on the main thread, so this relies on onData and
                // onError arriving there.
                resultMessage.setValue(data.Description);
                if (callback != null) {
                    if (data.StatusCode == BaseData.SUCCESS_CODE) {
                        callback.onSuccess();
                    } else {
                        callback.onFailed(data.Description);
                    }
                }
            }

            @Override
            public void onError(String key, int code) {
                String message = AppConfig.appContext.getString(R.string.net_error);
                resultMessage.setValue(message);
                if (callback != null) {
                    callback.onFailed(message);
                }
            }
        }, new TypedDataParser<>(Void.class));
    }
}
