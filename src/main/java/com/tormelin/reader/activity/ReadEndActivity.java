/*
 * Builds the end-of-book screen for the book whose id is passed in the launch intent. The screen
 * asks ReadEndViewModel for the book detail and then fills its views from three LiveData streams:
 * book detail, recommended books and chapter names. The detail's style value picks the
 * recommendation layout: a three-column grid, a pager with a description, or a pager with a
 * chapter preview panel. When a book in the pager is selected, showBookInfo may ask the view model
 * for that book's chapter list, and the result comes back through the chapter-names observer into
 * the EndTextPanel. A banner image, or else SDK ad units, fills the ad slot, and the click
 * handlers open other screens or run actions.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.tormelin.advertise.AdExtendedCallback;
import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.analytics.ReportUtils;
import com.tormelin.beandata.readend.Response_40026;
import com.tormelin.beandata.readend.Response_40026_AdInfo;
import com.tormelin.beandata.readend.Response_40026_BookInfo;
import com.tormelin.beandata.readend.TodayBookUserReward;
import com.tormelin.bookread.cache.AppUtils;
import com.tormelin.bookread.cache.StringUtil;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.commonlib.ad.AdCodeConverter;
import com.tormelin.commonlib.ad.AdLoader;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.utils.AppConfigStore;
import com.tormelin.commonlib.utils.AppMetaUtils;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.view.AdapterHeightViewPager;
import com.tormelin.commonlib.view.AutoScrollViewPager;
import com.tormelin.commonlib.view.ViewUtils;
import com.tormelin.reader.adapter.BookPagerAdapter;
import com.tormelin.reader.adapter.PageAdapter;
import com.tormelin.reader.adapter.ReadEndBookAdapter;
import com.tormelin.reader.adapter.RewardPagerAdapter;
import com.tormelin.reader.glideimageload.GlideLoader;
import com.tormelin.reader.share.mime.ShareBuilder;
import com.tormelin.reader.viewmodel.ReadEndViewModel;
import com.tormelin.reader.view.EndTextPanel;
import com.jr.changduxiaoshuo.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class ReadEndActivity extends BaseViewModelActivity {

    /**
     * Intent extra key that launch uses to store the book id; getBookId and the comment click read
     * it back with the same key.
     */
    public static String EXTRA_BOOK_ID = "book_id";

    @BindView(R.id.add_chapter_group)
    View addChapterGroup;
    @BindView(R.id.pre_announce)
    AutoScrollViewPager preAnnounce;
    @BindView(R.id.author_name)
    TextView authorName;
    @BindView(R.id.author_type)
    TextView authorType;
    @BindView(R.id.comment)
    TextView comment;
    @BindView(com.fenberen.pay.base.R.id.loading_image)
    View loading_image;
    @BindView(R.id.panel_text)
    RelativeLayout panel_text;
    @BindView(R.id.style_12)
    View style_12;
    @BindView(butterknife.R.id.title)
    TextView title;
    @BindView(R.id.des)
    TextView des;
    @BindView(R.id.refresh)
    TextView refresh;
    @BindView(R.id.to_store)
    TextView toStore;
    @BindView(R.id.to_shelf)
    TextView toShelf;
    @BindView(R.id.to_reward_group)
    View toRewardGroup;
    @BindView(R.id.do_add_chapter)
    TextView doAddChapter;
    @BindView(R.id.banner)
    ImageView banner;
    @BindView(R.id.read_now)
    View read_now;
    @BindView(R.id.book_list)
    RecyclerView bookList;
    @BindView(com.fenberen.pay.base.R.id.navigationBar)
    NavigationBar navigationBar;
    /**
     * Used only to load the banner image.
     */
    GlideLoader glideLoader = new GlideLoader();
    @BindView(R.id.srcoll_panel)
    NestedScrollView srcoll_panel;
    @BindView(R.id.ad_group)
    FrameLayout adGroup;
    View placeholderView;
    /**
     * Created in code at the end of initViews and added to panel_text, so it is null until then;
     * the scroll listener and the observers check for that.
     */
    private EndTextPanel endTextPanel;
    /**
     * Feeds the auto-scrolling reward announcements; its items are replaced with
     * response.bookUserRewards on each detail update.
     */
    private RewardPagerAdapter announceAdapter;
    @BindView(R.id.pager_books)
    AdapterHeightViewPager pager_books;
    /**
     * Serves the recommendation pager in both pager styles and also acts as that pager's page
     * transformer.
     */
    private BookPagerAdapter pagerAdapter;
    /**
     * Feeds the three-column grid shown for style 0.
     */
    private ReadEndBookAdapter bookListAdapter = null;

    @Override
    public int getLayoutId() {
        return R.layout.act_eread_end_layout;
    }

    @Override
    public void initViews() {
        // The loading view is shown before any request starts; the detail observer dismisses it
        // even when the response is null.
        showLoadingIfNeeded();

        ReadEndViewModel viewModel = getViewModel(ReadEndViewModel.class);
        // Only the detail request starts here; the book list and chapter names arrive through
        // their own observers.
        viewModel.loadBookDetail(getBookId());
        // Fades in the read_now button while the chapter preview is scrolled past half the
        // viewport.
        srcoll_panel.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                try {
                    // With no chapter text loaded, read_now is left exactly as it was.
                    if (null == read_now || null == endTextPanel || !endTextPanel.hasContent())
                        return;
                    read_now.setVisibility(View.GONE);
                    float alpha;
                    int height = v.getHeight();
                    // Worked example: with a viewport height of 1000, half is 500; at scrollY 750
                    // the alpha is (750-500)/500 = 0.5, at 1200 it clamps to 1, and at 500 or less
                    // the button stays GONE.
                    if (scrollY > height / 2) {//要显示章节
                        read_now.setVisibility(View.VISIBLE);
                        alpha = (float) (scrollY - height / 2) / (float) (height / 2);
                        alpha = Math.max(0, Math.min(1, alpha));
                        read_now.setAlpha(alpha);
                    }
                } catch (Throwable ignored) {
                }
            }
        });
        // The observers below dereference announceAdapter, pagerAdapter and bookListAdapter, which
        // are only assigned further down in initViews, so no update may be delivered before
        // initViews finishes.
        viewModel.getChapterNamesData().observe(this, new Observer<List<String>>() {
            @Override
            public void onChanged(List<String> strings) {
                // Hides the loading view that showBookInfo shows while it reloads the chapter
                // list.
                loading_image.setVisibility(View.GONE);
                if (null != endTextPanel) {
                    endTextPanel.setParagraphData(strings);
                    endTextPanel.invalidate();
                    // The panel was added with WRAP_CONTENT, so its height is set explicitly from
                    // text measured against panel_text's current width.
                    int height = endTextPanel.measureHeight(panel_text.getWidth());
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) endTextPanel.getLayoutParams();
                    params.height = height;
                    endTextPanel.setLayoutParams(params);
                }
            }
        });
        viewModel.getBookDetailData().observe(this, new Observer<Response_40026>() {
            @Override
            public void onChanged(Response_40026 response) {
                dismissLoading();

                // A null response leaves every view as it was; only the loading view is dismissed.
                if (response == null)
                    return;

                authorName.setText(response.authorName);
                announceAdapter.setItems(response.bookUserRewards);

                // The reward entry is shown only when the server sends a non-empty addMoreAction.
                toRewardGroup.setVisibility(
                        TextUtils.isEmpty(response.addMoreAction)
                                ? View.GONE
                                : View.VISIBLE
                );

                // The add-chapter group is shown only when there is at least one reward to
                // announce.
                addChapterGroup.setVisibility(
                        response.bookUserRewards == null || response.bookUserRewards.isEmpty()
                                ? View.GONE
                                : View.VISIBLE
                );

                // Style 0 shows the grid; style 1 shows style_12 with des; style 2 shows style_12
                // with panel_text; any other nonzero style shows style_12 alone. showBookInfo
                // reloads chapters only while panel_text is visible, so only style 2 loads a
                // preview.
                bookList.setVisibility(response.style == 0 ? View.VISIBLE : View.GONE);
                style_12.setVisibility(response.style != 0 ? View.VISIBLE : View.GONE);
                des.setVisibility(response.style == 1 ? View.VISIBLE : View.GONE);
                panel_text.setVisibility(response.style == 2 ? View.VISIBLE : View.GONE);

                // The page transform is on only for style 1, and looping is off so a page position
                // maps directly to pagerAdapter's items.
                pagerAdapter.setEnableTransform(response.style == 1);
                pagerAdapter.setLoop(false);

                title.setText(response.hint);
                // A banner with an image URL takes priority, and no ad units are requested in that
                // case.
                if (null != response.banner && !TextUtils.isEmpty(response.banner.imgUrl)) {
                    if (null != adGroup) {
                        adGroup.setVisibility(View.VISIBLE);
                        adGroup.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        adGroup.requestLayout();
                        // The jump URL is stored as a tag under the banner id key, where the
                        // banner click listener reads it back.
                        banner.setTag(R.id.banner, response.banner.jumpUrl);
                        glideLoader.pullForImageView(response.banner.imgUrl, banner);
                    }
                } else {
                    // response.ads must be non-null here; an empty list requests no ads and leaves
                    // adGroup's visibility unchanged.
                    ArrayList<AdLoader.AdUnit> adUnit = new ArrayList<>();
                    for (Response_40026_AdInfo adInfo : response.ads) {
                        AdLoader.AdUnit item = new AdLoader.AdUnit();
                        item.sdkType = AdCodeConverter.toSdkType(adInfo.gdsType);
                        item.unitId = adInfo.gdsId;
                        item.adType = AdCodeConverter.toAdType(adInfo.gdsShowType);
                        adUnit.add(item);
                    }
                    if (adUnit.size() > 0) {
                        // adGroup is hidden on an ad error and shown on success or when the ad is
                        // shown, so the slot takes space only while an ad can appear.
                        AdLoader.showAds(adGroup, adUnit, null, 0, new AdExtendedCallback() {
                            @Override
                            public void onAdError(AdvertiseError advertiseError) {
                                if (null != adGroup) {
                                    adGroup.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onAdSuccess(AdSdkType sdkType, AdType adType, String location, String unitId) {
                                if (null != adGroup) {
                                    adGroup.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onClicked(AdSdkType sdkType, AdType adType, String location, String unitId) {
                                // Reports the click together with the ad location passed back by
                                // the SDK.
                                ReportUtils.report("ShowAd",location,"10060201");
                            }

                            @Override
                            public void onShown(AdSdkType sdkType, AdType adType, String location, String unitId) {
                                if (null != adGroup) {
                                    adGroup.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }
            }
        });


        viewModel.getBookInfoListData().observe(this, new Observer<List<Response_40026_BookInfo>>() {
            @Override
            public void onChanged(List<Response_40026_BookInfo> books) {
                // A null list leaves both adapters and the shown book unchanged.
                if (books == null)
                    return;

                bookListAdapter.setItems(books);

                // The listener is detached while items are swapped and the pager is reset to page
                // 0, so onPageSelected cannot fire for the reset; showBookInfo is then called
                // once, explicitly, below.
                pager_books.removeOnPageChangeListener(pageChangeListener);
                pagerAdapter.setItems(books);
                pager_books.setCurrentItem(0);
                pager_books.addOnPageChangeListener(pageChangeListener);
                // After layout, asks the pager to run its scroll callbacks, including the page
                // transformer, for the first page at zero offset.
                pager_books.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != pager_books)
                            pager_books.onPageScrolled(0, 0, 0);
                    }
                });

                // An empty list passes null, which clears the description and skips the chapter
                // reload.
                Response_40026_BookInfo bookInfo = books.size() > 0 ? books.get(0) : null;
                showBookInfo(bookInfo);
            }
        });


        // Runs the jump URL stored by the detail observer and reports it as an ad click; any
        // failure is only printed.
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                try {
                    String action = (String) v.getTag(R.id.banner);
                    handleNdAction(action);
                    ReportUtils.report("ShowAd",action,"10060201");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        bookListAdapter = new ReadEndBookAdapter();
        bookListAdapter.setOnClickListener2(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The click goes on only when matchesMask returns true; on both paths
                // trackViewOnClick still runs.
                if (!AppMetaUtils.matchesMask(v.hashCode(), 1000)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                Object data = v.getTag();
                // Only items whose tag is a book record open it; any other tag just records the
                // click.
                if (data instanceof Response_40026_BookInfo) {
                    Response_40026_BookInfo bookInfo = (Response_40026_BookInfo) v.getTag();
                    ReadEndViewModel vm = getViewModel(ReadEndViewModel.class);
                    vm.reportBookClick(bookInfo);
                    handleNdAction(bookInfo.readOnlineHref);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        bookList.setAdapter(bookListAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        bookList.setLayoutManager(layoutManager);
        int[] screenSize = AppUtils.getScreenSize(this);
        // Cover width is the screen width minus four 16dp gaps, split in three. With a 1080px
        // screen at density 3: (1080 - 48*4) / 3 = 296px.
        bookListAdapter.setCoverWidth((screenSize[0] - AppUtils.dipToPixelsInt(16.0f) * 4) / 3);

        // The stroked comment and add-chapter backgrounds share one border colour and border width
        // and differ only in corner radius (20dp versus 15dp).
        GradientDrawable commentBackground = DrawableUtils.strokedDrawable(this, 0, Color.parseColor("#ffcfcf"),
                DisplayUtils.dpToPx(0.7f), DisplayUtils.dpToPx(20f));
        GradientDrawable colorDrawable = DrawableUtils.solidDrawableWithRadius(this,
                Color.parseColor("#f5f5f5"), DisplayUtils.dpToPx(6.0f));
        GradientDrawable addChapter = DrawableUtils.strokedDrawable(this, getResources().getColor(com.fenberen.pay.base.R.color.transparent),
                Color.parseColor("#ffcfcf"), DisplayUtils.dpToPx(0.7f), DisplayUtils.dpToPx(15f));


        ViewUtils.setViewBackground(doAddChapter, addChapter);
        ViewUtils.setViewBackground(addChapterGroup, colorDrawable);
        ViewUtils.setViewBackground(comment, commentBackground);
        ViewUtils.setViewBackground(refresh, DrawableUtils.solidDrawableWithRadius(this,
                Color.parseColor("#fff4f4"), DisplayUtils.dpToPx(13.0f)));

        GradientDrawable gradientDrawable1 = DrawableUtils.strokedDrawable(this, 0, Color.parseColor("#eeeeee"),
                DisplayUtils.dpToPx(0.7f), DisplayUtils.dpToPx(7f));
        ViewUtils.setViewBackground(authorType, gradientDrawable1);

        announceAdapter = new RewardPagerAdapter();
        announceAdapter.setLoop(true);
        // A tap on an announcement opens RewardChapterActivity only when matchesMask returns true.
        announceAdapter.setBinder(new PageAdapter.PageBinder<TodayBookUserReward>() {
            @Override
            public void onItemClick(View view, TodayBookUserReward data) {
                if (!AppMetaUtils.matchesMask(100, 1500)) {
                    return;
                }
                RewardChapterActivity.start(ReadEndActivity.this,getBookId());
            }
        });
        preAnnounce.setAdapter(announceAdapter);
        preAnnounce.setPageTransformer(false, announceAdapter);
        // The announcements advance by themselves every 5000 ms.
        preAnnounce.setScrollInterval(5 * 1000);
        preAnnounce.setScrollVelocity(100);

        pagerAdapter = new BookPagerAdapter();
        pagerAdapter.setItemClickListener(new BookPagerAdapter.OnBookClickListener() {
            @Override
            public void onBookClick(Response_40026_BookInfo bookInfo) {
                ReadEndViewModel vm = getViewModel(ReadEndViewModel.class);
                vm.reportBookClick(bookInfo);
                handleNdAction(bookInfo.readOnlineHref);
            }
        });
        pager_books.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side alive, so the transformer can lay out neighbouring
        // covers.
        pager_books.setOffscreenPageLimit(3);
        pager_books.setPageTransformer(false, pagerAdapter);

        // A page can hold several books; only the first book on the selected page drives the
        // description and the chapter preview.
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                List<Response_40026_BookInfo> books = pagerAdapter.getPageItems(position);
                Response_40026_BookInfo bookInfo = (books != null && books.size() > 0) ? books.get(0) : null;
                showBookInfo(bookInfo);
            }
        };
        pager_books.addOnPageChangeListener(pageChangeListener);
        // Adds a share button to the right side of the navigation bar.
        ImageView shareView = new ImageView(this);
        shareView.setImageResource(R.drawable.book_detail_share);
        navigationBar.setUpRightPanel(shareView);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                ReadEndViewModel vm = getViewModel(ReadEndViewModel.class);
                MutableLiveData<Response_40026> bookDetailData = vm.getBookDetailData();
                // Sharing does nothing until the book detail has loaded; then it sends the
                // detail's shareLink as plain text.
                if (bookDetailData.getValue() != null) {
                    ShareBuilder.create(ReadEndActivity.this)
                            .setType("text/plain")
                            .setText(bookDetailData.getValue().shareLink)
                            .build()
                            .share();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The preview text is drawn 12 units larger than the reader's text size setting, and the
        // panel is pinned to the top of panel_text.
        endTextPanel = new EndTextPanel(this);
        endTextPanel.setPadding(5, 20, 5, 0);
        endTextPanel.applySettings();
        endTextPanel.updateColor();
        endTextPanel.setTextsize(ReadSettings.getInstance().getTextSize() + 12);
        // The real height is set once paragraphs are measured.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        panel_text.addView(endTextPanel, params);
    }

    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Returns null when the activity was started without the extra.
     */
    private String getBookId() {
        String book_id = getIntent().getStringExtra(EXTRA_BOOK_ID);
        return book_id;
    }

    /**
     * Shows the book's introduction and, in the chapter-preview style, resets the panel and
     * requests that book's chapter list.
     */
    private void showBookInfo(Response_40026_BookInfo bookInfo) {
        String introduce = "";
        if (bookInfo != null) {
            introduce = bookInfo.introduce;
        }
        des.setText(introduce);
        // Runs only when the chapter panel is visible (style 2) and there is a book; otherwise
        // only the description changes.
        if (panel_text.getVisibility() == View.VISIBLE && bookInfo != null) {
            if (null != endTextPanel) {
                String chapterName = bookInfo.chapterName;

                // Drops the first four characters of a longer name, for example "abcdefg" becomes
                // "efg"; names of four characters or fewer are kept whole.
                if (null != chapterName && chapterName.length() > 4) {
                    chapterName = chapterName.substring(4);
                }
                // The panel is shown only when a trimmed chapter name and a first-chapter URL are
                // both present.
                boolean bshow = !StringUtil.isEmpty(chapterName) && !StringUtil.isEmpty(bookInfo.firstChapterUrl);
                endTextPanel.setVisibility(bshow ? View.VISIBLE : View.GONE);
                if (bshow)
                    endTextPanel.setChapterTitle(chapterName);
                // Clears the old book's paragraphs until the new chapter names arrive through the
                // observer.
                endTextPanel.setParagraphData(null);
                endTextPanel.invalidate();
            }
            if (null != read_now)
                read_now.setTag(com.fenberen.pay.base.R.id.style_click_wrap_data, bookInfo);
            // Shown here and hidden again when the chapter-names observer fires.
            loading_image.setVisibility(View.VISIBLE);
            //重新加载目录
            ReadEndViewModel vm = getViewModel(ReadEndViewModel.class);
            vm.loadChapterList(bookInfo, String.valueOf(bookInfo.bookId));
        }
    }

    /**
     * Starts this screen for the given book id, stored under EXTRA_BOOK_ID.
     */
    public static void launch(Activity activity, String bookId) {
        Intent intent = new Intent(activity, ReadEndActivity.class);
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        activity.startActivity(intent);
    }

    @OnClick(value = {
            R.id.refresh,
            R.id.to_shelf,
            R.id.to_store,
            R.id.do_add_chapter,
            R.id.comment,
            R.id.read_now,
            R.id.add_chapter_group
    })
    public void onViewClicked(View view) {
        // One handler for the buttons listed in the OnClick annotation; ids not matched by a case
        // do nothing.
        switch (view.getId()) {
            case R.id.do_add_chapter:
            case R.id.add_chapter_group:
                RewardChapterActivity.start(this, getBookId());
                break;
            case R.id.comment:
                BookCommentActivity.start(this, getIntent().getStringExtra(EXTRA_BOOK_ID));
                break;
            case R.id.read_now:

                // Null until showBookInfo has tagged a book, in which case the click does nothing.
                Response_40026_BookInfo readInfo = (Response_40026_BookInfo) view.getTag(com.fenberen.pay.base.R.id.style_click_wrap_data);
                if (null != readInfo) {
                    ReadEndViewModel vm = getViewModel(ReadEndViewModel.class);
                    vm.reportBookClick(readInfo);
                    handleNdAction(readInfo.readOnlineHref);
                }
                break;
            case R.id.refresh:
                ReadEndViewModel vm = getViewModel(ReadEndViewModel.class);
                // Reloads only the recommendation list; the new books arrive through the book-list
                // observer, which resets the pager to the first page.
                vm.loadBookInfoList(getBookId());
                break;
            case R.id.to_shelf:
                // 跳去書架頁面
                ReportUtils.report("click", "20000000", "90020200");
                // The shelf flag is stored in AppConfigStore before MainActivity is started.
                AppConfigStore.getInstance().setShowShelf(true);
                MainActivity.start(this);
                break;
            case R.id.to_store:
                // 跳去書店頁面
                ReportUtils.report("click", "30000000", "90020300");
                // Same pattern for the store: the store flag is stored before MainActivity is
                // started.
                AppConfigStore.getInstance().setShowStore(true);
                MainActivity.start(this);
                break;
        }
    }
}
