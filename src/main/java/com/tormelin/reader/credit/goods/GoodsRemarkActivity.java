/*
 * Shows a paged list of remark entries with pull-to-refresh and automatic load-more. initViews
 * asks the repository for page one, builds the adapter and wires the refresh layout so that a
 * refresh reloads page one and load-more asks for the next page. Every result comes back through
 * loadCallback, which updates the adapter, stops the spinners and switches between the list and
 * the empty panel. Tapping a row's right-side text passes that row's btnUrl to handleNdAction.
 */
package com.tormelin.reader.credit.goods;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;

import com.fenberen.pay.base.R;
import com.tormelin.beandata.credit.Response_3506;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.utils.AppMetaUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class GoodsRemarkActivity extends BaseViewModelActivity {
    @BindView(R.id.navigationBar)
    NavigationBar navigationBar;
    @BindView(com.jr.changduxiaoshuo.R.id.remark_list)
    ListView remarkList;
    @BindView(com.jr.changduxiaoshuo.R.id.panel_no_data)
    LinearLayout panelNoData;
    @BindView(com.jr.changduxiaoshuo.R.id.refresh_group)
    SmartRefreshLayout refreshGroup;
    private GoodsRemarkAdapter adapter;
    /**
     * One repository per screen instance, so its page counter follows only this list's refreshes
     * and load-mores.
     */
    private GoodsRemarkRepository repository = new GoodsRemarkRepository();

    @Override
    public int getLayoutId() {
        return com.jr.changduxiaoshuo.R.layout.act_goods_remark_layout;
    }

    @Override
    public void initViews() {
        // Page one is requested with loadMore false, so its result replaces the list rather than
        // appending to it.
        repository.loadRemarks(false, loadCallback);
        adapter = new GoodsRemarkAdapter(this);
        refreshGroup.setEnableLoadMore(true);
        refreshGroup.setEnableAutoLoadMore(true);
        refreshGroup.setEnableOverScrollDrag(false);
        // Auto load-more fires this near the end of the list, and the repository steps its page
        // forward before it sends the request.
        refreshGroup.setOnLoadMoreListener((com.scwang.smartrefresh.layout.listener.OnLoadMoreListener) refreshLayout -> repository.loadRemarks(true, loadCallback));
        refreshGroup.setOnRefreshListener((OnRefreshListener) refreshLayout -> {
            repository.loadRemarks(false, loadCallback);
        });
        adapter.setItemClickListener(v -> {
            // The tag is the LogItem that RemarkViewHolder.bind put on the button, so a click acts
            // on the row that recycled view currently shows.
            Response_3506.LogItem logItem = (Response_3506.LogItem) v.getTag();
            handleNdAction(logItem.btnUrl);
        });
        remarkList.setAdapter(adapter);
    }


    /**
     * Load-more appends and refresh replaces, so a refresh that loads drops earlier pages; a failed
     * load comes as an empty load-more and keeps them.
     */
    GoodsRemarkRepository.RemarkLoadCallback loadCallback = (items, noMoreData, loadMore) -> {
        if (loadMore) {
            adapter.addItems(items);
        } else {
            adapter.setItems(items);
        }
        if (noMoreData)
            refreshGroup.finishLoadMoreWithNoMoreData();

            refreshGroup.finishLoadMore();

        refreshGroup.finishRefresh();

        // Checked after the adapter update, so an empty page-one result shows the empty panel in
        // place of the list.
        boolean noData = adapter.getCount() == 0;
        panelNoData.setVisibility(noData ? View.VISIBLE : View.GONE);
        remarkList.setVisibility(noData ? View.GONE : View.VISIBLE);
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public static void start(Activity activity) {
        // proceed only when the guard check passes
        if(!AppMetaUtils.matchesMask(147174, 1000)){
            return;
        }
        activity.startActivity(new Intent(activity, GoodsRemarkActivity.class));
    }
}
