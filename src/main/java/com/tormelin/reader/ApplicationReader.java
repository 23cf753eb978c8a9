/*
 * Application entry point that sets up process-wide services in a fixed order. It starts with
 * monitoring and the locale-wrapped context, then the notification channel, config, analytics and
 * command handling. Next come an optional connectivity receiver, pull-to-refresh defaults,
 * navigation-bar back handling and skins. A task posted one second later on the main thread runs
 * deferred initializers, seeds ARouter's route cache, initializes ARouter, and then starts the
 * payment and push modules through routes. Push messages arriving through PushManager are shown as
 * notifications and reload message data; onTerminate unregisters both broadcast receivers when
 * they are set.
 */
package com.tormelin.reader;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDexApplication;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.utils.Consts;
import com.alibaba.fastjson.JSON;
import com.fenberen.pay.base.R;
import com.fenberen.push.base.PushManager;
import com.fenberen.push.base.PushMessage;
import com.tormelin.ActivityFinder;
import com.tormelin.analytics.AnalyticsManager;
import com.tormelin.changeskin.SkinManager;
import com.tormelin.common.CommonReceiver;
import com.tormelin.common.command.CommandHandler;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.common.DateFormatter;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.commonInterface.CommonInterfaceManager;
import com.tormelin.commonlib.utils.LocaleUtils;
import com.tormelin.commonlib.utils.LogFileUtils;
import com.tormelin.commonlib.utils.TestConfig;
import com.tormelin.monitor.MonitorManager;
import com.tormelin.reader.init.AppStartup;
import com.tormelin.reader.init.DelayedInitializer;
import com.tormelin.reader.message.data.MessageDataManager;
import com.tormelin.reader.f.NotificationHelper;
import com.tormelin.reader.receiver.ConnectivityReceiver;
import com.tormelin.reader.receiver.PushActionReceiver;
import com.tormelin.reader.skin.SkinUpdateHelper;
import com.tormelin.reader.view.header.CustomRefreshHeader;
import com.tormelin.resource.dynamic.LocaleManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshInitializer;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ApplicationReader extends MultiDexApplication {

    /**
     * Locale-wrapped application context shared statically; it falls back to the Application
     * itself when wrapping returns null.
     */
    public static Context appContext;
    /**
     * Registered only when the use_host_change flag is on; it stays null otherwise.
     */
    ConnectivityReceiver connectivityReceiver;
    PushActionReceiver pushActionReceiver;

    @Override
    public void onCreate() {
        super.onCreate();

        //======== 运行监控 ========
        MonitorManager.init(this);
        MonitorManager.start();
        //======== 运行监控 ========


        LocaleManager.init(this, new Locale[]{LocaleUtils.resolveLocale(this)});
        appContext = LocaleManager.wrapContext(this);
        if (appContext == null) {
            appContext = this;
        }

        // The channel is created before any later notification code, because from API 26 a
        // notification needs an existing channel.
        createNotificationChannel();

        AppConfig.init(appContext);
        // configLoaded is reset right after init, and the ARouter debug switches further down
        // depend on it.
        AppConfig.configLoaded = false;

        AnalyticsManager.init(this);
        DateFormatter.init(appContext);

        CommonInterfaceManager.INSTANCE.registStateObserver(1, new CommandHandler());
        if (ResourceUtils.getBoolean2(R.bool.use_host_change)) {
            IntentFilter intentConnectivity = new IntentFilter();
            intentConnectivity.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // The null check keeps the receiver from being registered twice through this field.
            if (connectivityReceiver == null) {
                connectivityReceiver = new ConnectivityReceiver();
                registerReceiver(connectivityReceiver, intentConnectivity);
            }
        }

        initSmartRefreshLayout();
        NavigationBar.darkStatusBar = true;
        // A static listener shared by every NavigationBar. Back finishes whichever activity hosts
        // the clicked view, if one is found, and then records the click for SensorsData tracking.
        NavigationBar.backClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Activity activity = ActivityFinder.findActivity(v.getContext());
                if (activity != null) {
                    activity.finish();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        // Skin setup failures of any kind are swallowed so the rest of startup still runs.
        try {
            // 换肤
            SkinManager.getInstance().init(ApplicationReader.this);
            SkinUpdateHelper.updateSkin(ApplicationReader.this);
        } catch (Throwable e) {
        }

        // ARouter logging and debug mode are turned on only when configLoaded is true at this
        // point.
        if (AppConfig.configLoaded) {
            ARouter.openLog();
            ARouter.openDebug();
        }
        // Heavier setup waits one second on the main thread. Inside, the route cache is written
        // before ARouter.init, and the routes to the payment and push modules are followed only
        // after ARouter is initialized.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Wrapped so that a failing deferred initializer still lets the ARouter and push
                // setup run.
                try {
                    DelayedInitializer.start(ApplicationReader.this);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                cacheRouteClasses();
                ARouter.init(ApplicationReader.this);
                ARouter.getInstance().build("/cd_pay_base/init").navigation();
                initPushSdk();
            }
        }, 1000);

        PushManager.getInstance().setOnPushMessageReceivedListener(message -> onPushMessageReceived(message));
        registerPushActionReceiver();

        AppStartup.init(getApplicationContext());
    }

    /**
     * Null messages are ignored. When TestConfig reports debug, the message is first written to
     * the log file as JSON, and a failure there does not stop the notification.
     */
    private void onPushMessageReceived(PushMessage message) {
        if (message == null) {
            return;
        }
        if (TestConfig.getInstance().isDebug()) {
            try {
                LogFileUtils.writeLog("" + JSON.toJSONString(message));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        NotificationHelper.showNotification(this, message);
        MessageDataManager.getInstance().reload();
    }

    private void registerPushActionReceiver() {
        pushActionReceiver = new PushActionReceiver();
        IntentFilter intentPushMessageAction = new IntentFilter();
        // Listens for the broadcast action that CommonReceiver derives from the app context.
        intentPushMessageAction.addAction(CommonReceiver.getReceiverAction(appContext));
        registerReceiver(pushActionReceiver, intentPushMessageAction);
    }

    /**
     * ARouter finds the route classes that arouter-compiler generates by scanning the APK's dex
     * files and keeps their names in its cache for the same version; where no dex can be scanned,
     * the cache is given the names of this app's route classes and of arouter-api's own.
     */
    private void cacheRouteClasses() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Holds four names: the Root and Providers classes for each of the app and arouterapi
            // modules. For example, the Root class for app ends in .ARouter$$Root$$app.
            Set<String> routes = new HashSet<>();
            for (String module : new String[]{"app", "arouterapi"}) {
                routes.add(Consts.ROUTE_ROOT_PAKCAGE + ".ARouter$$Root$$" + module);
                routes.add(Consts.ROUTE_ROOT_PAKCAGE + ".ARouter$$Providers$$" + module);
            }
            // Stores the names with this version's name and code. commit writes synchronously, so
            // the cache is in place before ARouter.init runs next in the delayed task.
            getSharedPreferences(Consts.AROUTER_SP_CACHE_KEY, Context.MODE_PRIVATE).edit()
                    .putStringSet(Consts.AROUTER_SP_KEY_MAP, routes)
                    .putString(Consts.LAST_VERSION_NAME, info.versionName)
                    .putInt(Consts.LAST_VERSION_CODE, info.versionCode)
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initPushSdk() {
        try {
            // The use_google flag selects the Firebase push module; otherwise the Umeng module is
            // initialized. Any error is printed, not thrown.
            if (ResourceUtils.getBoolean2(R.bool.use_google)) {
                ARouter.getInstance().build("/cd_push_firebase/init").navigation();
            } else {
                ARouter.getInstance().build("/cd_push_umeng/init").navigation();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置 SmartRefreshLayout 默认全局值
     */
    private void initSmartRefreshLayout() {
        // Footer labels are static fields, so these strings from the app's resources apply to
        // every ClassicsFooter.
        ClassicsFooter.REFRESH_FOOTER_PULLING = getString(R.string.footer_pulling);
        ClassicsFooter.REFRESH_FOOTER_RELEASE = getString(R.string.footer_release);
        ClassicsFooter.REFRESH_FOOTER_LOADING = getString(R.string.footer_loading);
        ClassicsFooter.REFRESH_FOOTER_FINISH = getString(R.string.footer_finish);
        ClassicsFooter.REFRESH_FOOTER_NOTHING = getString(R.string.footer_nothing);

        // These global defaults apply to SmartRefreshLayout instances created afterwards. Each one
        // gets a header height of 70, a CustomRefreshHeader and a ClassicsFooter.
        SmartRefreshLayout.setDefaultRefreshInitializer(new DefaultRefreshInitializer() {
            @Override
            public void initialize(Context context, RefreshLayout layout) {
                layout.setHeaderHeight(70f);
            }
        });

        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                return new CustomRefreshHeader(context);
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            @NonNull
            public RefreshFooter createRefreshFooter(@NonNull Context context, @NonNull RefreshLayout layout) {
                return new ClassicsFooter(context);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so the base context already carries the app's locale when the
        // setup in onCreate happens.
        super.attachBaseContext(LocaleUtils.wrapContext(base));
    }

    private void createNotificationChannel() {
        // Channels exist only from API 26. The channel ID is the package name, and its name is the
        // app_name string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    getPackageName(), getApplicationContext().getString(com.umeng.umzid.R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("");
            NotificationManager manager = getSystemService(NotificationManager.class);
            try {
                manager.createNotificationChannel(channel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the name of the running process whose pid matches this one, or null if the list is
     * unavailable or has no match.
     */
    private String getCurrentProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = manager.getRunningAppProcesses();
        if (runningAppProcessInfos == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcessInfos) {
            if (runningAppProcessInfo.pid == android.os.Process.myPid() && runningAppProcessInfo.processName != null) {
                return runningAppProcessInfo.processName;
            }
        }
        return null;
    }

    @Override
    public void onTerminate() {
        // Each receiver is unregistered in its own try, so a failure with one does not skip the
        // other. Fields are cleared, so a repeated call does nothing for that receiver; monitoring
        // is stopped afterwards.
        try {
            if (connectivityReceiver != null) {
                unregisterReceiver(connectivityReceiver);
                connectivityReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (pushActionReceiver != null) {
                unregisterReceiver(pushActionReceiver);
                pushActionReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        MonitorManager.stop(this);
        super.onTerminate();
    }

}
