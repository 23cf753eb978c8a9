/*
 * Creates one ChangduShareApi on first use, copying the QQ and WeChat keys from AppConfig into
 * ShareConfig before calling init with the application context; later calls return the same
 * instance and ignore their context.
 */
package com.tormelin.reader.share;

import android.content.Context;

import com.tormelin.commonlib.AppConfig;
import com.tormelin.share.ChangduShareApi;
import com.tormelin.share.ShareApi;
import com.tormelin.share.ShareConfig;

public class ShareManager {
	public static ChangduShareApi shareApi = null;
	
	private ShareManager(){

	}
	
	public static ChangduShareApi getShareApi(Context context) {
		if(shareApi==null){
			shareApi = new ChangduShareApi();
			ShareConfig.qqAppId = AppConfig.qqAppId;
			ShareConfig.qqAppSecret = AppConfig.qqAppSecret;
			ShareConfig.wxAppId = AppConfig.wxAppId;
			ShareConfig.wxAppSecret = AppConfig.wxAppSecret;
			shareApi.init(context.getApplicationContext());
		}
		return shareApi;
	}
	
	/**
	 * 检查分享功能是否可用
	 * @return 是否可用
	 */
	public static boolean isShareAvailable() {
		// Uses AppConfig.appContext, so that field must be set before this call if it is the one
		// that creates the instance.
		return getShareApi(AppConfig.appContext).hasShareImpl();
	}
	
	public static boolean isShareReady() {
        return isShareAvailable();
    }
    
    public static ShareApi getShareInterface(Context context) {
        return getShareApi(context);
    }
}
