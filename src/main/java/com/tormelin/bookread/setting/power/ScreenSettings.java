/*
 * Stores a keep-screen-on mode code under "keep_screen_on" in the "setting" preferences, with 5
 * minutes as the default, and turns that code into the system screen-off timeout. isKeepScreenOn
 * is the check KeepScreenOnController uses for the window flag. applyScreenTimeout writes the
 * system SCREEN_OFF_TIMEOUT and swallows failures.
 */
package com.tormelin.bookread.setting.power;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.tormelin.bookread.LocalViewCacheManager;

public final class ScreenSettings {

    /**
     * Mode codes: 1 and 2 map to fixed timeouts, 0 and 3 keep the timeout passed in, and 3 also
     * makes isKeepScreenOn true.
     */
    private static final int TIMEOUT_OFF = 0;
    private static final int TIMEOUT_5_MIN = 1;
    private static final int TIMEOUT_15_MIN = 2;
    private static final int TIMEOUT_KEEP_ON = 3;
    private static final String KEEP_SCREEN_ON_KEY = "keep_screen_on";
    private static final String PREFS_NAME = "setting";

    private ScreenSettings() {}

    public static void resetKeepScreenOn() {
        setKeepScreenOn(getDefaultKeepScreenOn());
    }

    public static int getKeepScreenOn() {
        SharedPreferences settings = LocalViewCacheManager.getContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getInt(KEEP_SCREEN_ON_KEY, getDefaultKeepScreenOn());
    }

    public static void setKeepScreenOn(int val) {
        SharedPreferences settings = LocalViewCacheManager.getContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt(KEEP_SCREEN_ON_KEY, val);
        edit.commit();
    }

    /**
     * With a null context nothing is written.
     */
    public static void applyScreenTimeout(Context context, int keepScreenOn, int origTimeout) {
        if (context != null) {
            int timeout = timeoutForMode(keepScreenOn, origTimeout);
            setScreenOffTimeout(context, timeout);
        }
    }

    /**
     * forceOption overrides the stored mode, so true is returned whatever is saved.
     */
    public static boolean isKeepScreenOn(boolean forceOption) {
        int mode = getKeepScreenOn();
        if (mode == TIMEOUT_KEEP_ON || forceOption) {
            return true;
        }
        return false;
    }

    /**
     * The value is in milliseconds. It throws SettingNotFoundException if the setting is absent.
     */
    public static int getScreenOffTimeout(Context context) throws Settings.SettingNotFoundException {
        int timeout = Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT);
        return timeout;
    }

    /**
     * Writing system settings needs the WRITE_SETTINGS permission. Any exception is printed and
     * ignored, leaving the timeout unchanged.
     */
    public static void setScreenOffTimeout(Context context, int timeout) {
        try {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT, timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getDefaultKeepScreenOn() {
        return TIMEOUT_5_MIN;
    }

    /**
     * For example, mode 2 gives 15 × 60 × 1000 = 900000 ms, while mode 0 or 3 returns origTimeout
     * unchanged.
     */
    public static int timeoutForMode(int mode, int origTimeout) {
        int timeout;
        switch (mode) {
            case TIMEOUT_5_MIN:
                timeout = 5 * 60 * 1000; // 5 minutes
                break;
            case TIMEOUT_15_MIN:
                timeout = 15 * 60 * 1000; // 15 minutes
                break;
            default:
                timeout = origTimeout;
                break;
        }
        return timeout;
    }

}
