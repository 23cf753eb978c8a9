/*
 * Starts a coin recharge from an action request and reports completion back to the action handler.
 * With no amount it just opens the recharge screen. Otherwise the stored pay type picks between a
 * Google billing route, opened through ARouter, and a domestic route that finds a pay channel and
 * asks PayManager to create an order. The class registers itself as an Observer: OrderObservable
 * results are dispatched to Alipay, WeChat or direct success by ExecType, and a
 * GoogleRechargeObservable notification counts as success. Success reloads account info where a
 * view model host exists and sends message code 10000 to the handler.
 */
package com.tormelin.reader.ndaction;

import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.fenberen.pay.base.GoogleRechargeObservable;
import com.fenberen.pay.base.IDynamicListener;
import com.fenberen.pay.base.IPayCallback;
import com.fenberen.pay.base.IPayInstance;
import com.fenberen.pay.base.OrderObservable;
import com.fenberen.pay.base.PayConfigs;
import com.fenberen.pay.base.PayConstants;
import com.fenberen.pay.base.PayManager;
import com.fenberen.pay.base.R;
import com.fenberen.pay.base.data.PayCreateOrderResult;
import com.fenberen.pay.base.data.PayParameterData;
import com.tormelin.bookread.ReaderActivity;
import com.tormelin.commonlib.action.NdAction;
import com.tormelin.commonlib.action.NdActionHandler;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.utils.CommonPrefs;
import com.tormelin.reader.pay.RechargeActivity;
import com.tormelin.reader.viewmodel.AccountViewModel;

import java.util.Observable;
import java.util.Observer;

public class RechargeCoinNdAction extends NdAction implements Observer {
    /**
     * Channel chosen in handleInland; getItemId reads its AmountLimits to map an amount to an item
     * id.
     */
    PayConfigs.Channel channel;
    /**
     * Kept so the observer callbacks, which run after shouldUrlLoading has returned, can notify
     * the caller.
     */
    NdActionHandler handler;
    /**
     * Raw "code" parameter, parsed on demand by getPayType.
     */
    String payCode;
    String itemId = "";

    @Override
    protected int shouldUrlLoading(NdAction.NdActionRequest request, NdActionHandler ndActionHandler) {
        return shouldUrlLoading(null, request, ndActionHandler);
    }

