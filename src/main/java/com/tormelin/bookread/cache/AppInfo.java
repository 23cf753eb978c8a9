/*
 * Reads facts about the running app from PackageManager: manifest meta-data strings and the
 * installed version name and code. Each getter catches lookup failures and falls back to "" or 0
 * instead of throwing.
 */
package com.tormelin.bookread.cache;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

public class AppInfo {
    private static final String META_PREFIX = "prefix_";

    public static String getMetaData(Context context, String key) {
        ApplicationInfo info;
        String value = "";

        try {
            info =
                context.getPackageManager().getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the manifest has no meta-data; that case yields "".
            value = info.metaData != null ? info.metaData.getString(key) : "";
            // A value such as "prefix_abc" becomes "abc", while a value of exactly "prefix_"
            // becomes "" and the method returns "". A missing key, or a meta-data entry that is
            // not a string, makes getString return null, which also ends as "".
            if (value != null && value.startsWith(META_PREFIX)) {
                value = value.substring(META_PREFIX.length());
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        if (StringUtil.isEmpty(value)) {
            return "";
        }

        return value;
    }

    public static String getMetaString(Context context, String key) {
        return getMetaData(context, key);
    }

    public static String getVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        String version = "";

        try {
            PackageInfo pi =
                pm.getPackageInfo(context.getPackageName(), 0);
            // versionName can be null when the manifest sets none, and the check below turns that
            // into "".
            version = pi.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (StringUtil.isEmpty(version)) {
            return "";
        }

        return version;
    }

    public static int getVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        // Stays 0 when the package lookup fails.
        int versionCode = 0;

        try {
            PackageInfo pi =
                pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }
}
