/*
 * Holds the last registered view statically behind a weak reference, so registering does not keep
 * the view alive.
 */
package com.tormelin.bookread.common;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Keeps the reader's current text view, for code that must redraw it from outside.
 */
public class ViewRegistry {
    private static WeakReference<View> current;

    public static void register(View view) {
        // Each call replaces the earlier view. getCurrent returns null before any registration and
        // after the view is collected.
        current = new WeakReference<View>(view);
    }

    public static View getCurrent() {
        return current == null ? null : current.get();
    }
}
