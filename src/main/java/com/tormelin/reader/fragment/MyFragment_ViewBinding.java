/*
 * Connects MyFragment's view fields to the views of its inflated layout, and later disconnects
 * them. The constructor looks up every field by resource id in the given root view and assigns it
 * straight into the fragment, so the layout must already be inflated when it runs. unbind nulls
 * the same fields and the stored fragment, and can succeed only once per binding; a second call
 * throws.
 */
package com.tormelin.reader.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.tormelin.commonlib.view.ScrollListenerView;
import com.tormelin.commonlib.view.UserHeadView;
import com.jr.changduxiaoshuo.R;

/**
 * Implements Unbinder, whose single method unbind releases what the constructor set.
 */
public class MyFragment_ViewBinding implements Unbinder {
    /**
     * The bound fragment. It stays set from construction until unbind and is null afterwards,
     * which is how unbind detects a repeated call.
     */
    private MyFragment target;

    /**
     * Must run on the UI thread. Each lookup throws at once if the id is missing from source or
     * the view found is not of the requested type, and the quoted field name appears in that
     * error. A layout edit that drops or retypes one of these views therefore fails here, not
     * later through a null field.
     */
    @UiThread
    public MyFragment_ViewBinding(MyFragment myFragment, View source) {
        this.target = myFragment;
        myFragment.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", UserHeadView.class);
        myFragment.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        myFragment.account = Utils.findRequiredViewAsType(source, R.id.account, "field 'account'", TextView.class);
        myFragment.money = Utils.findRequiredViewAsType(source, R.id.money, "field 'money'", TextView.class);
        myFragment.giftMoney = Utils.findRequiredViewAsType(source, R.id.gift_money, "field 'giftMoney'", TextView.class);
        myFragment.toSignTv = Utils.findRequiredViewAsType(source, R.id.to_sign, "field 'toSignTv'", TextView.class);
        myFragment.contactCountTv = Utils.findRequiredViewAsType(source, R.id.contact_count, "field 'contactCountTv'", TextView.class);
        myFragment.bindPhoneRl = Utils.findRequiredViewAsType(source, R.id.bind_phone, "field 'bindPhoneRl'", RelativeLayout.class);
        myFragment.bindEmailRl = Utils.findRequiredViewAsType(source, R.id.bind_email, "field 'bindEmailRl'", RelativeLayout.class);
        myFragment.resetPasswordRl = Utils.findRequiredViewAsType(source, R.id.reset_password, "field 'resetPasswordRl'", RelativeLayout.class);
        myFragment.helpRl = Utils.findRequiredViewAsType(source, R.id.help, "field 'helpRl'", RelativeLayout.class);
        myFragment.goToVip = Utils.findRequiredViewAsType(source, R.id.go_to_vip, "field 'goToVip'", ConstraintLayout.class);
        myFragment.vipTitle = Utils.findRequiredViewAsType(source, R.id.vip_title, "field 'vipTitle'", TextView.class);
        myFragment.vipTime = Utils.findRequiredViewAsType(source, R.id.vip_time, "field 'vipTime'", TextView.class);
        myFragment.vipSubTitle = Utils.findRequiredViewAsType(source, R.id.vip_sub_title, "field 'vipSubTitle'", TextView.class);
        // This id comes from the R class of com.fenberen.pay.base rather than the app's R, so a
        // view with that id must still sit inside this same layout.
        myFragment.scrollView = Utils.findRequiredViewAsType(source, com.fenberen.pay.base.R.id.main, "field 'scrollView'", ScrollListenerView.class);
        myFragment.moneyLl = Utils.findRequiredViewAsType(source, R.id.money_ll, "field 'moneyLl'", LinearLayout.class);
        myFragment.giftMoneyLl = Utils.findRequiredViewAsType(source, R.id.gift_money_ll, "field 'giftMoneyLl'", LinearLayout.class);
        myFragment.credit = Utils.findRequiredViewAsType(source, R.id.credit, "field 'credit'", TextView.class);
        myFragment.creditLl = Utils.findRequiredViewAsType(source, R.id.credit_ll, "field 'creditLl'", LinearLayout.class);
        myFragment.coupon = Utils.findRequiredViewAsType(source, R.id.coupon, "field 'coupon'", TextView.class);
        myFragment.couponRed = Utils.findRequiredViewAsType(source, R.id.coupon_red, "field 'couponRed'", TextView.class);
        myFragment.couponRl = Utils.findRequiredViewAsType(source, R.id.coupon_rl, "field 'couponRl'", RelativeLayout.class);
        myFragment.contactUsImg = Utils.findRequiredViewAsType(source, R.id.contact_us_img, "field 'contactUsImg'", ImageView.class);
        myFragment.contactUsRl = Utils.findRequiredViewAsType(source, R.id.contact_us_rl, "field 'contactUsRl'", RelativeLayout.class);
        myFragment.buyRecordImg = Utils.findRequiredViewAsType(source, R.id.buy_record_img, "field 'buyRecordImg'", ImageView.class);
        myFragment.buyRecordRl = Utils.findRequiredViewAsType(source, R.id.buy_record_rl, "field 'buyRecordRl'", RelativeLayout.class);
        myFragment.exchangeUsImg = Utils.findRequiredViewAsType(source, R.id.exchange_us_img, "field 'exchangeUsImg'", ImageView.class);
        myFragment.myExchangeRl = Utils.findRequiredViewAsType(source, R.id.my_exchange_rl, "field 'myExchangeRl'", RelativeLayout.class);
        myFragment.modelContact = Utils.findRequiredViewAsType(source, R.id.model_contact, "field 'modelContact'", LinearLayout.class);
        myFragment.modelCommon = Utils.findRequiredViewAsType(source, R.id.model_common, "field 'modelCommon'", LinearLayout.class);
        myFragment.rechargeTag = Utils.findRequiredViewAsType(source, R.id.recharge_tag, "field 'rechargeTag'", TextView.class);
        myFragment.rechargeTv = Utils.findRequiredViewAsType(source, R.id.recharge_tv, "field 'rechargeTv'", TextView.class);
        myFragment.convenientBanner = Utils.findRequiredViewAsType(source, R.id.convenientBanner, "field 'convenientBanner'", ConvenientBanner.class);
        // Looked up without a type check, so bannerGroup receives whatever View carries this id.
        myFragment.bannerGroup = Utils.findRequiredView(source, R.id.banner_group, "field 'bannerGroup'");
    }

