/*
 * init registers lifecycle callbacks on the Application, and only onActivityResumed does any work.
 * Each time a BaseViewModelActivity comes to the foreground, it calls
 * PrivacyAlertDialog.uploadPrivacyChoice with that activity. The upload is therefore attempted on
 * every resume, not once, and other activity types are ignored.
 */
package com.tormelin.reader.init;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.reader.dialog.PrivacyAlertDialog;

/**
 * Last step of the start: once a screen is up, the privacy choice made in PrivacyAlertDialog
 * is sent to the server (action 40078); the upload keeps the choice until the server accepts it.
 */
public class AppStartup {

    /**
     * Meant to run once per process: each call adds another set of callbacks, so a second call
     * makes every resume attempt the upload twice.
     */
    public static void init(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (activity instanceof BaseViewModelActivity) {
                    PrivacyAlertDialog.uploadPrivacyChoice((BaseViewModelActivity) activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
