/*
 * Handles toinweb by opening the request's URL in the in-app SimpleBrowserActivity; the
 * request-only overload forwards with a null WebView.
 */
package com.tormelin.reader.ndaction;

import android.webkit.WebView;

import com.tormelin.commonlib.action.NdAction;
import com.tormelin.commonlib.action.NdActionHandler;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.reader.activity.SimpleBrowserActivity;

public class ToInWebNdAction extends NdAction{
    @Override
    protected int shouldUrlLoading(NdActionRequest request, NdActionHandler handler) {
        return shouldUrlLoading(null, request, handler);
    }

    @Override
    protected int shouldUrlLoading(WebView webView, NdActionRequest request, NdActionHandler ndActionHandler) {
        UrlBuilder urlBuilder = new UrlBuilder();
        // The URL that is loaded comes from UrlBuilder.appendParams, given the activity and the
        // raw request URL, rather than from the request URL alone.
        String surl = urlBuilder.appendParams(getActivity(), request.getUrl());
        SimpleBrowserActivity.start(getActivity(), surl);
        return 0;
    }

    @Override
    public String getActionType() {
        return "toinweb";
    }
}
