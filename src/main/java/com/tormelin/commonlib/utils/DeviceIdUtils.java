/*
 * Returns device identifiers: a telephony device ID cached in the private "setting" preferences
 * under "device_imei", the subscriber ID, and a process-wide unique ID. getDeviceId4 and
 * getDeviceIdNoCheck both read the saved value first, query TelephonyManager only when it is empty
 * and READ_PHONE_STATE is granted, and save any non-empty result, so later calls are served from
 * preferences. getUniqueId keeps its value in the static field cachedDeviceId instead, for the
 * life of the process.
 */
package com.tormelin.commonlib.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tormelin.commonlib.AppConfig;

import java.util.UUID;

public class DeviceIdUtils {
    /**
     * Result of getUniqueId; an empty string means it has not been resolved yet.
     */
    private static String cachedDeviceId = "";

    /**
     * Returns "" rather than null on every path: a null device ID is mapped to "", and any
     * Exception clears the result.
     */
    public static final String getDeviceId4(Context context) {
        String result = "";
        try {
            // 从本地读取imei码
            result = getSavedImei(context);
            if (!TextUtils.isEmpty(result)) {
                return result;
            }

            if (!DeviceIdUtils.hasPhoneStatePermission(context)) {
                return "";
            }

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            result = tm.getDeviceId();
            if (null == result) {
                result = "";
            }

            if (!TextUtils.isEmpty(result)) {
                DeviceIdUtils.saveImei(context, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }

        return result;
    }

    /**
     * Unlike getDeviceId4, a null from getDeviceId is returned as null, Throwable rather than
     * Exception is caught with no stack trace, and getSavedImei runs outside the try, so its
     * errors reach the caller.
     */
    public static String getDeviceIdNoCheck(Context context) {
        String result;

        // 从本地读取imei码
        result = getSavedImei(context);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }

        if (!DeviceIdUtils.hasPhoneStatePermission(context)) {
            return "";
        }

        TelephonyManager tm;
        try {
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            result = tm.getDeviceId();
            if (!TextUtils.isEmpty(result)) {
                DeviceIdUtils.saveImei(context, result);
            }
        } catch (Throwable ex) {
            result = "";
        }

        return result;
    }

    /**
     * Asks the package manager about this package's own grant; any Throwable leaves the result
     * false.
     */
    public static boolean hasPhoneStatePermission(Context context) {
        boolean result = false;
        try {
            int permission = context.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName());
            result = PackageManager.PERMISSION_GRANTED == permission;
            return result;
        } catch (Throwable e) {
            e.printStackTrace();

            return result;
        }
    }

    /**
     * No permission check is made here; a null subscriber ID is mapped to "", and when
     * getSubscriberId throws the initial empty string is returned.
     */
    public static String getSubscriberId3(Context context) {
        String result = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            result = tm.getSubscriberId();
            if (null == result) {
                result = "";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Both this and saveImei go through the application context, so the same "setting" file is
     * used whatever context is passed.
     */
    public static String getSavedImei(Context context) {
        // 从本地读取imei码
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
        return sp.getString("device_imei", "");
    }

    public static void saveImei(Context context, String imei) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
        // apply updates the in-memory preferences at once and writes to disk asynchronously.
        sp.edit().putString("device_imei", imei).apply();
    }

    /**
     * When TestConfig reports isFirstNew and nothing is cached yet, a random UUID is generated and
     * kept; otherwise ANDROID_ID is read and kept. Because the value is cached, later calls return
     * the same ID even if isFirstNew changes.
     */
    public static String getUniqueId() {
        if (TestConfig.getInstance().isFirstNew() && TextUtils.isEmpty(cachedDeviceId)) {
            cachedDeviceId = UUID.randomUUID().toString();
            return  cachedDeviceId;
        }

        if (TextUtils.isEmpty(cachedDeviceId)) {
            cachedDeviceId = Settings.System.getString(AppConfig.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        if (TextUtils.isEmpty(cachedDeviceId)) {
            cachedDeviceId = Settings.System.getString(AppConfig.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return cachedDeviceId;
    }
}
