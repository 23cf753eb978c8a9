/*
 * Walks the base-context chain of a context, or of a view's context, until an Activity turns up,
 * and returns null when none does.
 */
package com.tormelin;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

/**
 * Finds the activity behind a context or a view, unwrapping context wrappers.
 */
public class ActivityFinder {

    public static Activity findActivity(Context context) {
        // Activity is checked before unwrapping because an Activity is itself a ContextWrapper;
        // the loop ends at the first context that is not a wrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        // Also reached for a null context, because instanceof is false for null.
        return null;
    }

    public static Activity findActivity(View view) {
        return view == null ? null : findActivity(view.getContext());
    }
}
