/*
 * Runs a points and sign-in screen with a header (avatar, nickname, points, sign-in streak), a
 * seven-column week of sign-in days, a paged shop carousel, a game carousel, up to three banner
 * images and two task lists. initView creates the adapters and click handlers and subscribes to
 * the WelfareViewModel's signInRepo and welfareRepo. Each signInRepo value goes through
 * showCreditInfo, which fills these sections and ends any pull-to-refresh. A task click stores
 * pendingTaskItem, which the nested AdEventListener reads to choose between trackStopwatchTask and
 * claimReward before it reloads the points data. pendingScrollToTask, set from the arguments or
 * after an exchange, makes the next scrollToDailyTask call scroll once to the daily-task title.
 */
package com.tormelin.reader.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.BindViews;

import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.RewardVideoCallback;
import com.tormelin.analytics.ReportUtils;
import com.tormelin.beandata.credit.AddressInfo;
import com.tormelin.beandata.credit.Banner;
import com.tormelin.beandata.credit.DateInfo;
import com.tormelin.beandata.credit.JiFenShopItem;
import com.tormelin.beandata.credit.JiFenTaskItem;
import com.tormelin.commonlib.action.NdActionHandler;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.tormelin.commonlib.smiley.Smileyhelper;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.view.AutoScrollViewPager;
import com.tormelin.commonlib.view.ExpandableHeightListView;
import com.tormelin.commonlib.view.ScrollListenerView;
import com.tormelin.commonlib.view.UserHeadView;
import com.tormelin.reader.activity.ExchangeActivity;
import com.tormelin.reader.activity.ExchangeAddressActivity;
import com.tormelin.reader.activity.JifenRemarkActivity;
import com.tormelin.reader.activity.SimpleBrowserActivity;
import com.tormelin.reader.adapter.BannerAdapter;
import com.tormelin.reader.adapter.BannerPageAdapter;
import com.tormelin.reader.adapter.PageAdapter;
import com.tormelin.reader.adapter.SignExchangeAdapter;
import com.tormelin.reader.adapter.SignWeekAdapter;
import com.tormelin.reader.adapter.TaskAdapter;
import com.tormelin.reader.base.BaseFragment;
import com.tormelin.reader.credit.CreditApi;
import com.tormelin.reader.credit.ExchangeDialog;
import com.tormelin.reader.credit.SignResultDialog;
import com.tormelin.reader.dialog.SignLotteryDialog;
import com.tormelin.reader.image.ImageLoadHelper;
import com.tormelin.reader.net.response.BaseResponse;
import com.tormelin.reader.net.response.Response_3503;
import com.tormelin.reader.net.response.Response_40048;
import com.tormelin.reader.view.page.CirclePageIndicator;
import com.tormelin.reader.viewmodel.ActionCallback;
import com.tormelin.reader.viewmodel.WelfareViewModel;
import com.changu.imageviewlib.roundimageview.RoundedImageView;
import com.gyf.immersionbar.ImmersionBar;
import com.jr.changduxiaoshuo.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.Serializable;

