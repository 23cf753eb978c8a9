/*
 * Keeps one ComponentConfigs in a process-wide singleton. init stores the application context and
 * the caller's configs, fills in the version and android id from the system, and queues a
 * GaidLoader on the shared background thread. The instance getters read straight from those
 * configs, so before init they see the default object that was created with the instance.
 */
package com.tormelin.component.core;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.tormelin.component.core.util.AsyncExecutor;

/**
 * Holds the app facts the components report (ids, channel, language, versions).
 */
public class ComponentCore {

    /**
     * Null until init runs; fetchGaid passes it to the loader as it is.
     */
    public static Context appContext;
    private static String appName;
    private static final ComponentCore instance = new ComponentCore();

    private ComponentConfigs configs = new ComponentConfigs();

    public static ComponentCore getInstance() {
        return instance;
    }

    public static void setAppName(String name) {
        appName = name;
    }

    public static String getAppName() {
        return appName;
    }

    /**
     * Keeps the configs, fills in the app version and android id, and reads the advertising id in
     * the background.
     */
    public static void init(Application application, ComponentConfigs configs) {
        appContext = application.getApplicationContext();
        // The caller's object is kept and then written to, so the caller also sees the filled-in
        // fields.
        instance.configs = configs;
        // One try covers all three reads, so if the package lookup fails, the android id is not
        // read either.
        try {
            PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            configs.appVersion = info.versionName;
            configs.appVersionCode = info.versionCode;
            configs.androidId = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AsyncExecutor.getInstance().execute(new GaidLoader(configs, appContext));
    }

    /**
     * Reads the advertising id now; blocks.
     */
    public String fetchGaid() {
        // Runs the same loader as init, but on the caller's thread, and returns whatever
        // configs.gaid holds afterwards.
        new GaidLoader(configs, appContext).run();
        return configs.gaid;
    }

    /**
     * Does not wait for the loader queued by init.
     */
    public String getGaid() {
        return configs.gaid;
    }

    public String getAppId() {
        return configs.appId;
    }

    public String getCoreVersion() {
        return configs.coreVersion;
    }

    public int getLangId() {
        return configs.langId;
    }

    public String getProductX() {
        return configs.productX;
    }

    public String getChannel() {
        return configs.channel;
    }

    public int getAppVersionCode() {
        return configs.appVersionCode;
    }

    public String getAndroidId() {
        return configs.androidId;
    }
}
