/*
 * Shows a three-step newcomer welfare page: a gift with a countdown, a grid of welfare items with
 * daily tasks and trailers, and a book carousel with categories. initViews builds the adapters,
 * fetches WelfareViewModel2, starts a load and subscribes to its welfare LiveData. observeData
 * then binds each non-null Response_3901 section by section. Clicks either send requests back
 * through the view model or open URLs through handleNdAction. State shared between these steps is
 * the adapters, the countdown task and isReloading, which onResumeAfterTimeout sets before
 * reloading so the book carousel is not reset.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.tormelin.analytics.ReportUtils;
import com.tormelin.beandata.newwelfare.BookInfo;
import com.tormelin.beandata.newwelfare.CategoryInfo;
import com.tormelin.beandata.newwelfare.CategoryInfoList;
import com.tormelin.beandata.newwelfare.DayTaskContentInfo;
import com.tormelin.beandata.newwelfare.NoviceFirstInfo;
import com.tormelin.beandata.newwelfare.NoviceSecondInfo;
import com.tormelin.beandata.newwelfare.Response_3901;
import com.tormelin.beandata.newwelfare.WelfareInfoList;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.tormelin.commonlib.net.executor.NetExecutors;
import com.tormelin.commonlib.utils.AppMetaUtils;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.view.AdapterHeightViewPager;
import com.tormelin.commonlib.view.AutoScrollViewPager;
import com.tormelin.commonlib.view.ExpandableHeightGridView;
import com.tormelin.commonlib.view.ExpandableHeightRecyclerView;
import com.tormelin.commonlib.view.ViewUtils;
import com.tormelin.reader.adapter.PageAdapter;
import com.tormelin.reader.viewmodel.ActionCallback;
import com.tormelin.reader.viewmodel.WelfareViewModel2;
import com.tormelin.reader.welfare.DayTaskPagerAdapter;
import com.tormelin.reader.welfare.NewerBooksPagerAdapter;
import com.tormelin.reader.welfare.PreviewMsgPagerAdapter;
import com.tormelin.reader.welfare.WelfareCategoryAdapter;
import com.tormelin.reader.welfare.WelfareItemAdapter;
import com.tormelin.reader.pop.WelfareInfoPopup;
import com.jr.changduxiaoshuo.R;

import java.util.List;

public class NewWelfareActivity extends BaseViewModelActivity {
    @BindView(R.id.pick_gift)
    TextView pickGift;
    @BindView(R.id.task_pager)
    AdapterHeightViewPager taskPager;
    @BindView(R.id.remain_time)
    TextView remainTime;
    @BindView(R.id.scroll)
    ScrollView scroll;
    @BindView(com.fenberen.pay.base.R.id.navigationBar)
    NavigationBar navigationBar;
    @BindView(R.id.step_1_title)
    TextView step1Title;
    @BindView(R.id.step_3_title)
    TextView step3Title;
    @BindView(R.id.book_list)
    ViewPager bookList;
    @BindView(R.id.book_name)
    TextView bookName;
    @BindView(R.id.book_note)
    TextView bookNote;
    @BindView(R.id.description)
    TextView description;
    @BindView(R.id.read_now)
    TextView readNow;
    @BindView(R.id.add_shelf)
    TextView addShelf;
    @BindView(R.id.remain_msg)
    TextView remainMsg;
    @BindView(R.id.gift_title)
    TextView giftTitle;
    @BindView(R.id.greed_img)
    ImageView greedImg;
    @BindView(R.id.category_title)
    TextView categoryTitle;
    @BindView(R.id.category_sub_title)
    TextView categorySubTitle;
    @BindView(R.id.more_categories)
    TextView moreCategories;
    @BindView(R.id.categories)
    ExpandableHeightRecyclerView categories;
    @BindView(R.id.daily_title)
    TextView dailyTitle;
    @BindView(R.id.daily_notify_state)
    ImageView dailyNotifyState;
    @BindView(R.id.title_preview)
    TextView titlePreview;
    @BindView(R.id.bg_preview)
    LinearLayout bgPreview;
    @BindView(R.id.pre_announce)
    AutoScrollViewPager preAnnounce;
    /**
     * False after initViews and set true by onResumeAfterTimeout. It is only read in observeData,
     * where it stops the book list from being rebound.
     */
    private boolean isReloading;
    @BindView(R.id.bg_welfare_items)
    LinearLayout bgWelfareItems;
    @BindView(R.id.grid_welfare_item)
    ExpandableHeightGridView gridWelfareItem;
    @BindView(R.id.end_tip)
    TextView endTip;
    @BindView(R.id.step_2_title)
    TextView step2Title;
    @BindView(R.id.step_1_newer)
    FrameLayout step1Newer;
    @BindView(R.id.step_2_newer)
    FrameLayout step2Newer;
    @BindView(R.id.step_3_newer)
    LinearLayout step3Newer;
    @BindView(R.id.bg_newer_head)
    ImageView bgNewerHead;
    @BindView(R.id.step_2_sub_title)
    TextView step2SubTitle;
    @BindView(R.id.head_bg)
    View headBg;
    /**
     * Null until initViews assigns it. Listeners created earlier in initAdapters read it only when
     * tapped.
     */
    WelfareViewModel2 viewModel = null;
    WelfareItemAdapter welfareAdapter;
    DayTaskPagerAdapter dayTaskAdapter;
    PreviewMsgPagerAdapter trailerAdapter;
    private NewerBooksPagerAdapter bookAdapter;
    WelfareCategoryAdapter categoryAdapter;
    /**
     * The countdown for the gift section. bindNoviceFirstStep cancels it before a new one replaces
     * it, so at most one task writes remainTime.
     */
    public AsyncTask<Void, Long, Void> countdownTask;
    @Override
    public int getLayoutId() {
        return R.layout.act_welfare_layout;
    }

    @Override
    public void initViews() {
        isReloading = false;
        initAdapters();
        // The view model is fetched after initAdapters. The adapters' listeners read it only when
        // clicked, while loadData and observeData need it right away.
        viewModel = getViewModel(WelfareViewModel2.class);
        // The request starts before observeData registers its observer. LiveData hands its latest
        // value to an observer once it becomes active, so a fast answer is still bound.
        loadData();
        // The box shows its selected image when setDailyNotifyState marks the view selected.
        dailyNotifyState.setImageDrawable(DrawableUtils.createSelectedStateDrawable(ResourceUtils.getDrawable(R.drawable.check_red_box_normal), ResourceUtils.getDrawable(R.drawable.check_red_box_selected)));
        ViewUtils.setBackground(pickGift, DrawableUtils.buildGradientDrawable(this, new int[]{Color.parseColor("#ef563f"), Color.parseColor("#fa8944")}, GradientDrawable.Orientation.LEFT_RIGHT, 0.7f, 0.5f, 0, 0, DisplayUtils.dpToPx(17.0f)));
        ViewUtils.setBackground(bgPreview, DrawableUtils.solidDrawableWithRadius(this, Color.parseColor("#fad9b6"),DisplayUtils.dpToPx(6.0f)));
        ViewUtils.setBackground(titlePreview, DrawableUtils.solidDrawableWithRadius(this, Color.parseColor("#ff0000"),DisplayUtils.dpToPx(6.0f)));
        ViewUtils.setBackground(bgWelfareItems, DrawableUtils.solidDrawableWithRadius(this, Color.parseColor("#fefcf6"),DisplayUtils.dpToPx(6.0f)));
        gridWelfareItem.setExpanded(true);
        gridWelfareItem.setTouchable(true);
        categories.setExpanded(true);
        categories.setTouchable(true);
        setupNavigationBar();
        observeData();
    }

    private void setupNavigationBar() {
        navigationBar.setRightText(ResourceUtils.getString(com.fenberen.pay.base.R.string.title_explain));
        navigationBar.setTitleColorRes(R.color.navigationview_text_color_right_up);
        navigationBar.setUpRightViewTextColorRes(R.color.navigationview_text_color_right_up);
        navigationBar.setUpRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the last published answer. Before the first answer arrives it is null, and
                // the tap does nothing.
                Response_3901 data = getViewModel(WelfareViewModel2.class).getWelfareData().getValue();

                if (data != null) {
                    handleNdAction(data.ruleUrl);
                }
            }
        });
        // The bar starts fully transparent over the header and becomes opaque as the page scrolls.
        navigationBar.applyBarOpaque(0f, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    int height = navigationBar.getHeight();
                    float alpha = 0f;
                    if (height != 0) {
                        // Opacity ramps over four bar heights of scrolling. With a 150px bar,
                        // scrollY 300 gives 0.5, and 600 or more is clamped to 0.999. A bar not
                        // yet laid out has height 0, so alpha stays 0 and no division by zero
                        // occurs.
                        alpha = (float) scrollY / (height * 4);
                        alpha = Math.max(Math.min(alpha, 0.999f), 0f);
                    }
                    navigationBar.applyBarOpaque(alpha, true);

                }
            });
        } else {
            // View.OnScrollChangeListener needs API 23. Older devices get a fixed solid bar
            // instead of the fade.
            navigationBar.setBackgroundColor(Color.parseColor("#f5623b"));
        }
    }

    private void initAdapters() {
        welfareAdapter = new WelfareItemAdapter(this);
        gridWelfareItem.setAdapter(welfareAdapter);
        gridWelfareItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored unless AppMetaUtils.matchesMask accepts the view's hash code
                // with 1000.
                if (!AppMetaUtils.matchesMask(view.hashCode(), 1000)) return;
                WelfareInfoList item = ((WelfareInfoList) parent.getItemAtPosition(position));
                if (item != null) {
                    new WelfareInfoPopup(NewWelfareActivity.this, item).showPopup();
                }
            }
        });
        categoryAdapter = new WelfareCategoryAdapter(this);
        categoryAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each category cell carries its CategoryInfoList in the style_click_wrap_data
                // tag. A cell without that tag is ignored.
                CategoryInfoList info = (CategoryInfoList) v.getTag(com.fenberen.pay.base.R.id.style_click_wrap_data);
                if (info == null) return;
                handleNdAction(info.categoryUrl);
                ReportUtils.report("click",""+info.cid,"11010300", "" + info.cType);
            }
        });
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        int offset = DisplayUtils.dpToPx(5.0f);
        int vOffset = DisplayUtils.dpToPx(11.0f);
        categories.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Spaces a three-column grid: the first column gets no left gap and the first row
                // no top gap. Index 4 gives dx 1 and dy 1, so 5dp left and 11dp top. Index 0 gets
                // no offset.
                int index = parent.getChildAdapterPosition(view);
                int dx = index % 3;
                int dy = index / 3;
                outRect.set(dx == 0 ? 0 : offset, dy == 0 ? 0 : vOffset, 0, 0);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            }
        });
        categories.setLayoutManager(manager);
        categories.setAdapter(categoryAdapter);

        dayTaskAdapter = new DayTaskPagerAdapter();
        dayTaskAdapter.setRecycleDisabled(true);
        dayTaskAdapter.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task is read from the tapped view's tag. The link opens only when the tag is
                // present.
                DayTaskContentInfo info = (DayTaskContentInfo) v.getTag(com.fenberen.pay.base.R.id.style_click_wrap_data);
                if (info == null) return;
                handleNdAction(info.linkUrl);
            }
        });
        dayTaskAdapter.setStateListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DayTaskContentInfo info = (DayTaskContentInfo) v.getTag(com.fenberen.pay.base.R.id.style_click_wrap_data);
                if (info == null) return;
                // The task is passed to the view model. Any change to the page has to come back
                // through the observed welfare data.
                viewModel.updateDayTask(info);
            }
        });
        taskPager.setAdapter(dayTaskAdapter);
        // Three pages on each side stay attached, and the adapter itself is the page transformer.
        taskPager.setOffscreenPageLimit(3);
        taskPager.setPageTransformer(false, dayTaskAdapter);

        trailerAdapter = new PreviewMsgPagerAdapter();

        trailerAdapter.setLoop(true);
        preAnnounce.setAdapter(trailerAdapter);
        preAnnounce.setPageTransformer(false, trailerAdapter);
        preAnnounce.setScrollInterval(10000);
        preAnnounce.setScrollVelocity(100);

        bookAdapter = new NewerBooksPagerAdapter();
        bookAdapter.setBinder(new PageAdapter.PageBinder<BookInfo>() {
            @Override
            public void onItemClick(View view, BookInfo data) {
                showBookInfo(data);
            }
        });
        bookList.setAdapter(bookAdapter);
        bookList.setOffscreenPageLimit(5);
        bookList.setPageTransformer(false, bookAdapter);

        // A local alias for the adapter, captured by the listener below.
        NewerBooksPagerAdapter adapter = bookAdapter;
        bookList.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // A looping adapter reports more positions than pages, so the position is reduced
                // modulo the page count. For example, 5 pages and position 49997 give page 2. The
                // first book of that page fills the detail area.
                i %= adapter.getPageCount();
                List<BookInfo> books = bookAdapter.getPageItems(i);
                if (books != null && books.size() > 0) {
                    showBookInfo(books.get(0));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Fills the book details and stores the book in the read_now tag for onClick, then updates the
     * shelf button. Any exception thrown while binding is printed and swallowed.
     */
    public void showBookInfo(BookInfo info) {
        if (info == null) return;
        try {
            bookName.setText(info.bookName);
            bookNote.setText(info.cName + "•" + info.fullStat + "•" + info.sumCount);
            description.setText(info.introduce);
            bookName.setText(info.bookName);
            bookNote.setText(info.cName + "•" + info.fullStat + "•" + info.sumCount);
            description.setText(info.introduce);
            readNow.setTag(com.fenberen.pay.base.R.id.style_click_wrap_data, info);
            updateAddShelf(info.isInBookShelf, info);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * For a book already on the shelf the tag is cleared. The add_shelf branch of onClick then
     * returns early, so repeated taps send nothing.
     */
    private void updateAddShelf(boolean isInBookShelf, BookInfo info) {
        addShelf.setText(isInBookShelf ? com.fenberen.pay.base.R.string.book_at_shelf : com.fenberen.pay.base.R.string.add_book_shelf);
        addShelf.setTextColor(Color.parseColor(isInBookShelf ? "#999999" : "#101010"));
        addShelf.setTag(com.fenberen.pay.base.R.id.style_click_wrap_data, isInBookShelf ? null : info);
    }

    private void observeData() {
        viewModel.getWelfareData().observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object response) {
                Response_3901 data = (Response_3901) response;
                // Loading is dismissed on every delivery, including a null one. This is how the
                // indicators shown by loadData and the notify toggle are closed.
                dismissLoading();
                if (data != null) {
                    bindNoviceFirstStep(data.noviceFirstInfo);
                    boolean hasSecondStep = data.noviceSecondInfo != null;
                    // Without the second-step block, all views of that section keep whatever they
                    // showed before.
                    if (hasSecondStep) {
                        step2Title.setText(data.noviceSecondInfo.title);
                        step2SubTitle.setText(data.noviceSecondInfo.subTitle);
                        welfareAdapter.setItems(data.noviceSecondInfo.welfareInfoList);

                        dailyTitle.setText(data.noviceSecondInfo.dayTaskCarouselInfo.title);
                        setDailyNotifyState(data.noviceSecondInfo.dayTaskCarouselInfo.isOpen);
                        endTip.setText(data.noviceSecondInfo.endTip);

                        taskPager.setPageTransformer(false, null);
                        List<DayTaskContentInfo> infoList = data.noviceSecondInfo.dayTaskContentInfo;
                        dayTaskAdapter.setItems(infoList);
                        taskPager.setPageTransformer(false, dayTaskAdapter);
                        // Only the first task flagged isToday is selected. If none is flagged, the
                        // pager keeps its current page.
                        for (int i = 0; i < infoList.size(); i++) {
                            DayTaskContentInfo dayTask = infoList.get(i);
                            if (dayTask.isToday) {
                                taskPager.setCurrentItem(i);
                                int dayIndex = i;
                                taskPager.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (taskPager != null) {
                                            // 回调一次
                                            taskPager.onPageScrolled(dayIndex, 0, 0);
                                        }
                                    }
                                }, 300);
                                break;
                            }
                        }
                        preAnnounce.setPageTransformer(false, null);
                        trailerAdapter.setItems(data.noviceSecondInfo.dayTaskCarouselInfo.trailerRemarkInfo);
                        preAnnounce.setPageTransformer(false, trailerAdapter);

                        // The preview title comes from the first trailer. An empty list leaves the
                        // previous title in place.
                        if (data.noviceSecondInfo.dayTaskCarouselInfo.trailerRemarkInfo.size() > 0) {
                            titlePreview.setText(data.noviceSecondInfo.dayTaskCarouselInfo.trailerRemarkInfo.get(0).trailerTitle);
                        }
                        preAnnounce.setAutoScroll(true);
                    }
                    boolean hasThirdStep = data.noviceThirdInfo != null;
                    if (hasThirdStep) {
                        step3Title.setText(data.noviceThirdInfo.title);
                        // Books are set only on the first load. A reload after resume, or the same
                        // answer published again after a task or the gift is taken, keeps the user's
                        // current carousel position and does not reset it to the middle.
                        if (!isReloading && bookAdapter.getPageCount() == 0) {
                            List<BookInfo> bookInfos = data.noviceThirdInfo.bookInfo;
                            if (bookInfos != null) {
                                bookAdapter.setItems(bookInfos);
                                int count = bookInfos.size();
                                if (count > 0) {
                                    bookList.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (count > 0) {
                                                // Starts near the middle book. For a non-looping
                                                // adapter, 5 books give ((5+1)/2-1) = 2 and 4 books
                                                // give 1. For a looping adapter with 5 books the
                                                // index is 2*9999 = 19998, far from position 0. The
                                                // call is posted so it runs after the items just
                                                // set.
                                                bookList.setCurrentItem(((count + 1) / 2 - 1) * (bookAdapter.isLoop() ? 9999 : 1));
                                            }
                                        }
                                    });
                                }
                            }
                        }
                        CategoryInfo categoryInfo = data.noviceThirdInfo.categoryInfo;
                        // moreUrl is stored as the tag of more_categories for onClick to open. A
                        // missing categoryInfo leaves the tag and the category views unchanged.
                        if (categoryInfo != null) {
                            categoryTitle.setText(categoryInfo.title);
                            categorySubTitle.setText(categoryInfo.subTitle);
                            categoryAdapter.replaceAll(categoryInfo.categoryInfoList);
                            moreCategories.setTag(com.fenberen.pay.base.R.id.style_click_wrap_data, categoryInfo.moreUrl);

                        }
                    }
                }
            }
        });
    }

    /**
     * The indicator is dismissed in the observer's callback, not here.
     */
    private void loadData() {
        showLoadingIfNeeded();
        viewModel.loadWelfare();
    }

    @Override
    protected void onResumeAfterTimeout() {
        super.onResumeAfterTimeout();
        isReloading = true;
        loadData();
    }

    public void setDailyNotifyState(boolean isOpen) {
        dailyNotifyState.setSelected(isOpen);
    }


    public void bindNoviceFirstStep(NoviceFirstInfo info) {
        boolean hasStep1 = false;
        hasStep1 = info != null;
        // Cancelling first means that a rebind, even one with null info, stops the old countdown.
        // A null info otherwise leaves the whole section as it was.
        cancelCountdown();
        if (hasStep1) {
            step1Title.setText(info.title);
            pickGift.setText(info.getBtnName);

            giftTitle.setText(info.giftName);
            remainTime.setText(info.surplusTimeStr);
            remainMsg.setText(info.surplusTitle);
            ImageLoaderHolder.getImageLoader().pullForImageView(info.greetings, greedImg);
            if (info.surplusTime > 0) {
                // Counts down in seconds. It publishes the remaining time, sleeps a minute and
                // subtracts 60, until the time reaches zero or the task is cancelled. With
                // surplusTime 150 it publishes 150, 90 and 30, then -30 ends the loop, and
                // onPostExecute restores surplusTimeStr.
                countdownTask = new AsyncTask<Void, Long, Void>() {
                    long remaining = info.surplusTime;
                    String hourMinFormat = ResourceUtils.getString(com.fenberen.pay.base.R.string.time_format_hh_mm);
                    String dayHourMinFormat = ResourceUtils.getString(com.fenberen.pay.base.R.string.time_format_dd_hh_mm);

                    @Override
                    protected Void doInBackground(Void[] voids) {
                        while (true) {
                            if (remaining > 0) {
                                publishProgress(remaining);
                                try {
                                    Thread.sleep(60 * 1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    // cancel(true) interrupts the sleep. The interrupt flag is
                                    // restored, and the isCancelled check right after ends the
                                    // loop.
                                    Thread.currentThread().interrupt();
                                }
                            }
                            if (isCancelled()) return null;
                            if ((remaining -= 60) <= 0)
                                break;
                        }
                        return null;
                    }

                    @Override
                    protected void onProgressUpdate(Long[] values) {
                        super.onProgressUpdate(values);
                        updateRemainTime(values[0]);
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        if (remainTime != null)
                            remainTime.setText(info.surplusTimeStr);

                    }

                    public void updateRemainTime(long time) {
                        if (remainTime == null) {
                            return;
                        }
                        // Adding 59 rounds up to the next whole minute. For example, 3725s becomes
                        // 3784, giving 1 hour and 3 minutes in hourMinFormat. 90061s becomes
                        // 90120, which is 25 hours, so it shows as day 1, hour 1, minute 2 in
                        // dayHourMinFormat.
                        time += 59;
                        long hour = time / 3600;
                        int day = (int) (hour / 24);
                        int hh = (int) (hour % 24);
                        int mm = (int) (time / 60 % 60);
                        if (day > 0) {
                            remainTime.setText(String.format(dayHourMinFormat, day, hh, mm));
                        } else {
                            remainTime.setText(String.format(hourMinFormat, hh, mm));
                        }
                    }
                };
                // The task runs on the executor from NetExecutors rather than on AsyncTask's
                // default one.
                countdownTask.executeOnExecutor(NetExecutors.getExecutor());
            } else {
                remainTime.setText(info.surplusTimeStr);
            }

            // Before the gift is claimed, the button, image and gift name show. After it is
            // claimed, only the remaining time and message show.
            boolean isGet = info.isGet;
            pickGift.setVisibility(isGet ? View.GONE : View.VISIBLE);
            greedImg.setVisibility(isGet ? View.GONE : View.VISIBLE);
            giftTitle.setVisibility(isGet ? View.GONE : View.VISIBLE);
            remainTime.setVisibility(isGet ? View.VISIBLE : View.GONE);

            remainMsg.setVisibility(isGet ? View.VISIBLE : View.GONE);

            ViewGroup.LayoutParams params = bgNewerHead.getLayoutParams();
            // The header height scales from a 1080px-wide layout. A 1080px screen gets 135 or 420,
            // and a 720px screen gets 90 or 280. Once the gift is claimed, resource 0 removes the
            // image.
            params.height = getResources().getDisplayMetrics().widthPixels * (isGet ? 135 : 420) / 1080;
            bgNewerHead.setLayoutParams(params);
            bgNewerHead.setImageResource(isGet ? 0 : R.drawable.bg_newer_head);
        }
    }

    private void cancelCountdown() {
        try {
            if (countdownTask != null) {
                // Interrupts a sleeping countdown so its background loop ends promptly. Any
                // exception here is ignored.
                countdownTask.cancel(true);
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so it no longer posts updates to this screen's views after
        // destruction.
        cancelCountdown();

        super.onDestroy();
    }

    public static void start(Activity act) {
        act.startActivity(new Intent(act, NewWelfareActivity.class));
    }

    @OnClick({R.id.pick_gift, R.id.add_shelf, R.id.read_now, R.id.daily_notify_state, R.id.more_categories})
    public void onClick(View v) {
        // Taps are ignored unless AppMetaUtils.matchesMask accepts the view id with 1000.
        if (!AppMetaUtils.matchesMask(v.getId(), 1000)) return;


        switch (v.getId()) {
            case R.id.pick_gift:
                // No local state changes here. Any update to the gift section arrives through the
                // observed data.
                viewModel.refreshNoviceFirst();
                break;
            case R.id.add_shelf: {
                BookInfo info = (BookInfo) v.getTag(com.fenberen.pay.base.R.id.style_click_wrap_data);
                if (info == null) return;
                // On success the book and its button are marked as on the shelf, loading is closed
                // and a top toast appears. On failure, loading is closed and the server message is
                // shown. The report is sent right after the request, without waiting for its
                // result.
                if (!info.isInBookShelf) {
                    showLoadingIfNeeded();
                    viewModel.requestBookOperation("" + info.bookId, new ActionCallback() {
                        @Override
                        public void onSuccess() {
                            info.isInBookShelf = true;
                            updateAddShelf(true, info);
                            dismissLoading();
                            ToastUtils.showViewTop(View.inflate(NewWelfareActivity.this, R.layout.add_book_shelf_layout, null));
                        }

                        @Override
                        public void onFailed(String message) {
                            dismissLoading();
                            ToastUtils.showShortText(message);
                        }
                    });
                    ReportUtils.report("click","20000000", "11010100", "" + info.bookId);
                }
            }
            break;
            case R.id.read_now: {
                BookInfo info = (BookInfo) v.getTag(com.fenberen.pay.base.R.id.style_click_wrap_data);
                if (info != null) {
                    handleNdAction(info.readUrl);
                    ReportUtils.report("click",""+info.bookId, "11010200");
                }
            }
            break;
            case R.id.daily_notify_state:
                // The loading shown here closes only when the observer next receives data.
                showLoadingIfNeeded();
                viewModel.toggleDayTaskCarousel();
                break;
            case R.id.more_categories: {
                // Opens the moreUrl stored by observeData. The tag is null until a category
                // section has been bound.
                handleNdAction((String) v.getTag(com.fenberen.pay.base.R.id.style_click_wrap_data));
                ReportUtils.report("click","", "11010302");
            }
            break;
            default:
                break;
        }
    }
}
