/*
 * Shows the user's payment history as two paged lists, purchase records and reward records,
 * switched by a two-title tab strip instead of a ViewPager. initViews sets up the navigation
 * button, the tab strip and both lists, then asks the shared BuyListViewModel for each list's
 * first page and observes its two LiveData streams. Each response fills or extends its adapter and
 * ends the load-more state of its refresh layout. The selectedTab field and the single
 * noDataLayout are shared by both lists: tab clicks change selectedTab, and the empty view is then
 * shown or hidden from the item count of the selected list's adapter.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jr.changduxiaoshuo.R;
import com.tormelin.beandata.pay.Response_40017;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.reader.adapter.BuyListAdapter;
import com.tormelin.reader.adapter.RewardLogAdapter;
import com.tormelin.reader.viewmodel.BuyListViewModel;
import com.tormelin.reader.net.response.GetBuyListResponse;
import com.tormelin.reader.view.decoration.DividerItemDecoration;
import com.tormelin.reader.view.tab.ScaleTransitionPagerTitleView;
import com.tormelin.reader.view.widget.DrawablePagerIndicator;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class PaymentRecordActivity extends BaseViewModelActivity {

    @BindView(com.fenberen.pay.base.R.id.navigationBar)
    NavigationBar navigationBar;
    @BindView(R.id.payment_list)
    RecyclerView paymentListView;
    @BindView(R.id.refresh_group)
    SmartRefreshLayout refreshGroup;
    @BindView(R.id.sub_title)
    TextView subTitle;
    @BindView(R.id.no_data_layout)
    View noDataLayout;

    @BindView(R.id.record_tab)
    MagicIndicator recordTab;

    //选中的标签序号 0-购买记录 1-打赏记录
    private int selectedTab = 0;
    /**
     * Titles are in the same order as the selectedTab values and the tab0/tab1 containers, so
     * index 0 is purchases and 1 is rewards. They are resolved during field initialisation, which
     * runs before onCreate.
     */
    private String[] tabTitles = new String[]{ResourceUtils.getString(com.fenberen.pay.base.R.string.buy_record),
            ResourceUtils.getString(com.fenberen.pay.base.R.string.reward_recorder)};
    /**
     * Created in initRecyclerViews; selectTab and the buy-list observer call getItemCount on it,
     * so that setup has to run before either of them.
     */
    private BuyListAdapter buyRecordAdapter;
    @BindView(R.id.tab_0)
    LinearLayout tab0;
    @BindView(R.id.none_text)
    TextView noneText;
    @BindView(R.id.tab_1)
    LinearLayout tab1;
    @BindView(R.id.reward_sub_title)
    TextView rewardSubTitle;
    @BindView(R.id.reward_list)
    RecyclerView rewardList;
    @BindView(R.id.refresh_group_reward)
    SmartRefreshLayout refreshGroupReward;
    /**
     * Created in initRecyclerViews; selectTab, the reward observer and updateRewardEmptyView call
     * getItemCount on it.
     */
    private RewardLogAdapter rewardRecordAdapter;

    /**
     * Launches the screen with no extras; everything it shows is fetched through the ViewModel.
     */
    public static void start(Activity activity) {
        Intent starter = new Intent(activity, PaymentRecordActivity.class);
        activity.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @BindView fields through PaymentRecordActivity_ViewBinding, which searches the
        // window's decor view, so it comes after super.onCreate.
        ButterKnife.bind(this);
    }

    @Override
    protected boolean shouldCheckNetwork() {
        // Opts into the base class's network check; the retry hook for it is onNetErrorRetry at
        // the end of this class.
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_payment_record_layout;
    }


    @Override
    public void initViews() {
        initNavigationBar();
        initMagicIndicator();
        initRecyclerViews();
        requestData();
        observeData();
    }

    //右上角的自动订阅记录按钮
    private void initNavigationBar() {
        // The right-panel button is built in code rather than from the layout, and it opens the
        // automatic subscription record screen.
        TextView btn = new TextView(this);
        btn.setOnClickListener(v -> {
            AutoSubRecordActivity.start(PaymentRecordActivity.this);
        });
        btn.setText(ResourceUtils.getString(com.fenberen.pay.base.R.string.buy_record_title));
        btn.setTextSize(10);
        btn.setTextColor(ResourceUtils.getColor(com.fenberen.pay.base.R.color.uniform_text_1));
        navigationBar.setUpRightPanel(btn);
    }

    private void initMagicIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the two titles over the full width of the strip, and the zero
        // paddings keep them flush with its edges.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setLeftPadding(0);
        commonNavigator.setRightPadding(0);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                ScaleTransitionPagerTitleView pagerTitleView = new ScaleTransitionPagerTitleView(
                        context);
                pagerTitleView.setNormalColor(ResourceUtils.getColor(com.fenberen.pay.base.R.color.uniform_text_21));
                pagerTitleView.setSelectedColor(ResourceUtils.getColor(com.fenberen.pay.base.R.color.uniform_text_1));
                pagerTitleView.setText(tabTitles[index]);
                pagerTitleView.getPaint().setFakeBoldText(true);
                pagerTitleView.setTextSize(
                        (int) ResourceUtils.getInteger(R.integer.store_tab_text_size));
                pagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no pager attached, the indicator is driven by hand: onPageSelected
                        // updates the title colours, and onPageScrolled with a zero offset moves
                        // the drawable under the tapped title. selectTab then swaps the visible
                        // list.
                        recordTab.onPageSelected(index);
                        recordTab.onPageScrolled(index, 0, 0);
                        selectTab(index);
                    }
                });

                return pagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                DrawablePagerIndicator indicator = new DrawablePagerIndicator(context);
                indicator.setMode(3);
                indicator.setDrawableRes(R.drawable.tab_select_indicator);
                return indicator;
            }
        });
        recordTab.setNavigator(commonNavigator);
    }

    /**
     * Shows only the container for the given index. For 0 or 1 the shared empty view then follows
     * the matching adapter. For example, switching to rewards with no reward items loaded shows
     * the empty view even when purchases are loaded. Any other index hides both containers and
     * leaves the empty view unchanged.
     */
    private void selectTab(int index) {
        selectedTab = index;
        tab0.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        tab1.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        if(selectedTab == 0){
            if(buyRecordAdapter.getItemCount() ==0){
                noDataLayout.setVisibility(View.VISIBLE);
            }else{
                noDataLayout.setVisibility(View.GONE);
            }
        }
        if(selectedTab == 1){
            if(rewardRecordAdapter.getItemCount()== 0){
                noDataLayout.setVisibility(View.VISIBLE);
            }else{
                noDataLayout.setVisibility(View.GONE);
            }
        }
        // The empty text is reset on every switch, because both tabs share noneText.
        noneText.setText(com.fenberen.pay.base.R.string.has_no_data);
    }

    /**
     * Requests the first page of both lists at once. The load-more listeners call these same
     * ViewModel methods again for later pages.
     */
    private void requestData() {
        BuyListViewModel viewModel = getViewModel(BuyListViewModel.class);
        viewModel.loadBuyList();
        viewModel.loadRecords();

    }

    private void observeData() {
        BuyListViewModel viewModel = getViewModel(BuyListViewModel.class);
        // The observer runs once per posted purchase page. A null value skips all list updates but
        // still ends the load-more state.
        viewModel.getBuyListData().observe(this, new Observer<GetBuyListResponse>() {

            @Override
            public void onChanged(GetBuyListResponse data) {
                onBuyListResponse(data);
            }

            public void onBuyListResponse(GetBuyListResponse data) {
                if (data != null) {
                    // The empty view here follows the server's recordNum total rather than the
                    // adapter count, and it does not check which tab is selected.
                    if (data.pageinfo.recordNum == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    } else {
                        noDataLayout.setVisibility(View.GONE);
                    }

                    if (data.pageinfo.recordNum > 0) {
                        subTitle.setVisibility(View.VISIBLE);
                    } else {
                        subTitle.setVisibility(View.GONE);
                    }
                    // The subtitle text always gets the total count, even when it is hidden for a
                    // total of zero.
                    subTitle.setText(getResources().getString(com.fenberen.pay.base.R.string.total_pay_recode,
                            data.pageinfo.recordNum));
                    // The first non-empty page replaces the adapter contents and later pages
                    // append. For example, pages of 20, 20 and 0 items give counts of 20 and then
                    // 40, and the empty third page marks the list as having no more data.
                    if (!data.items.isEmpty()) {
                        if (buyRecordAdapter.getItemCount() == 0) {
                            buyRecordAdapter.setItems(data.items);
                        } else {
                            buyRecordAdapter.addItems(data.items);
                        }
                    } else {
                        refreshGroup.finishLoadMoreWithNoMoreData();
                    }
                }
                // This is called even for null data, so a failed request still stops the load-more
                // footer.
                refreshGroup.finishLoadMore();
            }
        });

        // Same page handling as the purchase observer, but the empty view is updated through
        // updateRewardEmptyView, which only acts while the reward tab is selected.
        viewModel.getRecordData().observe(this, new Observer<Response_40017>() {


            @Override
            public void onChanged(Response_40017 data) {
                onRewardResponse(data);
            }

            public void onRewardResponse(Response_40017 data) {
                if (data != null) {
                    if (data.pageinfo.recordNum > 0) {
                        rewardSubTitle.setVisibility(View.VISIBLE);
                    } else {
                        rewardSubTitle.setVisibility(View.GONE);
                    }
                    rewardSubTitle.setText(getResources().getString(com.fenberen.pay.base.R.string.total_pay_recode,
                            data.pageinfo.recordNum));
                    if (!data.content.isEmpty()) {
                        if (rewardRecordAdapter.getItemCount() == 0) {
                            rewardRecordAdapter.setItems(data.content);
                        } else {
                            rewardRecordAdapter.addItems(data.content);
                        }
                    } else {
                        refreshGroupReward.finishLoadMoreWithNoMoreData();

                    }
                    updateRewardEmptyView();
                }
                refreshGroupReward.finishLoadMore();
            }
        });
    }

    /**
     * Leaves the empty view alone while the purchase tab is showing, so a reward page arriving in
     * the background cannot hide or show it over the purchase list.
     */
    private void updateRewardEmptyView() {
        if (selectedTab == 1) {
            if (rewardRecordAdapter.getItemCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
            } else {
                noDataLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both refresh layouts allow load-more only: pull-to-refresh and over-scroll dragging are
     * turned off.
     */
    private void initRecyclerViews() {
        refreshGroup.setEnableRefresh(false);
        refreshGroup.setEnableAutoLoadMore(true);
        refreshGroup.setEnableOverScrollDrag(false);
        refreshGroup.setEnableAutoLoadMore(true);

        refreshGroup.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getViewModel(BuyListViewModel.class).loadBuyList();
            }
        });
        buyRecordAdapter = new BuyListAdapter(this, R.layout.act_pay_recode_layout);

        buyRecordAdapter.setOnClickListener2(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Purchase rows carry their item under the adapter_date_tag key. A view with any
                // other tag value is ignored.
                Object tag = v.getTag(R.id.adapter_date_tag);
                if (tag instanceof GetBuyListResponse.BuyItem) {
                    handleNdAction(((GetBuyListResponse.BuyItem) tag).actionUrl);
                }
            }
        });

        paymentListView.setAdapter(buyRecordAdapter);
        paymentListView.setLayoutManager(new LinearLayoutManager(this));
        // Both lists use the same 6dp vertical divider in a fixed colour.
        DividerItemDecoration decoration = new DividerItemDecoration(this,
                LinearLayoutManager.VERTICAL,
                DisplayUtils.dpToPx(6), Color.parseColor("#f7f7f7"));
        paymentListView.addItemDecoration(decoration);


        refreshGroupReward.setEnableRefresh(false);
        refreshGroupReward.setEnableAutoLoadMore(true);
        refreshGroupReward.setEnableOverScrollDrag(false);
        refreshGroupReward.setEnableAutoLoadMore(true);
        refreshGroupReward.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getViewModel(BuyListViewModel.class).loadRecords();
            }
        });

        rewardRecordAdapter = new RewardLogAdapter(this, R.layout.act_pay_recode_layout);
        rewardRecordAdapter.setOnClickListener2(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reward rows carry their log entry in the view's plain tag, unlike the keyed tag
                // used by purchase rows.
                if (v.getTag() instanceof Response_40017.RewardLog) {
                    handleNdAction(((Response_40017.RewardLog) v.getTag()).actionUrl);
                }

            }
        });

        rewardList.setAdapter(rewardRecordAdapter);
        rewardList.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration rewardDecoration = new DividerItemDecoration(this,
                LinearLayoutManager.VERTICAL,
                DisplayUtils.dpToPx(6), Color.parseColor("#f7f7f7"));
        rewardList.addItemDecoration(rewardDecoration);
    }


    /**
     * The network-error retry reloads only the purchase list; the reward list is not requested
     * again here.
     */
    @Override
    protected void onNetErrorRetry() {
        BuyListViewModel viewModel = getViewModel(BuyListViewModel.class);
        viewModel.reloadBuyList();
    }
}
