/*
 * Sets view backgrounds and ignores null views; the four drawable setters all route through
 * setBackground, so a change there reaches every caller.
 */
package com.tormelin.commonlib.view;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Background setters for views.
 */
public class ViewUtils {

    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            // A null drawable removes the background.
            view.setBackground(drawable);
        }
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        setBackground(view, drawable);
    }

    public static void setViewBackground(View view, Drawable drawable) {
        setBackground(view, drawable);
    }

    public static void applyDrawable(View view, Drawable drawable) {
        setBackground(view, drawable);
    }

    public static void setBackgroundRes(View view, int resId) {
        if (view != null) {
            // A resource id of 0 clears the background instead of loading a drawable.
            view.setBackgroundResource(resId);
        }
    }
}
