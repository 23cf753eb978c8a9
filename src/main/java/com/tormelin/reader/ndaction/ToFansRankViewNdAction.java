/*
 * Handles tofansrankview by opening FansRankActivity for the bookId parameter.
 */
package com.tormelin.reader.ndaction;

import android.text.TextUtils;

import com.tormelin.commonlib.action.NdAction;
import com.tormelin.commonlib.action.NdActionHandler;
import com.tormelin.reader.activity.FansRankActivity;

public class ToFansRankViewNdAction extends NdAction {
    @Override
    protected int shouldUrlLoading(NdActionRequest request, NdActionHandler handler) {
        String bookId = request.getParam("bookId");
        // An empty or missing bookId returns -1 and opens nothing; a present id returns 0 after
        // the start call.
        if (TextUtils.isEmpty(bookId)) {
            return -1;
        }
        FansRankActivity.start(getActivity(), bookId);
        return 0;
    }

    @Override
    public String getActionType() {
        return "tofansrankview";
    }
}
