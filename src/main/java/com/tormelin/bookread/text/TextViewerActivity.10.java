package com.tormelin.bookread.text;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import com.tormelin.bookread.R;
import com.tormelin.bookread.ReadState;
import com.tormelin.bookread.book.BookPosition;
import com.tormelin.bookread.buy.ChapterBuyViewModel;
import com.tormelin.bookread.parsing.viewmodel.ReaderViewModelFactory;
import com.tormelin.bookread.common.ScreenSize;
import com.tormelin.bookread.common.ScrollSpeedPanel;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.cache.StringUtil;
import com.tormelin.bookread.html.BookSource;
import com.tormelin.bookread.html.CharsetUtils;
import com.tormelin.bookread.listen.AutoPlayListener;
import com.tormelin.bookread.listen.ListenController;
import com.tormelin.bookread.note.ParagraphMarkActivity;
import com.tormelin.bookread.note.ParagraphMarkPopup;
import com.tormelin.bookread.note.db.entry.NoteEntry;
import com.tormelin.bookread.note.db.repository.NoteRepository;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.ChapterPage;
import com.tormelin.bookread.text.readfile.ChapterReader;
import com.tormelin.bookread.text.textpanel.StateBannerView;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.util.UiUtils;
import com.tormelin.chapter.model.ChapterItem;
import com.tormelin.chapter.model.ChapterList;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.db.cache.BookCache;
import com.tormelin.commonlib.db.cache.Callback;
import com.tormelin.commonlib.db.entry.ReadEntry;
import com.tormelin.commonlib.utils.AppMetaUtils;
import com.tormelin.common.FileFetchTask;
import com.tormelin.content.response.BookBasicInfo;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

/**
 * Reading screen for text chapters. It moves between chapters, saves and restores the reading
 * position, and runs the listen (speech) mode and auto scroll on top of the viewer base class.
 */
public class TextViewerActivity extends ViewerActivity {
    public static final int REQUEST_CODE_FILE = 100007;
    public static final int INVALID_INDEX = -2;
    public static final int INVALID_POSITION = -1;
    public static final int STEP_FORWARD_TWO = 2;
    public static final int STEP_FORWARD_THREE = 3;
    public static final int STEP_BACK_THREE = -3;
    public static final int STEP_FORWARD_FOUR = 4;
    public static final int STEP_BACK_FOUR = -4;
    public static final String ACTION_BUTTON_CLICK = "com.tormelin.notifications.intent.action.ButtonClick";
    public static final String KEY_MARK_BOOK_ID = "markBookId";
    public static final int ERROR_CODE = -1001;
    public static final int CODE_TEN = 10;
    public static final int CODE_ELEVEN = 11;
    private static final int DEFAULT_REQUEST_CODE = 5698;
    public static boolean autoFlipEnabled = true;
    public static Bundle autoScrollBundle = null;
    protected int cleanupMode;
    protected boolean isFlipping;
    public boolean autoScrolling;
    ReadSettings settings;
    private BookSource currentReader = null;
    private BookSource previousReader = null;
    private TextDraw textDraw = null;
    private int chapterIndex2 = 0;
    private long readLocation = 0L;
    private volatile boolean autoScroll2 = false;
    private ScrollSpeedPanel autoScrollController;
    private View jumpPanel = null;
    private View bottomMenuView = null;
    private ReadMenuView actionPanel;
    private StatePanelView statePanel;
    private StateBannerView stateBanner;
    private boolean initialLoad = true;
    private Bundle bundleState = null;
    private int buttonHeight = -1;
    private int listenFlag;
    private boolean listenScreenOn = false;
    private ListenController ttsPlayer = null;
    private ReaderViewModelFactory bookLoader;

    AutoPlayListener bookStateTracker;
    public int displayMode = 0;
    private String bookPath = null;
    private String bookName = null;
    private int mCountdown;
    private Handler toolControlHandler;
    public static final int MSG_PAGE_REFRESH = 100012;
    public static final short MSG_CHAPTER_WAIT = 15;

