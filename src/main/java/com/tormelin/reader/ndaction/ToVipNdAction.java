/*
 * Handles tovip by launching ChangXiangActivity from the current activity. The request-only
 * overload passes a null WebView to the WebView overload, which reads neither the request nor the
 * handler and returns 0.
 */
package com.tormelin.reader.ndaction;

import android.webkit.WebView;

import com.tormelin.commonlib.action.NdAction;
import com.tormelin.commonlib.action.NdActionHandler;
import com.tormelin.reader.activity.ChangXiangActivity;

public class ToVipNdAction extends NdAction {
    @Override
    protected int shouldUrlLoading(WebView webView, NdActionRequest request, NdActionHandler ndActionHandler) {
        ChangXiangActivity.launch(getActivity());
        return 0;
    }

    @Override
    protected int shouldUrlLoading(NdActionRequest request, NdActionHandler handler) {
        return shouldUrlLoading(null, request, handler);
    }

    @Override
    public String getActionType() {
        return "tovip";
    }
}
