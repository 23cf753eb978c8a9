/*
 * Declares the analytics calls an implementation must supply, and maps the session-style calls
 * onto them in default methods, which an implementation may override.
 */
package com.tormelin.component.core.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.List;
import java.util.Map;

/**
 * Sensors Analytics service, found through ARouter at ComponentRouter.SA_SERVICE_PATH. The session
 * and event calls AnalyticsManager makes are expressed through the tracking calls.
 */
public interface AnalyticsSaService extends IProvider {

    void start(Context context);

    void start(Context context, boolean enableDataCollect);

    void enableDataCollect();

    void setAutoTrackEventType(int autoTrackEventType);

    void setServerUrl(String serverUrl);

    void setBeta(boolean beta);

    void ignoreFragments(List<Class<?>> fragments);

    void refreshSuperProperties();

    void login(String userId);

    void track(String eventName, Map<String, Object> data);

    void trackInstall();

    void trackLaunch();

    void trackUpgrade(String fromVersionName, String fromVersionCode, String toVersionName, String toVersionCode);

    /**
     * The app name argument is ignored; the default only refreshes the super properties.
     */
    default void setAppName(String appName) {
        refreshSuperProperties();
    }

    /**
     * Sends the event with null data, so implementations of track must accept a null map.
     */
    default void logEvent(String event) {
        track(event, null);
    }

    default void startSession() {
        trackLaunch();
    }

    /**
     * Resuming records no event; it only refreshes the super properties.
     */
    default void resumeSession() {
        refreshSuperProperties();
    }

    /**
     * Every session end is recorded as a tracked event named Exit, with no data.
     */
    default void endSession() {
        track("Exit", null);
    }

    default void recordVersionChange(String fromVersionName, String fromVersionCode, String toVersionName, String toVersionCode) {
        trackUpgrade(fromVersionName, fromVersionCode, toVersionName, toVersionCode);
    }
}
