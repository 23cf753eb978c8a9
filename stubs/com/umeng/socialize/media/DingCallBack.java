/*
 * Stand-in for Umeng Share's DingTalk callback activity (com.umeng.socialize.media.DingCallBack, Umeng Share
 * SDK, not served on Maven Central). The real one hands DingTalk's result intent to Umeng's share handler;
 * this plain stand-in takes the intent and closes, so the app's DDShareActivity compiles and runs.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class DingCallBack extends Activity {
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
}
