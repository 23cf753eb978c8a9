/*
 * Reads basic device facts: the line-1 phone number and device ID from TelephonyManager, the
 * default locale's country, and build model and version strings. The two telephony methods return
 * "" when the service is not a TelephonyManager or the call throws.
 */
package com.tormelin.commonlib.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.tormelin.commonlib.AppConfig;

import java.util.Locale;

public class DeviceInfoUtils {
    public static String getPhoneNumber(Context context) {
        try {
            Object systemService = context.getSystemService(Context.TELEPHONY_SERVICE);
            if (systemService instanceof TelephonyManager) {
                TelephonyManager telephonyManager = (TelephonyManager) systemService;
                // getLine1Number can itself return null, which is passed through unchanged.
                return telephonyManager.getLine1Number();
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return "";
    }


    public static String getDeviceId3() {
        try {
            // Uses AppConfig.appContext rather than a passed context, so it must be set before
            // this is called.
            Object systemService = AppConfig.appContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (systemService instanceof TelephonyManager) {
                TelephonyManager telephonyManager = (TelephonyManager) systemService;
                return telephonyManager.getDeviceId();
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        return "";
    }

    public static String getCountryCode() {
        // The country code can be an empty string when the default locale has no country.
        String country = Locale.getDefault().getCountry();

        return country;
    }

    /**
     * 获取设备型号
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 获取sdk版本号
     */
    public static String getSdkVersion() {
        // Build.VERSION.SDK is the API level as a string, e.g. "29".
        return Build.VERSION.SDK;
    }

    /**
     * 获取系统版本号
     */
    public static String getReleaseVersion() {
        return Build.VERSION.RELEASE;
    }
}
