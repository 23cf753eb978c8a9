/*
 * Handles tobonuschapterview by opening RewardChapterActivity for the bookId parameter; the
 * request-only overload forwards with a null WebView.
 */
package com.tormelin.reader.ndaction;

import android.webkit.WebView;

import com.tormelin.commonlib.action.NdAction;
import com.tormelin.commonlib.action.NdActionHandler;
import com.tormelin.reader.activity.RewardChapterActivity;
import com.tormelin.reader.pop.RewardBookPop;

public class ToBonusChapterViewNdAction extends NdAction {
    private RewardBookPop rewardBookPop;

    @Override
    protected int shouldUrlLoading(NdActionRequest request, NdActionHandler ndActionHandler) {
        return shouldUrlLoading(null, request, ndActionHandler);
    }

    @Override
    protected int shouldUrlLoading(WebView webView, NdActionRequest request, NdActionHandler ndActionHandler) {
        // No emptiness check is made: whatever getParam returns, null included, goes to
        // RewardChapterActivity.start, and 0 is returned.
        String bookId = request.getParam("bookId");
        RewardChapterActivity.start(getActivity(), bookId);
        return 0;
    }

    @Override
    public String getActionType() {
        return "tobonuschapterview";
    }
}
