/*
 * Holds the payment screen's data: the charge item list with its countdown and overall pay info
 * from action 3703, the 1030 charge info, the 500371 coupon info and the 10301 VIP info, each in a
 * LiveData holder, plus the user's current charge and VIP selections. loadData picks the entry
 * path: while PayManager has no category list it first requests a dynamic key and loads charge
 * items only once that succeeds, otherwise it loads them directly. The 1030, coupon and VIP
 * loaders skip the request while their holder already has a value, so reloadData clears those
 * holders before loading again.
 */
package com.tormelin.reader.pay.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.fenberen.pay.base.IDynamicListener;
import com.fenberen.pay.base.IPayInstance;
import com.fenberen.pay.base.PayConstants;
import com.fenberen.pay.base.PayManager;
import com.fenberen.pay.base.R;
import com.tormelin.apilib.parser.Parser;
import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.coupon.Action_500371;
import com.tormelin.beandata.pay.Response1030Wrapper;
import com.tormelin.beandata.pay.Response_1030;
import com.tormelin.beandata.pay.Response_3703;
import com.tormelin.beandata.vip.Response_10301;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;

import java.util.ArrayList;

public class PayViewModel extends ViewModel {
    /**
     * Holds milliseconds, since loadChargeItems multiplies the reply's remainingTime by 1000.
     */
    private MutableLiveData<Long> remainingTimeLive = new MutableLiveData<>();//倒计时
    private MutableLiveData<Response_3703> payInfoLive = new MutableLiveData<>();//支付整体信息
    /**
     * Changed only through setSelectedChargeItem; no loader here resets it.
     */
    private Response_1030.Response_1030_ChargeItem selectedChargeItem;//当前选中的充值信息
    private Response_10301.Response_10301_ChargeItem selectedVipItem;//当前选中的vip信息
    /**
     * These four holders start null and are created by their getters, so always reach them through
     * the getters.
     */
    private MutableLiveData<Response_10301> vipInfoLive;
    private MutableLiveData<Response_1030> chargeInfoLive;
    private MutableLiveData<Action_500371> couponInfoLive;
    private MutableLiveData<ArrayList<Response_3703.ChargeItem_3703>> chargeItemsLive;

    public boolean loading = false;
    public boolean ready = false;


    public MutableLiveData<Long> getRemainingTime() {
        return remainingTimeLive;
    }

    public MutableLiveData<Response_3703> getPayInfo() {
        return payInfoLive;
    }

    public Response_10301.Response_10301_ChargeItem getSelectedVipItem() {
        return selectedVipItem;
    }

    public void setSelectedVipItem(Response_10301.Response_10301_ChargeItem selectedVipItem) {
        this.selectedVipItem = selectedVipItem;
    }

    public MutableLiveData<Response_10301> getVipInfo() {
        if (vipInfoLive == null) {
            vipInfoLive = new MutableLiveData<>();
        }
        return vipInfoLive;
    }

    public Response_1030.Response_1030_ChargeItem getSelectedChargeItem() {
        return selectedChargeItem;
    }

    public void setSelectedChargeItem(Response_1030.Response_1030_ChargeItem selectedChargeItem) {
        this.selectedChargeItem = selectedChargeItem;
    }

    public MutableLiveData<Action_500371> getCouponInfo() {
        if (couponInfoLive == null) {
            couponInfoLive = new MutableLiveData<>();
        }
        return couponInfoLive;
    }

    public MutableLiveData<Response_1030> getChargeInfo() {
        if (chargeInfoLive == null) {
            chargeInfoLive = new MutableLiveData<>();
        }
        return chargeInfoLive;
    }

    public MutableLiveData<ArrayList<Response_3703.ChargeItem_3703>> getChargeItems() {
        if (chargeItemsLive == null) {
            chargeItemsLive = new MutableLiveData<>();
        }
        return chargeItemsLive;
    }

    /**
     * Reads the category list on the PayManager singleton; null and empty both count as missing.
     */
    public boolean hasCategoryList() {
        return PayManager.getInstance().categoryList != null && !PayManager.getInstance().categoryList.isEmpty();
    }

    /**
     * True once charge items have been delivered, so new data has to replace what is shown.
     */
    public boolean isNeedRefresh() {
        return getChargeItems().getValue() != null;
    }

    /**
     * Requests the key first while the category list is missing, else loads the charge items.
     */
    public void loadData() {
        if (!hasCategoryList()) {
            loadDefaultPayData();
        } else {
            loadChargeItems();
        }
    }

    /**
     * Drops the held charge, coupon and VIP info and loads again.
     */
    public void reloadData() {
        // Clearing first matters because loadChargeInfo, loadCouponInfo and loadVipInfo skip the
        // request while their holder has a value; of those only loadCouponInfo is called here, and
        // the other two fetch afresh on their next call.
        getChargeInfo().setValue(null);
        getCouponInfo().setValue(null);
        getVipInfo().setValue(null);
        loadData();
        loadCouponInfo();
    }

    /**
     * 预加载充值金额信息
     */
    public void loadDefaultPayData() {
        // Type 0 makes the key callback load the charge items.
        requestKeyThenLoad(0);
    }

