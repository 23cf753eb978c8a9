/*
 * Lets the user pick books from a shelf list handed over as JSON, and then either delete them
 * through the server or open a pager that toggles each picked book's push flag. start keeps only
 * entries with clientType 0 whose bookShelfData is not marked isAddType, serializes them into the
 * intent and launches this screen for a result. initViews parses that JSON back, closing at once
 * if it yields nothing, and builds a three-column grid whose adapter owns the live selection. Each
 * selection change runs refreshActionState, and deletions go through ShelfViewModel and BookCache.
 * Every id removed during the session is returned to the caller as one comma-separated extra when
 * the screen closes.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.tormelin.beandata.shelf.BookShelfData;
import com.tormelin.beandata.shelf.Response_1014;
import com.tormelin.beandata.shelf.ShelfDataWrapper;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.db.cache.BookCache;
import com.tormelin.commonlib.utils.AppMetaUtils;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.view.ViewUtils;
import com.tormelin.reader.adapter.BookUpdateAdapter;
import com.tormelin.reader.adapter.ShelfChangeAdapter;
import com.tormelin.reader.view.decoration.EdgeOffsetItemDecoration;
import com.tormelin.reader.viewmodel.ActionCallback;
import com.tormelin.reader.viewmodel.DataCallback;
import com.tormelin.reader.viewmodel.ShelfViewModel;
import com.tormelin.reader.view.tab.ScaleTransitionPagerTitleView;
import com.gyf.immersionbar.ImmersionBar;
import com.jr.changduxiaoshuo.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

public class ShelfChangeActivity extends BaseViewModelActivity {
    /**
     * Request code that start passes to startActivityForResult, so the launching activity can
     * recognise this screen's result.
     */
    public static int requestCode = 1001;
    /**
     * Result extra key under which finishWithResult stores the comma-joined ids of deleted books;
     * it is added only when at least one deletion succeeded.
     */
    public static String removeDateKey = "remove_date";
    /**
     * Intent extra keys for the JSON shelf list and the optional id to preselect; start writes
     * both and this activity reads them back.
     */
    private static String booksKey = "books_key";
    private static String selBookIdKey = "sel_book_id";

    @BindView(R.id.go_back)
    TextView goBack;
    @BindView(R.id.sel_all)
    TextView selAll;
    @BindView(R.id.del_book)
    TextView delBook;
    @BindView(R.id.edit_book)
    TextView editBook;
    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.book_list)
    RecyclerView bookList;
    @BindView(R.id.del_confirm)
    TextView delConfirm;
    @BindView(R.id.del_cancel)
    TextView delCancel;
    @BindView(R.id.del_frame)
    LinearLayout delFrame;
    @BindView(R.id.del_confirm_group)
    LinearLayout delConfirmGroup;
    @BindView(R.id.del_title)
    TextView delTitle;
    @BindView(R.id.update_title)
    TextView updateTitle;
    @BindView(R.id.update_tab)
    MagicIndicator updateTab;
    @BindView(R.id.pager)
    ViewPager pager;
    @BindView(R.id.update_group)
    LinearLayout updateGroup;
    @BindView(R.id.update_frame)
    LinearLayout updateFrame;

    /**
     * Parsed from the launch intent by loadShelfData; if it is null or empty, initViews finishes
     * before any view is set up.
     */
    private List<ShelfDataWrapper> shelfDataList;

    ShelfChangeAdapter adapter;
    BookUpdateAdapter updateAdapter;

    /**
     * Despite its name, this holds every book whose deletion succeeded during this session,
     * gathered across repeated confirms; the current selection lives in the adapter instead.
     */
    Set<ShelfDataWrapper> selectedBooks = new HashSet<>();

    /**
     * Assigned late in initViews, so the click handler checks it for null before deleting.
     */
    ShelfViewModel shelfViewModel = null;

    /**
     * Grid column count; the per-column insets in initViews handle only the remainders 0, 1 and 2.
     */
    private int spanCount = 3;

    @Override
    public int getLayoutId() {
        return R.layout.act_book_shelf_change_layout;
    }

    @Override
    public void initViews() {
        // Parsing comes first: with no books there is nothing to edit, so the screen closes before
        // any view or view model is touched.
        boolean result = loadShelfData();
        if (!result) {
            finish();
            return;
        }
        ImmersionBar.with(this).titleBar(R.id.top_view).statusBarDarkFont(true).init();
        adapter = new ShelfChangeAdapter(this);
        adapter.replaceAll(shelfDataList);
        adapter.setOnItemClickListener2(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Each item view carries its ShelfDataWrapper as a tag under this key; any other
                // tag value only gets click tracking.
                Object data = v.getTag(com.fenberen.pay.base.R.id.style_click_wrap_data);
                if (data instanceof ShelfDataWrapper) {
                    ShelfDataWrapper book = ((ShelfDataWrapper) data);
                    // Toggles the book in the adapter's selection, then recomputes the counter,
                    // the alpha and the select-all label.
                    if (adapter.isSelected(book)) {
                        adapter.unselect(book);
                    } else {
                        adapter.selectAndNotify(book);
                    }
                    refreshActionState();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Must run after the adapter exists, because preselection goes through adapter.selectOnly.
        selectBookFromIntent();
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        bookList.setLayoutManager(layoutManager);
        bookList.setAdapter(adapter);
        // Adds a 14dp edge offset; the second decoration below then sets per-column horizontal
        // insets.
        int edgeOffset = DisplayUtils.dpToPx(14.0F);
        EdgeOffsetItemDecoration decoration = new EdgeOffsetItemDecoration(false, edgeOffset);
        bookList.addItemDecoration(decoration);
        bookList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Counts earlier items whose view type is not 0, so realPosition becomes the index
                // among type-0 book cells only. Example: positions 0-3 are books and position 4
                // has another type; for position 5, adIndex is 1, realPosition is 4 and the column
                // is 4 % 3 = 1.
                int adIndex = 0;
                for (int i = 0; i < parent.getAdapter().getItemCount() && i < parent.getChildViewHolder(view).getAdapterPosition(); i++) {
                    if (parent.getAdapter().getItemViewType(i) != 0) {
                        adIndex += 1;
                    }
                }
                // Only type-0 cells get insets: the first column gets 14dp on the left and 7dp on
                // the right, the middle one 7.5dp on each side, and the last 7dp on the left and
                // 14dp on the right.
                if (parent.getChildViewHolder(view).getItemViewType() == 0) {
                    int realPosition = parent.getChildAdapterPosition(view) - adIndex;
                    if (realPosition % spanCount == 0) {
                        outRect.set(DisplayUtils.dpToPx(14.0F), 0, DisplayUtils.dpToPx(7.0F), 0);
                    }
                    if (realPosition % spanCount == 1) {
                        outRect.set(DisplayUtils.dpToPx(7.5f), 0, DisplayUtils.dpToPx(7.5f), 0);
                    }
                    if (realPosition % spanCount == 2) {
                        outRect.set(DisplayUtils.dpToPx(7.0F), 0, DisplayUtils.dpToPx(14.0F), 0);
                    }
                }

            }
        });
        // Sets the initial counter and alpha, which already reflect any preselection from the
        // intent.
        refreshActionState();
        initUpdatePager();
        //推送书籍
        shelfViewModel = getViewModel(ShelfViewModel.class);
        // Marks books the server reports as pushed: ids of BookPushInfo entries with status 1 are
        // collected, and matching wrappers in the adapter get isPush set to true. No adapter
        // notify follows this loop.
        shelfViewModel.loadShelfConfig(new DataCallback() {
            @Override
            public void onData(Object data) {
                if (data instanceof Response_1014) {
                    ArrayList<Response_1014.BookPushInfo> pushInfos = ((Response_1014) data).bookPushInfoList;
                    List<String> pushBookIds = new ArrayList<>();
                    if (pushInfos != null) {
                        for (Response_1014.BookPushInfo info : pushInfos) {
                            if (info.status == 1) {
                                pushBookIds.add(info.bookID);
                            }
                        }
                    }
                    List<ShelfDataWrapper> wrappers = adapter.getDataList();
                    for (ShelfDataWrapper wrapper : wrappers) {
                        // List.contains compares ids exactly, so case matters here, unlike the
                        // equalsIgnoreCase match in selectBookFromIntent.
                        if (wrapper.bookShelfData != null && pushBookIds.contains(wrapper.bookShelfData.BookId)) {
                            wrapper.bookShelfData.isPush = true;
                        }
                    }
                }
            }

            @Override
            public void onFailed(String msg) {

            }
        });
        initRoundBackgrounds();
    }

    private void initRoundBackgrounds() {
        // Each sheet gets its own drawable instance, because views that share one Drawable also
        // share its state. The first four radii are 15dp and the last four are 0.
        GradientDrawable drawable = DrawableUtils.solidRoundedDrawable(this, Color.parseColor("#ffffff"), new float[]{DisplayUtils.dpToPx(15.0F), DisplayUtils.dpToPx(15.0F), DisplayUtils.dpToPx(15.0F), DisplayUtils.dpToPx(15.0F), 0, 0, 0, 0});
        ViewUtils.setBackground(delConfirmGroup, drawable);
        GradientDrawable drawable2 = DrawableUtils.solidRoundedDrawable(this, Color.parseColor("#ffffff"), new float[]{DisplayUtils.dpToPx(15.0F), DisplayUtils.dpToPx(15.0F), DisplayUtils.dpToPx(15.0F), DisplayUtils.dpToPx(15.0F), 0, 0, 0, 0});
        ViewUtils.setBackground(updateGroup, drawable2);
    }

    private void selectBookFromIntent() {
        Intent intent = getIntent();
        String selBookId = intent.getStringExtra(selBookIdKey);
        // The two-argument start passes "", which lands here and skips preselection.
        if (TextUtils.isEmpty(selBookId)) return;
        for (ShelfDataWrapper wrapper : shelfDataList) {
            // Ids match without regard to case; the first match goes to selectOnly and the loop
            // stops.
            if (wrapper.bookShelfData != null && wrapper.bookShelfData.BookId.equalsIgnoreCase(selBookId)) {
                adapter.selectOnly(wrapper);
                break;
            }
        }
    }

    private void initUpdatePager() {
        updateAdapter = new BookUpdateAdapter();
        // The local isPush flag flips only after toggleBookPush reports success, and then the
        // whole pager is redrawn; on failure nothing changes.
        updateAdapter.setUpdateListener(new BookUpdateAdapter.UpdateListener() {
            @Override
            public void onUpdateClick(BookShelfData data) {
                // Clicks are ignored for books where AppMetaUtils.matchesMask returns false.
                if (!AppMetaUtils.matchesMask(data.BookId, 1000)) return;
                shelfViewModel.toggleBookPush(data, new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        data.isPush = !data.isPush;
                        updateAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(String msg) {

                    }
                });
            }

            @Override
            public void onItemClick(BookShelfData data) {
                BookDetail2Activity.start(ShelfChangeActivity.this, data.BookId);
            }
        });
        // No items are given to the pager here; initUpdateTab supplies the current selection
        // whenever edit is pressed.
        pager.setAdapter(updateAdapter);
    }

    /**
     * Rebuilds the tab strip and the pager contents from the current selection on each edit press,
     * then shows the update sheet. There is one tab per selected book, and titles are left blank
     * so only the line indicator marks the position.
     */
    private void initUpdateTab() {
        CommonNavigator navigator = new CommonNavigator(this);
        navigator.setAdjustMode(true);
        navigator.setAdapter(new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Read on every navigator query, so the count follows the adapter's selection at
                // that moment.
                return adapter.getSelectedItems().size();
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView getTitleView(Context context, int index) {
                SimplePagerTitleView commonTitleView = new ScaleTransitionPagerTitleView(context);
                commonTitleView.setText("");
                commonTitleView.setTextSize(18);
                commonTitleView.setNormalColor(Color.GRAY);
                commonTitleView.setSelectedColor(Color.BLACK);
                return commonTitleView;
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setLineHeight(net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 3));
                try {
                    int size = adapter.getSelectedItems().size();
                    // With more than 30 tabs, the line is a fixed 11dp in mode 2. Otherwise it
                    // spans the screen width divided by the tab count: 1080px over 4 books gives
                    // 270px. A size of 0 makes the integer division throw, and the catch falls
                    // back to 11dp.
                    if (size > 30) {
                        linePagerIndicator.setMode(2);
                        linePagerIndicator.setLineWidth(net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 11));
                    } else {
                        linePagerIndicator.setLineWidth(context.getResources().getDisplayMetrics().widthPixels / size);
                    }
                } catch (Exception e) {
                    linePagerIndicator.setLineWidth(net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 11));
                }

                linePagerIndicator.setRoundRadius(net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 3));
                linePagerIndicator.setYOffset(net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 3));
                linePagerIndicator.setColors(ResourceUtils.getColor(com.fenberen.pay.base.R.color.main_color));
                return linePagerIndicator;
            }
        });
        updateTab.setNavigator(navigator);
        // Binding ties indicator scrolling to page changes; the items are then set and the pager
        // jumps to the first selected book without animation.
        ViewPagerHelper.bind(updateTab, pager);
        updateAdapter.setItems(adapter.getSelectedItems());
        updateFrame.setVisibility(View.VISIBLE);
        pager.setCurrentItem(0, false);
    }

    /**
     * The null check covers calls made before initViews creates the adapter. With no selection,
     * both action buttons dim to 0.7 alpha. The delete label embeds the count, and select-all
     * switches to its unselect text when the selection count equals the item count.
     */
    private void refreshActionState() {
        if (adapter != null) {
            int count = adapter.getSelectedItems().size();
            delBook.setAlpha(count > 0 ? 1f : 0.7f);
            editBook.setAlpha(count > 0 ? 1f : 0.7f);
            delBook.setText(ResourceUtils.getFormattedString(com.fenberen.pay.base.R.string.book_delete_button, count));
            if (adapter.getSelectedItems().size() == adapter.getItemCount()) {
                selAll.setText(com.fenberen.pay.base.R.string.book_unselect_all);
            } else {
                selAll.setText(com.fenberen.pay.base.R.string.book_select_all);
            }
        }
    }

    @OnClick({R.id.go_back, R.id.sel_all, R.id.del_book, R.id.edit_book, R.id.del_confirm, R.id.del_cancel, R.id.del_frame, R.id.update_frame})
    @SensorsDataInstrumented
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.go_back:
                finishWithResult();
                break;
            case R.id.sel_all:
                if (adapter != null) {
                    // Uses the same all-selected test as refreshActionState, so the button's label
                    // and its action agree.
                    if (adapter.getSelectedItems().size() == adapter.getItemCount()) {
                        adapter.clearAllSelection();
                    } else {
                        adapter.selectAllItems();
                    }
                }
                refreshActionState();
                break;
            case R.id.del_book:
                if (adapter != null && adapter.getSelectedItems().size() > 0) {
                    showDeleteDialog();
                }
                break;
            case R.id.edit_book:
                if (adapter != null && adapter.getSelectedItems().size() > 0) {
                    initUpdateTab();
                }
                break;
            // Tapping the backdrop or cancel hides the confirm sheet and leaves the selection
            // untouched.
            case R.id.del_frame:
            case R.id.del_cancel:
                delFrame.setVisibility(View.GONE);
                break;
            case R.id.update_frame:
                updateFrame.setVisibility(View.GONE);
                break;
            case R.id.del_confirm:
                // Ids are joined with commas and the trailing comma is cut off, so books A and B
                // give "A,B". The selected list is kept in a final local for use inside the
                // callback.
                if (shelfViewModel != null && adapter.getSelectedItems().size() > 0) {
                    StringBuilder builder = new StringBuilder();
                    final List<ShelfDataWrapper> selected = adapter.getSelectedItems();
                    for (ShelfDataWrapper wrapper : selected) {
                        builder.append(wrapper.bookShelfData.BookId).append(",");
                    }
                    shelfViewModel.deleteBooks(builder.toString().substring(0, builder.toString().length() - 1), new ActionCallback() {
                        @Override
                        public void onSuccess() {
                            // Records the deleted books and removes their cache entries, then
                            // compares the running total with the adapter's item count. If they
                            // are equal, the screen closes with the result; otherwise the deleted
                            // wrappers leave the list, the selection clears, and the grid and
                            // buttons refresh.
                            selectedBooks.addAll(selected);
                            for (ShelfDataWrapper wapper : selected) {
                                BookCache.getInstance().deleteEntry(wapper.bookShelfData.BookId);
                            }
                            if (selectedBooks.size() == adapter.getItemCount()) {
                                finishWithResult();
                            } else {
                                delFrame.setVisibility(View.GONE);
                                adapter.getDataList().removeAll(selected);
                                adapter.clearAllSelection();
                                adapter.notifyDataSetChanged();
                                refreshActionState();
                            }
                        }

                        @Override
                        public void onFailed(String msg) {
                            // The sheet and the selection stay as they were, so the user can
                            // retry.
                            ToastUtils.showShortText(msg);
                        }
                    });
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * The result is RESULT_OK even when nothing was deleted; only the removal extra depends on
     * deletions. The ids come out in HashSet iteration order, not shelf order.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        if (!selectedBooks.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (ShelfDataWrapper wrapper : selectedBooks) {
                builder.append(wrapper.bookShelfData.BookId).append(",");
            }
            intent.putExtra(removeDateKey, builder.substring(0, builder.length() - 1));
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showDeleteDialog() {
        delFrame.setVisibility(View.VISIBLE);
    }

    /**
     * Suppresses the exit animation, matching the zero transition set in start.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Returns true only when the JSON extra parses to a non-empty list; a parse exception is
     * printed and leaves shelfDataList unset.
     */
    public boolean loadShelfData() {
        boolean dataPrepare = false;
        Intent intent = getIntent();
        String json = intent.getStringExtra(booksKey);
        try {
            shelfDataList = JSON.parseArray(json, ShelfDataWrapper.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dataPrepare = shelfDataList != null && !shelfDataList.isEmpty();
        return dataPrepare;
    }

    @Override
    public void onBackPressed() {
        // Back first closes whichever sheet is open; only when both are hidden does it finish and
        // report deletions.
        if (delFrame.getVisibility() == View.VISIBLE || updateFrame.getVisibility() == View.VISIBLE) {
            delFrame.setVisibility(View.GONE);
            updateFrame.setVisibility(View.GONE);
        } else {
            finishWithResult();
        }
    }

    /**
     * Launches with no book preselected.
     */
    public static void start(Activity activity, List<ShelfDataWrapper> bookShelfDataList) {
        start(activity, bookShelfDataList, "");
    }

    public static void start(Activity activity, List<ShelfDataWrapper> bookShelfDataList, String selBookId) {
        Intent intent = new Intent(activity, ShelfChangeActivity.class);
        List<ShelfDataWrapper> list = new ArrayList<>();
        if (bookShelfDataList != null) {
            for (ShelfDataWrapper wrapper : bookShelfDataList) {
                // Reads bookShelfData without a null check, so every entry with clientType 0 must
                // carry one.
                if (wrapper.clientType == 0 && !wrapper.bookShelfData.isAddType) {
                    list.add(wrapper);
                }
            }
        }
        String json = JSON.toJSONString(list);
        intent.putExtra(booksKey, json);
        intent.putExtra(selBookIdKey, selBookId);
        activity.startActivityForResult(intent, requestCode);
        // A zero transition makes the screen appear without animation.
        activity.overridePendingTransition(0, 0);
    }
}
