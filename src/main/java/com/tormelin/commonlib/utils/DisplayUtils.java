/*
 * Converts between px, dp and sp with the display metrics and reports the screen size in pixels.
 * Most methods read AppConfig.appContext, so it must be set first; only pxToSp takes its own
 * context, and only dipToPx checks for a null context.
 */
package com.tormelin.commonlib.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.tormelin.commonlib.AppConfig;

public class DisplayUtils {

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int pxToDp(float pxValue) {
        final float scale = AppConfig.appContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest integer, e.g. 50 px
        // at density 3.0 gives 16.67 + 0.5 = 17.17, cast to 17.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(float dpValue) {
        final float scale = AppConfig.appContext.getResources().getDisplayMetrics().density;
        // e.g. 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, cast to 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dpToPxAlt(float dpValue) {
        final float scale = AppConfig.appContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
     */
    public static int pxToSp(Context ctx, float pxValue) {
        final float scaledDensity = ctx.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / scaledDensity + 0.5f);
    }

    public static float applyDimension(int unit, float value) {
        DisplayMetrics metrics = AppConfig.appContext.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(unit, value, metrics);
    }

    /**
     * Without a context the input is returned unchanged, as if the density were 1.
     */
    public static float dipToPx(float dip) {
        if (AppConfig.appContext != null) {
            DisplayMetrics metrics = AppConfig.appContext.getResources().getDisplayMetrics();
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics);
        }
        return dip;
    }

    public static int dipToPxRounded(float dip) {
        // e.g. 1.5 dp at density 3.0 gives 4.5, plus 0.5 is 5.0, cast to 5.
        return (int) (dipToPx(dip) + 0.5f);
    }

    public static int getScreenWidth() {
        DisplayMetrics metrics = AppConfig.appContext.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight() {
        DisplayMetrics metrics = AppConfig.appContext.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
