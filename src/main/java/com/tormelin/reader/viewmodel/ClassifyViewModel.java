/*
 * Fetches the category list through the shared DataPuller and exposes it as LiveData. loadClassify
 * builds the request URL and derives a cache file path from it. On a success status it publishes
 * the module list of the first response object. A failure status toasts the server description,
 * and a network error toasts the no-network string.
 */
package com.tormelin.reader.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fenberen.pay.base.R;
import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.classify.ClassifyData;
import com.tormelin.beandata.classify.ClassifyModuleWrapper;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.net.ApiCodes;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.storage.StoragePaths;

import java.util.List;

public class ClassifyViewModel extends ViewModel {

    private MutableLiveData<Object> messageState = new MutableLiveData<>();
    /**
     * Created lazily by getClassifyList, so observers and the load callback share one instance.
     */
    private MutableLiveData<List<ClassifyData>> classifyList;

    public MutableLiveData<Object> getMessageState() {
        return messageState;
    }

    public MutableLiveData<List<ClassifyData>> getClassifyList() {
        if (classifyList == null) {
            classifyList = new MutableLiveData<>();
        }
        return classifyList;
    }

    public void loadClassify() {
        String url = new UrlBuilder().buildUrlWithAction(ApiCodes.apiCode9009);
        final String cachePath = StoragePaths.resolvePath(String.format("", DataPuller.getInstance().getDataPath(url)));
        DataPuller.getInstance().pullData(url, new DataCallback<ClassifyModuleWrapper>() {
            @Override
            public void onData(String url, BaseData<ClassifyModuleWrapper> bean) {
                if (bean.StatusCode == BaseData.SUCCESS_CODE) {
                    // Only the first wrapper in ResponseObject is read. setValue must run on the
                    // main thread, so this line relies on onData being delivered there.
                    getClassifyList().setValue(bean.ResponseObject.get(0).module);
                } else {
                    ToastUtils.showShortText(bean.Description);
                }
            }

            @Override
            public void onError(String url, int e) {
                ToastUtils.showShortText(AppConfig.appContext.getString(R.string.no_net_toast));
            }
        }, cachePath, true, new TypedDataParser(ClassifyModuleWrapper.class));
    }
}
