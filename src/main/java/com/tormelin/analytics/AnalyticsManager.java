/*
 * Static front end for analytics. init builds component settings from app resources, config and
 * channel, starts the component core, and then starts the SA service. Every later call looks up
 * that service through ComponentRouter and quietly skips it when the lookup returns null.
 * sessionStart also compares the installed version with the one stored in private preferences and
 * reports each new version once.
 */
package com.tormelin.analytics;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fenberen.pay.base.R;
import com.tormelin.commonlib.common.AppConfig;
import com.tormelin.commonlib.common.CommonUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.component.core.ComponentConfigs;
import com.tormelin.component.core.ComponentCore;
import com.tormelin.component.core.ComponentRouter;
import com.tormelin.component.core.service.AnalyticsSaService;
import com.tormelin.reader.ApplicationReader;

public class AnalyticsManager {

    public static void init(Application application) {
        // The visible app label is used for both the core and the SA service.
        String appName = String.valueOf(application.getApplicationInfo().loadLabel(application.getPackageManager()));
        ComponentCore.setAppName(appName);

        ComponentConfigs componentConfigs = new ComponentConfigs();
        // The app key slot carries AppConfig.protocolVer as a string, and the core version is the
        // constant 2.
        componentConfigs.setAppId(ResourceUtils.getString(R.string.service_app_id)).setProductX(String.valueOf(AppConfig.productId)).setCoreVersion(String.valueOf(2)).setAppKey(String.valueOf(AppConfig.protocolVer)).setLangId(ResourceUtils.getInteger(R.integer.langid)).setChannel(CommonUtils.getChannel(application));
        ComponentCore.init(application, componentConfigs);

        // If no SA service is found, initialization ends after the core.
        AnalyticsSaService saService = ComponentRouter.getSaService();
        if (saService != null) {
            saService.setAppName(appName);
            saService.init(application);
        }
    }

    public static void logEvent(String event) {
        AnalyticsSaService saService = ComponentRouter.getSaService();
        if (saService != null) {
            saService.logEvent(event);
        }
    }

    public static void sessionStart() {
        AnalyticsSaService saService = ComponentRouter.getSaService();
        if (saService != null) {
            // Each session start calls both start and resume. The version check then runs even
            // when no SA service exists.
            saService.startSession();
            saService.resumeSession();
        }
        checkVersionChange();
    }

    public static void sessionEnd() {
        AnalyticsSaService saService = ComponentRouter.getSaService();
        if (saService != null) {
            saService.endSession();
        }
    }

    public static void checkVersionChange() {
        // Needs ApplicationReader.appContext to be set. On first run both stored values are empty,
        // so the installed version counts as a change and is reported with empty old values.
        SharedPreferences pref = ApplicationReader.appContext.getSharedPreferences("AnalyticsSa", Context.MODE_PRIVATE);
        String oldVersionCode = pref.getString("oldVersionCode", "");
        String oldVersionName = pref.getString("oldVersionName", "");
        PackageInfo packageInfo = null;
        try {
            // A lookup failure is printed and leaves packageInfo null, so the check ends without
            // writing anything.
            packageInfo = ApplicationReader.appContext.getPackageManager().getPackageInfo(ApplicationReader.appContext.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) return;
        // A difference in either field triggers the event. For example, stored 12/"1.2" against
        // installed 13/"1.2" reports old "1.2","12" and new "1.2","13".
        if (!oldVersionCode.equals(String.valueOf(packageInfo.versionCode)) || !oldVersionName.equals(String.valueOf(packageInfo.versionName))) {
            // 记录版本号变更事件
            AnalyticsSaService saService = ComponentRouter.getSaService();
            if (saService != null) {
                saService.recordVersionChange(oldVersionName, oldVersionCode, packageInfo.versionName, String.valueOf(packageInfo.versionCode));
            }

            // The stored values are updated even when no service received the event, so each
            // version is reported at most once. apply writes asynchronously.
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("oldVersionCode", String.valueOf(packageInfo.versionCode));
            editor.putString("oldVersionName", packageInfo.versionName);
            editor.apply();
        }
    }

}
