/*
 * Reports the space above the reader's content. No cut-out inset is ever reported (false and 0),
 * so the top height is just the status bar height.
 */
package com.tormelin.bookread.common;

import android.content.Context;

/**
 * Heights of the area above the reader's content: the status bar and, on notched screens, the
 * cut-out inset.
 */
public class ScreenMetrics {

    public static boolean hasTopInset() {
        return false;
    }

    public static int getTopInset(Context context) {
        return 0;
    }

    public static int getTopHeight(Context context) {
        return SystemBarUtils.getStatusBarHeight(context);
    }
}
