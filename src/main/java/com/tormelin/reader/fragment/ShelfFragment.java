/*
 * Drives a bookshelf screen: a three-column grid of shelf items in which some item types fill a
 * whole row, plus a pop-up menu, a weekly sign-in popup and several header indicators. initView
 * builds the adapter and its listener and sets up the grid. It then subscribes to LiveData in
 * ShelfViewModel and AccountViewModel, so each value pushed there updates the adapter or a header
 * view, and it posts the first shelf load 120 ms later. User actions arrive through the adapter
 * listener and onClick, which open other screens or ask the view models to delete, open or sign
 * in. The menu's visibility is state shared by toggleShelfMenu, interceptTouch and isRefreshable.
 */
package com.tormelin.reader.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.tormelin.analytics.ReportUtils;
import com.tormelin.apilib.image.ImageLoader;
import com.tormelin.beandata.shelf.BookShelfData;
import com.tormelin.beandata.shelf.ShelfDataWrapper;
import com.tormelin.beandata.sign.Response_6001;
import com.tormelin.beandata.sign.Response_6002;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.db.dao.BookShelfDao;
import com.tormelin.commonlib.db.entry.ReadEntry;
import com.tormelin.commonlib.db.entry.TalkEntry;
import com.tormelin.commonlib.reader.ReadPage;
import com.tormelin.commonlib.user.UserInfoManager;
import com.tormelin.commonlib.utils.AppConfigStore;
import com.tormelin.commonlib.utils.AppMetaUtils;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.view.SpanTextUtils;
import com.tormelin.commonlib.view.ViewUtils;
import com.tormelin.reader.activity.BookDetail2Activity;
import com.tormelin.reader.activity.FragmentWrapperActivity;
import com.tormelin.reader.activity.MainActivity;
import com.tormelin.reader.activity.MessageListActivity;
import com.tormelin.reader.activity.ReadHistoryActivity;
import com.tormelin.reader.activity.ShelfChangeActivity;
import com.tormelin.reader.adapter.BookShelfAdapter;
import com.tormelin.reader.base.BaseFragment;
import com.tormelin.reader.glideimageload.GlideLoader;
import com.tormelin.reader.image.ImageLoadHelper;
import com.tormelin.reader.shelf.ShelfObservable;
import com.tormelin.reader.shelf.TouchHandler;
import com.tormelin.reader.view.decoration.EdgeOffsetItemDecoration;
import com.tormelin.reader.viewmodel.AccountViewModel;
import com.tormelin.reader.viewmodel.ActionCallback;
import com.tormelin.reader.viewmodel.ShelfViewModel;
import com.tormelin.reader.pop.WeekSignPop;
import com.gyf.immersionbar.ImmersionBar;
import com.jr.changduxiaoshuo.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Arrays;
import java.util.List;
import java.util.Observable;

public class ShelfFragment extends BaseFragment implements View.OnClickListener, TouchHandler {

    @BindView(butterknife.R.id.title)
    RelativeLayout title;
    @BindView(R.id.manager_btn_black)
    ImageView managerBtnBlack;
    @BindView(R.id.read_time_week)
    TextView readTimeWeek;
    @BindView(R.id.shelf_sign)
    ImageView shelfSign;
    @BindView(R.id.shelf_creit)
    ImageView shelfCreit;
    @BindView(R.id.shelf_menu)
    View shelfMenu;
    @BindView(R.id.shelf_no_data)
    View shelfNoData;
    @BindView(R.id.my_list)
    RecyclerView shelfListView;

    @BindView(R.id.unread_point)
    ImageView unreadPoint;
    @BindView(R.id.to_store_view)
    View toStoreView;
    /**
     * Created in initView. Several callbacks check it for null before use, and isEditMode returns
     * false while it is unset.
     */
    private BookShelfAdapter shelfAdapter;
    private ImageLoader imageLoader = new GlideLoader();

    /**
     * The delete success path holds this lock while it removes a book from the adapter and from
     * BookShelfDao, so both removals happen as one step for any other holder of the lock.
     */
    private final Object dataLock = new Object();//数据锁
    /**
     * The most recent sign popup. It is dismissed and replaced on each new sign-info result, and
     * successful sign results are forwarded to it.
     */
    private WeekSignPop weekSignPop;

