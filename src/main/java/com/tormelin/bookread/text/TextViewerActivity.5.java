package com.tormelin.bookread.text;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tormelin.bookread.R;
import com.tormelin.bookread.common.view.PageMargins;
import com.tormelin.bookread.html.BookSource;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.cache.StringUtil;
import com.tormelin.bookread.note.NoteRequests;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.readfile.ChapterTextReader;
import com.tormelin.bookread.text.textpanel.ReadHeaderPainter;
import com.tormelin.bookread.text.textpanel.StateBannerView;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.text.textpanel.TextPanelStyles;
import com.tormelin.bookread.util.UiUtils;
import com.tormelin.bookread.buy.ChapterBuyViewModel;
import com.tormelin.bookread.parsing.viewmodel.ReaderViewModelFactory;
import com.tormelin.chapter.model.ChapterItem;
import com.tormelin.chapter.model.ChapterList;
import com.tormelin.commonlib.net.executor.NetExecutors;
import com.tormelin.content.popupwindow.BuyChapterTipPopupWindow;
import com.tormelin.content.popupwindow.FullBookPopupWindow;

import java.io.File;
import java.io.FileFilter;

/**
 * Reader screen for text chapters: builds the TextDraw page view, its top state panel and bottom
 * state banner, and loads chapter text and notes on a background executor.
 */
public class TextViewerActivity extends ViewerActivity {

    public static final int REQUEST_CODE_CHAPTER_LIST = 3;
    public static final int REQUEST_CODE_BOOKMARK = 2;

    public static final int RESULT_CODE_CLOSE = -1001;
    public static final int REQUEST_CODE_LOGIN = 5;
    public static final int REQUEST_CODE_SETTING = 2;

    private class FlagHolder {
        public boolean flag;

        private FlagHolder(boolean flag) {
            this.flag = flag;
        }
    }

    private BookSource currentReader = null;
    private BookSource previousReader = null;
    private TextDraw textDraw = null;
    private RelativeLayout rootLayout = null;
    private View jumpPanel = null;
    private View loadingView = null;
    private View bottomMenuView = null;
    private Button backwardButton;
    private Button forwardButton;
    private ImageView bookmarkIcon;
    ReadSettings settings;

    private View hintHeadView = null;
    private View hintEndView = null;
    private boolean initialLoad = true;
    private boolean listening = false;
    private Bundle bundleState = null;
    private Bundle bundleExtras = null;
    public int displayMode = 0;
    private int mPopWidth = -1;
    private int mPopHeight = -1;
    private boolean keepPosition = false;
    protected boolean isFlipping;

    private ReadingRewardManager lifecycleListener;
    private FrameLayout contentFrame;
    private StatePanelView statePanel;
    private StateBannerView stateBanner;
    private boolean chapterReady = true;
    private ReadMenuView actionPanel;
    boolean enabled = true;
    private Runnable chapterIdRetryTask;
    private Runnable noteLoadRetryTask;
    private ReaderViewModelFactory bookLoader;
    FullBookPopupWindow fullBookPopup;
    BuyChapterTipPopupWindow buyChapterPopup;
    ServiceConnection mServiceConnection;
    DrawerHelper chapterLoader;
    BookChapterController chapterController;
    ViewModelLoaderSupport loaderSupport;
    private android.view.View.OnClickListener mPageButtonListener;
    private android.view.View.OnClickListener mProgressPlayListener;
    private android.view.View.OnClickListener mBackClickListener;
    private Handler historyHandler;
    private Handler adjustScrollHandler;
    private android.view.View.OnClickListener jumpListener;
    private Handler initFinishHandler;
    private Handler drawFinishHandler;
    private android.view.View.OnClickListener backClickListener2;
    private Handler toolControlHandler;
    Handler uiHandler;
    private android.view.View.OnClickListener mRetryClickListener;
    private android.view.View.OnClickListener mToggleClickListener;
    private android.view.View.OnTouchListener mTouchListener;


