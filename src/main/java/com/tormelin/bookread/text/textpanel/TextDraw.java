package com.tormelin.bookread.text.textpanel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.tormelin.bookread.R;
import com.tormelin.bookread.ReadState;
import com.tormelin.bookread.book.BookPosition;
import com.tormelin.bookread.common.PageTurnHelper;
import com.tormelin.bookread.common.PageTurner;
import com.tormelin.bookread.common.StatusBarHelper;
import com.tormelin.bookread.common.ViewRegistry;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.html.BookSource;
import com.tormelin.bookread.html.CharsetUtils;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.setting.color.FontManager;
import com.tormelin.bookread.text.PositionHistory;
import com.tormelin.bookread.text.localviewcache.SerPageDrawHelper;
import com.tormelin.bookread.text.readfile.ChapterPage;
import com.tormelin.bookread.util.UiUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class TextDraw extends View implements GestureDetector.OnGestureListener {

    public class TouchLink {
        public boolean enabled = false;

        public float offset = 0.0F;

        public String label;

        public TouchLink(boolean enabled, float offset, String label) {
            this.enabled = enabled;
            this.offset = offset;
            this.label = label;
        }
    }

    public class PagePosition {
        public int pageIndex = 0;
        public float offset = 0.0F;
    }

    public static final int LOAD_MODE_SYNC = 1;
    public static final int LOAD_MODE_PRELOAD = 2;
    public static final int LOAD_MODE_ASYNC = 3;
    private static final boolean DEBUG_DRAW = false;
    private static final int SCROLL_NONE = 0;
    private static final int PAGE_CACHE_SIZE = 5;
    private static final int FLIP_NONE = 0;
    private static final int FLIP_NEXT = 1;
    private static final int DIRECTION_DOWN = 1;
    private static final int DIRECTION_UP = -1;
    private static final int MSG_PREV_CHAPTER = 3;
    private static final int MSG_REDRAW = 0;
    private static final int MSG_NEXT_CHAPTER = 4;
    private static final int DELAY_SHORT_MS = 1000;
    private static final int DELAY_LONG_MS = 5000;
    public static int bottomGap2 = PageInfoPainter.getReadDetailHeight();
    public static int CHAPTER_SWITCH_NONE = 0;
    public static int CHAPTER_SWITCH_PREVIOUS = 1;
    public static int CHAPTER_SWITCH_NEXT = 2;
    public static int CHAPTER_SWITCH_DONE = 3;
    public static ReentrantLock drawLock = new ReentrantLock();
    public static final int EDGE_PADDING_PX = UiUtils.roundDipToPx(8.0F);
    public static int drawMode = 1;
    private int textSize;
    private int lineSpacing;
    private int marginLeft;
    private boolean reachedEnd;
    private String bookTitle;
    private PageTurner pageAnimator2;
    private volatile PageLayout adjacentTurnPage;
    private volatile PageLayout nextTurnPage;
    private boolean isDragging;
    private boolean hasPendingLoad;
    private boolean isPageLoading;
    private boolean isInstantTurn;
    private boolean touchDown;
    private int styleValue;
    private long lastSyncTime;
    private int turnDirection;
    private float pendingAnchor;
    private Rect stateBarRect2;
    private Rect paddingTopBarRect2;
    private boolean settingShowing;
    private boolean chapterLoaded;
    private String bookPath;
    private String chapterSubtitle;
    private final byte[] syncLock = new byte[0];
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentPageIndex = 0;
    private float scrollOffset = 0.0F;
    private BookSource bookReader = null;
    private float scrollOffset2 = 0.0F;
    private int selectionEnd = -1;
    private int selectionStart = -1;
    private boolean needsRedraw = true;
    private Handler loadHandler = null;
    private Handler notifyHandler = null;
    private Handler prevLoadHandler = null;
    private Handler nextLoadHandler = null;
    private int selectedIndex = -1;
    private PageList<PageLayout> pageCache = new PageList<>(PAGE_CACHE_SIZE);
    private PageWorker pageWorker = null;
    private boolean scrolled = false;
    private boolean flinging = false;
    private String pendingChapterName = null;
    private PanelState panelState = new PanelState();
    private DrawRunnable drawRunnable = new DrawRunnable();
    private boolean isFlinging = false;
    private volatile boolean loading = false;
    private boolean firstDraw = true;
    private boolean pageChanged = false;
    private boolean chapterChanged = false;
    private boolean layoutChanged = false;
    private int touchCount = 0;
    private boolean isFlinging2 = false;
    private Context context = null;
    private int flipDirection = 0;
    private boolean autoScroll = false;
    private boolean autoScrollPaused = false;
    private boolean magnifierShowing = false;
    private boolean touchIntercepted = false;
    private boolean showHeader = true;
    private boolean menuShowing = false;
    private boolean longPressing = false;
    private boolean selecting = false;
    private boolean turningForward = false;
    private boolean turningBackward = false;
    private boolean turnCancelled = false;
    private BookSource altReader = null;
    private BookPosition curNoteBean = null;
    private PositionHistory positionHistory = new PositionHistory();
    private boolean pendingCancel = false;
    private PointF downPoint = new PointF();
    private PointF lastPoint = new PointF();
    private int moveDistance = 0;
    private boolean touchHandled = false;
    private boolean clickHandled = false;
    private boolean scrollLocked = false;
    private boolean pageLocked = false;
    private boolean redrawPending = false;
    private int touchStartIndex = -1;
    private int touchEndIndex = -1;
    private float pageOffsetY = 0.0F;
    private boolean emptyChapter = false;
    private boolean emptyView = false;
    private boolean allowEdgeTips = true;
    private int emptyOffset = 0;
    private long lastTouchTime = 0L;
    private int pageMode = TextDraw.CHAPTER_SWITCH_NONE;
    private ArrayList<PageLayout> recyclePages = null;
    private int viewWidth = -1;
    private int viewHeight = -1;
    private boolean drawCache = false;
    private boolean cacheReady = false;
    private Handler scrollHandler = null;
    private boolean attached = false;
    private final int invalidPosition = -2;
    private ArrayList<SerPageDrawHelper> cacheViewPages = null;
    private float touchStartX = 0.0F;
    private float touchStartY = 0.0F;
    private float lastTouchX = 0.0F;
    private float lastTouchY = 0.0F;
    private float scrollVelocity = 0.0F;
    private boolean fastScroll = false;
    private int scrollStep = 4;
    private int maxScrollStep = 24;
    private Bitmap turnBitmap = null;
    private volatile boolean drawing = false;
    private boolean selectionChanged = false;
    private int lastJumpLine = -1;
    private long lastJumpOffset = -1L;
    private float lastY = -1.0F;
    private boolean firstLayout = true;

    Handler redrawHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 only redraws; message 1 also marks the pages dirty so they are laid out
            // again.
            if (msg.what == 0) {
                invalidate();
            } else if (msg.what == 1) {
                markDirty();
                invalidate();
            }
        }
    };

    Handler flipHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Message 0 clears needsRedraw before invalidating, so onDraw can skip rebuilding
                // the page content.
                needsRedraw = false;
                invalidate();
            } else if (msg.what == 1) {
                markDirty();
                invalidate();
            } else if (msg.what == 2) {
                markDirty();
                invalidate();
                // Message 2 empties the current page and marks it as not the chapter end before
                // loading the next page, so the stale text is not drawn while the load runs.
                PageLayout temp = (PageLayout) pageCache.getCurrent();
                temp.setChapterEnd(false);
                temp.clearContent();
                loadNextPagesAsync(1, null);
            } else if (msg.what == 3) {
                moveToChapterPage(-1);
            } else if (msg.what == 4) {
                moveToChapterPage(1);
            } else if (msg.what == 5) {
                // Message 5 carries the target chapter as a numeric string; a value that is not a
                // number throws NumberFormatException on the UI thread.
                int id = Integer.parseInt((String) msg.obj);
                moveToChapterPage(id);
            }
        }
    };

    private SelectionMagnifier.Host panelHost = new SelectionMagnifier.Host() {
        @Override
        public Context getHostContext() {
            return TextDraw.this.context;
        }

        @Override
        public View getHostView() {
            return TextDraw.this;
        }

        @Override
        public float getScrollOffset() {
            return TextDraw.this.scrollOffset2;
        }

        @Override
        public long getReaderOffset() throws IOException {
            return TextDraw.this.bookReader.getOffset();
        }

        @Override
        public int getMarginLeft() {
            return TextDraw.this.marginLeft;
        }

        @Override
        public int getViewHeight() {
            return TextDraw.this.getHeight();
        }

        @Override
        public float getLineHeight() {
            return TextDraw.this.textSize + TextDraw.this.lineSpacing;
        }

        @Override
        public PageList<PageLayout> getPages() {
            return TextDraw.this.pageCache;
        }

        @Override
        public PagePosition locatePageAtOffset(float offset, boolean flag) {
            return TextDraw.this.locatePageAtOffset(offset, flag);
        }

        @Override
        public PagePosition locatePage(float offset) {
            return TextDraw.this.locatePage(offset);
        }

        @Override
        public float getPageOffset(int pageIndex) {
            return TextDraw.this.getPageOffset(pageIndex);
        }

        @Override
        public int getSelectedIndex() {
            return TextDraw.this.selectedIndex;
        }

        @Override
        public Paint getPaint() {
            return TextDraw.this.paint;
        }

        @Override
        public TouchLink findPageAt(float offset) {
            return TextDraw.this.findPageAt(offset);
        }

        @Override
        public int getSelectionStart() {
            return TextDraw.this.selectionStart;
        }

        @Override
        public int getSelectionEnd() {
            return TextDraw.this.selectionEnd;
        }

        @Override
        public int getTextSize() {
            return TextDraw.this.textSize;
        }

        @Override
        public int getLineSpacing() {
            return TextDraw.this.lineSpacing;
        }

        @Override
        public void invalidateView() {
            TextDraw.this.invalidate();
        }

        @Override
        public boolean isSelecting() {
            return TextDraw.this.selecting;
        }

        @Override
        public boolean hasSelection() {
            // A selection exists only when its end lies strictly past its start; both are -1 when
            // nothing is selected.
            return TextDraw.this.selectionEnd > TextDraw.this.selectionStart;
        }

        @Override
        public void refreshNeighborPages() {
            TextDraw.this.refreshNeighborPages();
        }

        @Override
        public void removeRunnable(Runnable runnable) {
            TextDraw.this.removeRunnable(runnable);
        }

        @Override
        public void sendMessage(int what) {
            // Messages are dropped quietly until a notify handler has been set.
            if (TextDraw.this.notifyHandler != null) {
                TextDraw.this.notifyHandler.sendEmptyMessage(what);
            }
        }

        @Override
        public void setCurNoteBean(BookPosition bookPosition) {
            TextDraw.this.setCurNoteBean(bookPosition);
        }

        @Override
        public void setMagnifierShowing(boolean showing) {
            TextDraw.this.magnifierShowing = showing;
        }
    };

    private ReadSettings settings;
    private GestureDetector gestureDetector;
    private Scroller scroller;
    private Scroller flipScroller;
    private int touchSlop;
    private String filePath;
    private String bookSource;
    private String chapterName3;
    private int chapterIndex;
    private String chapterName;
    private String bookFilePath;
    private MessageState scrollAnimator;
    private SelectionMagnifier infoBarPainter;

    public TextDraw(Context context, String filePath, String bookSource, String chapterName3, int chapterIndex, String chapterName, String bookFilePath) {
        super(context);
        ViewRegistry.register(this);
        settings = ReadSettings.getInstance();
        gestureDetector = new GestureDetector(context, this);
        gestureDetector.setIsLongpressEnabled(true);
        setLongClickable(false);
        this.context = context;

        scroller = new Scroller(getContext(), new LinearInterpolator());
        flipScroller = new Scroller(getContext(), new LinearInterpolator());

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        turnBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.text_roll_line);

        this.filePath = filePath;
        this.bookSource = bookSource;
        this.chapterName3 = chapterName3;
        this.chapterIndex = chapterIndex;
        // bookReader is still null while the constructor runs, so the chapter marker is updated
        // with no reader here.
        this.updateChapterMarker(bookReader);
        this.chapterName = chapterName;
        this.bookFilePath = bookFilePath;
        clearSelectedNote();
        allowEdgeTips = true;
        scrollAnimator = new MessageState(context);
        // The static bottomGap2 is shared by every instance, and each new view overwrites it with
        // the header's top inset.
        bottomGap2 = (int) ReadHeaderPainter.getInstance().getTopInset();
        infoBarPainter = new SelectionMagnifier(panelHost);
        updateTextMetrics();
    }

    public void setBookSource(BookSource source, String filePath, String bookSource, String chapterName3,
                              int chapterIndex, String chapterName, String bookFilePath) {
        this.bookReader = source;
        this.filePath = filePath;
        this.bookSource = bookSource;
        this.chapterName3 = chapterName3;
        this.chapterIndex = chapterIndex;
        this.chapterName = chapterName;
        this.bookFilePath = bookFilePath;
        this.updateChapterMarker(bookReader);
    }

    public String getChapterTitle() {
        return bookPath;
    }

    public void setChapterTitle(String title) {
        // The title must not be null; trim throws on null.
        this.bookPath = title.trim();
    }

    public void setChapterTitle2(String title) {
        this.chapterSubtitle = title.trim();
    }

    /**
     * 重置章节切换状态
     */
    public void resetChapterSwitch() {
        pageMode = CHAPTER_SWITCH_NONE;
        allowEdgeTips = true;
    }

    public void disableChapterSwitch() {
        allowEdgeTips = false;
    }

    public int getChapterSwiterState() {
        return pageMode;
    }

    public void setEmptyView(boolean empty) {
        emptyView = empty;
    }

    public boolean getEmptyView() {
        return emptyView;
    }

    public void openFile(long offset, int pageIndex, int startOffset) throws FileNotFoundException, UnsupportedEncodingException {
        // Page mode 1 is the page-turn mode. The turner needs a screen size even before layout, so
        // the display size is used while the view size is still -1. The status bar height is taken
        // off unless the reader is full screen.
        if (settings.getPageMode() == 1) {
            int width = viewWidth;
            int height = viewHeight;
            if (width == -1) {
                width = context.getResources().getDisplayMetrics().widthPixels;
            }
            if (height == -1) {
                height = context.getResources().getDisplayMetrics().heightPixels;
            }
            if (!settings.isFullScreen()) {
                height -= StatusBarHelper.estimateStatusBarHeightByDensity((Activity) context);
            }
            if (pageAnimator2 == null)
                pageAnimator2 = new PageTurner(width, height);
            else {
                pageAnimator2.setScreenSize(width, height);
            }
        }
        // A leftover scroll from a page turn is cleared first, so the new file is drawn from the
        // view origin.
        if (flipDirection != SCROLL_NONE) {
            scrollTo(0, 0);
            flipDirection = SCROLL_NONE;
        }

        if (bookReader != null) {
            // With no path the reader cannot be read, so nothing is reset and the current pages
            // stay as they are.
            if (bookReader.getPath() == null) {
                return;
            }
            long position = 0;
            try {
                bookTitle = bookReader.nextLine();
                if (startOffset == 0) {
                    // An offset of -1 means open near the end: the reader seeks to 60 bytes before
                    // the end when the file is larger than 60 bytes, and to 0 otherwise.
                    if (offset == -1) {
                        if (bookReader.getSize() > 60)
                            bookReader.seek(bookReader.getSize() - 60, false);
                        else bookReader.seek(0, true);
                    } else {
                        bookReader.seek(offset, true);
                    }
                } else {
                    // With a start offset, the reader seeks there and then skips to the next full
                    // line when not at byte 0, so a page never begins in the middle of a line. If
                    // that moves past startOffset, the buffer is flushed again.
                    bookReader.seek(startOffset, true);
                    bookReader.flush();
                    if (bookReader.getStartOffset() != 0)
                        bookReader.readLine();
                    if (bookReader.getStartOffset() > startOffset) {
                        bookReader.flush();
                    }
                    position = bookReader.getStartOffset();
                }

                ReadHeaderPainter.getInstance().setTotalSize(bookReader.getSize());
            } catch (Exception e) {
                Logger.error(e);
                bookReader = null;
                return;
            }


            // Cached pages are released only after the seek has worked, so a failed open keeps the
            // pages that are showing.
            releasePages();
            try {
                // The page index is worked out from the line count between the reader start and
                // the target: the last 60 bytes, or startOffset. Otherwise the caller's pageIndex
                // is used. On an IOException the previous index is kept.
                if (offset == -1 && bookReader.getSize() > 60) {
                    currentPageIndex = ((CharsetUtils) bookReader).getLineIndex(bookReader.getStartOffset(), bookReader.getSize() - 60);
                } else if (startOffset == 0) {
                    currentPageIndex = pageIndex;
                } else {
                    currentPageIndex = ((CharsetUtils) bookReader).getLineIndex(position, startOffset);
                }
            } catch (IOException e) {
                Logger.error();
            }
            reachedEnd = false;
            updateTextMetrics();
        }
    }

    private void updateTextMetrics() {
        // The old offset is kept in scrollOffset before scrollOffset2 is reset to 0, so a metrics
        // change always restarts the view at the top of the cached pages.
        scrollOffset = scrollOffset2;
        lineSpacing = settings.getLineSpacing();
        marginLeft = settings.getMarginLeft();
        scrollOffset2 = 0;
        final float density = getContext().getResources().getDisplayMetrics().scaledDensity;
        // Text size in pixels is (setting level + 12) scaled by the font density, rounded by
        // adding 0.5 before truncation; for example level 4 at density 2.0 gives (16 × 2.0) + 0.5
        // = 32.5, so textSize is 32.
        textSize = Float.valueOf(((settings.getTextSizeLevel() + 12) * density) + 0.5f).intValue();
        scrollOffset2 = 0;
        paint.setTextSize(textSize);
        paint.setSubpixelText(true);
        paint.setStrokeWidth(1);
        paint.setColor(settings.getTextColor());
        paint.setTypeface(FontManager.loadTypeface(settings.getTypefaceName()));
    }

    public void preloadChapter(long offset, int pageIndex, int startOffset) throws FileNotFoundException, UnsupportedEncodingException {
        Logger.error("preLoadOpenfile:offset" + offset);
        // This mirrors openFile for the alternate reader, used to load ahead. It does not release
        // pages or change text metrics, but it does overwrite currentPageIndex and reachedEnd.
        if (altReader != null) {
            if (altReader.getPath() == null) {
                return;
            }
            long position = 0;
            try {
                updateChapterMarker(altReader);
                bookTitle = altReader.nextLine();
                if (startOffset == 0) {
                    if (offset == -1) {
                        if (altReader.getSize() > 60)
                            altReader.seek(altReader.getSize() - 60, false);
                        else altReader.seek(0, true);
                    } else {
                        altReader.seek(offset, true);
                    }
                } else {
                    altReader.seek(startOffset, true);
                    altReader.flush();
                    if (altReader.getStartOffset() != 0)
                        altReader.readLine();
                    if (altReader.getStartOffset() > startOffset) {
                        altReader.flush();
                    }
                    position = altReader.getStartOffset();
                }
            } catch (Exception e) {
                Logger.error(e);
                // The alternate reader is reset before it is dropped, so its stream is not left
                // half read.
                altReader.reset();
                altReader = null;
                return;
            }

            try {
                if (offset == -1 && altReader.getSize() > 60) {
                    currentPageIndex = ((CharsetUtils) altReader).getLineIndex(altReader.getStartOffset(), altReader.getSize() - 60);
                } else if (startOffset == 0) {
                    currentPageIndex = pageIndex;
                } else {
                    currentPageIndex = ((CharsetUtils) altReader).getLineIndex(position, startOffset);
                }
            } catch (IOException e) {
                Logger.error();
            }
            reachedEnd = false;
        }
    }

    @Override
    public int getPaddingTop() {
        // Page-turn mode draws its own box padding, so no top padding is added there.
        if (settings.getPageMode() == 1) {
            return 0;
        }
        return TextPanelInsets.marginTop;
    }

    public boolean canScroll() {
        return isLoadCancelled();
    }

    public float getFirstLineOffset() {
        try {
            // The page and in-page offset are found for the current scroll position; the return
            // value is how far the first full line starts below that point.
            PagePosition pos = locatePageAtOffset(scrollOffset2, true);

            return pageCache.get(pos.pageIndex).getOffsetAtY(pos.offset, settings.getParagraphSpacing(), textSize + lineSpacing, textSize) - pos.offset;
        } catch (NullPointerException e) {
            Logger.error(e);
            return 0;
        }

    }

    /**
     * -1表示出错
     *
     * @return
     */
    public float getNextLineOffset() {
        try {
            if (pageCache == null || pageCache.size() == 0) {
                return -1;
            }
            float offset = 0;
            // The search point sits one full line (text size plus spacing) and one more pixel
            // above the current scroll position, so the line found is the next one and not the
            // line already at the top.
            float search = scrollOffset2 - textSize - lineSpacing - 1;
            int index;
            // 累加完全位于查找位置之上的页面高度
            for (index = 0; index < pageCache.size(); index++) {
                // Page heights are summed as negative offsets; the loop stops at the first page
                // whose bottom reaches past the search point. If no page does, index ends at
                // pageCache.size() and the get below throws, which the catch turns into -1.
                if (-(pageCache.get(index).getLastLineEnd((float) textSize) + offset) < search) {
                    break;
                } else {
                    offset += pageCache.get(index).getLastLineEnd((float) textSize);
                }
            }
            // When the found position overflows into paragraph spacing, the search moves up by
            // that spacing so the result lands on a text line and not in the gap between
            // paragraphs.
            if (pageCache.get(index).isOverflow((scrollOffset2 - lineSpacing + offset) * -1, settings.getParagraphSpacing(), textSize + lineSpacing))
                search = (search - settings.getParagraphSpacing());
            float result = pageCache.get(index).getOffsetAtY((search + offset) * -1, settings.getParagraphSpacing(), textSize + lineSpacing, textSize) + offset;
            result = result + scrollOffset2;
            // With tight line spacing (3 or less) the result is pushed down so lines do not touch;
            // for example spacing 1 adds 3 pixels, plus 2 more once textSize is 50 or larger.
            if (lineSpacing <= 3) {
                result = result + (4 - lineSpacing);
                if (textSize >= 50)
                    result += 2;
            }

            // A result under three quarters of a line height points back at the current line, so
            // the lookup is retried one paragraph spacing further on. For example, with textSize
            // 32 the limit is 24.
            if (result < (textSize * 3) / 4) {
                float retrySearch = search - settings.getParagraphSpacing();
                result = offset + pageCache.get(index).getOffsetAtY((retrySearch + offset) * -1, settings.getParagraphSpacing(), textSize + lineSpacing, textSize) + scrollOffset2;
            }
            // A negative result falls back to one text size, so callers get a positive step and
            // never scroll backwards.
            return result < 0 ? textSize : result;
        } catch (Exception e) {
            Logger.debug(e);
            return -1;
        }
    }

    public int getLineHeight() {
        // 默认高度
        final int minimumHeight = textSize;
        return minimumHeight + lineSpacing;
    }

    public void clearSelectedNote() {
        lastJumpLine = -1;
        ReadState.setCurrentBook((BookPosition) null);
    }

    public boolean canEditNote() {
        if (isInteractive()) {
            BookPosition bookPosition = ReadState.getCurrentBook();
            return bookPosition != null;
        }
        return false;
    }

    public boolean isInteractive() {
        return !isFlinging2 && !isFlinging && !isDragging;
    }

    public boolean isAtChapterEnd() {
        BookPosition bookPosition = ReadState.getCurrentBook();
        if (bookPosition != null) {
            if (settings.getPageMode() == 0) {
                // In scroll mode (page mode 0) the chapter end is judged by the note's Y position
                // against selectionStart plus the top padding. In page mode it is judged by the
                // note's end offset against the current page's last offset, and only when that
                // offset is positive.
                return (pageOffsetY >= selectionStart + getPaddingTop());
            } else {
                long endOffset = getCurrentPage().getLastOffset();
                if (endOffset > 0) {
                    return (bookPosition.getEndOffset() >= endOffset);
                }
            }
        }
        return false;
    }

    public boolean jumpTo(long bookOffset, int inPageIndex) {
        // The same offset and index requested twice in a row are ignored, and jumps are refused
        // while the view is dragging or flinging.
        if (isInteractive() && (this.lastJumpLine != inPageIndex || this.lastJumpOffset != bookOffset)) {

            // Offset -2 matches invalidPosition and skips aligning the scroll position to the
            // first line.
            if (isLoadCancelled() && settings.getPageMode() == 0 && bookOffset != -2) {
                scrollOffset2 -= getFirstLineOffset();
            }
            this.lastJumpLine = inPageIndex;
            this.lastJumpOffset = bookOffset;
            int count;
            float startOffset = scrollOffset2;
            int startIndex = 0;
            if (settings.getPageMode() == 0) {
                count = pageCache.size();
            } else {
                startIndex = 2;
                startOffset = PageTurnHelper.getBoxPadding().top + getPaddingTop();
                count = 5;
            }
            PageLayout page = null;

            long lastStartOffset = -1;
            for (int i = startIndex; i < count; i++) {
                if (pageCache != null) {
                    if (settings.getPageMode() == 0) {
                        page = pageCache.get(i);
                    } else {
                        page = pageCache.getSlot(i);
                    }
                }
                // The search stops at the first missing or unlaid page, because later slots cannot
                // be placed without it.
                if (page == null || !page.isLaidOut()) {
                    break;
                }

                int size = page.getChapterPages().size();
                for (int j = 0; j < size; j++) {
                    ChapterPage chapterPage = (ChapterPage) page.getChapterPages().get(j);
                    if (lastStartOffset != chapterPage.getStartOffset()) {
                        lastStartOffset = chapterPage.getStartOffset();
                        // A chapter page with no pages resets the last seen start offset, so the
                        // next entry with the same start is still checked.
                        if (chapterPage.getPageCount() == 0) lastStartOffset = -1;
                        if (chapterPage.getEndOffset() == bookOffset && !chapterPage.isEmpty()) {
                            // An index beyond the page buffer cannot be mapped to a line, so the
                            // jump fails.
                            if (inPageIndex > chapterPage.getBuffer().length()) {
                                Logger.error();
                                return false;
                            }
                            if (settings.getPageMode() == 0) {
                                startOffset += getPageOffset(i);
                            }

                            int[] pageOffset = chapterPage.getOffsets(inPageIndex);
                            if (pageOffset != null && pageOffset.length == 2) {
                                // An offset of -1 from getOffsets falls back to the page's own end
                                // or start offset.
                                long endOffset = pageOffset[0] == -1 ? chapterPage.getEndOffset() : chapterPage.getPageOffset(pageOffset[0], false);
                                long startOffset2 = pageOffset[1] == -1 ? chapterPage.getStartOffset() : chapterPage.getPageOffset(pageOffset[1] + 1, false);
                                BookPosition bookPosition = ReadState.getCurrentBook();
                                // The current note is reused when one exists, so only its offsets
                                // and type are replaced.
                                if (null == bookPosition) bookPosition = new BookPosition();
                                bookPosition.setEndOffset(endOffset);
                                bookPosition.setTimestamp(startOffset2);
                                bookPosition.setType(settings.getNoteType());
                                ReadState.setCurrentBook(bookPosition);
                            }

                            int lineCount = chapterPage.getLineCount(inPageIndex);
                            pageOffsetY = startOffset + page.getYForOffset(bookOffset, lineCount, settings.getParagraphSpacing(), textSize + lineSpacing);
                            return true;
                        }
                    }
                }

            }
            return false;
        }
        return false;
    }

    public boolean isPageEmpty2() {
        // Empty means no cache at all. In scroll mode it means no cached pages; in page mode it
        // means the centre slot 2 is missing or has no chapter pages.
        if (pageCache == null
                || (settings.getPageMode() != 1 && pageCache.size() == 0)
                || (settings.getPageMode() == 1 && (pageCache.getSlot(2) == null || pageCache.getSlot(2).getChapterPages() == null || pageCache.getSlot(2).getChapterPages().size() == 0))) {
            return true;
        } else {
            return false;
        }
    }
}
