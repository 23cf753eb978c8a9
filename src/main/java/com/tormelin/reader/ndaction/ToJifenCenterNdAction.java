/*
 * Handles tojifencenter by showing CreditCenterFragment inside FragmentWrapperActivity.
 */
package com.tormelin.reader.ndaction;

import android.os.Bundle;

import com.tormelin.commonlib.action.NdAction;
import com.tormelin.commonlib.action.NdActionHandler;
import com.tormelin.reader.activity.FragmentWrapperActivity;
import com.tormelin.reader.fragment.CreditCenterFragment;

public class ToJifenCenterNdAction extends NdAction {
    @Override
    protected int shouldUrlLoading(NdActionRequest request, NdActionHandler handler) {
        // Nothing starts without an activity. Otherwise the scrollToTaskKey and backKey arguments
        // are both set to true in the bundle given to the wrapper.
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean(CreditCenterFragment.scrollToTaskKey, true);
            bundle.putBoolean(CreditCenterFragment.backKey, true);
            FragmentWrapperActivity.start(getActivity(), CreditCenterFragment.class, bundle);
        }
        return 0;
    }

    @Override
    public String getActionType() {
        return "tojifencenter";
    }
}
