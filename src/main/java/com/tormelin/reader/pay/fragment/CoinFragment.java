/*
 * Shows the coin recharge screen: a two-column grid of charge items fed by PayViewModel LiveData,
 * a countdown banner, a tips text with clickable links, and buttons that start either a Play
 * Billing route or a web payment page. Charge items from the view model are wrapped as
 * PayItemState rows, a default row is picked, and a hosting RechargeActivity is told to refresh
 * its pay buttons. Both pay buttons call buildPayParameter, which reads the adapter's selected row
 * and coupon. A web payment result reloads the charge items, and a user-cache change clears and
 * reloads the coupon info.
 */
package com.tormelin.reader.pay.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.fenberen.pay.base.GoogleRechargeObservable;
import com.fenberen.pay.base.PayConfigs;
import com.fenberen.pay.base.PayManager;
import com.fenberen.pay.base.data.PayParameterData;
import com.tormelin.beandata.coupon.Action_500371;
import com.tormelin.beandata.pay.Response_3703;
import com.tormelin.beandata.pay.Response_3703.ChargeItem_3703;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.bookread.util.UiUtils;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.view.CountdownView;
import com.tormelin.reader.activity.SimpleBrowserActivity;
import com.tormelin.reader.message.data.ServiceCenterData;
import com.tormelin.reader.pay.CouponChoiceActivity;
import com.tormelin.reader.pay.RechargeActivity;
import com.tormelin.reader.pay.adapter.ChargeAdapter;
import com.tormelin.reader.pay.coupon.PayItemState;
import com.tormelin.reader.pay.viewmodel.PayViewModel;
import com.tormelin.reader.view.html.HtmlTagHandler;
import com.tormelin.reader.viewmodel.AccountViewModel;
import com.jr.changduxiaoshuo.R;

import java.util.ArrayList;
import java.util.List;

public class CoinFragment extends PayBaseFragment {

    @BindView(R.id.recharge_list)
    RecyclerView rechargeList;
    @BindView(R.id.time_countdown)
    CountdownView timeCountdown;
    @BindView(R.id.countdown_group)
    View countdownGroup;
    @BindView(R.id.charge_tip_tv)
    TextView chargeTipTv;

    @BindView(R.id.panel_pay_google)
    View panel_pay_google;

    @BindView(R.id.pay_google)
    View pay_google;

    @BindView(R.id.pay_web)
    View pay_web;
    @BindView(R.id.pay_web_extra)
    View pay_web_extra;

    /**
     * Passed to SimpleBrowserActivity.startForResult and matched in onActivityResult, so only the
     * web payment page's return triggers a charge-item reload.
     */
    private static final int webPayRequestCode = 0x0306;

