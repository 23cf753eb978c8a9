/*
 * Shows one book's detail page (cover, synopsis, scores, comments, fans, VIP and ad banners,
 * reward carousel, similar books) with a chapter-list drawer beside it. initViews requests the
 * book from BookDetailViewModel and the chapters from BookChapterController. observeViewModels
 * then binds each LiveData result into the views, and the content stays invisible until the first
 * BookModule arrives. Reading, batch buying and full-book buying go through ContentViewModel,
 * whose observers show purchase popups, download chapters and open TextViewerActivity. Popups live
 * in fields so later results reuse or replace them, and onClick ignores taps until a book module
 * is loaded.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tormelin.analytics.ReportUtils;
import com.tormelin.beandata.batchchapter.Response_40079;
import com.tormelin.beandata.batchchapter.Response_40080;
import com.tormelin.beandata.book.BookDetailData;
import com.tormelin.beandata.book.BookModule;
import com.tormelin.beandata.book.BookReward;
import com.tormelin.beandata.book.FansBar;
import com.tormelin.beandata.chapterreward.Response_40010.FansRankResponse;
import com.tormelin.beandata.book.SimilarData;
import com.tormelin.beandata.book.SimpleBookData;
import com.tormelin.beandata.book.VipBanner;
import com.tormelin.beandata.comment.CommentData;
import com.tormelin.bookread.text.BookChapterController;
import com.tormelin.bookread.text.DrawerHelper;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.common.BuyHintStore;
import com.tormelin.common.data.ChapterBuyTipData;
import com.tormelin.common.data.ChaptersWrapper;
import com.tormelin.common.data.FullBookData;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.commonlib.adapter.CommonViewHolder;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.db.cache.BookCache;
import com.tormelin.commonlib.db.cache.Callback;
import com.tormelin.commonlib.db.entry.ReadEntry;
import com.tormelin.commonlib.action.NdActionHandler;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.tormelin.commonlib.reader.ReadPage;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.view.AutoScrollViewPager;
import com.tormelin.commonlib.view.UserHeadView;
import com.tormelin.commonlib.view.ViewUtils;
import com.tormelin.content.ContentReadActivity;
import com.tormelin.content.chapter.ContentViewModel;
import com.tormelin.content.popupwindow.BuyChapterTipPopupWindow;
import com.tormelin.content.popupwindow.FullBookPopupWindow;
import com.tormelin.content.response.ContentResponse;
import com.tormelin.monitor.MonitorManager;
import com.tormelin.reader.adapter.BookDetailRewardAdapter;
import com.tormelin.reader.adapter.CommentAdapter;
import com.tormelin.reader.adapter.PageAdapter;
import com.tormelin.reader.helper.RealNameGuard;
import com.tormelin.reader.share.mime.ShareBuilder;
import com.tormelin.reader.viewmodel.AccountViewModel;
import com.tormelin.reader.viewmodel.ActionCallback;
import com.tormelin.reader.viewmodel.BookDetailViewModel;
import com.tormelin.reader.pay.RechargeActivity;
import com.tormelin.reader.pop.ChapterBatchBuyPop;
import com.changu.imageviewlib.roundimageview.RoundedImageView;
import com.jr.changduxiaoshuo.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

/**
 * 书籍详情页
 */
public class BookDetail2Activity extends BaseViewModelActivity implements View.OnClickListener {

    @BindView(com.fenberen.pay.base.R.id.navigationBar)
    NavigationBar navigationBar;

    @BindView(R.id.not_comment)
    View notComment;

    @BindView(R.id.show_book_comment)
    View showbookComment;
    @BindView(R.id.to_comment)
    TextView toComment;
    @BindView(R.id.content_group)
    View contentGroup;

    //书籍信息部分
    @BindView(R.id.book_cover)
    RoundedImageView bookCover;
    @BindView(R.id.book_name)
    TextView bookName;
    @BindView(R.id.author)
    TextView author;

    //加入书架
    @BindView(R.id.add_shelf_im)
    View addShelfIm;
    //去阅读
    @BindView(R.id.read_now_tv)
    TextView readNowTv;

    //粉丝前三个头像
    @BindView(R.id.fans_group)
    LinearLayout fansGroup;
    @BindView(R.id.fans_1)
    UserHeadView fans1;
    @BindView(R.id.fans_2)
    UserHeadView fans2;
    @BindView(R.id.fans_3)
    UserHeadView fans3;
    @BindView(R.id.reward_group)
    LinearLayout rewardGroup;
    @BindView(R.id.svip_group)
    View svipGroup;
    @BindView(R.id.svip_icon)
    ImageView svipIcon;
    @BindView(R.id.svip_title)
    TextView svipTitle;
    @BindView(R.id.svip_sub_title)
    TextView svipSubTitle;
    @BindView(R.id.svip_btn_open)
    TextView svipBtnOpen;

    //banner
    @BindView(R.id.banner_group)
    LinearLayout bannerGroup;
    @BindView(R.id.banner)
    RoundedImageView banner;

    //简介部分
    @BindView(R.id.introduce_group)
    ConstraintLayout introduceGroup;
    @BindView(R.id.extern)
    ImageView extern;
    @BindView(R.id.introduce)
    TextView introduce;
    @BindView(R.id.classify)
    TextView classify;
    @BindView(R.id.word_count)
    TextView wordCount;
    @BindView(R.id.rating)
    MaterialRatingBar rating;
    @BindView(R.id.score_tv)
    TextView scoreTv;
    @BindView(R.id.read_num)
    TextView readNum;
    @BindView(R.id.last_chapter)
    TextView lastChapter;
    @BindView(R.id.update_time)
    TextView updateTime;

    //评论列表
    @BindView(R.id.comment_count)
    TextView commentCount;
    @BindView(R.id.comment_content_list)
    RecyclerView commentContentList;
    @BindView(R.id.comment_title_group)
    LinearLayout commentTitleGroup;
    @BindView(R.id.comment_title_tv)
    TextView commentTitleTv;

    //打分部分
    @BindView(R.id.people_rate)
    TextView peopleRate;
    @BindView(R.id.extra_score_group)
    ConstraintLayout extraScoreGroup;
    @BindView(R.id.extra_score_reads)
    LinearLayout extraScoreReads;
    @BindView(R.id.extra_score_works)
    LinearLayout extraScoreWorks;

