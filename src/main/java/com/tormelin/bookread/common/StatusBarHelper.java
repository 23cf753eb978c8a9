/*
 * Finds the status bar height in pixels, caches it in a static field and stores it in the
 * "setting" preferences under "StatusBarHeight". requestStatusBarHeight must run on the main
 * thread. It hands a cached or stored value to the callback at once; otherwise it posts a delayed
 * message so resolveStatusBarHeight runs about 100 ms later. resolveStatusBarHeight tries these
 * sources in order: the stored value, the top of the decor view's visible frame (cached and stored
 * when positive), the framework dimension resource read through reflection, and finally a guess
 * from screen density. The last two results are returned without being cached or stored.
 */
package com.tormelin.bookread.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tormelin.bookread.util.UiUtils;

import java.lang.reflect.Field;

/**
 * Reads and caches the status bar height.
 */
public class StatusBarHelper {

    public static final int BASE_DPI                    = 320;

    private static final int LDPI_HEIGHT                = 19;

    private static final int MDPI_HEIGHT                = 25;

    private static final int HDPI_HEIGHT                = 38;

    private static final int XHDPI_HEIGHT               = 50;

    private static final int MSG_LOAD_HEIGHT            = 0x1004;

    private static final int LOAD_DELAY_MS              = 100;

    /**
     * Shared by all callers; zero or less means unknown, which sends requestStatusBarHeight to
     * preferences and then to delayed resolution.
     */
    private static int statusBarHeight = 0;

    public static int getStatusBarHeight() {
        return statusBarHeight;
    }

    public static void requestStatusBarHeight(final Activity activity, final StatusBarHeightCallback callback) {

        if (activity == null) {
            throw new NullPointerException("activity is null.");
        }

        // new Handler() below binds to the calling thread's looper, so this check makes the
        // delayed callback run on the main thread.
        if (!UiUtils.isMainThread()) {

            throw new RuntimeException("the function runned a thread.");
        }

        if (statusBarHeight <= 0) {

            // read stored status bar height
            statusBarHeight = readStoredStatusBarHeight(activity);

            // resolve status bar height later
            if (statusBarHeight <= 0) {

                // Defers measuring to a later turn of the main message queue instead of reading
                // the window frame during this call; the callback fires only after that.
                new Handler() {

                    @Override
                    public void handleMessage(Message msg) {

                        if (msg.what == MSG_LOAD_HEIGHT) {

                            // resolve status bar height
                            statusBarHeight = resolveStatusBarHeight(activity);
                            if (callback != null) {
                                callback.onHeightLoaded(statusBarHeight);
                            }

                        } else {
                            super.handleMessage(msg);
                        }
                    }

                }.sendEmptyMessageDelayed(MSG_LOAD_HEIGHT, LOAD_DELAY_MS);
            } else {
                if (callback != null) {
                    callback.onHeightLoaded(statusBarHeight);
                }
            }

        } else {
            if (callback != null) {
                callback.onHeightLoaded(statusBarHeight);
            }
        }
    }

    public static int readStoredStatusBarHeight(final Activity activity) {
        // Yields 0 when nothing was stored, which callers treat as unknown.
        return activity.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("StatusBarHeight", 0);
    }

    public static int resolveStatusBarHeight(final Activity activity) {

        // Resolves only while the cache is empty; otherwise the cached value is returned
        // unchanged.
        if (statusBarHeight <= 0 && activity != null) {

            SharedPreferences settings = activity.getSharedPreferences("setting", Context.MODE_PRIVATE);
            int storedStatusBarHeight = settings.getInt("StatusBarHeight", 0);

            if (storedStatusBarHeight > 0) {
                // assigned
                statusBarHeight = storedStatusBarHeight;
                return statusBarHeight;
            } else {

                // window top height
                statusBarHeight = measureWindowTop(activity);
            }

            if (statusBarHeight <= 0) {

                // android framework inside resources
                int resHeight = fetchStatusBarHeightFromResources(activity);

                if (resHeight > 0) {
                    // The resource and density results bypass the cache, so statusBarHeight stays
                    // non-positive and a later call resolves again.
                    return resHeight;
                }

                // guess by screen density
                return estimateStatusBarHeightByDensity(activity);
            }

            else {

                // commit writes synchronously, so the next readStoredStatusBarHeight sees the
                // value.
                settings.edit()
                        .putInt("StatusBarHeight", statusBarHeight)
                        .commit();
            }
        }

        return statusBarHeight;
    }

    private static int measureWindowTop(final Activity activity) {

        if (activity != null) {
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            return frame.top;
        }

        return 0;
    }

    /**
     * 从系统资源读取状态栏高度
     */
    private static int fetchStatusBarHeightFromResources(final Activity activity) {

        int statusBarHeight = 0;
        try {
            // Reads the resource id of the internal status_bar_height dimension by reflection and
            // converts it to pixels for this activity. Any failure is printed and leaves 0, which
            // makes resolveStatusBarHeight fall through to the density guess.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resourceID = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = activity.getResources().getDimensionPixelSize(
                    resourceID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return statusBarHeight;
    }

    /**
     * 通过屏幕密度猜测状态栏高度
     */
    public static int estimateStatusBarHeightByDensity(final Activity activity) {

        // Exact density buckets map to fixed pixel heights. Below low density gives the low value
        // and above extra-high gives the extra-high value. Anything else between them gets the
        // medium value: 213 dpi matches no case and yields 25, while 480 dpi yields 50.
        DisplayMetrics outMetrics = new DisplayMetrics();
        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getMetrics(outMetrics);

        switch (outMetrics.densityDpi) {

            case DisplayMetrics.DENSITY_LOW:
                return LDPI_HEIGHT;

            case DisplayMetrics.DENSITY_HIGH:
                return HDPI_HEIGHT;

            case DisplayMetrics.DENSITY_MEDIUM:
                return MDPI_HEIGHT;

            case DisplayMetrics.DENSITY_XHIGH:
                return XHDPI_HEIGHT;

            default:
                if (outMetrics.densityDpi < DisplayMetrics.DENSITY_LOW) {
                    return LDPI_HEIGHT;
                } else if (outMetrics.densityDpi > DisplayMetrics.DENSITY_XHIGH) {
                    return XHDPI_HEIGHT;
                } else {
                    return MDPI_HEIGHT;
                }
        }
    }

    /**
     * Receives the height in pixels, either during requestStatusBarHeight or later on the main
     * thread.
     */
    public static interface StatusBarHeightCallback {

        void onHeightLoaded(int height);
    }
}
