/*
 * WeChat payment channel registered under an ARouter path. pay parses the server's JSON into
 * WechatPayInfo, validates it and sends a PayReq through an IWXAPI created on first use, reporting
 * immediate problems to the callback. The final result arrives later from WeChat through
 * WechatPayActivity, which calls onResp to hand it to the stored callback.
 */
package com.fenberen.pay.wechat;

import static com.fenberen.pay.base.PayConstants.ERROR_CODE_ILLEGAL_ARGUMENT;
import static com.fenberen.pay.base.PayConstants.ERROR_CODE_NOT_INSTALLED;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.fenberen.pay.base.IPayCallback;
import com.fenberen.pay.base.IPayInstance;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

@Route(path = "/cd_pay_wechat/pay")
public class WechatPayInstance extends IPayInstance {

	private IWXAPI mWXApi;
	
    private IPayCallback mPayCallback = null;

    /**
     * 根据web返回内容完成支付<br>
     * @param resultInfo resultInfo
     */
    @Override
	public void pay(Activity activity, String resultInfo, IPayCallback callback) {
		// Stored before any check, so that both the early failures here and the later onResp reach
		// the same callback. A new pay call replaces one that is still pending.
		mPayCallback = callback;

		if (TextUtils.isEmpty(resultInfo)) {
			if (null != mPayCallback) {
				mPayCallback.failed(ERROR_CODE_ILLEGAL_ARGUMENT, "参数错误");
			}
			return;
		}

		// Content that is not valid JSON, or JSON that parses to null, is reported as illegal.
		WechatPayInfo payInfo;
		try {
			payInfo = JSON.parseObject(resultInfo, WechatPayInfo.class);
		} catch (JSONException e) {
			payInfo = null;
		}
        if (null == payInfo || payInfo.check()) {
			if (null != mPayCallback) {
				mPayCallback.failed(ERROR_CODE_ILLEGAL_ARGUMENT, "参数不合法");
			}
			return;
		}

		// Created once with the application context and registered with the first order's appId;
		// later calls reuse it without registering again.
		if (null == mWXApi) {
			IWXAPI api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), null);
			mWXApi = api;
			api.registerApp(payInfo.appId);
		}

		// minimum WeChat SDK level that supports payment
		if (mWXApi.isWXAppInstalled() && mWXApi.getWXAppSupportAPI() >= 570425345) {
			PayReq payReq = new PayReq();
			payReq.appId = payInfo.appId;
			payReq.partnerId = payInfo.partnerId;
			payReq.prepayId = payInfo.prePayId;
			payReq.packageValue= payInfo.Package;
			payReq.nonceStr = payInfo.nonceStr;
			payReq.timeStamp = payInfo.timestamp;
			payReq.sign = payInfo.sign;

			// This only dispatches the request; success, failure or cancel is delivered later
			// through onResp.
			mWXApi.sendReq(payReq);
		} else {
			if (null != mPayCallback) {
				mPayCallback.failed(ERROR_CODE_NOT_INSTALLED, "未安装微信或者微信版本太低");
			}
		}
    }


    public IWXAPI getWXApi () {
    	return mWXApi;
	}

	public void onResp (int errCode, String errMsg) {
		if (null != mPayCallback) {
			// 0 maps to success and -2 to cancel. Every other code, listed or not, maps to failed
			// with WeChat's code and message.
			switch (errCode) {
				case 0:
					mPayCallback.success();
					break;
				case -1:
				case -3:
				case -4:
				case -5:
				default:
					mPayCallback.failed(errCode, errMsg);
					break;
				case -2:
					mPayCallback.cancel();
					break;
			}
		}
		// Cleared so each pay call gets at most one result; any response after this is dropped.
		mPayCallback = null;
	}
	
}