    /**
     * Once the dynamic key for PayConstants.MERCHANT_ID is obtained, type picks the loader: 0
     * charge items, 1 the 1030 info, 2 VIP info; any other value loads nothing but still reaches
     * the billing step. On failure nothing loads and no holder changes.
     */
    public void requestKeyThenLoad(final int type) {
        PayManager.getInstance().requestGetDynamicKey(PayConstants.MERCHANT_ID, new IDynamicListener() {
            @Override
            public void onSuccess() {
                if (type == 0) {
                    loadChargeItems();
                } else if (type == 1) {
                    loadChargeInfo();
                } else if (type == 2) {
                    loadVipInfo();
                }

                // Looks up the billing component by route and calls orderConsume only if it
                // implements IPayInstance, a check that also skips a null result; any Throwable is
                // caught and printed so the loader above is unaffected.
                try {
                    Object navigation = ARouter.getInstance().build("/cd_pay_play_billing/handle_init_and_commit").navigation();
                    if (navigation instanceof IPayInstance) {
                        ((IPayInstance) navigation).orderConsume();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail() {
            }
        });
    }

    /**
     * 充值金额加载
     */
    public void loadChargeItems() {

        UrlBuilder uri = new UrlBuilder();
        // payType=2 is added only when the use_google boolean resource is set.
        if (ResourceUtils.getBoolean2(R.bool.use_google)) {
            uri.putParam("payType", 2);
        }

        uri.putParam("productId", ResourceUtils.getInteger(R.integer.merchandise_id));
        uri.putParam("paymt", 4);
        uri.putParam("configVer", 1);
        String url = uri.buildUrlWithAction(3703);
        DataPuller.getInstance().pullData(url, new DataCallback<Response_3703>() {
            @Override
            public void onError(String tag, int i) {
                // Errors post null items but leave pay info and the countdown untouched.
                getChargeItems().postValue((ArrayList<Response_3703.ChargeItem_3703>) null);
            }

            @Override
            public void onData(String tag, BaseData<Response_3703> basedata) {
                // The status code is not checked; any reply with a body is published. Example:
                // remainingTime 90 is posted as 90000.
                Response_3703 data = basedata.get();
                if (data != null) {
                    getRemainingTime().postValue(data.remainingTime * 1000L);
                    getChargeItems().postValue(data.items);
                    getPayInfo().postValue(data);
                } else {
                    // A missing body clears items and pay info, while the countdown keeps its last
                    // value.
                    getChargeItems().postValue((ArrayList<Response_3703.ChargeItem_3703>) null);
                    getPayInfo().postValue((Response_3703) null);
                }

            }
        }, new TypedDataParser(Response_3703.class));
    }

    /**
     * 加载1030
     */
    public void loadChargeInfo() {
        // Skips the request while charge info is held; reloadData clears it to force a new fetch.
        if (getChargeInfo().getValue() == null) {
            UrlBuilder urlBuilder = new UrlBuilder();
            String url = urlBuilder.buildUrlWithAction(1030);
            // This request uses the apilib callback with a Parser that maps the raw bytes into
            // Response1030Wrapper, and onPulled casts the parsed object back to that type.
            DataPuller.getInstance().pullData(url, new com.tormelin.apilib.data.DataCallback() {
                @Override
                public void onError(String tag, int i) {
                }

                @Override
                public void onPulled(String tag, Object obj) {
                    handle(tag, (Response1030Wrapper) obj);
                }

                public void handle(String tag, Response1030Wrapper basedata) {
                    if (basedata.StatusCode == BaseData.SUCCESS_CODE) {
                        // Expects ResponseObject to hold at least one element; only the first is
                        // published.
                        Response_1030 data = basedata.ResponseObject.get(0);
                        getChargeInfo().postValue(data);
                    }
                }
            }, new Parser() {
                @Override
                public Object analysis(byte[] bytes) {
                    return parseWrapper(bytes);
                }

                public Response1030Wrapper parseWrapper(byte[] bytes) {
                    // new String(bytes) decodes with the platform default charset before fastjson
                    // maps the text.
                    return JSON.parseObject(new String(bytes), Response1030Wrapper.class);
                }
            });
        }
    }

    public void loadCouponInfo() {
        // Unlike CouponViewModel.loadCouponOptions, no payCfgId is sent and the 500371 reply is
        // stored whole, unconverted.
        if (getCouponInfo().getValue() == null) {
            UrlBuilder uri = new UrlBuilder();
            String url = uri.buildUrlWithAction(500371);
            DataPuller.getInstance().pullData(url, new DataCallback<Action_500371>() {
                @Override
                public void onError(String tag, int i) {
                }

                @Override
                public void onData(String tag, BaseData<Action_500371> basedata) {
                    if (basedata.StatusCode == BaseData.SUCCESS_CODE) {
                        getCouponInfo().postValue(basedata.get());
                    }
                }
            }, new TypedDataParser(Action_500371.class));
        }
    }

    public void loadVipInfo() {
        // A failed status leaves the holder null, so the next call retries. Only this loader uses
        // setValue, which must be called on the main thread.
        if (getVipInfo().getValue() == null) {
            UrlBuilder uri = new UrlBuilder();
            String url = uri.buildUrlWithAction(10301);
            DataPuller.getInstance().pullData(url, new DataCallback<Response_10301>() {
                @Override
                public void onData(String tag, BaseData<Response_10301> basedata) {
                    if (basedata.StatusCode == BaseData.SUCCESS_CODE) {
                        getVipInfo().setValue(basedata.get());
                    }
                }
            }, new TypedDataParser(Response_10301.class));
        }
    }
}
