/*
 * Runs the app's bottom-tab main screen. onCreate defers push start-up, saved deep-link handling,
 * launch-intent handling and ad-provider lookup to a runnable one second later, and a data pull to
 * two seconds later. initViews attaches the pager adapter to the ViewPager and TabLayout and
 * registers observers on view-model LiveData. The user-info observer handles every emission: it
 * pushes the account into the pay, analytics and user managers, runs first-install setup and
 * builds a per-user ChatViewModel. The popup, coupon, sign-in, login-prompt and welfare observers
 * remove themselves on their first value, so each fires at most once per activity instance.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.fenberen.pay.base.PayManager;
import com.fenberen.push.base.PushManager;
import com.fenberen.push.base.PushMessage;
import com.tormelin.analytics.AnalyticsManager;
import com.tormelin.analytics.ReportUtils;
import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.beandata.coupon.Action_500371;
import com.tormelin.beandata.pop.Response_40034;
import com.tormelin.beandata.sign.Response_6002;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.ad.AdvertiseFactory;
import com.tormelin.commonlib.analytics.AnalyticsProvider;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.d.TwoButtonDialog;
import com.tormelin.commonlib.db.cache.Callback;
import com.tormelin.commonlib.db.entry.TalkEntry;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.user.UserInfoManager;
import com.tormelin.commonlib.utils.AppConfigStore;
import com.tormelin.commonlib.utils.AppMetaUtils;
import com.tormelin.commonlib.utils.CommonPrefs;
import com.tormelin.commonlib.utils.DeviceIdUtils;
import com.tormelin.monitor.MonitorManager;
import com.tormelin.reader.ApplicationReader;
import com.tormelin.reader.adapter.MainTabAdapter;
import com.tormelin.reader.banner.ActivityBannerManager;
import com.tormelin.reader.base.BaseFragment;
import com.tormelin.reader.dialog.PrivacyAlertDialog;
import com.tormelin.reader.fragment.CreditCenterFragment;
import com.tormelin.reader.fragment.MyFragment;
import com.tormelin.reader.fragment.ShelfFragment;
import com.tormelin.reader.fragment.StoreFragment;
import com.tormelin.reader.helper.DeepLinkHelper;
import com.tormelin.reader.pop.PopDispatcher;
import com.tormelin.reader.shelf.TouchHandler;
import com.tormelin.reader.view.PagingViewPager;
import com.tormelin.reader.viewmodel.AccountViewModel;
import com.tormelin.reader.viewmodel.ChatViewModel;
import com.tormelin.reader.viewmodel.PopupShowViewModel;
import com.tormelin.reader.viewmodel.ShelfViewModel;
import com.tormelin.reader.talk2.TalkViewModelFactory;
import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.jr.changduxiaoshuo.R;

import java.util.HashMap;
import java.util.List;

public class MainActivity extends BaseViewModelActivity {
    @BindView(R.id.new_welfare)
    ImageView newWelfare;

    @BindView(R.id.vp_content)
    PagingViewPager viewPager;

    @BindView(R.id.bottom_tab)
    TabLayout tabLayout;

    /**
     * Created in initViews. dispatchTouchEvent, finish, onResume, onActivityResult and
     * findTabIndex use it to reach the selected tab's fragment or the current title set.
     */
    MainTabAdapter pagerAdapter;

    /**
     * Keys for intent extras read by handleLaunchIntent; the action runs only when both extras are
     * non-empty.
     */
    public static final String proxyKey = "proxy";
    public static final String proxyParamsKey = "proxy_params";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsManager.sessionEnd();
        AppConfig.init(ApplicationReader.appContext);//初始化

        LocalViewCacheManager.setContext(ApplicationReader.appContext);
        LocalViewCacheManager.preloadCache(5);

        PrivacyAlertDialog.showPrivacyDialog(this);

        // Captured before the delayed runnable, so the deep-link handler sees the install state as
        // of creation. The user-info observer may call markInstalled during the one-second delay.
        final boolean firstInstall = AppConfigStore.getInstance().isFirstInstall();

        // Each step has its own try block, so a failure in one does not stop the later ones. The
        // runnable runs on the main thread about one second after onCreate.
        tabLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    PushManager.getInstance().umengPushOnAppStart();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    DeepLinkHelper.handleSavedDeepLink(MainActivity.this, firstInstall);
                } catch (Exception ignored) {
                }

                try {
                    // Later intents go through onNewIntent, which calls handleLaunchIntent at once
                    // without this delay.
                    handleLaunchIntent(getIntent());
                } catch (Exception ignored) {
                }

                try {
                    // The return value is discarded; pullStartupData calls the same getter about
                    // one second later.
                    AdvertiseFactory.getAdvertiser();
                } catch (Throwable ignored) {
                }
            }
        }, 1000);

        pullStartupData();
    }

    /**
     * Two seconds after creation, builds a URL carrying the advertising id and device id with
     * action 8104. It sends the URL through DataPuller only when matchesMask accepts it. Both
     * callbacks are null, so nothing here consumes the response. Nothing is scheduled if tabLayout
     * is not bound yet.
     */
    private void pullStartupData() {
        if (tabLayout != null) {
            tabLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UrlBuilder builder = new UrlBuilder();
                    builder.putParam("idfa", AdvertiseFactory.getAdvertiser().getAAId());
                    builder.putParam("androidId", DeviceIdUtils.getUniqueId());

                    String url = builder.buildUrlWithAction(8104);
                    if (!AppMetaUtils.matchesMask(url, 1000)) {
                        return;
                    }

                    DataPuller.getInstance().pullData(url, null, null);
                }
            }, 2000);
        }
    }

    /**
     * Reads two independent sources, and both can act in one call: the proxy extras on the intent
     * and the push payload returned by consumePushData. A JSON parse failure, or a null parsed
     * message whose act field is read, is caught and printed without affecting the extras path.
     */
    private void handleLaunchIntent(Intent intent) {
        String proxy = intent.getStringExtra(proxyKey);
        String proxyParams = intent.getStringExtra(proxyParamsKey);

        if (!TextUtils.isEmpty(proxy) && !TextUtils.isEmpty(proxyParams)) {
            handleNdAction(proxyParams);

            ReportUtils.report("push", proxyParams, "3");
        }

        String pushData = AppConfigStore.getInstance().consumePushData();
        if (!TextUtils.isEmpty(pushData)) {
            try {
                PushMessage message = JSON.parseObject(pushData, PushMessage.class);
                handleNdAction(message.act);

                ReportUtils.report("push", proxyParams, "3");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleLaunchIntent(intent);
    }

    @Override
    public void initViews() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();

        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // Called before the adapter is set. TabLayout rebuilds its tabs when the pager's adapter
        // is attached, so custom tab views can only be applied after setAdapter.
        tabLayout.setupWithViewPager(viewPager);
        String[] tabTitles = ResourceUtils.getStringArray(R.array.main_bottom_tab);

        int[] tabIconResIds = getDefaultTabIconResIds();
        pagerAdapter = new MainTabAdapter(this, getSupportFragmentManager());
        pagerAdapter.setTitles(tabTitles);
        pagerAdapter.setIcons(tabIconResIds, getResources().getStringArray(R.array.main_tab_icon_list_skin_tag));
        viewPager.setPagingEnabled(false);

        // On first install the adapter is attached 200 ms later. Any Throwable is swallowed, which
        // leaves the pager without pages.
        if (AppConfigStore.getInstance().isFirstInstall()) {
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        viewPager.setAdapter(pagerAdapter);

                        // Replaces each tab's default view with the adapter's custom view; the tab
                        // count follows the adapter's page count.
                        for (int i = 0; i < tabLayout.getTabCount(); i++) {
                            TabLayout.Tab tab = tabLayout.getTabAt(i);
                            if (tab != null) {
                                tab.setCustomView(pagerAdapter.createTabView(i));
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }, 200);
        } else {
            viewPager.setAdapter(pagerAdapter);

            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    tab.setCustomView(pagerAdapter.createTabView(i));
                }
            }
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Runs on every tab change. The fragment refreshes its data, and the status-bar
                // font is set to dark exactly when isResumeRefreshEnabled returns false.
                Fragment fragment = pagerAdapter.getFragment(position);
                if (fragment instanceof BaseFragment) {
                    try {
                        BaseFragment baseFragment = (BaseFragment) fragment;
                        baseFragment.onDataRefresh();

                        boolean darkFont = !baseFragment.isResumeRefreshEnabled();
                        ImmersionBar.with(fragment)
                                .statusBarDarkFont(darkFont)
                                .init();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                // Reloading user info feeds the user-cache observer in observeViewModels, so
                // opening this tab re-runs that whole chain.
                if (fragment instanceof MyFragment) {
                    getViewModel(AccountViewModel.class).loadUserInfo();
                }

                reportTabClick(fragment);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Paired with unregister in onDestroy. Banner actions are routed through handleNdAction,
        // like push actions.
        ActivityBannerManager.getInstance().register(this);
        ActivityBannerManager.getInstance().setListener(new ActivityBannerManager.OnActionListener() {
            @Override
            public void onAction(String action) {
                handleNdAction(action);
            }
        });


        // Posted so the pay module's route opens after the current layout work; any failure is
        // ignored.
        viewPager.post(MainActivity::initPayRouter);

        // On first install this query is deferred; the user-info observer issues it after calling
        // markInstalled.
        if(!AppConfigStore.getInstance().isFirstInstall()) {
            // 查询福利中心显示状态(显示新福利)
            getViewModel(PopupShowViewModel.class).loadPopupShow();
        }
        observeViewModels();
    }

    private static void initPayRouter() {
        try {
            ARouter.getInstance()
                    .build("/cd_pay_base/init")
                    .navigation();
        } catch (Throwable ignored) {
        }
    }

    private void observeViewModels() {
        //start pop up show 获取查询福利中心状态
        getViewModel(PopupShowViewModel.class).getPopupShowLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean data) {
                handleWelfareState(data);
            }

            // Removes itself before acting, so only the first value is handled, whether true or
            // false.
            public void handleWelfareState(Boolean visible) {
                getViewModel(PopupShowViewModel.class).getPopupShowLiveData().removeObserver(this);

                // When true, the adapter switches to the welfare titles and icons, and every tab's
                // custom view is rebuilt to match. From then on, findTabIndex reads the welfare
                // title array because isExtended reports the switch.
                if (visible) {
                    //显示福利底栏
                    newWelfare.setVisibility(View.VISIBLE);
                    //展开底部快捷栏
                    pagerAdapter.switchToExtended(
                            getTabIconResIds(true),
                            getResources().getStringArray(R.array.welfare_main_tab_icon_list_skin_tag),
                            ResourceUtils.getStringArray(R.array.welfare_main_bottom_tab)
                    );

                    for (int i = 0; i < tabLayout.getTabCount(); i++) {
                        TabLayout.Tab tab = tabLayout.getTabAt(i);
                        if (tab != null) {
                            tab.setCustomView(pagerAdapter.createTabView(i));
                        }
                    }
                }
            }
        });
        //end pop up show 获取查询福利中心状态

        // 获取用户信息
        getViewModel(AccountViewModel.class).getUserCache().observe(this, new Observer<UserInfoData>() {
            @Override
            public void onChanged(UserInfoData data) {
                handleUserInfo(data);
            }

            // Runs on every emission, unlike the other observers, because it is never removed. A
            // null value is skipped.
            public void handleUserInfo(UserInfoData userInfoData) {
                if (null == userInfoData) {
                    return;
                }

                // The event value is userId, GUID and device id joined by commas, e.g.
                // "42,abc,xyz".
                AnalyticsProvider.getInstance().logEvent("IdentityLink", String.valueOf(userInfoData.userId + "," + AppConfigStore.readGuidFromFile() + "," + DeviceIdUtils.getUniqueId()));

                PayManager.getInstance().setUserAccount(userInfoData.account);
                PayManager.getInstance().setUserId(Long.valueOf(userInfoData.userId).toString());

                AnalyticsManager.logEvent(String.valueOf(userInfoData.userId));

                UserInfoManager.getInstance().setUserInfo(userInfoData);

                // A null shelf value means no shelf data has arrived yet. After 1200 ms the value
                // is checked again, and a load is requested only if it is still null, so a load
                // started by onResume is not repeated.
                List<?> shelf = getViewModel(ShelfViewModel.class).getShelfItems().getValue();
                if (null == shelf && viewPager != null) {
                    viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            List<?> shelf = getViewModel(ShelfViewModel.class).getShelfItems().getValue();
                            if (null == shelf) {
                                getViewModel(ShelfViewModel.class).loadShelf();
                            }
                        }
                    }, 1200);
                }

                // markInstalled runs first, so later emissions skip this block. A stored gender of
                // -1 means none is set, and the server's default is stored in its place. The
                // resulting value is then sent to the backend through updateProfile.
                if (AppConfigStore.getInstance().isFirstInstall()) {
                    AppConfigStore.getInstance().markInstalled();

                    getViewModel(PopupShowViewModel.class).loadPopupShow();

                    int gender = AppConfigStore.getInstance().getGender();
                    if (gender == -1) {
                        gender = userInfoData.defalutSexy;
                        AppConfigStore.getInstance().setGender(gender);
                    }
                    userInfoData.sex = gender;

                    //提交后台
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put(AccountViewModel.sexKey, String.valueOf(userInfoData.sex));
                    getViewModel(AccountViewModel.class).updateProfile(params);
                }

                // The flag is true only when rechargeOption equals 1.
                AppConfig.debugEnabled = (userInfoData.rechargeOption == 1);

                CommonPrefs.setAccountId(String.valueOf(userInfoData.userId));

                // The factory is reused while its talk entry's uid matches the current userId,
                // ignoring case. A different user gets a new factory.
                if (userFactory == null) {
                    userFactory = new TalkViewModelFactory(userInfoData, null);
                } else if (!userFactory.getUserTalkEntry().uid.equalsIgnoreCase(String.valueOf(userInfoData.userId))) {
                    // 用户变化时重新创建
                    userFactory = new TalkViewModelFactory(userInfoData, null);
                }

                // Keyed by account, so each account gets its own ChatViewModel instance in this
                // activity's store.
                talkViewModel = ViewModelProviders.of(MainActivity.this, userFactory).get(userInfoData.account, ChatViewModel.class);
                talkViewModel.syncMessages();

                // Runs at once when consumeFromMessage returns true, otherwise after 2000 ms. The
                // results are written into AccountViewModel LiveData for its observers.
                if (tabLayout != null) {
                    tabLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (talkViewModel != null) {
                                talkViewModel.deleteConversation(new Callback<Integer>() {
                                    @Override
                                    public void onResult(Integer result) {
                                        getViewModel(AccountViewModel.class).getIntState().setValue(result);
                                    }
                                });
                                // 消息列表
                                talkViewModel.queryMessages(new Callback<List<TalkEntry>>() {
                                    @Override
                                    public void onResult(List<TalkEntry> result) {
                                        getViewModel(AccountViewModel.class).getTalkList().setValue(result);
                                    }
                                });
                            }
                        }
                    }, AppConfigStore.getInstance().consumeFromMessage() ? 0 : 2000);
                }

                ActivityBannerManager.getInstance().setBanner(userInfoData.activityUrl, userInfoData.activityImg);
            }
        });

        //start 获取弹窗
        getViewModel(AccountViewModel.class).getPopup().observe(this, new Observer<Response_40034>() {
            @Override
            public void onChanged(Response_40034 response_40034) {
                handlePopup(response_40034);
            }

            public void handlePopup(Response_40034 response_40034) {
                // One-shot: only the first popup response reaches PopDispatcher. The coupon and
                // sign-in observers below follow the same pattern.
                getViewModel(AccountViewModel.class).getPopup().removeObserver(this);

                PopDispatcher.showAdvertise(MainActivity.this, response_40034);
            }
        });
        //end 获取弹窗

        //start 获取优惠卷
        getViewModel(AccountViewModel.class).getActionLive().observe(this, new Observer<Action_500371>() {
            @Override
            public void onChanged(Action_500371 data) {
                handleCoupon(data);
            }

            public void handleCoupon(Action_500371 data) {
                getViewModel(AccountViewModel.class).getActionLive().removeObserver(this);

                PopDispatcher.showCoupons(MainActivity.this, data);
            }
        });
        //end 获取优惠卷

        //start 获取签到状态
        getViewModel(AccountViewModel.class).getSignStatus().observe(this, new Observer<Response_6002>() {
            @Override
            public void onChanged(Response_6002 response) {
                handleSign(response);
            }

            public void handleSign(Response_6002 response) {
                getViewModel(AccountViewModel.class).getSignStatus().removeObserver(this);

                PopDispatcher.showWeekSign(MainActivity.this, response);
            }
        });
        //end 签到

        //start 登录二次确认
        getViewModel(AccountViewModel.class).getMessageLive().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String message) {
                handleLoginPrompt(message);
            }

            public void handleLoginPrompt(String message) {
                getViewModel(AccountViewModel.class).getMessageLive().removeObserver(this);

                // Builds a dialog with an empty title and cancel/confirm labels from the pay
                // module's resources. Only the second button does anything here: it opens
                // LoginActivity. hideTip is called both before and after show.
                TwoButtonDialog dialog = new TwoButtonDialog(getContext()
                        , ""
                        , message
                        , ResourceUtils.getString(com.fenberen.pay.base.R.string.cancel)
                        , ResourceUtils.getString(com.fenberen.pay.base.R.string.confirm)
                        , true);
                dialog.hideTip();
                dialog.setListener(new TwoButtonDialog.OnTwoButtonListener() {

                    @Override
                    public void onButton2Click(boolean isSelected) {
                        LoginActivity.start(MainActivity.this);
                    }

                    @Override
                    public void onButton1Click() {
                    }
                });
                dialog.show();
                dialog.hideTip();
            }
        });
        //end 登录二次确认
    }

    /**
     * Both are set in the user-info observer. talkViewModel stays null until the first user info
     * arrives, which is why the delayed runnable checks it.
     */
    private TalkViewModelFactory userFactory;
    private ChatViewModel talkViewModel;

    /**
     * Gives the selected tab's fragment, if it is a TouchHandler, first claim on every touch.
     * Returning true consumes the event, so no view in the window receives it. Any error falls
     * back to normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            if (null != pagerAdapter && null != tabLayout) {
                int position = tabLayout.getSelectedTabPosition();
                if (pagerAdapter.getFragment(position) instanceof TouchHandler) {
                    TouchHandler handler = (TouchHandler) pagerAdapter.getFragment(position);
                    if (handler.interceptTouch(ev)) {
                        return true;
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Maps the fragment's class to a component code. For any other fragment type the code stays
     * empty and nothing is reported.
     */
    private void reportTabClick(Fragment fragment) {
        String component = "";
        if (fragment instanceof ShelfFragment) {
            component = "20000000"; //书架
        }
        if (fragment instanceof StoreFragment) {
            component = "30000000"; //书城
        }
        if (fragment instanceof CreditCenterFragment) {
            component = "40000000"; //福利
        }
        if (fragment instanceof MyFragment) {
            component = "70000000"; //我的
        }

        if (!TextUtils.isEmpty(component)) {
            ReportUtils.report("click", "", component);
        }
    }

    @Override
    protected void onDestroy() {
        // The banner listener and popup state are cleared before the base class tears down.
        ActivityBannerManager.getInstance().unregister();
        PopDispatcher.reset();
        super.onDestroy();
    }

    /**
     * Reads the chosen icon array into resource ids; any entry that fails to resolve becomes 0.
     * The TypedArray is recycled before returning, so it must not be used afterwards.
     */
    private int[] getTabIconResIds(boolean welfare) {
        int[] result;
        TypedArray iconTypedArray = getResources().obtainTypedArray(welfare ? R.array.welfare_main_tab_icon_list : R.array.main_tab_icon_list);

        int length = iconTypedArray.length();
        result = new int[length];
        for (int i = 0; i < length; i++) {
            try {
                result[i] = iconTypedArray.getResourceId(i, 0);
            } catch (Exception ex) {
                result[i] = 0;
            }
        }
        iconTypedArray.recycle();
        return result;
    }

    private int[] getDefaultTabIconResIds() {
        return getTabIconResIds(false);
    }

    /**
     * When the selected fragment is a BaseFragment, the activity closes only if isRefreshable
     * returns true, after clearing the view cache first; otherwise it stays open. Other fragment
     * types close normally. An error in the outer block also closes the activity, but an error
     * inside the BaseFragment branch does not.
     */
    @Override
    public void finish() {
        try {
            int position = tabLayout.getSelectedTabPosition();
            Fragment fragment = pagerAdapter.getFragment(position);
            if (fragment instanceof BaseFragment) {
                try {
                    BaseFragment mainFrag = (BaseFragment) fragment;
                    if (mainFrag.isRefreshable()) {

                        LocalViewCacheManager.clearCache();

                        super.finish();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                super.finish();
            }

        } catch (Throwable e) {
            super.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        MonitorManager.startMonitor();
        MonitorManager.reportResume();

        // Reloading user info on every resume re-runs the user-cache observer, including the
        // ChatViewModel sync.
        getViewModel(AccountViewModel.class).loadUserInfo();
        getViewModel(ShelfViewModel.class).loadShelf();//提前加载书架需要的数据

        try {
            final int position = tabLayout.getSelectedTabPosition();
            final Fragment fragment = pagerAdapter.getFragment(position);
            if (fragment instanceof BaseFragment) {
                // Posted onto the fragment's view so the status bar is set after layout. A null
                // view throws and is caught by the surrounding block.
                fragment.getView().post(new Runnable() {
                    public void run() {
                        boolean darkFont = !((BaseFragment) fragment).isResumeRefreshEnabled();
                        ImmersionBar.with(fragment)
                                .statusBarDarkFont(darkFont)
                                .init();
                    }
                });
            }
        } catch (Throwable ignored) {
        }

        // Each flag is cleared before its tab is selected, so it acts once. The checks run in
        // order, so if several flags are set, the last one checked (Mine) ends up selected.
        if (AppConfigStore.getInstance().isShowShelf()) {
            AppConfigStore.getInstance().setShowShelf(false);
            tabLayout.getTabAt(findTabIndex(com.fenberen.pay.base.R.string.book_shelf)).select();
        }

        if (AppConfigStore.getInstance().isShowStore()) {
            AppConfigStore.getInstance().setShowStore(false);
            selectBookStoreTab();
        }

        if (AppConfigStore.getInstance().isShowFinder()) {
            AppConfigStore.getInstance().setShowFinder(false);
            tabLayout.getTabAt(findTabIndex(com.fenberen.pay.base.R.string.title_book_finder)).select();
        }

        if (AppConfigStore.getInstance().isShowMine()) {
            AppConfigStore.getInstance().setShowMine(false);
            tabLayout.getTabAt(findTabIndex(com.fenberen.pay.base.R.string.my_title)).select();
        }

        // When LocalViewCacheManager has no context, AppConfig and the cache are initialised again
        // with the application context. ApplicationReader.appContext is filled in first if it is
        // null.
        Context context = LocalViewCacheManager.getContext();
        if (null == context) {
            if (null == ApplicationReader.appContext) {
                ApplicationReader.appContext = getApplicationContext();
            }
            AppConfig.init(ApplicationReader.appContext);//初始化

            LocalViewCacheManager.setContext(ApplicationReader.appContext);
        }
    }

    public void selectBookStoreTab() {
        if (null != tabLayout) {
            tabLayout.getTabAt(findTabIndex(com.fenberen.pay.base.R.string.book_store)).select();
        }
    }

    /**
     * Compares the resource string, ignoring case, with the current title array (welfare or
     * default). For example, if the string matches the third title, 2 is returned. No match
     * returns 0, which selects the first tab.
     */
    public int findTabIndex(@StringRes int tag) {
        String tagResult = getResources().getString(tag);
        String[] titles = getResources().getStringArray(pagerAdapter.isExtended() ? R.array.welfare_main_bottom_tab : R.array.main_bottom_tab);
        for (int i = 0; i < titles.length; i++) {
            if (titles[i].equalsIgnoreCase(tagResult)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * If PopDispatcher dismisses an open advertisement, the back press is consumed. An error falls
     * back to default back handling.
     */
    @Override
    public void onBackPressed() {
        try {
            if (!PopDispatcher.dismissAdvertise()) {
                super.onBackPressed();
            }
        } catch (Throwable ignored) {
            super.onBackPressed();
        }
    }

    /**
     * index must be a valid tab position; getTabAt returns null otherwise.
     */
    public void selectTab(int index) {
        tabLayout.getTabAt(index).select();
    }

    @OnClick(R.id.new_welfare)
    public void onClick() {
        NewWelfareActivity.start(this);
        ReportUtils.report("click", "", "11000000");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Removed book ids are forwarded only when the request and result match and the shelf
            // tab is currently selected; otherwise the result is dropped.
            if (requestCode == ShelfChangeActivity.requestCode && resultCode == Activity.RESULT_OK) {
                int position = tabLayout.getSelectedTabPosition();
                Fragment fragment = pagerAdapter.getFragment(position);
                if (fragment instanceof ShelfFragment) {
                    ((ShelfFragment) fragment).removeBooksByIds(data.getStringExtra(ShelfChangeActivity.removeDateKey));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void start(Activity context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected boolean shouldCheckNetwork() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }
}
