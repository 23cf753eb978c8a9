/*
 * Static helpers that read this app's own package data through PackageManager: manifest meta-data
 * strings, the version name and the version code. Each catches NameNotFoundException, prints it
 * and returns a fallback ("" or 0) instead of throwing, so the String helpers never return null.
 */
package com.tormelin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

public class AppInfoUtils {

    /*
     * manifest中meta-data值的前缀
     */
    private static final String META_PREFIX = "prefix_";

    public static String getMetaData(Context context, String name) {
        String packageName = context.getPackageName();
        String metadata = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // getString on a missing key yields null, which the check below turns into "", as does
            // an app with no meta-data bundle at all.
            metadata = appInfo.metaData != null ? appInfo.metaData.getString(name) : null;
            // Meta-data given as a number in the manifest is stored in the bundle as a number, so
            // getString also returns null for it and the result is "".
            if (metadata != null && metadata.startsWith(META_PREFIX)) {
                metadata = metadata.substring(META_PREFIX.length());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (metadata == null)
            metadata = "";

        return metadata;
    }
    /**
     * 根据key获取AndroidManifest文件中设置的meta-data值
     *
     * @param context
     * @param name
     * @return
     */
    public static String getMetaDataValue(Context context, String name) {
        // Gives the same result as getMetaData, including the prefix stripping.
        return getMetaData(context, name);
    }

    /**
     * 获取版本名
     *
     * @param context
     * @return
     */
    public static String getVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        String versionName = "";
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            // versionName may be null when the manifest sets none, and the check below maps that
            // to "".
            versionName = info.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        if (versionName == null)
            versionName = "";
        return versionName;
    }

    /**
     * 获取版本号
     *
     * @param context
     * @return
     */
    public static int getVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            // Stays 0 if the package lookup fails.
            versionCode = info.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
