/*
 * Shows short messages through one shared Toast, created lazily from the application context and
 * reused for every later message.
 */
package com.tormelin.advertise.toutiao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public final class ToastUtil {

    private static Toast toast;

    public static void showToast(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * Duration and text are set on the shared instance on each call, and String.valueOf turns a
     * null msg into "null". When no toast exists, the message is logged instead.
     */
    public static void showToast(Context context, String msg, int duration) {
        Toast toast = getToast(context);
        if (toast != null) {
            toast.setDuration(duration);
            toast.setText(String.valueOf(msg));
            toast.show();
        } else {
            Log.i("TToast", "toast msg: " + msg);
        }
    }

    @SuppressLint("ShowToast")
    private static Toast getToast(Context context) {
        // A null context cannot create a toast, so whatever instance already exists is returned,
        // possibly null.
        if (context == null) {
            return toast;
        } else {
            if (toast == null) {
                // Checked again under the class lock so that concurrent first calls create only
                // one Toast.
                synchronized (ToastUtil.class) {
                    if (toast == null) {
                        toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
                    }
                }

            }
            return toast;
        }
    }
}
