/*
 * Receives the intents WeChat sends back to the app and routes the payment result to the
 * WechatPayInstance found at the ARouter path, then closes itself. The lookup must yield the same
 * instance that ran pay, since that object holds the registered IWXAPI and the pending callback.
 */
package com.fenberen.pay.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WechatPayActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleWechatIntent(getIntent());
	}

	private void handleWechatIntent (Intent intent) {
		Object instance = ARouter.getInstance().build("/cd_pay_wechat/pay").navigation();
		if (instance instanceof WechatPayInstance) {
			IWXAPI api =  ((WechatPayInstance)instance).getWXApi();
			if (null != api) {
				// Dispatches the intent to this activity's onReq or onResp.
				api.handleIntent(intent, this);
			}
		}
		// Finishes even when no instance or API is found, so the activity never stays open.
		finish();
	}

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * 处理支付结果
     * @param resp {@link BaseResp}
     */
    @Override
    public void onResp(BaseResp resp) {
		// Only payment responses are forwarded; any other response type just closes the activity.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			Object instance = ARouter.getInstance().build("/cd_pay_wechat/pay").navigation();
			if (instance instanceof WechatPayInstance) {
				((WechatPayInstance)instance).onResp(resp.errCode, resp.errStr);
			}

		}
		finish();
    }

}
