package com.fenberen.pay.alipay;

import android.app.Activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.fenberen.pay.base.IPayCallback;
import com.fenberen.pay.base.IPayInstance;
import com.fenberen.pay.base.PayConstants;
import com.fenberen.pay.playbilling.PlayBilling;

/**
 * Stand-in for the missing Alipay pay module (route /cd_pay_alipay/pay): no Alipay app is
 * called; the order answers UNPAID (the PlayBilling answer, which only a test may change).
 */
@Route(path = "/cd_pay_alipay/pay")
public class AlipayInstance extends IPayInstance {

    @Override
    public void pay(Activity activity, String orderInfo, IPayCallback callback) {
        if (callback == null) {
            return;
        }
        if (PlayBilling.purchase(orderInfo) == PlayBilling.PAID) {
            callback.success();
        } else {
            callback.failed(PayConstants.ERROR_CODE_NOT_INSTALLED, "unpaid");
        }
    }
}
