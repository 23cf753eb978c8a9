/*
 * Handles tobookshelf by raising the shelf flag in AppConfigStore and starting MainActivity; the
 * request-only overload forwards with a null WebView.
 */
package com.tormelin.reader.ndaction;

import android.webkit.WebView;

import com.tormelin.commonlib.action.NdAction;
import com.tormelin.commonlib.action.NdActionHandler;
import com.tormelin.commonlib.utils.AppConfigStore;
import com.tormelin.reader.activity.MainActivity;

public class ToBookShelfNdAction extends NdAction {
    @Override
    protected int shouldUrlLoading(WebView webView, NdActionRequest request, NdActionHandler ndActionHandler) {
        getActivity();
        // The flag is stored before MainActivity.start, so it is already set when that activity
        // starts; 0 is always returned.
        AppConfigStore.getInstance().setShowShelf(true);
        MainActivity.start(getActivity());

        return 0;
    }

    @Override
    protected int shouldUrlLoading(NdActionRequest request, NdActionHandler handler) {
        return shouldUrlLoading(null, request, handler);
    }

    @Override
    public String getActionType() {
        return "tobookshelf";
    }
}
