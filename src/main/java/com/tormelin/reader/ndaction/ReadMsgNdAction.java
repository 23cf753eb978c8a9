/*
 * Opens the message screen for a given user, taking the user id, nickname, head image URL and
 * optional head frame URL from the request. Nothing is launched when the activity or request is
 * missing or when any of the first three values is empty. A missing frame URL becomes an empty
 * string, and the method returns 0 in every case.
 */
package com.tormelin.reader.ndaction;

import android.text.TextUtils;

import com.tormelin.commonlib.action.NdAction;
import com.tormelin.commonlib.action.NdActionHandler;
import com.tormelin.reader.activity.MessageActivity;

public class ReadMsgNdAction extends NdAction {
    @Override
    protected int shouldUrlLoading(NdAction.NdActionRequest request, NdActionHandler ndActionHandler) {

        if (getActivity() == null || request == null)
            return 0;

        String uid = request.getParam("userid");
        String nickName = request.getParam("nick");
        String headUrl = request.getParam("headurl");
        String headFrameUrl = request.getParam("headFrameUrl");
        if (TextUtils.isEmpty(headFrameUrl))
            headFrameUrl = "";

        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(headUrl) || TextUtils.isEmpty(nickName)) {
            return 0;
        }

        MessageActivity.launchWithUser(getActivity(), uid, headUrl, nickName, headFrameUrl);
        return 0;
    }

    @Override
    public String getActionType() {
        return "readmsg";
    }
}