public class CreditCenterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument key: when true, pendingScrollToTask starts set, so the first bind scrolls to the
     * daily-task title once.
     */
    public static String scrollToTaskKey = "PARA_SCROLL_TO_TASK_AREA";
    /**
     * Argument key: when true, titleView is shown; when false or absent it is GONE.
     */
    public static String backKey = "PARA_BACK";

    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.list)
    ExpandableHeightListView listView;
    @BindView(R.id.base_task)
    ExpandableHeightListView baseTaskListView;
    @BindView(R.id.sign_lottery)
    View sign_lottery;
    @BindView(R.id.account)
    TextView account;
    @BindView(R.id.head_avatar)
    UserHeadView head_avatar;
    @BindView(R.id.sign_week)
    public RecyclerView sign_week;
    @BindView(R.id.exchanges)
    public AutoScrollViewPager exchanges;
    @BindView(R.id.indicator)
    public CirclePageIndicator indicator;
    @BindView(R.id.txt_credit)
    public TextView txt_credit;
    @BindView(R.id.tv_continue)
    public TextView tv_continue;
    @BindView(R.id.scroll_content)
    public ScrollListenerView scroll_content;
    @BindView(R.id.title_daily_task)
    public View title_daily_task;
    @BindView(R.id.more_exchanges)
    public View more_exchanges;
    @BindView(R.id.panel_banners)
    public View panel_banners;
    @BindView(R.id.back_btn)
    ImageView backBtn;
    @BindView(R.id.banners)
    public AutoScrollViewPager bannerViews;
    @BindView(R.id.banners_indicator)
    public CirclePageIndicator banners_indicator;
    @BindView(R.id.vipImg)
    public ImageView vipImg;

    @BindView(butterknife.R.id.title)
    View titleView;
    @BindView(R.id.divider_base_task)
    View dividerBaseTask;
    @BindView(R.id.title_base_task)
    TextView titleBaseTask;

    @BindViews({R.id.banner_1,R.id.banner_2,R.id.banner_3})
    RoundedImageView[] banner_list;

    TaskAdapter taskAdapter;
    TaskAdapter baseTaskAdapter;
    BannerAdapter bannerAdapter;
    SignWeekAdapter signWeekAdapter;
    private SignExchangeAdapter exchangeAdapter;
    private BannerPageAdapter bannerPagerAdapter;
    /**
     * Holds the delivery address across loadAddress and onActivityResult, so the exchange dialog
     * uses the most recently chosen address.
     */
    ExchangeDialog exchangeHelper = new ExchangeDialog();
    private SignResultDialog signResultDialog;
    /**
     * Last task item clicked, stored even when the row's tag is null; a non-null value makes
     * AdEventListener treat the ad as task-driven. showCreditInfo clears it on every bind.
     */
    private JiFenTaskItem pendingTaskItem;
    /**
     * One-shot flag read and cleared by scrollToDailyTask.
     */
    public boolean pendingScrollToTask = false;

    @Override
    public void initImmersionBar() {
            ImmersionBar.with(this)
                    .statusBarDarkFont(true)
                    .titleBar(R.id.status_bar)
                    .init();
    }

    @Override
    protected void initView() {
        baseTaskListView.setExpanded(true);

        backBtn.setOnClickListener(v -> {
            if (getActivity() != null)
                getActivity().finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        listView.setExpanded(true);
        // Only pull-down refresh is used; load-more and over-scroll dragging are turned off.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableOverScrollDrag(false);

        WelfareViewModel viewModel = getViewModel(WelfareViewModel.class);
        // Each pull runs loadWithRefresh, which stops the spinner on both success and failure.
        refreshLayout.setOnRefreshListener((com.scwang.smartrefresh.layout.listener.OnRefreshListener) refresh -> loadWithRefresh(viewModel,refresh));

        for (RoundedImageView bannerItem:banner_list) {
            // Integer math, for example width 1080 px with dpToPx(20) = 60: (1080 - 120) * 240 /
            // 670 = 343 px, keeping a 670:240 ratio inside 20 dp side margins.
            bannerItem.getLayoutParams().height = ((getResources().getDisplayMetrics().widthPixels - DisplayUtils.dpToPx(20.0F) * 2) * 240) / 670;
        }
        View.OnClickListener taskClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Task rows carry their JiFenTaskItem as a view tag under this id.
                JiFenTaskItem tag = (JiFenTaskItem) v.getTag(com.fenberen.pay.base.R.id.style_click_wrap_data);
                // Assigned before the checks so that an ad started from this click sees the
                // clicked item.
                pendingTaskItem = tag;
                if (tag == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Already rewarded tasks ignore the click; finished but unclaimed ones are claimed
                // via completeTask; any other task runs its link.
                if (tag.hasGetReward) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                if (tag.hasFinished) {
                    viewModel.completeTask(tag);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                ReportUtils.report("ClickDayTask", "点击每日任务去完成", null, String.valueOf(tag.id));

                if (!TextUtils.isEmpty(tag.link)) {
                    // A fresh AdEventListener goes with each link, and its onVideoStart reports to
                    // the server; an empty link does nothing beyond the report.
                    CreditCenterFragment.this.checkFeatureWithCallback(tag.link, new AdEventListener());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        taskAdapter = new TaskAdapter(getActivity());
        taskAdapter.setClickListener(taskClickListener);

        baseTaskAdapter = new TaskAdapter(getActivity());
        // Both task lists share one click listener, so base and daily tasks follow the same rules.
        baseTaskAdapter.setClickListener(taskClickListener);

        exchangeHelper.setExchangeListener(new CreditApi.ExchangeCallback() {
            @Override
            public void onResult(boolean succeed, boolean networkError, String errorMessage) {
                // 兑换回调后 刷新任务列表和积分
                WelfareViewModel welfareViewModel = getViewModel(WelfareViewModel.class);
                // Reloads with signIn(null) whatever the outcome; the succeed, networkError and
                // errorMessage arguments are not read.
                welfareViewModel.signIn(null);
            }
        });
        txt_credit.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), JifenRemarkActivity.class);
                startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        listView.setAdapter(taskAdapter);
        baseTaskListView.setAdapter(baseTaskAdapter);

        bannerAdapter = new BannerAdapter(getActivity());
        signWeekAdapter = new SignWeekAdapter(getActivity());
        sign_week.setAdapter(signWeekAdapter);
        // Seven columns, so the sign-in days form one row per week.
        sign_week.setLayoutManager(new GridLayoutManager(getActivity(),7));

        signWeekAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                DateInfo tag = (DateInfo) view.getTag(com.fenberen.pay.base.R.id.style_click_wrap_data);
                // Only a day the adapter reports as signable starts a request; the wait dialog is
                // hidden on both outcomes and a failure shows its message as a toast.
                if (CreditCenterFragment.this.signWeekAdapter.isSignable(tag)) {
                    CreditCenterFragment.this.showWaitDialog();
                    viewModel.loadWelfareInfo(new ActionCallback() {
                        @Override
                        public void onSuccess() {
                            CreditCenterFragment.this.hideWaitDialog();
                        }

                        @Override
                        public void onFailed(String message) {
                            CreditCenterFragment.this.hideWaitDialog();
                            ToastUtils.showLongText(message);
                        }
                    });
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        View.OnClickListener onBannerClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                Banner tag = (Banner) view.getTag(com.fenberen.pay.base.R.id.style_click_wrap_data);
                if (tag != null) {
                    CreditCenterFragment.this.showBannerHref(tag.href);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
        for (RoundedImageView bannerItem:banner_list) {
            bannerItem.setOnClickListener(onBannerClickListener);
        }

        exchangeAdapter = new SignExchangeAdapter();
        // Three shop items per carousel page, which auto-scrolls and can also be dragged.
        exchangeAdapter.setPageSize(3);
        exchanges.setAdapter(exchangeAdapter);
        exchanges.setTouchDraggable(true);
        exchanges.setAutoScroll(true);
        indicator.setViewPager(exchanges);
        exchangeAdapter.setBinder(new PageAdapter.PageBinder<JiFenShopItem>() {
            @Override
            public void onItemClick(View view, final JiFenShopItem item) {
                ReportUtils.report("JiFenExChangeRecommend", "点击积分兑换--推荐位", null, String.valueOf(item.id));
                // The address is loaded first so the exchange dialog opens with it already set;
                // onGain then asks for the scroll to the task list.
                viewModel.loadAddress(new WelfareViewModel.AddressCallback() {
                    @Override
                    public void onAddressLoaded(AddressInfo address) {
                        CreditCenterFragment.this.exchangeHelper.setAddress(address);
                        CreditCenterFragment.this.exchangeHelper.showExchangeDialog(CreditCenterFragment.this, item, new ExchangeDialog.GainJiFenCallback() {
                            @Override
                            public void onGain() {
                                CreditCenterFragment.this.onExchangeCompleted();
                            }
                        });
                    }
                });
            }
        });
        bannerPagerAdapter = new BannerPageAdapter();
        bannerViews.setAdapter(bannerPagerAdapter);
        bannerViews.setTouchDraggable(true);
        bannerPagerAdapter.setBinder(new PageAdapter.PageBinder<Banner>() {
            @Override
            public void onItemClick(View view, final Banner item) {
                CreditCenterFragment.this.showBannerHref(item.href);
            }
        });
        banners_indicator.setViewPager(bannerViews);
        more_exchanges.setOnClickListener(this);

        // Keeps three pages on each side alive, and uses the adapter itself as page transformer
        // with reverse drawing order.
        bannerViews.setOffscreenPageLimit(3);
        bannerViews.setPageTransformer(true, bannerPagerAdapter);
        ViewGroup.LayoutParams lp = bannerViews.getLayoutParams();
        // Scales a height of 260 px on a 1080 px-wide screen, for example 720 px wide gives 260 *
        // 720 / 1080 = 173 px.
        lp.height = 260 * getResources().getDisplayMetrics().widthPixels / 1080;

        // 观察签到信息
        viewModel.signInRepo.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                // Each value is cast to Response_3503 and bound by showCreditInfo.
                final Response_3503 signInfo = (Response_3503) o;
                bindSignInfo(signInfo);
            }

            void bindSignInfo(Response_3503 signInfo){
                CreditCenterFragment.this.showCreditInfo(signInfo);
            }
        });

        // 观察抽奖信息
        viewModel.welfareRepo.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                final Response_40048 lotteryInfo = (Response_40048) o;
                bindLottery(lotteryInfo);
            }

            void bindLottery(Response_40048 lotteryInfo) {
                // A new dialog is built for each emission; the host activity must be a
                // BaseActivity or the cast throws ClassCastException.
                SignLotteryDialog lotteryResultDialog = new SignLotteryDialog(((BaseActivity) CreditCenterFragment.this.getActivity()), viewModel.signInRepo, lotteryInfo);
                lotteryResultDialog.showPopup();
            }
        });

        // With no arguments there is no initial load, no pending scroll and the title stays
        // hidden; KEY_NEED_LOAD_DATA_ON_CREATE triggers loadCreditData right away.
        Bundle arguments = getArguments();
        boolean showTitle = false;
        if (arguments != null) {
            if (arguments.getBoolean("KEY_NEED_LOAD_DATA_ON_CREATE", false)) {
                loadCreditData();
            }
            this.pendingScrollToTask = arguments.getBoolean(scrollToTaskKey, false);
            showTitle = arguments.getBoolean(backKey, false);
        }
        titleView.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        scroll_content.setOnScrollListener(new ScrollListenerView.ScrollChangeListener() {
            @Override
            public void onScrolled(int scrollY) {
                // Each scroll change notifies ImageLoadHelper.handleScroll.
                ImageLoadHelper.handleScroll();
            }
        });
    }

    /**
     * Runs signIn and calls finishRefresh on both outcomes so the spinner never stays open; a
     * failure message is also shown as a toast.
     */
    private void loadWithRefresh(WelfareViewModel ownerModel, final RefreshLayout refreshLayout) {
        ownerModel.signIn(new ActionCallback() {
            @Override
            public void onSuccess() {
                refreshLayout.finishRefresh();
            }

            @Override
            public void onFailed(String message) {
                refreshLayout.finishRefresh();
                ToastUtils.showLongText(message);
            }
        });
    }

    /**
     * Runs signIn and calls hideWaitDialog on both outcomes, matching the showWaitDialog of any
     * caller; a failure message is shown as a toast.
     */
    private void loadCreditData() {
        WelfareViewModel viewModel = getViewModel(WelfareViewModel.class);
        viewModel.signIn(new ActionCallback() {
            @Override
            public void onSuccess() {
                CreditCenterFragment.this.hideWaitDialog();
            }

            @Override
            public void onFailed(String message) {
                CreditCenterFragment.this.hideWaitDialog();
                ToastUtils.showLongText(message);
            }
        });
    }

    /**
     * response must be non-null, since its fields are read without checks; clearing
     * pendingTaskItem here means an ad started after a fresh bind counts as a reward claim, not a
     * task.
     */
    public void showCreditInfo(Response_3503 response) {
        refreshLayout.finishRefresh();
        pendingTaskItem = null;
        head_avatar.setHeadUrl(response.headUrl);
        head_avatar.setBadgeUrl(response.isVip, response.headFrameUrl);

        try {
            // The nickname is turned into a spannable with smileys; if that throws, the plain
            // nickname is shown.
            account.setText(Smileyhelper.getInstance().toSpannable(response.nick));
        } catch (Throwable tr) {
            tr.printStackTrace();
            account.setText(response.nick);
        }

        ImageLoaderHolder.getImageLoader().pullForImageView(response.vipImg, vipImg);

        txt_credit.setText(String.valueOf(response.myJiFen));
        // Picks the plural string only above one day, so signDays 3 uses n_days while 1 and 0 use
        // n_day.
        tv_continue.setText(String.format(getResources().getString(response
                .signDays > 1 ? com.fenberen.pay.base.R.string.n_days : com.fenberen.pay.base.R.string.n_day), response.signDays));
        signWeekAdapter.replaceAll(response.dateInfos);
        exchangeAdapter.setItems(response.shopItems);
        taskAdapter.setItems(response.taskItems);

        bannerPagerAdapter.setItems(response.games);
        // The game carousel panel hides when games is null or empty.
        panel_banners.setVisibility(response.games == null || response.games.size() == 0?View.GONE:View.VISIBLE);
        bannerAdapter.setItems(response.banners);
        int bannerCount = response.banners == null ? 0 : response.banners.size();
        // For example two banners: banner_1 and banner_2 are shown, tagged and loaded, and
        // banner_3 is GONE; a null list hides all three.
        for (int i = 0; i < banner_list.length; i++) {
            boolean hasBanner = (i < bannerCount);
            banner_list[i].setVisibility(hasBanner ? View.VISIBLE : View.GONE);
            if (hasBanner) {
                Banner mBanner = response.banners.get(i);
                banner_list[i].setTag(com.fenberen.pay.base.R.id.style_click_wrap_data, mBanner);
                ImageLoaderHolder.getImageLoader().pullForImageView(mBanner.imgUrl, banner_list[i]);
            }
        }

        // Posted so it runs after the new pages are set; the null check covers bindings cleared
        // before the runnable runs.
        bannerViews.post(new Runnable() {
            @Override
            public void run() {
                if (bannerViews != null) {
                    bannerViews.setCurrentItem(1, true);
                }
            }
        });

        // Does nothing unless pendingScrollToTask is set.
        scrollToDailyTask();
        showBaseTasks(response);
    }

    /**
     * Divider, title and list show together only when baseTaskItems is non-empty; when it is empty
     * the adapter keeps its old items but stays hidden.
     */
    private void showBaseTasks(Response_3503 response) {
        boolean hasBaseTasks = response.baseTaskItems != null && !response.baseTaskItems.isEmpty();
        dividerBaseTask.setVisibility(hasBaseTasks ? View.VISIBLE : View.GONE);
        titleBaseTask.setVisibility(hasBaseTasks ? View.VISIBLE : View.GONE);
        baseTaskListView.setVisibility(hasBaseTasks ? View.VISIBLE : View.GONE);
        if (hasBaseTasks) {
            baseTaskAdapter.setItems(response.baseTaskItems);
        }
    }

    public void onExchangeCompleted() {
        this.pendingScrollToTask = true;
        // Sets the flag and then scrolls at once, rather than waiting for the next bind.
        scrollToDailyTask();
    }

    /**
     * A banner's link runs as an action, or opens in the in-app browser when it is a web address.
     */
    private void showBannerHref(String href) {
        if (TextUtils.isEmpty(href)) {
            return;
        }
        // The in-app browser opens only when checkFeature returns false and the link starts with
        // http; any other link that checkFeature does not handle is dropped.
        if (!checkFeature(href) && href.startsWith("http")) {
            SimpleBrowserActivity.start(getActivity(), href);
        }
    }

    private void scrollToDailyTask() {
        if (this.pendingScrollToTask && title_daily_task != null) {
            // Waits 500 ms before scrolling to the title's top; the flag is cleared at once, so
            // each request scrolls only once, and the runnable checks the views again because they
            // may be unbound by then.
            title_daily_task.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (scroll_content != null && title_daily_task != null) {
                        scroll_content.smoothScrollTo(0, title_daily_task.getTop());
                    }
                }
            }, 500);
            this.pendingScrollToTask = false;
        }
    }

    /**
     * 广告回调 触发后通知服务器并重新加载积分数据
     */
    private class AdEventListener extends NdActionHandler implements RewardVideoCallback {

        @Override
        public void onVideoStart(AdSdkType sdkType, AdType adType, String mediationAdId, String adPlacementId) {
            // After the server answers, the points data is reloaded through loadCreditData.
            WelfareViewModel.BaseResponseCallback callback = new WelfareViewModel.BaseResponseCallback() {
                @Override
                public void onResponse(BaseResponse response) {
                    loadCreditData();
                }
            };
            WelfareViewModel viewModel = getViewModel(WelfareViewModel.class);
            // With no view model nothing is reported.
            if (viewModel == null)
                return;

            // A pending task item means the ad came from a task row and is tracked with
            // trackStopwatchTask; otherwise the ad counts as a reward claim. Only this callback
            // acts; the others are empty.
            if (pendingTaskItem != null) {
                viewModel.trackStopwatchTask(callback);
            } else {
                viewModel.claimReward(callback);
            }
        }

        @Override
        public void onAdSuccess(AdSdkType sdkType, AdType adType, String mediationAdId, String adPlacementId) {

        }

        @Override
        public void onAdError(AdvertiseError advertiseError) {

        }

        @Override
        public void onShown(AdSdkType sdkType, AdType adType, String mediationAdId, String adPlacementId) {

        }

        @Override
        public void onClicked(AdSdkType sdkType, AdType adType, String mediationAdId, String adPlacementId) {

        }

        @Override
        public void onVideoEnd(AdSdkType sdkType, AdType adType, String mediationAdId, String adPlacementId) {

        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only more_exchanges is registered with this listener; it reports the click and opens the
        // exchange shop.
        switch (v.getId()) {
            case R.id.more_exchanges:
                ReportUtils.report("JiFenExChangeMore", "点击积分兑换--更多按钮进入积分兑换");
                ExchangeActivity.start(getActivity());
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void refreshOnResume() {
        WelfareViewModel ownerModel = getViewModel(WelfareViewModel.class);
        // Updates only the base task list and the points text, not the full screen; the null check
        // covers a view cleared before the callback arrives.
        ownerModel.querySignIn(new WelfareViewModel.SignInCallback() {
            @Override
            public void onSignInLoaded(Response_3503 signInfo) {
                showBaseTasks(signInfo);
            }

            @Override
            public void onPointsChanged(int points) {
                if (txt_credit != null)
                    txt_credit.setText(String.valueOf(points));
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.credit_center_layout;
    }

    @Override
    public boolean isResumeRefreshEnabled() {
        return false;
    }

    @Override
    public void onDataRefresh() {
        // Posts loadCreditData to the view's queue, so it runs only while a view exists and after
        // the current work on the main thread.
        if (null != getView()) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    loadCreditData();
                }
            });
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // The address request returns the address picked in ExchangeAddressActivity. Anything
            // other than an AddressInfo extra is ignored.
            case ExchangeActivity.REQUEST_ADDRESS:
                // A null result Intent leaves the stored address unchanged.
                if (null != data) {
                    Serializable serializable = data
                            .getSerializableExtra(ExchangeAddressActivity.EXTRA_ADDRESS);
                    if (serializable instanceof AddressInfo && exchangeHelper != null) {
                        AddressInfo ai = (AddressInfo) serializable;
                        exchangeHelper.setAddress(ai);
                    }
                }
                break;
        }
    }
}