    /**
     * Marked CallSuper, so a subclass that overrides unbind must call this version to get every
     * field released.
     */
    @Override
    @CallSuper
    public void unbind() {
        MyFragment myFragment = this.target;
        if (myFragment == null) {
            // Reached on a second unbind, since the first one left target null.
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Dropping the fragment reference lets the fragment be collected even if this binding
        // object is still held.
        this.target = null;
        // Every field bound in the constructor is nulled here, so the views can be collected after
        // unbind, and fragment code that reads these fields afterwards sees null. A field added to
        // the constructor needs a matching line in this list.
        myFragment.header = null;
        myFragment.name = null;
        myFragment.account = null;
        myFragment.money = null;
        myFragment.giftMoney = null;
        myFragment.toSignTv = null;
        myFragment.contactCountTv = null;
        myFragment.bindPhoneRl = null;
        myFragment.bindEmailRl = null;
        myFragment.resetPasswordRl = null;
        myFragment.helpRl = null;
        myFragment.goToVip = null;
        myFragment.vipTitle = null;
        myFragment.vipTime = null;
        myFragment.vipSubTitle = null;
        myFragment.scrollView = null;
        myFragment.moneyLl = null;
        myFragment.giftMoneyLl = null;
        myFragment.credit = null;
        myFragment.creditLl = null;
        myFragment.coupon = null;
        myFragment.couponRed = null;
        myFragment.couponRl = null;
        myFragment.contactUsImg = null;
        myFragment.contactUsRl = null;
        myFragment.buyRecordImg = null;
        myFragment.buyRecordRl = null;
        myFragment.exchangeUsImg = null;
        myFragment.myExchangeRl = null;
        myFragment.modelContact = null;
        myFragment.modelCommon = null;
        myFragment.rechargeTag = null;
        myFragment.rechargeTv = null;
        myFragment.convenientBanner = null;
        myFragment.bannerGroup = null;
    }
}
