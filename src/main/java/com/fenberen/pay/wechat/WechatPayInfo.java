/*
 * Holds the WeChat payment fields that WechatPayInstance parses from server JSON.
 */
package com.fenberen.pay.wechat;

import android.text.TextUtils;

public class WechatPayInfo {

	public String orderNumber;

    public String appId;
    public String partnerId;
    public String prePayId;
    public String Package;
    public String nonceStr;
    public String timestamp;
    public String sign;

    /**
     * Returns true when any of the seven request fields is null or empty, which the caller treats
     * as unusable info. orderNumber is not checked.
     */
    public boolean check () {
    	if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(partnerId) || TextUtils.isEmpty(prePayId) || TextUtils.isEmpty(Package)
				|| TextUtils.isEmpty(nonceStr) || TextUtils.isEmpty(timestamp) || TextUtils.isEmpty(sign)) {
    		return true;
		}
    	return false;
	}

}
