/*
 * Handles tojifendetail by starting JifenRemarkActivity from the current activity; the request and
 * handler are not read, and 0 is returned.
 */
package com.tormelin.reader.ndaction;

import com.tormelin.commonlib.action.NdAction;
import com.tormelin.commonlib.action.NdActionHandler;
import com.tormelin.reader.activity.JifenRemarkActivity;

public class ToJifenDetailNdAction extends NdAction {
    @Override
    protected int shouldUrlLoading(NdActionRequest request, NdActionHandler handler) {
        JifenRemarkActivity.start(getActivity());
        return 0;
    }

    @Override
    public String getActionType() {
        return "tojifendetail";
    }
}