    /**
     * Created in initView. buildPayParameter, the coupon observer and selectDefaultChargeItem
     * check it for null, but selectChargeItem and selectCoupon assume initView has already run.
     */
    private ChargeAdapter chargeAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.recharge_coin_fragment;
    }

    @Override
    public PayParameterData buildPayParameter(boolean coupondid) {
        if (chargeAdapter != null) {
            try {
                PayParameterData result = new PayParameterData();

                // Set before the bounds checks, so the early returns still carry the chosen
                // coupon.
                result.couponId = String.valueOf(chargeAdapter.getSelectedCouponId());

                int selectedIndex = chargeAdapter.getSelectedPosition();
                List<PayItemState> adapterData = chargeAdapter.getData();
                if(adapterData == null || selectedIndex >= adapterData.size()) {
                    return result;
                }

                PayItemState state = adapterData.get(selectedIndex);
                if (state == null || state.item == null) {
                    return result;
                }

                ChargeItem_3703 item = state.item;

                result.payMoney = item.price;
                result.itemId = item.itemId;

                result.payConfigId = String.valueOf(item.id);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void initView() {
        // Loading starts before the adapter and observers exist. LiveData hands its latest value
        // to the observers once observeViewModels registers them.
        refreshChargeState();

        setupRecyclerView(rechargeList);
        chargeAdapter = new ChargeAdapter();
        chargeAdapter.setOnItemClickListener(new ChargeAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View v, Object data, int position) {
                // -1 is RecyclerView.NO_POSITION. Returning here keeps an invalid index away from
                // setSelectedPosition.
                if (position == -1) {
                    return;
                }
                chargeAdapter.setSelectedPosition(position);
                PayViewModel payViewModel = getViewModel(PayViewModel.class);
                // The first-charge toast shows only while ready is true. The countdown end handler
                // sets ready and every charge-items emission clears it. It fires for any item with
                // a non-empty tipStr.
                if(payViewModel.ready) {
                    PayItemState itemState = (PayItemState) chargeAdapter.getItem(position);
                    if(itemState.item != null && !TextUtils.isEmpty(itemState.item.tipStr)) {
                        ToastUtils.showShortText(ResourceUtils.getString(com.fenberen.pay.base.R.string.coinshop_first_charge_tooltip));
                    }
                }
            }

            @Override
            public void onCouponClick() {
                // Nothing opens when the selected row has no charge item. Otherwise the item's id
                // and the current coupon id go to CouponChoiceActivity.
                int selectedChargeIndex = chargeAdapter.getSelectedPosition();
                PayItemState selectedItem = (PayItemState) chargeAdapter.getItem(selectedChargeIndex);
                if (selectedItem == null || selectedItem.item == null) {
                    return;
                }

                CouponChoiceActivity.start(getActivity(), selectedItem.item.id,
                        chargeAdapter.getSelectedCouponId());
            }
        });
        rechargeList.setAdapter(chargeAdapter);

        chargeTipTv.setMovementMethod(LinkMovementMethod.getInstance());
        String text = getResources().getString(com.fenberen.pay.base.R.string.charge_tips);
        // 强制修改链接颜色
        text = text.replace("#4e9fff", "#ff2122");
        // The tag handler reports link clicks by integer key. Key 1 re-runs
        // RechargeActivity.initAndConsumeOrder and toasts a refresh message when it returns true.
        // Key 2 passes the service-center action to a BaseActivity host. Other keys do nothing.
        chargeTipTv.setText(Html.fromHtml(text, null, new HtmlTagHandler(new HtmlTagHandler.OnLinkClickListener() {
            @Override
            public void onLinkClick(View widget, int key) {
                switch (key) {
                    case 1:
                        if (getActivity() instanceof RechargeActivity) {
                            if (((RechargeActivity) getActivity()).initAndConsumeOrder()) {
                                ToastUtils.showShortText(ResourceUtils.getString(com.fenberen.pay.base.R.string.title_refresh_complete));
                            }
                        }
                        break;
                    case 2:
                        if (getActivity() instanceof BaseActivity)
                            ((BaseActivity) getActivity()).handleNdAction(ServiceCenterData.getNdAction());
                        break;
                    default:
                        break;
                }
            }
        })));
        observeViewModels();

        // The use_google flag shows or hides the tips, the Google panel and the web pay button
        // together. onPayInfoChanged can later change pay_web's visibility again from the server's
        // isShowThirdPayment value.
        boolean supportPurchase = ResourceUtils.getBoolean(com.fenberen.pay.base.R.bool.use_google);
        chargeTipTv.setVisibility(supportPurchase ? View.VISIBLE : View.GONE);
        panel_pay_google.setVisibility(supportPurchase ? View.VISIBLE : View.GONE);
        pay_web.setVisibility(supportPurchase ? View.VISIBLE : View.GONE);

        ViewCompat.setBackground(pay_web, DrawableUtils.strokedDrawable(getContext(), Color.parseColor("#ffffff"), Color.parseColor("#e5e5e5"), UiUtils.densityDipToPx(1.0F), UiUtils.densityDipToPx(3.0F)));
        ViewCompat.setBackground(pay_web_extra, DrawableUtils.solidDrawableWithRadius(getContext(), Color.parseColor("#ff2122"), UiUtils.densityDipToPx(3.0F)));
    }

    private void observeViewModels() {
        // Every observer uses this fragment as its LifecycleOwner, so updates stop once the
        // fragment is destroyed.
        final PayViewModel viewModel = getViewModel(PayViewModel.class);
        viewModel.getChargeItems().observe(this, new Observer<ArrayList<ChargeItem_3703>>() {
            @Override
            public void onChanged(ArrayList<ChargeItem_3703> chargeItems) {
                onChargeItemsChanged(chargeItems);
            }

            public void onChargeItemsChanged(ArrayList<ChargeItem_3703> chargeItems) {
                hideWaitDialog();
                // ready is cleared on every emission, so the first-charge toast stays off until a
                // countdown ends. The list is rebuilt only on the first fill (empty adapter) or
                // while loading is set after a countdown end. Later emissions leave the user's
                // selection alone.
                viewModel.ready = false;
                if (chargeItems != null && (chargeAdapter.getItemCount() <= 0 || viewModel.loading)) {
                    // The old selection is read before setData replaces the rows. Its payMoney is
                    // saved as couponMoneyExtra so selectDefaultChargeItem can pick a comparable
                    // item in the new list. Example: a saved "6.99" fails Integer.parseInt there,
                    // so the isDfault fallback decides instead.
                    PayParameterData defaultPayData = buildPayParameter(false);
                    if (defaultPayData != null && viewModel.loading) {
                        viewModel.loading = false;
                        Bundle bundle = getArguments();
                        if(bundle == null) {
                            bundle = new Bundle();
                            setArguments(bundle);
                        }
                        bundle.putString(RechargeActivity.couponMoneyExtra, defaultPayData.payMoney);
                    }
                    ArrayList<PayItemState> stateItems = new ArrayList<>();
                    for (ChargeItem_3703 chargeItem_3703 : chargeItems) {
                        PayItemState state = new PayItemState();
                        state.item = chargeItem_3703;
                        stateItems.add(state);
                    }
                    chargeAdapter.setData(stateItems);
                    selectDefaultChargeItem(chargeItems);
                }
                // Runs for every emission, including a null list, so the host's pay buttons follow
                // each load.
                if(getActivity() instanceof RechargeActivity) {
                    ((RechargeActivity)getActivity()).updatePayButtons();
                }
            }
        });
        viewModel.getCouponInfo().observe(this, new Observer<Action_500371>() {
            @Override
            public void onChanged(Action_500371 couponInfo) {
                onCouponInfoChanged(couponInfo);
            }

            public void onCouponInfoChanged(Action_500371 couponInfo) {
                // A null couponInfo is skipped. The user-cache observer sets it to null before
                // reloading, so the adapter keeps its old coupons until new ones arrive.
                if (chargeAdapter == null || couponInfo == null) {
                    return;
                }
                chargeAdapter.setEffectiveCoupons(couponInfo.effectiveCoupons);
            }
        });
        viewModel.getRemainingTime().observe(this, new Observer<Long>() {
            @Override
            public void onChanged(Long remainingTime) {
                onRemainingTimeChanged(remainingTime);
            }

            public void onRemainingTimeChanged(Long remainingTime) {
                if(AppConfig.configLoaded) {
                    remainingTime = 100000L;
                }
                // A null or non-positive time hides the banner and starts no countdown.
                if (remainingTime == null || remainingTime <= 0) {
                    countdownGroup.setVisibility(View.GONE);
                    return;
                }
                countdownGroup.setVisibility(View.VISIBLE);
                timeCountdown.start(remainingTime);
                timeCountdown.setAutoStop(false);
                // When the countdown ends, the banner is hidden and loading and ready are set,
                // then the items are reloaded. The next emission therefore rebuilds the list and
                // reselects by the old price. The null check covers views that unbind may already
                // have cleared.
                timeCountdown.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                    @Override
                    public void onEnd(CountdownView endCountdownView) {
                        if(countdownGroup != null) {
                            countdownGroup.setVisibility(View.GONE);
                        }

                        viewModel.loading = true;
                        viewModel.ready = true;
                        refreshChargeState();
                    }
                });
            }
        });

        viewModel.getPayInfo().observe(this, new Observer<Response_3703>() {
            @Override
            public void onChanged(Response_3703 payInfo) {
                onPayInfoChanged(payInfo);
            }

            public void onPayInfoChanged(Response_3703 payInfo) {
                if(payInfo == null) {
                    return;
                }

                // The server's third-payment URL is stored as the view tag. onViewClicked reads it
                // back when building the web payment link.
                pay_web.setVisibility(payInfo.isShowThirdPayment ? View.VISIBLE : View.GONE);
                pay_web.setTag(payInfo.thirdPaymentUrl);
            }
        });

        AccountViewModel accountViewModel = getViewModel(AccountViewModel.class);
        accountViewModel.getUserCache().observe(this, new Observer<UserInfoData>() {
                    @Override
                    public void onChanged(UserInfoData userinfo) {
                        onUserInfoChanged(userinfo);
                    }

                    public void onUserInfoChanged(UserInfoData userinfo) {
                        if (userinfo == null) {
                            return;
                        }
                        // Clearing first makes the coupon observer ignore this null. The adapter
                        // is refreshed only when loadCouponInfo posts a new value.
                        viewModel.getCouponInfo().setValue(null); // 优惠券信息
                        viewModel.loadCouponInfo();
                    }
                });
    }

    /**
     * loadDefaultPayData runs when the view model has no category list yet. Otherwise only the
     * charge items are reloaded.
     */
    private void refreshChargeState() {
        PayViewModel viewModel = getViewModel(PayViewModel.class);
        if (viewModel != null) {
            if(!viewModel.hasCategoryList()) {
                viewModel.loadDefaultPayData();
            } else {
                viewModel.loadChargeItems();
            }
        }
    }

    protected void setupRecyclerView(RecyclerView recyclerView) {
        // Rows of view type 1 span both columns and all others take one. This method runs before
        // chargeAdapter is assigned, so any exception during lookup falls back to a span of 1.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                try {
                    int type = chargeAdapter.getItemViewType(position);
                    if (type == 1) {
                        return 2;
                    } else {
                        return 1;
                    }
                } catch (Throwable e) {
                }
                return 1;
            }
        });
    }

    @OnClick({R.id.pay_google, R.id.pay_web})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.pay_google:
                // A null parameter means the adapter is not ready, and the click does nothing.
                PayParameterData parameter = buildPayParameter(true);
                if (parameter == null) {
                    return;
                }
                // A host activity that implements java.util.Observer is registered with
                // GoogleRechargeObservable before the billing route opens. A failed ARouter
                // navigation is only printed.
                if(getActivity() instanceof java.util.Observer) {
                    GoogleRechargeObservable.getInstance().addObserver((java.util.Observer) getActivity());
                }
                try {
                    ARouter.getInstance().build("/cd_pay_play_billing/pay")
                            .withString("itemId", parameter.itemId)
                            .withString("configId", parameter.payConfigId)
                            .withString("money", parameter.payMoney)
                            .withString("shopItemId", parameter.shopItemId)
                            .withString("couponId", parameter.couponId)
                            .navigation();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.pay_web:
                parameter = buildPayParameter(true);
                // Without a pay channel for these arguments, or without parameters, no page opens.
                PayConfigs.Channel channel = PayManager.getInstance().getPayChannelItemByPayCodeType(
                        15, -1);
                if (channel == null || parameter == null) {
                    return;
                }

                // The base URL is the tag that onPayInfoChanged stored. The channel ids and all
                // purchase parameters are appended as query parameters.
                String url = (String) view.getTag();
                UrlBuilder urlBuilder = new UrlBuilder();
                urlBuilder.setUrl(url);
                urlBuilder.putParam("payid", channel.PayId);
                urlBuilder.putParam("paytype", channel.PayType);
                urlBuilder.putParam("itemid", parameter.itemId);
                urlBuilder.putParam("shopitemid", parameter.shopItemId);
                urlBuilder.putParam("payconfigid", parameter.payConfigId);
                urlBuilder.putParam("money", parameter.payMoney);
                urlBuilder.putParam("couponid", parameter.couponId);

                SimpleBrowserActivity.startForResult(this, urlBuilder.buildUrl(), webPayRequestCode);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for any result code, so a cancelled or failed web payment also refreshes the
        // list.
        if(requestCode == webPayRequestCode) {
            getViewModel(PayViewModel.class).loadChargeItems();
        }
    }

    /**
     * 获取默认的充值项点
     */
    protected void selectDefaultChargeItem(ArrayList<ChargeItem_3703> chargeItems) {
        // A row is chosen in three steps. First comes the first coupon-enabled item whose price is
        // at least the saved coupon money. Next comes the first item flagged isDfault. Last comes
        // index 0. Example: money 10 and coupon-enabled prices "6", "12", "30" select index 1,
        // since 6 - 10 < 0 and 12 - 10 >= 0.
        Bundle bundle =  getArguments();
        String couponMoney = "";
        if(bundle != null) {
            couponMoney = bundle.getString(RechargeActivity.couponMoneyExtra);
        }
        ChargeItem_3703 selectedItem = null;
        int selected = -1;
        if(!TextUtils.isEmpty(couponMoney)) {
            int money = -1;
            try {
                // A missing or non-integer amount leaves money at -1, which skips the price match.
                money = Integer.parseInt(couponMoney);
            } catch(Throwable e){}
            if(money > 0) {
                for (int i = 0; i < chargeItems.size(); i++) {
                    ChargeItem_3703 chargeItem = chargeItems.get(i);
                    if(chargeItem.canUseCoupon) {
                        try {
                            // Items whose price does not parse as a float are skipped without
                            // stopping the scan.
                            if (Float.parseFloat(chargeItem.price) - money >= 0) {
                                selectedItem = chargeItem;
                                selected = i;
                                break;
                            }
                        } catch (Throwable e) {
                        }
                    }
                }
            }
        }
        if(selectedItem == null) {
            int selectedIndex = 0;
            for (ChargeItem_3703 chargeItem : chargeItems) {
                if (chargeItem.isDfault) {
                    selectedItem = chargeItem;
                    selected = selectedIndex;
                    break;
                }
                selectedIndex++;
            }

            // An empty list finds nothing, so the adapter's default position is left unchanged.
            if (selectedItem == null && chargeItems != null && !chargeItems.isEmpty()) {
                selectedItem = chargeItems.get(0);
                selected = 0;
            }
        }
        if(chargeAdapter != null && selectedItem != null) { // 设置默认的充值点
            chargeAdapter.setDefaultPosition(selected);
        }
    }

    public void selectChargeItem(int index) {
        // Requires initView to have run, because chargeAdapter is used without a null check.
        chargeAdapter.selectPosition(index);
    }

    /**
     * The coupon picked in CouponChoiceActivity for the selected charge item.
     */
    public void selectCoupon(int couponId) {
        // Requires initView to have run. The coupon id then goes into couponId the next time
        // buildPayParameter runs.
        chargeAdapter.setSelectedCouponId(couponId);
    }
}
