/*
 * Gives every AnalyticsCallback method an empty body, so a subclass overrides only the callbacks
 * it uses and the other calls do nothing.
 */
package com.tormelin.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

/**
 * 数据统计api的适配器，主要为了避免继承扩展接口时，需要实现多余的函数
 */
public abstract class AnalyticsApiAdapter implements AnalyticsCallback {
    @Override
    public void init(Context context) {
    }

    @Override
    public void onEvent(Context context, String eventId, Bundle params) {

    }

    @Override
    public void logEvent(String eventName) {

    }

    @Override
    public void logEvent(String pageName, String eventName) {

    }

    @Override
    public void logEvent(String key, Map<String, String> params) {

    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }

    /**
     * The handler is never invoked here, so a caller waiting on onAppLink gets nothing unless a
     * subclass overrides this.
     */
    @Override
    public void handleAppLink(Context context, AppLinkHandler listener) {

    }
}
