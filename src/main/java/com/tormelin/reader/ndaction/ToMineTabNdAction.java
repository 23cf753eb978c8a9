/*
 * Handles tomine by setting the mine flag in AppConfigStore and starting MainActivity.
 */
package com.tormelin.reader.ndaction;

import android.app.Activity;

import com.tormelin.commonlib.action.NdAction;
import com.tormelin.commonlib.action.NdActionHandler;
import com.tormelin.commonlib.utils.AppConfigStore;
import com.tormelin.reader.activity.MainActivity;

public class ToMineTabNdAction extends NdAction {
    @Override
    protected int shouldUrlLoading(NdActionRequest request, NdActionHandler handler) {
        Activity activity = getActivity();
        // The flag is stored before the start call, so it is already set when MainActivity starts.
        AppConfigStore.getInstance().setShowMine(true);
        MainActivity.start(activity);
        return 0;
    }

    @Override
    public String getActionType() {
        return "tomine";
    }
}
