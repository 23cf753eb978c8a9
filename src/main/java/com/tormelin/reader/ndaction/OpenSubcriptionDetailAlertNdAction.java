/*
 * Shows a subscription detail popup for the book id and type read from the request, passing the
 * action handler on to the popup. The WebView-less entry delegates with a null view, and both
 * return 0 once the popup is shown. The book id is read under the key "Id" with a capital I,
 * unlike the lowercase keys elsewhere.
 */
package com.tormelin.reader.ndaction;

import android.webkit.WebView;

import com.tormelin.commonlib.action.NdAction;
import com.tormelin.commonlib.action.NdActionHandler;
import com.tormelin.content.popupwindow.SubscriptionDetailPopWindow;

public class OpenSubcriptionDetailAlertNdAction extends NdAction {
    @Override
    protected int shouldUrlLoading(NdAction.NdActionRequest request, NdActionHandler ndActionHandler) {
        return shouldUrlLoading(null, request, ndActionHandler);
    }

    @Override
    protected int shouldUrlLoading(WebView view, NdAction.NdActionRequest request, NdActionHandler ndActionHandler) {
        String type = request.getParam("type");
        String bookId = request.getParam("Id");
        SubscriptionDetailPopWindow subscriptionDetailPopWindow = new SubscriptionDetailPopWindow(getActivity(), bookId, type, ndActionHandler);
        subscriptionDetailPopWindow.showPopup();
        return 0;
    }

    @Override
    public String getActionType() {
        return "opensubcriptiondetailalert";
    }
}