    @Override
    protected void parseBook(boolean isAdjusted) {
        // Load only when there is a path and no reader yet (or the page shows its empty view), or
        // when an adjusted load has a fallback path to switch to.
        if (((!TextUtils.isEmpty(this.realPath) && (this.currentReader == null || this.textDraw.getEmptyView()))
                || (!TextUtils.isEmpty(this.fallbackPath) && isAdjusted))) {
            // Paths are copied into finals before the task starts, so a later change to the fields
            // does not alter which file this task opens.
            final String path = this.realPath;
            final String fallback = this.fallbackPath;
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] os) {
                    return loadChapterInBackground((Void[]) os);
                }

                @Override
                protected void onPostExecute(Object o) {
                    handleResult((Boolean) o);
                }

                protected Boolean loadChapterInBackground(Void... voidArr) {
                    ChapterTextReader reader;
                    // An adjusted load opens fallbackPath at chapterCount; a normal load opens
                    // realPath at chapterIndex. Each posts its own message code to messageHandler.
                    if (isAdjusted) {
                        if (TextUtils.isEmpty(fallback)) {
                            // An adjusted load with no fallback path does nothing but still
                            // reports success to handleResult.
                            return true;
                        } else {
                            // Only the first adjusted load keeps the old reader; repeated
                            // adjustments before switchChapter keep that same one, which
                            // switchChapter later resets and clears.
                            if (previousReader == null) {
                                previousReader = currentReader;
                            }
                            reader = new ChapterTextReader(fallback, 0L, primevalUrl, pendingPath, chapterCount, tempPath);
                            currentReader = reader;
                            applyChapterId(reader, chapterCount);
                            loadNotesForChapter(pendingPath, chapterCount);
                            if (messageHandler != null) {
                                messageHandler.sendEmptyMessage(100016);
                            }
                        }
                    } else {
                        reader = new ChapterTextReader(path, 0L, primevalUrl, pendingPath, chapterIndex, pendingTitle);
                        currentReader = reader;
                        applyChapterId(reader, chapterIndex);
                        loadNotesForChapter(pendingPath, chapterIndex);
                        if (messageHandler != null) {
                            messageHandler.sendEmptyMessage(100005);
                        }
                    }
                    return true;
                }

