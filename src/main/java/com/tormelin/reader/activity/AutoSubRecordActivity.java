/*
 * Shows the user's auto-buy records in a swipeable list, where swiping a row reveals one cancel
 * button. initViews sets up the list, asks BuyListViewModel to load the records, then observes
 * that view model's LiveData so that each new list replaces the adapter contents and refreshes the
 * header. A cancel sends an action for the book through BookDetailViewModel. It then drops the
 * entry from both the adapter and the view model's current list. A network-error retry repeats the
 * same load call, and the existing observer handles its result.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tormelin.beandata.pay.AutoBuyItem;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.reader.pay.adapter.AutoBuyAdapter;
import com.tormelin.reader.viewmodel.BookDetailViewModel;
import com.tormelin.reader.viewmodel.BuyListViewModel;
import com.jr.changduxiaoshuo.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;

import java.util.List;

public class AutoSubRecordActivity extends BaseViewModelActivity {
    @BindView(R.id.auto_sub_title)
    TextView autoSubTitle;
    @BindView(R.id.auto_list)
    SwipeRecyclerView autoList;
    @BindView(R.id.none_text)
    TextView noneText;
    @BindView(R.id.no_data_layout)
    View noDataLayout;
    /**
     * Created with the activity, so the menu and click listeners set up in setupList can read its
     * items before any records arrive. The observer replaces its contents later.
     */
    private AutoBuyAdapter autoBuyAdapter = new AutoBuyAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @BindView fields from the inflated layout. Every method here that touches a
        // view depends on these fields being set.
        ButterKnife.bind(this);
    }

    @Override
    public void initViews() {
        // The adapter is attached before data is requested. The observer is added after the load
        // call, and LiveData still delivers its latest value to a newly active observer, so a
        // result that arrives first is not lost.
        setupList();
        loadRecords();
        observeRecords();
    }

    private void setupList() {
        // Load-more is turned off. Records arrive only through loadAutoBuyItems.
        autoList.setAutoLoadMore(false);
        autoList.setLayoutManager(new LinearLayoutManager(this));

        // Runs for each row to build its right-side menu. The menu has one cancel item, whose
        // width is a dp value from resources converted to pixels and whose height fills the row.
        SwipeMenuCreator mSwipeMenuCreator = (swipeLeftMenu, rightMenu, viewType) -> {
            int width = DisplayUtils.dpToPx(ResourceUtils.getInteger(R.integer.auto_buy_cancel_width));
            SwipeMenuItem rightItem = new SwipeMenuItem(AutoSubRecordActivity.this);
            Drawable background = ResourceUtils.getDrawable(R.drawable.list_common_item_shadow_bg);
            // The instanceof checks leave the background as it is when the resource is not layered
            // or its bg_color layer is not a GradientDrawable, instead of throwing.
            if (background instanceof LayerDrawable) {
                Drawable bgColorDrawable = ((LayerDrawable) background).findDrawableByLayerId(com.fenberen.pay.base.R.id.bg_color);
                if (bgColorDrawable instanceof GradientDrawable) {
                    ((GradientDrawable) bgColorDrawable).setColor(ResourceUtils.getColor(com.fenberen.pay.base.R.color.main_color));
                }
            }
            rightItem.setText(ResourceUtils.getString(com.fenberen.pay.base.R.string.buy_record_cancel))
                    .setTextSize(14)
                    .setBackground(background)
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(-1);
            rightMenu.addMenuItem(rightItem);
        };
        autoList.setSwipeMenuCreator(mSwipeMenuCreator);
        autoList.setOnItemMenuClickListener(new OnItemMenuClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, int position) {
                menuBridge.closeMenu();
                // position is the adapter index of the swiped row. The item is read before
                // removeAt, which shifts the later indices down.
                AutoBuyItem item = autoBuyAdapter.getItems().get(position);
                if (item != null) {
                    // The book id is turned into a string by concatenating it with an empty
                    // string.
                    getViewModel(BookDetailViewModel.class).sendActionState(item.BookId + "", 0);
                    autoBuyAdapter.removeAt(position);
                    // The same item is also removed from the list the view model currently holds.
                    // That value is null if nothing has loaded yet.
                    List<AutoBuyItem> list = getViewModel(BuyListViewModel.class).getAutoBuyItemsData().getValue();
                    if (list != null) {
                        list.remove(item);
                    }
                    // No new LiveData value is posted here, so the header and empty state are
                    // refreshed directly after the removal.
                    refreshTitle();
                }
            }
        });

        autoList.setAdapter(autoBuyAdapter);
        // Returning false refuses drags, and swipe-dismiss does nothing, so a row can only be
        // cancelled through its menu.
        autoList.setOnItemMoveListener(new OnItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {
                return false;
            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder viewHolder) {

            }
        });
        autoList.setSwipeItemMenuEnabled(true);
        // When the adapter reports a delete gesture for a position, the list opens that row's menu
        // instead of deleting. Removal therefore still goes through the cancel click above.
        autoBuyAdapter.setSwipeDeleteListener(new AutoBuyAdapter.SwipeDeleteListener() {
            @Override
            public void onDelete(int position) {
                autoList.smoothOpenRightMenu(position);
            }
        });
        autoBuyAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Each row carries its AutoBuyItem as the view tag. A click on a view without one
                // opens nothing but is still tracked.
                if (v.getTag() instanceof AutoBuyItem) {
                    handleNdAction(((AutoBuyItem) v.getTag()).ActionUrl);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void loadRecords() {
        BuyListViewModel viewModel = getViewModel(BuyListViewModel.class);
        viewModel.loadAutoBuyItems();
    }

    private void observeRecords() {
        getViewModel(BuyListViewModel.class).getAutoBuyItemsData().observe(this, new Observer<List<AutoBuyItem>>() {
            @Override
            public void onChanged(List<AutoBuyItem> autoBuyItems) {
                // A null value keeps the previous items, but the header and the empty view are
                // still refreshed.
                if (autoBuyItems != null) {
                    autoBuyAdapter.setItems(autoBuyItems);
                }
                refreshTitle();
            }
        });
    }

    private void refreshTitle() {
        // Only the title update is wrapped in try/catch, so a failure while formatting the count
        // cannot skip the empty-state toggle below. For example, with 3 records the count argument
        // is "3" and the title shows; with 0 the title is hidden and no_data_layout is shown.
        try {
            autoSubTitle.setText(ResourceUtils.getFormattedString(com.fenberen.pay.base.R.string.buy_record_info, autoBuyAdapter.getSize() + ""));
            if (autoBuyAdapter.getSize() > 0) {
                autoSubTitle.setVisibility(View.VISIBLE);
            } else {
                autoSubTitle.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (autoBuyAdapter.getSize() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onNetErrorRetry() {
        // Repeats the initial load. The observer registered in observeRecords applies the result.
        BuyListViewModel viewModel = getViewModel(BuyListViewModel.class);
        viewModel.loadAutoBuyItems();
    }

    @Override
    protected boolean shouldCheckNetwork() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_auto_sub_record_layout;
    }

    public static void start(Activity activity) {
        // A plain explicit intent with no extras, since the screen loads its data itself.
        Intent intent = new Intent(activity, AutoSubRecordActivity.class);
        activity.startActivity(intent);
    }
}
