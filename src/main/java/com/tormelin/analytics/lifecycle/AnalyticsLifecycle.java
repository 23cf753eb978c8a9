/*
 * Declares Context-based lifecycle callbacks, plus a way to hand the implementation an
 * AppLinkHandler.
 */
package com.tormelin.analytics.lifecycle;

import android.content.Context;

import com.tormelin.analytics.AppLinkHandler;

public interface AnalyticsLifecycle {
    void init(Context context);
    void start(Context context);
    void stop(Context context);
    void setConfig(AppLinkHandler appLinkHandler);
}
