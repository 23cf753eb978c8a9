/*
 * Shows a paged list of books for the id, type and channel passed in the launching Intent, and
 * opens a book's detail screen when a row is tapped. initViews sets up the navigation bar, the
 * adapter and the load-more layout. It then asks BookListViewModel for the first page and observes
 * that view model's book list LiveData. Later pages come through the same observer after the
 * refresh layout's load-more callback calls loadMore. onNetErrorRetry repeats the first load, and
 * the static start helpers write the extras that getExtraString reads back.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.tormelin.analytics.ReportUtils;
import com.tormelin.beandata.list.ListBookData;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.reader.adapter.SearchBookAdapter;
import com.tormelin.reader.fragment.SearchFragment;
import com.tormelin.reader.viewmodel.ActionCallback;
import com.tormelin.reader.viewmodel.BookListViewModel;
import com.jr.changduxiaoshuo.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class BookListActivity extends BaseViewModelActivity {

    private SearchBookAdapter bookAdapter;
    /**
     * Intent extra keys: start writes each one, and initViews, onNetErrorRetry and the click
     * handlers read them back through getExtraString or getIntent.
     */
    private static String idKey = "id_key";
    private static String typeKey = "type_key";
    private static String titleKey = "title_key";
    private static String channelKey = "channel_key";
    private static String vipKey = "vip_key";
    private static String sourceKey = "s1_key";

    @BindView(com.fenberen.pay.base.R.id.navigationBar)
    NavigationBar navigationBar;

    @BindView(R.id.book_list_view)
    RecyclerView bookListView;

    @BindView(R.id.refresh_group)
    SmartRefreshLayout refreshGroup;

    @BindView(R.id.no_data)
    View noData;

    @Override
    public void initViews() {
        // Shown before the first request; both callbacks of the loadBooks call below dismiss it,
        // on success or on failure.
        showLoadingIfNeeded();
        navigationBar.setTitle(getExtraString(titleKey));
        // The search icon appears only when the launcher passed isVip true; startWithChannel and
        // startWithSource always pass false, so only a direct start call can turn it on.
        if (getIntent().getBooleanExtra(vipKey, false)) {
            navigationBar.setRightVisible(true);
            navigationBar.setRightItems(R.drawable.booklist_search_icon, 0, 0, 0, new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(SearchFragment.VIP_KEY_ARG, true);
                    // Opens SearchFragment inside FragmentWrapperActivity with the VIP flag set in
                    // its argument bundle.
                    FragmentWrapperActivity.start(BookListActivity.this, SearchFragment.class, bundle);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        // Starts with no items; the observer below fills it with setItems on the first non-empty
        // page and addItems afterwards.
        bookAdapter = new SearchBookAdapter(null);
        bookAdapter.setOnClickListener2(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A row click only acts when the view's tag is a ListBookData; any other tag skips
                // navigation and reporting, but the click is still tracked.
                if (v.getTag() instanceof ListBookData) {
                    ListBookData listBookData = (ListBookData) v.getTag();
                    BookDetail2Activity.start(BookListActivity.this, listBookData.bookId);
                    String source = getExtraString(sourceKey);
                    // A report is sent only when a non-empty source was passed; startWithChannel
                    // passes an empty string, so lists opened that way never report clicks.
                    if (!TextUtils.isEmpty(source)) {
                        ReportUtils.report("click", listBookData.bookId, source, "1", getExtraString(titleKey), null);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Pull-to-refresh is off, and load-more fires automatically when the list reaches its end.
        refreshGroup.setEnableRefresh(false);
        refreshGroup.setEnableAutoLoadMore(true);
        refreshGroup.setEnableOverScrollBounce(false);
        refreshGroup.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Reuses the same id, type and channel extras as the first load; the channel falls
                // back to 0 when the extra is absent.
                getViewModel(BookListViewModel.class)
                        .loadMore(getExtraString(idKey), getExtraString(typeKey), getIntent().getIntExtra(channelKey, 0));
            }
        });
        bookListView.setAdapter(bookAdapter);
        bookListView.setLayoutManager(new LinearLayoutManager(this));
        BookListViewModel model = getViewModel(BookListViewModel.class);
        // Failure shows the empty view; success only dismisses loading, because the rows arrive
        // through the getBookList observer.
        model.loadBooks(getExtraString(idKey), getExtraString(typeKey), getIntent().getIntExtra(channelKey, 0),
                new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        dismissLoading();
                    }

                    @Override
                    public void onFailed(String msg) {
                        noData.setVisibility(View.VISIBLE);
                        dismissLoading();
                    }
                });

        // The Observer is raw, so the delivered value is cast unchecked to a list of ListBookData.
        model.getBookList().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                bindBookList((List<ListBookData>) o);
            }

            private void bindBookList(List<ListBookData> result) {
                // A null or empty page is taken as the end of the data, so further load-more is
                // turned off.
                if (result == null || result.isEmpty()) {
                    refreshGroup.finishLoadMoreWithNoMoreData();
                } else {
                    // An empty adapter means this is the first page, so it replaces the items;
                    // later pages append. If the first page is empty, the adapter stays empty.
                    if (bookAdapter.getItemCount() > 0) {
                        bookAdapter.addItems(result);
                    } else {
                        bookAdapter.setItems(result);
                    }
                }
                // Runs on every delivery, including after the no-more-data call, so the load-more
                // indicator always stops.
                refreshGroup.finishLoadMore();
            }
        });
    }

    @Override
    protected void onNetErrorRetry() {
        showLoadingIfNeeded();
        getViewModel(BookListViewModel.class).loadBooks(getExtraString(idKey), getExtraString(typeKey),
                getIntent().getIntExtra(channelKey, 0), new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        noData.setVisibility(View.GONE);
                        dismissLoading();
                    }

                    @Override
                    public void onFailed(String msg) {
                        noData.setVisibility(View.VISIBLE);
                        dismissLoading();
                    }
                });
    }

    public String getExtraString(String key) {
        return getIntent().getStringExtra(key);
    }

    /**
     * Writes every extra this activity reads; the title is used both as the navigation bar title
     * and as the label in click reports.
     */
    public static void start(Activity activity, String title, String id, String type, int channel, boolean isVip, String source) {
        Intent intent = new Intent(activity, BookListActivity.class);
        intent.putExtra(idKey, id);
        intent.putExtra(typeKey, type);
        intent.putExtra(titleKey, title);
        intent.putExtra(channelKey, channel);
        intent.putExtra(vipKey, isVip);
        intent.putExtra(sourceKey, source);
        activity.startActivity(intent);
    }

    /**
     * Source is empty here, so clicks from this list are not reported.
     */
    public static void startWithChannel(Activity activity, String title, String id, String type, int channel) {
        start(activity, title, id, type, channel, false, "");
    }

    /**
     * Channel is fixed at 0, the same value initViews uses when the extra is missing.
     */
    public static void startWithSource(Activity activity, String title, String id, String type, String source) {
        start(activity, title, id, type, 0, false, source);
    }

    @Override
    protected boolean shouldCheckNetwork() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_book_list_layout;
    }
}
