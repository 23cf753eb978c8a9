/*
 * Handles toselectproblem by decoding the request URL and passing the text to the hosting activity
 * when it implements TextCallback; the request-only overload forwards with a null WebView.
 */
package com.tormelin.reader.ndaction;

import android.webkit.WebView;

import com.tormelin.commonlib.action.NdAction;
import com.tormelin.commonlib.action.NdActionHandler;
import com.tormelin.commonlib.common.CommonUtils;
import com.tormelin.reader.message.TextCallback;

public class ToSelectProblemNdAction extends NdAction {

    @Override
    protected int shouldUrlLoading(NdActionRequest request, NdActionHandler handler) {
        return shouldUrlLoading(null, request, handler);
    }

    @Override
    protected int shouldUrlLoading(WebView webView, NdActionRequest request, NdActionHandler ndActionHandler) {
        // Hosts that do not implement TextCallback get nothing, and 0 is returned either way. The
        // whole request URL, not a single parameter, is decoded and sent to onText.
        if (getActivity() instanceof TextCallback) {
            TextCallback textCallback = (TextCallback) getActivity();
            String problem = CommonUtils.decodeUrl(request.getUrl());
            textCallback.onText(problem);
        }

        return 0;
    }

    @Override
    public String getActionType() {
        return "toselectproblem";
    }
}
