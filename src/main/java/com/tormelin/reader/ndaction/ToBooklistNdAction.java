/*
 * Handles tobooklist by reading list parameters from the request and opening BookListActivity with
 * them; the request-only overload forwards with a null WebView.
 */
package com.tormelin.reader.ndaction;

import android.text.TextUtils;
import android.webkit.WebView;

import com.fenberen.pay.base.R;
import com.tormelin.commonlib.action.NdAction;
import com.tormelin.commonlib.action.NdActionHandler;
import com.tormelin.reader.activity.BookListActivity;

public class ToBooklistNdAction extends NdAction {

    @Override
    protected int shouldUrlLoading(NdActionRequest request, NdActionHandler handler) {
        return shouldUrlLoading(null, request, handler);
    }

    @Override
    protected int shouldUrlLoading(WebView webView, NdActionRequest request, NdActionHandler handler) {
        //tobooklist(id=%s&channel=%s)
        int channel = 0;
        boolean vipArea = false;
        String s1 = null;
        try {
            // A missing or non-numeric channel leaves channel at 0, because every failure here is
            // swallowed.
            channel = Integer.valueOf(request.getParam("channel"));
        } catch (Throwable e) {
        }
        try{
            // Only "1", in any letter case, makes vipArea true; anything else, null included,
            // leaves it false.
            vipArea = "1".equalsIgnoreCase(request.getParam("isviparea"));
        }catch (Throwable e) {
        }
        try{
            s1 = request.getParam("s1");
        }catch (Throwable e) {
        }
        // An empty or missing title falls back to the book_store string resource. The id, type and
        // s1 values are passed on unchecked.
        BookListActivity.start(getActivity(), TextUtils.isEmpty(request.getParam("title"))?getActivity().getString(R.string.book_store) : request.getParam("title"), request.getParam("id"), request.getParam("type"), channel,vipArea, s1);
        return 0;
    }

    @Override
    public String getActionType() {
        return "tobooklist";
    }
}
