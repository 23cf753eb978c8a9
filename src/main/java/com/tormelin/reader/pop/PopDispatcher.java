/*
 * Coordinates the popups shown at startup from three inputs: coupon data, week sign data and
 * advertise data. Each show method stores its input in shared static state and then calls
 * dispatch, which counts down a latch of three. Once all three inputs have reported, dispatch
 * picks at most one popup: the advertise popup first, then the coupon popup, then the week sign
 * popup. The choice also depends on the daily counters and records kept in AppConfigStore. reset()
 * clears the state so that a new round can start.
 */
package com.tormelin.reader.pop;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.tormelin.apilib.image.BitmapCallback;
import com.tormelin.beandata.coupon.Action_500371;
import com.tormelin.beandata.coupon.CouponsData;
import com.tormelin.beandata.pop.Response_40034;
import com.tormelin.beandata.sign.Response_6001;
import com.tormelin.beandata.sign.Response_6002;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.tormelin.commonlib.utils.AppConfigStore;
import com.tormelin.reader.pay.coupon.CouponItem;
import com.tormelin.reader.viewmodel.AccountViewModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class PopDispatcher {

    /**
     * Number of dispatch calls needed before a popup is chosen, one for each of the three show
     * methods.
     */
    private static int TASK_COUNT = 3;
    private static Action_500371 couponAction;
    private static Response_6002 weekSignData;
    private static Response_40034 popData;

    /**
     * Used only as a counter and never awaited. It is created on the first dispatch and set back
     * to null only by reset().
     */
    private static CountDownLatch latch;

    /**
     * Kept so that dismissAdvertise can close the advertise popup later.
     */
    private static AdvertisePop advertisePop;

    public static void showCoupons(Context context, Action_500371 couponAction) {
        PopDispatcher.couponAction = couponAction;
        dispatch(context);
    }

    public static void showWeekSign(Context context, Response_6002 value) {
        PopDispatcher.weekSignData = value;
        dispatch(context);
    }

    public static void showAdvertise(final Context context, final Response_40034 value) {
        popData = value;
        // 图片加载结束后再分发
        if (value != null && value.popInfoList != null && !value.popInfoList.isEmpty()) {
            // needRecord is false, so this lookup only finds the image to load. Only the later
            // pick in dispatch records the id as shown today.
            Response_40034.PopInfo popInfo = findPopInfo(value.popInfoList, false);
            if (popInfo != null) {
                // For this input the dispatch call is made from the image loader callback rather
                // than right away, so loading of the image is already under way when the popup may
                // show it.
                ImageLoaderHolder.getImageLoader().getBitmap(context, popInfo.imgSrc, new BitmapCallback() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        dispatch(context);
                    }

                    @Override
                    public void onStart() {
                        dispatch(context);
                    }
                });
            } else {
                dispatch(context);
            }
        } else {
            dispatch(context);
        }


    }

    private static void dispatch(final Context context) {
        if (latch == null) {
            latch = new CountDownLatch(TASK_COUNT);
        }
        // Once the count reaches zero, countDown has no further effect and getCount stays 0, so
        // each later call also runs the selection below.
        latch.countDown();
        if (latch.getCount() == 0) {
            boolean couponToday = shouldShowCoupon();
            // The week sign popup is a candidate only when sign data has arrived and
            // getSignCountToday() is below 2.
            boolean weekTask = AppConfigStore.getInstance().getSignCountToday() < 2 && weekSignData != null;
            if (popData != null && popData.popInfoList != null && !popData.popInfoList.isEmpty()) {
                boolean otherTask = weekTask || couponToday;
                // The ad is shown if fewer than 2 ad popups were recorded today, or if neither
                // other popup is a candidate. For example, with an ad count of 3 and unshown
                // effective coupons, otherTask is true and the count is not below 2, so the ad is
                // skipped and the coupon popup shows instead.
                if (AppConfigStore.getInstance().getAdPopCountToday() < 2 || !otherTask) {
                    // If no entry qualifies, findPopInfo returns null and the flow falls through
                    // to the coupon and week sign checks.
                    Response_40034.PopInfo popInfo = findPopInfo(popData.popInfoList);
                    if (popInfo != null) {
                        advertisePop = new AdvertisePop(context);
                        advertisePop.showPopup();
                        advertisePop.bindPopInfo(popInfo);
                        AppConfigStore.getInstance().recordAdPopShown();
                        // Returning here keeps the coupon and week sign popups out of a round in
                        // which the ad was shown.
                        return;
                    }
                }
            } else {
                // 没有广告弹窗，需要清除本地存储
                AppConfigStore.getInstance().clearAdPopIds();
            }
            // Coupons take precedence over the week sign popup. The coupon date and
            // couponAction.maxId are stored only after the coupon popup has been shown.
            if (couponToday && hasEffectiveCoupons()) {
                CouponPop pop = new CouponPop(context);
                pop.showPopup();
                ArrayList<CouponItem> items = new ArrayList<>();
                // Each effective coupon is wrapped in its own CouponItem, in list order.
                for (CouponsData data : couponAction.effectiveCoupons) {
                    CouponItem item = new CouponItem();
                    item.coupon = data;
                    items.add(item);
                }
                pop.setCoupons(items);
                AppConfigStore.getInstance().recordCouponDate();
                AppConfigStore.getInstance().setCouponMax(couponAction.maxId);
            } else {
                if (weekTask && weekSignData != null) {
                    final WeekSignPop weekSignPop = new WeekSignPop(context);
                    weekSignPop.showPopup();
                    weekSignPop.setData(weekSignData);
                    weekSignPop.setListener(new WeekSignPop.WeekSignListener() {
                        @Override
                        public void onMessage(String actionUrl) {
                            // Action URLs are handled only when the context is a BaseActivity;
                            // with any other context they are dropped.
                            if (context instanceof BaseActivity) {
                                ((BaseActivity) context).handleNdAction(actionUrl);
                            }
                        }

                        @Override
                        public void onSignClick() {
                            // Signing in needs a FragmentActivity to reach the AccountViewModel;
                            // with any other context the click does nothing.
                            if (context instanceof FragmentActivity) {
                                ViewModelProviders.of((FragmentActivity) context).get(AccountViewModel.class).signIn();
                                ViewModelProviders.of((FragmentActivity) context).get(AccountViewModel.class).getSignResult().observe((FragmentActivity) context, new Observer<Response_6001>() {
                                    @Override
                                    public void onChanged(Response_6001 value) {
                                        // The observer removes itself on its first change, so each
                                        // sign click handles one result and passes it to the popup
                                        // to mark today as signed.
                                        ViewModelProviders.of((FragmentActivity) context).get(AccountViewModel.class).getSignResult().removeObserver(this);
                                        if (weekSignPop != null) {
                                            weekSignPop.onSignSuccess(value);
                                        }
                                    }
                                });
                            }
                        }
                    });
                    // recordSignIn runs when the popup is shown, not when the user signs in.
                    AppConfigStore.getInstance().recordSignIn();
                }
            }
        }
    }

    private static boolean shouldShowCoupon() {
        // True only when the coupon date is not today and there is at least one effective coupon.
        return !AppConfigStore.getInstance().isCouponDateToday() && hasEffectiveCoupons();
    }

    private static boolean hasEffectiveCoupons() {
        return couponAction != null && couponAction.effectiveCoupons != null && !couponAction.effectiveCoupons.isEmpty();
    }

    /**
     * The result is epoch milliseconds, read in the device's default time zone because no zone is
     * set on the format.
     */
    public static long parseDateMillis(String date) {
        long time = 0;
        try {
            if (!TextUtils.isEmpty(date)) {
                // "HH" is the 24-hour field, and the method returns 0 on empty or unparseable
                // input.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                if (format.parse(date) != null)
                    time = format.parse(date).getTime();
            }
        } catch (ParseException e) {
            Log.e("hello", e.getMessage());
        }
        return time;
    }

    private static Response_40034.PopInfo findPopInfo(ArrayList<Response_40034.PopInfo> infos) {
        return findPopInfo(infos, true);
    }

    /**
     * Returns the first entry that has a nonzero type, taken without checking today's record, or
     * that has type 0 and an id for which hasAdPopIdToday does not return 1. Only that type-0 pick
     * is recorded, and only when needRecord is true. Returns null when no entry matches; infos
     * must not be null.
     */
    private static Response_40034.PopInfo findPopInfo(ArrayList<Response_40034.PopInfo> infos, boolean needRecord) {
        for (Response_40034.PopInfo info : infos) {
            if (info.type != 0)
                return info;
            if (AppConfigStore.getInstance().hasAdPopIdToday(info.id) != 1) {
                if (needRecord) {
                    AppConfigStore.getInstance().recordAdPopId(info.id);
                }
                return info;
            }
        }
        return null;

    }

    /**
     * couponAction is not cleared, so the next round still sees the last coupon data until
     * showCoupons replaces it.
     */
    public static void reset() {
        weekSignData = null;
        popData = null;
        latch = null;
        advertisePop = null;
    }

    /**
     * Returns true only when it closed an advertise popup that was showing; otherwise it does
     * nothing.
     */
    public static boolean dismissAdvertise() {
        if (advertisePop != null && advertisePop.isShowing()) {
            advertisePop.dismiss();
            return true;
        }
        return false;
    }

}
