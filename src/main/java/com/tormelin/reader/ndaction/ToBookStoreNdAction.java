/*
 * Handles tobookstore by storing an optional store tab index and the show-store flag in
 * AppConfigStore, then starting MainActivity.
 */
package com.tormelin.reader.ndaction;

import android.app.Activity;
import android.text.TextUtils;

import com.tormelin.commonlib.action.NdAction;
import com.tormelin.commonlib.action.NdActionHandler;
import com.tormelin.commonlib.utils.AppConfigStore;
import com.tormelin.reader.activity.MainActivity;

public class ToBookStoreNdAction extends NdAction {

    /**
     * Request key whose value must be a decimal integer to be stored as the store index.
     */
    private String indexKey = "storeindex";

    @Override
    protected int shouldUrlLoading(NdActionRequest request, NdActionHandler ndActionHandler) {
        Activity activity = getActivity();
        String param = request.getParam(indexKey);
        // The do-while(false) body runs exactly once. An empty or absent storeindex skips parsing,
        // so no index is stored.
        do {
            if (!TextUtils.isEmpty(param)) {
                try {
                    int index = Integer.parseInt(param);
                    AppConfigStore.getInstance().setShowStoreIndex(index);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } while (false);
        AppConfigStore.getInstance().setShowStore(true);
        MainActivity.start(activity);
        return 0;
    }

    @Override
    public String getActionType() {
        return "tobookstore";
    }
}
