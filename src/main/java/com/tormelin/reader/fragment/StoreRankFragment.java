/*
 * Shows a ranked book list for one selected ranking, backed by RankViewModel. initView wires
 * pull-to-refresh to loadRank and load-more to loadMore, then observes two LiveData values: a new
 * selected ranking replaces the adapter's items and header texts, while each extra page is
 * appended and ends the load-more state. Tapping the ranking choice label opens a drop-down popup
 * built from the view model's module data. Picking an entry writes it to the selected-ranking
 * LiveData, whose observer then redraws the list. initView dereferences the bound views directly,
 * so they must already be bound when it runs.
 */
package com.tormelin.reader.fragment;

import android.graphics.drawable.Drawable;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.tormelin.analytics.ReportUtils;
import com.tormelin.beandata.rank.RankData;
import com.tormelin.beandata.rank.RankModuleWrapper;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.reader.activity.BookDetail2Activity;
import com.tormelin.reader.activity.BookListActivity;
import com.tormelin.reader.adapter.RankBookAdapter;
import com.tormelin.reader.base.BaseFragment;
import com.tormelin.reader.image.ImageLoadHelper;
import com.tormelin.reader.viewmodel.RankViewModel;
import com.tormelin.reader.pop.RankListChoisePop;
import com.tormelin.reader.view.decoration.DividerItemDecoration;
import com.gyf.immersionbar.ImmersionBar;
import com.jr.changduxiaoshuo.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

public class StoreRankFragment extends BaseFragment {


    @BindView(R.id.store_rank_list)
    RecyclerView storeRankList;
    @BindView(R.id.refresh_group)
    SmartRefreshLayout refreshGroup;
    @BindView(R.id.rank_type_name)
    TextView rankTypeName;
    @BindView(R.id.rank_type_choice)
    TextView rankTypeChoice;
    /**
     * Shared by both observers: setItems replaces the whole list for a new ranking, while addItems
     * appends a further page.
     */
    private RankBookAdapter adapter;
    /**
     * Created on the first tap and reused afterwards; its select and dismiss listeners are set
     * again on every open.
     */
    private RankListChoisePop rankListPop;


    @Override
    protected int getLayoutId() {
        return R.layout.store_rank_layout;
    }