    //相似作品
    @BindView(R.id.similar_group)
    View similarGroup;
    @BindView(R.id.similar_title)
    TextView similarTitle;
    @BindView(R.id.similar_1)
    View similar1;
    @BindView(R.id.similar_2)
    View similar2;
    @BindView(R.id.similar_3)
    View similar3;
    @BindView(R.id.similar_4)
    View similar4;
    @BindView(R.id.refresh_tv)
    TextView refreshTv;

    @BindView(R.id.content_ll)
    LinearLayout contentLl;

    //点击打开目录
    @BindView(com.fenberen.pay.base.R.id.content)
    TextView content;

    @BindView(R.id.extra_group)
    LinearLayout extraGroup;

    /**
     * Its tag holds the reward ndaction set in bindBookModule. A tap on any page passes that tag
     * to handleNdAction, not the tapped page's item.
     */
    @BindView(R.id.add_chapter_reward_group)
    AutoScrollViewPager addChapterRewardGroup;

    private CommentAdapter commentAdapter;
    /**
     * Four holders, one per similar view, in the same order as similarViews. bindSimilar fills
     * them by index.
     */
    SimilarHolder[] similarHolders;
    BookDetailRewardAdapter rewardAdapter;

    /**
     * Filled in initViews from fans1, fans2 and fans3 before any book data is bound.
     * bindBookModule walks it by rank position.
     */
    UserHeadView[] fanHeadViews = null;
    View[] similarViews = null;

    /**
     * Created on first need and then reused. Its book data, user info and listener are set only at
     * creation.
     */
    FullBookPopupWindow fullBookPopup;
    /**
     * Replaced by a fresh popup each time batch data arrives, after the previous one is dismissed.
     * It is cleared to null on recharge.
     */
    ChapterBatchBuyPop batchBuyPop;

    /**
     * Wraps the page and the chapter list in a drawer. isDrawerCreated decides whether catalogue
     * taps open the drawer or start ContentReadActivity.
     */
    DrawerHelper readerLayout;

    /**
     * Loads the chapter list into the drawer's view and closes the drawer when a chapter is
     * picked.
     */
    BookChapterController chapterController;

    /**
     * Intent extra keys shared by the three start methods, getBookId and onReadPageChanged.
     */
    private static String BOOK_ID_EXTRA = "bookid";
    private static String FINISH_AFTER_READ_EXTRA = "srcoolComment";


    private View rightPanelView;

    /**
     * Created lazily on the first buy tip. onWmlInfoLoaded updates it only once it exists.
     */
    BuyChapterTipPopupWindow buyChapterTipPopup = null;

