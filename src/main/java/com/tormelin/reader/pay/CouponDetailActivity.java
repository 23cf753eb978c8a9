/*
 * Shows the user's coupons in three tabs, each backed by its own adapter that accumulates pages
 * loaded through the view model. The adapter attached to the list is the only record of which tab
 * is selected: currentTab maps it back to 0, 1 or 2, and every load request and exhausted flag
 * uses that index. Each tab's LiveData observer appends a page, settles the shared load-more
 * footer and refreshes the empty state. switchTab swaps adapters and requests a first page only
 * for a tab that is empty and not exhausted, and initViews requests the first page of tab 0 before
 * observing results.
 */
package com.tormelin.reader.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenberen.pay.base.R;
import com.tormelin.beandata.coupon.CouponsData;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.reader.pay.adapter.AvailableCouponAdapter;
import com.tormelin.reader.pay.adapter.ExpiredCouponAdapter;
import com.tormelin.reader.pay.adapter.UsedCouponAdapter;
import com.tormelin.reader.pay.viewmodel.CouponViewModel;
import com.tormelin.reader.view.tab.ScaleTransitionPagerTitleView;
import com.tormelin.reader.view.widget.DrawablePagerIndicator;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class CouponDetailActivity extends BaseViewModelActivity {

    @BindView(R.id.navigationBar)
    NavigationBar navigationBar;
    @BindView(com.jr.changduxiaoshuo.R.id.coupon_tab)
    MagicIndicator couponTab;
    @BindView(com.jr.changduxiaoshuo.R.id.refresh_group)
    SmartRefreshLayout refreshLayout;
    @BindView(com.jr.changduxiaoshuo.R.id.list)
    RecyclerView list;
    @BindView(com.jr.changduxiaoshuo.R.id.has_no_coupon)
    View noneData;

    /**
     * The order of the titles matches the tab indexes used by switchTab and currentTab.
     */
    private String[] tabTitles = new String[]{ResourceUtils.getString(R.string.coupon_page_no_title), ResourceUtils.getString(R.string.coupon_page_title), ResourceUtils.getString(R.string.coupon_page_expired_title)};

    /**
     * The adapters live as long as the activity, so each tab keeps its loaded rows across tab
     * switches.
     */
    private AvailableCouponAdapter availableAdapter = new AvailableCouponAdapter();
    private UsedCouponAdapter usedAdapter = new UsedCouponAdapter();
    private ExpiredCouponAdapter expiredAdapter = new ExpiredCouponAdapter();

    @Override
    public void initViews() {

        setupRefresh();
        setupTabs();
        setupRecycler();
        showLoadingIfNeeded();
        // Tab 0 matches availableAdapter, which setupRecycler attached, so this first request
        // fills the first tab.
        getViewModel(CouponViewModel.class).loadCouponPage(0);
        observeData();
    }

    private void observeData() {
        // Each page for tab 0 is appended to the adapter and never replaces earlier rows.
        getViewModel(CouponViewModel.class).getFirstCoupons().observe(this, new Observer<List<CouponsData>>() {
            @Override
            public void onChanged(List<CouponsData> couponsDataList) {
                onCouponsLoaded(couponsDataList);
            }

            public void onCouponsLoaded(List<CouponsData> countList) {

                dismissLoading();

                if (countList != null) {
                    availableAdapter.addData(countList);
                    // An empty page means there is nothing more to load for this tab
                    if (countList.isEmpty()) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                        // Marks whichever tab is showing when the page arrives, so a later
                        // switchTab to that tab shows the no-more-data footer without sending
                        // another request.
                        getViewModel(CouponViewModel.class).setExhausted(currentTab());
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                } else {
                    // A null page turns load-more off for the whole shared refresh layout, not
                    // just this tab; switchTab turns it back on for any tab that is not marked
                    // exhausted.
                    refreshLayout.setEnableLoadMore(false);
                    refreshLayout.finishLoadMore();
                }

                updateEmptyState();
            }
        });

        // Same handling as the first observer, but it feeds the second tab's adapter.
        getViewModel(CouponViewModel.class).getSecondCoupons().observe(this, new Observer<List<CouponsData>>() {
            @Override
            public void onChanged(List<CouponsData> couponsDataList) {
                onCouponsLoaded(couponsDataList);
            }

            public void onCouponsLoaded(List<CouponsData> countList) {
                dismissLoading();
                if (countList != null) {
                    usedAdapter.addData(countList);

                    if (countList.isEmpty()) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                        getViewModel(CouponViewModel.class).setExhausted(currentTab());
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                } else {
                    refreshLayout.setEnableLoadMore(false);
                    refreshLayout.finishLoadMore();
                }
                updateEmptyState();
            }
        });

        // Same handling again, this time for the third tab's adapter.
        getViewModel(CouponViewModel.class).getThirdCoupons().observe(this, new Observer<List<CouponsData>>() {
            @Override
            public void onChanged(List<CouponsData> couponsDataList) {
                onCouponsLoaded(couponsDataList);
            }

            public void onCouponsLoaded(List<CouponsData> countList) {

                dismissLoading();
                if (countList != null) {
                    expiredAdapter.addData(countList);

                    if (countList.isEmpty()) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                        getViewModel(CouponViewModel.class).setExhausted(currentTab());
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                } else {
                    refreshLayout.setEnableLoadMore(false);
                    refreshLayout.finishLoadMore();
                }

                updateEmptyState();
            }
        });
    }

    private void setupRecycler() {
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(availableAdapter);
        // Rows get 13dp offsets on both sides and no vertical gap.
        final int padding = DisplayUtils.dipToPxRounded(13);
        list.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(padding, 0, padding, 0);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            }
        });
    }

    private void setupRefresh() {
        // Only load-more is used; pull-to-refresh and overscroll dragging are off, and auto
        // load-more requests the next page as the list reaches its end.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

                // When an adapter other than the three tab adapters is attached, currentTab
                // returns -1 and load-more is switched off instead of requesting a page.
                if (currentTab() < 0) {
                    refreshLayout.setEnableLoadMore(false);
                    refreshLayout.finishLoadMore();
                } else {
                    getViewModel(CouponViewModel.class).loadCouponPage(currentTab());
                }
            }
        });
    }

    private void setupTabs() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the three titles evenly across the indicator's width.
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
                ScaleTransitionPagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(ResourceUtils.getColor(R.color.uniform_text_21));
                simplePagerTitleView.setSelectedColor(ResourceUtils.getColor(R.color.uniform_text_1));
                simplePagerTitleView.setText(tabTitles[index]);
                simplePagerTitleView.getPaint().setFakeBoldText(true);
                simplePagerTitleView.setTextSize(ResourceUtils.getInteger(com.jr.changduxiaoshuo.R.integer.store_tab_text_size).intValue());
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No pager drives this indicator, so the tap sets its selection and
                        // position directly before switching the list.
                        couponTab.onPageSelected(index);
                        couponTab.onPageScrolled(index, 0, 0);

                        switchTab(index);
                    }
                });


                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                DrawablePagerIndicator linePagerIndicator = new DrawablePagerIndicator(context);
                linePagerIndicator.setMode(3);
                linePagerIndicator.setDrawableRes(com.jr.changduxiaoshuo.R.drawable.tab_select_indicator);
                return linePagerIndicator;
            }
        });

        couponTab.setNavigator(commonNavigator);
    }

    /**
     * Attaches the adapter for index and then reads currentTab back from it, so an index outside
     * 0–2 leaves the previous tab in place. Example: the first move to tab 1 finds usedAdapter
     * empty and not exhausted, so load-more is re-enabled, the footer is reset, the loading
     * indicator appears and page loading for tab 1 is requested. Returning later to a filled or
     * exhausted tab only refreshes the empty state.
     */
    private void switchTab(int index) {
        if (index == 0) {
            list.setAdapter(availableAdapter);
        }
        if (index == 1) {
            list.setAdapter(usedAdapter);
        }
        if (index == 2) {
            list.setAdapter(expiredAdapter);
        }

        boolean exhausted = getViewModel(CouponViewModel.class).isExhausted(currentTab());
        // The footer state is restored for each tab because all three tabs share one refresh
        // layout.
        if (exhausted) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            refreshLayout.setEnableLoadMore(true);
            refreshLayout.resetNoMoreData();
        }

        // Only load when the tab can still load and shows nothing yet
        if (exhausted || list.getAdapter().getItemCount() > 0) {
            updateEmptyState();
            return;
        }

        showLoadingIfNeeded();
        getViewModel(CouponViewModel.class).loadCouponPage(currentTab());
    }


    @Override
    public void showLoadingIfNeeded() {
        // Hides the empty-state view so it does not show alongside the loading indicator; the null
        // check skips this while the field is still unset.
        if (noneData != null)
            noneData.setVisibility(View.GONE);
        super.showLoadingIfNeeded();
    }

    /**
     * Derives the tab from the type of the attached adapter; -1 means none of the three tab
     * adapters is attached.
     */
    public int currentTab() {
        if (list.getAdapter() instanceof AvailableCouponAdapter) {
            return 0;
        }
        if (list.getAdapter() instanceof UsedCouponAdapter) {
            return 1;
        }
        if (list.getAdapter() instanceof ExpiredCouponAdapter) {
            return 2;
        }
        return -1;
    }

    public void updateEmptyState() {
        // Exactly one of the list container and the empty-state view is visible; hiding the
        // refresh layout also hides its load-more footer.
        boolean hasData = list.getAdapter().getItemCount() > 0;
        noneData.setVisibility(hasData ? View.GONE : View.VISIBLE);
        refreshLayout.setVisibility(hasData ? View.VISIBLE : View.GONE);
    }

    public static void start(Activity context) {
        context.startActivity(new Intent(context, CouponDetailActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @BindView fields with this activity's views.
        ButterKnife.bind(this);
    }

    @Override
    public int getLayoutId() {
        return com.jr.changduxiaoshuo.R.layout.act_coupon_detail_layout;
    }
}