    /**
     * Computes the button height once and caches it. -1 means "not yet measured", so a measured
     * height of -1 would be computed again on every call.
     */
    private int getButtonHeight() {
        if (buttonHeight == -1) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the bounds are decoded, so no bitmap memory is allocated. outHeight is the
            // bitmap height in pixels after any resource density scaling.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.drawable.note_btn_leftup, options);
            float density = getResources().getDisplayMetrics().density;
            // The height is multiplied by the screen density and truncated toward zero. For
            // example, 20 × 2.75 = 55.0 gives 55, and 21 × 1.5 = 31.5 gives 31.
            buttonHeight = new Float(options.outHeight * density).intValue();
        }
        return buttonHeight;
    }

    /**
     * Buys or fetches the chapter at chapterIndex and opens it. retry is the number of attempts
     * left for the delayed reload path.
     */
    private void loadChapter(final ChapterBuyViewModel viewModel, final int retry) {
        final ChapterList chapterList = viewModel.getChapterCache().getValue();
        showLoadingIfNeeded();
        if (chapterList != null) {
            final ChapterItem chapter = chapterList.findChapterByIndex(chapterIndex);
            // A missing chapter entry ends the call here with the loading indicator still shown,
            // because no callback will run to dismiss it.
            if (chapter == null || chapter.chapterInfo == null) return;

            viewModel.buyChapter(chapterList.getChapterUrl(chapter, true), chapter.chapterInfo.name, chapter.getNamedZipPath(pendingPath), chapterIndex, new FileFetchTask.ResultCallback() {
                @Override
                public void onComplete(String filePath, String errMsg, int chapterIndex) {
                    dismissLoading();
                    // The chapter is opened even if clearing the preview directory throws. The
                    // catch repeats onChapterChanged so a cleanup failure never blocks reading.
                    try {
                        if (!PreviewFileHelper.isInPreviewDir(filePath))
                            PreviewFileHelper.clearChapterDir(viewModel.getBookName());
                        onChapterChanged(filePath);
                    } catch (Exception e) {
                        onChapterChanged(filePath);
                    }
                    // After the current chapter opens, the download is passed the index the
                    // callback reports, not the field.
                    if (viewModel != null)
                        viewModel.downloadChapters(chapterIndex);
                }

                @Override
                public void showError(String msg) {
                    super.showError(msg);
                    // Both failure paths use the same retry budget, so a failed purchase or a
                    // removed file each spend one attempt.
                    retryLoadDelayed(retry);
                }

                @Override
                public void removeFile(String pathAndMsg, String realFile, int chapterIndex) {
                    super.removeFile(pathAndMsg, realFile, chapterIndex);
                    retryLoadDelayed(retry);
                }
            });
        } else
            retryLoadDelayed(retry);
    }

    /**
     * Schedules another load attempt after 1.5 s, carrying the remaining count in arg2. Below 2,
     * the loading indicator is dismissed and no more attempts are scheduled. For example, retry 3
     * posts arg2 2, then arg2 1, and the next call stops.
     */
    private void retryLoadDelayed(int retry) {
        if (retry < 2) {
            dismissLoading();
            return;
        }
        Message message = Message.obtain();
        message.arg1 = 1;
        message.arg2 = retry - 1;
        // The handler tells this wait message apart by what = MSG_CHAPTER_WAIT and arg1 = 1.
        message.what = MSG_CHAPTER_WAIT;

        toolControlHandler.sendMessageDelayed(message, 1500L);
    }

    /**
     * Opens the paragraph mark screen for a page. An empty colorValue is replaced by the page's
     * own buffer text before it is passed on.
     */
    private void openParagraphMark(ChapterPage textPage, String  colorValue) {
        if (textPage == null) return;
        if (TextUtils.isEmpty(colorValue)) {
            colorValue = textPage.getBuffer().toString();
        }
        int paragraphIndex = textPage.position;
        BookChapterInfo chapterInfo = textPage.getChapterInfo();
        if (chapterInfo == null) {
            // When the page carries no chapter info, the reader's chapter info is used instead.
            // This cast requires currentReader to be a ChapterReader.
            chapterInfo = ((ChapterReader)currentReader).getChapterInfo();
        }
        if (chapterInfo == null) return;

        ParagraphMarkActivity.start(this, colorValue, chapterInfo.bookId, chapterInfo.getChapterId(), paragraphIndex, ParagraphMarkPopup.defaultHeight);
    }

    /**
     * Reads text between the position's end offset and timestamp, and turns CRLF line ends into
     * LF. It returns "" for a null position and passes through a null read result.
     */
    private String getChapterText(BookPosition position) {
        String titleText = "";
        if (position != null) {
            titleText = ((CharsetUtils)currentReader).readText(position.getEndOffset(), position.getTimestamp());
            if (titleText != null && !titleText.equals("")) titleText = titleText.replaceAll("\r\n", "\n");
        }
        return titleText;
    }

    /**
     * Builds a preview from the lines at a position. Blank lines are dropped, leading blanks are
     * removed from each line, and every line after the first is indented with two ideographic
     * spaces (U+3000). Lines are joined by CRLF, and the final CRLF is cut off.
     */
    private String getChapterPreview(BookPosition position) {
        StringBuilder titleText = new StringBuilder();
        if (position != null) {
            List<String> lines = ((CharsetUtils) currentReader).readLines(position.getEndOffset(), position.getTimestamp());
            if (lines != null) {
                for (String line : lines) {
                    if (line != null && !(line.trim().equalsIgnoreCase(""))) {
                        int totalChars = line.length();
                        int currentCharIndex = 0;
                        int lastBlankIndex = -1;
                        // skip leading blank characters; a line of blanks only keeps its last one
                        while (true) {
                            if (currentCharIndex >= totalChars) {
                                // If no non-blank character was found, the index falls back to the
                                // last blank, so only that one character is kept. If the line is
                                // empty this is -1, and the substring below is skipped.
                                currentCharIndex = lastBlankIndex;
                                break;
                            }
                            if (!StringUtil.isBlankChar(line.charAt(currentCharIndex))) {
                                break;
                            }
                            lastBlankIndex = currentCharIndex;
                            currentCharIndex++;
                        }

                        if (currentCharIndex > 0) line = line.substring(currentCharIndex);
                        if (titleText.length() > 0) {
                            titleText.append('　');
                            titleText.append('　');
                        }
                        titleText.append(line);
                        titleText.append("\r\n");
                    }
                }
                // This strips only the CRLF appended after the last line. It is safe because every
                // append adds a CRLF.
                if (titleText.length() > 0)
                    titleText.setLength(titleText.length() - "\r\n".length());
            }
        }
        return titleText.toString();
    }

    /**
     * Reopens the chapter at chapterCount from fallbackPath and restarts auto scroll. It does
     * nothing but reset the chapter switch while the page is scrolling or during the initial load.
     */
    private void loadCurrentChapter() {
        if (isPrimevalFlow()) {
            showJumpPanel(1);
            textDraw.resetChapterSwitch();
            return;
        }
        if (textDraw.isScrolling() || initialLoad) {
            textDraw.resetChapterSwitch();
            return;
        }
        this.chapterIndex = this.chapterCount;
        this.lastPosition = this.chapterIndex;
        realPath = fallbackPath;
        filePath = fallbackPath;
        applyPower();
        // 47 is '/', so this takes the file name after the last slash. A path without a slash
        // keeps the whole string.
        chapterName = UiUtils.stripLeadingDigits(filePath.substring(filePath.lastIndexOf(47) + 1).trim());
        textDraw.loadChapter(this.currentReader, filePath, this.chapterIndex, chapterName);
        String label = chapterName;
        int dotIndex = chapterName.indexOf('.');
        // The status panel shows the name without its extension. A dot at position 0 is not
        // treated as an extension.
        if (dotIndex > 0) label = chapterName.substring(0, dotIndex);
        if (statePanel != null)
            statePanel.setChapterName(label);
        refreshChapterTitle();
        // The power lock taken by applyPower is released only after the chapter is loaded and
        // titled.
        releasePower();
        if (autoScrollController != null)
            autoScrollController.show(true);
        textDraw.startAutoScroll();
        // The previous reader is reset only once the new chapter is drawing, so it is not released
        // while still in use.
        if (previousReader != null) {
            previousReader.reset();
            previousReader = null;
        }
    }

    public void flipToNextPage() {
       if (isPrimevalFlow()) {
           showJumpPanel(1);
           textDraw.resetChapterSwitch();
           return;
       }
       if ((textDraw != null && textDraw.isScrolling()) || (initialLoad)) {
           if (textDraw != null) textDraw.resetChapterSwitch();
           return;
       }
        turnPage(this.autoScroll2, true, 0,true, false);
    }

    public void flipToNextPageAnim() {
       if (isPrimevalFlow()) {
           showJumpPanel(5);
           textDraw.resetChapterSwitch();
           return;
       }
       // The animated flip only starts from an idle, fully loaded view. Otherwise the pending
       // chapter switch is cleared so the view does not stay in a switching state.
       if (textDraw != null && !textDraw.isScrolling() && !initialLoad) {
           initReader(true, true, false, false);
       } else if (textDraw != null) {
           textDraw.resetChapterSwitch();
       }
    }

    public void flipToNextPageSafe() {
        try {
            if (isPrimevalFlow()) {
                showJumpPanel(1);
                textDraw.resetChapterSwitch();
                return;
            }
            if (textDraw.isScrolling() || initialLoad) {
                textDraw.resetChapterSwitch();
                return;
            }
            jumpToPage(this.autoScroll2, true, 0, true, false);
        } catch (Throwable object) {
            return;
        }
    }

    public void refreshTextView() {
        this.textDraw.markDirty();
        this.textDraw.invalidate();
    }

    public void loadTextSafe() {
        try {
            openTextChapter();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    private void recordCurrentLocation() {
        try {
            switch (settings.getReadMode()) {
                case 0:
                    textDraw.getReadLocation();
                    textDraw.getIndex();
                    break;
                case 1:
                    textDraw.getShowLocation_h();
                    textDraw.getIndex_h();
                    break;
                default:
                    break;
            }
            ensureBookId();
        } catch (Exception exception) {
            Logger.error(exception);
        }
    }

    private void jumpNextChapter(boolean forceReload, int playState, boolean userInitiated, boolean isBookNavigation) {
        jumpToNextChapter(true, forceReload, playState, userInitiated, isBookNavigation);
    }

    private void loadChapterAsync(final int targetChapterIdx, OnlineHanderObject handlerObject) {
        // Chapters whose index does not pass the mask check are not opened, and the waiting state
        // is cleared. For example, index 4 is checked as 4 × 10 + 1 = 41 against 1000.
        if (!AppMetaUtils.matchesMask(targetChapterIdx * 10 + 1, 1000)) {
            if (textDraw != null) textDraw.setWaiting(false);
            return;
        }
        ChapterBuyViewModel viewModel = getViewModel(ChapterBuyViewModel.class, bookLoader);
        handlerObject.chapterIndex = targetChapterIdx;
        viewModel.openChapter(targetChapterIdx, handlerObject, new ChapterBuyViewModel.DoneCallback() {
            @Override
            public void onComplete() {
                if (textDraw != null)
                    textDraw.setWaiting(false);
            }
        });
    }

    /**
     * Only forceReload, playState and isForward reach the handler object. The other flags do not
     * affect the load.
     */
    private void jumpToNextChapter(boolean autoScroll, boolean forceReload, int playState, boolean isForward, boolean isAutoFlip) {
        OnlineHanderObject handlerObject = null;
        lastPosition = chapterIndex;
        if (textDraw != null)
            textDraw.setWaiting(true);

        handlerObject = new OnlineHanderObject();
        handlerObject.setJumpToNext();
        handlerObject.setAutoScroll(forceReload);
        handlerObject.setAutoPlayBook(playState);
        handlerObject.setNeedAnim(isForward);
        loadChapterAsync(chapterIndex + 1, handlerObject);
    }

    private void turnChapter(boolean direction, boolean force) {
        jumpToPrevChapter(true, direction, force);
    }

    private void jumpToPrevChapter(boolean autoScroll, boolean forceReload, boolean modeSwitch) {
        lastPosition = chapterIndex;
        // At the first chapter, the view leaves its switching state and shows a toast instead of
        // loading index -1.
        if (chapterIndex - 1 < 0) {
            textDraw.resetChapterSwitch();
            ToastUtils.showLongText(getString(R.string.first_chapter));
            return;
        }
        if (textDraw != null)
            textDraw.setWaiting(true);
        OnlineHanderObject handlerObject = null;
        handlerObject = new OnlineHanderObject();
        handlerObject.setJumpToPrev();
        handlerObject.setNeedAnim(forceReload);
        loadChapterWithOffset(chapterIndex - 1, handlerObject);
    }

    private void loadChapterWithOffset(final int targetChapterIdx, final OnlineHanderObject handlerObject) {
        // The stored entry for the previous chapter supplies the offset to open at. With no entry,
        // the handler's default offset is used.
        BookCache.getInstance().loadEntryAt(pendingPath, targetChapterIdx, new Callback<ReadEntry>() {
            @Override
            public void onResult(ReadEntry entry) {
                ChapterBuyViewModel viewModel = getViewModel(ChapterBuyViewModel.class, bookLoader);
                if (entry != null) handlerObject.offset = entry.updateTime;
                handlerObject.chapterIndex = targetChapterIdx;
                viewModel.openChapter(targetChapterIdx, handlerObject, new ChapterBuyViewModel.DoneCallback() {
                    @Override
                    public void onComplete() {
                        if (textDraw != null) textDraw.setWaiting(false);
                    }
                });
            }
        });
    }

    private final boolean isTextReady() {
        return textDraw != null && !textDraw.isPageModeNormal();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // While listening plays (play state 1), no reading state is saved apart from what the base
        // class stores.
        if (ttsPlayer != null && ttsPlayer.getPlayState() == 1) {
            return;
        }

        outState.putAll(extras);
        outState.putBoolean("key_auto_scroll", autoScroll2 || autoScrolling);
        outState.putBoolean("isListenScreen", listenScreenOn);
        outState.putInt("key_jump_state", 0);
        outState.putString("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
        // The live position is read from the view only when a page has been laid out with content.
        // Otherwise the saved bundle, or else the launch intent, supplies it, so a save during
        // loading does not store a blank position.
        if (textDraw != null && !initialLoad && textDraw.hasPageBreak() && !textDraw.isNoContent()) {
            switch (settings.getReadMode()) {
                case 0:
                    readLocation = textDraw.getReadLocation();
                    chapterIndex2 = textDraw.getIndex();
                    break;
                case 1:
                    readLocation = textDraw.getShowLocation_h();
                    chapterIndex2 = textDraw.getIndex_h();
                    break;
                default:
                    break;
            }
            if (textDraw != null) actualOffset = (int) textDraw.getActualOffset();
        } else {
            if (bundleState != null) {
                readLocation = bundleState.getLong("offset");
                chapterIndex2 = bundleState.getInt("index");
            } else {
                // This branch needs the launch intent to have extras. getExtras() is null without
                // them.
                readLocation = getIntent().getExtras().getLong("location");
                chapterIndex2 = getIntent().getExtras().getInt("sectOffset");
            }
        }
        outState.putLong("offset", readLocation);
        outState.putInt("index", chapterIndex2);
        outState.putInt("actualoffset", actualOffset);
        outState.putString("returnMsg", "");
        outState.putString("absolutePath", filePath);
        outState.putString("chapterName", chapterName);
        outState.putString("from", sourceFrom);
        outState.putInt("chapterIndex", chapterIndex);
        outState.putStringArrayList("fileList", extras.getStringArrayList("chaptersList"));
        outState.putString("siteID", lastPageText);
        outState.putString("bookID", pendingPath);
        outState.putInt("siteFlag", readingMode);

        // The static bundle is filled only by the first save and is kept across later saves. Only
        // its auto scroll flag is updated on each save.
        if (autoScrollBundle == null) {
            autoScrollBundle = new Bundle();
            autoScrollBundle.putAll(outState);
            autoScrollBundle.putString("statePath", getIntent().getStringExtra("absolutePath"));
            autoScrollBundle.putInt("stateChapterIndex", chapterIndex);
            autoScrollBundle.putString("stateChapterName", chapterName);
            autoScrollBundle.putBoolean("mNoJumpAdjust", isJumping);
        }
        // Auto scroll is never restored while the keyguard is locked.
        if (UiUtils.isKeyguardLocked(this)) {
            autoScrollBundle.putBoolean("key_auto_scroll", false);
        } else {
            autoScrollBundle.putBoolean("key_auto_scroll", autoScroll2 || autoScrolling);
        }
        if (ScreenSize.currentScreen().landscape) {
            outState.putBundle("bundle", extras);
        }
    }

    @Override
    protected void loadBook() {
        super.loadBook();
    }

    private Boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if it is available
        if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
            return true;
        }
        return false;
    }

    @Override
    protected void onPreLoad() {
        super.onPreLoad();
        switch (settings.getReadMode()) {
            case 0:
                readLocation = textDraw.getReadLocation();
                chapterIndex2 = textDraw.getIndex();
                break;
            case 1:
                readLocation = textDraw.getShowLocation_h();
                chapterIndex2 = textDraw.getIndex_h();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPrepareDialog(final int dialogId, Dialog dialog) {
        // Only dialog 456 is removed on dismiss or cancel. Every other dialog goes through the
        // base handling.
        if (dialogId != 456) {
            super.onPrepareDialog(dialogId, dialog);
            return;
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Removing the dialog makes the next show create a new instance instead of reusing
                // the cached one.
                removeDialog(dialogId);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                removeDialog(dialogId);
            }
        });
    }

    private void openParagraphMarkCurrent() {
        try {
            openParagraphMark(ReadState.getCurrentBook().getCurrentBook(), ReadState.getCurrentBook().getColors());
        } catch (Exception e) {
            Logger.debug(e);
        }
    }

    /**
     * Saves a note covering the given range in the current chapter. The note view is refreshed
     * only after the save callback runs, so the new note is drawn once it is stored.
     */
    protected void addNote(long noteBeginLocation, long noteEndLocation) {
        try {
            NoteEntry entry = new NoteEntry();
            entry.bookId = pendingPath;
            entry.chapterId = pendingSelection;
            entry.chapterIndex = lastPosition + "";
            entry.noteBeginLocation = noteBeginLocation;
            entry.noteEndLocation = noteEndLocation;
            entry.noteContent = ReadState.getCurrentBook().getBooks();
            entry.color = ReadState.selectedColor;
            NoteRepository.getInstance().saveNote(entry, new Callback() {
                @Override
                public void onResult(Object o) {
                    if (textDraw != null) {
                        textDraw.refreshNotes(chapterIndex, chapterName);
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Returns the book title with leading digits removed. The basic info name is preferred, then
     * the .txt file name without its extension, and otherwise "".
     */
    private String getBookFileName() {
        String bookName = null;
        if (hasPendingPath()) {
            BookBasicInfo info = (BookBasicInfo) getViewModel(ChapterBuyViewModel.class).getBookBasicInfo().getValue();
            if (info != null) bookName = info.bookName;
            if (!TextUtils.isEmpty(bookName)) return UiUtils.stripLeadingDigits(bookName);
        }
        if (TextUtils.isEmpty(bookName) && hasExtension(".txt")) {
            //截取文件名
            bookName = filePath.substring(realPath.lastIndexOf('/') + 1);
        }

        if (bookName == null) bookName = "";
        else {
            //截取后缀名
            int suffixIndex = bookName.lastIndexOf('.');
            if (suffixIndex != -1) bookName = bookName.substring(0, suffixIndex);
        }
        return UiUtils.stripLeadingDigits(bookName);
    }

    /**
     * Reads every location value for the current read mode and ignores the results. It always
     * returns false.
     */
    private boolean probeLocations() {
        if (settings.getReadMode() == 0) {
            textDraw.getReadLocation();
        } else {
            textDraw.getShowLocation_h();
        }
        if (settings.getReadMode() == 0) {
            textDraw.getIndex();
        } else {
            textDraw.getIndex_h();
        }
        if (settings.getReadMode() == 0) {
            textDraw.getNextLineLocation();
        } else {
            textDraw.moveOffset(2);
        }
        if (settings.getReadMode() == 0) {
            textDraw.getNextLineIndex();
        } else {
            textDraw.getPageCountBefore(2);
        }
        textDraw.getActualOffset();
        textDraw.getNextLineActualOffset();

        return false;
    }

    private void reloadThemeColors() {
        if (textDraw != null) {
            clearTextDrawSelection();
            textDraw.updatePaints();
            textDraw.clearPageDrawCache();
        }
        if (statePanel != null)
            statePanel.setColor(ReadSettings.getInstance().getBackgroundColor());

        if (stateBanner != null)
            stateBanner.setColor(ReadSettings.getInstance().getBackgroundColor());

        if (statePanel != null)
            statePanel.setLinePaintColor(ReadSettings.getInstance().getLineColor());

        // Requests a collection after the page caches are dropped, before the next draw rebuilds
        // them.
        System.gc();
        settings.setDirty(true);
        if (textDraw != null) {
            textDraw.invalidate();
        }

    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Blocks the calling thread in 100 ms steps until scrolling stops. It must not run on the
     * thread that finishes the scroll, or it never returns.
     */
    private void waitForTextIdle() {
        while (textDraw != null && textDraw.isScrolling()) {
            if (textDraw != null)
                textDraw.setWaiting(true);
            try {
                Thread.sleep(100);
            } catch (Exception ex) {
                Logger.error(ex);
            }
        }
        if (textDraw != null)
            textDraw.setWaiting(false);
    }

    private String getChapterTitle2() {
        return !TextUtils.isEmpty(compressFilePath) ? compressFilePath : null;
    }

    private void hideListenPanel() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        View view = findViewById(R.id.LinearLayoutListener);
        if (view != null) view.setVisibility(View.GONE);
        textDraw.setListenSettingShow(false);
    }

    /**
     * Enters listen mode. In landscape it only marks the listen screen and takes the power lock,
     * so the panel and player are created only in portrait.
     */
    private void toggleListenMode(boolean fullscreen) {
        if (ttsPlayer != null && fullscreen) {
            ttsPlayer.pauseReading();
            if (getPageCount() > 0) setFullScreen(true);
            sendUpdateMessage();
        }
        if ((jumpPanel != null && jumpPanel.getVisibility() == View.VISIBLE)
                || (bottomMenuView != null && bottomMenuView.getVisibility() == View.VISIBLE)) {
            hideMenu();
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            listenScreenOn = true;
            cleanupMode = 0;
            acquirePower();
            return;
        }
        // The player is created once. Later calls only bind it to the current text view.
        if (ttsPlayer == null) {
            prepareAudioFile();
            ttsPlayer = new ListenController(this, textDraw, bookStateTracker, bookPath, bookName, listenFlag);
            ttsPlayer.showListenPanel();
            ttsPlayer.startPlayback(false);
            if (actionPanel != null)
                actionPanel.applyListenTheme(ReadSettings.getInstance().getListenTheme());
        } else {
            ttsPlayer.bindTextDraw(textDraw);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        textDraw.setListenSettingShow(true);
        ttsPlayer.setSpeechSpeed(textDraw.getShowPercent());
        ttsPlayer.reshowPanel();
        // A running countdown is shown again on the panel after it is reshown.
        if (mCountdown > 0) {
            ttsPlayer.updateCountdown(mCountdown);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the listen screen is locked, every key event is consumed.
        if (ttsPlayer != null && ttsPlayer.unlockScreen()) return true;
        return super.dispatchKeyEvent(event);
    }

    public class TextFileFilter implements FileFilter {
        @Override
        public boolean accept(File file) {
            return matchesFormat(file.getName(), R.array.fileEndingText) ? true : false;
        }
    }

    private class FlagHolder {
        public boolean flag;

        private FlagHolder(boolean flag) {
            this.flag = flag;
        }
    }

    private class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            // getAction() is not null-checked, so an intent without an action would throw here.
            if (paramIntent.getAction().equals("android.intent.action.SCREEN_OFF"))
                stopAutoScroll();
        }
    }
}
