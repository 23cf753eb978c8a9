/*
 * Creates NotificationCompat builders that use the app's package name as the notification channel
 * id.
 */
package com.tormelin.commonlib;

import android.content.Context;

import androidx.core.app.NotificationCompat;

public class NotificationHelper {
    public static NotificationCompat.Builder createBuilder(Context context) {
        return new NotificationCompat.Builder(context, context.getPackageName());
    }
}
