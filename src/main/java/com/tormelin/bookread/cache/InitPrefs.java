/*
 * Keeps a few start-up settings in one private SharedPreferences file: a stored initial value, a
 * network mode, two network flags and a loading counter. Every setter opens an editor and commits
 * synchronously. Every getter reads the file again with a default, except the initial value. That
 * value is cached in a static field after its first read, which goes through the application
 * context from AppConfig.
 */
package com.tormelin.bookread.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tormelin.commonlib.AppConfig;

public class InitPrefs {
    public static final int NETWORK_MODE_OFF = 0;
    public static final int NETWORK_MODE_ON = 1;
    public static final int NETWORK_MODE_AUTO = 2;

    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_FAILED = 2;

    private static final String INITIAL_KEY = "pandareader_initial";
    private static final String NETWORK_ENABLE_KEY = "network_enable";
    private static final String SHOW_STATUS_KEY = "show_network_status";
    private static final String NETWORK_LISTENING_KEY = "enable_network_listening";

    /**
     * Cache for getInitialValue. It stays null while the preference is absent, so each call reads
     * preferences again until a value exists.
     */
    public static String initialValue;
    public static final boolean ENABLED = true;
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("pandareader_init", Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getPrefsEditor(Context context) {
        return context.getSharedPreferences("pandareader_init", Context.MODE_PRIVATE).edit();
    }

    public static boolean isInitialValue(String initialValue) {
        if (!StringUtil.isEmpty(initialValue)) {
            // A null or empty argument always gives false. A non-empty one also gives false when
            // nothing is stored, since equals(null) is false.
            return initialValue.equals(getInitialValue());
        } else {
            return false;
        }
    }

    public static String getInitialValue() {
        if (initialValue == null) {
            initialValue = getPrefs(AppConfig.appContext).getString(INITIAL_KEY, null);
        }
        return initialValue;
    }

    /**
     * 根据初始值中的版本号（可带前缀v）返回级别：无初始值为1，版本号低于要求为2，否则为0
     */
    public static int getInitialLevel() {
        // Loads the value from preferences through getInitialValue if it has not been read yet.
        if (TextUtils.isEmpty(getInitialValue()))
            return 1; // 未记录初始值
        String temp = initialValue;
        int index = 0;
        // Parses only the single character after an optional leading v or V. "v6.1" reads 6 and
        // returns 0, while "4.0" reads 4 and returns 2. A non-digit in that position throws
        // NumberFormatException.
        if (temp.substring(0, 1).equalsIgnoreCase("v")) {
            index = 1;
        }
        String tempVer = temp.subSequence(index, index + 1).toString();
        int ver = Integer.parseInt(tempVer);
        if (ver < A6_SERVER_VERSION) {
            return 2; // 版本号低于要求
        }
        return 0;
    }

    /**
     * 初始化版本
     */
    public static final int A6_SERVER_VERSION = 5;

    /**
     * Writes only to preferences. Once initialValue has been cached, getInitialValue keeps
     * returning the cached string until the public field is changed.
     */
    public static void setInitialValue(Context context, String initialValue) {
        SharedPreferences.Editor editor = getPrefsEditor(context);
        editor.putString(INITIAL_KEY, initialValue);
        editor.commit();
    }

    /**
     * Defaults to NETWORK_MODE_OFF when never set. setNetworkEnable stores any int unchecked, so
     * values outside the NETWORK_MODE_* constants come back exactly as stored.
     */
    public static int getNetworkEnable(Context context) {
        return getPrefs(context).getInt(NETWORK_ENABLE_KEY, NETWORK_MODE_OFF);
    }

    public static void setNetworkEnable(Context context, int networkEnable) {
        SharedPreferences.Editor editor = getPrefsEditor(context);
        editor.putInt(NETWORK_ENABLE_KEY, networkEnable);
        editor.commit();
    }

    public static boolean isNetworkListening(Context context) {
        return getPrefs(context).getBoolean(NETWORK_LISTENING_KEY, false);
    }

    public static void setNetworkListening(Context context, boolean networkListening) {
        SharedPreferences.Editor editor = getPrefsEditor(context);
        editor.putBoolean(NETWORK_LISTENING_KEY, networkListening);
        editor.commit();
    }

    public static boolean isShowNetworkStatus(Context context) {
        return getPrefs(context).getBoolean(SHOW_STATUS_KEY, false);
    }

    public static void setShowNetworkStatus(Context context, boolean isShow) {
        SharedPreferences.Editor editor = getPrefsEditor(context);
        editor.putBoolean(SHOW_STATUS_KEY, isShow);
        editor.commit();
    }

    public static void setLoadingTimes(Context context, int times) {
        SharedPreferences.Editor editor = getPrefsEditor(context);
        editor.putInt("loadingtimes", times);
        editor.commit();
    }

    public static int getLoadingTimes(Context context) {
        SharedPreferences sp = getPrefs(context);
        // Kept under its own key in the same file, and reads as 0 before any write.
        return sp.getInt("loadingtimes", 0);
    }
}
