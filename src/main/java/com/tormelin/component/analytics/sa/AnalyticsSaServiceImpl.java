/*
 * Wraps the Sensors Data SDK as the AnalyticsSaService that ARouter resolves. Callers set the
 * server URL, beta flag, auto-track mask and ignored fragments first, because start reads them
 * once to build the SDK config. start then launches the SDK, keeps its shared instance and
 * registers super properties built from ComponentCore. Later calls reach the SDK through
 * ensureSensorsApi, which takes the shared instance if start has not stored one. Install tracking
 * and super-property refreshes run as Runnables on AsyncExecutor.
 */
package com.tormelin.component.analytics.sa;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tormelin.component.core.ComponentCore;
import com.tormelin.component.core.ComponentRouter;
import com.tormelin.component.core.service.AnalyticsSaService;
import com.tormelin.component.core.util.AsyncExecutor;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registration under SA_SERVICE_PATH is what lets ComponentRouter.getSaService resolve this class
 * from its interface.
 */
@Route(path = ComponentRouter.SA_SERVICE_PATH)
public class AnalyticsSaServiceImpl implements AnalyticsSaService {

    /**
     * Null until start or ensureSensorsApi assigns it. ignoreFragments checks it to decide whether
     * to apply fragments immediately.
     */
    public SensorsDataAPI sensorsApi;
    public boolean beta = false;
    public String serverUrl = "https://log.tracking.example/api/projectevent?project=event_log";
    // bitmask of SensorsDataAPI auto-track event types
    public int autoTrackEventType = 15;
    /**
     * Kept so that fragments given before start can be applied once the SDK exists.
     */
    public List<Class<?>> ignoredFragments;

    @Override
    public void init(Context context) {

    }


    @Override
    public void start(Context context, boolean enableDataCollect) {
        try {
            // 预设服务地址
            if (TextUtils.isEmpty(this.serverUrl)) {
                this.serverUrl = "https://log.tracking.example/api/projectevent?project=event_log";
            }
            // The suffix is appended to the field itself. With beta false and the default URL, the
            // SDK receives the default URL ending in &remark=online.
            this.serverUrl += beta ? "&remark=beta" : "&remark=online";

            SAConfigOptions configOptions = new SAConfigOptions(serverUrl);
            // SDK logging follows the beta flag, and autoTrackEventType is passed through
            // unchanged as the SDK's auto-track mask.
            configOptions
                    .setAutoTrackEventType(autoTrackEventType)
                    .enableJavaScriptBridge(true)
                    .enableLog(beta);
            // Starting with collection disabled keeps it off until enableDataCollect is called.
            if (!enableDataCollect) {
                configOptions.disableDataCollect();
            }

            SensorsDataAPI.startWithConfigOptions(context, configOptions);
            this.sensorsApi = SensorsDataAPI.sharedInstance();
            sensorsApi.trackFragmentAppViewScreen();

            // A null or empty list skips this call.
            if (ignoredFragments != null && ignoredFragments.size() > 0) {
                sensorsApi.ignoreAutoTrackFragments(ignoredFragments);
            }

            ensureSensorsApi();
            // Super properties are registered after the SDK has started, so events tracked from
            // then on carry the app and device fields.
            JSONObject superProperties = buildSuperProperties();
            sensorsApi.registerSuperProperties(superProperties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void enableDataCollect() {
        ensureSensorsApi();
        sensorsApi.enableDataCollect();
    }

    @Override
    public void setAutoTrackEventType(int autoTrackEventType) {
        this.autoTrackEventType = autoTrackEventType;
    }

    @Override
    public void start(Context context) {
        start(context, true);
    }

    @Override
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    @Override
    public void trackUpgrade(String fromVersionName, String fromVersionCode, String toVersionName, String toVersionCode) {
        // The two old and two new version strings go out together as a single Upgrade event.
        Map<String, Object> params = new HashMap<>();
        params.put("oldVersionName", fromVersionName);
        params.put("oldVersionCode", fromVersionCode);
        params.put("newVersionName", toVersionName);
        params.put("newVersionCode", toVersionCode);
        track("Upgrade", params);
    }

    @Override
    public void track(String eventName, Map<String, Object> data) {
        ensureSensorsApi();
        // A null or empty map sends the event with no properties; otherwise every entry is copied
        // into a JSONObject.
        if (data == null || data.size() == 0) {
            sensorsApi.track(eventName);
        } else {
            JSONObject args = new JSONObject();
            // A failing put ends the copy, and the event is still sent with the entries copied
            // before it.
            try {
                for (Map.Entry<String, Object> stringObjectEntry : data.entrySet()) {
                    args.put(stringObjectEntry.getKey(), stringObjectEntry.getValue());
                }
            } catch (Exception ignored) {
            }
            sensorsApi.track(eventName, args);
        }
    }

    @Override
    public void ignoreFragments(List<Class<?>> fragments) {
        // Stored for a later start, and also applied at once if the SDK instance already exists.
        this.ignoredFragments = fragments;
        if (sensorsApi != null) {
            sensorsApi.ignoreAutoTrackFragments(fragments);
        }
    }

    @Override
    public void setBeta(boolean beta) {
        this.beta = beta;
    }

    @Override
    public void refreshSuperProperties() {
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ComponentCore core = ComponentCore.getInstance();
                String gaid = core.getGaid();
                // When no gaid is known yet, a fetch is attempted and any error is ignored. The
                // properties are rebuilt either way, reading the gaid from ComponentCore again.
                if (TextUtils.isEmpty(gaid)) {
                    try {
                        core.fetchGaid();
                    } catch (Exception ignored) {
                    }
                }

                ensureSensorsApi();
                JSONObject superProperties = buildSuperProperties();
                sensorsApi.registerSuperProperties(superProperties);
            }
        });
    }

