/*
 * Routes push traffic between a provider and the app through one lazily created shared instance. A
 * provider module installs its BasePushInstance here and reports device tokens, which become a
 * server request. Raw message JSON is parsed into a PushMessage and handed to the single listener,
 * if one is set. setPushInstance must run before umengPushOnAppStart has any effect.
 */
package com.fenberen.push.base;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.utils.LogFileUtils;
import com.tormelin.commonlib.utils.TestConfig;

public class PushManager {

    private static final int ACTION_ID_REGISTER_PUSH_TOKEN = 41003;

    private BasePushInstance mPushInstance;
    private OnPushMessageReceivedListener mOnPushMessageReceivedListener;

    private static PushManager mPushManager;

    /**
     * Creates the instance on first call and returns that same object afterwards, so the provider
     * and listener fields are shared app-wide.
     */
    public static PushManager getInstance() {
        if (mPushManager == null) {
            mPushManager = new PushManager();
        }
        return mPushManager;
    }

    private PushManager() {
    }

    public void setPushInstance(BasePushInstance pushInstance) {
        mPushInstance = pushInstance;
    }

    public void setOnPushMessageReceivedListener(OnPushMessageReceivedListener listener) {
        mOnPushMessageReceivedListener = listener;
    }

    /**
     * A parse exception is printed and dropped, and a null parse result or a missing listener also
     * drops the message without notice.
     */
    public void postReceivedPushMessage(String message) {
        try {
            PushMessage pushMessage = JSON.parseObject(message, PushMessage.class);
            if (mOnPushMessageReceivedListener != null && pushMessage != null) {
                mOnPushMessageReceivedListener.onPushMessageReceived(pushMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnPushMessageReceivedListener {
        void onPushMessageReceived(PushMessage pushMessage);
    }

    public void registerToken(String token, int pushType) {
        realReportToken(token, pushType);
    }

    private void realReportToken(String pushToken, int pushType) {
        if (TestConfig.getInstance().isDebug()) {
            LogFileUtils.writeLog("======token=" + pushToken);
        }
        if (TextUtils.isEmpty(pushToken)) {
            return;
        }
        // Server codes: PUSH_TYPE_UMENG (1) maps to 0, and any other type, for example
        // PUSH_TYPE_FIREBASE (2), maps to 1.
        int pushTokenType = BasePushInstance.PUSH_TYPE_UMENG == pushType ? 0 : 1;

        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.putParam("ClientId", pushToken);  //消息推送token
        // The same token fills both ClientId and MacToken.
        urlBuilder.putParam("MacToken", pushToken);
        urlBuilder.putParam("tokentype", pushTokenType); //0为友盟，1为Firebase
        String url = urlBuilder.buildUrlWithAction(ACTION_ID_REGISTER_PUSH_TOKEN);
        DataPuller.getInstance().pullData(url, null, null);
    }

    public void umengPushOnAppStart() {
        if (mPushInstance != null) {
            mPushInstance.umengPushOnAppStart();
        }
    }
}
