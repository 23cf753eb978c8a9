/*
 * Adapts the library callback to typed results: onPulled casts the pulled object to BaseData and
 * hands it to dispatchData, which saves any session token before calling the subclass's onData.
 */
package com.tormelin.commonlib.net;

import android.text.TextUtils;

import com.tormelin.beandata.base.BaseData;
import com.tormelin.commonlib.R;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.utils.AppConfigStore;

abstract public class DataCallback<T> implements com.tormelin.apilib.data.DataCallback {

    @Override
    public void onPulled(String key, Object t) {
        dispatchData(key, (BaseData<T>) t);
    }

    public final void dispatchData(String key, BaseData<T> data) {
        // The session is saved before onData runs, so the subclass already sees the updated
        // session.
        if (data != null && !TextUtils.isEmpty(data.St)) {
            AppConfigStore.getInstance().saveUserSession(data.St);
        }

        onData(key, data);
    }

    abstract public void onData(String key, BaseData<T> data);

    @Override
    public void onError(String key, int code) {
        // The same no-network toast is shown whatever the error code is.
        ToastUtils.showShortText(ResourceUtils.getString(R.string.no_net_toast));
    }

}
