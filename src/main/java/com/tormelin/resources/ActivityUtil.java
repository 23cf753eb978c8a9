/*
 * Static pass-throughs to ActivityFinder.findActivity for a context or a view.
 * getActivity(Context) and findActivity(Context) make the same call.
 */
package com.tormelin.resources;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.tormelin.ActivityFinder;

public class ActivityUtil {

    public static Activity getActivity(Context context) {
        return ActivityFinder.findActivity(context);
    }

    public static Activity getActivity(View view) {
        return ActivityFinder.findActivity(view);
    }

    public static Activity findActivity(Context context) {
        return ActivityFinder.findActivity(context);
    }
}
