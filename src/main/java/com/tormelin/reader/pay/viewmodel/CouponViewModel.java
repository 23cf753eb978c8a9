/*
 * Fetches coupons for payment and publishes them through LiveData holders that the getters create
 * on first use, so observers and network callbacks share one instance. loadCouponOptions turns the
 * 500371 reply into one flat list of CouponItem: usable coupons first, with a preselection when
 * any exist, then unusable ones with the head of that group flagged. loadCouponPage pages through
 * coupons of type 0, 1 or 2, keeping a page counter and an exhausted flag per type that callers
 * read through isExhausted before asking for more.
 */
package com.tormelin.reader.pay.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.coupon.Action_500371;
import com.tormelin.beandata.coupon.Action_500372;
import com.tormelin.beandata.coupon.CouponsData;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.reader.pay.coupon.CouponItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponViewModel extends ViewModel {
    /*
     *  获得优惠券选项
     * */
    private MutableLiveData<List<CouponItem>> couponOptionList;
    /*
     *  按类型 0、1、2 分页加载的优惠券列表
     * */
    private MutableLiveData<List<CouponsData>> firstCouponList;
    private MutableLiveData<List<CouponsData>> secondCouponList;
    private MutableLiveData<List<CouponsData>> thirdCouponList;

    /**
     * Last requested page per type; a missing entry means none yet. The counter advances before
     * the request is sent, so a failed request still moves on to the next page.
     */
    private  Map<Integer, Integer> pageNumbers = new HashMap<>();
    /**
     * Entries are only ever set to true, by an empty page or by setExhausted; nothing here clears
     * them.
     */
    private  Map<Integer, Boolean> exhaustedTypes = new HashMap<>(); // 已加载完的类型


    public MutableLiveData<List<CouponItem>> getCouponOptions() {
        if (couponOptionList == null) {
            couponOptionList = new MutableLiveData<>();
        }
        return couponOptionList;
    }

    public MutableLiveData<List<CouponsData>> getFirstCoupons() {
        if (firstCouponList == null) {
            firstCouponList = new MutableLiveData<>();
        }
        return firstCouponList;
    }

    public MutableLiveData<List<CouponsData>> getSecondCoupons() {
        if (secondCouponList == null) {
            secondCouponList = new MutableLiveData<>();
        }
        return secondCouponList;
    }

    public MutableLiveData<List<CouponsData>> getThirdCoupons() {
        if (thirdCouponList == null) {
            thirdCouponList = new MutableLiveData<>();
        }
        return thirdCouponList;
    }

    /**
     * Negative types are ignored; any other value is recorded, even one with no holder.
     */
    public void setExhausted(int type) {
        if (type < 0)
            return;

        exhaustedTypes.put(type, true);
    }

    /**
     * A type never marked reads as not exhausted.
     */
    public boolean isExhausted(int type) {
        Boolean value = exhaustedTypes.get(type);
        return value == null ? false : value;
    }

    /**
     * 加载优惠券选项：可用，不可用
     */
    public void loadCouponOptions(int payCfgId, int couponId) {
        // Only payCfgId is sent; couponId serves just to pick which returned coupon starts
        // selected.
        UrlBuilder uri = new UrlBuilder();
        uri.putParam("payCfgId", payCfgId);
        String url = uri.buildUrlWithAction(500371);

        DataPuller.getInstance().pullData(url, new DataCallback<Action_500371>() {
            @Override
            public void onError(String tag, int i) {

            }

            @Override
            public void onData(String tag, BaseData<Action_500371> basedata) {
                if (basedata.StatusCode == BaseData.SUCCESS_CODE) {
                    ArrayList<CouponItem> couponList = new ArrayList<>();
                    Action_500371 action = basedata.get();
                    List<CouponsData> effectiveCoupons = action.effectiveCoupons;

                    if (effectiveCoupons != null) {
                        // Records whether couponId matched; if not, the first usable coupon is
                        // selected. Example: ids 5, 8, 9 with couponId 7 select id 5, with
                        // couponId 8 only id 8. Every coupon sharing that id is marked.
                        boolean planned = false;
                        for (int i = 0; i < effectiveCoupons.size(); i++) {
                            CouponItem couponItem = new CouponItem();
                            couponItem.coupon = effectiveCoupons.get(i);
                            if (couponItem.coupon.id == couponId) {
                                couponItem.selected = true;
                                planned = true;
                            }
                            couponItem.effective = true;

                            couponList.add(couponItem);
                        }

                        if (!planned && couponList.size() > 0) {
                            couponList.get(0).selected = true;
                        }
                    }

                    List<CouponsData> ineffectiveCoupons = action.ineffectiveCoupons;
                    if (ineffectiveCoupons != null) {
                        for (int i = 0; i < ineffectiveCoupons.size(); i++) {
                            CouponItem couponItem = new CouponItem();
                            couponItem.coupon = ineffectiveCoupons.get(i);
                            // Only the first unusable item gets first set; usable items leave it
                            // false.
                            couponItem.first = i == 0;
                            couponItem.effective = false;

                            couponList.add(couponItem);
                        }
                    }
                    // Having no coupons at all is posted as null rather than an empty list, so
                    // observers must handle null. postValue can be called from any thread.
                    if (couponList.isEmpty()) {
                        getCouponOptions().postValue((List<CouponItem>) null);
                    } else {
                        getCouponOptions().postValue(couponList);
                    }
                }
            }
        }, new TypedDataParser(Action_500371.class));
    }

    public void loadCouponPage(final int type) {
        final Integer pageNo = pageNumbers.get(type);

        // 初始化
        int nextPage = (pageNo == null ? 0 : pageNo) + 1;
        pageNumbers.put(type, nextPage);

        UrlBuilder uri = new UrlBuilder();
        uri.putParam("pi", nextPage);
        uri.putParam("ps", 10);
        uri.putParam("type", type);
        String url = uri.buildUrlWithAction(500372);

        DataPuller.getInstance().pullData(url, new DataCallback<Action_500372>() {
            @Override
            public void onError(String tag, int i) {
                // Errors publish null to the type's holder but do not mark the type exhausted.
                dispatchCoupons(null, type);
            }

            @Override
            public void onData(String tag, BaseData<Action_500372> basedata) {
                if (basedata.StatusCode == BaseData.SUCCESS_CODE) {
                    if (basedata.get().couponItems != null) {
                        // An empty page marks the type exhausted and is still dispatched as an
                        // empty list; a null list in a successful reply dispatches nothing.
                        if (basedata.get().couponItems.isEmpty()) {
                            exhaustedTypes.put(type, true);
                        }
                        dispatchCoupons(basedata.get().couponItems, type);
                    }
                } else {
                    dispatchCoupons(null, type);
                }
            }

            // Types other than 0, 1 and 2 are dropped here, though their page counter already
            // advanced. setValue, unlike postValue, must be called on the main thread.
            private void dispatchCoupons(List<CouponsData> couponList, int type) {
                if (type == 0) {
                    getFirstCoupons().setValue(couponList);
                }
                if (type == 1) {
                    getSecondCoupons().setValue(couponList);
                }
                if (type == 2) {
                    getThirdCoupons().setValue(couponList);
                }
            }

        }, new TypedDataParser(Action_500372.class));
    }
}
