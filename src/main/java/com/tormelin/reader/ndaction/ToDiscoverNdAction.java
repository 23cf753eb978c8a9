/*
 * Handles todiscover by setting the finder flag in AppConfigStore and then starting MainActivity.
 */
package com.tormelin.reader.ndaction;

import android.app.Activity;

import com.tormelin.commonlib.action.NdAction;
import com.tormelin.commonlib.action.NdActionHandler;
import com.tormelin.commonlib.utils.AppConfigStore;
import com.tormelin.reader.activity.MainActivity;

public class ToDiscoverNdAction extends NdAction {
    @Override
    protected int shouldUrlLoading(NdActionRequest request, NdActionHandler handler) {
        Activity activity = getActivity();
        // The flag is written before the start call, so it is in place when MainActivity starts; 0
        // is always returned.
        AppConfigStore.getInstance().setShowFinder(true);
        MainActivity.start(activity);

        return 0;
    }

    @Override
    public String getActionType() {
        return "todiscover";
    }
}
