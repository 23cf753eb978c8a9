/*
 * Looks up the platform's status_bar_height dimension by name at call time.
 */
package com.tormelin.bookread.common;

import android.content.Context;

/**
 * System bar sizes.
 */
public class SystemBarUtils {

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier gives 0 when the name is not found, and the height is then reported as 0
        // pixels.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
