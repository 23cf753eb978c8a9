package com.tormelin.bookread.text;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.lifecycle.Observer;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.bookread.R;
import com.tormelin.bookread.book.Book;
import com.tormelin.bookread.common.BrightnessRegulator;
import com.tormelin.bookread.common.ScrollSpeedPanel;
import com.tormelin.bookread.common.StatusBarTrusteer;
import com.tormelin.bookread.listen.ListenController;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.html.BookSource;
import com.tormelin.bookread.note.NoteRequests;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.localviewcache.LocalViewCacheStore;
import com.tormelin.bookread.text.readfile.ChapterPage;
import com.tormelin.bookread.text.readfile.ChapterSource;
import com.tormelin.bookread.text.readfile.ScorePage;
import com.tormelin.bookread.text.scorechapter.Response9085Data;
import com.tormelin.bookread.text.textpanel.BatteryMonitor;
import com.tormelin.bookread.text.textpanel.MessageState;
import com.tormelin.bookread.text.textpanel.PageLayout;
import com.tormelin.bookread.text.textpanel.ReadHeaderPainter;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.util.UiUtils;
import com.tormelin.bookread.buy.ChapterBuyViewModel;
import com.tormelin.bookread.parsing.viewmodel.ReaderViewModelFactory;
import com.tormelin.chapter.model.ChapterItem;
import com.tormelin.chapter.model.ChapterList;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.commonlib.commonInterface.Chooser;
import com.tormelin.commonlib.commonInterface.CommonInterfaceManager;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.db.cache.BookCache;
import com.tormelin.commonlib.db.entry.ReadEntry;
import com.tormelin.content.popupwindow.BuyChapterTipPopupWindow;
import com.tormelin.content.popupwindow.FullBookPopupWindow;
import com.gyf.immersionbar.ImmersionBar;

import java.io.File;
import java.io.FileFilter;
import java.util.HashSet;

public class TextViewerActivity extends ViewerActivity {

    public static final String LISTEN_BOOK_KEY = "listen_book";
    public static final int MSG_ROLL_STOP = 3;
    public static final int ACTION_JUMP_TOP = 5;
    public static final int INVALID_INDEX = -2;
    public static final int MODE_HORIZONTAL = 3;
    public static final int REQUEST_CODE_LOGIN = 1111;
    public static final int NO_POSITION = -1001;
    public boolean autoScrolling;
    public int autoPlayMode;
    public int displayMode = 0;
    public long lastPageTurnTime;
    public boolean autoScroll = false;
    public TextView[] pageViews = new TextView[4];
    boolean enabled = true;
    ReadSettings settings;
    BuyChapterTipPopupWindow buyChapterPopup;
    private FrameLayout contentFrame;
    private Handler initFinishHandler;
    private StatusBarTrusteer mStatusViewHelper;
    private StatePanelView statePanel;
    private BatteryMonitor mTextPanelHelper;
    private HashSet<Integer> chapterIdSet = new HashSet<>();
    private ReaderViewModelFactory bookLoader;
    private int mInitIndex;
    private BrightnessRegulator brightnessHelper;
    private ScrollSpeedPanel autoScrollController;
    private ListenController ttsPlayer = null;
    NavigationBar navigationBar;
    FullBookPopupWindow fullBookPopup;
    TextViewerHelper viewerHelper;
    BookChapterController chapterController;
    private BookSource currentReader = null;
    private BookSource previousReader = null;
    private Handler drawFinishHandler;
    private Handler historyHandler;
    private Handler toolControlHandler;
    private TextDraw textDraw = null;
    private int chapterIndex2 = 0;
    private long readLocation = 0;
    private View bottomMenuView = null;
    private View mMainMenu = null;
    private Button searchButton = null;
    private boolean searching = false;
    private String searchKeyword = null;
    private int mSearchIndex = 0;
    private boolean mSearchActive = false;
    private Bundle bundleState = null;
    private Bundle bundleExtras = null;
    private HashSet<String> pendingChapterIds = new HashSet<>();
    private Boolean chapterSwitchPending = false;
    private MessageState mPendingMessageHolder = null;
    private boolean autoPlaying = false;
    private boolean stateRestored = false;
    Handler uiHandler;
    private Handler adjustScrollHandler;
    private BrightnessRegulator.BrightnessListener brightnessListener;
    private StatusBarTrusteer.ViewVisibilityListener mPageSwitchListener;
    private ScrollSpeedPanel.PanelListener mRollingListener;
    public static Bundle autoScrollBundle = null;
    protected boolean isFlipping;
    protected int cleanupMode;