    /**
     * Number of grid columns. The span lookup uses it as the full-row width, and the column
     * decoration sets offsets only for remainders 0, 1 and 2 of it.
     */
    private int spanCount = 3;

    @Override
    protected int getLayoutId() {
        return R.layout.shelf_layout;
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this)
                .titleBar(butterknife.R.id.title)
                .init();
    }

    /**
     * The adapter must exist before the layout manager is set, because the span lookup reads its
     * wrapper list.
     */
    @Override
    protected void initView() {
        shelfAdapter = new BookShelfAdapter();
        shelfAdapter.setListener(new BookShelfAdapter.BookShelfListener() {
            @Override
            public void onDeleteClick(BookShelfData book) {
                // Deletion goes ahead only when AppMetaUtils.matchesMask returns true for these
                // arguments. Otherwise the tap does nothing and no dialog appears.
                if (!AppMetaUtils.matchesMask(1122867, 1000))
                    return;
                showWaitDialog();
                getViewModel(ShelfViewModel.class).deleteBooks(book.BookId, new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        // On success the book leaves both the visible list and the local database,
                        // and the wait dialog shown before the request is hidden.
                        synchronized (dataLock) {
                            shelfAdapter.removeBook(book);
                            BookShelfDao.getInstance().deleteBook(book.BookId);
                            hideWaitDialog();
                        }
                    }

                    @Override
                    public void onFailed(String msg) {
                        ToastUtils.showShortText(msg);
                        hideWaitDialog();
                    }
                });
            }

            @Override
            public void onBookClick(BookShelfData book) {
                // An add-type item does not open a book. If the host is MainActivity it selects
                // tab 1 there; otherwise it sets the show-store flag first and then starts
                // MainActivity.
                if (book.isAddType) {
                    ReportUtils.report("click", "30000000", "20080000");
                    if (getActivity() instanceof MainActivity)
                        ((MainActivity) getActivity()).selectTab(1);
                    else {
                        AppConfigStore.getInstance().setShowStore(true);
                        MainActivity.start(getActivity());
                    }
                } else {
                    openBook(book);
                }
            }

            @Override
            public void onBookLongClick(BookShelfData book) {

                // Passes the current shelf list, which is null if nothing has loaded, along with
                // the pressed book's ID.
                List<ShelfDataWrapper> localBookList = getViewModel(ShelfViewModel.class).getShelfItems().getValue();

                ShelfChangeActivity.start(getActivity(), localBookList, book.BookId);

            }

            @Override
            public void onRecommendClick(ShelfDataWrapper data, int position) {
                // position indexes into data.Recoms, the recommendation list of the tapped row.
                BookDetail2Activity.start(getActivity(), data.Recoms.get(position).BookId);
            }

            @Override
            public void onSearchClick() {
                FragmentWrapperActivity.start(getActivity(), SearchFragment.class);
            }
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items with clientType 1, 2 or 3 take all spanCount columns; every other item
                // takes one cell. Example: for [type 1, book, book, book, book], the first item
                // fills a row, three books share the next row, and the fourth book starts a new
                // row.
                if (shelfAdapter != null && shelfAdapter.getWrapperList() != null && (shelfAdapter.getWrapperList().get(position).clientType == 1 || shelfAdapter.getWrapperList().get(position).clientType == 2 || shelfAdapter.getWrapperList().get(position).clientType == 3))
                    return spanCount;
                else
                    return 1;
            }
        });
        shelfListView.setLayoutManager(gridLayoutManager);
        shelfListView.setAdapter(shelfAdapter);

        shelfListView.addItemDecoration(new EdgeOffsetItemDecoration(false, DisplayUtils.dpToPx(14f)));
        // Sets the horizontal padding of each grid cell according to the column it falls in.
        shelfListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int cutFooterAtTop = 0;

                // Counts the items before this one whose view type is not 0, so that subtracting
                // the count gives the item's index among type-0 cells only, and full-row items do
                // not shift the column pattern.
                for (int position = 0; position < parent.getAdapter().getItemCount() && position < parent.getChildViewHolder(view).getAdapterPosition(); position++) {
                    if (parent.getAdapter().getItemViewType(position) != 0)
                        cutFooterAtTop++;
                }

                if (parent.getChildViewHolder(view).getItemViewType() == 0) {
                    // Example: adapter position 5 with two non-zero-type items before it gives pos
                    // 3, and 3 % 3 = 0, so the cell is treated as the left column.
                    int pos = parent.getChildAdapterPosition(view) - cutFooterAtTop;
                    // Left cell: 14dp left and 7dp right. Middle cell: 7.5dp on each side. Right
                    // cell: 7dp left and 14dp right. This gives 14dp at both outer edges and
                    // 14.5dp between neighbouring cells.
                    if (pos % spanCount == 0) {
                        outRect.set(DisplayUtils.dpToPx(14f), 0, DisplayUtils.dpToPx(7f), 0);
                    }
                    if (pos % spanCount == 1) {
                        outRect.set(DisplayUtils.dpToPx(7.5f), 0, DisplayUtils.dpToPx(7.5f), 0);
                    }
                    if (pos % spanCount == 2) {
                        outRect.set(DisplayUtils.dpToPx(7f), 0, DisplayUtils.dpToPx(14f), 0);
                    }
                }
            }
        });
        shelfListView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Every scroll-state change, including the change to idle, calls resumeLoading.
                // Nothing in this listener pauses loading.
                ImageLoadHelper.resumeLoading();
            }
        });
        final ShelfViewModel shelfViewModel = getViewModel(ShelfViewModel.class);
        Runnable showBooksFun = new Runnable() {
            @Override
            public void run() {
                // The delayed first load runs only when user info is present; otherwise this path
                // loads nothing.
                if (UserInfoManager.getInstance().getUserInfo() != null)
                    shelfViewModel.loadShelf();
            }
        };
        shelfListView.postDelayed(showBooksFun, 120);
        shelfViewModel.getShelfItems().observe(this, new Observer<List<ShelfDataWrapper>>() {
            @Override
            public void onChanged(List<ShelfDataWrapper> bookShelfDataList) {
                if (shelfAdapter != null) {
                    // Each emission replaces the adapter's whole item list.
                    shelfAdapter.setItems(bookShelfDataList);
                }
            }
        });
        shelfViewModel.getLoadingState().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // The value in getLoadingState is used here as the edit-mode flag. true selects
                // the manager button and puts the adapter into edit mode.
                managerBtnBlack.setSelected(aBoolean);
                shelfAdapter.setEditMode(aBoolean);
            }
        });
        shelfViewModel.getDownloadEvent().observe(this, new Observer<ReadPage>() {
            @Override
            public void onChanged(ReadPage page) {
                // A download event opens the given page directly in the text viewer.
                TextViewerActivity.openChapter(getActivity(), page, false);
            }
        });
        shelfViewModel.getLocalBooks().observe(this, new Observer<List<ReadEntry>>() {
            @Override
            public void onChanged(List<ReadEntry> latestReadEntries) {
                if (shelfAdapter != null) {
                    // Latest read entries are handed to the adapter so it can update its reading
                    // progress display.
                    shelfAdapter.updateReadHistories(latestReadEntries);
                }
            }
        });
        setClickListeners();


        //书架为空时显示空视图并退出编辑模式
        ShelfObservable.getInstance().addObserver(new java.util.Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // The view fields are checked for null because this observer is registered on a
                // shared singleton. Any positive book count shows the list; zero also clears edit
                // mode and the manager button's selection.
                if (ShelfObservable.getInstance().countBookItems() > 0) {
                    if (null != shelfListView) {
                        shelfListView.setVisibility(View.VISIBLE);
                    }
                    if (null != shelfNoData) {
                        shelfNoData.setVisibility(View.GONE);
                    }
                } else {
                    if (managerBtnBlack != null) {
                        managerBtnBlack.setSelected(false);
                    }
                    if (shelfAdapter != null) {
                        shelfAdapter.setEditMode(false);
                    }
                    if (null != shelfListView) {
                        shelfListView.setVisibility(View.GONE);
                    }
                    if (null != shelfNoData) {
                        shelfNoData.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // The search box inside the empty view, if the layout has one, gets a light grey
        // background with 5dp rounded corners.
        View searchBg = shelfNoData.findViewById(R.id.search_bg);
        if (searchBg != null) {
            ViewUtils.setBackground(searchBg, DrawableUtils.solidDrawableWithRadius(getContext(), Color.parseColor("#f1f1f1"), DisplayUtils.dpToPx(5f)));
        }
        // The store button gets a white fill, a main-colour stroke of width 2 and a 15dp corner
        // radius.
        GradientDrawable bgHot = DrawableUtils.strokedDrawable(getContext(), ResourceUtils.getColor(com.fenberen.pay.base.R.color.white), ResourceUtils.getColor(com.fenberen.pay.base.R.color.main_color), 2, DisplayUtils.dpToPx(15f));
        ViewUtils.setBackground(toStoreView, bgHot);

        getViewModel(AccountViewModel.class).getUserCache().observe(this, new Observer<UserInfoData>() {
            @Override
            public void onChanged(UserInfoData userInfoData) {
                if (userInfoData != null) {
                    // An empty read time counts as "0". A numeric value fills the %d in
                    // read_time1, and the digits are enlarged 1.3 times. A value such as "1.5"
                    // throws NumberFormatException, so the catch swaps %d for %s and inserts the
                    // text unchanged.
                    String readTimeStr = userInfoData.readTimeStrV2;
                    if (TextUtils.isEmpty(readTimeStr)) {
                        readTimeStr = "0";
                    }
                    int readTime;
                    try {
                        readTime = Integer.parseInt(readTimeStr);
                        String readTimeText = ResourceUtils.getFormattedString(com.fenberen.pay.base.R.string.read_time1, readTime);
                        readTimeWeek.setText(SpanTextUtils.sizeNumbers(getContext(), readTimeText, 1.3f));
                    } catch (NumberFormatException e) {
                        String format = ResourceUtils.getString(com.fenberen.pay.base.R.string.read_time1).replace("%d", "%s");
                        readTimeWeek.setText(SpanTextUtils.sizeNumbers(getContext(), String.format(format, readTimeStr), 1.3f));
                    }
                    // The sign icon shows only while the user has not signed in.
                    shelfSign.setVisibility(userInfoData.signIn ? View.GONE : View.VISIBLE);
                }
            }
        });
        // The credit icon starts selected when AppConfigStore reports a credit day today. Tapping
        // it also selects it.
        shelfCreit.setSelected(isCreditEnabled());
        getViewModel(ShelfViewModel.class).getAllTasksFinished().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean allFinished) {
                // The credit icon is hidden once all tasks are reported finished.
                shelfCreit.setVisibility(allFinished ? View.GONE : View.VISIBLE);
            }
        });
        getViewModel(AccountViewModel.class).getTalkList().observe(this, new Observer<List<TalkEntry>>() {
            @Override
            public void onChanged(List<TalkEntry> entries) {
                // The unread dot shows when the talk list has at least one entry; a null list
                // counts as zero.
                int count = entries != null ? entries.size() : 0;
                unreadPoint.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }
        });
        getViewModel(AccountViewModel.class).getSignResult().observe(this, new Observer<Response_6001>() {
            @Override
            public void onChanged(Response_6001 response6001) {
                // Only a result with isSign set is handled. The LiveData is reset to null first,
                // so the same result is not handled again, and it then goes to the open popup if
                // there is one.
                if (response6001 != null && response6001.isSign) {
                    getViewModel(AccountViewModel.class).getSignResult().setValue((Response_6001) null);
                    if (weekSignPop != null) {
                        weekSignPop.onSignSuccess(response6001);
                    }
                }
            }
        });
    }

    public boolean isCreditEnabled() {
        return AppConfigStore.getInstance().isCreditDayToday();
    }

    private void setClickListeners() {
        // IDs from the bookread module's R class are mixed in. Any ID the inflated layout lacks
        // gives null and is skipped, so it gets no listener.
        int ids[] = new int[]{
                R.id.manager_btn_black
                , com.tormelin.bookread.R.id.cover_cv
                , R.id.to_search
                , R.id.shelf_creit
                , R.id.shelf_sign
                , R.id.shelf_message
                , R.id.to_store_view
                , R.id.search_bg
                , R.id.to_charge_shelf
                , R.id.to_view_history
        };
        for (int id : ids) {
            View v = rootView.findViewById(id);
            if (v != null)
                v.setOnClickListener(this);
        }
    }

    @Override
    public void onDataRefresh() {
        super.onDataRefresh();

    }

    /**
     * The view model brackets chapter loading with onStart and onFinish, and those calls show and
     * hide the wait dialog.
     */
    private void openBook(BookShelfData book) {
        getViewModel(ShelfViewModel.class).openBook(book, new ShelfViewModel.ChapterLoadCallback() {
            @Override
            public void onStart() {
                showWaitDialog();
            }

            @Override
            public void onFinish() {
                hideWaitDialog();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The status-bar font change is posted to the decor view so it runs on a later pass of
            // the message queue. Errors inside it are swallowed, and a failure to post, such as
            // having no activity, is only printed.
            getActivity().getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ImmersionBar.with(ShelfFragment.this).statusBarDarkFont(true).init();
                    } catch (Throwable e) {
                    }
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Always false, so the host does not defer this fragment's loading.
     */
    public boolean needsLazyLoad() {
        return false;
    }

    /**
     * 是否编辑模式
     */
    public boolean isEditMode() {
        // Returns false until the adapter exists.
        if (null != shelfAdapter) {
            return shelfAdapter.getEditMode();
        }
        return false;
    }

    /**
     * 设置编辑状态
     */
    public void setEditMode(boolean modelFlag) {
        if (null != shelfAdapter) {
            shelfAdapter.setEditMode(modelFlag);
        }
    }

    /**
     * Closes one layer per call and returns false when it did so. An active edit state is cleared
     * first; otherwise a visible menu is hidden. It returns true only when neither applies, and
     * also when an exception occurs.
     */
    @Override
    public boolean isRefreshable() {
        try {

            Boolean result = getViewModel(ShelfViewModel.class).getLoadingState().getValue();
            if (result != null && result) {
                getViewModel(ShelfViewModel.class).getLoadingState().setValue(false);
                return false;
            }
            if (shelfMenu.getVisibility() == View.VISIBLE) {
                shelfMenu.setVisibility(View.GONE);
                return false;
            } else
                return true;

        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.manager_btn_black: {
                toggleShelfMenu();
                break;
            }
            case R.id.search_bg:
            case R.id.to_search: {
                FragmentWrapperActivity.start(getActivity(), SearchFragment.class);
                break;
            }
            case R.id.shelf_creit: {
                // Records the day in AppConfigStore and selects the icon, then opens the credit
                // center with backKey set to true.
                v.setSelected(true);
                AppConfigStore.getInstance().recordCreditDay();
                // 打开积分中心
                Bundle bundle = new Bundle();
                bundle.putBoolean(CreditCenterFragment.backKey, true);
                FragmentWrapperActivity.start(
                        getActivity(),
                        CreditCenterFragment.class, bundle);
                ReportUtils.report("click", "", "20040000");
                break;
            }
            case R.id.shelf_message: {
                MessageListActivity.start(getActivity());
                break;
            }
            case R.id.shelf_sign: {
                final AccountViewModel accountViewModel = getViewModel(AccountViewModel.class);
                UserInfoData cache = accountViewModel.getUserCache().getValue();
                // An already signed-in user gets no popup. The click is tracked here because the
                // early return skips the tracking call at the end.
                if (cache != null && cache.signIn) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // A new one-shot observer is attached on each tap, before loadSignInfo is called.
                // The comment inside explains how it removes itself.
                accountViewModel.getSignInfo().observe(this, new Observer<Response_6002>() {
                    @Override
                    public void onChanged(Response_6002 data) {
                        handleSignResult(data);
                    }

                    public void handleSignResult(Response_6002 response) {
                        // The one-shot observer waits past the empty value an earlier tap left,
                        // then removes itself and resets the value, so later sign-info updates and
                        // later registrations do not open the popup again.
                        if (response == null) {
                            return;
                        }
                        accountViewModel.getSignInfo().removeObserver(this);
                        accountViewModel.getSignInfo().setValue((Response_6002) null);
                        // Any earlier popup is dismissed before the reference is replaced, so only
                        // one popup is open at a time.
                        if (weekSignPop != null) {
                            weekSignPop.dismiss();
                        }
                        weekSignPop = new WeekSignPop(getActivity());
                        weekSignPop.showPopup();
                        weekSignPop.setData(response);
                        weekSignPop.setListener(new WeekSignPop.WeekSignListener() {
                            @Override
                            public void onMessage(String id) {
                                checkFeature(id);
                            }

                            @Override
                            public void onSignClick() {
                                // The sign result comes back through the getSignResult observer in
                                // initView, which passes it to this popup's onSignSuccess.
                                accountViewModel.signIn();
                            }
                        });
                    }
                });
                accountViewModel.loadSignInfo();
                ReportUtils.report("click", "", "20030000");
                break;
            }
            case R.id.to_charge_shelf: {
                // Passes the current shelf list, possibly null, to the manage screen and hides the
                // menu.
                List<ShelfDataWrapper> localBookList = getViewModel(ShelfViewModel.class).getShelfItems().getValue();
                ShelfChangeActivity.start(getActivity(), localBookList);
                shelfMenu.setVisibility(View.GONE);
                break;
            }
            case R.id.to_store_view: {
                // Switches tabs only when the host is MainActivity, but the report is sent in
                // every case.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) (getActivity())).selectBookStoreTab();
                }
                ReportUtils.report("click", "30000000", "20090000");
                break;
            }
            case R.id.to_view_history: {
                ReadHistoryActivity.start(getActivity());
                break;
            }
        }
        // Every case reaches this tracking call except the already-signed-in return.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void toggleShelfMenu() {
        // Showing the menu scales it from 0 to 1 on both axes over 200 ms, pivoting at 80% of its
        // measured width on the top edge. Hiding it has no animation.
        boolean isShow = shelfMenu.getVisibility() != View.VISIBLE;
        shelfMenu.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (isShow) {
            shelfMenu.setPivotX(shelfMenu.getMeasuredWidth() * 0.8f);
            shelfMenu.setPivotY(0);
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(shelfMenu, "scaleX", 0, 1);
            scaleXAnimator.setDuration(200);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(shelfMenu, "scaleY", 0, 1);
            scaleYAnimator.setDuration(200);
            AnimatorSet set = new AnimatorSet();
            set.play(scaleXAnimator).with(scaleYAnimator);
            set.start();
        }
    }

    @Override
    public boolean dispatchTouch(MotionEvent event) {
        // Always returns false, so this fragment never claims dispatched touches.
        return false;
    }

    // 点击菜单外部时收起菜单
    @Override
    public boolean interceptTouch(MotionEvent event) {
        // Raw screen coordinates are compared with the menu's on-screen rectangle. A touch outside
        // it hides the menu and returns true so the touch is consumed, while a touch inside passes
        // on.
        if (shelfMenu != null && shelfMenu.getVisibility() == View.VISIBLE) {
            float x = event.getRawX();
            float y = event.getRawY();
            Rect rect = new Rect();
            shelfMenu.getGlobalVisibleRect(rect);
            if (!rect.contains((int) x, (int) y)) {
                shelfMenu.setVisibility(View.GONE);
                return true;
            }
        }
        return false;
    }

    /**
     * Removes shelf items whose BookId appears in a comma-separated list; for example "12,34"
     * removes the books with IDs 12 and 34. It walks backward so a removal does not shift indexes
     * not yet visited, and it keeps items without bookShelfData. Setting the value again notifies
     * observers such as the adapter, and a null list is set back as null.
     */
    public void removeBooksByIds(String ids) {
        if (TextUtils.isEmpty(ids)) return;
        ShelfViewModel viewModel = getViewModel(ShelfViewModel.class);
        List<ShelfDataWrapper> localBooks = viewModel.getShelfItems().getValue();
        // IDs are matched exactly, so any spaces around commas stay part of the ID.
        List<String> list = Arrays.asList(ids.split(","));
        if (localBooks != null) {
            for (int i = localBooks.size() - 1; i >= 0; i--) {
                ShelfDataWrapper item = localBooks.get(i);
                if (item.bookShelfData != null && list.contains(item.bookShelfData.BookId)) {
                    localBooks.remove(i);
                }
            }
        }
        viewModel.getShelfItems().setValue(localBooks);
    }
}
