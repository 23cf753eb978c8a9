/*
 * Fetches the user-action data for action 1201 and publishes it through a lazily created LiveData
 * holder. The request runs only when AppMetaUtils.matchesMask(1201, 1500) is true, and it uses a
 * temp file path keyed by the request's data path while the app config is not yet loaded.
 */
package com.tormelin.reader.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.tormelin.apilib.data.DataLoader;
import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.user.Action_1201;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.storage.StoragePaths;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.utils.AppMetaUtils;

public class UserActionViewModel extends ViewModel {

    private MutableLiveData<Action_1201> userAction;

    public MutableLiveData<Action_1201> getUserAction() {
        if (userAction == null) {
            userAction = new MutableLiveData<>();
        }
        return userAction;
    }

    public void fetchUserAction() {
        // When the mask check fails, no request is made and userAction keeps its previous value.
        if (!AppMetaUtils.matchesMask(1201, 1500)) {
            return;
        }
        UrlBuilder urlBuilder = new UrlBuilder();
        String url = urlBuilder.buildUrlWithAction(1201);

        DataLoader loader =  DataPuller.getInstance();
        String key = loader.getDataPath(url);
        String tempCache = null;
        // Once configLoaded is true, tempCache stays null when passed to pullData.
        if (!AppConfig.configLoaded){
            tempCache = StoragePaths.getTempFilePath(String.format("/temp/%1$s.dat", key));
        }

        // Only a success status publishes a value; errors are ignored.
        loader.pullData(url, new DataCallback<Action_1201>() {
            @Override
            public void onData(String url, BaseData<Action_1201> data) {
                if (data.StatusCode == BaseData.SUCCESS_CODE) {
                    Action_1201 result = data.get();
                    getUserAction().setValue(result);
                }
            }

            @Override
            public void onError(String url, int tag) {

            }
        },tempCache, true, new TypedDataParser<>(Action_1201.class));
    }
}
