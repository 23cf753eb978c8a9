/*
 * Hosts a three-tab recharge screen where each tab shows a PayBaseFragment, and turns the selected
 * tab's pay parameters into an order. A tab click records selectedTab, swaps in that tab's
 * fragment and refreshes the pay buttons. Each fragment is created once and then reused from
 * fragmentCache, keyed by title. The wx_pay and ali_pay buttons create an order through PayManager
 * and wait on OrderObservable; the result goes to a routed payment module, which reports back
 * through success, failed or cancel. The pay_way_google view navigates to a billing route and
 * waits on GoogleRechargeObservable, and a success schedules a PayViewModel reload 3.5 seconds
 * later.
 */
package com.tormelin.reader.pay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.fenberen.pay.base.GoogleRechargeObservable;
import com.fenberen.pay.base.IPayCallback;
import com.fenberen.pay.base.IPayInstance;
import com.fenberen.pay.base.OrderObservable;
import com.fenberen.pay.base.PayConfigs;
import com.fenberen.pay.base.PayManager;
import com.fenberen.pay.base.R;
import com.fenberen.pay.base.data.PayCreateOrderResult;
import com.fenberen.pay.base.data.PayParameterData;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.utils.CommonPrefs;
import com.tormelin.reader.pay.viewmodel.PayViewModel;
import com.tormelin.reader.pay.fragment.CoinFragment;
import com.tormelin.reader.pay.fragment.PayBaseFragment;
import com.tormelin.reader.pay.fragment.SignCardFragment;
import com.tormelin.reader.pay.fragment.VipCardFragment;
import com.tormelin.reader.view.tab.ScaleTransitionPagerTitleView;
import com.tormelin.reader.view.widget.DrawablePagerIndicator;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class RechargeActivity extends BaseViewModelActivity implements IPayCallback, Observer {
    /**
     * Used as the intent extra key and again as the argument key when createFragment passes the
     * coupon amount on to CoinFragment.
     */
    public static String couponMoneyExtra = "coupon_money";
    private static int defaultPageSize = 7;
    @BindView(R.id.navigationBar)
    NavigationBar navigationBar;
    @BindView(com.jr.changduxiaoshuo.R.id.wx_pay)
    View wxPay;
    @BindView(com.jr.changduxiaoshuo.R.id.ali_pay)
    View aliPay;
    @BindView(com.jr.changduxiaoshuo.R.id.pay_way_inland)
    LinearLayout payWayInland;
    @BindView(com.jr.changduxiaoshuo.R.id.pay_way_google)
    LinearLayout payWayGoogle;
    @BindView(com.jr.changduxiaoshuo.R.id.google_pay)
    View googlePay;
    @BindView(com.jr.changduxiaoshuo.R.id.recharge_tab)
    MagicIndicator chargeTab;
    /**
     * Array order fixes the indexes that selectedTab and the click listeners use. The titles are
     * also the fragmentCache keys and are compared again in createFragment, switchFragment and
     * onActivityResult, so these strings must stay in step.
     */
    private String[] tabTitles = {ResourceUtils.getString(R.string.recharge_type_coin), ResourceUtils.getString(R.string.recharge_type_card),
            ResourceUtils.getString(R.string.coinshop_tab_button_3)};
    private CommonNavigator commonNavigator;
    private FragmentManager fragmentManager;
    private boolean googlePaying = false;
    /**
     * Holds each tab's fragment by title, so a tab is built at most once per activity and later
     * clicks reuse the same instance with its state.
     */
    private HashMap<String, PayBaseFragment> fragmentCache = new HashMap<>();
    /**
     * Index into tabTitles of the tab whose fragment supplies pay parameters; it starts at 0 to
     * match the first tab that setupMagicIndicator shows.
     */
    private int selectedTab = 0;

    @Override
    public int getLayoutId() {
        return com.jr.changduxiaoshuo.R.layout.act_charge_layout_new;
    }

    @Override
    public void initViews() {
        // Must be set before setupMagicIndicator, because that method shows the first tab at once
        // through switchFragment.
        fragmentManager = getSupportFragmentManager();
        showLoadingIfNeeded();
        setupMagicIndicator();

        // With the use_google flag set, the pay_way_inland row is hidden; switchFragment decides
        // the Google row's visibility on its own.
        if (ResourceUtils.getBoolean2(R.bool.use_google)) {
            payWayInland.setVisibility(View.GONE);
        } else {
            payWayInland.setVisibility(View.VISIBLE);
        }
        initAndConsumeOrder();
    }

    private void setupMagicIndicator() {
        commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the titles evenly across the width instead of letting them scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setLeftPadding(0);
        commonNavigator.setRightPadding(0);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public IPagerIndicator getIndicator(Context context) {
                DrawablePagerIndicator ret = new DrawablePagerIndicator(context);
                ret.setMode(3);
                ret.setDrawableRes(com.jr.changduxiaoshuo.R.drawable.tab_select_indicator);
                return ret;
            }

            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ScaleTransitionPagerTitleView ret = new ScaleTransitionPagerTitleView(context);
                ret.setNormalColor(ResourceUtils.getColor(R.color.uniform_text_21));
                ret.setSelectedColor(ResourceUtils.getColor(R.color.uniform_text_1));
                ret.setText(tabTitles[index]);
                ret.getPaint().setFakeBoldText(true);
                ret.setTextSize(14);
                ret.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        // No pager drives this indicator, so a click feeds onPageSelected and
                        // onPageScrolled by hand to move the highlight. selectedTab is set first
                        // because updatePayButtons reads the fragment for that index.
                        selectedTab = index;
                        chargeTab.onPageSelected(index);
                        chargeTab.onPageScrolled(index, 0, 0);
                        showTabFragment(tabTitles[index]);
                        updatePayButtons();
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
                return ret;
            }
        });

        chargeTab.setNavigator(commonNavigator);
        // Shows the first tab directly, because no click fires for the initial selection.
        showTabFragment(tabTitles[0]);
    }

    /**
     * Looks up the billing module by its ARouter path. Returns true whenever that path yields an
     * IPayInstance, even if no consume was needed; returns false if it does not, or if any
     * Throwable is thrown. orderConsume runs only when PayViewModel reports isNeedRefresh.
     */
    public boolean initAndConsumeOrder() {
        boolean ret = false;
        try {
            Object payObj = ARouter.getInstance().build("/cd_pay_play_billing/handle_init_and_commit").navigation();
            if (payObj instanceof IPayInstance) {
                PayViewModel payViewModel = getViewModel(PayViewModel.class);
                boolean isNeededRefresh = payViewModel.isNeedRefresh();
                if (isNeededRefresh) {
                    IPayInstance payInstance = (IPayInstance) payObj;
                    payInstance.orderConsume();
                }
                ret = true;
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns false only when createFragment gives null (unknown title or a failed instantiation);
     * the shown content is then left unchanged and nothing is cached.
     */
    private boolean showTabFragment(String title) {
        PayBaseFragment fragment = getFragment(title);
        if (fragment == null) {
            fragment = createFragment(title);
            if (fragment != null) {
                switchFragment(fragment, title);
                fragmentCache.put(title, fragment);
                return true;
            }
        } else {
            switchFragment(fragment, title);
            return true;
        }
        return false;
    }

    private void switchFragment(PayBaseFragment fragment, String title) {
        // replace swaps whatever is in content_group. commitAllowingStateLoss lets the switch go
        // through even after state was saved, and such a change may be lost on restore. Each
        // switch is also pushed on the back stack.
        FragmentTransaction ft = fragmentManager.beginTransaction().replace(com.jr.changduxiaoshuo.R.id.content_group, fragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
        // The coin tab never offers Google Play billing
        if (title.equals(ResourceUtils.getString(R.string.recharge_type_coin))) {
            payWayGoogle.setVisibility(View.GONE);
        } else {
            payWayGoogle.setVisibility(ResourceUtils.getBoolean2(R.bool.use_google) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Matches the title against the three tab strings, ignoring case, and returns null for an
     * empty or unmatched title. Only the coin fragment gets arguments: the coupon_money extra from
     * the launching intent, which is null when the screen was opened through start().
     */
    private PayBaseFragment createFragment(String title) {
        if (!TextUtils.isEmpty(title)) {
            if (title.equalsIgnoreCase(ResourceUtils.getString(R.string.recharge_type_coin))) {
                try {
                    Bundle data = new Bundle();
                    data.putString(couponMoneyExtra, getIntent().getStringExtra(couponMoneyExtra));
                    Fragment fragment = CoinFragment.instantiate(this, CoinFragment.class.getCanonicalName(), data);
                    if (fragment instanceof PayBaseFragment) {
                        return (PayBaseFragment) fragment;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else if (title.equalsIgnoreCase(ResourceUtils.getString(R.string.recharge_type_card))) {
                Fragment fragment = SignCardFragment.instantiate(this, SignCardFragment.class.getCanonicalName());
                if (fragment instanceof PayBaseFragment) {
                    return (PayBaseFragment) fragment;
                }
            } else if (title.equalsIgnoreCase(ResourceUtils.getString(R.string.coinshop_tab_button_3))) {
                Fragment fragment = VipCardFragment.instantiate(this, VipCardFragment.class.getCanonicalName());
                if (fragment instanceof PayBaseFragment) {
                    return (PayBaseFragment) fragment;
                }
            }
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public PayBaseFragment getFragment(String title) {
        return fragmentCache.get(title);
    }

    /**
     * needMsg goes straight to the fragment's buildPayParameter: updatePayButtons passes false,
     * and the pay buttons pass true through getCurrentPayParameter. Returns null when the selected
     * tab's fragment is not yet cached.
     */
    private PayParameterData getPayParameter(boolean needMsg) {
        PayParameterData ret = null;
        PayBaseFragment fragment = getFragment(tabTitles[selectedTab]);
        if (fragment != null) {
            ret = fragment.buildPayParameter(needMsg);
        }
        return ret;
    }

    private PayParameterData getCurrentPayParameter() {
        PayParameterData ret = null;
        ret = getPayParameter(true);

        return ret;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @OnClick({com.jr.changduxiaoshuo.R.id.wx_pay, com.jr.changduxiaoshuo.R.id.ali_pay, com.jr.changduxiaoshuo.R.id.pay_way_google})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case com.jr.changduxiaoshuo.R.id.wx_pay:
            case com.jr.changduxiaoshuo.R.id.ali_pay:
                // For example, wx_pay sets code type 14 and ali_pay sets 3; the matching channel
                // is then looked up with -1 as the second argument.
                int payCodeType = 0;
                if (view.getId() == com.jr.changduxiaoshuo.R.id.wx_pay) {
                    payCodeType = 14;
                } else if (view.getId() == com.jr.changduxiaoshuo.R.id.ali_pay) {
                    payCodeType = 3;
                }
                PayConfigs.Channel payChannel = PayManager.getInstance().getPayChannelItemByPayCodeType(payCodeType, -1);
                PayParameterData payParameterData = getCurrentPayParameter();
                // The order is created only when a channel exists, the current tab gives pay
                // parameters, and payMoney is non-empty; the chosen code type is stored in
                // CommonPrefs first.
                if (payChannel != null && payParameterData != null && !TextUtils.isEmpty(payParameterData.payMoney)) {
                    CommonPrefs.setPayType(payCodeType);
                    PayManager.getInstance().createOrder(payCodeType, payChannel.PayType, payChannel.PayId, "", payParameterData);
                }
                // update removes this observer on the first OrderObservable notification, and
                // onDestroy removes it if none arrives.
                OrderObservable.getInstance().addObserver(this);
                break;
            case com.jr.changduxiaoshuo.R.id.copy_qq_num:
                // The toast appears only when copyToClipboard reports success.
                if (copyToClipboard(getString(R.string.qq_service_num_recharge))) {
                    ToastUtils.showTopText(ResourceUtils.getFormatString(R.string.copy_qq_to_clipboar, getString(R.string.qq_service_num_recharge)));
                }
                break;
            case com.jr.changduxiaoshuo.R.id.kf_email:
                if (copyToClipboard(getString(R.string.email_service_num_1))) {
                    ToastUtils.showTopText(ResourceUtils.getFormatString(R.string.copy_qq_to_clipboar, getString(R.string.email_service_num_1)));
                }
                break;
            case com.jr.changduxiaoshuo.R.id.kf_phone: {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + getString(R.string.service_phone_1)));
                startActivity(intent);
                break;
            }
            case com.jr.changduxiaoshuo.R.id.pay_way_google: {
                PayManager.getInstance().getPayChannelItemByPayCodeType(12, -1);
                payParameterData = getCurrentPayParameter();
                if (payParameterData != null) {
                    // Registers before navigating, so that a success notification from the billing
                    // module reaches update. The route gets the item, config, money, shop item and
                    // coupon ids from the current pay parameters.
                    GoogleRechargeObservable.getInstance().addObserver(this);
                    try {
                        ARouter.getInstance().build("/cd_pay_play_billing/pay")
                                .withString("itemId", payParameterData.itemId)
                                .withString("configId", payParameterData.payConfigId)
                                .withString("money", payParameterData.payMoney)
                                .withString("shopItemId", payParameterData.shopItemId)
                                .withString("couponId", payParameterData.couponId)
                                .navigation();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    googlePaying = true;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Dims all three pay views to half opacity when the current tab gives no pay parameters. Only
     * payWayGoogle is also disabled, so onViewClicked still checks for null parameters on the
     * other two.
     */
    public void updatePayButtons() {
        boolean enable = false;
        PayParameterData payParameterData = getPayParameter(false);
        if (payParameterData != null) {
            enable = true;
        }
        payWayGoogle.setAlpha(enable ? 1 : 0.5f);
        aliPay.setAlpha(enable ? 1 : 0.5f);
        wxPay.setAlpha(enable ? 1 : 0.5f);
        payWayGoogle.setEnabled(enable);
    }

    @Override
    public void update(Observable observable, Object o) {
        if (observable instanceof OrderObservable) {
            OrderObservable orderObservable = (OrderObservable) observable;
            orderObservable.deleteObserver(this);
            PayCreateOrderResult result = orderObservable.getOrderData();
            handleOrderResult(result);
        }
        if (observable instanceof GoogleRechargeObservable) {
            observable.deleteObserver(this);
            success();
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches from both shared observables so neither keeps notifying a finished activity.
        // Errors are swallowed so that super.onDestroy still runs.
        try {
            GoogleRechargeObservable.getInstance().deleteObserver(this);
            OrderObservable.getInstance().deleteObserver(this);
        } catch (Throwable th) {
        }
        super.onDestroy();
    }

    /**
     * A null result shows pay_failed. Otherwise ExecType picks the route: 7 goes to
     * /cd_pay_wechat/pay and 2 goes to /cd_pay_alipay/pay, each given result.Parameter with this
     * activity as the callback. Any other ExecType does nothing.
     */
    private void handleOrderResult(PayCreateOrderResult result) {
        if (result == null) {
            ToastUtils.showTopResLong(R.string.pay_failed);
        } else {
            switch (result.ExecType) {
                case 7:
                    try {
                        Object payObj = ARouter.getInstance().build("/cd_pay_wechat/pay").navigation();
                        if (payObj instanceof IPayInstance) {
                            IPayInstance payInstance = (IPayInstance) payObj;
                            payInstance.pay(this, result.Parameter, this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        Object payObj = ARouter.getInstance().build("/cd_pay_alipay/pay").navigation();
                        if (payObj instanceof IPayInstance) {
                            IPayInstance payInstance = (IPayInstance) payObj;
                            payInstance.pay(this, result.Parameter, this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void success() {
        ToastUtils.showTopRes(R.string.pay_success);
        // The delayed reload runs after every success, whatever the stored amount.
        MutableLiveData<Long> time = getViewModel(PayViewModel.class).getRemainingTime();
        long ret = 0;
        if (time.getValue() != null) {
            ret = time.getValue().longValue();
        }

        // Refresh the pay data a little later so the server has settled the order
        if (chargeTab != null) {
            // The chargeTab null check skips the reload once views are unbound. After 3500 ms the
            // view model loads or reloads depending on isNeedRefresh, and its loading flag is set
            // afterwards.
            chargeTab.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        showLoadingIfNeeded();
                        PayViewModel payViewModel = getViewModel(PayViewModel.class);
                        if (!payViewModel.isNeedRefresh()) {
                            payViewModel.loadData();
                        } else {
                            payViewModel.reloadData();
                        }
                        payViewModel.loading = true;
                    } catch (Throwable th) {
                    }
                }
            }, 3500);
        }
    }

    @Override
    public void failed(int errorCode, String errorMsg) {
        ToastUtils.showTopRes(R.string.pay_failed);
    }

    @Override
    public void cancel() {
        ToastUtils.showTopRes(R.string.pay_failed);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, and -2 is the default when the coupon-id extra is missing, so
        // that case is skipped. The coupon is applied only to a cached coin fragment; if that tab
        // was never built, nothing happens.
        if (resultCode == -1 && requestCode == CouponChoiceActivity.requestCode) {
            int couponId = data.getIntExtra(CouponChoiceActivity.couponIdKey, -2);
            if (couponId != -2) {
                PayBaseFragment payBaseFragment = getFragment(ResourceUtils.getString(R.string.recharge_type_coin));
                if (payBaseFragment instanceof CoinFragment) {
                    ((CoinFragment) payBaseFragment).selectCoupon(couponId);
                }
            }
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, RechargeActivity.class);
        context.startActivity(intent);
    }

    /**
     * The amount travels as the coupon_money extra and reaches CoinFragment through
     * createFragment.
     */
    public static void startWithCoupon(Context context, String canUseCouponMoney) {
        Intent intent = new Intent(context, RechargeActivity.class);
        intent.putExtra(couponMoneyExtra, canUseCouponMoney);
        context.startActivity(intent);
    }
}
