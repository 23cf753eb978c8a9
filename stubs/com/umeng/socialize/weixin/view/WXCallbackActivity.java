/*
 * Stand-in for Umeng Share's WeChat callback activity (com.umeng.socialize.weixin.view.WXCallbackActivity,
 * Umeng Share SDK, not served on Maven Central). The real one hands WeChat's result intent to Umeng's share
 * handler; this plain stand-in takes the intent and closes, so the app's WXEntryActivity compiles and runs.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
