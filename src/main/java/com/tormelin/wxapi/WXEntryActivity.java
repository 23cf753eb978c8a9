/*
 * Extends the umeng WeChat callback activity and only logs an error-level message each time it
 * resumes.
 */
package com.tormelin.wxapi;

import android.util.Log;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
	
    @Override  
    protected void onResume() {
    	Log.e("WXEntryActivity", "==============================WXEntryActivity");
        super.onResume();  
    }  
}
