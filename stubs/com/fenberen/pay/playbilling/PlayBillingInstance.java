package com.fenberen.pay.playbilling;

import android.app.Activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.fenberen.pay.base.IPayCallback;
import com.fenberen.pay.base.IPayInstance;
import com.fenberen.pay.base.PayConstants;

/**
 * Stand-in for the billing module's init-and-commit provider (route
 * /cd_pay_play_billing/handle_init_and_commit): with no paid purchases there is nothing to
 * consume; a direct pay asks PlayBilling and reports its answer.
 */
@Route(path = "/cd_pay_play_billing/handle_init_and_commit")
public class PlayBillingInstance extends IPayInstance {

    @Override
    public void pay(Activity activity, String orderNumber, IPayCallback callback) {
        if (PlayBilling.purchase(orderNumber) == PlayBilling.PAID) {
            callback.success();
        } else {
            callback.failed(PayConstants.ERROR_CODE_NOT_SUPPORT, "unpaid");
        }
    }
}
