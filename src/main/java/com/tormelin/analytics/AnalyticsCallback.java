/*
 * Contract for an analytics backend: an init call, event logging keyed by id, page or parameter
 * map, a broadcast hook, and app-link delivery through an AppLinkHandler.
 */
package com.tormelin.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

public interface AnalyticsCallback {
    public static final String IDENTITY_LINK = "IdentityLink";

    void init(Context context);

    void onEvent(Context context, String eventId, Bundle params);

    void logEvent(String key);

    void logEvent(String pageName, String eventName);

    void logEvent(String key, Map<String, String> params);

    void onReceive(Context context, Intent intent);

    void handleAppLink(Context context, AppLinkHandler handler);
}
