/*
 * Contract for a push provider: it registers with an app key and a callback, binds the activity
 * that notification taps open, reports results through ResultCallback, and exposes its type and
 * token.
 */
package com.tormelin.message;

import android.app.Activity;
import android.content.Context;

public interface MessageChannel {
    /**
     * 注册到消息渠道
     * @param context
     */
    void register(Context context, String appKey, MessageCallback callback);

    /** 绑定activity，以获取当前消息渠道点击通知，启动跳转到对应activity
     * @param activity 需要跳转的activity
     */
    void bindActivity(Activity activity);

    void setResultCallback(ResultCallback callback);

    MessageSdk getSdkType();

    String getToken();
}
