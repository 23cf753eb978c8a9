/*
 * Wraps the Umeng PushAgent as the app's push provider. init stores the context and agent,
 * registers the device, installs a handler that forwards custom payloads to PushManager, and
 * reports any registration id the agent already holds. umengPushOnAppStart does nothing until init
 * has set mPushAgent.
 */
package com.fenberen.push.umeng;

import android.content.Context;
import android.text.TextUtils;

import com.fenberen.push.base.BasePushInstance;
import com.fenberen.push.base.PushManager;
import com.jr.changduxiaoshuo.R;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

public class UmengPushInstance implements BasePushInstance {

    private Context mContext;
    private PushAgent mPushAgent;

    public void init(Context context) {
        mContext = context;
        mPushAgent = PushAgent.getInstance(mContext);
        if (mPushAgent != null) {
            // Resources are resolved under the package of the app's R class.
            mPushAgent.setResourcePackageName(R.class.getPackage().getName());
            mPushAgent.setNoDisturbMode(0, 0, 0, 0);
            mPushAgent.register(new IUmengRegisterCallback() {
                @Override
                public void onSuccess(String deviceToken) {
                    // getPushType() is PUSH_TYPE_UMENG, so PushManager sends tokentype 0.
                    PushManager.getInstance().registerToken(deviceToken, getPushType());
                }

                @Override
                public void onFailure(String s, String s1) {
                }
            });
            mPushAgent.setMessageHandler(new UmengMessageHandler() {
                @Override
                public void handleMessage(Context context, UMessage uMessage) {
                    super.handleMessage(context, uMessage);
                }

                @Override
                public void dealWithCustomMessage(Context context, UMessage uMessage) {
                    super.dealWithCustomMessage(context, uMessage);
                    if (uMessage != null && !TextUtils.isEmpty(uMessage.custom)) {
                        try {
                            UTrack.getInstance(context).trackMsgClick(uMessage);
                        } catch (Throwable throwable) { }
                        PushManager.getInstance().postReceivedPushMessage(uMessage.custom);
                    }
                }
            });

            // A registration id the agent already holds is reported at once, without waiting for
            // onSuccess, so the same token can be reported by both paths.
            String pushToken = mPushAgent.getRegistrationId();
            if (!TextUtils.isEmpty(pushToken)) {
                PushManager.getInstance().registerToken(pushToken, getPushType());
            }
        }


    }

    @Override
    public void umengPushOnAppStart() {
        if (mPushAgent != null) {
            mPushAgent.onAppStart();
        }
    }

    @Override
    public int getPushType() {
        return PUSH_TYPE_UMENG;
    }
}
