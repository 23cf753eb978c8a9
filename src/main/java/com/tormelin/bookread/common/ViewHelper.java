/*
 * Gives a view a match-parent width and a wrap-content height, but only when it has no layout
 * params yet; params that are already set are left untouched.
 */
package com.tormelin.bookread.common;

import android.view.View;
import android.view.ViewGroup;

/**
 * Prepares a view that a page element hosts: full width, its own height.
 */
public class ViewHelper {

    public static <T extends View> void setupView(T view) {
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
