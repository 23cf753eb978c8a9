/*
 * Runs a BaseActivity subclass under Robolectric to check its loading dialog and its offline
 * handling. setConnected fakes the ConnectivityManager's active network, which CheckedActivity
 * consults on creation because it turns the network check on. When offline, the activity starts
 * NetErrorActivity. NetErrorActivity's main view finishes with RESULT_OK only once the network is
 * back, and that result, delivered to the first activity, calls its retry hook.
 */
package com.tormelin.commonlib.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** BaseActivity's shared loading dialog and its round trip through NetErrorActivity when offline. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Turns the network check on and records whether the retry hook ran; it is public static so
     * Robolectric can build it as an activity.
     */
    public static class CheckedActivity extends BaseActivity {
        boolean retried;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so it is in place when BaseActivity creates
            // its views.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected boolean shouldCheckNetwork() {
            return true;
        }

        @Override
        protected void onNetErrorRetry() {
            // Read by the offline test after the OK result is delivered; it stays false until
            // onNetErrorRetry runs.
            retried = true;
        }
    }

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // AppConfig.appContext is static, so it is pointed at the current Robolectric application
        // before every test.
        AppConfig.appContext = context;
    }

    private void setConnected(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected installs a Wi-Fi NetworkInfo in the CONNECTED state. Disconnected sets no
        // active network at all (null), rather than a disconnected one.
        shadowOf(cm).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    @Test
    public void loadingDialogShowsAndDismisses() {
        setConnected(true);
        CheckedActivity activity = Robolectric.buildActivity(CheckedActivity.class).setup().get();
        activity.showLoading("");
        // The dialog is shown through the main looper, so the looper is idled before the check.
        // dismissLoading is then asserted at once, with no idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isLoadingShowing());
        activity.dismissLoading();
        assertFalse(activity.isLoadingShowing());
    }

    @Test
    public void offlineStartOpensNetErrorAndRetriesWhenBack() {
        setConnected(false);
        CheckedActivity activity = Robolectric.buildActivity(CheckedActivity.class).setup().get();
        // Creation alone, while offline, must have started NetErrorActivity; its Intent is reused
        // below to build that activity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NetErrorActivity.class.getName(), started.getComponent().getClassName());

        NetErrorActivity netError = Robolectric.buildActivity(NetErrorActivity.class, started).setup().get();
        // Still offline, so the click leaves NetErrorActivity open.
        netError.findViewById(R.id.main).performClick();
        assertFalse(netError.isFinishing());

        setConnected(true);
        netError.findViewById(R.id.main).performClick();
        assertTrue(netError.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(netError).getResultCode());

        // The OK result is handed to the first activity for the same Intent it started, and that
        // is what triggers onNetErrorRetry.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
        assertTrue(activity.retried);
    }
}
