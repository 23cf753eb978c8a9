/*
 * Offline screen for BaseActivity's network check. A tap closes it only once the network is back.
 * Every finish reports RESULT_OK if connected, otherwise RESULT_CANCELED, and the caller's
 * onActivityResult then retries or closes itself. start launches it for a result with
 * netErrorRequestCode.
 */
package com.tormelin.commonlib.common;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.tormelin.commonlib.R;
import com.tormelin.commonlib.net.NetworkUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class NetErrorActivity extends BaseViewModelActivity {

    /**
     * BaseActivity compares against this same field, so both sides always agree on the request
     * code.
     */
    public static int netErrorRequestCode = 10101;

    @Override
    public int getLayoutId() {
        return R.layout.act_net_error_layout;
    }

    @Override
    public void initViews() {
        findViewById(R.id.main).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // While offline, a tap does nothing except the click tracking.
                if (NetworkUtils.isConnected()) {
                    finish();
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }



    @Override
    public void finish() 
    {
        // Back presses also go through finish, so the result always reflects connectivity at the
        // moment of closing.
        if (NetworkUtils.isConnected()) 
        {
            setResult(Activity.RESULT_OK);
        }
        else
        {
            setResult(Activity.RESULT_CANCELED);
        }
    	super.finish();
        // Passing zero for both animations removes the close transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected boolean shouldCheckNetwork() {
        // Keeps this screen from launching another copy of itself.
        return false;
    }

    public static void start(Activity activity)
    {
        Intent intent = new Intent(activity, NetErrorActivity.class);
        activity.startActivityForResult(intent, netErrorRequestCode);
    }
}
