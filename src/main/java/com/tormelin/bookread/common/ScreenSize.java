/*
 * Holds a screen's pixel width, height and orientation flag, and can build one from the current
 * display metrics of the application context. The static helpers read fresh metrics on every call,
 * and equality compares only width and height, ignoring the landscape flag.
 */
package com.tormelin.bookread.common;

import android.util.DisplayMetrics;

import com.tormelin.bookread.LocalViewCacheManager;

/**
 * 描述:屏幕尺寸固定属性
 */
public class ScreenSize {

    public int width;
    public int height;
    public boolean landscape;

    public static final int LARGE_SCREEN_SIZE = 960;

    public ScreenSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public ScreenSize(boolean isLandscape, int width, int height) {
        this.landscape = isLandscape;
        this.width = width;
        this.height = height;
    }

    /**
     * @return 当前是横屏时返回屏幕有效宽度
     */
    public int getEffectiveWidth() {
        // In landscape the width is halved with a right shift, so 1920 gives 960 and an odd width
        // such as 1081 rounds down to 540.
        return landscape ? width >> 1 : width;
    }

    /**
     * @return 返回对角线长度
     */
    public double getDiagonal() {
        return Math.hypot(width, height);
    }

    public static ScreenSize currentScreen() {
        DisplayMetrics dm = LocalViewCacheManager.getContext().getResources().getDisplayMetrics();
        // Landscape means only that width exceeds height, so a square display counts as portrait.
        return new ScreenSize(dm.widthPixels > dm.heightPixels, dm.widthPixels, dm.heightPixels);
    }

    public static boolean isLargeScreen() {
        ScreenSize sz = currentScreen();
        // Uses the longer side, so 1080x1920 gives 1920 > 960 and counts as large in either
        // orientation, while a longest side of exactly 960 does not.
        return Math.max(sz.height, sz.width) > LARGE_SCREEN_SIZE;
    }

    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        if (o != null && o instanceof ScreenSize) {
            ScreenSize dp = (ScreenSize) o;
            equal = dp.width == this.width && dp.height == this.height;
        }
        return equal;
    }
}