    @Override
    protected int shouldUrlLoading(WebView view, NdAction.NdActionRequest request, NdActionHandler ndActionHandler) {
        handler = ndActionHandler;
        String str = request.getParam("money");
        itemId = request.getParam("itemid");
        payCode = request.getParam("code");

        // configid defaults to an empty string when it is missing.
        String configId = TextUtils.isEmpty(request.getParam("configid")) ? "" : request.getParam("configid");

        // An empty money parameter only opens the recharge screen; no observer is registered and
        // no order is created.
        if (TextUtils.isEmpty(str)) {
            RechargeActivity.start(getActivity());
        } else {
            // Any stored pay type other than 12 takes the domestic order path.
            if (CommonPrefs.getPayType() != 12) {
                handleInland(str, configId);
            } else {
                try {
                    toGooglePay(str, configId);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        return 0;
    }

    private void toGooglePay(String money, String configId) {
        // Registered before navigating, so a billing result posted to the observable reaches
        // update().
        GoogleRechargeObservable.getInstance().addObserver(this);
        try {
            Postcard postcard = ARouter.getInstance().build("/cd_pay_play_billing/pay");
            postcard.withString("itemId", getItemId(money)).withString("shopItemId", getShopItemId(money)).withString("money", money).withString("configId", configId).navigation(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleInland(String money, String configId) {
        // 订单
        channel = getAliChannel(getPayWay());
        if (channel == null) {
            channel = getChannel(getPayWay());
        }

        // With no channel, a dynamic key is requested first. On success the channel lookup is
        // repeated, and if a channel is found the order is created with a PayParameterData
        // carrying the configId. On failure only the loading indicator is dismissed.
        if (channel == null) {
            if (getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).showLoadingIfNeeded();
            }
            PayManager.getInstance().requestGetDynamicKey(PayConstants.MERCHANT_ID, new IDynamicListener() {
                @Override
                public void onSuccess() {
                    if (getActivity() instanceof BaseActivity) {
                        ((BaseActivity) getActivity()).dismissLoading();
                    }
                    channel = getAliChannel(getPayWay());
                    if (channel == null) {
                        channel = getChannel(getPayWay());
                    }
                    if (channel != null) {
                        PayParameterData parameterData = new PayParameterData(getItemId(money), getShopItemId(money), money, configId, "");
                        PayManager.getInstance().createOrder(CommonPrefs.getPayType(), channel.PayType, channel.PayId, "", parameterData);
                    }
                }

                @Override
                public void onFail() {
                    if (getActivity() instanceof BaseActivity) {
                        ((BaseActivity) getActivity()).dismissLoading();
                    }
                }
            });
        } else {
            if (channel != null) {
                // This overload passes the money and ids as separate arguments, without the
                // configId.
                PayManager.getInstance().createOrder(CommonPrefs.getPayType(), channel.PayType, channel.PayId, money, getShopItemId(money), getItemId(money));
            }
        }

        // 监听推送订单
        OrderObservable.getInstance().addObserver(this);
    }


    private void handleThirdRecharge(PayCreateOrderResult orderData) {
        // A null order result shows a pay-failed toast and stops there.
        if (orderData == null) {
            ToastUtils.showTopResLong(R.string.pay_failed);
            return;
        }

        // Only success is acted on; cancel and failure do nothing here.
        IPayCallback resultListener = new IPayCallback() {
            @Override
            public void success() {
                paySuccess();
            }

            @Override
            public void cancel() {

            }

            @Override
            public void failed(int code, String message) {

            }
        };

        // ExecType 2 routes to the Alipay module, 7 to the WeChat module, and 1 counts as already
        // successful; any other value does nothing.
        switch (orderData.ExecType) {
            // 支付宝
            case 2:
                try {
                    Object pay = ARouter.getInstance().build("/cd_pay_alipay/pay").navigation();
                    // navigation() returns the routed object, which is used only if it implements
                    // IPayInstance.
                    if (pay instanceof IPayInstance)
                        ((IPayInstance) pay).pay(getActivity(), orderData.Parameter, resultListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            // 微信
            case 7:
                try {
                    Object pay = ARouter.getInstance().build("/cd_pay_wechat/pay").navigation();
                    if (pay instanceof IPayInstance)
                        ((IPayInstance) pay).pay(getActivity(), orderData.Parameter, resultListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // 成功
            case 1:
                notifySuccess();
                break;
        }
    }

    private void paySuccess() {
        // BaseViewModelActivity and ReaderActivity hosts refresh user info through getViewModel,
        // and other FragmentActivity hosts use ViewModelProviders. Any other host skips the
        // refresh but still notifies the handler.
        if (getActivity() instanceof BaseViewModelActivity) {
            BaseViewModelActivity activity = (BaseViewModelActivity) getActivity();
            activity.getViewModel(AccountViewModel.class).loadUserInfo();
        } else if (getActivity() instanceof ReaderActivity) {
            ReaderActivity activity = (ReaderActivity) getActivity();
            activity.getViewModel(AccountViewModel.class).loadUserInfo();
        } else if (getActivity() instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) getActivity();
            ViewModelProviders.of(activity).get(AccountViewModel.class).loadUserInfo();
        }
        notifySuccess();
    }

    private void notifySuccess() {
        if (handler != null) {//通知充值完成
            // Message code 10000 is passed straight to handleMessage.
            Message msg = handler.obtainMessage();
            msg.what = 10000;
            handler.handleMessage(msg);
        }
    }

    /**
     * Parses the "code" parameter, and a null or non-numeric code gives 0. getPayWay reads 0 as
     * "use the stored pay type", and subclasses override this method.
     */
    protected int getPayType() {
        int code = 0;
        try {
            code = Integer.parseInt(payCode);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Example: code "3" gives pay way 3, while a missing code gives CommonPrefs.getPayType().
     */
    private int getPayWay() {
        if (getPayType() != 0) {
            return getPayType();
        } else {
            return CommonPrefs.getPayType();
        }
    }

    /**
     * An explicit itemid wins. Otherwise the amount is matched against the channel's AmountLimits
     * values; for example, "30" matches a limit whose Value is 30 and returns its ItemId. A null
     * channel or no match returns "".
     */
    protected String getItemId(String val) {
        if (!TextUtils.isEmpty(itemId)) {
            return itemId;
        }
        try {
            for (PayConfigs.AmountLimit amountLimit : channel.AmountLimits) {
                if (val.equals("" + amountLimit.Value)) {
                    return amountLimit.ItemId;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * The base recharge has no shop item, so this returns an empty string; subclasses supply a
     * real one.
     */
    protected String getShopItemId(String val) {
        return "";
    }

    private PayConfigs.Channel getAliChannel(int payPlatform) {
        return PayManager.getInstance().getPayChannelItemByPayCodeType(payPlatform, -1);
    }

    private PayConfigs.Channel getChannel(int payPlatform) {
        return PayManager.getInstance().getPayChannelItemByPayCodeType(payPlatform, -1);
    }

    private PayConfigs.Channel getWxChannel(int payPlatform) {
        return PayManager.getInstance().getPayChannelItemByPayCodeType(payPlatform, -1);
    }

    private PayConfigs.Channel getGoogleChannel(int payPlatform) {
        return PayManager.getInstance().getPayChannelItemByPayCodeType(payPlatform, -1);
    }

    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof OrderObservable) {
            OrderObservable orderObservable = ((OrderObservable) o);
            // Each observer removes itself on its first notification, so one request handles
            // exactly one order result.
            orderObservable.deleteObserver(this);
            handleThirdRecharge(orderObservable.getOrderData());
        }

        // Any GoogleRechargeObservable notification is treated as success; arg is not inspected.
        if (o instanceof GoogleRechargeObservable) {
            o.deleteObserver(this);
            paySuccess();
        }
    }

    @Override
    public String getActionType() {
        return "rechargecoin";
    }
}