    @Override
    protected void initView() {
        // Completion of a refresh is not signalled here; finishRefresh is called by the
        // selected-ranking observer once the reload delivers a value.
        refreshGroup.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getViewModel(RankViewModel.class).loadRank();
            }
        });
        // The load-more state is ended by the more-rank observer below, through finishLoadMore or
        // finishLoadMoreWithNoMoreData.
        refreshGroup.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getViewModel(RankViewModel.class).loadMore();
            }
        });
        // Starts empty with a single item layout; rows arrive only through the LiveData observers.
        adapter = new RankBookAdapter(null, new int[]{R.layout.store_index_type_5_layout});
        adapter.setListener(new RankBookAdapter.RankItemListener() {
            @Override
            public void onBookIdClick(String bookId) {
                // The click is reported only when a ranking is currently selected, using its
                // rankText; with no selection the detail page still opens but nothing is reported.
                BookDetail2Activity.start(getActivity(), bookId);
                RankData rankData = getViewModel(RankViewModel.class).getSelectedRankLiveData().getValue();
                if (rankData != null) {
                    ReportUtils.report("click", bookId, "3002000",
                            null,
                            rankData.rankText,
                            null);
                }
            }

            @Override
            public void onRankClick(RankData rankData) {
                BookListActivity.startWithChannel(getActivity(), rankData.name, rankData.moreId, String.valueOf(rankData.moreType), rankData.channel);
            }
        });
        storeRankList.setLayoutManager(new LinearLayoutManager(getActivity()));
        storeRankList.setAdapter(adapter);
        storeRankList.addItemDecoration(new DividerItemDecoration(getActivity(), 1, DisplayUtils.dpToPx(6.0F), getResources().getColor(R.color.uniform_gray_color)));

        if (storeRankList != null) {
            storeRankList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Every change of scroll state, such as idle to dragging or settling, is
                    // forwarded to the image loader.
                    ImageLoadHelper.onListScrollChanged();
                }
            });
        }
        RankViewModel rankViewModel = getViewModel(RankViewModel.class);
        // Loading starts before the observers are attached, which is fine because LiveData hands
        // its latest value to an observer once that observer becomes active.
        rankViewModel.loadRank();
        rankViewModel.getMoreRankLiveData().observe(this, new Observer<RankModuleWrapper>() {
            @Override
            public void onChanged(RankModuleWrapper wrapper) {
                bindRankModule(wrapper);
            }

            // Expects at least one module, since the first one is read with get(0). For example, a
            // page of 20 items is appended and load-more is finished; an empty page or a null
            // wrapper marks no more data, so the footer stops asking for pages until
            // resetNoMoreData.
            void bindRankModule(RankModuleWrapper rankModuleWrapper) {
                if (rankModuleWrapper != null) {
                    adapter.addItems(rankModuleWrapper.module.get(0).itemList);
                    refreshGroup.finishLoadMore();
                    if (rankModuleWrapper.module.get(0).itemList.size() == 0) {
                        refreshGroup.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    refreshGroup.finishLoadMoreWithNoMoreData();
                }
            }
        });
        rankViewModel.getSelectedRankLiveData().observe(this, new Observer<RankData>() {
            @Override
            public void onChanged(RankData rankData) {
                bindRankData(rankData);
            }

            // Ends the refresh spinner whether the new ranking came from pull-to-refresh or from
            // the popup. rankData must be non-null here, and its itemList replaces all current
            // rows.
            void bindRankData(RankData rankData) {
                refreshGroup.finishRefresh();
                adapter.setItems(rankData.itemList);

                rankTypeName.setText(rankData.rankExplain);
                rankTypeChoice.setText(rankData.rankText);
            }
        });

        // The arrow points down normally and up while the label is selected, which happens only
        // while the popup is open. Bounds are set by hand because setCompoundDrawables uses the
        // drawable's existing bounds rather than its intrinsic size.
        Drawable drawable = DrawableUtils.createSelectedStateDrawable(ResourceUtils.getDrawable(R.drawable.rank_down_arrow), ResourceUtils.getDrawable(R.drawable.rank_up_arrow));
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        rankTypeChoice.setCompoundDrawables(null, null, drawable, null);
        rankTypeChoice.setCompoundDrawablePadding(DisplayUtils.dpToPx(2.0F));
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Dark status-bar text is applied both here and when hidden, so this screen never leaves a
        // light-text bar behind.
        ImmersionBar.with(this).statusBarDarkFont(true).init();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        ImmersionBar.with(this).statusBarDarkFont(true).init();
    }


    @OnClick(R.id.rank_type_choice)
    public void onViewClicked() {
        // A tap does nothing until the view model holds module data, so taps before the first load
        // completes are ignored.
        MutableLiveData<RankModuleWrapper> rankModuleLiveData = getViewModel(RankViewModel.class).getRankModuleLiveData();
        if (rankModuleLiveData != null && rankModuleLiveData.getValue() != null) {
            List<RankData> rankDataList = rankModuleLiveData.getValue().module;
            RankData current = getViewModel(RankViewModel.class).getSelectedRankLiveData().getValue();
            if (rankListPop == null) {
                rankListPop = new RankListChoisePop(getActivity());
            }
            // Selecting dismisses the popup and publishes the ranking, which the observer turns
            // into a new list. resetNoMoreData re-enables load-more that the previous ranking may
            // have exhausted, and the list then scrolls back to the top.
            rankListPop.setOnRankSelectListener(new RankListChoisePop.RankSelectListener() {
                @Override
                public void onRankSelected(RankData rankData) {
                    //刷新
                    if (rankListPop != null) {
                        rankListPop.dismiss();
                    }
                    getViewModel(RankViewModel.class).getSelectedRankLiveData().setValue(rankData);
                    refreshGroup.resetNoMoreData();
                    storeRankList.smoothScrollToPosition(0);
                }
            });
            rankListPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Clearing the selected state turns the arrow back down however the popup was
                    // closed.
                    rankTypeChoice.setSelected(false);
                }
            });
            // The current selection is passed along and may be null if no ranking has been chosen
            // yet.
            rankListPop.setRankList(rankDataList, current);
            rankListPop.showAsDropDown(rankTypeChoice);
            // Set after showing, so the arrow points up only while the popup is actually open.
            rankTypeChoice.setSelected(true);
        }
    }

}