    @Override
    public void login(String userId) {
        ensureSensorsApi();
        // The SDK login runs before the Login event is tracked. The anonymous id is read after
        // login and sent along with userId.
        sensorsApi.login(userId);

        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("anonymousId", sensorsApi.getAnonymousId());

        track("Login", params);
    }

    @Override
    public void trackInstall() {
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Any exception here, including one from fetchGaid, drops the install event
                // silently.
                try {
                    ComponentCore core = ComponentCore.getInstance();
                    String gaid = core.getGaid();
                    if (TextUtils.isEmpty(gaid)) {
                        // The fetched value goes only into this event's $gaid property. The super
                        // properties built next still read the gaid from ComponentCore.
                        gaid = core.fetchGaid();
                    }

                    ensureSensorsApi();
                    JSONObject superProperties = buildSuperProperties();
                    sensorsApi.registerSuperProperties(superProperties);

                    // A second, separate object is built so that $gaid is added to the install
                    // event without being added to the registered super properties.
                    JSONObject args = buildSuperProperties();
                    args.put("$gaid", gaid);

                    ensureSensorsApi();
                    sensorsApi.trackAppInstall(args);
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void trackLaunch() {
        track("Launch", null);
    }


    /**
     * Lets methods called before start, or after a failed start, still reach the SDK's shared
     * instance.
     */
    public final void ensureSensorsApi() {
        if (sensorsApi == null) {
            sensorsApi = SensorsDataAPI.sharedInstance();
        }
    }


    /**
     * All puts share one try, so the first failure stops the rest and the object is returned with
     * only the fields set before it. Values come from ComponentCore, while the MAC address and
     * locale are read through AsyncExecutor helpers.
     */
    public final JSONObject buildSuperProperties() {
        JSONObject superProperties = new JSONObject();
        try {
            ComponentCore core = ComponentCore.getInstance();

            superProperties.put("appCoreVer", core.getCoreVersion());
            superProperties.put("appId", core.getAppId());
            superProperties.put("appLangId", core.getLangId());
            superProperties.put("appProductX", core.getProductX());
            superProperties.put("appChannel", core.getChannel());
            superProperties.put("appVersionCode", core.getAppVersionCode());
            superProperties.put("androidId", core.getAndroidId());
            superProperties.put("gaid", core.getGaid());
            superProperties.put("mac", AsyncExecutor.getMacAddress(ComponentCore.appContext));
            superProperties.put("deviceLang", AsyncExecutor.getLocale().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return superProperties;
    }
}
