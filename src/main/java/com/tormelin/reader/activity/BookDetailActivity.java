/*
 * Shows one book's detail screen: a header with book info, a comment list loaded page by page, and
 * bottom actions to shelve, read or batch-buy the book, all wrapped in a drawer that holds the
 * chapter catalog. initViews registers observers on BookDetailViewModel and ContentViewModel
 * LiveData, and user actions call back into those view models, whose results come back through the
 * observers. For example, read-now sets a chapter position, the chapter page arrives, and then
 * either a download, a full-book popup, or the reader opens. headerView, needReload and the popups
 * are shared across observers. The bookid and srcoolComment intent extras drive loading and the
 * comment-scroll mode.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.Observer;

import butterknife.BindView;
import butterknife.OnClick;

import com.tormelin.advertise.AdExtendedCallback;
import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.analytics.ReportUtils;
import com.tormelin.beandata.batchchapter.Response_40079;
import com.tormelin.beandata.batchchapter.Response_40080;
import com.tormelin.beandata.book.BookDetailData;
import com.tormelin.beandata.book.BookModule;
import com.tormelin.beandata.book.FansBar;
import com.tormelin.beandata.chapterreward.Response_40010.FansRankResponse;
import com.tormelin.beandata.book.VipBanner;
import com.tormelin.beandata.comment.CommentData;
import com.tormelin.beandata.readend.Response_40026_AdInfo;
import com.tormelin.beandata.readend.Response_40026_Banner;
import com.tormelin.bookread.text.BookChapterController;
import com.tormelin.bookread.text.DrawerHelper;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.common.BuyHintStore;
import com.tormelin.common.data.ChapterBuyTipData;
import com.tormelin.common.data.ChaptersWrapper;
import com.tormelin.common.data.FullBookData;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.commonlib.action.NdActionHandler;
import com.tormelin.commonlib.ad.AdCodeConverter;
import com.tormelin.commonlib.ad.AdLoader;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.db.cache.BookCache;
import com.tormelin.commonlib.db.cache.Callback;
import com.tormelin.commonlib.db.entry.ReadEntry;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.tormelin.commonlib.reader.ReadPage;
import com.tormelin.commonlib.smiley.Smileyhelper;
import com.tormelin.commonlib.utils.AppMetaUtils;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.view.UserHeadView;
import com.tormelin.content.ContentReadActivity;
import com.tormelin.content.chapter.ContentViewModel;
import com.tormelin.content.popupwindow.BuyChapterTipPopupWindow;
import com.tormelin.content.popupwindow.FullBookPopupWindow;
import com.tormelin.content.response.ContentResponse;
import com.tormelin.monitor.MonitorManager;
import com.tormelin.reader.adapter.BookDetailAdapter;
import com.tormelin.reader.glideimageload.GlideLoader;
import com.tormelin.reader.helper.RealNameGuard;
import com.tormelin.reader.pay.RechargeActivity;
import com.tormelin.reader.pop.ChapterBatchBuyPop;
import com.tormelin.reader.view.scroll.ScrollDistanceListener;
import com.tormelin.reader.viewmodel.AccountViewModel;
import com.tormelin.reader.viewmodel.ActionCallback;
import com.tormelin.reader.viewmodel.BookDetailViewModel;
import com.jr.changduxiaoshuo.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener so the header's clickable views can route into onClick(View);
 * the bottom bar buttons go through the ButterKnife-bound onViewClicked instead.
 */
