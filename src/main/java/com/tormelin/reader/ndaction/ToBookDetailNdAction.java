/*
 * Handles tobookdetail by opening BookDetail2Activity for the bookid parameter; the request-only
 * overload forwards with a null WebView.
 */
package com.tormelin.reader.ndaction;

import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.commonlib.action.NdAction;
import com.tormelin.commonlib.action.NdActionHandler;
import com.tormelin.reader.activity.BookDetail2Activity;

/**
 * 书籍详情
 */
public class ToBookDetailNdAction extends NdAction {
    @Override
    protected int shouldUrlLoading(NdActionRequest request, NdActionHandler handler) {
        return shouldUrlLoading(null, request, handler);
    }

    @Override
    protected int shouldUrlLoading(WebView webView, NdActionRequest request, NdActionHandler ndActionHandler) {
        String bookId = request.getParam("bookid");
        // An empty or missing bookid opens nothing but still returns 0, so the caller cannot tell
        // this case apart from a successful open.
        if (TextUtils.isEmpty(bookId)) {
            return 0;
        }
        BookDetail2Activity.start(getActivity(), bookId);
        return 0;
    }

    @Override
    public String getActionType() {
        return "tobookdetail";
    }
}