    /**
     * isLightTheme selects a white navigation bar and otherwise a black one.
     */
    private void applyNavigationBarColor() {
        boolean night = ReadSettings.getInstance().isLightTheme();
        int color = night ? R.color.white : R.color.black;
        ImmersionBar.with(this)
                .navigationBarColor(color)
                .init();
    }

    private void loadResponseData() {
        ChapterApi.fetchChapterScore(pendingPath, pendingSelection,
                new ChapterApi.ScoreCallback() {
                    @Override
                    public void onScoreLoaded(Response9085Data data) {
                        applyResponseData(data);
                    }
                });
    }

    private void applyResponseData(Response9085Data data) {
        if (textDraw != null) {
            textDraw.updateNoteContent(data, pendingSelection);
        }
    }

    private void registerBookInterface() {
        Chooser chooser = new Chooser();
        chooser.owner = this;
        chooser.param = pendingPath;
        CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10007, chooser);
    }

    private void registerUserInfoInterface() {
        Chooser chooser = new Chooser();
        chooser.owner = this;
        chooser.param = new Observer<UserInfoData>() {
            @Override
            public void onChanged(UserInfoData value) {
                updateUserInfo(value);
            }

            public void updateUserInfo(UserInfoData value) {
                if (fullBookPopup != null) {
                    fullBookPopup.setUserInfo(value);
                }
            }
        };
        CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10005, chooser);
    }

    private void registerPlaybackInterface() {
        Chooser chooser = new Chooser();
        chooser.owner = this;
        CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10004, chooser);
    }

    /**
     * Modes 0, 1 and 2 map to portrait, landscape and unspecified orientation and set isFlipping.
     * Any other value leaves the orientation unchanged with isFlipping false, yet is still stored
     * in the settings. Always returns false.
     */
    protected boolean acquirePower() {
        isFlipping = false;
        switch (cleanupMode) {
            case 0:
                setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                isFlipping = true;
                break;
            case 1:
                setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                isFlipping = true;
                break;
            case 2:
                setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                isFlipping = true;
                break;
        }
        ReadSettings.getInstance().setOrientation(cleanupMode);
        return false;
    }

    /**
     * Records the current chapter index; the set ignores repeats.
     */
    void releasePower() {
        int chapterIndex = this.chapterIndex;
        chapterIdSet.add(chapterIndex);
    }

    /**
     * Fills the book id from the intent only when none is set and the extra is not empty, so an
     * existing id is never overwritten.
     */
    private void ensureBookId() {
        if (pendingPath == null) {
            Intent intent = getIntent();
            String bookId = intent.getStringExtra("bookId");
            if (!TextUtils.isEmpty(bookId)) {
                pendingPath = bookId;
            }
        }
    }

    /**
     * Registration here is paired with unregistration in onStop, so the monitor only receives
     * updates while the activity is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mTextPanelHelper != null) {
            mTextPanelHelper.register();
        }
        autoScroll = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mTextPanelHelper != null) {
            mTextPanelHelper.unregister();
        }
        autoScroll = false;
    }

    private boolean isMenuVisible() {
        return mMainMenu != null && mMainMenu.getVisibility() == View.VISIBLE;
    }

    private boolean isMenuHidden() {
        return mMainMenu == null || mMainMenu.getVisibility() != View.VISIBLE;
    }

    /**
     * Each helper is released and then nulled so that a later restoreState builds new ones. A
     * failure while detaching the draw view is printed, and the reference is still cleared.
     */
    private void releaseReaderResources() {
        if (textDraw != null) {
            try {
                textDraw.release();
                textDraw.clearAllCaches();
                RelativeLayout parent = (RelativeLayout) findViewById(R.id.textbrowseview);
                parent.removeView(textDraw);
            } catch (Exception e) {
                e.printStackTrace();
            }
            textDraw = null;
        }

        if (currentReader != null) {
            currentReader.reset();
            currentReader = null;
        }

        if (previousReader != null) {
            previousReader.reset();
            previousReader = null;
        }

        if (ttsPlayer != null) {
            ttsPlayer.release(false);
            ttsPlayer = null;
        }

        cancelPlaybackNotification();

        if (autoScrollController != null) {
            autoScrollController.release();
            autoScrollController = null;
        }

        if (brightnessHelper != null) {
            brightnessHelper.release();
            brightnessHelper = null;
        }

        if (mStatusViewHelper != null) {
            mStatusViewHelper.release();
            mStatusViewHelper = null;
        }

        if (isMenuVisible()) {
            hideSearchPanel();
        }

        autoScrollBundle = null;
        bundleState = null;
        bundleExtras = null;
        mPendingMessageHolder = null;

        unbindPlaybackService();

        // Message 4 is removed so a queued one cannot run against the resources released above.
        if (messageHandler != null) {
            messageHandler.removeMessages(4);
        }

        System.gc();
    }

    /**
     * An empty id or "0" means no book id, so the cache is keyed by the file path instead.
     */
    private void clearLocalViewCache() {
        if (TextUtils.isEmpty(pendingPath) || "0".equals(pendingPath)) {
            LocalViewCacheStore.delete(filePath);
        } else {
            LocalViewCacheStore.delete(pendingPath);
        }
    }

    @Override
    public void restoreState(Bundle savedInstanceState, Intent intent) {
        if (textDraw != null) {
            textDraw.refreshNoteHighlights();
        }

        // Teardown runs before super.restoreState so the previous TextDraw, readers and player are
        // gone before the base class reads the new intent and state.
        releaseReaderResources();

        super.restoreState(savedInstanceState, intent);

        chapterSwitchPending = false;

        int initialIndex = chapterIndex = getIntent().getExtras().getInt("chapterIndex");

        updateScreenSize();

        // TextDraw is built fresh on every restore, after the old one was torn down above, so the
        // handlers must be attached again here; the old view no longer receives them.
        textDraw = new TextDraw(TextViewerActivity.this, filePath, null, null, initialIndex,
                chapterName, getChapterTitle2());
        textDraw.setEmptyView(true);
        textDraw.setHistoryHandler(historyHandler);
        textDraw.setDrawFinishHandler(drawFinishHandler);
        textDraw.setToolControlHandler(toolControlHandler);
        textDraw.setinitFinishHandler(initFinishHandler);
        textDraw.setAdjustScrollHandler(adjustScrollHandler);

        addTextDrawToLayout();

        addStatePanel();
        addStateBanner();

        if (extras.getBoolean("ro", false)
                || (sourceFrom != null && (sourceFrom.equals("chapteractivity")
                || sourceFrom.equals("online")))) {
            chapterIndex = extras.getInt("chapterIndex");
            lastPageText = extras.getString("siteID");
            pendingPath = extras.getString("bookID");
            ensureBookId();
            applyPower();
            readingMode = extras.getInt("siteFlag");
        }

        clearTextDrawSelection();

        // Without a site id from the intent, it is read from an "info" file beside the book file;
        // for example "/books/a/1.txt" gives "/books/a/info".
        if (lastPageText == null) {
            String strbookInfo = filePath.substring(0, filePath.lastIndexOf('/') + 1) + "info";
            File filebookInfo = new File(strbookInfo);
            Book book = Book.readFromFile(filebookInfo);
            if (book != null) {
                lastPageText = book.getSiteId();
            }
        }

        // Books opened from the archive browser or history take the chapter index from the extras
        // even when the earlier branch did not.
        if (sourceFrom != null && (sourceFrom.equals("RARBrowser") || sourceFrom.equals("history"))) {
            chapterIndex = extras.getInt("chapterIndex");
        }
        lastPosition = chapterIndex;
        // The observer is registered both directly and from the retry callback, because a retry
        // needs a new one-shot observer after the previous one has removed itself.
        ChapterBuyViewModel viewModel = getViewModel(ChapterBuyViewModel.class, bookLoader);
        viewModel.loadChapterPage(lastPosition, new ChapterBuyViewModel.RetryCallback() {
            @Override
            public void onRetry() {
                observeChapterData(viewModel);
            }
        });
        observeChapterData(viewModel);

        releasePower();
        if (autoScrollBundle != null) {
            // A saved auto-scroll state applies only to the same book and chapter. It is dropped
            // when the stored path differs from the intent's "absolutePath", when the stored
            // chapter name differs, or when the index differs. A missing index reads as -100,
            // which never equals a real chapter index, so a bundle without one is always dropped.
            String statePath = autoScrollBundle.getString("statePath");
            int stateChapterIndex = autoScrollBundle.getInt("stateChapterIndex", -100);
            String stateChapterName = autoScrollBundle.getString("stateChapterName");
            if ((!TextUtils.isEmpty(statePath) && !statePath.equals(
                    getIntent().getStringExtra("absolutePath")))
                    ||
                    (!TextUtils.isEmpty(stateChapterName) && !stateChapterName.equals(chapterName))
                    ||
                    stateChapterIndex != chapterIndex) {
                autoScrollBundle = null;
            }
        }

        displayMode = getIntent().getIntExtra("key_jump_state", 0);

        try {
            if (mStatusViewHelper == null) {
                mStatusViewHelper = StatusBarTrusteer.create(TextViewerActivity.this);
                mStatusViewHelper.setVisibilityListener(mPageSwitchListener);
                mStatusViewHelper.setViews(
                        new View[]{
                                bottomMenuView,
                        });
            }
            if (brightnessHelper == null) {
                brightnessHelper = BrightnessRegulator.create(TextViewerActivity.this,
                        contentFrame);
                brightnessHelper.setListener(brightnessListener);
            }
            if (autoScrollController == null) {
                autoScrollController = ScrollSpeedPanel.create(TextViewerActivity.this,
                        contentFrame);
                autoScrollController.setListener(mRollingListener);
            }
        } catch (Throwable ex) {
            Logger.error(ex);
        }

        // A fresh launch takes the flag from the intent; a recreated activity takes it from the
        // saved state, so a restore does not replay the launch request.
        autoScrolling = savedInstanceState == null ?
                getIntent().getBooleanExtra("key_auto_scroll", false) :
                savedInstanceState.getBoolean("key_auto_scroll");
        // Auto play is honoured only on a fresh launch with no carried-over auto-scroll state;
        // otherwise it is forced to 0. Mode 2 also uncovers the black overlay layout.
        if (savedInstanceState == null && autoScrollBundle == null) {
            autoPlayMode = getIntent().getIntExtra("key_auto_playbook", 0);
            if (autoPlayMode == 2) {
                findViewById(R.id.layout_black).setVisibility(View.VISIBLE);
            }
        } else {
            autoPlayMode = 0;
        }

        if (autoPlayMode != 0) {
            autoPlaying = true;
        } else {
            autoPlaying = false;
        }

        if (!stateRestored) {
            saveReadingState();
        }

        updateMenuVisibility();
    }

    /**
     * One-shot observer. It removes itself after the first chapter list arrives, then starts
     * chapter downloads from lastPosition and runs applyPower so the chapter id can be resolved
     * from the list.
     */
    private void observeChapterData(ChapterBuyViewModel bookBuyViewModel) {
        bookBuyViewModel.geChapterCache().observe(this, new Observer<ChapterList>() {

            @Override
            public void onChanged(ChapterList chapterItemList) {
                ChapterBuyViewModel viewModel = getViewModel(ChapterBuyViewModel.class,
                        bookLoader);

                viewModel.downloadChapters(lastPosition);

                viewModel.geChapterCache().removeObserver(this);
                applyPower();
            }
        });
    }

    @Override
    protected void applyPower() {
        try {
            if (chapterController != null) {
                chapterController.selectChapter(chapterIndex);
            }

            // pendingSelection stays as it was when the list is not loaded yet or has no item at
            // chapterIndex; the requests below then use the older id or are skipped when it is
            // empty.
            ChapterBuyViewModel viewModel = getViewModel(ChapterBuyViewModel.class, bookLoader);
            ChapterList chapterList = (ChapterList) viewModel.geChapterCache().getValue();
            if (chapterList != null) {
                ChapterItem item = chapterList.findChapterByIndex(chapterIndex);
                if (item != null) {
                    pendingSelection = item.chapterInfo.id;
                    pendingChapterIds.add("" + chapterIndex);
                }
            }

            // 请求笔记和书评数据
            if (!TextUtils.isEmpty(pendingSelection)) {

                // The id is pushed into the reader only when it still shows the same chapter, so a
                // late call cannot label a different chapter.
                if (currentReader instanceof ChapterSource) {
                    ChapterSource source = (ChapterSource) currentReader;
                    if (source.getChapterInfo().chapterIndex == chapterIndex) {
                        source.setChapterId(pendingSelection);
                    }
                }

                // Chapters under the preview directory skip the score and note requests.
                if (!PreviewFileHelper.isInPreviewDir(realPath)) {
                    loadResponseData();
                    NoteRequests.loadChapterNotes(pendingPath, pendingSelection,
                            new NoteRequests.DoneCallback() {
                                @Override
                                public void onDone() {
                                    // The callback can arrive after teardown has nulled textDraw,
                                    // so it is checked both before posting and again on the UI
                                    // thread.
                                    if (textDraw != null) {
                                        textDraw.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (textDraw != null) {
                                                    textDraw.refreshPages2();
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateChapterIds() {
        try {
            ChapterBuyViewModel viewModel = getViewModel(ChapterBuyViewModel.class, bookLoader);
            ChapterList chapterList = (ChapterList) viewModel.geChapterCache().getValue();
            if (chapterList != null) {
                ChapterItem item = chapterList.findChapterByIndex(chapterIndex);
                if (item != null) {
                    pendingSelection = item.chapterInfo.id;
                    pendingTitle = item.chapterInfo.name;
                    pendingChapterIds.add("" + chapterIndex);
                }
            }
        } catch (Throwable el) {
            el.printStackTrace();
        }
    }

    /**
     * The chapter id and title are refreshed from the chapter list first so the saved entry
     * matches chapterIndex.
     */
    protected void saveReadingState() {
        updateChapterIds();

        ReadEntry historyItem = new ReadEntry();
        historyItem.key = pendingPath;

        // The real chapter path wins; the draw view's file path is used only when no real path is
        // set.
        if (!TextUtils.isEmpty(realPath)) {
            historyItem.bookAuthor = realPath;
        } else if (textDraw != null) {
            historyItem.bookAuthor = textDraw.getFilePath();
        }

        if (textDraw != null) {
            historyItem.updateTime = textDraw.getActualOffset();
        }

        historyItem.progress = chapterIndex;
        historyItem.bookCover = pendingSelection;// 章节cid
        historyItem.bookName = pendingTitle;

        try {
            PageLayout pageLayout =
                    textDraw == null ? null : textDraw.getCurrentPage();
            // A page counts as the chapter end when its content stops above the bottom limit, or
            // when its last paragraph is the score page. Any failure leaves isEnd at its default
            // and the entry is still saved.
            if (pageLayout != null && pageLayout.getParagraphs() != null
                    && pageLayout.getParagraphs().size() > 0) {
                float y = pageLayout.getContentBottom();
                float b = pageLayout.getBottomLimit();

                ChapterPage chapterPage = pageLayout.getParagraphs()
                        .get(pageLayout.getParagraphs().size() - 1);
                historyItem.isEnd = y < b || chapterPage instanceof ScorePage;
            }
        } catch (Throwable el) {
            // ignored
        }

        BookCache.getInstance().saveEntry(historyItem);
    }

    /**
     * The extension is taken from the last dot, lowercased and including the dot; for example
     * "a/Ch1.TXT" gives ".txt". A path without a dot keeps the previous extension.
     */
    public void onChapterPathChanged(String realChapterPath, int chapterIndex) {
        this.fallbackPath = realChapterPath;

        if (!TextUtils.isEmpty(realChapterPath)) {
            int endPoint = realChapterPath.lastIndexOf('.');
            fileExtension = endPoint >= 0 ? realChapterPath.toLowerCase().substring(endPoint) :
                    this.fileExtension;
        }

        messageHandler.sendEmptyMessage(5);

        if (textDraw != null) {
            textDraw.resetChapterSwitch();
        }

        // Clears a pending wait so the view stops showing its loading state once the new chapter
        // path is known.
        if (textDraw != null && textDraw.isWaiting()) {
            textDraw.setWaiting(false);
        }
    }

    private void refreshChapterTitle() {
        String prompt = "";
        int mode = displayMode;
        String returnMsg = extras.getString("returnMsg");
        if (!TextUtils.isEmpty(returnMsg)) {
            if (prompt.length() != 0) {
                prompt = prompt + "\n";
            }
            prompt = prompt + returnMsg;
            ToastUtils.showLongText(prompt);
            extras.remove("returnMsg");
        }

        if (textDraw != null) {
            textDraw.setChapterTitle(getChapterDisplayName());
        }

        ReadHeaderPainter.getInstance().setChapterName(getChapterDisplayName());
        ReadHeaderPainter.getInstance().setBookName(getBookFileName());
    }

    /**
     * Falls back to the state panel's name when chapterName is empty. A ".txt" or ".zip" suffix is
     * cut in any letter case, e.g. "Intro.TXT" becomes "Intro", before leading digits are stripped
     * and the text is converted.
     */
    private String getChapterDisplayName() {
        // 章节名称
        String name = chapterName;
        if (TextUtils.isEmpty(name)) {
            name = statePanel.getChapterName();
        }
        if (name.lastIndexOf('.') != -1) {
            String lowercase = name.toLowerCase();
            if (lowercase.endsWith(".txt") || lowercase.endsWith(".zip")) {
                name = name.substring(0, name.lastIndexOf('.'));
            }
        }

        name = UiUtils.stripLeadingDigits(name.trim());

        return UiUtils.convertText(name);
    }

    /**
     * Display mode 1 reads the horizontal page getters, mode 0 the vertical ones, and any other
     * mode the stored readLocation and chapterIndex2. Null is returned until both the draw view
     * and the state panel exist.
     */
    @Override
    protected ChapterEntry createChapterEntry() {
        long location;
        if (textDraw != null && statePanel != null) {
            switch (settings.getDisplayMode()) {
                case 1:
                    location = textDraw.getShowLocation_h();
                    return new ChapterEntry(textDraw.getHeadString_h(), location,
                            statePanel.getPercent(), textDraw.getIndex_h(),
                            textDraw.getReadChapterInfoLR());
                case 0:
                    location = textDraw.getReadLocation();
                    return new ChapterEntry(textDraw.getHeadString(), location,
                            statePanel.getPercent(), textDraw.getIndex(),
                            textDraw.getReadChapterInfoUD());
                default:
                    return new ChapterEntry(textDraw.getHeadString(), readLocation,
                            statePanel.getPercent(), chapterIndex2,
                            textDraw.getReadChapterInfoLR());
            }
        }
        return null;
    }

    @Override
    protected void onCustomMessage(int what, Object param, Bundle data) {
        switch (what) {
            case 4:
                if (param != null) {
                    if (!TextUtils.isEmpty(realPath)) {
                        File file = new File(realPath);
                        if (file.exists()) {
                            break;
                        }
                    }

                    Integer integer = (Integer) param;
                    if (isChapterSwitchState(integer)) {
                        break;
                    }

                    if (integer != 1) {
                        if (textDraw != null) {
                            if (chapterSwitchPending) {
                                break;
                            }
                        }
                    }
                }
                break;
            case 100005:
                try {
                    openSingleChapter();
                } catch (Exception e) {
                    Logger.error(e);
                }
                break;
            case 100016:
                try {
                    openTextChapter();
                } catch (Exception e2) {
                    Logger.error(e2);
                }
                break;
            case 100001:
                refreshTextView();
                break;
            // A null keyword means the search was cancelled meanwhile, so the result is dropped
            // and the page does not move.
            case 100002: {
                long location = data.getLong("location");
                int ajustMode = data.getInt("index");
                if (searchKeyword == null) {
                    searching = false;
                    break;
                }
                textDraw.setKeywords(searchKeyword);
                textDraw.loadPosition(location, ajustMode, true, false);
                refreshTextView();
                textDraw.setWaiting(false);
                searching = false;
                searchButton.setEnabled(true);
                break;
            }
            // A search that had already found something reports reaching the end; one that found
            // nothing reports no match.
            case 100003:
                if (textDraw != null) {
                    textDraw.setWaiting(false);
                }
                searching = false;
                searchButton.setEnabled(true);
                mSearchActive = true;
                if (mSearchIndex != 0) {
                    ToastUtils.showTopResLong(R.string.textBrowser_hint_searchEnd);
                } else {
                    ToastUtils.showTopResLong(R.string.noFound);
                }

                break;
            // A cancel only matters while a search is running; it clears the keyword so a late
            // result is dropped in the 100002 case.
            case 100004:
                if (!searching) {
                    break;
                }
                if (textDraw != null) {
                    textDraw.setWaiting(false);
                }
                searchButton.setEnabled(true);
                if (mSearchIndex > 0) {
                    releaseMarkController();
                }
                searchKeyword = null;
                break;
        }
    }

    /**
     * Only parameter 1 is checked. It counts as a switch when the view is moving to the previous
     * or next chapter, or is still loading a switch that this activity marked pending and is
     * waiting on.
     */
    private boolean isChapterSwitchState(Integer integer) {
        if (integer != null && integer.intValue() == 1) {
            if (textDraw == null) {
                return false;
            }
            return textDraw.getChapterSwiterState() == TextDraw.CHAPTER_SWITCH_PREVIOUS ||
                    textDraw.getChapterSwiterState() == TextDraw.CHAPTER_SWITCH_NEXT ||
                    (chapterSwitchPending &&
                            textDraw.isWaiting() &&
                            textDraw.getChapterSwiterState() == TextDraw.CHAPTER_SWITCH_LOADING);
        }

        return false;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return super.onTrackballEvent(event);
    }

    /**
     * The old reader is dropped so the next load uses the new path. The init index is moved into
     * autoPlayMode once and then reset to 0, so it applies to a single chapter change only.
     */
    public void onChapterChanged(String realPath) {
        currentReader = null;
        this.realPath = realPath;
        autoPlayMode = mInitIndex;
        mInitIndex = 0;
        if (messageHandler != null) {
            messageHandler.sendEmptyMessage(1);
            hasStarted = true;
        }

        loadResponseData();
    }

    /**
     * Accepts files whose names match the text-file endings resource.
     */
    public class TextFileFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            if (matchesFormat(pathname.getName(), R.array.fileEndingText)) {
                return true;
            } else {
                return false;
            }
        }
    }

    private class FlagHolder {
        public boolean flag;

        private FlagHolder(boolean flag) {
            this.flag = flag;
        }
    }

    /**
     * Auto scrolling stops when the screen turns off.
     */
    private class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                stopAutoScroll();
            }
        }
    }
}