public class BookDetailActivity extends BaseViewModelActivity implements View.OnClickListener {
    @BindView(com.fenberen.pay.base.R.id.navigationBar)
    NavigationBar navigationBar;
    @BindView(R.id.add_shelf_tv)
    TextView addShelfTv;
    @BindView(R.id.read_now_tv)
    TextView readNowTv;
    @BindView(R.id.refresh_group)
    SmartRefreshLayout refreshGroup;
    @BindView(R.id.comment_list)
    ListView commentList;
    @BindView(R.id.batch_buy_rl)
    View batchBuyRl;
    @BindView(R.id.batch_tip)
    TextView batchTip;
    /**
     * Intent extra key for the book id; it is read again on every reload, report and comment
     * launch, so the three start helpers must always set it.
     */
    private static String bookIdKey = "bookid";
    /**
     * Intent extra key, spelled as it stands. When true, the screen scrolls to the comments, hides
     * the header's content row, and finishes instead of opening the reader once a page is ready.
     */
    private static String scrollCommentKey = "srcoolComment";
    /**
     * Holds the comment rows shown under the header; its count decides whether the module's first
     * comments are added again after a reload.
     */
    private BookDetailAdapter adapter;
    BuyChapterTipPopupWindow buyChapterTipPopup = null;
    FullBookPopupWindow fullBookPopup;
    ScrollDistanceListener scrollListener = new ScrollDistanceListener();
    /**
     * Header built from the loaded BookModule; it stays null until the first module arrives, and
     * is reset to null to force a rebuild when needReload is set.
     */
    private View headerView;
    /**
     * Share button placed in the navigation bar; it is only created when the book has a share
     * link.
     */
    private View shareView;
    /**
     * Set by the VIP banner action handler so that the next BookModule delivery rebuilds the
     * header and reloads the comments.
     */
    private boolean needReload = false;
    /**
     * Current batch-buy popup; it is replaced on each new batch response and nulled when the user
     * goes to recharge.
     */
    ChapterBatchBuyPop batchBuyPopup;
    /**
     * Chapter catalog shown inside the drawer; it is created in createContentView and released in
     * onDestroy.
     */
    BookChapterController chapterController;
    /**
     * Drawer helper wrapping the main content and the catalog; the click handlers use
     * isDrawerCreated to choose between opening the drawer and starting ContentReadActivity.
     */
    DrawerHelper chapterPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The drawer helper is built before super.onCreate because createContentView dereferences
        // chapterPanel, so it must already exist if the base class builds the content view during
        // that call.
        MonitorManager.onDetailCreate();
        chapterPanel = new DrawerHelper(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View createContentView() {
        // Two layouts are inflated with no parent: the detail page and the chapter catalog. They
        // become the main and drawer panes of one drawer view.
        View mainContent = LayoutInflater.from(this).inflate(R.layout.act_book_deatil_layout, null);
        View drawerContent = LayoutInflater.from(this).inflate(R.layout.book_category, null);
        // Choosing a chapter in the catalog only closes the drawer here; the ReadPage passed in is
        // not used by this listener.
        chapterController = new BookChapterController(this, drawerContent, new BookChapterController.ChapterListener() {
            @Override
            public void onChapterChanged(ReadPage read) {
                chapterPanel.closeDrawer();
            }
        });
        // The returned drawer view is the whole screen content; 0.6f is passed as the scrim
        // parameter of the helper.
        return chapterPanel.createDrawerWithScrim(mainContent, drawerContent, 0.6f);
    }

    @Override
    public int getLayoutId() {
        // Returns 0 because the screen's view is supplied by createContentView rather than by a
        // layout id.
        return 0;
    }

    @Override
    public void initViews() {
        // The loading indicator shown here is dismissed at the end of onBookChanged, or by the
        // loading and page observers.
        showLoadingIfNeeded();
        scrollListener.setCallback(new ScrollDistanceListener.OnDistanceListener() {
            @Override
            public void onDistance(int distance) {
                if (headerView != null) {
                    // Maps scroll distance to navigation bar opacity relative to the header
                    // height. For example, 150 px scrolled over a 300 px header gives 0.5; at 600
                    // px the ratio is 2 and is skipped, so the bar keeps the last value applied.
                    float percent = (float) distance / headerView.getMeasuredHeight();
                    if (percent <= 1) {
                        navigationBar.applyBarOpaque(percent, true);
                    }
                }
            }
        });
        commentList.setOnScrollListener(scrollListener);
        // The bar starts fully transparent over the header; the scroll listener above makes it
        // opaque as the header scrolls away.
        navigationBar.applyBarOpaque(0, true);
        refreshGroup.setEnableAutoLoadMore(true);
        // Only load-more is used: pull-to-refresh and bounce are off, and reaching the end of the
        // list requests the next comment page.
        refreshGroup.setEnableRefresh(false);
        refreshGroup.setEnableOverScrollBounce(false);
        refreshGroup.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getViewModel(BookDetailViewModel.class).loadComments();
            }
        });

        adapter = new BookDetailAdapter(this);
        // The book id is captured once here and used by the comment listeners and the buy-tip hint
        // below.
        String bookId = getIntent().getStringExtra(bookIdKey);
        adapter.setActionListener(new BookDetailAdapter.CommentActionListener() {
            @Override
            public void onItemClick(BookDetailAdapter.ViewCommentHolder holder, CommentData itemData) {
                // Tapping a comment and tapping its reply button both open the same comment detail
                // screen; edits made there come back through onActivityResult.
                CommentDetailActivity.start(BookDetailActivity.this, bookId, String.valueOf(itemData.CommentId));
            }

            @Override
            public void onReplyClick(BookDetailAdapter.ViewCommentHolder holder, CommentData itemData) {
                CommentDetailActivity.start(BookDetailActivity.this, bookId, String.valueOf(itemData.CommentId));
            }

            @Override
            public void onZanClick(BookDetailAdapter.ViewCommentHolder holder, CommentData itemData) {
                // The like state is changed locally only after the server call succeeds, and
                // failures leave the row unchanged.
                getViewModel(BookDetailViewModel.class).supportComment(itemData, new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        // Flips the liked flag and adjusts the count to match. For example, a
                        // comment not yet liked with 10 supports becomes liked with 11, and
                        // tapping again goes back to 10. The holder is rebound so only that row
                        // redraws.
                        itemData.HasSupport = !itemData.HasSupport;
                        itemData.SupportNum += itemData.HasSupport ? 1 : -1;
                        holder.bindData(itemData);
                    }

                    @Override
                    public void onFailed(String error) {

                    }
                });
            }
        });


        BookDetailViewModel bookDetailViewModel = getViewModel(BookDetailViewModel.class);
        bookDetailViewModel.getBookModule().observe(this, new Observer<BookModule>() {
            @Override
            public void onChanged(BookModule module) {
                onBookChanged(module);
            }

            void onBookChanged(BookModule module) {
                // The monitor is told the detail has loaded even when the module is null, before
                // the early return.
                MonitorManager.onDetailLoaded();
                if (module == null) {
                    return;
                }

                // The book's name, author and cover are copied into ContentViewModel so later
                // chapter purchase and reading flows have them.
                getViewModel(ContentViewModel.class).setBookInfo(module.book.name, module.book.author, module.book.cover);

                // After a VIP action asks for a reload, the old header and comments are removed so
                // the steps below rebuild them from the fresh module.
                if (needReload) {
                    getViewModel(BookDetailViewModel.class).reloadComments();
                    commentList.removeHeaderView(headerView);
                    adapter.clearComments();
                    headerView = null;
                    needReload = false;
                }
                // A share button is created only when the module carries a share link. Its click
                // shares the link as plain text and records the click for analytics.
                if (!TextUtils.isEmpty((module.book.bookShareLink))) {
                    ImageView shareIv = new ImageView(getContext());
                    shareIv.setImageDrawable(ResourceUtils.getDrawable(R.drawable.book_detail_share));
                    shareView = shareIv;
                }
                if (shareView != null) {
                    shareView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            com.tormelin.reader.share.mime.ShareBuilder.from(BookDetailActivity.this)
                                    .setType("text/plain")
                                    .setText(module.book.bookShareLink)
                                    .build()
                                    .share();
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    navigationBar.setUpRightPanel(shareView);
                }
                // The header is built only once per module load cycle; later deliveries reuse it
                // unless needReload cleared it above. The adapter is attached after the header
                // because ListView header views are added before setAdapter here.
                if (headerView == null) {
                    headerView = createHeaderView(module.book, module.adsbanner, module.advlist, module.commentCount, module.vipBanner, module.fansBar);
                    commentList.addHeaderView(headerView, null, true);
                    commentList.setHeaderDividersEnabled(false);
                    commentList.setAdapter(adapter);
                }
                // When the module has no comments, load-more is turned off. A single blank
                // CommentData is put in so the adapter has one row, and an empty footer view is
                // added.
                if (module.commentList == null || module.commentList.isEmpty()) {
                    refreshGroup.setEnableLoadMore(false);
                    module.commentList = new ArrayList<>();
                    module.commentList.add(new CommentData());
                    commentList.addFooterView(new View(BookDetailActivity.this));
                    commentList.setFooterDividersEnabled(false);
                }

                // Module comments go into the adapter only when it is empty: on first load, or
                // after the reload above cleared it.
                if (adapter.getCount() < 1) {
                    adapter.addComments(module.commentList);
                }
                if (getIntent().getBooleanExtra(scrollCommentKey, false)) {
                    // Position 1 is the first row after the header; the 90 dp offset leaves room
                    // above it when scrolling there.
                    commentList.smoothScrollToPositionFromTop(1, DisplayUtils.dpToPx(90));
                }
                // For example, a commentCount of 5 stops here, while 6 requests the next page,
                // which arrives through the comments observer.
                if (module.commentCount > 5) { // 第一页不足五条评论不再继续请求
                    bookDetailViewModel.loadComments();
                }

                BookDetailData bookDetailData = module.book;
                if (bookDetailData != null) {
                    // The batch prompt badge is hidden when the prompt is empty. isMulti 0 hides
                    // the batch-buy row, and any other value shows it; onViewClicked then handles
                    // values 1 and 2.
                    batchTip.setVisibility(TextUtils.isEmpty(bookDetailData.prompt) ? View.GONE : View.VISIBLE);
                    batchTip.setText(bookDetailData.prompt);
                    if (bookDetailData.isMulti == 0) {
                        batchBuyRl.setVisibility(View.GONE);
                    } else {
                        batchBuyRl.setVisibility(View.VISIBLE);
                    }
                }
                dismissLoading();
            }
        });
        // Book detail and chapter catalog load in parallel from the same intent book id; the
        // detail result arrives in the observer above.
        bookDetailViewModel.loadBookDetail(bookId);
        chapterController.loadChapter(bookId);
        bookDetailViewModel.getComments().observe(this, new Observer<List<CommentData>>() {
            @Override
            public void onChanged(List<CommentData> commentDataList) {
                onCommentsChanged(commentDataList);
            }

            void onCommentsChanged(List<CommentData> commentDataList) {
                // The first page replaces the adapter's rows, which also covers the reload after
                // posting a comment; later pages are appended.
                if (getViewModel(BookDetailViewModel.class).isFirstPage()) {
                    adapter.setComments(commentDataList);
                } else {
                    adapter.addComments(commentDataList);
                }

                // finishLoadMore() is called after every page of comments is applied.
                refreshGroup.finishLoadMore();
                // An empty page also triggers finishLoadMoreWithNoMoreData().
                if (commentDataList == null || commentDataList.isEmpty()) {
                    refreshGroup.finishLoadMoreWithNoMoreData();
                }
            }
        });
        bookDetailViewModel.getCommentCount().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                onCommentCountChanged(integer);
            }

            // Keeps the header's comment count text in step with the view model; a count that
            // arrives before the header exists is not shown.
            void onCommentCountChanged(Integer count) {
                if (headerView != null) {
                    TextView commentCountTv = headerView.findViewById(R.id.comment_count);
                    commentCountTv.setText(getString(com.fenberen.pay.base.R.string.comment_count, count));
                }
            }
        });
        getViewModel(ContentViewModel.class).getChaptersData().observe(this, new Observer<ChaptersWrapper>() {
            @Override
            public void onChanged(ChaptersWrapper chaptersData) {
                onChaptersChanged(chaptersData);
            }

            void onChaptersChanged(ChaptersWrapper chaptersData) {
                try {
                    ContentResponse.PandaChapterInfoForBinary item;
                    // The page in chaptersData holds only part of the catalog, so the chapter
                    // position is mapped into it. The latest chapter takes the last item of the
                    // page, and any other index uses index modulo PAGE_SIZE; for example, index
                    // 2*PAGE_SIZE+3 picks item 3.
                    int index = getViewModel(ContentViewModel.class).getChapterPosition();
                    //最后一章（最新章节）
                    if (index == ((BookModule) (getViewModel(BookDetailViewModel.class).getBookModule().getValue())).book.latestChapterIndex) {
                        item = chaptersData.chapters.get(chaptersData.chapters.size() - 1);
                    } else {
                        item = chaptersData.chapters.get(index % ContentViewModel.PAGE_SIZE);
                    }

                    // With full-book data present, the chosen chapter and index are attached to it
                    // so a successful full-book purchase can download that chapter.
                    if (chaptersData.bookData == null) { //不是整本购买模式，直接自动下载章节
                        getViewModel(ContentViewModel.class).downloadChapter(item, index);
                    } else {
                        chaptersData.bookData.chapter = item;
                        chaptersData.bookData.chapterIndex = index;
                        showFullBookPopup(chaptersData.bookData);
                    }
                } catch (Exception e) {
                    // Any failure here, such as a missing module or an index outside the page, is
                    // only printed, and no chapter is opened.
                    e.printStackTrace();
                }
            }
        });
        getViewModel(ContentViewModel.class).getChapterBuyTipData().observe(this, new Observer<ChapterBuyTipData>() {
            @Override
            public void onChanged(ChapterBuyTipData buyTipData) {
                onChapterBuyTipChanged(buyTipData);
            }

            void onChapterBuyTipChanged(ChapterBuyTipData buyTipData) {
                // The buy-tip popup and its listener are created once and reused; each new tip
                // only replaces its data and shows it again.
                if (buyChapterTipPopup == null) {
                    buyChapterTipPopup = new BuyChapterTipPopupWindow(BookDetailActivity.this);
                    buyChapterTipPopup.setBuyChapterListener(new BuyChapterTipPopupWindow.ChapterBuyListener() {
                        @Override
                        public void onConfirm(ChapterBuyTipData itemData, boolean checked) {
                            // Buys the tipped chapter together with the current content data. If
                            // the user ticked the box, the book id is stored in BuyHintStore.
                            getViewModel(ContentViewModel.class).buyChapter(
                                    itemData.chapter, getViewModel(ContentViewModel.class).getContentData().getValue(), itemData.filePath, itemData.chapterIndex);
                            if (checked) {
                                BuyHintStore.addHint(bookId);
                            }
                        }

                        @Override
                        public void onBatchSelected(String cid, ChapterBuyTipData itemData) {
                            // Choosing a batch option asks the view model for its buy state; the
                            // batch infos come back through the WML observer below.
                            getViewModel(ContentViewModel.class).checkBuyState(cid, itemData, null);
                        }
                    });
                }
                buyChapterTipPopup.setBuyTipData(buyTipData);
                buyChapterTipPopup.showPopup();
            }
        });
        getViewModel(ContentViewModel.class).getPageInfoData().observe(this, new Observer<ReadPage>() {
            @Override
            public void onChanged(ReadPage pageInfo) {
                onReadPageChanged(pageInfo);
            }

            void onReadPageChanged(ReadPage pageInfo) {
                // A ready page ends the purchase and download flow. Loading and the full-book
                // popup are closed before leaving this screen.
                dismissLoading();
                if (fullBookPopup != null) {
                    fullBookPopup.dismiss();
                }
                // In comment-scroll mode this screen finishes instead of opening the reader.
                if (getIntent().getBooleanExtra(BookDetailActivity.scrollCommentKey, false)) {
                    finish();
                } else {
                    TextViewerActivity.openChapter(BookDetailActivity.this, pageInfo, false);
                }

            }
        });
        getViewModel(ContentViewModel.class).getWmlInfoData().observe(this, new Observer<ArrayList<ContentResponse.MulityWMLInfo>>() {
            @Override
            public void onChanged(ArrayList<ContentResponse.MulityWMLInfo> wmlInfos) {
                onWmlChanged(wmlInfos);
            }

            void onWmlChanged(ArrayList<ContentResponse.MulityWMLInfo> wmlInfos) {
                // Batch infos are only forwarded when the buy-tip popup already exists; infos
                // arriving before the first tip are not kept.
                if (buyChapterTipPopup != null) {
                    buyChapterTipPopup.setBatchInfos(wmlInfos);
                }
            }
        });
        bookDetailViewModel.getCollectState().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isCollect) {
                onCollectChanged(isCollect);
            }

            void onCollectChanged(Boolean isCollect) {
                // Both bottom buttons follow the shelf state: the shelf button shows selected and
                // "exists" text, and the read button switches between continue and read-now text.
                addShelfTv.setSelected(isCollect);
                addShelfTv.setText((isCollect ? getString(com.fenberen.pay.base.R.string.exist_book_shelf) : getString(com.fenberen.pay.base.R.string.add_book_shelf)));
                readNowTv.setText(isCollect ? getString(com.fenberen.pay.base.R.string.continue_read) : getString(com.fenberen.pay.base.R.string.read_now));
            }
        });
        getViewModel(ContentViewModel.class).getFullBookData().observe(this, new Observer<FullBookData>() {
            @Override
            public void onChanged(FullBookData bookData) {
                onFullBookChanged(bookData);
            }

            void onFullBookChanged(FullBookData bookData) {
                showFullBookPopup(bookData);
            }
        });
        // Asks ContentViewModel to fetch the chapters already bought for this book.
        getViewModel(ContentViewModel.class).fetchPurchasedChapters(bookId);
        bookDetailViewModel.getChapterResult().observe(this, new Observer<Response_40079>() {
            @Override
            public void onChanged(Response_40079 response_40079) {
                onBatchDataChanged(response_40079);
            }

            void onBatchDataChanged(Response_40079 data) {
                // A fresh batch popup is built on each response, and any previous one is dismissed
                // first so only one is showing.
                if (data == null) {
                    return;
                }
                if (batchBuyPopup != null) {
                    batchBuyPopup.dismiss();
                }
                batchBuyPopup = new ChapterBatchBuyPop(BookDetailActivity.this);
                batchBuyPopup.showPopup();
                batchBuyPopup.setBatchData(data);
                batchBuyPopup.setListener(new ChapterBatchBuyPop.BuyActionListener() {
                    @Override
                    public void onCountChanged(int count) {
                        // Each count change asks for the buy state; the answer updates the popup
                        // through the getBuyState observer.
                        getViewModel(BookDetailViewModel.class).loadBuyState(count);
                    }

                    @Override
                    public void onBuy(int count) {
                        showLoadingIfNeeded();
                        // Buying shows loading and requests the download items. The resulting path
                        // arrives in the getDownloadPath observer, which starts reading.
                        getViewModel(BookDetailViewModel.class).loadDownloadItems(count);
                    }

                    @Override
                    public void onRecharge() {
                        // Going to recharge closes the popup and drops it, so a later batch
                        // response builds a new one.
                        RechargeActivity.start(BookDetailActivity.this);
                        if (batchBuyPopup != null) {
                            batchBuyPopup.dismiss();
                            batchBuyPopup = null;
                        }
                    }

                    @Override
                    public void onAutoBuyChanged(int state) {
                        // Forwards the auto-buy toggle state for this book to the view model.
                        getViewModel(BookDetailViewModel.class).sendActionState(bookId, state);
                    }
                });
            }
        });
        bookDetailViewModel.getBuyState().observe(this, new Observer<Response_40080>() {
            @Override
            public void onChanged(Response_40080 response_40080) {
                onBuyStateChanged(response_40080);
            }

            void onBuyStateChanged(Response_40080 data) {
                if (batchBuyPopup != null) {
                    batchBuyPopup.updateSelectedItem(data);
                }
            }
        });
        bookDetailViewModel.getDownloadPath().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                onDownloadPathChanged(s);
            }

            void onDownloadPathChanged(String path) {
                dismissLoading();
                // A non-empty download path starts reading by simulating a tap on the read button,
                // then closes the batch popup; an empty path only hides the loading indicator.
                if (!TextUtils.isEmpty(path)) {
                    if (readNowTv != null) {
                        readNowTv.performClick();
                    }
                    if (batchBuyPopup != null) {
                        batchBuyPopup.dismiss();
                    }
                }
            }
        });
        getViewModel(ContentViewModel.class).getLoadingData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean integer) {
                onLoadingChanged(integer);
            }

            void onLoadingChanged(Boolean loading) {
                // Only a false value closes the indicator; true is ignored because callers show
                // loading themselves.
                if (!loading) {
                    dismissLoading();
                }
            }
        });
        // Gives the batch prompt badge a solid rounded background with 6 dp corners and 4 dp side
        // padding.
        GradientDrawable bg = DrawableUtils.solidDrawableWithRadius(this, Color.parseColor("#e05e51"), DisplayUtils.dpToPx(6));
        ViewCompat.setBackground(batchTip, bg);
        batchTip.setPadding(DisplayUtils.dpToPx(4), 0, DisplayUtils.dpToPx(4), 0);
    }

    /**
     * The full-book popup, its book data, user info and listener are set only when it is first
     * created. Later calls just show it again if hidden, so data passed later is not applied to
     * it.
     */
    private void showFullBookPopup(FullBookData fullBookData) {
        if (fullBookPopup == null) {
            fullBookPopup = new FullBookPopupWindow(this);
            fullBookPopup.setBookData(fullBookData);
            fullBookPopup.setUserInfo(getViewModel(AccountViewModel.class).getUserCache().getValue());
            fullBookPopup.setListener(new FullBookPopupWindow.FullBookListener() {
                @Override
                public void onRecharge() {
                    RechargeActivity.start(BookDetailActivity.this);
                }

                @Override
                public void onBuy(FullBookData data) {
                    // A successful full-book purchase downloads the chapter stored on the data;
                    // the page then arrives through the page observer, which opens the reader.
                    getViewModel(ContentViewModel.class).buyFullBook(data, new ContentViewModel.BuyCallback() {
                        @Override
                        public void onSuccess(FullBookData data) {
                            getViewModel(ContentViewModel.class).downloadChapter(data.chapter, data.chapterIndex);
                        }

                        @Override
                        public void onFailure(String message) {
                            ToastUtils.showShortText(message);
                        }
                    });
                }
            });
        }
        if (!fullBookPopup.isShowing()) {
            fullBookPopup.showPopup();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The shelf state is reloaded on each resume, so changes made on other screens show on the
        // bottom buttons.
        getViewModel(BookDetailViewModel.class).loadCollectState();
    }

    /**
     * Builds the header from a fresh inflate. It fills book info, an optional expandable intro, an
     * ad slot chosen between the own banner and SDK ad units, an optional VIP banner, a cover
     * corner image, and the fans bar; clickable parts are routed to onClick(View).
     */
    private View createHeaderView(BookDetailData data, Response_40026_Banner banner, ArrayList<Response_40026_AdInfo> adInfos, int commentCount, VipBanner vipBanner, FansBar fansBar) {
        View rootView = LayoutInflater.from(this).inflate(R.layout.book_detail_top_layout, null);
        ImageView coverIv = rootView.findViewById(R.id.cover);
        TextView bookNameTv = rootView.findViewById(R.id.book_name);
        TextView authorTv = rootView.findViewById(R.id.author);
        TextView typeTv = rootView.findViewById(R.id.type);
        TextView numCountTv = rootView.findViewById(R.id.num_count);
        TextView introduceTv = rootView.findViewById(R.id.introduce);
        TextView lastChapterTv = rootView.findViewById(R.id.last_chapter);
        TextView scoreTv = rootView.findViewById(R.id.score);
        TextView updateTimeTv = rootView.findViewById(R.id.update_time);
        TextView commentCountTv = rootView.findViewById(R.id.comment_count);
        TextView contentTv = rootView.findViewById(com.fenberen.pay.base.R.id.content);
        RatingBar ratingBar = rootView.findViewById(R.id.rating);
        ImageView iv = rootView.findViewById(R.id.extern);
        // The expand icon's tag holds the intro state, false for collapsed; the intro click
        // handler flips it.
        iv.setTag(false);
        ConstraintLayout introduceRl = rootView.findViewById(R.id.introduce_group);
        ConstraintLayout detailTop = rootView.findViewById(R.id.book_detail_cl);
        //封面
        GlideLoader imageLoader = new GlideLoader();
        imageLoader.pullForImageView(data.cover, R.drawable.default_book_cover, coverIv);
        // The same cover is loaded into the image view and, with 50 passed as the blur parameter,
        // as the header background.
        imageLoader.pullForViewBgWithBlur(data.cover, 50, detailTop);
        //更新时间
        updateTimeTv.setText(data.update);
        //书名
        bookNameTv.setText(data.name);
        //作者
        authorTv.setText(getString(com.fenberen.pay.base.R.string.book_detail_author, data.author));
        //字数
        numCountTv.setText(getString(com.fenberen.pay.base.R.string.book_detail_num_count, data.wordCount));
        //介绍
        introduceTv.setText(data.introduce);
        lastChapterTv.setText(data.latestChapter);
        //评论
        commentCountTv.setText(getString(com.fenberen.pay.base.R.string.comment_count, commentCount));
        //评分
        scoreTv.setText(getString(com.fenberen.pay.base.R.string.book_detail_score, data.score));
        //分类
        typeTv.setText(getString(com.fenberen.pay.base.R.string.book_detail_type, data.category));
        try {
            // The score text is parsed for the rating bar; a value that fails to parse is printed
            // and the bar is left unchanged.
            ratingBar.setRating(Float.valueOf(data.score));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        contentTv.setOnClickListener(this);

        lastChapterTv.setOnClickListener(this);

        updateTimeTv.setOnClickListener(this);
        rootView.findViewById(R.id.to_comment).setOnClickListener(this);
        // In comment-scroll mode the header's content row is hidden.
        if (getIntent().getBooleanExtra(scrollCommentKey, false)) {
            View contentLl = rootView.findViewById(R.id.content_ll);
            contentLl.setVisibility(View.GONE);
        }

        // Measures the intro at the screen width minus 26 dp of side margins to count its lines
        // before layout. For example, on a 1080 px screen where dpToPx(26) gives 78, the width is
        // 1002 px.
        int contentWidth = getResources().getDisplayMetrics().widthPixels - DisplayUtils.dpToPx(13 * 2);
        //检测文字行数大于三行出现展开图标
        StaticLayout staticLayout = new StaticLayout(data.introduce, introduceTv.getPaint(),
                contentWidth,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        int textLine = staticLayout.getLineCount();
        // Three lines or fewer fit, so the expand icon is hidden and no click is set. Longer text
        // gets a toggle between unlimited lines and three lines, with the icon image matching the
        // state.
        if (3 >= textLine) {
            View extern = rootView.findViewById(R.id.extern);
            extern.setVisibility(View.GONE);
        } else {
            introduceRl.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    Object tag = iv.getTag();
                    if (tag instanceof Boolean) {
                        boolean isOpened = (boolean) tag;
                        if (!isOpened) {
                            introduceTv.setMaxLines(Integer.MAX_VALUE);
                            iv.setImageResource(R.drawable.book_detail_extern2);
                        } else {
                            introduceTv.setMaxLines(3);
                            iv.setImageResource(R.drawable.book_detail_extern);
                        }
                        iv.setTag(!isOpened);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

        }
        ViewGroup container = rootView.findViewById(R.id.ad_group);
        ImageView ndBannerIv = rootView.findViewById(R.id.banner);
        // Ad slot priority: the own banner image when it has a URL, otherwise SDK ad units built
        // from adInfos, and otherwise the slot is hidden.
        if (banner != null && !TextUtils.isEmpty(banner.imgUrl)) {
            container.setVisibility(View.VISIBLE);
            imageLoader.pullForImageView(banner.imgUrl, ndBannerIv);
            ndBannerIv.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    handleNdAction(banner.jumpUrl);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else if (adInfos != null && adInfos.size() > 0) {
            // Each ad info is converted into an AdLoader unit, mapping its type codes through
            // AdCodeConverter, and the list order is kept.
            ArrayList<AdLoader.AdUnit> adUnits = new ArrayList<>();
            for (Response_40026_AdInfo adInfo : adInfos) {
                AdLoader.AdUnit adUnit = new AdLoader.AdUnit();
                adUnit.sdkType = AdCodeConverter.toSdkType(adInfo.gdsType);
                adUnit.unitId = adInfo.gdsId;
                adUnit.adType = AdCodeConverter.toAdType(adInfo.gdsShowType);
                adUnits.add(adUnit);
            }
            AdLoader.showAds(container, adUnits, null, 0, new AdExtendedCallback() {
                @Override
                public void onAdSuccess(AdSdkType sdkType, AdType adType, String unitId, String code) {
                    // The container is only made visible once an ad loads, so failures leave it as
                    // the layout set it.
                    container.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdError(AdvertiseError error) {

                }

                @Override
                public void onShown(AdSdkType sdkType, AdType adType, String unitId, String code) {

                }

                @Override
                public void onClicked(AdSdkType sdkType, AdType adType, String unitId, String code) {

                }
            });
        } else {
            //广告
            container.setVisibility(View.GONE);
        }

        TextView vipBannerTv = rootView.findViewById(R.id.changxiangvip_banner_tv);
        // The VIP banner shows only for non-VIP users with both a title and an action; the action
        // string is kept in the tag for onClick.
        if (vipBanner != null && !vipBanner.isVip && !TextUtils.isEmpty(vipBanner.title) && !TextUtils.isEmpty(vipBanner.ndaction)) {
            vipBannerTv.setVisibility(View.VISIBLE);
            vipBannerTv.setText(vipBanner.title);
            vipBannerTv.setTag(vipBanner.ndaction);
            vipBannerTv.setOnClickListener(this);
        }
        ImageView corner = rootView.findViewById(R.id.book_corner);
        // The corner image is shown only when the book has a mask image URL.
        if (TextUtils.isEmpty(data.maskImg)) {
            corner.setVisibility(View.GONE);
        } else {
            ImageLoaderHolder.getImageLoader().pullForImageView(data.maskImg, corner);
            corner.setVisibility(View.VISIBLE);
        }
        //粉丝榜单
        View fansGroup = rootView.findViewById(R.id.fans_group);
        // Up to three top fans are shown. For example, with two entries fans_1 and fans_2 are
        // filled and fans_3 is hidden; a null list hides all three, and entries past the third are
        // ignored.
        UserHeadView[] userHeadViews = new UserHeadView[3];
        userHeadViews[0] = rootView.findViewById(R.id.fans_1);
        userHeadViews[1] = rootView.findViewById(R.id.fans_2);
        userHeadViews[2] = rootView.findViewById(R.id.fans_3);
        if (fansBar != null) {
            fansGroup.setOnClickListener(this);
            fansGroup.setVisibility(View.VISIBLE);
            List<FansRankResponse> response = fansBar.topFansRank;
            for (int i = 0; i < userHeadViews.length; i++) {
                UserHeadView headView = userHeadViews[i];
                if (response == null) {
                    headView.setVisibility(View.GONE);
                } else if (response.size() > i) {
                    FansRankResponse userInfo = response.get(i);
                    headView.setVisibility(View.VISIBLE);
                    headView.setHeadUrl(userInfo.headImg);
                    headView.setBadgeUrl(false, userInfo.headFrameImg);
                } else {
                    headView.setVisibility(View.GONE);
                }
            }
            View rewardGroup = rootView.findViewById(R.id.reward_group);
            // Reward and add-chapter groups show only with a URL, which is stored in the tag for
            // onClick to pass to handleNdAction.
            if (TextUtils.isEmpty(fansBar.RewardUrl)) {
                rewardGroup.setVisibility(View.GONE);
            } else {
                rewardGroup.setVisibility(View.VISIBLE);
                rewardGroup.setOnClickListener(this);
                rewardGroup.setTag(fansBar.RewardUrl);
            }
            View addChapterGroup = rootView.findViewById(R.id.add_chapter_group);
            if (TextUtils.isEmpty(fansBar.AddMoreUrl)) {
                addChapterGroup.setVisibility(View.GONE);
            } else {
                addChapterGroup.setVisibility(View.VISIBLE);
                addChapterGroup.setOnClickListener(this);
                addChapterGroup.setTag(fansBar.AddMoreUrl);
            }

        } else {
            fansGroup.setVisibility(View.GONE);
        }
        return rootView;
    }

    @OnClick({R.id.add_shelf_rl, R.id.add_shelf_tv, R.id.read_now_tv, R.id.batch_buy_rl})
    public void onViewClicked(View view) {
        // Clicks the AppMetaUtils.matchesMask check rejects for this view id with 1500 do nothing
        // at all, including no report.
        if (!AppMetaUtils.matchesMask(view.getId(), 1500)) {
            return;
        }
        switch (view.getId()) {
            case R.id.add_shelf_rl:
            case R.id.add_shelf_tv:
                ReportUtils.report("click", "20000000", "90010300", getIntent().getStringExtra(bookIdKey));
                // Toggles the shelf state for the intent's book id. Success shows a centered
                // custom toast, and failure shows the error text.
                getViewModel(BookDetailViewModel.class).toggleCollect(getIntent().getStringExtra(bookIdKey),
                        new ActionCallback() {
                            @Override
                            public void onSuccess() {
                                ToastUtils.showViewCentered(View.inflate(BookDetailActivity.this, R.layout.add_book_shelf_layout, null));
                            }

                            @Override
                            public void onFailed(String error) {
                                ToastUtils.showShortText(error);
                            }
                        });
                break;
            case R.id.read_now_tv:
                // Loading is shown even if the module is missing, in which case nothing else
                // dismisses it from this branch.
                showLoadingIfNeeded();
                BookModule bookModule = getViewModel(BookDetailViewModel.class).getBookModule().getValue();
                if (bookModule != null) {
                    final BookDetailData bookData = bookModule.book;
                    if (bookData != null) {
                        ReportUtils.report("click", String.valueOf(bookData.bookId), "90010200");
                        BookCache.getInstance().loadEntry(String.valueOf(bookData.bookId), new Callback<ReadEntry>() {
                            @Override
                            public void onResult(ReadEntry entry) {
                                MonitorManager.onReadStart();
                                ContentViewModel contentViewModel = getViewModel(ContentViewModel.class);
                                // Reading resumes at the saved progress when the cache has an
                                // entry, otherwise at the book's own index. loadBookNow then feeds
                                // the chapters observer above.
                                contentViewModel.setChapterPosition(entry != null ? entry.progress : (int) bookData.index);
                                contentViewModel.loadBookNow(String.valueOf(bookData.bookId));
                            }
                        });
                    }
                }
                // The result is set to OK right away, before the cached entry loads.
                setResult(RESULT_OK);
                break;
            case R.id.batch_buy_rl:
                BookModule module = getViewModel(BookDetailViewModel.class).getBookModule().getValue();
                if (module != null) {
                    // isMulti 2 starts a full-book purchase from the module's book fields, 1 opens
                    // the chapter batch flow, and any other value only sends the report.
                    if (module.book.isMulti == 2) {
                        FullBookData fullBookData = new FullBookData();
                        fullBookData.author = module.book.author;
                        fullBookData.BookId = String.valueOf(module.book.bookId);
                        fullBookData.bookName = module.book.name;
                        fullBookData.needCoin = String.valueOf(module.book.fullPrice);
                        fullBookData.cover = module.book.cover;
                        getViewModel(ContentViewModel.class).loadBookWithData(String.valueOf(module.book.bookId), fullBookData);
                    } else if (module.book.isMulti == 1) {
                        showChapterBatchFor(module.book);
                    }
                    ReportUtils.report("click", "", "90010400");
                }
                break;
            default:
        }
    }

    private void showChapterBatchFor(BookDetailData bookData) {
        if (bookData != null) {
            BookCache.getInstance().loadEntry(String.valueOf(bookData.bookId), new Callback<ReadEntry>() {
                @Override
                public void onResult(ReadEntry entry) {
                    // Chapter id fallback: the cached entry's bookCover field, then the book's
                    // chapterId, then "0". The result goes to loadChapter, whose response opens
                    // the batch popup.
                    String cid = "";
                    if (entry != null) {
                        cid = entry.bookCover;
                    }
                    if (TextUtils.isEmpty(cid)) {
                        cid = String.valueOf(bookData.chapterId);
                    }
                    if (TextUtils.isEmpty(cid)) {
                        cid = "0";
                    }
                    getViewModel(BookDetailViewModel.class).loadChapter(bookData.bookId, cid);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a new comment is posted, the no-more-data flag is cleared and comments reload from
        // the first page.
        if (requestCode == CommentActivity.commentRequestCode && resultCode == RESULT_OK) {
            refreshGroup.resetNoMoreData();
            getViewModel(BookDetailViewModel.class).reloadComments();
        }
        if (requestCode == CommentDetailActivity.requestCode && resultCode == RESULT_OK && data != null) {
            Object extra = data.getSerializableExtra(CommentDetailActivity.dataKey);
            CommentData detailInfo = null;
            if (extra instanceof CommentData) {
                detailInfo = (CommentData) extra;
            }
            if (detailInfo != null) {
                // The returned comment's content is turned into a spannable with smileys before
                // the row is replaced.
                detailInfo._content = Smileyhelper.getInstance().toSpannable(detailInfo.Content);
                int position = -1;
                // Finds the row by comparing CommentId strings ignoring case; if no row matches,
                // nothing is updated.
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (String.valueOf(adapter.getComment(i).CommentId).equalsIgnoreCase(String.valueOf(detailInfo.CommentId))) {
                        position = i;
                        break;
                    }
                }
                if (position >= 0) {
                    adapter.updateComment(position, detailInfo);
                }
            }
        }
    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Header clicks are ignored until a BookModule is loaded. The analytics track call still
        // runs on this and every other exit path.
        if (getViewModel(BookDetailViewModel.class).getBookModule().getValue() == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        BookDetailData data = getViewModel(BookDetailViewModel.class).getBookModule().getValue().book;
        switch (v.getId()) {
            case R.id.changxiangvip_banner_tv:
                if (v.getTag() instanceof String) {
                    handleNdActionWithCallback((String) v.getTag(), new NdActionHandler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // Message code 10000 from the action handler reloads the book detail
                            // with needReload set, so the header is rebuilt with the new VIP
                            // state.
                            if (msg.what == 10000) {
                                needReload = true;
                                getViewModel(BookDetailViewModel.class).loadBookDetail(getIntent().getStringExtra(bookIdKey));
                            }
                        }
                    });
                }
                break;
            case com.fenberen.pay.base.R.id.content:
                final String bookId = String.valueOf(data.bookId);
                final BookDetailData detailData = data;
                BookCache.getInstance().loadEntry(bookId, new Callback<ReadEntry>() {
                    @Override
                    public void onResult(ReadEntry entry) {
                        // Opens the catalog drawer at the saved chapter when the drawer exists,
                        // otherwise starts ContentReadActivity; both fall back to chapter 0 when
                        // there is no cache entry.
                        if (chapterPanel.isDrawerCreated()) {
                            chapterPanel.openDrawer();
                            chapterController.selectChapter(entry != null ? entry.progress : 0);
                        } else {
                            ContentReadActivity.start(BookDetailActivity.this,
                                    entry == null ? 0 : entry.progress, bookId, detailData.name,
                                    detailData.author, detailData.cover);
                        }
                    }
                });
                setResult(RESULT_OK);
                break;
            case R.id.last_chapter:
            case R.id.update_time:
                // Despite its name this holds the book id, which is what ContentReadActivity
                // receives; the latest chapter index is opened through the drawer or that
                // activity.
                final String chapterId = String.valueOf(data.bookId);
                int index = (int) data.latestChapterIndex;
                if (chapterPanel.isDrawerCreated()) {
                    chapterPanel.openDrawer();
                    chapterController.selectChapter(index);
                } else {
                    ContentReadActivity.start(this, index, chapterId, data.name,
                            data.author, data.cover);
                }
                break;
            case R.id.to_comment:
                // When RealNameGuard redirects to phone binding, the comment screen is not opened.
                if (RealNameGuard.redirectToBindPhone(this)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                CommentActivity.startBookComment(BookDetailActivity.this, getIntent().getStringExtra(bookIdKey));
                break;
            case R.id.add_chapter_group:
            case R.id.reward_group:
                if (v.getTag() instanceof String) {
                    handleNdAction((String) v.getTag());
                }
                break;
            case R.id.fans_group:
                FansRankActivity.start(this, String.valueOf(data.bookId));
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }


    @Override
    protected void onNetErrorRetry() {
        // Network retry shows loading and repeats only the detail load; comments and chapters are
        // not reloaded here.
        showLoadingIfNeeded();
        getViewModel(BookDetailViewModel.class).loadBookDetail(getIntent().getStringExtra(bookIdKey));
    }

    /**
     * Plain launch with only the book id, so comment-scroll mode is off.
     */
    public static void start(Activity activity, String bookId) {
        Intent intent = new Intent(activity, BookDetailActivity.class);
        intent.putExtra(bookIdKey, bookId);
        activity.startActivity(intent);
    }

    /**
     * Launches for a result; read and content taps set RESULT_OK.
     */
    public static void startForResult(Activity activity, String bookId, int requestCode) {
        Intent intent = new Intent(activity, BookDetailActivity.class);
        intent.putExtra(bookIdKey, bookId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Launches with the comment-scroll flag. When true, the screen scrolls to the comments and
     * finishes instead of opening the reader.
     */
    public static void startWithComment(Activity activity, String bookId, boolean scrollComment) {
        Intent intent = new Intent(activity, BookDetailActivity.class);
        intent.putExtra(bookIdKey, bookId);
        intent.putExtra(scrollCommentKey, scrollComment);
        activity.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // The catalog controller and drawer helper are released before the base class tears down.
        if (chapterController != null) {
            chapterController.release();
        }
        if (chapterPanel != null) {
            chapterPanel.release();
        }
        super.onDestroy();
    }

    @Override
    protected boolean shouldCheckNetwork() {
        // Opts this screen into the base class network check, which pairs with the onNetErrorRetry
        // reload above.
        return true;
    }
}
