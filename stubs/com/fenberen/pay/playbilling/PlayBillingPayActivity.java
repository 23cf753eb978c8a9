package com.fenberen.pay.playbilling;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.fenberen.pay.base.GoogleRechargeObservable;
import com.fenberen.pay.base.PayManager;

import java.util.UUID;

/**
 * Stand-in for the Google Play Billing pay screen of the missing billing module (route
 * /cd_pay_play_billing/pay). It asks PlayBilling for the purchase of the item; a PAID answer
 * records the order (action 1022) and notifies GoogleRechargeObservable, an UNPAID one (the
 * default) only closes the screen.
 */
@Route(path = "/cd_pay_play_billing/pay")
public class PlayBillingPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String itemId = getIntent().getStringExtra("itemId");
        String couponId = getIntent().getStringExtra("couponId");
        if (PlayBilling.purchase(itemId) == PlayBilling.PAID) {
            PayManager.commitGoogleOrderRecord(itemId + "|" + UUID.randomUUID(), couponId);
            GoogleRechargeObservable.getInstance().notifyGoogleRechargeSuccess();
        }
        finish();
    }
}
