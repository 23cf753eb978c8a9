/*
 * Keeps the Activity window's keep-screen-on flag in step with the keep-screen-on mode stored in
 * ScreenSettings and with a force flag set by the caller. The constructor reads the stored mode
 * and applies the window flag at once. setForceOn and onSettingChanged apply it again only when
 * the force flag or the stored mode has really changed. The flag is added when the stored mode
 * means keep-on or force is set, and cleared otherwise.
 */
package com.tormelin.bookread.setting.power;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class KeepScreenOnController {

    private Activity activity;

    /**
     * Cached copy of the stored mode, so onSettingChanged can tell whether the preference changed
     * since the last check.
     */
    private int keepScreenOnMode;

    private AtomicBoolean keepScreenOnFlag;

    public KeepScreenOnController(Activity activity) {
        this.activity = activity;
        init();
    }

    private void init() {
        this.keepScreenOnMode = ScreenSettings.getKeepScreenOn();
        this.keepScreenOnFlag = new AtomicBoolean(false);
        applyWindowFlags();
    }

    public void setForceOn(boolean newFlag) {
        if (keepScreenOnFlag != null) {
            // compareAndSet(!newFlag, newFlag) succeeds only when the value flips, so repeating
            // the same value skips the window update.
            if (keepScreenOnFlag.compareAndSet(!newFlag, newFlag)) {
                applyWindowFlags();
            }
        }
    }

    public void onSettingChanged() {
        if (keepScreenOnMode != ScreenSettings
                .getKeepScreenOn()) {
            keepScreenOnMode = ScreenSettings
                    .getKeepScreenOn();
            applyWindowFlags();
        }
    }

    private synchronized void applyWindowFlags() {
        if (activity != null) {
            // getWindow may return null, so each branch checks it before touching the flags.
            if (ScreenSettings.isKeepScreenOn(keepScreenOnFlag != null ? keepScreenOnFlag.get() : false)) {
                Window window = activity.getWindow();
                if (window != null) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            } else {
                Window window = activity.getWindow();
                if (window != null) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        }
    }
}
