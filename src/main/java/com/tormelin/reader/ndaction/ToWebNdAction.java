/*
 * Handles the "toweb" action by opening SimpleBrowserActivity on the request URL after passing it
 * through UrlBuilder.appendParams. The overload without a WebView delegates to the WebView
 * overload with null, so both entry points behave the same.
 */
package com.tormelin.reader.ndaction;

import android.webkit.WebView;

import com.tormelin.commonlib.action.NdAction;
import com.tormelin.commonlib.action.NdActionHandler;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.reader.activity.SimpleBrowserActivity;

/**
 * 打开新页面
 */
public class ToWebNdAction extends NdAction {

    @Override
    protected int shouldUrlLoading(WebView view, NdActionRequest ndActionRequest, NdActionHandler gotoJump) {
        UrlBuilder urlBuilder = new UrlBuilder();
        SimpleBrowserActivity.start(getActivity(), urlBuilder.appendParams(getActivity(), ndActionRequest.getUrl()));
        // Returns 0 once the browser has been started; the WebView argument is never used.
        return 0;
    }

    @Override
    protected int shouldUrlLoading(NdActionRequest ndActionRequest, NdActionHandler gotoJump) {
        return shouldUrlLoading(null, ndActionRequest, gotoJump);
    }

    @Override
    public String getActionType() {
        return "toweb";
    }
}
