/*
 * Binds CoinFragment's view fields to views found in the source layout and routes pay_google and
 * pay_web clicks to onViewClicked through debouncing listeners. unbind clears every field and
 * listener and can succeed only once. A second call throws IllegalStateException.
 */
package com.tormelin.reader.pay.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tormelin.commonlib.view.CountdownView;
import com.jr.changduxiaoshuo.R;

public class CoinFragment_ViewBinding implements Unbinder {
    private CoinFragment fragment;
    private View payGoogleView;
    private View payWebView;

    @UiThread
    public CoinFragment_ViewBinding(final CoinFragment fragment, View source) {
        this.fragment = fragment;

        // findRequiredView and findRequiredViewAsType fail at bind time when an id is missing or
        // the view has the wrong type, so the fragment never sees null fields after binding.
        fragment.rechargeList = Utils.findRequiredViewAsType(source, R.id.recharge_list, "field 'rechargeList'", RecyclerView.class);
        fragment.timeCountdown = Utils.findRequiredViewAsType(source, R.id.time_countdown,"field 'timeCountdown'", CountdownView.class);
        fragment.countdownGroup = Utils.findRequiredView(source,R.id.countdown_group,"field 'countdownGroup'");
        fragment.chargeTipTv = Utils.findRequiredViewAsType(source,R.id.charge_tip_tv,"field 'chargeTipTv'",TextView.class);
        fragment.panel_pay_google = Utils.findRequiredView(source,R.id.panel_pay_google, "field 'panel_pay_google'");
        fragment.pay_google = Utils.findRequiredView(source, R.id.pay_google,"field 'pay_google' and method 'onViewClicked'");
        // The clickable views are kept in their own fields so unbind can detach their listeners
        // after the fragment's fields are nulled.
        payGoogleView = fragment.pay_google;
        payGoogleView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                fragment.onViewClicked(view);
            }
        });
        fragment.pay_web = Utils.findRequiredView(source,R.id.pay_web, "field 'pay_web' and method 'onViewClicked'");
        payWebView = fragment.pay_web;
        payWebView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                fragment.onViewClicked(view);
            }
        });
        fragment.pay_web_extra = Utils.findRequiredView(source,R.id.pay_web_extra,"field 'pay_web_extra'");
    }

    @CallSuper
    @Override
    public void unbind() {
        CoinFragment fragment = this.fragment;
        if(fragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Clearing the fragment reference first is what makes a repeated unbind hit the
        // IllegalStateException above.
        this.fragment = null;
        fragment.rechargeList = null;
        fragment.timeCountdown = null;
        fragment.countdownGroup = null;
        fragment.chargeTipTv = null;
        fragment.panel_pay_google = null;
        fragment.pay_google = null;
        fragment.pay_web = null;
        fragment.pay_web_extra = null;

        // Removing the listeners drops their references to the fragment.
        payGoogleView.setOnClickListener(null);
        payGoogleView = null;
        payWebView.setOnClickListener(null);
        payWebView = null;
    }
}
