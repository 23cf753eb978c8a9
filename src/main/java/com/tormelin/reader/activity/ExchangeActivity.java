/*
 * Lists point-shop items in a two-column grid, pages them in through CreditApi, and opens an
 * exchange dialog when an item is picked. onCreate asks for the first page and for the saved
 * address. The shared itemsCallback handles that page and every later load-more page, appending
 * each to the adapter. The address reaches exchangeDialog either from the API or from
 * ExchangeAddressActivity's result. Picking an item reports an event and shows the dialog, whose
 * gain callback opens the credit center fragment.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.analytics.ReportUtils;
import com.tormelin.beandata.credit.AddressInfo;
import com.tormelin.beandata.credit.JiFenShopItem;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.reader.adapter.JiFenShopAdapter;
import com.tormelin.reader.credit.CreditApi;
import com.tormelin.reader.credit.ExchangeDialog;
import com.tormelin.reader.credit.ItemSelectListener;
import com.tormelin.reader.fragment.CreditCenterFragment;
import com.jr.changduxiaoshuo.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.io.Serializable;
import java.util.List;

public class ExchangeActivity extends BaseViewModelActivity {

    /**
     * Request code matched in onActivityResult to accept an address returned by
     * ExchangeAddressActivity.
     */
    public static final int REQUEST_ADDRESS = 10001;

    private RecyclerView recyclerView;
    private JiFenShopAdapter adapter;
    private SmartRefreshLayout refreshLayout;

    private CreditApi api = new CreditApi();
    /**
     * Created along with the activity, so an address can be stored on it before any item is
     * picked.
     */
    private ExchangeDialog exchangeDialog = new ExchangeDialog();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The callbacks touch refreshLayout and adapter, which initViews assigns, so they must not
        // fire before initViews has run.
        registerCallbacks();
    }

    private void registerCallbacks() {
        api.loadItems(itemsCallback);
        api.loadAddress(new CreditApi.AddressCallback() {
            @Override
            public void onAddress(AddressInfo address) {
                if (exchangeDialog != null) {
                    exchangeDialog.setAddress(address);
                }
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * Shared by the first load and every load-more, so each successful page, first or later, is
     * appended to the list rather than replacing it.
     */
    CreditApi.ItemsCallback itemsCallback = new CreditApi.ItemsCallback() {
        @Override
        public void onItems(boolean suc, List<JiFenShopItem> list, boolean end) {
            // A failed page is dropped and the footer is finished as failed. When end
            // is true, f() is called before d() so load-more stops after this page.
            if (suc) {
                if (end) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
                refreshLayout.finishLoadMore();
                adapter.appendItems(list);
            } else {
                refreshLayout.finishLoadMore(false);
            }
        }
    };

    @Override
    public void initViews() {
        refreshLayout = findViewById(R.id.refresh_group);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Asks for the following page and reuses itemsCallback to append it.
                api.loadNextPage(itemsCallback);
            }
        });

        adapter = new JiFenShopAdapter();
        recyclerView = findViewById(R.id.exchange_list);
        setupRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setExchangeListener(new ItemSelectListener() {
            @Override
            public void onItemSelected(int position, JiFenShopItem item) {
                // Reports the tap with the item id before the dialog opens.
                ReportUtils.report("JiFenExChangeConfirm", "点击积分兑换--确认兑换的弹窗", null, String.valueOf(item.id));
                exchangeDialog.showExchangeDialog(ExchangeActivity.this, item, new ExchangeDialog.GainJiFenCallback() {
                    @Override
                    public void onGain() {
                        // Opens the credit center in a wrapper activity with its scroll-to-task
                        // and back flags both set.
                        Bundle bundle = new Bundle();
                        bundle.putBoolean(CreditCenterFragment.scrollToTaskKey, true);
                        bundle.putBoolean(CreditCenterFragment.backKey, true);
                        FragmentWrapperActivity.start(ExchangeActivity.this, CreditCenterFragment.class, bundle);
                    }
                });
            }
        });
    }

    protected void setupRecyclerView(RecyclerView recyclerView) {
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 2);

        // Every side of every item gets the same 4dp inset, so neighbouring items sit 8dp apart (4
        // + 4) while items at the list edges keep 4dp.
        final int padding = DisplayUtils.dipToPxRounded(4f);
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                JiFenShopAdapter.ItemHolder holder = (JiFenShopAdapter.ItemHolder) parent.getChildViewHolder(view);
                outRect.set(padding, padding, padding, padding);
            }
        };
        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the address screen closes without a result. The instanceof check also
        // rejects an extra that is missing or of another type.
        if (requestCode == REQUEST_ADDRESS && data != null) {
            Serializable serializableExtra = data.getSerializableExtra(ExchangeAddressActivity.EXTRA_ADDRESS);
            if (serializableExtra instanceof AddressInfo) {
                AddressInfo address = (AddressInfo) serializableExtra;
                exchangeDialog.setAddress(address);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_exchange_layout;
    }

    /**
     * Plain start with no result expected.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ExchangeActivity.class);
        activity.startActivity(intent);
    }
}
