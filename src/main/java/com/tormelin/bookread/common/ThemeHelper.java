/*
 * Sets a view's background in one call and ignores a null view, so callers need not check the view
 * first.
 */
package com.tormelin.bookread.common;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Theme helpers for reader views.
 */
public class ThemeHelper {

    /** Sets the view's background; null removes it so the page colour shows through. */
    public static void applyBackground(View view, Drawable background) {
        if (view != null) {
            view.setBackground(background);
        }
    }
}
