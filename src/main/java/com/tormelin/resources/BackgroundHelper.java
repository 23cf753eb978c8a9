/*
 * Sets a view's background and does nothing for a null view. setDrawable also sets the background,
 * not a compound drawable.
 */
package com.tormelin.resources;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

public class BackgroundHelper {

    public static void setViewBackground(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    public static void setDrawable(TextView view, Drawable drawable) {
        setViewBackground(view, drawable);
    }
}
