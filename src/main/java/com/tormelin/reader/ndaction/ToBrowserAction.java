/*
 * Handles tobrowser by handing the request's URL to an ACTION_VIEW intent, so an installed app
 * that handles that URI opens it.
 */
package com.tormelin.reader.ndaction;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.tormelin.commonlib.action.NdAction;
import com.tormelin.commonlib.action.NdActionHandler;

public class ToBrowserAction extends NdAction {

    @Override
    protected int shouldUrlLoading(NdActionRequest request, NdActionHandler handler) {
        return shouldUrlLoading(null, request, handler);
    }


    @Override
    protected int shouldUrlLoading(WebView webView, NdActionRequest request, NdActionHandler ndActionHandler) {
        super.shouldUrlLoading(webView, request, ndActionHandler);
        // A null request returns -1 and starts nothing; otherwise 0 is returned after the intent
        // is sent.
        if (request == null) {
            return -1;
        }

        String url = request.getUrl();
        intentBrowser(url);
        return 0;
    }

    /**
     * Builds an implicit view intent from the full URL and starts it from the current activity.
     * Which app answers depends on the installed handlers for the URI scheme.
     */
    private void intentBrowser(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        getActivity().startActivity(intent);
    }

    @Override
    public String getActionType() {
        return "tobrowser";
    }
}
