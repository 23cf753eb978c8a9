/*
 * Shows the reading history in a paged list, with actions to add a book to the shelf, delete one
 * entry, clear everything, or open a book's detail screen. Lists flow from
 * ReadingHistoryViewModel's LiveData into ReadHistoryAdapter. Two adapter observers keep the
 * navigation bar's right button and the empty-state view in step with the item count. The right
 * button opens a confirm panel (delFrame) whose confirm clears all through the view model, and
 * back closes that panel before leaving. initViews must create the adapter and the view model
 * before setupRefresh, setupRecyclerView and observeViewModel run, because all three use them.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.tormelin.beandata.shelf.ReadingHistoryItem;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.db.cache.BookCache;
import com.tormelin.commonlib.db.cache.Callback;
import com.tormelin.commonlib.db.entry.ReadEntry;
import com.tormelin.commonlib.utils.AppConfigStore;
import com.tormelin.commonlib.utils.AppMetaUtils;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.view.ViewUtils;
import com.tormelin.reader.adapter.ReadHistoryAdapter;
import com.tormelin.reader.utils.TimeUtils;
import com.tormelin.reader.viewmodel.ActionCallback;
import com.tormelin.reader.viewmodel.ReadingHistoryViewModel;
import com.jr.changduxiaoshuo.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.List;

public class ReadHistoryActivity extends BaseViewModelActivity {
    @BindView(com.fenberen.pay.base.R.id.navigationBar)
    NavigationBar navigationBar;
    @BindView(R.id.read_history)
    RecyclerView readHistory;
    @BindView(R.id.refresh_group)
    SmartRefreshLayout refreshGroup;
    @BindView(R.id.to_store_view)
    TextView toStoreView;
    @BindView(R.id.none_date)
    LinearLayout noneDate;
    @BindView(R.id.del_title)
    TextView delTitle;
    @BindView(R.id.del_confirm)
    TextView delConfirm;
    @BindView(R.id.del_cancel)
    TextView delCancel;
    @BindView(R.id.del_confirm_group)
    LinearLayout delConfirmGroup;
    @BindView(R.id.del_frame)
    LinearLayout delFrame;

    /**
     * Passed to BookDetail2Activity and matched in onActivityResult to recognise that screen's
     * result.
     */
    private static int requestCode = 10001;
    private ReadHistoryAdapter adapter;
    private ReadingHistoryViewModel viewModel;
    /**
     * Book whose detail screen was opened last; it stays set until a recent read entry moves it to
     * the top.
     */
    private ReadingHistoryItem clickedItem;

    @Override
    public int getLayoutId() {
        return R.layout.act_read_history_layout;
    }

    @Override
    public void initViews() {
        adapter = new ReadHistoryAdapter();
        adapter.setListener(new ReadHistoryAdapter.ReadHistoryListener() {
            @Override
            public void onAddToShelf(final ReadingHistoryItem item) {
                // Books already on the shelf (isBookShelf == 1) are skipped, so a repeated tap
                // does not report again.
                if (item.isBookShelf == 1) return;

                // Adding to the shelf goes through reportReadProgress; only on success is the flag
                // set and the row removed, and a failure leaves the row unchanged.
                viewModel.reportReadProgress(item, new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        item.isBookShelf = 1;
                        adapter.removeItemSafely(item);
                    }

                    @Override
                    public void onFailed(String msg) {

                    }
                });
            }

            @Override
            public void onDelete(final ReadingHistoryItem item) {
                // The row is removed only after the view model reports success; on failure the
                // list stays as it is.
                viewModel.deleteReadingHistory(item, new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        adapter.removeItem(item);
                    }

                    @Override
                    public void onFailed(String msg) {

                    }
                });
            }

            @Override
            public void onOpenBook(final ReadingHistoryItem item) {
                clickedItem = item;
                // bookId is turned into a string by concatenation; the detail screen's result
                // returns to onActivityResult under requestCode.
                BookDetail2Activity.startForResult(ReadHistoryActivity.this, item.bookId + "", requestCode);
            }
        });
        // Must be assigned before any listener above fires and before the setup calls below, which
        // call viewModel directly.
        viewModel = getViewModel(ReadingHistoryViewModel.class);
        viewModel.loadHistory();

        // White fill with a 1dp main-colour stroke and a 15dp corner radius for the store button.
        GradientDrawable background = DrawableUtils.strokedDrawable(getContext(), ResourceUtils.getColor(com.fenberen.pay.base.R.color.white)
                , ResourceUtils.getColor(com.fenberen.pay.base.R.color.main_color),
                DisplayUtils.dpToPx(1.0F),
                DisplayUtils.dpToPx(15.0F));
        ViewUtils.setBackgroundDrawable(toStoreView, background);
        navigationBar.setRightText(ResourceUtils.getString(com.fenberen.pay.base.R.string.book_empty_button));
        navigationBar.setUpRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppMetaUtils.matchesMask(v.getId(), 1500)) {
                    // The confirm panel opens only when the adapter holds at least one item; a
                    // null or empty list leaves it hidden.
                    if(adapter.getItems() != null && !adapter.getItems().isEmpty()){
                        delFrame.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // setupRecyclerView registers the right-button observer and observeViewModel the
        // empty-state one, so both need the adapter built above.
        setupRefresh();
        setupRecyclerView();
        observeViewModel();
        showLoadingIfNeeded();

        // Of the eight radii (x/y pairs for the corners in GradientDrawable order), only the first
        // four are 15dp, rounding the top-left and top-right corners while the bottom stays
        // square.
        GradientDrawable dw = DrawableUtils.solidRoundedDrawable(this,
                Color.parseColor("#ffffff"),
                new float[]{
                        DisplayUtils.dpToPx(15.0F),
                        DisplayUtils.dpToPx(15.0F),
                        DisplayUtils.dpToPx(15.0F),
                        DisplayUtils.dpToPx(15.0F), 0, 0, 0, 0});
        ViewUtils.setBackgroundDrawable(delConfirmGroup, dw);
    }

    /**
     * Kept in a field so onDestroy can unregister it from the adapter.
     */
    private RecyclerView.AdapterDataObserver scrollObserver;
    private void updateRightButton() {
        // The button is enabled and uses the first colour only while items exist; at zero items it
        // is disabled and switches to the second colour.
        navigationBar.setRightEnable(adapter.getItemCount() != 0);
        navigationBar.setUpRightViewTextColor(adapter.getItemCount() != 0
                ? ResourceUtils.getColor(com.fenberen.pay.base.R.color.uniform_text_1)
                : ResourceUtils.getColor(com.fenberen.pay.base.R.color.uniform_text_21));
    }

    private void setupRecyclerView() {
        readHistory.setAdapter(adapter);
        readHistory.setLayoutManager(new LinearLayoutManager(this));

        // Reacts to full changes, removals and inserts; moves and per-item changes keep the count,
        // so they are not handled.
        scrollObserver = new RecyclerView.AdapterDataObserver() {

            @Override
            public void onChanged() {
                super.onChanged();
                updateRightButton();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                updateRightButton();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                updateRightButton();
            }
        };
        adapter.registerAdapterDataObserver(scrollObserver);
    }

    private void setupRefresh() {
        // Pull-to-refresh is turned off, and only load-more at the bottom is used, which fires
        // automatically when the end is reached.
        refreshGroup.setEnableRefresh(false);
        refreshGroup.setEnableAutoLoadMore(true);
        refreshGroup.setEnableOverScrollBounce(false);
        refreshGroup.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The next page arrives through getReadingHistoryData, whose observer ends the
                // load-more animation.
                viewModel.loadNextPage();
            }
        });
    }

    private void observeViewModel() {
        viewModel.getHasMoreData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean hasMore) {
                // A false value stops further load-more once the view model reports there are no
                // more pages.
                refreshGroup.setEnableLoadMore(hasMore);
            }
        });

        viewModel.getReadingHistoryData().observe(this, new Observer<List<ReadingHistoryItem>>() {
            @Override
            public void onChanged(List<ReadingHistoryItem> items) {
                // Every emission, the first page included, hides the loading indicator started by
                // showLoadingIfNeeded and ends any load-more in progress before the list goes to
                // the adapter.
                dismissLoading();
                refreshGroup.finishLoadMore();
                adapter.setItems(items);
            }
        });

        // Empty-state observer: it switches between the empty view and the list on full changes
        // and removals.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                updateEmptyState();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                updateEmptyState();
            }
        });
    }

    private void updateEmptyState() {
        if (adapter != null) {
            boolean noneData = adapter.getItems().isEmpty();
            // An empty list shows noneDate and hides the whole refresh layout; otherwise the
            // reverse.
            noneDate.setVisibility(noneData ? View.VISIBLE : View.GONE);
            refreshGroup.setVisibility(!noneData ? View.VISIBLE : View.GONE);
        }
    }

    @OnClick({R.id.to_store_view, R.id.del_confirm, R.id.del_cancel})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.to_store_view:
                // Sets the show-store flag before MainActivity starts, so that screen can read it.
                AppConfigStore.getInstance().setShowStore(true);
                MainActivity.start(this);
                break;
            case R.id.del_confirm://确认
                // This clear-all action passes a null item; the adapter is emptied and the panel
                // closed only on success.
                viewModel.deleteReadingHistory(null, new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        if (adapter != null) {
                            adapter.clear();
                            // notifyDataSetChanged fires onChanged in both observers, updating the
                            // right button and the empty view together.
                            adapter.notifyDataSetChanged();
                            delFrame.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailed(String msg) {

                    }
                });
                break;
            case R.id.del_cancel://取消
                delFrame.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open confirm panel first, and only the next back leaves the screen.
        if(delFrame.getVisibility() == View.VISIBLE){
            delFrame.setVisibility(View.GONE);
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (scrollObserver != null) {
            adapter.unregisterAdapterDataObserver(scrollObserver);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCodeLocal, int resultCode, Intent data) {
        super.onActivityResult(requestCodeLocal, resultCode, data);
        // Handles only the detail screen's result, only with RESULT_OK, and only while a clicked
        // item is remembered.
        if (requestCodeLocal == requestCode
                && resultCode == RESULT_OK
                && clickedItem != null) {

            BookCache.getInstance().loadEntry(clickedItem.bookId + "", new Callback<ReadEntry>() {
                @Override
                public void onResult(ReadEntry readEntry) {
                    // The item moves to the top only when a stored read entry exists and its
                    // createTime counts as recent.
                    if (readEntry != null && TimeUtils.isRecent(readEntry.createTime)) {
                        List<ReadingHistoryItem> items = adapter.getItems();

                        // Moves the item in the adapter's own list and reports a move; for
                        // example, an item at index 3 goes to 0 and items 0–2 shift down by one.
                        int oldPosition = items.indexOf(clickedItem);
                        items.remove(clickedItem);
                        items.add(0, clickedItem);
                        int newPosition = 0;
                        adapter.notifyItemMoved(oldPosition, newPosition);

                        // Cleared only after a move, so a missing or old entry leaves the item
                        // remembered.
                        clickedItem = null;
                    }
                }
            });
        }
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ReadHistoryActivity.class));
    }

}