                protected void handleResult(Boolean bool) {
                    // Runs on the UI thread after the background load; the reward listener counts
                    // chapters from 1, so chapterIndex 0 is passed as 1.
                    super.onPostExecute(bool);
                    refreshSeekBarState();
                    if (lifecycleListener != null) {
                        lifecycleListener.setChapterIndex(chapterIndex + 1);
                        lifecycleListener.check();
                    }
                    // hasStarted is cleared before message 1 is sent, so that message goes out
                    // once for the first successful load.
                    if (bool && hasStarted) {
                        hasStarted = false;
                        if (messageHandler != null) {
                            messageHandler.sendEmptyMessage(1);
                        }
                    }
                }
            }.executeOnExecutor(NetExecutors.getExecutor(), new Void[0]);
        }
    }

    /**
     * Sets the chapter id on the reader from the cached chapter list. Without a pending path it
     * does nothing; any failure is swallowed.
     */
    private void applyChapterId(final ChapterTextReader chapter, final int i) {
        if (TextUtils.isEmpty(this.pendingPath)) {
            return;
        }
        try {
            ChapterList chapterList = (ChapterList) getViewModel(ChapterBuyViewModel.class, this.bookLoader)
                    .getChapterCache().getVoidData();
            if (chapterList != null) {
                ChapterItem chapterItem = chapterList.findChapterByIndex(i);
                if (chapterItem != null) {
                    chapter.setChapterId(chapterItem.chapterInfo.id);
                }
            } else {
                // The chapter list is not loaded yet; try again later.
                this.chapterIdRetryTask = new Runnable() {
                    @Override
                    public void run() {
                        applyChapterId(chapter, i);
                    }
                };
                // Retries every second until the chapter list is cached; there is no retry limit.
                this.messageHandler.postDelayed(this.chapterIdRetryTask, 1000L);
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Loads notes for the current chapter and redraws them when done. Stops on an empty book path,
     * no reader, or a reader that is still downloading.
     */
    public void loadNotesForChapter(final String str, final int i) {
        if (StringUtil.isEmpty(str)) {
            return;
        }
        if (this.currentReader == null) {
            return;
        }
        if (((ChapterTextReader) this.currentReader).isDownloading()) {
            return;
        }
        this.noteLoadRetryTask = new Runnable() {
            @Override
            public void run() {
                loadNotesForChapter(str, i);
            }
        };
        // Called from the loader thread too; the work is re-posted to messageHandler so the view
        // model is read on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            this.messageHandler.post(this.noteLoadRetryTask);
            return;
        }
        ChapterList chapterList = (ChapterList) getViewModel(ChapterBuyViewModel.class, this.bookLoader)
                .getChapterCache().getVoidData();
        if (chapterList == null) {
            // No chapter list cached yet: try again one second later, with no retry limit.
            this.messageHandler.postDelayed(this.noteLoadRetryTask, 1000L);
            return;
        }
        // The chapter is looked up by the field chapterIndex, not the argument i, so an adjusted
        // load still fetches notes for chapterIndex.
        ChapterItem chapterItem = chapterList.findChapterByIndex(this.chapterIndex);
        if (chapterItem != null) {
            this.pendingSelection = chapterItem.chapterInfo.id;
        }
        NoteRequests.loadChapterNotes(this.pendingPath, this.pendingSelection, new NoteRequests.DoneCallback() {
            @Override
            public void onDone() {
                if (textDraw != null) {
                    // The callback's thread is not fixed here, so the refresh is posted to the
                    // view; textDraw is checked again because it may be removed before the post
                    // runs.
                    textDraw.post(new Runnable() {
                        @Override
                        public void run() {
                            if (textDraw != null) {
                                textDraw.refreshNotes();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Saved state applies only when its chapter index equals the current one and any saved path
     * and name match; an empty saved path or name counts as a match. A missing index reads as
     * -100, which no real chapter index matches.
     */
    private boolean matchesSavedState(Bundle bundle) {
        if (bundle == null) {
            return false;
        }
        String savedPath = bundle.getString("statePath");
        int savedIndex = bundle.getInt("stateChapterIndex", -100);
        String savedName = bundle.getString("stateChapterName");
        if ((TextUtils.isEmpty(savedPath) || savedPath.equals(this.getIntent().getStringExtra("absolutePath")))
                && (TextUtils.isEmpty(savedName) || savedName.equals(this.chapterName))
                && savedIndex == chapterIndex) {
            return true;
        }
        return false;
    }

    protected boolean openTextChapter() throws Exception {
        long offset;
        int index;
        // Position comes first from matching extras (used once and then cleared), then from the
        // saved instance state, and last from the launch intent.
        if (bundleExtras != null && matchesSavedState(bundleExtras)) {
            if (bundleExtras.getBoolean("mNoJumpAdjust", false)) {
                this.displayMode = 0;
            }
            offset = bundleExtras.getLong("offset");
            index = bundleExtras.getInt("index");
            actualOffset = bundleExtras.getInt("actualoffset", actualOffset);
            bundleExtras = null;
        } else if (bundleState != null) {
            offset = bundleState.getLong("offset");
            index = bundleState.getInt("index");
            actualOffset = bundleState.getInt("actualoffset", actualOffset);
        } else {
            offset = extras.getLong("location");
            index = extras.getInt("sectOffset");
            // From the launch intent both index and actualOffset take the same "sectOffset" value.
            actualOffset = extras.getInt("sectOffset");
        }
        // Listening stays on only for .txt files; smart splitting is stopped while listening.
        this.listening = this.settings.isListening();
        if (this.listening && hasExtension(".txt")) {
            this.listening = true;
            stopSmartSplit();
        } else {
            this.listening = false;
        }
        // The old TextDraw is stopped and removed before a new one is built, so only one page view
        // is ever in the layout.
        if (textDraw != null) {
            textDraw.stopDrawing();
            rootLayout.removeView(textDraw);
            textDraw = null;
        }
        try {
            updateScreenSize();
            textDraw = new TextDraw(TextViewerActivity.this, filePath, null, null, chapterIndex, chapterName, getChapterTitle2());
            textDraw.setBookSource(currentReader, filePath, pendingPath, this.getIntent().getStringExtra("key_primeval_url"), chapterIndex, chapterName, getChapterTitle2());
            addTextDrawToLayout();
            updateMenuVisibility();
            chapterReady = true;
        } catch (Exception e) {
            Logger.error(e);
            // If the view cannot be built the screen closes and the method returns false.
            this.finish();
            return false;
        }
        // Mode -1 opens at the chapter start with offset -1, or 0 when keepPosition is set; mode
        // -2 always opens at offset 0.
        if (this.displayMode == -1) {
            offset = keepPosition ? 0L : -1L;
            actualOffset = 0;
            index = 0;
        } else if (this.displayMode == -2) {
            actualOffset = 0;
            offset = 0L;
            index = 0;
        }
        // isJumping is set before openChapter so the jump is in effect while the chapter opens.
        isJumping = true;
        textDraw.openChapter(offset, index, actualOffset);
        textDraw.setId(0);
        textDraw.setHistoryHandler(historyHandler);
        textDraw.setDrawFinishHandler(drawFinishHandler);
        textDraw.setToolControlHandler(toolControlHandler);
        textDraw.setinitFinishHandler(initFinishHandler);
        textDraw.setAdjustScrollHandler(adjustScrollHandler);
        textDraw.invalidate();
        findViewById(R.id.jumpi_head).setOnClickListener(jumpListener);
        findViewById(R.id.jumpi_end).setOnClickListener(jumpListener);
        findViewById(R.id.jumpother_head).setOnClickListener(mBackClickListener);
        findViewById(R.id.jumpother_end).setOnClickListener(mBackClickListener);
        hintHeadView = findViewById(R.id.hintbar_head);
        hintEndView = findViewById(R.id.hintbar_end);
        if (textDraw != null) {
            textDraw.setWaiting(false);
        }
        initialLoad = false;
        // Panel and banner are rebuilt after the new TextDraw is added so they sit above it in the
        // layout.
        addStatePanel();
        addStateBanner();
        refreshChapterTitle();
        if (textDraw != null) {
            textDraw.layoutSafely();
        }
        return true;
    }

    private void updateScreenSize() {
        this.mPopWidth = this.getResources().getDisplayMetrics().widthPixels;
        this.mPopHeight = this.getResources().getDisplayMetrics().heightPixels;
    }

    private void updateMenuVisibility() {
        if (this.textDraw != null) {
            // A visibility value of 0 is View.VISIBLE.
            this.textDraw.setMenuShow(this.jumpPanel.getVisibility() == 0);
        }
    }

    /**
     * Shows the chapter at fallbackPath from its start in the existing TextDraw. The title is the
     * file name with leading digits and the last extension removed; for "12Intro.txt" it gives
     * "Intro".
     */
    protected boolean openSingleChapter() throws Exception {
        clearLocalViewCache();
        String title;
        try {
            title = UiUtils.stripLeadingDigits(fallbackPath.substring(fallbackPath.lastIndexOf('/') + 1).trim());
            int lastDotIndex = title.lastIndexOf(".");
            // A dot at position 0 is kept, so a name like ".txt" is not emptied.
            if (lastDotIndex > 0) {
                title = title.substring(0, lastDotIndex);
            }
            if (statePanel != null) {
                this.statePanel.setChapterName(title);
            }
            this.chapterReady = true;
            textDraw.prepareChapter(this.currentReader, fallbackPath, this.getIntent().getStringExtra("key_primeval_url"), chapterCount, title);
        } catch (Exception e) {
            Logger.error(e);
            this.finish();
            return false;
        }
        actualOffset = 0;
        isJumping = true;
        textDraw.preloadChapter(0L, 0, actualOffset);
        textDraw.setId(0);
        textDraw.setChapterTitle2(title);
        textDraw.refreshPages();
        textDraw.setPreLoadFinish(true);
        // If the preloaded page is blocked, the chapter is loaded at once.
        if (textDraw.isPageBlocked()) {
            loadCurrentChapter();
        }
        return true;
    }

    /**
     * Makes fallbackPath the current chapter, keeping the loaded reader, and releases the reader
     * kept by an adjusted load. chapterCount, chapterIndex and lastPosition all become the target.
     */
    public boolean switchChapter(int targetChapterIndex) {
        if (textDraw != null) {
            textDraw.refreshNoteHighlights();
        }
        chapterCount = targetChapterIndex;
        chapterIndex = targetChapterIndex;
        lastPosition = chapterIndex;
        realPath = fallbackPath;
        filePath = fallbackPath;
        // Each applyPower is matched by the releasePower at the end of the method.
        applyPower();
        // The panel title here is cut at the first dot, so "3Part.one.txt" shows as "Part".
        chapterName = UiUtils.stripLeadingDigits(filePath.substring(filePath.lastIndexOf('/') + 1).trim());
        textDraw.loadChapter(currentReader, filePath, chapterIndex, chapterName);
        String title = chapterName;
        int firstDotIndex = title.indexOf('.');
        if (firstDotIndex > 0) {
            title = title.substring(0, firstDotIndex);
        }
        if (statePanel != null) {
            this.statePanel.setChapterName(title);
        }
        if (previousReader != null) {
            previousReader.reset();
            previousReader = null;
        }
        refreshChapterTitle();
        textDraw.requestPreload();
        releasePower();
        refreshTextView();
        return true;
    }

    /**
     * Same as switchChapter but passes no reader, so TextDraw loads the file itself; the old
     * reader is left alone and nothing is preloaded.
     */
    public void jumpToChapter(int targetChapterIndex) {
        chapterCount = targetChapterIndex;
        chapterIndex = targetChapterIndex;
        lastPosition = chapterIndex;
        realPath = fallbackPath;
        filePath = fallbackPath;
        applyPower();
        chapterName = UiUtils.stripLeadingDigits(filePath.substring(filePath.lastIndexOf('/') + 1).trim());
        textDraw.loadChapter(null, filePath, chapterIndex, chapterName);
        String title = chapterName;
        int firstDotIndex = title.indexOf('.');
        if (firstDotIndex > 0) {
            title = title.substring(0, firstDotIndex);
        }
        if (statePanel != null) {
            statePanel.setChapterName(title);
        }
        refreshChapterTitle();
        releasePower();
    }

    /**
     * Rebuilds the top panel so it takes the current text color and margins; it starts hidden.
     */
    private void addStatePanel() {
        if (rootLayout != null) {
            if (statePanel != null) {
                rootLayout.removeView(statePanel);
                statePanel = null;
            }
            PageMargins margins = TextPanelStyles.getStatePanelMargins();
            statePanel = new StatePanelView(this);
            statePanel.setPadding(margins.left, margins.top, margins.right, margins.bottom);
            statePanel.setColor(ReadSettings.getInstance().getTextColor());
            this.statePanel.setTextSize(getResources().getDimension(R.dimen.read_ui_real_textsize));
            statePanel.setOnTouchListener(this.mTouchListener);
            try {
                // A NullPointerException from a missing filePath is only logged and leaves the
                // panel without a name.
                if (this.hasPendingPath()) {
                    String name = UiUtils.stripLeadingDigits(filePath.substring(filePath.lastIndexOf('/') + 1).trim());
                    statePanel.setChapterName(UiUtils.stripFileExtension(name));
                } else {
                    try {
                        statePanel.setChapterName(UiUtils.stripFileExtension(filePath.substring(filePath.lastIndexOf('/') + 1)));
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rootLayout.addView(statePanel, layoutParams);
            statePanel.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the bottom banner, carrying the last battery level into the new banner and the
     * header painter; with no old banner it starts at 0.
     */
    private void addStateBanner() {
        if (rootLayout != null) {
            float battery = 0.0F;
            if (stateBanner != null) {
                battery = stateBanner.getBattery();
                rootLayout.removeView(stateBanner);
                stateBanner = null;
            }

            PageMargins margins = TextPanelStyles.getStateBannerMargins();
            stateBanner = new StateBannerView(this);
            stateBanner.setPadding(margins.left, margins.top, margins.right, margins.bottom);
            stateBanner.setColor(ReadSettings.getInstance().getTextColor());
            stateBanner.setTextSize(getResources().getDimension(R.dimen.read_ui_real_textsize));
            stateBanner.setBattery(battery);
            ReadHeaderPainter.getInstance().setBattery(battery);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rootLayout.addView(stateBanner, layoutParams);
            // Shown only in display mode 0 with the state bar setting on.
            boolean isVisible = ReadSettings.getInstance().getDisplayMode() == 0 && ReadSettings.getInstance().isShowStateBar();
            stateBanner.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    private void refreshBanner() {
        if (this.stateBanner != null) {
            boolean isVisible = ReadSettings.getInstance().getDisplayMode() == 0 && ReadSettings.getInstance().isShowStateBar();
            this.stateBanner.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }

        // In display mode 1 the page is redrawn because the banner is not used there.
        if (ReadSettings.getInstance().getDisplayMode() == 1 && this.textDraw != null) {
            this.textDraw.invalidate();
        }
    }

    public class TextFileFilter implements FileFilter {
        @Override
        public boolean accept(File file) {
            return TextViewerActivity.this.matchesFormat(file.getName(), R.array.fileEndingText) ? true : false;
        }
    }

    /**
     * Stops auto scroll when the screen turns off.
     */
    private class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
                TextViewerActivity.this.stopAutoScroll();
            }
        }
    }

    private void initViews() {
        contentFrame = (FrameLayout) this.findViewById(R.id.main);
        jumpPanel = this.findViewById(R.id.tool);
        bottomMenuView = this.findViewById(R.id.tool_top);
        loadingView = this.jumpPanel.findViewById(R.id.ll_percent);
        forwardButton = (Button) this.findViewById(R.id.button_forware);
        backwardButton = (Button) this.findViewById(R.id.button_backwark);
        this.forwardButton.setOnClickListener(this.mPageButtonListener);
        this.backwardButton.setOnClickListener(this.mPageButtonListener);
        bookmarkIcon = (ImageView) this.findViewById(R.id.button_revoke);
        this.bookmarkIcon.setOnClickListener(this.mProgressPlayListener);
        this.findViewById(R.id.btn_right).setOnClickListener(this.mRetryClickListener);
        this.actionPanel = new ReadMenuView(this);
        this.actionPanel.setListener(new ReadMenuView.MenuActionListener() {
            @Override
            public void onCommentClicked() {
                try {
                    shareBookInternal(true);
                } catch (Throwable throwable) {
                    Logger.error(throwable);
                }
            }

            @Override
            public void onBatchLoadClicked() {
                String action = String.format("ndaction:dobatch(bookid=%s&chapterid=%s)", pendingPath, pendingSelection);
                handleNdAction(action);
            }

            @Override
            public void onRewardClicked() {
                String action = String.format("ndaction:torewardview(bookId=%s&useNight=1)", pendingPath);
                handleNdAction(action);
            }
        });
        this.findViewById(R.id.btn_left).setOnClickListener(this.backClickListener2);
        this.findViewById(R.id.btn_real_voice).setOnClickListener(this.mToggleClickListener);
        updateLeftButtonBackground();
        ViewGroup container = (ViewGroup) findViewById(R.id.advert_container);
    }

    /**
     * The revoke button is fully opaque and enabled only when the position history can go back;
     * otherwise it is half transparent, disabled and selected.
     */
    private void updateRevokeButton() {
        if (textDraw != null && textDraw.getStateList() != null) {
            PositionHistory stateList = textDraw.getStateList();
            if (bookmarkIcon != null) {
                boolean canGoBack = stateList.hasPrevious();
                this.bookmarkIcon.setAlpha(canGoBack ? 1.0F : 0.5F);
                bookmarkIcon.setEnabled(canGoBack);
                bookmarkIcon.setSelected(!canGoBack);
            }
        }
    }
}