    private boolean svipOpened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // readerLayout is created before super.onCreate so that createContentView, which wraps the
        // views with it, can use it whenever the content view is built.
        MonitorManager.startMonitor();
        readerLayout = new DrawerHelper(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View createContentView() {
        // Inflated without a parent and then wrapped together with the chapter list into a drawer.
        // The view returned is the drawer root, not the page layout itself.
        View contentView = LayoutInflater.from(this).inflate(R.layout.act_book_detail_new_layout, null);
        //目录视图
        View book_category_ll = LayoutInflater.from(this).inflate(R.layout.book_category, null);
        // Picking a chapter in the drawer only closes the drawer from this side.
        chapterController = new BookChapterController(this, book_category_ll, new BookChapterController.ChapterListener() {
            @Override
            public void onChapterChanged(ReadPage cdChapter) {
                readerLayout.closeDrawer();
            }
        });
        return readerLayout.createDrawerWithScrim(contentView, book_category_ll, 0.60f);
    }

    @Override
    public void initViews() {
        // The loading indicator stays up until onBookModuleLoaded, onDownloadPathChanged,
        // onReadPageChanged or a false loading value dismisses it.
        showLoadingIfNeeded();
        GradientDrawable gradientDrawable = DrawableUtils.solidDrawableWithRadius(this, Color.parseColor("#0dff2122"),
                DisplayUtils.dpToPxAlt(10));
        ViewUtils.setBackgroundDrawable(refreshTv, gradientDrawable);

        navigationBar.setBackgroundColor(ResourceUtils.getColor(com.fenberen.pay.base.R.color.white));

        // Must run before any book data is bound, because bindBookModule writes to shareButton,
        // batchRow and batchDisView, which are created here.
        setupRightPanel();

        // The synopsis toggle in bindBookModule reads this tag as a Boolean. False means
        // collapsed, and each tap flips it.
        extern.setTag(false);

        fanHeadViews = new UserHeadView[]{fans1, fans2, fans3};

        // INVISIBLE rather than GONE keeps the content taking up space while the book loads.
        // onBookModuleLoaded makes it visible.
        contentGroup.setVisibility(View.INVISIBLE);
        BookDetailViewModel bookViewModel = getViewModel(BookDetailViewModel.class);
        String bookId = getBookId();
        // Both requests use the same id. getBookId returns null when no extra was passed and
        // AppConfig is not yet loaded.
        bookViewModel.loadBookDetail(bookId);
        chapterController.loadChapter(bookId);

        //设置相似作品
        setupSimilarViews();

        //设置评论
        setupCommentList();

        setupRewardBanner();

        // Observers are registered last because their callbacks bind into the adapters, holders
        // and head views set up above.
        observeViewModels();
    }

    private void setupRightPanel() {
        // Builds the panel only once. Later calls leave the existing views and navigation bar
        // setup untouched.
        if (rightPanelView == null) {
            rightPanelView = LayoutInflater.from(this).inflate(R.layout.book_detail_right_view_layout, null);

            batchDisView = rightPanelView.findViewById(R.id.batch_dis);
            ViewUtils.setBackgroundDrawable(batchDisView, DrawableUtils.solidDrawableWithRadius(this, ResourceUtils.getColor(com.fenberen.pay.base.R.color.main_color),
                    DisplayUtils.dpToPx(2)));

            shareButton = rightPanelView.findViewById(com.tormelin.bookread.R.id.btn_share);
            batchRow = rightPanelView.findViewById(R.id.batch_rl);
            // Both entries start hidden. bindBookModule shows the batch row when isMulti is
            // nonzero and the share button when a share link exists.
            batchRow.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            navigationBar.setUpRightPanel(rightPanelView);
        }
    }

    /**
     * The reward and bonus-chapter entries carry their ndaction as the view tag.
     */
    private void updateReadChapterTag(String ndAction) {
        handleNdAction(ndAction);
    }

    private void setupRewardBanner() {
        rewardAdapter = new BookDetailRewardAdapter();
        rewardAdapter.setLoop(true);
        rewardAdapter.setBinder(new PageAdapter.PageBinder<BookReward.RewardBookInfo>() {
            @Override
            public void onItemClick(View view, BookReward.RewardBookInfo rewardBookInfo) {
                // The tapped item is ignored, and the pager's own tag is used instead. A missing
                // or non-String tag does nothing.
                if (addChapterRewardGroup != null) {
                    Object tag = addChapterRewardGroup.getTag();
                    if (tag instanceof String) {
                        updateReadChapterTag((String) tag);
                    }
                }
            }
        });
        addChapterRewardGroup.setAdapter(rewardAdapter);
        // The adapter also acts as the page transformer, so page animation is defined next to the
        // page binding.
        addChapterRewardGroup.setPageTransformer(false, rewardAdapter);
        addChapterRewardGroup.setScrollInterval(5000);
        addChapterRewardGroup.setScrollVelocity(100);

        GradientDrawable gradientDrawable = DrawableUtils.gradientDrawableWithStroke(this,
                new int[]{Color.parseColor("#fff5f5"), Color.parseColor("#fffaec")}, GradientDrawable.Orientation.LEFT_RIGHT,
                0, 0, 0);
        ViewUtils.setBackgroundDrawable(addChapterRewardGroup, gradientDrawable);
    }

    private String getBookId() {
        // Read from the intent on every call instead of being cached, so every caller sees the
        // same extra. The fallback id applies only when the extra is missing and AppConfig has
        // loaded.
        String bookId = getIntent().getStringExtra(BOOK_ID_EXTRA);
        //未传入书籍ID时使用默认书籍
        if (bookId == null && AppConfig.configLoaded)
            bookId = "18105322";
        return bookId;
    }

    private void setupCommentList() {
        commentAdapter = new CommentAdapter();
        commentAdapter.setListener(new CommentAdapter.CommentActionListener() {
            @Override
            public void onItemClick(CommonViewHolder holder, CommentData itemData, int position) {
                // Item taps and comment taps both open the same comment detail screen with the
                // book id and the comment id.
                CommentDetailActivity.start(BookDetail2Activity.this, getBookId(), String.valueOf(itemData.CommentId));
            }

            @Override
            public void onCommentClick(CommonViewHolder holder, CommentData itemData, int position) {
                CommentDetailActivity.start(BookDetail2Activity.this, getBookId(), String.valueOf(itemData.CommentId));
            }

            @Override
            public void onLikeClick(CommonViewHolder holder, CommentData itemData, int position) {
                BookDetailViewModel bookDetailViewModel = getViewModel(BookDetailViewModel.class);
                // The local model changes only after the call succeeds. A failure leaves the like
                // state and the count untouched.
                bookDetailViewModel.supportComment(itemData, new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        //点赞成功
                        itemData.HasSupport = !itemData.HasSupport;
                        // Toggles the flag, then moves the count the same way. With HasSupport
                        // false and SupportNum 5, a success gives true and 6, and pressing again
                        // gives false and 5.
                        int optNum = itemData.HasSupport ? 1 : -1;
                        itemData.SupportNum += optNum;
                        if (commentAdapter != null && itemData != null) {
                            // Rebinds only the tapped holder, using the holder and position
                            // captured at click time, instead of refreshing the whole list.
                            commentAdapter.bindViewHolder(holder, position);
                        }
                    }

                    @Override
                    public void onFailed(String errorMsg) {
                    }
                });
            }
        });
        commentContentList.setAdapter(commentAdapter);
        // Comments scroll horizontally in a single row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        commentContentList.setLayoutManager(layoutManager);
    }

    private void setupSimilarViews() {
        // Views and holders share this order, so index i of similarViews and of similarHolders
        // refer to the same tile.
        similarViews = new View[]{
                similar1, similar2, similar3, similar4
        };

        similarHolders = new SimilarHolder[]{
                new SimilarHolder(similar1),
                new SimilarHolder(similar2),
                new SimilarHolder(similar3),
                new SimilarHolder(similar4),
        };
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The tag set by SimilarHolder.bind carries the target book id. A tile never bound
                // with data has no String tag and only gets the tracking call. A tapped tile opens
                // a new instance of this same activity, and the current page stays on the back
                // stack.
                if (v.getTag() instanceof String) {
                    String bookId = (String) v.getTag();
                    //跳转自己
                    BookDetail2Activity.start(BookDetail2Activity.this, bookId);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        for (View item : similarViews) {
            item.setOnClickListener(listener);
        }
    }

    /**
     * Registers every observer with this activity as lifecycle owner, so callbacks stop once it is
     * destroyed. fetchPurchasedChapters is started partway through the registrations.
     */
    private void observeViewModels() {
        BookDetailViewModel bookViewModel = getViewModel(BookDetailViewModel.class);

        bookViewModel.getBookModule().observe(this, new Observer<BookModule>() {
            @Override
            public void onChanged(BookModule bookModule) {
                onBookModuleLoaded(bookModule);
            }

            public void onBookModuleLoaded(BookModule bookModule) {
                // Stops the monitor started in onCreate, so the measurement spans from creation to
                // the first book result. Name, author and cover are then handed to
                // ContentViewModel before the views are bound.
                MonitorManager.stopMonitor();

                ContentViewModel contentViewModel = getViewModel(ContentViewModel.class);
                contentViewModel.setBookInfo(bookModule.book.name, bookModule.book.author, bookModule.book.cover);

                bindBookModule(bookModule);
                // The page becomes visible and loading is dismissed only here. Every later
                // BookModule (after VIP success, a comment return or a retry) rebinds the same
                // views.
                contentGroup.setVisibility(View.VISIBLE);
                dismissLoading();
            }
        });

        getViewModel(ContentViewModel.class).getChaptersData().observe(this, new Observer<ChaptersWrapper>() {
            @Override
            public void onChanged(ChaptersWrapper chapters) {
                onChaptersLoaded(chapters);
            }

            public void onChaptersLoaded(ChaptersWrapper chaptersWrapper) {
                try {
                    // Reads back the position stored through setChapterPosition, as the read-now
                    // tap does.
                    final int position = getViewModel(ContentViewModel.class).getChapterPosition();
                    ContentResponse.PandaChapterInfoForBinary chapterInfo = null;
                    BookModule bookModule = getViewModel(BookDetailViewModel.class).getBookModule().getValue();
                    // The latest chapter maps to the last entry of the list. Any other position is
                    // reduced modulo ContentViewModel.PAGE_SIZE to an index in the current list.
                    // An empty list or an out-of-range index throws and is caught below, so
                    // nothing further happens.
                    if (bookModule != null && position == bookModule.book.latestChapterIndex) {
                        chapterInfo = chaptersWrapper.chapters.get(chaptersWrapper.chapters.size() - 1);
                    } else {
                        int newPosition = position % ContentViewModel.PAGE_SIZE;
                        chapterInfo = chaptersWrapper.chapters.get(newPosition);
                    }
                    FullBookData fullBookData = chaptersWrapper.bookData;
                    // Only a read-now result acts. Without full-book data the chapter is
                    // downloaded directly. With it, the chosen chapter and position are attached
                    // and the full-book purchase popup is shown instead.
                    if (chaptersWrapper.readNow) {
                        if (fullBookData == null) {
                            getViewModel(ContentViewModel.class).downloadChapter(chapterInfo, position);
                        } else {
                            fullBookData.chapter = chapterInfo;
                            fullBookData.chapterIndex = position;
                            showFullBookPopup(fullBookData);
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
        getViewModel(ContentViewModel.class).getChapterBuyTipData().observe(this, new Observer<ChapterBuyTipData>() {
            @Override
            public void onChanged(ChapterBuyTipData data) {
                onBuyTipLoaded(data);
            }

            public void onBuyTipLoaded(ChapterBuyTipData tipData) {
                // Built once. Its listener uses the tipData passed to onConfirm, not a captured
                // value, so later tips shown in the same popup buy the right chapter.
                if (buyChapterTipPopup == null) {
                    buyChapterTipPopup = new BuyChapterTipPopupWindow(BookDetail2Activity.this);
                    buyChapterTipPopup.setBuyChapterListener(new BuyChapterTipPopupWindow.ChapterBuyListener() {
                        @Override
                        public void onConfirm(ChapterBuyTipData tipData, boolean autoBuyStatus) {
                            try {
                                // Buys the tip's chapter using the current content data. An
                                // exception here is only printed, and the popup gives no feedback.
                                getViewModel(ContentViewModel.class).buyChapter(tipData.chapter, getViewModel(ContentViewModel.class).getContentData().getValue(),
                                        tipData.filePath, tipData.chapterIndex);
                                // The auto-buy hint for this book id is stored as soon as
                                // buyChapter returns without throwing.
                                if (autoBuyStatus) {
                                    //保存自动购买的状态
                                    BuyHintStore.addHint(getBookId());
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }

                        @Override
                        public void onBatchSelected(String mulityPayKey, ChapterBuyTipData chapterBuyTipData) {
                            getViewModel(ContentViewModel.class).checkBuyState(mulityPayKey, chapterBuyTipData, null);
                        }
                    });
                }
                // Each new tip replaces the popup's data and shows it again.
                buyChapterTipPopup.setBuyTipData(tipData);
                buyChapterTipPopup.showPopup();
            }
        });

        getViewModel(ContentViewModel.class).getPageInfoData().observe(this, new Observer<ReadPage>() {
            @Override
            public void onChanged(ReadPage readPage) {
                onReadPageChanged(readPage);
            }

            public void onReadPageChanged(ReadPage readPage) {
                // A ready page ends the read flow: loading and the full-book popup close. The
                // activity then finishes if the finish flag is true, and otherwise opens the
                // reader on that page.
                dismissLoading();
                if (fullBookPopup != null)
                    fullBookPopup.dismiss();
                if (getIntent().getBooleanExtra(FINISH_AFTER_READ_EXTRA, false)) {
                    finish();
                } else {
                    TextViewerActivity.openChapter(BookDetail2Activity.this, readPage, false);
                }
            }
        });

        getViewModel(ContentViewModel.class).getWmlInfoData().observe(this, new Observer<ArrayList<ContentResponse.MulityWMLInfo>>() {
            @Override
            public void onChanged(ArrayList<ContentResponse.MulityWMLInfo> mulityWMLInfos) {
                onWmlInfoLoaded(mulityWMLInfos);
            }

            public void onWmlInfoLoaded(ArrayList<ContentResponse.MulityWMLInfo> mulityWMLInfos) {
                // Batch infos that arrive before the first buy tip are dropped, because the popup
                // does not exist yet.
                if (buyChapterTipPopup != null)
                    buyChapterTipPopup.setBatchInfos(mulityWMLInfos);
            }
        });

        bookViewModel.getCollectState().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isCollected) {
                onShelfStateChanged(isCollected);
            }

            public void onShelfStateChanged(Boolean isCollected) {
                // When the book is collected, the shelf button is dimmed to 0.45. onClick treats
                // any alpha other than 1 as already added and ignores the tap, so this alpha also
                // gates adding.
                addShelfIm.setAlpha(isCollected ? 0.45f : 1f);
                readNowTv.setText(isCollected ? getString(com.fenberen.pay.base.R.string.continue_read) : getString(com.fenberen.pay.base.R.string.read_now));
            }
        });

        getViewModel(ContentViewModel.class).getFullBookData().observe(this, new Observer<FullBookData>() {
            @Override
            public void onChanged(FullBookData fullBookData) {
                onFullBookLoaded(fullBookData);
            }

            public void onFullBookLoaded(FullBookData fullBookData) {
                showFullBookPopup(fullBookData);
            }
        });
        getViewModel(ContentViewModel.class).fetchPurchasedChapters(getBookId());
        bookViewModel.getChapterResult().observe(this, new Observer<Response_40079>() {
            @Override
            public void onChanged(Response_40079 response40079) {
                onBatchDataLoaded(response40079);
            }

            public void onBatchDataLoaded(Response_40079 response40079) {
                if (response40079 == null) {
                    return;
                }
                // Each response replaces the popup: the old one is dismissed, and a fresh one is
                // shown, filled and given its listener. Listeners therefore never carry over
                // between responses.
                if (batchBuyPop != null)
                    batchBuyPop.dismiss();
                batchBuyPop = new ChapterBatchBuyPop(BookDetail2Activity.this);
                batchBuyPop.showPopup();
                batchBuyPop.setBatchData(response40079);
                batchBuyPop.setListener(new ChapterBatchBuyPop.BuyActionListener() {
                    @Override
                    public void onCountChanged(int chaptersCount) {
                        // onBuyStateChanged applies the buy-state result to this popup's selected
                        // item.
                        getViewModel(BookDetailViewModel.class).loadBuyState(chaptersCount);
                    }

                    @Override
                    public void onBuy(int chaptersCount) {
                        // The loading shown here is dismissed in onDownloadPathChanged.
                        showLoadingIfNeeded();
                        getViewModel(BookDetailViewModel.class).loadDownloadItems(chaptersCount);
                    }

                    @Override
                    public void onRecharge() {
                        RechargeActivity.start(BookDetail2Activity.this);
                        // The popup is dropped on recharge, so a later batch response builds a new
                        // one.
                        if (batchBuyPop != null) {
                            batchBuyPop.dismiss();
                            batchBuyPop = null;
                        }
                    }

                    @Override
                    public void onAutoBuyChanged(int autoBuy) {
                        getViewModel(BookDetailViewModel.class).sendActionState(getBookId(), autoBuy);
                    }
                });
            }
        });

        bookViewModel.getBuyState().observe(this, new Observer<Response_40080>() {
            @Override
            public void onChanged(Response_40080 response40080) {
                onBuyStateChanged(response40080);
            }

            public void onBuyStateChanged(Response_40080 response40080) {
                // With no open popup, the buy state is discarded.
                if (batchBuyPop != null) {
                    batchBuyPop.updateSelectedItem(response40080);
                }
            }
        });
        bookViewModel.getDownloadPath().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String downloadPath) {
                onDownloadPathChanged(downloadPath);
            }

            public void onDownloadPathChanged(String downloadPath) {
                // A non-empty path clicks the read-now button programmatically, which runs the
                // normal read case in onClick, and then closes the batch popup. An empty or null
                // path only dismisses loading.
                dismissLoading();
                if (!TextUtils.isEmpty(downloadPath)) {
                    if (readNowTv != null)
                        readNowTv.performClick();
                    if (batchBuyPop != null)
                        batchBuyPop.dismiss();
                }
            }
        });

        getViewModel(ContentViewModel.class).getLoadingData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                onLoadingChanged(aBoolean);
            }

            public void onLoadingChanged(Boolean aBoolean) {
                // Only false dismisses loading. A true value has no effect here.
                if (!aBoolean) {
                    dismissLoading();
                }
            }
        });

        bookViewModel.getSimilarData().observe(this, new Observer<SimilarData>() {
            @Override
            public void onChanged(SimilarData data) {
                onSimilarLoaded(data);
            }

            public void onSimilarLoaded(SimilarData data) {
                // Refreshed similar books arrive here. The first set comes from book1.hobitList in
                // bindBookModule.
                bindSimilar(data);
            }
        });
    }

    private void bindBookModule(BookModule bookModule) {
        // A null module binds nothing. A null book skips all book fields, but the fans, VIP,
        // banner and reward sections are still bound from the module.
        if (bookModule != null) {
            // A count below 1 hides the count, the comment link and the list, and shows the empty
            // hint. The count text and adapter items are set either way.
            if (bookModule.commentCount < 1) {
                notComment.setVisibility(View.VISIBLE);
                commentCount.setVisibility(View.GONE);
                showbookComment.setVisibility(View.GONE);
                commentContentList.setVisibility(View.GONE);
            } else {
                notComment.setVisibility(View.GONE);
                commentCount.setVisibility(View.VISIBLE);
                showbookComment.setVisibility(View.VISIBLE);
                commentContentList.setVisibility(View.VISIBLE);
            }

            commentCount.setText(getString(com.fenberen.pay.base.R.string.comment_count, bookModule.commentCount));
            commentAdapter.setItems(bookModule.commentList);
            BookDetailData book1 = bookModule.book;
            if (book1 != null) {
                ImageLoaderHolder.getImageLoader().pullForImageView(book1.cover, R.drawable.default_book_cover, bookCover);
                bookName.setText(book1.name);
                author.setText(getString(com.fenberen.pay.base.R.string.book_detail_author, book1.author));
                introduce.setText(book1.introduce);
                classify.setText(getString(com.fenberen.pay.base.R.string.book_detail_type, book1.category));
                scoreTv.setText(book1.score);
                readNum.setText(book1.readNumStr);
                wordCount.setText(book1.wordCount);
                try {
                    // The score is parsed for the star bar. A null or non-numeric score throws and
                    // is caught, which leaves the rating as it was while scoreTv still shows the
                    // raw text.
                    rating.setRating(Float.valueOf(book1.score));
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                lastChapter.setText(book1.latestChapter);
                updateTime.setText(book1.update);
                // Measures the synopsis at screen width minus 13dp on each side to count its
                // lines. With DEFAULT_MAX_LINE at 3, a five-line synopsis keeps the arrow and gets
                // the toggle listener. Three lines or fewer hides the arrow.
                int maxWidth = getResources().getDisplayMetrics().widthPixels - DisplayUtils.dpToPx(13 * 2);
                StaticLayout staticLayout = new StaticLayout(book1.introduce, introduce.getPaint(),
                        maxWidth,
                        Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
                int lineCount = staticLayout.getLineCount();
                if (DEFAULT_MAX_LINE >= lineCount) {
                    //无需展开收起
                    extern.setVisibility(View.GONE);
                } else {
                    introduceGroup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            // Each tap flips the Boolean tag: false expands to unlimited lines,
                            // and true collapses back to DEFAULT_MAX_LINE. The arrow icon switches
                            // to match.
                            Object tag = extern.getTag();
                            if (tag instanceof Boolean) {
                                boolean tagBoolean = (Boolean) tag;
                                if (!tagBoolean) {
                                    introduce.setMaxLines(Integer.MAX_VALUE);
                                    extern.setImageResource(R.drawable.book_detail_extern2);
                                } else {
                                    introduce.setMaxLines(DEFAULT_MAX_LINE);
                                    extern.setImageResource(R.drawable.book_detail_extern);
                                }
                                extern.setTag(!tagBoolean);
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                }

                // Similar books first come from the book itself. refresh_tv later replaces them
                // through the similar-data observer.
                bindSimilar(book1.hobitList);
                peopleRate.setText(book1.peopleRate);
                //右侧分享
                if (!TextUtils.isEmpty(bookModule.book.bookShareLink)) {
                    // The listener and visibility are set only when a link exists. A later module
                    // without a link leaves an earlier share button as it was.
                    shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            ShareBuilder.from(BookDetail2Activity.this)
                                    .setType("text/plain")
                                    .setText(bookModule.book.bookShareLink)
                                    .build()
                                    .share();
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    shareButton.setVisibility(View.VISIBLE);
                }

                // The discount badge shows only when prompt is non-empty.
                batchDisView.setVisibility(TextUtils.isEmpty(book1.prompt) ? View.GONE : View.VISIBLE);
                batchDisView.setText(book1.prompt);

                //批量购买...
                if (book1.isMulti == 0) {
                    batchRow.setVisibility(View.GONE);
                } else {
                    batchRow.setVisibility(View.VISIBLE);
                    batchRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            // The module is read again at click time, so a reload after binding is
                            // used. isMulti 2 builds FullBookData from the book and requests
                            // content with it. isMulti 1 resolves a chapter in updateReadChapter.
                            // The click is reported for any loaded module.
                            BookModule bookModule = getViewModel(BookDetailViewModel.class).getBookModule().getValue();
                            if (bookModule != null) {
                                if (bookModule.book.isMulti == 2) {
                                    FullBookData fullBookData = new FullBookData();

                                    fullBookData.author = bookModule.book.author;
                                    fullBookData.BookId = String.valueOf(bookModule.book.bookId);
                                    fullBookData.bookName = bookModule.book.name;
                                    fullBookData.needCoin = String.valueOf(bookModule.book.fullPrice);
                                    fullBookData.cover = bookModule.book.cover;
                                    getViewModel(ContentViewModel.class).requestContent(String.valueOf(bookModule.book.bookId), fullBookData, true);
                                } else if (bookModule.book.isMulti == 1) {
                                    updateReadChapter(bookModule.book);
                                }
                                ReportUtils.report("click", "", "90010400");
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                }
            }

            //粉丝
            fansGroup.setVisibility(View.VISIBLE);
            // The group was made visible just above and is hidden again when there is no fans bar.
            FansBar fansBar = bookModule.fansBar;
            if (fansBar == null) {
                fansGroup.setVisibility(View.GONE);
            } else {
                List<FansRankResponse> fansRank = fansBar.topFansRank;
                // Fills up to three heads by rank. With two ranked fans, fans1 and fans2 show and
                // fans3 is hidden. A null rank list hides all three while the group stays visible.
                for (int i = 0; i < fanHeadViews.length; i++) {
                    UserHeadView uiv = fanHeadViews[i];
                    if (fansRank == null) {
                        uiv.setVisibility(View.GONE);
                    } else {
                        if (fansRank.size() > i) {
                            FansRankResponse fansRankResponse = fansRank.get(i);
                            uiv.setVisibility(View.VISIBLE);
                            uiv.setHeadUrl(fansRankResponse.headImg);
                            uiv.setBadgeUrl(false, fansRankResponse.headFrameImg);
                        } else {
                            //先显示3个
                            uiv.setVisibility(View.GONE);
                        }
                    }
                }
            }
            //立即打赏
            if (fansBar == null || TextUtils.isEmpty(fansBar.RewardUrl)) {
                rewardGroup.setVisibility(View.GONE);
            } else {
                // Taps go to onClick, whose reward_group case passes this URL tag to
                // handleNdAction.
                rewardGroup.setVisibility(View.VISIBLE);
                rewardGroup.setOnClickListener(this);
                rewardGroup.setTag(fansBar.RewardUrl);
            }

            //VIP 提示
            VipBanner vipBanner = bookModule.vipBanner;
            // Shown only for non-VIP users, and only when title, ndaction, subTitle and underTitle
            // are all non-empty. subTitle fills the button and underTitle fills the second line.
            if (vipBanner == null || vipBanner.isVip || TextUtils.isEmpty(vipBanner.title)
                    || TextUtils.isEmpty(vipBanner.ndaction) || TextUtils.isEmpty(vipBanner.subTitle)
                    || TextUtils.isEmpty(vipBanner.underTitle)
            ) {
                svipGroup.setVisibility(View.GONE);
            } else {
                svipGroup.setVisibility(View.VISIBLE);
                svipTitle.setText(vipBanner.title);
                svipSubTitle.setText(vipBanner.underTitle);
                svipBtnOpen.setText(vipBanner.subTitle);
                // The svip_group case in onClick runs this ndaction tag.
                svipGroup.setTag(vipBanner.ndaction);
            }

            //banner
            if (bookModule.adsbanner == null) {
                bannerGroup.setVisibility(View.GONE);
            } else {
                bannerGroup.setVisibility(View.VISIBLE);
                ImageLoaderHolder.getImageLoader().pullForImageView(bookModule.adsbanner.imgUrl, banner);
                // The banner_group case in onClick passes this jumpUrl tag to handleNdAction.
                bannerGroup.setTag(bookModule.adsbanner.jumpUrl);
            }

            BookReward rewardInfo = bookModule.bookReward;
            // When rewards are shown with a null or empty list, one placeholder item is built from
            // anInfo's head image and message, so the carousel always has a page.
            if (rewardInfo != null && rewardInfo.isShow) {
                addChapterRewardGroup.setTag(rewardInfo.ndaction);
                addChapterRewardGroup.setVisibility(View.VISIBLE);
                ArrayList<BookReward.RewardBookInfo> items = rewardInfo.rewardInfo;
                if (items == null) {
                    items = new ArrayList<>();
                }
                if (items.isEmpty()) {
                    BookReward.RewardBookInfo item = new BookReward.RewardBookInfo();
                    item.headImg = rewardInfo.anInfo.anHeadImg;
                    item.anMessage = rewardInfo.anInfo.message;
                    items.add(item);
                }
                rewardAdapter.setItems(items);
            } else {
                addChapterRewardGroup.setVisibility(View.GONE);
            }
        }
    }

    private TextView batchDisView;

    private View shareButton;
    private View batchRow;

    /**
     * Null data hides the section, and a null data.data keeps the holders' previous contents.
     * Otherwise holder i gets item i or null. With two items, the third and fourth tiles turn
     * INVISIBLE but keep their space. Items beyond four are ignored.
     */
    private void bindSimilar(SimilarData similarData) {
        if (similarData != null) {
            similarGroup.setVisibility(View.VISIBLE);
            similarTitle.setText(similarData.title);

            if (similarData.data != null) {
                for (int i = 0; i < similarHolders.length; i++) {
                    SimpleBookData simpleBookData = null;
                    if (similarData.data.size() > i) {
                        simpleBookData = similarData.data.get(i);
                    }
                    similarHolders[i].bind(simpleBookData);
                }
            }
        } else {
            similarGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Collapsed line limit for the synopsis. It is used both to decide whether the toggle is
     * needed and to collapse the text again.
     */
    private static final int DEFAULT_MAX_LINE = 3;

    private void showFullBookPopup(FullBookData fullBookData) {
        // Data, user info and listener are attached only on creation. Later calls with new data
        // just show the existing popup if it is hidden.
        if (fullBookPopup == null) {
            fullBookPopup = new FullBookPopupWindow(this);
            fullBookPopup.setBookData(fullBookData);
            fullBookPopup.setUserInfo(getViewModel(AccountViewModel.class).getUserCache().getValue());
            fullBookPopup.setListener(new FullBookPopupWindow.FullBookListener() {
                @Override
                public void onRecharge() {
                    RechargeActivity.start(BookDetail2Activity.this);
                }

                @Override
                public void onBuy(FullBookData fullBookData) {
                    // A successful purchase downloads the chapter and index carried by the
                    // returned data. A failure only shows a toast.
                    getViewModel(ContentViewModel.class).buyFullBook(fullBookData, new ContentViewModel.BuyCallback() {
                        @Override
                        public void onSuccess(FullBookData fullBookData) {
                            getViewModel(ContentViewModel.class).downloadChapter(fullBookData.chapter, fullBookData.chapterIndex);
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            ToastUtils.showShortText(errorMsg);
                        }
                    });
                }
            });
        }
        if (!fullBookPopup.isShowing()) fullBookPopup.showPopup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BookDetailViewModel bookViewModel = getViewModel(BookDetailViewModel.class);
        // Re-queried on every resume, so returning from another screen refreshes the shelf button
        // and read text.
        bookViewModel.loadCollectState();
    }

    @OnClick({
            R.id.add_shelf_im,//收藏
            R.id.show_book_comment,
            R.id.read_now_tv,

            com.fenberen.pay.base.R.id.content,
            R.id.reward_group,
            R.id.fans_group,
            R.id.svip_group,
            R.id.banner_group,
            R.id.refresh_tv,
            R.id.last_chapter,
            R.id.update_time,

            R.id.to_comment,
    })
    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Every tap is ignored until the first BookModule exists. Each exit path, early returns
        // included, calls trackViewOnClick exactly once.
        if (getViewModel(BookDetailViewModel.class).getBookModule().getValue() == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        BookDetailData bookDetailData = getViewModel(BookDetailViewModel.class).getBookModule().getValue().book;

        switch (v.getId()) {
            case R.id.add_shelf_im: {
                // A dimmed button means the book is already collected, so the tap only tracks and
                // returns.
                if (v.getAlpha() != 1) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                ReportUtils.report("click", "20000000", "90010300", getBookId());
                BookDetailViewModel bookViewModel = getViewModel(BookDetailViewModel.class);
                // Success shows a centered custom toast view, and failure shows the error text.
                bookViewModel.toggleCollect(getBookId(), new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        View addSuccess = View.inflate(BookDetail2Activity.this, R.layout.add_book_shelf_layout, null);
                        ToastUtils.showViewCentered(addSuccess);
                    }

                    @Override
                    public void onFailed(String errorMsg) {
                        ToastUtils.showShortText(errorMsg);
                    }
                });
            }
            break;
            case com.fenberen.pay.base.R.id.content: {
                // Opens the catalogue at the saved progress, or at 0 with no record: in the drawer
                // if it has been created, otherwise in ContentReadActivity. setResult runs
                // immediately, before the cache callback.
                String bookId = String.valueOf(bookDetailData.bookId);
                //读取本地阅读进度，目录已创建则打开目录，否则跳转目录页
                BookCache.getInstance().loadEntry(bookId, new Callback<ReadEntry>() {

                    @Override
                    public void onResult(ReadEntry readEntry) {
                        boolean drawerCreated = readerLayout.isDrawerCreated();
                        if (drawerCreated) {
                            readerLayout.openDrawer();
                            chapterController.selectChapter(null != readEntry ? readEntry.progress : 0);
                        } else {
                            ContentReadActivity.start(BookDetail2Activity.this, null == readEntry ? 0 : readEntry.progress, bookId, bookDetailData.name, bookDetailData.author, bookDetailData.cover);
                        }
                    }
                });
                setResult(RESULT_OK);
                break;
            }
            case R.id.fans_group: {
                FansRankActivity.start(this, String.valueOf(bookDetailData.bookId));
                break;
            }
            case R.id.last_chapter:
            case R.id.update_time: {
                String bookId = String.valueOf(bookDetailData.bookId);
                // latestChapterIndex is narrowed to int. Both the last-chapter and update-time
                // taps use the same drawer-or-activity choice as the catalogue.
                int chapterId = (int) bookDetailData.latestChapterIndex;
                boolean drawerCreated = readerLayout.isDrawerCreated();
                if (drawerCreated) {
                    readerLayout.openDrawer();
                    chapterController.selectChapter(chapterId);
                } else {
                    ContentReadActivity.start(BookDetail2Activity.this, chapterId, bookId, bookDetailData.name, bookDetailData.author, bookDetailData.cover);
                }
                break;
            }
            case R.id.read_now_tv: {
                showLoadingIfNeeded();
                if (bookDetailData != null) {
                    ReportUtils.report("click", String.valueOf(bookDetailData.bookId), "90010200");
                    BookCache.getInstance().loadEntry(String.valueOf(bookDetailData.bookId), new Callback<ReadEntry>() {

                        @Override
                        public void onResult(ReadEntry readEntry) {
                            //开启性能监控
                            MonitorManager.markReadStart();
                            ContentViewModel contentViewModel = getViewModel(ContentViewModel.class);
                            // Saved progress wins, and with no record the book's index is used.
                            // onChaptersLoaded later reads this position back.
                            contentViewModel.setChapterPosition(null != readEntry ? readEntry.progress : (int) bookDetailData.index);
                            contentViewModel.loadBookNow(String.valueOf(bookDetailData.bookId));
                        }
                    });
                }
                setResult(RESULT_OK);
                break;
            }
            case R.id.refresh_tv:
                // New results come back through the similar-data observer into bindSimilar.
                getViewModel(BookDetailViewModel.class).loadSimilarBooks();
                break;
            case R.id.show_book_comment: {
                BookCommentActivity.start(this, String.valueOf(bookDetailData.bookId));
                break;
            }
            case R.id.svip_group: {
                if (v.getTag() instanceof String) {
                    String tag = (String) v.getTag();
                    // Runs the VIP action. A reply message with what equal to 10000 reloads the
                    // book detail, so the page rebinds.
                    handleNdActionWithCallback(tag, new NdActionHandler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.what == 10000) {
                                svipOpened = true;
                                getViewModel(BookDetailViewModel.class).loadBookDetail(getBookId());
                            }
                        }
                    });
                }
                break;
            }
            case R.id.banner_group:
            // add_chapter_group shares this path, and its String tag is handed to handleNdAction.
            case R.id.add_chapter_group: {
                if (v.getTag() instanceof String) {
                    String tag = (String) v.getTag();
                    updateReadChapterTag(tag);
                }
                break;
            }
            case R.id.reward_group: {
                if (v.getTag() instanceof String) {
                    String tag = (String) v.getTag();
                    updateReadChapterTag(tag);
                }
                break;
            }
            case R.id.to_comment: {
                // Users who first have to bind a phone are redirected, and the comment screen is
                // not opened.
                if (RealNameGuard.redirectToBindPhone(this)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                CommentActivity.startBookComment(this, getBookId());
                break;
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Takes the chapter id from the cached read entry's bookCover field when it is non-empty,
     * otherwise from the book's chapterId, with "0" as the last fallback. It then loads that
     * chapter for the book.
     */
    private void updateReadChapter(BookDetailData bookDetailData) {
        if (bookDetailData != null) {
            //有阅读记录以记录为准，否则使用后台给的章节
            BookCache.getInstance().loadEntry(String.valueOf(bookDetailData.bookId), new Callback<ReadEntry>() {
                @Override
                public void onResult(ReadEntry readEntry) {
                    String chapterId = "";
                    if (null != readEntry) {
                        chapterId = readEntry.bookCover;
                    }
                    // 如果没有阅读记录，使用后台给的chapternum
                    if (TextUtils.isEmpty(chapterId)) {
                        chapterId = String.valueOf(bookDetailData.chapterId);
                    }
                    chapterId = TextUtils.isEmpty(chapterId) ? "0" : chapterId;
                    getViewModel(BookDetailViewModel.class).loadChapter(bookDetailData.bookId, chapterId);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the detail only when BookCommentActivity returns OK under its own request code,
        // so comment data refreshes.
        if (requestCode == BookCommentActivity.requestCode && resultCode == RESULT_OK) {
            getViewModel(BookDetailViewModel.class).loadBookDetail(getBookId());
        }
    }

    @Override
    protected void onNetErrorRetry() {
        showLoadingIfNeeded();
        // Shows loading again and repeats the same detail request as initViews.
        getViewModel(BookDetailViewModel.class).loadBookDetail(getBookId());
    }

    public static void start(Activity context, String bookId) {
        Intent intent = new Intent(context, BookDetail2Activity.class);
        intent.putExtra(BOOK_ID_EXTRA, bookId);
        context.startActivity(intent);
    }

    public static void startForResult(Activity context, String bookId, int requestCode) {
        Intent intent = new Intent(context, BookDetail2Activity.class);
        intent.putExtra(BOOK_ID_EXTRA, bookId);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * With finish true, onReadPageChanged closes this page instead of opening the reader.
     */
    public static void startWithFinishFlag(Activity context, String bookId, boolean finish) {
        Intent intent = new Intent(context, BookDetail2Activity.class);
        intent.putExtra(BOOK_ID_EXTRA, bookId);
        intent.putExtra(FINISH_AFTER_READ_EXTRA, finish);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Both helpers are released before super.onDestroy, and each is null-checked in case
        // creation stopped early.
        if (null != chapterController) {
            chapterController.release();
        }
        if (null != readerLayout) {
            readerLayout.release();
        }
        super.onDestroy();
    }

    @Override
    protected boolean shouldCheckNetwork() {
        return true;
    }

    @Override
    public int getLayoutId() {
        // Returns 0 because the layout is inflated in createContentView, not from a resource id.
        return 0;
    }

    /**
     * One similar-book tile. ButterKnife binds its image and title, and bind shows or hides the
     * tile.
     */
    public static class SimilarHolder {

        View itemView;

        @BindView(R.id.img)
        RoundedImageView imageView;
        @BindView(R.id.book_name)
        TextView bookName;

        public SimilarHolder(View itemView) {
            // Binding fills imageView and bookName first, so the posted task below can use them.
            ButterKnife.bind(this, itemView);
            this.itemView = itemView;
            // Posted to the view's queue so it runs later, once a layout pass has usually measured
            // it. The height follows a 70:94 ratio from the width, so 140px wide gives 188px tall.
            // A width of 0 leaves the height alone, and any exception is swallowed.
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        int imWidth = imageView.getMeasuredWidth();
                        if (imWidth > 0) {
                            //按照比例重新计算高度
                            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                            layoutParams.height = (int) ((imWidth / 70.f) * 94);
                            imageView.requestLayout();
                        }
                    } catch (Throwable throwable) {
                    }
                }
            });
        }

        public void bind(SimpleBookData simpleBookData) {
            if (simpleBookData != null) {
                // The tag carries the book id for the click listener in setupSimilarViews. Null
                // data makes the tile INVISIBLE but keeps its old tag.
                itemView.setTag(simpleBookData.bookId);
                bookName.setText(simpleBookData.name);
                ImageLoaderHolder.getImageLoader().pullForImageView(simpleBookData.cover, R.drawable.default_book_cover, imageView);
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
