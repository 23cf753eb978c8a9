/*
 * Handles the tobindemail action by opening BindEmailActivity; the request-only overload passes a
 * null WebView to the other overload.
 */
package com.tormelin.reader.ndaction;

import android.webkit.WebView;

import com.tormelin.commonlib.action.NdAction;
import com.tormelin.commonlib.action.NdActionHandler;
import com.tormelin.reader.activity.BindEmailActivity;

public class ToBindMailNdAction extends NdAction {
    @Override
    protected int shouldUrlLoading(WebView webView, NdActionRequest request, NdActionHandler ndActionHandler) {
        // A missing or finishing activity is skipped, so nothing is started from a closing screen;
        // 0 is returned either way.
        if (getActivity() == null || getActivity().isFinishing()) {
            return 0;
        }
        BindEmailActivity.start(getActivity());
        return 0;
    }

    @Override
    protected int shouldUrlLoading(NdActionRequest request, NdActionHandler handler) {
        return shouldUrlLoading(null, request, handler);
    }

    @Override
    public String getActionType() {
        return "tobindemail";
    }
}
