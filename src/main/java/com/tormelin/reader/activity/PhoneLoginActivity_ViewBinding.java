/*
 * ButterKnife view binding for PhoneLoginActivity. The constructor finds each required view in the
 * source hierarchy, stores it in the activity's fields, and wires the five clickable views to
 * onViewClicked through debouncing listeners. It keeps its own references to those clickable views
 * so unbind can detach their listeners and null every field it set. The views must be bound before
 * the activity reads these fields, and unbind may run only once.
 */
package com.tormelin.reader.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenberen.pay.base.R;

public class PhoneLoginActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value marks the binding as already released.
     */
    private PhoneLoginActivity target;

    /**
     * These views are kept only so unbind can remove the click listeners attached to them.
     */
    private View closeView;
    private View accountPasswordLoginView;
    private View confirmView;
    private View noReceiveView;
    private View getPhoneCodeView;

    @UiThread
    public PhoneLoginActivity_ViewBinding(PhoneLoginActivity target) {
        // With no explicit root, lookups search the window's whole decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PhoneLoginActivity_ViewBinding(final PhoneLoginActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws with this description if the id is absent, so a layout missing
        // one of these views fails at bind time rather than later through a null field.
        view = Utils.findRequiredView(source, R.id.close, "field 'close' and method 'onViewClicked'");
        // castView checks that the found view is an ImageView, matching the field's declared type.
        target.close = Utils.castView(view, R.id.close, "field 'close'", ImageView.class);
        closeView = view;
        // The debouncing listener ignores taps that repeat in quick succession, so a double tap
        // does not call onViewClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The ids from here on come from the app's R class, while close uses the base module's R
        // imported above.
        target.accountEt = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.account_et, "field 'accountEt'", EditText.class);
        target.accountRl = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.account_rl, "field 'accountRl'", RelativeLayout.class);
        target.newPwdEt = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.new_pwd_et, "field 'newPwdEt'", EditText.class);
        view = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.get_phone_code, "field 'getPhoneCode' and method 'onViewClicked'");
        target.getPhoneCode = Utils.castView(view, com.jr.changduxiaoshuo.R.id.get_phone_code, "field 'getPhoneCode'", TextView.class);
        getPhoneCodeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.account_password_login_tv, "field 'accountPasswordLoginTv' and method 'onViewClicked'");
        target.accountPasswordLoginTv = Utils.castView(view, com.jr.changduxiaoshuo.R.id.account_password_login_tv, "field 'accountPasswordLoginTv'", TextView.class);
        accountPasswordLoginView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.confirm_tv, "field 'confirmTv' and method 'onViewClicked'");
        target.confirmTv = Utils.castView(view, com.jr.changduxiaoshuo.R.id.confirm_tv, "field 'confirmTv'", TextView.class);
        confirmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.loginGroup = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.login_group, "field 'loginGroup'", FrameLayout.class);
        // no_receive_tv has no field on the activity and acts only as a click target, so only a
        // listener is attached.
        view = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.no_receive_tv, "method 'onViewClicked'");
        noReceiveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PhoneLoginActivity target = this.target;
        // A second call throws instead of touching references that were already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to views that are no longer in use.
        target.close = null;
        target.accountEt = null;
        target.accountRl = null;
        target.newPwdEt = null;
        target.getPhoneCode = null;
        target.accountPasswordLoginTv = null;
        target.confirmTv = null;
        target.loginGroup = null;

        // Each listener is removed before its view is dropped, so the view can no longer call back
        // into the activity.
        closeView.setOnClickListener(null);
        closeView = null;
        getPhoneCodeView.setOnClickListener(null);
        getPhoneCodeView = null;
        accountPasswordLoginView.setOnClickListener(null);
        accountPasswordLoginView = null;
        confirmView.setOnClickListener(null);
        confirmView = null;
        noReceiveView.setOnClickListener(null);
        noReceiveView = null;
    }
}
