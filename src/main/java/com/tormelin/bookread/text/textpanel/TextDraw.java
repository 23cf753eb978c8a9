/*
 * Renders one book chapter as an Android view, either as a continuous vertical scroll or as turned
 * pages, and turns touches into scrolling, page turns, text selection and note actions. Text is
 * read from a BookSource (bookReader, with altReader holding a preloaded next chapter) into
 * ChapterPage paragraphs, which the layout routines fit into PageLayout pages kept in the
 * five-entry pageCache. In scroll mode that cache is an ordered list whose page heights add up
 * against scrollOffset2; in page mode it is five fixed slots, with slot 2 on screen, slot 1 before
 * it and slots 3 and 4 after it. onTouchEvent, the GestureDetector callbacks, FlingScroller,
 * PageFlipper and computeScroll move between these pages and report to the host through messages
 * on uiHandler. The reader has to be positioned (openFile or loadPosition) before a layout, and
 * each layout, some of which run on worker threads, checks and sets the isLayouting flag.
 */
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
import com.tormelin.bookread.text.readfile.ChapterItem;
import com.tormelin.bookread.text.readfile.ChapterPage;
import com.tormelin.bookread.util.UiUtils;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;
import android.util.DisplayMetrics;
import android.util.Log;
import com.tormelin.bookread.listen.TextPager;
import com.tormelin.bookread.cache.StringUtil;
import com.tormelin.bookread.text.PageLayoutHelper;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.ChapterInfoProvider;
import com.tormelin.bookread.text.readfile.DropCapParagraph;
import java.util.LinkedList;
import android.graphics.Canvas;
import com.tormelin.bookread.text.ReadBackgroundManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.WindowManager;
import com.tormelin.bookread.text.readfile.ViewPage;
import com.tormelin.ActivityFinder;
import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.readfile.ScorePage;
import com.tormelin.bookread.text.readfile.TxtParagraph;
import com.tormelin.bookread.text.scorechapter.Response9085Data;
import java.util.NoSuchElementException;
import android.graphics.Point;
import com.tormelin.bookread.cache.BitmapPool;
import com.tormelin.bookread.note.db.entry.NoteEntry;
import com.tormelin.bookread.note.db.repository.NoteRepository;
import com.tormelin.commonlib.db.cache.Callback;
import java.util.List;
import com.tormelin.bookread.core.reader.MarkedBookSource;


public class TextDraw extends View implements GestureDetector.OnGestureListener {

    /**
     * Describes the paragraph under a tap, built by findPageAt from the paragraph's link flag,
     * offset and label. handleFling acts on it only when enabled is true and label is non-empty,
     * and then sends the label to the tool control handler as message 9.
     */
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

    /**
     * Result of locatePageAtOffset: the index of the cached page that a scroll-mode content offset
     * falls in, and how far below that page's top the offset lies. offset grows downward, so 200
     * means 200 pixels into the page.
     */
    public class PagePosition {
        public int pageIndex = 0;
        public float offset = 0.0F;
    }

    public static final int LOAD_MODE_SYNC = 1;
    public static final int LOAD_MODE_PRELOAD = 2;
    public static final int LOAD_MODE_ASYNC = 3;
    private static final boolean DEBUG_DRAW = false;
    private static final int SCROLL_NONE = 0;
    /**
     * Capacity of pageCache. Scroll mode reuses its oldest or newest page once this many are held;
     * page mode addresses the five slots 0 to 4, with slot 2 on screen. drawScrollPages,
     * recycleChapters and getCurrentPages walk exactly this many entries.
     */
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
    /**
     * Height kept below the text area for the reading detail bar. It is static, so every instance
     * shares it; the constructor overwrites it with the header painter's top inset, and
     * refreshLayout, updateStateBarRect and getPageHeight read it.
     */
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
    /**
     * Page revealed under the turning page during an animation. preparePages and setCurrentIndex
     * choose it, and drawAdjacentPage may swap it for slot 1 or slot 3 when it is not ready.
     */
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
    /**
     * Position inside the first paragraph where the next layout starts. openFile, preloadChapter,
     * loadPosition and updateScreenSize set it; layoutPages applies it once through seekTo and
     * then resets it to 0, and loadNextPage uses a non-zero value for the first page of an empty
     * cache.
     */
    private int currentPageIndex = 0;
    /**
     * Running y of the backward layouts (layoutNextPages and cancelFlipTo), handed to
     * layoutParagraph and layoutParagraphReverse; updateTextMetrics also parks the previous scroll
     * offset here before resetting the live one.
     */
    private float scrollOffset = 0.0F;
    private BookSource bookReader = null;
    /**
     * Scroll-mode content offset: 0 puts the top of cached page 0 at the top of the text area, and
     * the value becomes more negative as the reader moves down. Page i is drawn at scrollOffset2
     * plus getPageOffset(i), so each insertion or removal at the head of the list must move this
     * value by that page's height.
     */
    private float scrollOffset2 = 0.0F;
    private boolean needsRedraw = true;
    private Handler loadHandler = null;
    private Handler prevLoadHandler = null;
    private Handler nextLoadHandler = null;
    /**
     * Pages laid out so far. In scroll mode it is used as an ordered list (add, addFirst,
     * removeFirst, get by index); in page mode as fixed slots read with getSlot, peek or get.
     * recycle sets it to null, after which most readers of it return early.
     */
    private PageList<PageLayout> pageCache = new PageList<>(PAGE_CACHE_SIZE);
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
    /**
     * Chapter-switch or flip state. The CHAPTER_SWITCH_ constants and the FLIP_ states share the
     * values 1 to 3; onDraw and computeScroll compare this field with FLIP_PREV_STATE and
     * FLIP_NEXT_STATE, and handleDown ignores touches unless it equals MODE_NORMAL (0).
     */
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

    /**
     * Handler that uiHandler2 aliases. what 0 only redraws; what 1 also sets needsRedraw2, so the
     * next onDraw reports to drawFinishHandler. It is created with the looper of the thread that
     * builds the view, so worker-thread layouts can post to it and the redraw runs on that thread.
     */
    Handler redrawHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                invalidate();
            } else if (msg.what == 1) {
                markDirty();
                invalidate();
            }
        }
    };

    /**
     * Handler that scrollHandler aliases. what 0 clears needsRedraw, which makes moveOffset and
     * scrollContent ignore input until a layout runs or the next onDraw sets it again; 1 marks
     * dirty and redraws; 2 empties the current page and refills it on a worker thread; 3, 4 and 5
     * call moveToChapterPage, 5 taking the number from msg.obj.
     */
    Handler flipHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                needsRedraw = false;
                invalidate();
            } else if (msg.what == 1) {
                markDirty();
                invalidate();
            } else if (msg.what == 2) {
                markDirty();
                invalidate();
                // The chapter-end flag is cleared and the content dropped; loadNextPagesAsync(1)
                // then lays out the page that follows cached page 1 and puts it at index 2, unless
                // reachedEnd is already set.
                PageLayout temp = pageCache.getCurrent();
                temp.setChapterEnd(false);
                temp.clearContent();
                loadNextPagesAsync(1, null);
            } else if (msg.what == 3) {
                moveToChapterPage(-1);
            } else if (msg.what == 4) {
                moveToChapterPage(1);
            } else if (msg.what == 5) {
                // msg.obj must be a String holding a decimal integer; anything else makes the cast
                // or Integer.parseInt throw inside handleMessage.
                int id = Integer.parseInt((String) msg.obj);
                moveToChapterPage(id);
            }
        }
    };

    /**
     * Adapter through which SelectionMagnifier reads this view's geometry, pages and selection
     * state and asks it to redraw, remove callbacks or post tool messages. Several getters hand
     * over layout sizes: getSelectedIndex returns contentHeight, getSelectionStart returns
     * bottomGap and getSelectionEnd returns the text width firstChapterIndex.
     */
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
            // One text row: a 40 px text size with 8 px spacing gives 48 px, the row step used by
            // all the line arithmetic in this class.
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
            return TextDraw.this.contentHeight;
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
            return TextDraw.this.bottomGap;
        }

        @Override
        public int getSelectionEnd() {
            return TextDraw.this.firstChapterIndex;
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
            // True when the text area is wider than it is high.
            return TextDraw.this.firstChapterIndex > TextDraw.this.bottomGap;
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
            // Messages are dropped while no tool control handler has been set through
            // setToolControlHandler.
            if (TextDraw.this.uiHandler != null) {
                TextDraw.this.uiHandler.sendEmptyMessage(what);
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

    /**
     * Builds the view for one chapter. The gesture detector has long press enabled while the view
     * itself is not long-clickable, so long presses arrive only through onLongPress. The fields
     * that updateChapterMarker reads are assigned before it runs, and the text metrics are
     * computed before updatePaints so the paints get the right text size.
     */
    public TextDraw(Context context, String filePath, String bookSource, String chapterName3, int chapterIndex, String chapterName, String bookFilePath) {
        super(context);
        ViewRegistry.register(this);
        settings = ReadSettings.getInstance();
        gestureDetector = new GestureDetector(context, this);
        gestureDetector.setIsLongpressEnabled(true);
        setLongClickable(false);
        this.context = context;

        scroller = new Scroller(getContext(), new LinearInterpolator());
        // flipScroller and rollingScroller name one Scroller, so forcing either to finish stops
        // the rolling animation; scroller, used by flings and curl or slide turns, is a separate
        // object.
        rollingScroller = flipScroller = new Scroller(getContext(), new LinearInterpolator());

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // Bitmap of the line drawn across the page in rolling mode, handed to drawWithBitmap in
        // drawAdjacentPage.
        turnBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.text_roll_line);

        this.filePath = filePath;
        this.bookSource = bookSource;
        this.chapterName3 = chapterName3;
        this.chapterIndex = chapterIndex;
        // bookReader is still null here, so only isBookmarkMarked is computed; setBookSource and
        // loadChapter repeat the call once a reader exists.
        this.updateChapterMarker(bookReader);
        this.chapterName = chapterName;
        this.bookFilePath = bookFilePath;
        clearSelectedNote();
        allowEdgeTips = true;
        // messageState and scrollAnimator are one object: canScrollBy stores the overscroll
        // distance and a target message id in it, and handleDown applies and clears them on
        // ACTION_UP.
        messageState = scrollAnimator = new MessageState(context);
        // The static bottom gap is replaced for every instance by the header painter's top inset.
        bottomGap2 = (int) ReadHeaderPainter.getInstance().getTopInset();
        infoBarPainter = new SelectionMagnifier(panelHost);
        updateTextMetrics();
        // the chapter header paints are handed to ReadHeaderPainter before the first layout
        updatePaints();
        // a settled fling and a finished preload redraw through the flip handler (1 to lay out again)
        scrollHandler = flipHandler;
    }

    /**
     * Swaps in a new reader and the book identifiers without touching the page cache, so the
     * cached pages still hold the old text until a new layout runs. The bookmark marker is
     * recomputed and pushed to the new reader.
     */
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
        // The title is stored trimmed; hasContent tests it, and layoutPage, measureTitleText and
        // computeChapterHeight build the title block from it. A null title throws
        // NullPointerException.
        this.bookPath = title.trim();
    }

    public void setChapterTitle2(String title) {
        this.chapterSubtitle = title.trim();
    }

    /**
     * 重置章节切换状态
     */
    public void resetChapterSwitch() {
        // Clears the chapter-switch state to CHAPTER_SWITCH_NONE and lets handleEdgeScroll send
        // its edge messages again.
        pageMode = CHAPTER_SWITCH_NONE;
        allowEdgeTips = true;
    }

    public void disableChapterSwitch() {
        // With edge tips off, handleEdgeScroll still stops the scroll at the edges but sends
        // neither message 5, 11 nor 112 and does not hide the loading indicator.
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

    /**
     * Positions bookReader for a fresh layout and drops the old pages. offset -1 with startOffset
     * 0 seeks 60 bytes before the end (or to 0 for smaller texts); startOffset 0 with another
     * offset seeks there; a non-zero startOffset seeks to it and realigns the reader with flush
     * and readLine, keeping in position where the reader's start ended up. The first line read
     * becomes bookTitle. layoutPages or onDraw then build the pages.
     */
    public void openFile(long offset, int pageIndex, int startOffset) throws FileNotFoundException, UnsupportedEncodingException {
        // Page mode needs the page turner sized to the drawable area: the view size when known,
        // the display size otherwise, minus the estimated status bar unless full screen. A 2340 px
        // display with an 80 px status bar gives a 2260 px page.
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
        // A page-mode drag can leave the view scrolled; it is moved back before the new pages are
        // drawn.
        if (flipDirection != SCROLL_NONE) {
            scrollTo(0, 0);
            flipDirection = SCROLL_NONE;
        }

        if (bookReader != null) {
            // A reader without a path leaves everything as it was, including the old pages.
            if (bookReader.getPath() == null) {
                return;
            }
            long position = 0;
            try {
                bookTitle = bookReader.nextLine();
                if (startOffset == 0) {
                    if (offset == -1) {
                        if (bookReader.getSize() > 60)
                            bookReader.seek(bookReader.getSize() - 60, false);
                        else bookReader.seek(0, true);
                    } else {
                        bookReader.seek(offset, true);
                    }
                } else {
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
                // Any failure while positioning drops the reader, so onDraw and the layouts return
                // early until a new reader is set.
                Logger.error(e);
                bookReader = null;
                return;
            }


            // Old pages go back to the pool only after the reader is positioned, so a failed open
            // keeps the previous pages on screen.
            releasePages();
            try {
                // The page index is worked out between the reader start and the target: for the
                // last 60 bytes the character index in the paragraph (the line seekTo starts at),
                // else the line count to startOffset. Otherwise the caller's pageIndex is used. On
                // an IOException the previous index is kept.
                if (offset == -1 && bookReader.getSize() > 60) {
                    currentPageIndex = ((CharsetUtils) bookReader).readText(bookReader.getStartOffset(), bookReader.getSize() - 60).length();
                } else if (startOffset == 0) {
                    currentPageIndex = pageIndex;
                } else {
                    currentPageIndex = ((CharsetUtils) bookReader).getLineIndex(position, startOffset);
                }
            } catch (IOException e) {
                Logger.error();
            }
            // Clearing reachedEnd lets loadNextPage and loadNextPages lay out again;
            // updateTextMetrics also resets scrollOffset2 to 0, so the new first page starts at
            // the top.
            reachedEnd = false;
            updateTextMetrics();
        }
    }

    /**
     * Reads spacing, margin, colour and typeface from the settings and derives the text size as
     * (level + 12) times the scaled density, rounded: level 6 at density 2.0 gives 18 × 2 + 0.5 =
     * 36.5, truncated to 36 px. The old scroll offset is copied to scrollOffset and the live one
     * reset to 0.
     */
    private void updateTextMetrics() {
        scrollOffset = scrollOffset2;
        lineSpacing = settings.getLineSpacing();
        marginLeft = settings.getMarginLeft();
        scrollOffset2 = 0;
        final float density = getContext().getResources().getDisplayMetrics().scaledDensity;
        textSize = Float.valueOf(((settings.getTextSizeLevel() + 12) * density) + 0.5f).intValue();
        scrollOffset2 = 0;
        paint.setTextSize(textSize);
        paint.setSubpixelText(true);
        paint.setStrokeWidth(1);
        paint.setColor(settings.getTextColor());
        paint.setTypeface(FontManager.loadTypeface(settings.getTypefaceName()));
    }

    /**
     * Does for altReader, the preloaded next chapter, what openFile does for bookReader, without
     * sizing the page turner, releasing pages, setting the header size or recomputing text
     * metrics. It writes bookTitle, currentPageIndex and reachedEnd, which the current chapter
     * shares; a failure resets and drops altReader. For offset -1 the start index is a line index
     * rather than a character count.
     */
    public void preloadChapter(long offset, int pageIndex, int startOffset) throws FileNotFoundException, UnsupportedEncodingException {
        Logger.error("preLoadOpenfile:offset" + offset);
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

    /**
     * Page mode draws its page box from y 0, so it has no top padding; scroll mode keeps
     * TextPanelInsets.marginTop. Touch and layout code subtract this value to turn a view y into a
     * text y.
     */
    @Override
    public int getPaddingTop() {
        if (settings.getPageMode() == 1) {
            return 0;
        }
        return TextPanelInsets.marginTop;
    }

    /**
     * True only on the chapter's first page, where backward scrolling stops (see isLoadCancelled).
     */
    public boolean canScroll() {
        return isLoadCancelled();
    }

    /**
     * Locates the page at the current scroll offset and asks it for the y of the row boundary at
     * that depth; subtracting the depth leaves how far the first whole row lies below the view
     * top. A depth of 30 px whose row boundary is at 48 gives 18. A missing page gives 0.
     */
    public float getFirstLineOffset() {
        try {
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
        // The search y, scrollOffset2 minus one row and one pixel, lies just below the first
        // visible row: -500 with 48 px rows searches -549. Pages are walked, summing heights,
        // until one reaches past it, and the row found there is returned relative to the view top.
        // Spacings of 3 px or less add 4 minus the spacing (2 more for text of 50 px or more),
        // results under three quarters of a text size are computed again one paragraph spacing
        // further, and a negative result becomes textSize. Any exception returns -1.
        try {
            if (pageCache == null || pageCache.size() == 0) {
                return -1;
            }
            float offset = 0;
            float search = scrollOffset2 - textSize - lineSpacing - 1;
            int index;
            // 累加完全位于查找位置之上的页面高度
            for (index = 0; index < pageCache.size(); index++) {
                if (-(pageCache.get(index).getLastLineEnd((float) textSize) + offset) < search) {
                    break;
                } else {
                    offset += pageCache.get(index).getLastLineEnd((float) textSize);
                }
            }
            // When the search y falls into a paragraph gap it is moved by one paragraph spacing so
            // it lands on a row.
            if (pageCache.get(index).isOverflow((scrollOffset2 - lineSpacing + offset) * -1, settings.getParagraphSpacing(), textSize + lineSpacing))
                search = (search - settings.getParagraphSpacing());
            float result = pageCache.get(index).getOffsetAtY((search + offset) * -1, settings.getParagraphSpacing(), textSize + lineSpacing, textSize) + offset;
            result = result + scrollOffset2;
            if (lineSpacing <= 3) {
                result = result + (4 - lineSpacing);
                if (textSize >= 50)
                    result += 2;
            }

            // A 40 px text size sets this limit at 30, so a result of 20 is computed again from
            // the shifted search y.
            if (result < (textSize * 3) / 4) {
                float retrySearch = search - settings.getParagraphSpacing();
                result = offset + pageCache.get(index).getOffsetAtY((retrySearch + offset) * -1, settings.getParagraphSpacing(), textSize + lineSpacing, textSize) + scrollOffset2;
            }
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

    /**
     * Forgets the current note. Resetting lastJumpLine lets jumpTo run again for the offset it
     * handled last.
     */
    public void clearSelectedNote() {
        lastJumpLine = -1;
        ReadState.setCurrentBook((BookPosition) null);
    }

    /**
     * A note can be edited only when a current note exists and no fling or drag is running.
     */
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
                // against the text area height (bottomGap) plus the top padding. In page mode it is judged by the
                // note's end offset against the current page's last offset, and only when that
                // offset is positive.
                return (pageOffsetY >= bottomGap + getPaddingTop());
            } else {
                long endOffset = getCurrentPage().getLastOffset();
                if (endOffset > 0) {
                    return (bookPosition.getEndOffset() >= endOffset);
                }
            }
        }
        return false;
    }

    /**
     * Finds the paragraph whose getEndOffset equals bookOffset in the laid-out pages (every cached
     * page in scroll mode, slots 2 to 4 in page mode) and stores in pageOffsetY the y of character
     * inPageIndex in it, updating the current note's offsets on the way. A call repeating the last
     * offset and index, or made during a fling or drag, returns false without work; so does an
     * index past the paragraph's text.
     */
    public boolean jumpTo(long bookOffset, int inPageIndex) {
        if (isInteractive() && (this.lastJumpLine != inPageIndex || this.lastJumpOffset != bookOffset)) {

            // At the chapter top in scroll mode the content is shifted by the first-line offset so
            // the computed y lines up with a row; bookOffset -2 skips this.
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
                // In page mode y starts at the page box top plus the top padding, and only slots 2
                // to 4 are searched.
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
                if (page == null || !page.isLaidOut()) {
                    break;
                }

                int size = page.getChapterPages().size();
                for (int j = 0; j < size; j++) {
                    ChapterPage chapterPage = page.getChapterPages().get(j);
                    // lastStartOffset skips further pieces of a paragraph already examined on an
                    // earlier page; a piece with a page count of 0 resets it to -1 so the next
                    // piece is examined.
                    if (lastStartOffset != chapterPage.getStartOffset()) {
                        lastStartOffset = chapterPage.getStartOffset();
                        if (chapterPage.getPageCount() == 0) lastStartOffset = -1;
                        if (chapterPage.getEndOffset() == bookOffset && !chapterPage.isEmpty()) {
                            if (inPageIndex > chapterPage.getBuffer().length()) {
                                Logger.error();
                                return false;
                            }
                            if (settings.getPageMode() == 0) {
                                // In scroll mode the page's distance from the first cached page is
                                // added, so the y is on the content scale.
                                startOffset += getPageOffset(i);
                            }

                            int[] pageOffset = chapterPage.getOffsets(inPageIndex);
                            if (pageOffset != null && pageOffset.length == 2) {
                                // getOffsets gives the indexes around inPageIndex; -1 falls back
                                // to the paragraph's own end or start offset. The two values
                                // become the note's end offset and timestamp.
                                long endOffset = pageOffset[0] == -1 ? chapterPage.getEndOffset() : chapterPage.getPageOffset(pageOffset[0], false);
                                long startOffset2 = pageOffset[1] == -1 ? chapterPage.getStartOffset() : chapterPage.getPageOffset(pageOffset[1] + 1, false);
                                BookPosition bookPosition = ReadState.getCurrentBook();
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

    /**
     * True when nothing can be shown: no cache, an empty scroll list, or in page mode a slot 2
     * without paragraphs.
     */
    public boolean isPageEmpty2() {
        if (pageCache == null
                || (settings.getPageMode() != 1 && pageCache.size() == 0)
                || (settings.getPageMode() == 1 && (pageCache.getSlot(2) == null || pageCache.getSlot(2).getChapterPages() == null || pageCache.getSlot(2).getChapterPages().size() == 0))) {
            return true;
        } else {
            return false;
        }
    }
	private static final int RELOAD_DELAY = 5000;
	public static int loadPageCount = 3;
	public static int defaultLoadMode = 1;
	private boolean isTouching;
	private boolean isLongPressed;
	private boolean isMenuVisible;
	private boolean layoutFinished;
	private float currentY = 0.0F;
	private int firstChapterIndex = -1;
	private int bottomGap = -1;
	private Handler uiHandler = null;
	private Handler callbackHandler = null;
	private int contentHeight = -1;
	private BaseTypesetter bookInfo = null;
	private boolean atFirstPage = false;
	private String keywords = null;
	private volatile boolean isLayouting = false;
	private boolean isLoading = false;
	private boolean isSeekPanelShow = false;
	private boolean pageTurning = false;
	private PointF touchPoint = new PointF();
	private long lastLayoutTime = 0L;
	private boolean isBookmarkMarked;
	private float cachedTitleHeight;
	Handler uiHandler2 = redrawHandler;
	private String bookName;
	private String authorName;

	/**
	 * Collects up to 256 characters of text, starting at the current reading
	 * position or right after the text the pager already holds.
	 */
	public boolean fillText(TextPager pager) {
		// Works in three parts: find where to start (the top visible row on the first call; the
		// pager's last cursor and offset later, after emptying it), choose the pages to scan
		// (every cached page from that one in scroll mode, slots 2 to 4 in page mode), then append
		// pieces of each text paragraph to the pager until 256 characters are collected. The
		// result is whether the pager now holds any text.
		if (pager != null && pageCache != null && (settings.getPageMode() == 1 || pageCache.size() != 0)) {
			long firstCursor;
			int pageIndex;
			int pageOffset;
			if (!pager.hasPages()) {
				if (settings.getPageMode() == 0) {
					// scrollOffset2 - 1 makes the lookup land inside the top row rather than on
					// its upper boundary. Title paragraphs use the cursor -2, and with -2 as
					// firstCursor every paragraph from there qualifies.
					PagePosition position = locatePageAtOffset(scrollOffset2 - 1.0F, true);
					pageIndex = position.pageIndex;
					PageLayout.LinePosition line = pageCache.get(pageIndex).locateLine(position.offset,
							settings.getPageWidth(), (float) (textSize + lineSpacing));
					ChapterPage sub = pageCache.get(pageIndex).getLines().get(line.index);
					firstCursor = sub.isChapterTitle() ? -2L : sub.getCursor();
					pageOffset = sub.getLineStart(line.offset);
				} else {
					ChapterPage sub = pageCache.getSlot(2).getLines().get(0);
					firstCursor = sub.isChapterTitle() ? -2L : sub.getCursor();
					pageOffset = (int) pageCache.getSlot(2).getLines().get(0).getFirstOffset();
					pageIndex = 0;
				}
			} else {
				// A pager that already holds text continues after it: its last cursor and end
				// offset become the start, and it is emptied so only new text comes back.
				firstCursor = pager.getLastPageOffset();
				pageOffset = pager.getLastPageEnd();
				pager.clear();
				pageIndex = 0;
			}
			int stopPageIndex;
			if (settings.getPageMode() == 0) {
				stopPageIndex = pageCache.size();
			} else {
				// Page mode reads from slot 2 up to slot 4 whatever pageIndex was before.
				stopPageIndex = 5;
				pageIndex = 2;
			}
			long lastPageCursor = 0L;
			boolean isFull = false;
			int lastPageEndLine = 0;
			int charCount = 0;
			for (int pI = pageIndex; !isFull && pI < stopPageIndex; pI++) {
				PageLayout curPage;
				if (settings.getPageMode() == 0) {
					curPage = pageCache.get(pI);
				} else {
					curPage = pageCache.getSlot(pI);
					// A missing slot, or one whose layout has not finished, ends the scan.
					if (curPage == null || !curPage.isLayoutFinished()) {
						break;
					}
					if (pI > pageIndex) {
						PageLayout nextPage = pageCache.getSlot(pI);
						// A following slot still waiting to be filled ends the scan as well.
						if (nextPage != null && nextPage.pendingFill) {
							break;
						}
						// Nor from the next part's page: its offsets start again from 0, so it is read
						// once the page has turned to it.
						BookChapterInfo part = pageCache.getSlot(pageIndex).getChapterInfo();
						if (part != null && curPage.getChapterInfo() != null && curPage.getChapterInfo().chapterIndex != part.chapterIndex) {
							break;
						}
					}
				}
				int pageSize = curPage.getLines().size();
				for (int j = 0; !isFull && j < pageSize; j++) {
					ChapterPage sub = curPage.getLines().get(j);
					// Only text paragraphs are read; image paragraphs carry an image index of 0 or
					// more.
					if (sub.getImageInfo().index < 0) {
						// the lines the page shows: from its layout's current line to getPageCount (-1: to the end)
						int firstLine = sub instanceof TxtParagraph ? sub.getLineTotal() : sub.getFirstLine();
						int endLine = sub instanceof TxtParagraph ? sub.getPageCount() : sub.getEndLine();
						// skip the first line when it continues the paragraph of the previous page
						int skipLines;
						// Example: a paragraph that ended the previous page with lastPageEndLine 5
						// and starts this page at firstLine 4 has its repeated first line skipped,
						// since 5 - 1 equals 4.
						if (settings.getPageMode() == 1 && settings.isFirstLineIndent() && pI != pageIndex && j == 0
								&& lastPageCursor == sub.getCursor()
								&& (lastPageEndLine - 1 == firstLine || lastPageEndLine == -1)) {
							skipLines = 1;
						} else {
							skipLines = 0;
						}
						// The empty title paragraph that measureTitleText adds is not drawn and not read: the
						// chapter's own first line, which the page shows, reads the title.
						if ((sub.isChapterTitle() ? -2L : sub.getCursor()) >= firstCursor && !sub.isEmpty()
								&& sub.getText().indexOf("\u001e") == -1
								&& sub.getLineCount() - firstLine > skipLines) {
							if (j == pageSize - 1) {
								lastPageCursor = sub.getCursor();
								lastPageEndLine = endLine;
							}
							int first;
							// A resume offset applies only to the first paragraph read; it is
							// reset to -1 afterwards, so later paragraphs start at their first
							// shown line.
							if (pageOffset == -1) {
								first = sub.getLineStart(firstLine + skipLines);
							} else {
								first = pageOffset;
							}
							// If the resume point is at or past the page's last shown line, the
							// rest of the paragraph is on a later page, and the offset is carried
							// over unchanged.
							if (endLine != -1 && first >= sub.getLineStart(endLine)) {
								pageOffset = first;
							} else {
								int last;
								// Example: with 200 characters already collected and first at 10,
								// last becomes 10 + 256 - 200 = 66, then moves back to the start
								// of the character holding index 66 when that lies after first, so
								// no character is split.
								if (sub.countCharsFrom(first) + charCount > 256) {
									last = first + 256 - charCount;
									// keep the last character whole
									int boundary = sub.getCharBounds(last)[0];
									if (boundary > first) {
										last = boundary;
									}
									pageOffset = -1;
									isFull = true;
								} else {
									pageOffset = -1;
									if (endLine == -1) {
										last = sub.getText().length();
									} else {
										last = sub.getLineStart(endLine);
									}
								}
								charCount += last - first;
								if (first < last) {
									// Offsets outside the text fall back to the whole text except
									// its last character.
									if (first < 0 || last > sub.getText().length()) {
										last = sub.getText().length() - 1;
										first = 0;
									}
									pager.appendPage(sub.isChapterTitle() ? -2L : sub.getCursor(),
											sub.getText().substring(first, last), first, last);
								}
							}
						}
					}
				}
			}
			return pager.hasPages();
		}
		return false;
	}

	/**
	 * Moves bookReader to cursor for a new layout and drops every page. Cursor 0 with offset 0
	 * always seeks with the flag true; otherwise updateOffset1 is passed on. With updateOffset the
	 * start index comes from the reader's line offset at cursor instead of offset. Nothing happens
	 * without a reader or while a layout runs; errors are only logged.
	 */
	public void loadPosition(long cursor, int offset, boolean updateOffset1, boolean updateOffset) {
		if (bookReader != null && !isLayouting) {
			try {
				if (cursor == 0L && offset == 0) {
					bookReader.seek(cursor, true);
				} else {
					bookReader.seek(cursor, updateOffset1);
				}
				releasePages();
				if (flipDirection != 0) {
					scrollTo(0, 0);
					flipDirection = 0;
				}
				currentPageIndex = offset;
				if (updateOffset) {
					if (cursor == 0L && offset == 0) {
						currentPageIndex = 0;
					} else {
						currentPageIndex = ((CharsetUtils) bookReader).getLineOffset(bookReader.getChapterIndex(),
								cursor);
					}
				}
				reachedEnd = false;
				scrollOffset2 = 0.0F;
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	}

	/**
	 * Returns true whenever a reader exists and no layout runs, except when the cache is null and
	 * the reader holds more than 4 bytes; a size error returns false.
	 */
	public boolean hasPageBreak() {
		if (bookReader != null && !isLayouting) {
			try {
				if (pageCache == null && bookReader.getSize() > 4L) {
					settings.getPageMode();
					return false;
				}
				return true;
			} catch (IOException e) {
				Logger.error(e);
				return false;
			}
		}
		return false;
	}

	/**
	 * Applies only the text-size formula of updateTextMetrics, leaving spacing, colour and scroll
	 * position alone; pages keep their layout until they are reflowed.
	 */
	public void updateTextSize() {
		float scaledDensity = getContext().getResources().getDisplayMetrics().scaledDensity;
		textSize = Float.valueOf((settings.getTextSizeLevel() + 12) * scaledDensity + 0.5F).intValue();
		paint.setTextSize(textSize);
	}

	/**
	 * The keywords are kept for paragraphs laid out later (layoutPages applies them) and pushed to
	 * every existing page: the whole list in scroll mode, slots 0 to 4 in page mode.
	 */
	public void setKeywords(String key) {
		this.keywords = key;
		if (settings.getPageMode() == 0) {
			for (int i = 0; i < pageCache.size(); i++) {
				if (pageCache.get(i) != null) {
					pageCache.get(i).setKeywords(key);
				}
			}
		} else {
			for (int i = 0; i <= 4; i++) {
				PageLayout pl = pageCache.getSlot(i);
				if (pl != null) {
					pl.setKeywords(key);
				}
			}
		}
	}

	public void clearKeywords() {
		// Nothing is done when no keywords are set, so repeated calls cost nothing.
		if (keywords != null) {
			keywords = null;
			if (settings.getPageMode() == 0) {
				for (int i = 0; i < pageCache.size(); i++) {
					if (pageCache.get(i) != null) {
						pageCache.get(i).clearKeywords();
					}
				}
			} else {
				for (int i = 0; i <= 4; i++) {
					PageLayout pl = pageCache.getSlot(i);
					if (pl != null) {
						pl.clearKeywords();
					}
				}
			}
		}
	}

	/**
	 * Reflows every cached page with the current paint. The chapter-end flag is read before
	 * clearBitmap and reflow and written back after them, so the refresh cannot move the end of
	 * the chapter. The method is synchronized, so two refreshes do not reflow the same pages at
	 * once.
	 */
	public synchronized void refreshPages2() {
		if (pageCache != null) {
			if (settings.getPageMode() == 0) {
				for (int i = 0; i < pageCache.size(); i++) {
					boolean b = pageCache.get(i).isChapterEnd();
					pageCache.get(i).clearBitmap();
					pageCache.get(i).reflow();
					pageCache.get(i).setPaint(paint);
					pageCache.get(i).setChapterEnd(b);
				}
			} else {
				for (int i = 0; i <= 4; i++) {
					PageLayout pl = pageCache.getSlot(i);
					if (pl != null) {
						boolean b = pl.isChapterEnd();
						pl.clearBitmap();
						pl.reflow();
						pl.setPaint(paint);
						pl.setChapterEnd(b);
					}
				}
			}
			invalidate();
		}
	}

	/**
	 * Refreshes only the shown scroll page and its neighbours; page mode refreshes every slot
	 * instead. Indexes wrap at the ends of the list: with four pages and index 0, prev is 3 and
	 * next is 1. A page whose reflow returns true gets its title block laid out again through
	 * layoutPage.
	 */
	public void refreshNeighborPages() {
		if (settings.getPageMode() == 1) {
			refreshPages2();
			return;
		}
		int index = getCurPageIndex();
		int prev = index - 1;
		if (prev < 0) {
			prev = pageCache.size() - 1;
		}
		int next = index + 1;
		if (next > pageCache.size() - 1) {
			next = 0;
		}
		if (pageCache.get(index) != null) {
			boolean b = pageCache.get(index).isChapterEnd();
			pageCache.get(index).clearBitmap();
			if (pageCache.get(index).reflow()) {
				layoutPage(pageCache.get(index), bookReader, bookPath);
			}
			pageCache.get(index).setPaint(paint);
			pageCache.get(index).setChapterEnd(b);
		}
		if (pageCache.get(prev) != null) {
			boolean b = pageCache.get(index).isChapterEnd();
			pageCache.get(prev).clearBitmap();
			if (pageCache.get(prev).reflow()) {
				layoutPage(pageCache.get(prev), bookReader, bookPath);
			}
			pageCache.get(prev).setPaint(paint);
			pageCache.get(index).setChapterEnd(b);
		}
		if (pageCache.get(next) != null) {
			boolean b = pageCache.get(index).isChapterEnd();
			pageCache.get(next).clearBitmap();
			if (pageCache.get(next).reflow()) {
				layoutPage(pageCache.get(next), bookReader, bookPath);
			}
			pageCache.get(next).setPaint(paint);
			pageCache.get(index).setChapterEnd(b);
		}
	}

	/**
	 * Catches every Throwable, OutOfMemoryError included, so a failed layout started from onDraw
	 * or updateScreenSize is only logged.
	 */
	public void layoutSafely() {
		try {
			layoutPages();
		} catch (Throwable e) {
			Logger.error(e);
		}
	}

	/**
	 * Lays out up to three pages from the current reading position.
	 */
	public void layoutPages() {
		// layoutFinished stays false until an exit path below sets it, and the time stamp lets
		// onLongPress ignore presses in the first second after a layout.
		layoutFinished = false;
		lastLayoutTime = System.currentTimeMillis();
		infoBarPainter.cancelLongPress();
		isSeekPanelShow = false;
		try {
			// The first page is reached only in the first chapter with no start index. A reader
			// that is not a CharsetUtils throws here and ends the layout at once.
			atFirstPage = ((CharsetUtils) bookReader).isFirstChapter() && currentPageIndex == 0;
		} catch (Exception e) {
			layoutFinished = true;
			return;
		}
		// A second layout does not start while one runs; the init handler is still told, so its
		// caller does not wait.
		if (isLayouting) {
			if (callbackHandler != null) {
				callbackHandler.sendEmptyMessage(0);
			}
			return;
		}
		isLayouting = true;
		// The chapter's notes are reloaded on every full layout; their callback refreshes the
		// pages when the query answers.
		loadNotes(chapterIndex, chapterName);
		LinkedList<ChapterPage> pList = new LinkedList<>();
		settings.getPageMode();
		refreshLayout();
		long startTime = readerPosition();
		// A reader that supplies its own page gets that single page, marked as the chapter end,
		// instead of the text layout: appended in scroll mode, put in slot 2 in page mode.
		if (bookReader instanceof ChapterItem && ((ChapterItem) bookReader).hasCustomPage()) {
			PageLayout page = PageLayoutHelper.layoutPage((ChapterItem) bookReader, bookPath, firstChapterIndex,
					getPageHeight(), contentHeight, isBookmarkMarked, textSize, this, bookInfo, paint);
			if (page != null) {
				if (settings.getPageMode() == 0) {
					pageCache.add(page);
				} else {
					pageCache.setSlot(page, 2);
				}
				reachedEnd = true;
				needsRedraw = true;
				page.setChapterEnd(true);
				uiHandler2.sendEmptyMessage(0);
				if (callbackHandler != null) {
					callbackHandler.sendEmptyMessage(0);
				}
				isLayouting = false;
				layoutFinished = true;
				return;
			}
		}
		// Checking for a custom page may move the reader, so it is put back where the layout
		// started.
		if (readerPosition() != startTime) {
			try {
				bookReader.seek(startTime, true);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		int pageCount = 0;
		int startFlagIdx = 0;
		int startOffset = 0;
		// Up to three pages are built. pList keeps the paragraphs read from the reader, and
		// startFlagIdx marks the first one not wholly placed, so a paragraph cut at a page bottom
		// is laid out again on the next page from its new first line.
		while (pageCount < 3) {
			// Once the first page is done the loading flag is cleared and a redraw posted, so that
			// page shows while the others are still laid out.
			if (pageCount == 1) {
				isLoading = false;
				postInvalidate();
				if (callbackHandler != null) {
					callbackHandler.sendEmptyMessage(0);
				}
			}
			currentY = textSize;
			PageLayout currentPageLayout;
			try {
				currentPageLayout = acquirePage();
			} catch (Throwable e) {
				// No page could be obtained, for example for lack of memory: the layout ends and
				// the view is redrawn with what exists.
				System.gc();
				if (callbackHandler != null) {
					callbackHandler.sendEmptyMessage(0);
				}
				uiHandler2.sendEmptyMessage(0);
				isLayouting = false;
				layoutFinished = true;
				onPaddingChanged();
				Logger.error(e);
				return;
			}
			try {
				// Only the opening of chapter 0 (the reader at the file's start) gets a title block.
				// currentY then starts below the title instead of one text line down.
				if (bookReader.getChapterIndex() == 0L && bookReader.getStartOffset() == 0 && currentPageIndex <= 1) {
					currentY = layoutPage(currentPageLayout, bookReader, bookPath);
					currentPageLayout.setStartCursor(0L);
				} else {
					currentPageLayout.setStartCursor(bookReader.getPosition());
				}
			} catch (Exception e) {
				Logger.error(e);
			}
			// iIndex walks pList from the first unplaced paragraph; when it reaches the end of the
			// list a new paragraph is read and appended.
			int iIndex = startFlagIdx;
			while (true) {
				if (iIndex >= pList.size()) {
					ChapterPage currentPage;
					try {
						currentPage = ChapterPage.createSafe(bookReader, bookInfo, settings,
								bookReader.getChapterName(), bookFilePath, startOffset, -1L, getContext());
						if (currentPage != null && currentPage.getLineCount() != 0) {
							// startOffset carries the offset after this paragraph into the next
							// read.
							startOffset = (int) currentPage.getNextOffset();
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (callbackHandler != null) {
							callbackHandler.sendEmptyMessage(0);
						}
						uiHandler2.sendEmptyMessage(0);
						isLayouting = false;
						layoutFinished = true;
						onPaddingChanged();
						return;
					}
					if (currentPage == null) {
						// end of the chapter
						reachedEnd = true;
						needsRedraw = true;
						currentPageLayout.setChapterEnd(true);
						if (pageCache == null) {
							if (callbackHandler != null) {
								callbackHandler.sendEmptyMessage(0);
							}
							uiHandler2.sendEmptyMessage(0);
							isLayouting = false;
							layoutFinished = true;
							onPaddingChanged();
							return;
						}
						// A page with lines is stored and the pages before it are laid out
						// (layoutNextPages in scroll mode, cancelFlipTo for slots 1 and 0 in page
						// mode); while slot 3 is empty, message 11 goes to the tool control
						// handler.
						if (currentPageLayout.getLines().size() > 0) {
							if (settings.getPageMode() == 0) {
								pageCache.add(currentPageLayout);
							} else {
								pageCache.setSlot(currentPageLayout, pageCount + 2);
							}
							if (settings.getPageMode() == 0) {
								layoutNextPages();
							} else {
								cancelFlipTo(2);
								cancelFlipTo(1);
								reachedEnd = true;
								if ((pageCache != null ? pageCache.getSlot(3) : null) == null) {
									Log.e("TextDraw", " initPageBitmaps end page , to pre load");
									if (uiHandler != null) {
										uiHandler.sendEmptyMessage(11);
									}
								}
							}
						} else if (pageCache.size() == 0) {
							// An empty page with nothing cached yet gets one more paragraph, read
							// under bookTitle, so the chapter is not left blank; page mode stores
							// it in its slot and ends the layout there.
							try {
								ChapterPage lastPage = ChapterPage.createSafe(bookReader, bookInfo, settings,
										bookTitle, bookFilePath, startOffset, -1L, getContext());
								if (lastPage != null && lastPage.getLineCount() != 0) {
									startOffset = (int) lastPage.getNextOffset();
								}
								if (lastPage == null) {
									if (callbackHandler != null) {
										callbackHandler.sendEmptyMessage(0);
									}
									uiHandler2.sendEmptyMessage(0);
									isLayouting = false;
									layoutFinished = true;
									onPaddingChanged();
									break;
								}
								currentPageLayout.layoutParagraph(lastPage, currentY, paint);
								currentPageLayout.addParagraph(lastPage);
								if (settings.getPageMode() != 0) {
									pageCache.setSlot(currentPageLayout, pageCount + 2);
									if (callbackHandler != null) {
										callbackHandler.sendEmptyMessage(0);
									}
									uiHandler2.sendEmptyMessage(0);
									isLayouting = false;
									layoutFinished = true;
									onPaddingChanged();
									return;
								}
								pageCache.add(currentPageLayout);
							} catch (Exception e) {
								Logger.error(e);
								if (callbackHandler != null) {
									callbackHandler.sendEmptyMessage(0);
								}
								uiHandler2.sendEmptyMessage(0);
								isLayouting = false;
								layoutFinished = true;
								onPaddingChanged();
								return;
							}
						} else {
							// A trailing page left empty is cleared when other pages exist.
							currentPageLayout.clear();
						}
						uiHandler2.sendEmptyMessage(0);
						if (callbackHandler != null) {
							callbackHandler.sendEmptyMessage(0);
						}
						isLayouting = false;
						layoutFinished = true;
						onPaddingChanged();
						return;
					}
					if (keywords != null) {
						currentPage.setKeywords(keywords);
					}
					pList.add(currentPage);
					continue;
				}
				ChapterPage currentPage = pList.get(iIndex);
				// The stored start index is used by the first paragraph only and then reset.
				if (currentPageIndex != 0) {
					currentPage.seekTo(currentPageIndex);
					currentPageIndex = 0;
				}
				currentY = currentPageLayout.layoutParagraph(currentPage, currentY, paint);
				currentPageLayout.addParagraph(ChapterPage.copyOf(currentPage));
				// With contentHeight 1820, a paragraph ending at y 1500 leaves room for the next
				// paragraph on this page; one ending at 1830 closes the page.
				if (!(currentY >= contentHeight)) {
					iIndex++;
					continue;
				}
				// the page is full: the paragraph continues on the next page from the line that left
				// it (getPageCount, -1 when it ended on the page), as appendPagesAt carries it on
				if (currentPage.getPageCount() == -1) {
					if (settings.getPageMode() == 1 && settings.isFirstLineIndent() && !currentPage.isWholeParagraph()) {
						currentPage.setFirstLine(currentPage.getLineCount() > 1 ? currentPage.getLineCount() - 1 : 0);
					} else {
						iIndex++;
					}
				} else {
					// The next page resumes at the row where this paragraph left off. In page mode
					// with first-line indent and a paragraph that is not whole it starts one row
					// earlier, so for getPageCount 7 the next page begins at row 6.
					int endLine = currentPage.getPageCount();
					if (settings.getPageMode() == 1 && settings.isFirstLineIndent() && !currentPage.isWholeParagraph()) {
						endLine--;
					}
					currentPage.setFirstLine(endLine);
					currentPage.isLineStart(endLine);
				}
				// The cache was released during the layout, so nothing is stored.
				if (pageCache == null) {
					if (callbackHandler != null) {
						callbackHandler.sendEmptyMessage(0);
					}
					onPaddingChanged();
					return;
				}
				if (settings.getPageMode() == 0) {
					pageCache.add(currentPageLayout);
				} else {
					pageCache.setSlot(currentPageLayout, pageCount + 2);
				}
				// A redraw is posted once the third page is ready: slot 4 in page mode (pageCount
				// 2), or a list of three pages in scroll mode.
				if (settings.getPageMode() == 1 && pageCount == 2
						|| settings.getPageMode() == 0 && pageCache.size() == 3) {
					uiHandler2.sendEmptyMessage(0);
				}
				currentY = currentY - textSize - marginLeft - bottomGap;
				startFlagIdx = iIndex;
				break;
			}
			pageCount++;
		}
		// After the forward pages, scroll mode lays out two pages above the first, and page mode
		// fills slots 1 and 0.
		if (settings.getPageMode() == 0) {
			layoutNextPages();
			layoutNextPages();
		} else {
			cancelFlipTo(2);
			cancelFlipTo(1);
		}
		isLayouting = false;
		layoutFinished = true;
		pList.clear();
		onPaddingChanged();
	}

	private boolean hasContent() {
		return !StringUtil.isEmpty(bookPath);
	}

	/**
	 * Title rows that fit on a page: the display height minus header, footer, margins, the 1.8 and
	 * 0.9 text-size gaps around the title, one body row and the status bar when not full screen,
	 * divided by one scaled title row, at most 3. 1200 px left with 48 px title text and 12 px
	 * spacing gives 20, capped at 3.
	 */
	private int getMaxLinesPerPage() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float scale = getTitleTextScale();
		int h = (int) (dm.heightPixels - ReadHeaderPainter.getInstance().getHeaderHeight()
				- ReadHeaderPainter.getInstance().getFooterHeight() - TextPanelInsets.marginTop
				- (settings.getPageMode() == 0 ? UiUtils.dipToPx(10.0F) : 0) - TextPanelInsets.marginBottom
				- textSize * scale * 1.8F - textSize * scale * 0.9F) - textSize;
		int lines = (int) ((!settings.isFullScreen() ? h - StatusBarHelper.estimateStatusBarHeightByDensity((Activity) context) : h)
				/ (textSize * scale + lineSpacing));
		if (lines > 3) {
			return 3;
		}
		return lines;
	}

	private BookChapterInfo getChapterInfo(BookSource source) {
		if (source instanceof ChapterInfoProvider) {
			return ((ChapterInfoProvider) source).getChapterInfo();
		}
		return null;
	}

	/**
	 * Title block height without laying it out, used to decide whether the title fits above the
	 * text. Once measureTitleText has stored a measured height, that is returned. Otherwise the
	 * title is broken into rows at the title size and the height summed: 40 px text, scale 1.2,
	 * spacing 10 and two rows in page mode with no top margin give 86.4 + 2 × 58 + 43.2 = 245.6.
	 */
	private float computeChapterHeight(BookSource source) {
		if (cachedTitleHeight > 0.0F) {
			return cachedTitleHeight;
		}
		if (hasContent()) {
			int oldSize = settings.getTextSizeLevel();
			try {
				float scale = getTitleTextScale();
				Paint dropCapPaint = new Paint(paint);
				dropCapPaint.setTextSize(UiUtils.spToPx((float) DropCapParagraph.dropCapSize));
				BaseTypesetter titleTypesetter = TypesetterFactory.createTypesetter(dropCapPaint, firstChapterIndex, settings.getFontStyle());
				// The text-size level is scaled for the title only during the measurement and
				// restored in finally, so an exception cannot leave the reader's level changed.
				settings.setTextSizeLevel((int) (oldSize * scale), false);
				Paint paintTitle = new Paint();
				paintTitle.setColor(settings.getTitleColor());
				paintTitle.setTextSize(UiUtils.spToPx((float) DropCapParagraph.bodyTextSize));
				Paint paintAuthor = new Paint();
				paintAuthor.setTextSize(UiUtils.spToPx((float) DropCapParagraph.bodyTextSize));
				paintAuthor.setColor(settings.getAuthorColor());
				Paint paintCopyright = new Paint();
				paintCopyright.setColor(settings.getCopyrightColor());
				ReadHeaderPainter.getInstance().setPaints(paintTitle, paintAuthor, paintCopyright, firstChapterIndex);
				ChapterPage currentPage = ChapterPage.createFromBuffer(new StringBuffer(bookPath), titleTypesetter, settings,
						source.getChapterName(), bookFilePath, 0, -1L);
				float h = TextPanelInsets.marginTop + (settings.getPageMode() == 0 ? UiUtils.dipToPx(10.0F) : 0)
						+ textSize * scale * 1.8F
						+ currentPage.getLineCount() * (textSize * scale + settings.getLineSpacing());
				return h + textSize * scale * 0.9F;
			} catch (Exception e) {
				Logger.error(e);
			} finally {
				settings.setTextSizeLevel(oldSize, false);
			}
		}
		return 0.0F;
	}

	/**
	 * Adds the title block to page and returns the y at which body text starts; without a title
	 * that y is one text size.
	 */
	public float layoutPage(PageLayout page, BookSource source, String pStartingCharacter) {
		return measureTitleText(page, source.getChapterName(), pStartingCharacter);
	}

	/**
	 * Lays out the chapter title at the top of the page and returns the y
	 * position where the text starts.
	 */
	private float measureTitleText(PageLayout page, String title, String name) {
		// Everything below happens only when a chapter title is set.
		if (hasContent()) {
			int oldSize = settings.getTextSizeLevel();
			try {
				page.setTitlePage(true);
				float scale = getTitleTextScale();
				page.setStartY(0.1F);
				// 40 px text at scale 1.2 in page mode starts the title at 40 × 1.2 × 2.8 = 134.4
				// px; scroll mode adds 10 dp.
				currentY = textSize * scale * 2.8F + (settings.getPageMode() == 0 ? UiUtils.dipToPx(10.0F) : 0);
				Paint dropCapPaint = new Paint(paint);
				dropCapPaint.setTextSize(UiUtils.spToPx((float) DropCapParagraph.dropCapSize));
				ReadHeaderPainter.getInstance().setTitlePaint(dropCapPaint);
				Paint paintTitle = new Paint();
				paintTitle.setColor(settings.getTitleColor());
				paintTitle.setTextSize(UiUtils.spToPx((float) DropCapParagraph.bodyTextSize));
				Paint paintAuthor = new Paint();
				paintAuthor.setTextSize(UiUtils.spToPx((float) DropCapParagraph.bodyTextSize));
				paintAuthor.setColor(settings.getAuthorColor());
				Paint paintCopyright = new Paint();
				paintCopyright.setColor(settings.getCopyrightColor());
				ReadHeaderPainter.getInstance().setPaints(paintTitle, paintAuthor, paintCopyright, firstChapterIndex);
				BaseTypesetter titleTypesetter = TypesetterFactory.createTypesetter(dropCapPaint, firstChapterIndex, settings.getFontStyle());
				settings.setTextSizeLevel((int) (oldSize * scale), false);
				// The measured title height is stored in cachedTitleHeight and shared with the
				// header painter. That block is drawn in the cached view only (drawTitle); the page
				// draws its text where PageLayout.layoutAll starts a title page, so that is the y
				// returned for the body text.
				cachedTitleHeight = page.layoutParagraph(ChapterPage.createFromBuffer(new StringBuffer(name.trim()),
						titleTypesetter, settings, title, bookFilePath, 0, -1L), currentY, dropCapPaint)
						- ReadHeaderPainter.getInstance().getHeaderHeight() - textSize * scale * 0.100000024F;
				// spaces of the title are replaced so that it is not split into words
				page.addParagraph(ChapterPage.createFromBuffer(
						new StringBuffer(name.replace(" ", ",") + " \u3002 \r\n"), titleTypesetter, settings, title,
						bookFilePath, 0, -1L));
				ReadHeaderPainter.getInstance().setTitleHeight(cachedTitleHeight);
				return PageLayout.getTitleTextTop(textSize);
			} catch (Exception e) {
				Logger.error(e);
			} finally {
				settings.setTextSizeLevel(oldSize, false);
			}
		}
		return textSize;
	}
    public static final int PAGE_LOOKAHEAD = 2;
    private static final int ANIMATION_DURATION = 5000;

    public static int FLIP_PREV_STATE = 1;
    public static int FLIP_NEXT_STATE = 2;
    public static int FLIP_DONE_STATE = 3;
    public static ReentrantLock pageLock = new ReentrantLock();
    private Handler drawFinishHandler = null;
    private boolean needsRedraw2 = false;
    private String chapterName2 = null;
    private boolean atChapterStart = false;
    private int charCount = 0;
    private boolean allowFling = true;
    private boolean layoutRequested = false;
    private boolean resetRequested = false;
    private boolean flagE = false;
    private BookPosition bookPosition = null;
    private int firstVisibleIndex = -1;
    private int secondVisibleIndex = -1;
    private boolean headLocked = false;
    private boolean cacheViewActive = false;
    private int openType;

    private volatile PageLayout curPage;

    /**
     * Size of title text relative to body text: 1.2 normally. When 1.2 times the font size plus 12
     * exceeds 30, the scale holds the title at 30 sp: font size 20 gives 38.4, and at density 3
     * the title gets 90 px, so a 96 px body gives 90 / 96 = 0.9375. A zero text size is computed
     * first, falling back to 10, so the division never divides by zero.
     */
    private float getTitleTextScale()
    {
        double fontSize = settings.getFontSize() + 12;
        if (fontSize * 1.2 > 30)
        {
            float scaledDensity = getContext().getResources().getDisplayMetrics().scaledDensity;
            if (textSize == 0)
            {
                textSize = Float.valueOf((settings.getFontSize() + 12) * scaledDensity + 0.5f).intValue();
                if (textSize == 0)
                    textSize = 10;
            }
            // limit the title to 30sp
            return (float) Float.valueOf(scaledDensity * 30 + 0.5f).intValue() / textSize;
        }
        return 1.2f;
    }

    /**
     * Finds the paragraph under a tap for link handling. In read mode 0, y is a content offset
     * (handleFling passes scrollOffset2 minus the tap y) resolved with locatePageAtOffset;
     * otherwise y is the tap y inside slot 2 once the top padding is removed. An empty page falls
     * back to the one before it, and the paragraph index is clamped into the page.
     */
    private TouchLink findPageAt(float y)
    {
        if (pageCache == null)
            return null;
        ChapterPage para = null;
        if(ReadSettings.getInstance().getReadMode()==0){
            PagePosition pos = locatePageAtOffset(y, false);
            PageLayout layout = pageCache.get(pos.pageIndex);
            if (pos.pageIndex > pageCache.size() || layout == null || layout.getParagraphs() == null)
                return null;
            if (layout.getParagraphs().size() == 0 && pos.pageIndex != 0) {
                layout = pageCache.get(pos.pageIndex - 1);
            }
            int index = layout.findParagraph(pos.offset, settings.getLineSpacing(), textSize + lineSpacing).index;
            if (index < 0)
                index = 0;
            if (index >= layout.getParagraphs().size())
                index = layout.getParagraphs().size() - 1;
            para = layout.getParagraphs().get(index);
        }else{
            y-=getPaddingTop();
            PageLayout layout = pageCache.peek(2);
            if(layout==null){
                return null;
            }
            int index = layout.findParagraph(y, settings.getLineSpacing(), textSize + lineSpacing).index;
            if (index < 0)
                index = 0;
            if (index >= layout.getParagraphs().size())
                index = layout.getParagraphs().size() - 1;
            try{
                para = layout.getParagraphs().get(index);
            }catch (Exception e){

            }

        }

        if(para==null){
            return null;
        }
        return new TouchLink(para.isLink(), para.getOffset(), para.getLabel());
    }

    private void setupPaint()
    {
        paint.setSubpixelText(true);
        paint.setAntiAlias(true);
    }

    /**
     * Picks the pages the turn animation draws: the shown slot 2 and the page revealed under it,
     * slot 1 when turning back (direction 1) and slot 3 when turning forward (2). If another
     * thread holds pageLock the call returns at once instead of waiting, keeping the earlier
     * choice.
     */
    private void preparePages()
    {
        if (pageLock.isLocked())
            return;
        pageLock.lock();
        try
        {
            if (turnDirection == 1)
                adjacentTurnPage = pageCache.peek(1);
            else if (turnDirection == 2)
                adjacentTurnPage = pageCache.peek(3);
            curPage = pageCache.peek(2);
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
        finally
        {
            pageLock.unlock();
        }
    }

    /**
     * Derives the text area from the view size, or the display size before the first measure.
     * bottomGap is the height minus bottom bar, top padding and bottom margin: 2000 − 60 − 80 − 40
     * = 1820. Scroll mode uses the full width and a content height 2 px smaller; page mode removes
     * the page box padding from the width. The typesetter is reconfigured, or created, for the new
     * width, and the bar rects follow.
     */
    private void refreshLayout()
    {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        ReadHeaderPainter.getInstance().setScreenHeight(viewHeight);
        Rect pdg = PageTurnHelper.getBoxPadding();
        bottomGap = (viewHeight == -1 ? dm.heightPixels : viewHeight) - bottomGap2 - getPaddingTop() - TextPanelInsets.marginBottom;
        bottomGap -= getBatteryBarHeight();
        if(settings.getReadMode()==0){
            this.firstChapterIndex = (viewWidth == -1 ? dm.widthPixels : viewWidth);
            contentHeight = bottomGap - 2;
            if (bookInfo != null)
            {
                bookInfo.configurePaint(paint, firstChapterIndex, settings.getLayoutStyle());

            }
            else
                bookInfo = TypesetterFactory.createTypesetter(paint, firstChapterIndex, settings.getLayoutStyle());
        }else{
            if(settings.useRightPadding()){
                this.firstChapterIndex = (viewWidth == -1 ? dm.widthPixels : viewWidth) - pdg.left - pdg.right;
            }else {
                this.firstChapterIndex = (viewWidth == -1 ? dm.widthPixels : viewWidth) - pdg.left;
            }
            contentHeight = bottomGap;
            if (bookInfo != null)
                bookInfo.configurePaint(paint, firstChapterIndex, settings.getLayoutStyle());
            else
                bookInfo = TypesetterFactory.createTypesetter(paint, firstChapterIndex, settings.getLayoutStyle());
        }
        ReadHeaderPainter.getInstance().setTitleLineMax(getMaxLinesPerPage());
        updateStateBarRect();
        updatePaddingTopBarRect();


    }

    /**
     * Only updates which scroll pages count as visible (drawScrollPages without a canvas); skipped
     * while a fling runs.
     */
    private void refreshScrollPages()
    {
        if (pageCache == null)
            return;

        if(ReadSettings.getInstance().getReadMode()==0&&!isAutoScrolling()){
            drawScrollPages(null, true);
        }

    }

    /**
     * Sets the body paint from the settings and hands the header painter paints for body text,
     * chapter info, chapter title and subtitle. It must run after textSize is computed.
     */
    public void updatePaints()
    {
        paint.setTextSize(textSize);
        paint.setSubpixelText(true);
        paint.setStrokeWidth(1);
        paint.setColor(settings.getTextColor());
        paint.setTypeface(FontManager.loadTypeface(settings.getFontName()));

        Paint cpt = new Paint(paint);
        cpt.setTextSize(UiUtils.spToPxOrDefault((float) DropCapParagraph.bodyTextSize));
        ReadHeaderPainter.getInstance().setTextPaint(cpt);

        Paint chapterInfoPaint = new Paint();
        chapterInfoPaint.setColor(settings.getChapterInfoColor());
        chapterInfoPaint.setTextSize(UiUtils.spToPxOrDefault((float) DropCapParagraph.dropCapSize));

        Paint chapterPaint = new Paint();
        chapterPaint.setTextSize(UiUtils.spToPxOrDefault((float) DropCapParagraph.dropCapSize));
        chapterPaint.setColor(settings.getChapterTitleColor());

        Paint subTitlePaint = new Paint();
        subTitlePaint.setColor(settings.getSubTitleColor());
        ReadHeaderPainter.getInstance().initPaints(chapterInfoPaint,chapterPaint,subTitlePaint,firstChapterIndex);

    }

    public final boolean isInfoBarVisible()
    {
        return infoBarPainter.isMagnifying();
    }

    /**
     * Cache-view mode draws the page snapshots handed in and stops. Otherwise the background is
     * drawn; without pages a layout runs synchronously, or the draw is retried in 100 ms while
     * another layout runs. Pages are drawn under the typesetter class lock that the page-cache
     * edits hold, then the selection, note highlight and handle overlays, the top and bottom bars
     * in scroll mode, and a draw-finished message when markDirty asked for one.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        setupPaint();
        if(cacheViewActive){
            refreshLayout();
            drawCacheViewPages(canvas);
            return;
        }
        ReadBackgroundManager.getInstance().drawPage(canvas);

        boolean flagB = false;
        // A running flip with both pages prepared can be drawn even when the cache or reader is
        // missing.
        if ((pageMode == FLIP_PREV_STATE || pageMode == FLIP_NEXT_STATE) && (curPage != null) && (adjacentTurnPage != null))
        {
            flagB = true;
        }
        if (!flagB && !cacheViewActive && (pageCache == null || bookReader == null))
            return;
        // The geometry is computed lazily on the first draw.
        if (bottomGap == -1 || bookInfo == null)
            refreshLayout();

        if (isNoPagesLoaded()&&!reachedEnd )
        {
            // layout is not finished yet: wait for the running layout or start one
            needsRedraw = true;
            if (isLayouting)
            {
                postInvalidateDelayed(100);
                return;
            }
            layoutSafely();
        }

        Object lock = BaseTypesetter.class;
        if (!flagB && isNoPagesLoaded())
        {

            needsRedraw = true;
            return;
        }

        // Scroll mode draws the page list, page mode without rolling the turn or the static page,
        // rolling mode the two pages with the roll line.
        synchronized (lock){
            if (settings.getReadMode() == 0) {
                drawBackground(canvas);
            } else if (!isPageBlocked()) {
                drawCoverPages(canvas);
            } else {
                drawAdjacentPage(canvas);
            }

        }
        if (isInfoBarVisible())
            try
            {
                if(settings.getReadMode()==0){
                    infoBarPainter.drawHighlight(canvas);
                }else{
                    infoBarPainter.drawSecondColumn(canvas);
                }

            }
            catch (Throwable ex)
            {
                Logger.error(ex);
            }
        if (canEditNote())
            try
            {
                if(settings.getReadMode()==0){
                    infoBarPainter.drawHighlights(canvas, getPaddingTop(), bottomGap);
                }else{
                    infoBarPainter.drawSecondColumn(canvas);
                }

            }
            catch (Throwable ex)
            {
                Logger.error(ex);
            }
        if (isInfoBarVisible())
            try
            {
                infoBarPainter.drawHandles(canvas);
            }
            catch (Throwable ex)
            {
                Logger.error(ex);
            }


        if(settings.getReadMode()==0){
            if (TextPanelInsets.marginTop != 0) {
                ReadBackgroundManager.getInstance().drawPageRect(canvas,getPaddingTopBarRect());
            }
            ReadBackgroundManager.getInstance().drawPageRect(canvas,getStateBarRect());
        }

        // Every draw re-enables the scroll input that flipHandler's message 0 disabled. The
        // draw-finished message goes out at most once per markDirty, and not during a fling.
        needsRedraw = true;
        if (needsRedraw2 && !isFlinging2 && drawFinishHandler != null)
        {
            drawFinishHandler.sendEmptyMessageDelayed(0, 50);
            needsRedraw2 = false;
        }
    }

    private void drawCacheViewPages(Canvas canvas){
        ReadBackgroundManager.getInstance().drawPage(canvas);
        try {
            for (SerPageDrawHelper helper : cacheViewPages){
                helper.drawCacheViewPage(canvas,paint);
                helper.clear();
            }
            cacheViewPages = null;
        } catch (Exception e){

        }
    }

    private Rect stateBarRect;
    /**
     * Built on first use once the view has a size; before that it stays null.
     */
    private Rect getStateBarRect(){
        if(stateBarRect==null){
            updateStateBarRect();
        }
        return stateBarRect;
    }

    private Rect paddingTopBarRect;
    private Rect getPaddingTopBarRect(){
        if(paddingTopBarRect==null){
            updatePaddingTopBarRect();
        }
        return paddingTopBarRect;
    }

    /**
     * Strip at the bottom of the view under the status bar: a 2000 px view with a 60 px bar, a 40
     * px margin and no battery bar spans y 1900 to 2000. Left unchanged until the view has a size.
     */
    private void updateStateBarRect(){
        int barHeight = getBatteryBarHeight();
        if(viewWidth <=0||viewHeight <=0){
            return;
        }
        stateBarRect = new Rect(0,viewHeight-bottomGap2-TextPanelInsets.marginBottom-barHeight,viewWidth,
                viewHeight-barHeight);
    }

    /**
     * Strip above the text as tall as the top margin, across the display width.
     */
    private void updatePaddingTopBarRect(){
        DisplayMetrics dm = getResources().getDisplayMetrics();
        paddingTopBarRect = new Rect(0,0,dm.widthPixels
                ,TextPanelInsets.marginTop);
    }

    private void drawBackground(Canvas canvas) {
        drawScrollPages(canvas,false);
    }


    /**
     * Walks the cached pages top to bottom, adding heights into pageTop. A page is drawn when its
     * bottom lies below the view top (scrollOffset2 > -nextTop), at scrollOffset2 + pageTop +
     * marginTop. Pages whose top lies from 0 to twice the screen height are marked visible.
     * Drawing stops once the visible height covers bottomGap, and later pages only get their
     * visibility. With a null canvas and isHeader true only visibility changes. The first two
     * drawn indexes are recorded.
     */
    private void drawScrollPages(Canvas canvas,boolean isHeader){
        int offset = (bottomGap+bottomGap2)*2;
        firstVisibleIndex = -1;
        secondVisibleIndex = -1;
        int i = 0;
        float pageTop = 0;
        float visibleHeight = 0;
        while(i<PAGE_CACHE_SIZE){
            PageLayout toDraw = pageCache.get(i);
            // A missing page ends drawing; the pages after the gap only get visibility, measured
            // from the same top.
            if(toDraw==null){
                for(int j = i+1;j<PAGE_CACHE_SIZE;j++){
                    if(pageCache.get(j)!=null){
                        float pageHeight = pageCache.get(j).getHeight(textSize);
                        if(scrollOffset2+pageTop< 0||scrollOffset2+pageTop>offset){
                            pageCache.get(j).setVisible(false);
                        }else{
                            pageCache.get(j).setVisible(true);
                        }
                        pageTop +=pageHeight;
                    }
                }
                break ;
            }
            // At scrollOffset2 -500 a 1800 px page 0 ends at 1800 > 500, so it is drawn at -500
            // and adds 1300 px of visible height, though its top above 0 marks it not visible.
            float pageHeight = toDraw.getHeight(textSize);
            float nextTop = pageHeight + pageTop;
            if(scrollOffset2 > -nextTop){
                if(!isHeader){
                    toDraw.draw(canvas,scrollOffset2+pageTop+TextPanelInsets.marginTop,paint);
                }
                if(scrollOffset2+pageTop< 0||scrollOffset2+pageTop>offset){
                    toDraw.setVisible(false);
                }else{
                    toDraw.setVisible(true);
                }

                if(scrollOffset2+pageTop < 0.01){
                    visibleHeight += toDraw.getHeight(textSize)+(scrollOffset2+pageTop);
                }else{
                    visibleHeight += toDraw.getHeight(textSize);
                }

                if(firstVisibleIndex == -1){
                    firstVisibleIndex = i;
                }else if(secondVisibleIndex == -1){
                    secondVisibleIndex = i;
                }
            }else if(scrollOffset2+pageTop< 0||scrollOffset2+pageTop>offset){
                toDraw.setVisible(false);
            }else{
                toDraw.setVisible(true);
            }
            if(!(visibleHeight > bottomGap -0.01)){
                i++;
                pageTop = nextTop;
                continue;
            }
            // the screen is filled: only update the visibility of the remaining pages
            for(int j = i+1;j<PAGE_CACHE_SIZE;j++){
                if(pageCache.get(j)!=null){
                    float nextHeight = pageCache.get(j).getHeight(textSize);
                    if(scrollOffset2+nextTop< 0||scrollOffset2+nextTop>offset){
                        pageCache.get(j).setVisible(false);
                    }else{
                        pageCache.get(j).setVisible(true);
                    }
                    nextTop +=nextHeight;
                }
            }
            break ;
        }


    }

    /**
     * Rolling mode: the adjacent page and the shown page are drawn in the page box, then the
     * animator paints the roll line over them. If the shown page is not ready the adjacent page
     * becomes slot 1; else an adjacent page that is not ready becomes slot 3. On any drawing
     * failure the flip scroller stops and only the shown page is drawn.
     */
    private void drawAdjacentPage(Canvas canvas) {
        Rect rect = PageTurnHelper.getBoxPadding();
        try {
            try {
                pageAnimator2.setPaint(paint);
                canvas.translate(0, rect.top);

                if (curPage != null && !curPage.isReady()) {
                    adjacentTurnPage = pageCache.peek(1);
                } else if (adjacentTurnPage != null && !adjacentTurnPage.isReady()) {
                    adjacentTurnPage = pageCache.peek(3);
                }

                if (curPage != null) {
                    drawPage(adjacentTurnPage, canvas, PageTurnHelper.getBoxPadding());
                    drawPage(curPage, canvas, PageTurnHelper.getBoxPadding());
                    pageAnimator2.drawWithBitmap(turnBitmap, canvas, curPage, adjacentTurnPage, turnDirection);
                } else {
                    drawCurrentPage(canvas, rect);
                }
            }
            catch (UnsupportedOperationException ex) {
                flipScroller.forceFinished(true);
                drawCurrentPage(canvas, rect);
                Logger.error(ex);
            }
            catch (Throwable ex) {
                flipScroller.forceFinished(true);
                drawCurrentPage(canvas, rect);
                Logger.error(ex);
            }
        }
        catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With animation on, a turn is drawn while a flip state is set, or while flinging or dragging
     * with a pending load when turning is allowed (&& binds tighter than ||); style 0 draws a
     * curl, others a flat slide. A failure stops the animation and draws the shown page. Without
     * animation slot 2 is drawn when present.
     */
    private void drawCoverPages(Canvas canvas) {
        Rect rect = PageTurnHelper.getBoxPadding();
        if (settings.isPageTurnAnimated())
            if (settings.getPageTurnStyle() == 0) {
                if ((pageMode == FLIP_PREV_STATE
                        || pageMode == FLIP_NEXT_STATE)
                        || (isFlinging2|| isDragging && hasPendingLoad) && canTurnPage()) {
                    try {
                        pageAnimator2.setPaint(paint);
                        pageAnimator2.drawPages(canvas, curPage, adjacentTurnPage, turnDirection);
                    }
                    catch (UnsupportedOperationException ex) {
                        stopAnimation();
                        drawCurrentPage(canvas, rect);
                        Logger.error(ex);
                    }
                    catch (Throwable ex) {
                        stopAnimation();
                        drawCurrentPage(canvas, rect);
                        Logger.error(ex);
                    }
                } else {
                    drawCurrentPage(canvas, rect);
                }
            } else {
                if ((pageMode == FLIP_PREV_STATE
                        || pageMode == FLIP_NEXT_STATE)
                        || (isFlinging2|| isDragging && hasPendingLoad) && canTurnPage()) {
                    try {
                        try {
                            pageAnimator2.setPaint(paint);
                            pageAnimator2.drawFlatPages(canvas, curPage, adjacentTurnPage, turnDirection);
                        } catch (UnsupportedOperationException ex) {
                            stopAnimation();
                            drawCurrentPage(canvas, rect);
                            Logger.error(ex);
                        } catch (Throwable ex) {
                            stopAnimation();
                            drawCurrentPage(canvas, rect);
                            Logger.error(ex);
                        }
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    drawCurrentPage(canvas, rect);
                }
            }
        else {
            if (pageCache.peek(2) != null) {
                drawCurrentPage(canvas, rect);
            }
        }
    }

    private void drawCurrentPage(Canvas canvas, Rect rect)
    {
        // Draw current page
        PageLayout page = pageCache.peek(2);

        drawPage(page, canvas, rect);
    }

    /**
     * The page is moved left by the shadow inset so its shadow falls outside the page box.
     */
    private void drawPage(PageLayout page, Canvas canvas, Rect rect) {
        page.draw(canvas, PageTurnHelper.subtractShadowInset(rect.left), rect.top, paint);
    }

    /**
     * The shown page in page mode; null while slot 2 is empty.
     */
    public PageLayout getCurrentPage() {
        return pageCache.peek(2);
    }

    public ArrayList<PageLayout> getCurrentPages(){
        ArrayList<PageLayout> current = new ArrayList<>();
        for(int i=0;i<PAGE_CACHE_SIZE;i++){
            PageLayout page = pageCache.get(i);
            if(page!=null&&page.getTouchX()!=-100){
                current.add(page);
            }
        }
        return current;
    }

    /**
     * True when there is nothing to draw: an empty list in scroll mode, or a slot 2 without
     * paragraphs in page mode.
     */
    private boolean isNoPagesLoaded()
    {
        PageLayout page = pageCache.peek(2);
        return (settings.getReadMode() == 0 && pageCache.size() == 0)
                || (settings.getReadMode() == 1 && (page == null || page.getParagraphs() == null || page.getParagraphs().size() <= 0));
    }

    /**
     * Lays out pageCount pages after the last cached one on a new thread, guarded by isLayouting,
     * then redraws and sends message 1 to handler. A layout already running makes it return
     * without work. atChapterStart is cleared after each page.
     */
    private void preloadPages(final int pageCount, final Handler handler)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                if (isLayouting)
                    return;
                isLayouting = true;
                for (int i = 0; i < pageCount; i++)
                {
                    loadNextPage();
                    atChapterStart = false;
                }
                isLayouting = false;
                TextDraw.this.postInvalidate();
                if (handler != null)
                    handler.sendEmptyMessage(1);
            }
        }.start();
    }

    /**
     * Full page height given to new layouts: text area plus bottom bar, bottom margin, top padding
     * outside read mode 1 and, unless full screen, the estimated status bar: 1820 + 60 + 80 + 40 =
     * 2000 for a full-screen scroll page.
     */
    private final int getPageHeight()
    {
        int topPadding;
        if(settings.getReadMode()==1){
            topPadding = 0;
        }else{
            topPadding = getPaddingTop();
        }
        if(!settings.isFullScreen()){
            return bottomGap + bottomGap2 + topPadding + TextPanelInsets.marginBottom+StatusBarHelper.estimateStatusBarHeightByDensity((Activity)context);
        }else{
            return bottomGap + bottomGap2 + topPadding + TextPanelInsets.marginBottom;
        }

    }

    /**
     * Scroll mode: lays out the page after the last cached one and appends it; a full cache reuses
     * its oldest page. The new page continues the paragraph cut at the bottom of the last page (or
     * starts at currentPageIndex for an empty cache) and takes paragraphs until within 2 px of
     * contentHeight. The end of the text sets reachedEnd, marks the page as the last one and posts
     * messages. Synchronized with the other layout routines.
     */
    private synchronized PageLayout loadNextPage()
    {
        if (reachedEnd || pageCache == null)
            return null;

        int selectionIdx = 0;
        PageLayout newPage = null;
        boolean isNewPage = false;
        ChapterPage overflowChapter;

        try
        {
            // Removing the oldest page moves everything up by its height; adding that height to
            // scrollOffset2 keeps the screen still: dropping a 1800 px page at -2500 leaves -700.
            if (pageCache.size() >= PAGE_CACHE_SIZE)
            {
                // the cache is full: reuse its oldest page
                synchronized (BaseTypesetter.class)
                {
                    newPage = pageCache.removeFirst();
                    newPage.setVisible(false);
                    newPage.atBoundary = false;
                    newPage.setMaxHeight(contentHeight);
                    scrollOffset2 += newPage.getHeight(textSize);
                    this.charCount += newPage.getHeight(textSize);
                }
            }
            else
            {
                isNewPage = true;
                newPage = acquirePage();
            }
            newPage.reset();
            if (pageCache.getLast() != null)
            {
                LinkedList<ChapterPage> overflowChapters = pageCache.getLast().getParagraphs();
                // A last page without paragraphs ends the preload and hides the loading indicator.
                if (overflowChapters == null || overflowChapters.size() == 0)
                {
                    hideLoading();
                    return null;
                }

                ChapterPage lastChapter = overflowChapters.getLast();
                if (lastChapter == null)
                {
                    hideLoading();
                    return null;
                }

                // The preloaded chapter takes over when the last page ends at a boundary: the old
                // reader is reset, altReader becomes the reader, message 111 is sent and the new
                // page counts as that chapter's first. Listen mode (headLocked) keeps the old
                // reader.
                boolean flagC = this.altReader != null && pageCache != null && flagE && this.pageCache.getLast().atBoundary;

                if (flagC && !this.headLocked)
                {
                    bookReader.reset();
                    bookReader = altReader;
                    if (uiHandler != null)
                        uiHandler.sendEmptyMessage(111);
                    this.atFirstPage = true;
                }
                else
                    this.atFirstPage = false;
                if (lastChapter.getOverflowLength() != 0)
                {
                    selectionIdx = lastChapter.getEndIndex();
                }
                // A split paragraph continues on the new page from the offset where it was cut.
                if (lastChapter.getSplitOffset() != -1)
                {
                    // continue the paragraph that did not fit on the previous page
                    overflowChapter = ChapterPage.copyChapter(lastChapter);
                    overflowChapter.setStartPosition(lastChapter.getSplitOffset());
                }
                else
                    overflowChapter = null;

                // The reader continues after the last paragraph.
                bookReader.seek(lastChapter.getEndPosition(), true);
            }
            else if (currentPageIndex != 0)
            {
                // An empty cache that starts inside a paragraph reads it first and starts it at
                // currentPageIndex.
                overflowChapter = ChapterPage.createSafe(bookReader, bookInfo, this.settings, bookReader.getSourceInfo(), this.bookFilePath, 0, -1L, getContext());
                if (overflowChapter != null)
                    overflowChapter.setPageIndex(currentPageIndex);
            }
            else
                overflowChapter = null;
            newPage.setStartOffset(bookReader.getPosition());
        }
        catch (Exception ex)
        {
            // Only a page taken from the pool goes back on failure; a reused page has already left
            // the cache.
            if(isNewPage && newPage != null)
                newPage.recycle();
            Logger.error(ex);
            return null;
        }
        try
        {
            float layoutHeight = textSize;
            boolean isFirst = true;
            while (true)
            {
                if (!isFirst || overflowChapter == null)
                    overflowChapter = ChapterPage.createSafe(bookReader, bookInfo, this.settings, bookReader.getSourceInfo(), this.bookFilePath, selectionIdx, -1L, getContext());
                if (overflowChapter == null)
                    break;
                if (overflowChapter.getOverflowLength() != 0)
                    selectionIdx = overflowChapter.getEndIndex();
                if (this.chapterName2 != null)
                    overflowChapter.setChapterName(chapterName2);
                if (isFirst)
                {
                    newPage.setFirstLayout(isFirst);
                    isFirst = false;
                }
                layoutHeight = newPage.layoutParagraph(overflowChapter, layoutHeight, paint);
                newPage.addParagraph(overflowChapter);
                // The page is full within 2 px of contentHeight and joins the list.
                if (layoutHeight >= contentHeight - 2)
                {
                    if (pageCache != null)
                        pageCache.add(newPage);
                    return newPage;
                }
            }

            // no more paragraphs: the end of the book is reached
            reachedEnd = true;
            this.needsRedraw = true;
            if (pageCache != null)
            {
                // The partial last page is kept only if it has paragraphs; message 1 to the redraw
                // handler and, outside listen mode, message 11 to the tool control handler report
                // the end.
                newPage.setLastPage(true);
                if (newPage.getParagraphs().size() > 0)
                    pageCache.add(newPage);
                isLayouting = false;
                uiHandler2.sendEmptyMessage(1);
                Log.e("headEndProcess", "pageBitmap no data");

                if (uiHandler != null&&!headLocked)
                    uiHandler.sendEmptyMessage(11);
            }
            return newPage;
        }
        catch (Exception ex)
        {
            if(isNewPage && newPage != null)
                newPage.recycle();
            Logger.error(ex);
            return null;
        }
    }

    /**
     * Cancels pending messages 11 and 112 and sends message 1 to the tool control handler.
     */
    private void hideLoading()
    {
        if (uiHandler != null)
        {
            uiHandler.removeMessages(11);
            uiHandler.removeMessages(112);
            uiHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Cancels pending messages 11 and 112 like hideLoading, but sends message 10.
     */
    private void notifyPageError(){
        if (uiHandler != null)
        {
            uiHandler.removeMessages(11);
            uiHandler.removeMessages(112);
            uiHandler.sendEmptyMessage(10);
        }
    }
	private static final int STATE_IDLE = 0;
	private static final int CURRENT_PAGE_SLOT = 3;
	private static final int DEFAULT_OFFSET = 0;
	private static final int TIP_INTERVAL = 5000;
	public static int pageSlotCount = 3;
	public static int preloadPageCount = 1;
	private PageFlipper pageLoader = new PageFlipper();

	private boolean flagC = false;
	private boolean isEdgeReached = false;
	private boolean searchPanelShow = false;
	private PageTurner pageTurner;
	private volatile PageLayout currentPageLayout;
	private volatile PageLayout nextPageLayout;
	private boolean isPaused;
	private int flingCount = 0;

	private Handler historyHandler = null;

	// Lays out the page that follows the cached pages and appends it to the cache.
	private synchronized PageLayout obtainPage() {
		// Unlike loadNextPage it reads from altReader, the preloaded chapter, and starts with a
		// fresh paragraph instead of continuing a cut one. A full cache reuses its oldest page and
		// shifts scrollOffset2 by that page's height to keep the view still. While the reader is
		// at offset 0 a title block comes first and the page is flagged selected. When the text
		// ends the partial page is returned without being added to the cache.
		if (reachedEnd || pageCache == null || altReader == null)
			return null;
		PageLayout page = null;
		boolean newlyCreated = false;
		try {
			if (pageCache.size() >= PAGE_CACHE_SIZE) {
				synchronized (BaseTypesetter.class) {
					page = pageCache.poll();
					page.setChapterEnd(false);
					page.setBottomLimit(contentHeight);
					scrollOffset2 += page.getLastLineEnd(textSize);
					charCount += page.getLastLineEnd(textSize);
				}
			} else {
				page = acquirePage();
				newlyCreated = true;
			}

			page.clearContent();
			atFirstPage = true;
		} catch (Exception e) {
			if (newlyCreated && page != null) {
				page.release();
			}
			Logger.error(e);
			return null;
		}

		float extraHeight = textSize;
		ChapterPage paragraph = null;
		boolean isFirstParagraph = true;
		// Highlight mode of the last non-empty paragraph, handed to the next createSafe call.
		int previousHighlightMode = 0;
		do {
			try {
				if (altReader.getStartOffset() == 0) {
					extraHeight = layoutPage(page, altReader, chapterSubtitle);
					page.selected = true;
				}

				if (!isFirstParagraph || paragraph == null) {
					paragraph = ChapterPage.createSafe(altReader, bookInfo,
							settings, altReader.getPath(), bookFilePath,
							previousHighlightMode, -1, getContext());
				}

				if (paragraph != null && paragraph.getLength() != 0) {
					previousHighlightMode = paragraph.getSelectMode();
				}

				if (paragraph == null) {
					reachedEnd = true;
					needsRedraw = true;
					hideLoading();
					return page;
				}

				if (chapterName2 != null)
					paragraph.setText(chapterName2);

				if (isFirstParagraph) {
					page.setFirstLayout(isFirstParagraph);
					isFirstParagraph = false;
				}
				extraHeight = page.layoutParagraph(paragraph, extraHeight, paint);
				page.addParagraph(paragraph);
			} catch (Exception e) {
				if (newlyCreated && page != null) {
					page.release();
				}
				Logger.error(e);
				return null;
			}
		} while (!(extraHeight >= contentHeight - 2));

		if (pageCache != null) {
			pageCache.add(page);
		}
		return page;
	}

	/**
	 * Lays out count pages before the first cached one on a new thread, guarded by isLayouting,
	 * then redraws and sends message 0 to handler.
	 */
	private void preloadPages2(final int count, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				if (isLayouting)
					return;

				isLayouting = true;

				for (int i = 0; i < count; i++) {
					layoutNextPages();
				}

				postInvalidate();

				isLayouting = false;

				if (handler != null) {
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	// Lays out the page that precedes the first cached page and puts it at the head of the cache.
	private synchronized void layoutNextPages() {
		// The chapter's first page has nothing before it, and an empty cache has no head page to
		// read back from.
		if (isLoadCancelled() || pageCache == null || pageCache.head() == null)
			return;

		LinkedList<ChapterPage> buffer = new LinkedList<ChapterPage>();
		float extraHeight = -lineSpacing;
		float paragraphSpacing = ReadSettings.getInstance().getParagraphGap();
		float stopHeight = contentHeight;
		PageLayout page = null;
		boolean newlyCreated = false;
		ChapterPage cacheFirst, paragraph;
		long offset;
		int totalLength;
		try {
			// A full cache reuses its last page, except when that page ends the chapter or the
			// tail is flagged selected; a selected tail also sends message 5. Reuse clears
			// reachedEnd because the end page leaves the cache.
			if (pageCache.size() < PAGE_CACHE_SIZE) {
				page = acquirePage();
				newlyCreated = true;
			} else {
				if (pageCache.last().isChapterEnd()) {
					if (pageCache.tail().selected && uiHandler != null) {
						uiHandler.sendEmptyMessage(5);
					}
					return;
				} else if (pageCache.tail().selected) {
					if (uiHandler != null) {
						uiHandler.sendEmptyMessage(5);
					}
					return;
				} else {
					reachedEnd = false;
				}
				page = pageCache.pollLast();
				page.clearContent();
				page.setBottomLimit(contentHeight);
			}

			// Reading runs backwards from the head page's first paragraph: its getEndOffset is
			// where the preceding text ends, and its getLineTotal rows lie before the head page's
			// first shown row, so they belong on the new page.
			cacheFirst = pageCache.head().getParagraphs()
					.getFirst();
			offset = cacheFirst.getEndOffset();
			totalLength = cacheFirst.getLineTotal();
			buffer.clear();
		} catch (Exception e) {
			if (newlyCreated && page != null) {
				page.release();
			}
			Logger.error(e);
			return;
		}

		// Those earlier rows are copied onto the new page and counted: 3 rows of 48 px add 144 px.
		if (totalLength != 0 || cacheFirst.isReady()) {
			if (cacheFirst.isReady())
				extraHeight += cacheFirst.getContentHeight();
			else
				extraHeight += (textSize + lineSpacing) * totalLength;

			ChapterPage copy = ChapterPage.copyOf(cacheFirst);
			if (copy != null && chapterName2 != null)
				copy.setText(chapterName2);
			buffer.addFirst(copy);
			copy.isLineStart(0);
		}
		int currentHighlightMode = 0;
		if (cacheFirst != null && cacheFirst.getLength() != 0) {
			currentHighlightMode = cacheFirst.getHighlightMode();
		}

		// layout main text content
		int lineIndex = 0;
		// Paragraphs are read backwards one by one, each put in front, until one more row would
		// not fit, offset 0 (the chapter start) is reached or the first page is hit.
		while (textSize + lineSpacing + extraHeight + paragraphSpacing < stopHeight
				&& !isLoadCancelled() && offset != 0) {
			try {
				bookReader.seek(offset, true);

				bookReader.flush();
				// flush is repeated until the reader's start lies before offset, so the paragraph
				// read next is the one ending there.
				while (bookReader.getStartOffset() >= offset) {
					bookReader.flush();
				}

				// The page's start id is 0 at the chapter start, else the reader's remaining
				// count.
				if (bookReader.getStartOffset() == 0) {
					atFirstPage = true;
					page.setStartId(0);
				} else {
					page.setStartId(bookReader.getRemaining());
				}

				paragraph = ChapterPage.createSafe(bookReader, bookInfo,
						settings, bookReader.getPath(), bookFilePath,
						currentHighlightMode, offset, getContext());

				if (paragraph != null && paragraph.getLength() != 0)
					currentHighlightMode = paragraph.getHighlightMode();

				if (paragraph != null) {
					// A paragraph starting where the buffered one does has been read already, so
					// reading stops.
					if (buffer.size() != 0 && paragraph.getStartOffset() == buffer
							.getFirst().getStartOffset()) {
						break;
					}

					int extraLength = 0;
					if (buffer.size() != 0
							&& PageLayout.isSeparator(paragraph)
							&& PageLayout.isSeparator(buffer.getFirst())) {
						// skip two empty line that next to each other
						extraLength = 0;
					} else {
						extraLength = paragraph.getLength();
						totalLength += extraLength;
						if (extraLength != 0) {
							extraHeight += ((textSize + lineSpacing) * extraLength)
									+ paragraphSpacing;
						}
					}

					// insert text line into the head of buffer
					buffer.addFirst(paragraph);
					offset = paragraph.getEndOffset();
					if (chapterName2 != null)
						paragraph.setText(chapterName2);
					// getOffsetIn may report more rows than the paragraph length; the difference
					// is added to the row total and height.
					lineIndex = paragraph.getOffsetIn(textSize, bookReader.getPath());
					if (lineIndex != 0) {
						totalLength += lineIndex - extraLength;
						extraHeight += (lineIndex - extraLength)
								* (textSize + lineSpacing);
					}
				}

				if (offset == 0) {
					atFirstPage = true;
					break;
				}
			} catch (Exception e) {
				if (newlyCreated && page != null) {
					page.release();
				}
				Logger.error(e);
				return;
			}
		}

		scrollOffset = textSize;
		float chapterHeight = 0.0f;
		// At the chapter start with room left, the title block goes on top when it fits; otherwise
		// stopHeight and the page bottom are set just past the gathered text and no title is
		// added.
		if (offset == 0 && extraHeight < stopHeight && hasContent()) {
			chapterHeight = computeChapterHeight(bookReader)
					+ ReadHeaderPainter.getInstance().getChapterNameHeight();

			if (chapterHeight <= stopHeight - extraHeight) {
				scrollOffset = layoutPage(page, bookReader, bookPath);
			} else {
				stopHeight = extraHeight - 1;
				page.setBottomLimit((int) extraHeight + 1
						- (textSize + lineSpacing));
				chapterHeight = 0.0f;
			}
		}

		// remove last lines that cannot fit into current page
		if (extraHeight >= stopHeight) {
			// Too much text: an earliest paragraph with isLoaded true and rows beyond lineIndex is
			// dropped; otherwise its top rows are hidden. With 48 px rows, 70 px too much gives 70
			// / 48 = 1.46, rounded up to 2 rows; exactly 96 px gives 2.
			atFirstPage = false;
			if (!buffer.isEmpty()) {
				paragraph = buffer.getFirst();
				if (paragraph != null) {
					if (paragraph.isLoaded()) {
						if (totalLength - lineIndex > 0) {
							buffer.removeFirst();

							paragraph = buffer.getFirst();
							offset = paragraph.getEndOffset();
							paragraph.isLineStart(0);
						} else {
							page.setBottomLimit((int) stopHeight);
						}
					} else {
						final float overflowHeight = extraHeight
								- stopHeight;
						if (overflowHeight % (textSize + lineSpacing) == 0) {
							buffer.getFirst().isLineStart(
									(int) (overflowHeight / (textSize + lineSpacing)));
						} else {
							buffer.getFirst()
									.isLineStart(
											(int) (overflowHeight / (textSize + lineSpacing)) + 1);
						}
					}
				}
			}
		}
		// A short page gets its bottom at the gathered text plus any title height.
		if (textSize + lineSpacing + extraHeight < stopHeight) {
			if (!buffer.isEmpty()) {
				page.setBottomLimit((int) extraHeight + 1
						+ (int) chapterHeight);
			}
		}

		// layout the prepared Text and add into the head of page cache
		boolean isFirstParagraph = true;
		// The buffered paragraphs are laid out from the earliest, with scrollOffset as the running
		// y.
		while (buffer.size() != 0) {
			if (isFirstParagraph) {
				page.setFirstLayout(isFirstParagraph);
				isFirstParagraph = false;
			}

			scrollOffset = page.layoutParagraphReverse(buffer.getFirst(),
					scrollOffset, paint, true);
			page.addParagraph(buffer.getFirst());
			buffer.remove();
		}
		// The new page goes in front, and scrollOffset2 drops by its height so the text on screen
		// stays put: a 1800 px page at -300 gives -2100. A page left empty at the chapter start
		// goes back to the pool instead.
		synchronized (BaseTypesetter.class) {
			if (pageCache == null)
				return;

			int len = page.getParagraphs().size();

			if (cacheFirst.isEmpty())
				len--;
			if (len <= 0 && offset == 0) {
				atFirstPage = true;
				page.release();
				return;
			} else {
				pageCache.addFirst(page);
				scrollOffset2 -= page.getLastLineEnd(textSize);
				charCount -= page.getLastLineEnd(textSize);
			}
		}

		// If the chapter start was reached with room to spare, the first page is marked and
		// message 1 posted to the redraw handler.
		if ((extraHeight + (textSize + lineSpacing) + paragraphSpacing < stopHeight)) {
			if (offset == 0) {
				atFirstPage = true;
				isLayouting = false;
				uiHandler2.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Takes a page from the pool or creates one, sized from the current text width, page height,
	 * content height and bookmark flag, so refreshLayout must have run before.
	 */
	private PageLayout acquirePage() {
		PageLayout page = PageLayoutPool.getInstance().obtain();
		if (page == null) {
			page = new PageLayout(firstChapterIndex, this.getPageHeight(),
					contentHeight, isBookmarkMarked);
		} else {
			page.setup(firstChapterIndex, this.getPageHeight(), contentHeight,
					isBookmarkMarked);
		}

		return page;
	}

	private void releasePage(PageLayout page) {
		PageLayoutPool.getInstance().recycle(page);
	}

	/**
	 * Forward turn checked against slot 3. Each call restarts a one-second message 0 on the
	 * history handler. An empty slot 3 hides the loading indicator and returns true without
	 * turning; a running fling or layout returns false; otherwise PageFlipper turns forward.
	 */
	public boolean requestNextPage() {
		if (pageCache == null) {
			return false;
		}

		if (historyHandler != null) {
			historyHandler.removeMessages(0);
			historyHandler.sendEmptyMessageDelayed(0, 1 * 1000);
		}

		boolean isPageListEmpty = false;
		PageLayout nextPage = pageCache.peek(3);
		if (nextPage == null || nextPage.getParagraphs() == null
				|| nextPage.getParagraphs().size() <= 0) {
			isPageListEmpty = true;
		}
		if (isPageListEmpty) {
			hasPendingLoad = false;
			isDragging = false;
			hideLoading();
			return true;
		}

		if (reachedEnd && flipDirection == 0
				&& isPageListEmpty) {
			hasPendingLoad = false;
			isDragging = false;
			hideLoading();
			return false;
		}

		if (isFlinging2 || isLayouting || flagC) {
			return false;
		}

		pageLoader.startFlip(1);
		return true;
	}

	/**
	 * Turns one page forward and returns whether the turn was taken or handled. Scroll mode
	 * scrolls one screen when pages exist. Page mode stops when slot 3 is empty, flagged selected
	 * or flagE is set: message 10 and true for a selected slot or flagE, otherwise false with
	 * loading hidden. An empty slot 4 queues message 11 in 300 ms, or returns true at once when
	 * matchesPair(999999, 2000) is false. A running fling or layout returns false.
	 */
	public boolean isAtPageEnd() {
		if (pageCache == null) {
			return false;
		}

		if (historyHandler != null) {
			historyHandler.removeMessages(0);
			historyHandler.sendEmptyMessageDelayed(0, 1 * 1000);
		}

		switch (settings.getPageMode()) {
			case 0:
				if (pageCache.size() == 0) {
					hideLoading();
					return false;
				}
				pageLoader.startFlip(1);
				break;
			case 1:
				boolean isPageListEmpty = false;
				PageLayout nextPage = pageCache.peek(3);
				if (nextPage == null || nextPage.getParagraphs() == null
						|| nextPage.getParagraphs().size() <= 0) {
					isPageListEmpty = true;
				}
				if (isPageListEmpty || flagE || nextPage.selected) {
					hasPendingLoad = false;
					isDragging = false;
					if (!flagE && (nextPage == null || !nextPage.selected)) {
						hideLoading();
						flagE = false;
						return false;
					} else {
						notifyPageError();
						flagE = false;
						return true;
					}
				}

				if (reachedEnd && flipDirection == 0
						&& isPageListEmpty) {
					hasPendingLoad = false;
					isDragging = false;
					hideLoading();
					return false;
				}

				PageLayout beforenextPage = pageCache.peek(4);
				boolean isBeforeNearlyEnd = false;
				if (beforenextPage == null
						|| beforenextPage.getParagraphs() == null
						|| beforenextPage.getParagraphs().size() <= 0) {
					isBeforeNearlyEnd = true;
				}
				if (isBeforeNearlyEnd) {
					if (!UiUtils.matchesPair(999999, 2000)) {
						return true;
					}

					if (uiHandler != null) {
						uiHandler.sendEmptyMessageDelayed(11, 300);
					}
				}

				if (isFlinging2 || isLayouting || flagC) {
					return false;
				}

				pageLoader.startFlip(1);
				break;

			default:
				break;
		}

		return true;
	}

	/**
	 * Starts a forward PageFlipper turn whenever a cache exists, without the checks the other turn
	 * methods make.
	 */
	public void requestPreload() {
		if (pageCache == null) {
			return;
		}

		pageLoader.startFlip(1);
	}

	/**
	 * Turns one page back. Page mode refuses, with message 5, when slot 1 has no paragraphs or
	 * slot 2 is flagged selected; a selected slot 3 frees slot 4 first; a running fling or layout
	 * returns false. Scroll mode refuses only when the list is empty.
	 */
	public boolean requestPreviousPage() throws IOException {
		if (pageCache == null) {
			return false;
		}

		if (historyHandler != null) {
			historyHandler.removeMessages(0);
			historyHandler.sendEmptyMessageDelayed(0, 1 * 1000);
		}

		if (settings.getPageMode() == 1) {
			boolean isPageListEmpty = false;
			PageLayout prePage = pageCache.peek(1);
			if (prePage == null || prePage.getParagraphs() == null
					|| prePage.getParagraphs().size() <= 0) {
				isPageListEmpty = true;
			}

			boolean isBeforePrePageFirst = false;
			PageLayout beforePrePage = pageCache.peek(2);
			if (beforePrePage != null && beforePrePage.selected) {
				isBeforePrePageFirst = true;
			}

			if (isPageListEmpty || isBeforePrePageFirst) {
				hasPendingLoad = false;
				isDragging = false;
				if (uiHandler != null) {
					uiHandler.sendEmptyMessage(5);
				}
				return false;
			}

			PageLayout curPage = pageCache.peek(3);
			if (curPage != null && curPage.selected) {
				clearPendingPages();
			}

			if (isLoadCancelled() && flipDirection == 0
					&& isPageListEmpty) {
				hasPendingLoad = false;
				isDragging = false;
				if (uiHandler != null) {
					uiHandler.sendEmptyMessage(5);
				}
				return false;
			}

			if (isFlinging2 || isLayouting || flagC) {
				return false;
			}
		} else if (pageCache.size() == 0) {
			if (uiHandler != null) {
				uiHandler.sendEmptyMessage(5);
			}
			return false;
		}

		pageLoader.startFlip(-1);
		return true;
	}

	/**
	 * Moves the content by delta without preloading. Ignored, but reported as handled, while
	 * needsRedraw is false and no layout runs; a stop at an edge returns false.
	 */
	public boolean moveOffset(float delta) {
		if (!needsRedraw && !isLayouting)
			return true;

		if (handleEdgeScroll(delta, true))
			return false;

		scrollOffset2 -= delta;
		postInvalidate();

		return true;
	}

	// Scrolls the content by the given distance and preloads pages near either end of the cache.
	public boolean scrollContent(float distance) {
		// Same gate as moveOffset: input is ignored until a draw or layout re-enables it.
		if (!needsRedraw && !isLayouting)
			return true;

		if (handleEdgeScroll(distance, true))
			return false;

		if (searchPanelShow) {
			Message message = new Message();
			message.what = 100014;
			if (uiHandler != null) {
				uiHandler.sendMessage(message);
			}
		}

		// Forward movement. atChapterStart, set once the last page was reached, blocks scrolling
		// on past the top of the second-to-last page.
		if (distance > 0.0f) {
			if (atChapterStart && (int) scrollOffset2 <= -getPageOffset(pageCache.size() - 2)) {
				return true;
			}
			if (distance > 4.0f && isLoadCancelled() && uiHandler != null) {
				uiHandler.sendEmptyMessage(-5);
			}
			if (isAtLastPage()) {
				if (distance > 4.0f || ReadSettings.getInstance().getTipMode() == 0) {
					hideLoading();
					uiHandler2.sendEmptyMessage(1);
				}
				return false;
			}
			// flingCount counts forward steps, capped at 2, and jumps to 2 on a step over 30 px or
			// once the view is 50 px past the third-to-last page's top; preloading needs it above
			// 1.
			flingCount++;
			if (flingCount > 2 || distance > 30.0f
					|| scrollOffset2 + getPageOffset(pageCache.size() - 3) < -50.0f) {
				flingCount = 2;
			}
			scrollOffset2 -= distance;
			if (reachedEnd) {
				uiHandler2.sendEmptyMessage(0);
				return true;
			}
			// With five 1800 px pages, passing -3600 (the top of the third-to-last page) with
			// flingCount 2 starts a background preload.
			if ((int) scrollOffset2 <= -getPageOffset(pageCache.size() - 3)
					&& flingCount > 1 && !isLayouting) {
				preloadPages(preloadPageCount, null);
			}
			// On the last page the offset is clamped to its top and the scroll ends.
			if (getCurPageIndex() == pageCache.size() - 1) {
				scrollOffset2 = -getPageOffset(pageCache.size() - 1);
				isFlinging2 = false;
				atChapterStart = true;
				endScroll();
				uiHandler2.sendEmptyMessage(0);
				return true;
			}
			uiHandler2.sendEmptyMessage(0);
			return true;
		}

		// Backward movement: at the first page the offset is clamped to the head page's content
		// top. flingCount counts down to -2 the same way, and the page before is laid out once the
		// view is within the first two pages.
		if (distance < 0.0f) {
			atChapterStart = false;
			if (distance < -4.0f && reachedEnd && uiHandler != null) {
				uiHandler.sendEmptyMessage(-1);
			}
			if (scrollOffset2 >= -pageCache.head().getContentTop() && isLoadCancelled()) {
				scrollOffset2 = -pageCache.head().getContentTop();
				isFlinging2 = false;
				endScroll();
				uiHandler2.sendEmptyMessage(0);
				return true;
			}
			flingCount--;
			if (flingCount < -2 || distance < -30.0f || scrollOffset2 + getPageOffset(2) > 50.0f) {
				flingCount = -2;
			}
			scrollOffset2 -= distance;
			if (scrollOffset2 >= -getPageOffset(2) && flingCount < -1 && !isLayouting) {
				if (isLoadCancelled()) {
					uiHandler2.sendEmptyMessage(0);
					return true;
				}
				preloadPages2(preloadPageCount, null);
			} else if (scrollOffset2 >= -getPageOffset(1)) {
				if (isLoadCancelled()) {
					uiHandler2.sendEmptyMessage(0);
					return true;
				}
				return true;
			}
			uiHandler2.sendEmptyMessage(0);
			return true;
		}

		return true;
	}

	/**
	 * Sum of the heights of the cached pages before pageIndex: heights 1800 and 1700 with index 2
	 * give 3500. Indexes past the list add nothing.
	 */
	private final float getPageOffset(int pageIndex) {
		float offset = 0;
		if (pageCache != null) {
			for (int i = 0; i < pageIndex; i++) {
				if (i < pageCache.size())
					offset += pageCache.get(i).getLastLineEnd(textSize);
			}
		}
		return offset;
	}

	/**
	 * Turns a view y into a content offset for locatePageAtOffset, removing the top padding; the
	 * sign of the arithmetic follows the sign of scrollOffset2.
	 */
	protected final PagePosition locatePage(float curScrollOffset) {
		float yPos = scrollOffset2;
		if (scrollOffset2 <= 0) {
			yPos = yPos - curScrollOffset + getPaddingTop();
		} else {
			yPos = yPos + curScrollOffset - getPaddingTop();
		}
		return locatePageAtOffset(yPos, false);
	}

	/**
	 * Walks the pages while the offset lies below the page bottom. With two 1800 px pages and
	 * yOffset -2000, page 0 ends at -1800 so the walk moves on, and page 1 holds it: pageIndex 1,
	 * offset 200. An offset past every page gives an index equal to the size, or with allowPrecise
	 * the last page at offset 0.
	 */
	private final PagePosition locatePageAtOffset(final float yOffset,
			boolean allowPrecise) {
		final PagePosition pos = new PagePosition();
		if (pageCache == null) {
			return pos;
		}

		int i = 0;
		float totalPageHeight = 0;
		for (; i < pageCache.size() && pageCache.get(i) != null; i++) {
			if (yOffset > -(totalPageHeight + pageCache.get(i)
					.getLastLineEnd(textSize))) {
				break;
			}
			totalPageHeight += pageCache.get(i).getLastLineEnd(textSize);
		}

		if (allowPrecise && i == pageCache.size()) {
			// do not find page index, should be error
			i--;
			pos.pageIndex = i;
			pos.offset = 0;
			Logger.debug("can not find page, yOffset=" + yOffset);
		} else {

			pos.pageIndex = i;
			pos.offset = (yOffset + totalPageHeight) * -1;

			// A fraction just under the next whole pixel, such as 199.995, is pushed to 200.005 so
			// truncation does not land on the row above.
			if ((pos.offset - (int) pos.offset) + 0.01f > 1.0)
				pos.offset += 0.01f;
		}

		return pos;
	}

	/**
	 * Stops scrolling at the content edges and returns true when the movement was consumed there.
	 * Page mode with a cache is never handled here. An empty list stops the scroll and, beyond 4
	 * px, reports the edge. At the chapter's first row backward movement is clamped to the head
	 * page's content top. Forward movement at the last page ends the scroll and, gated by
	 * allowEdgeTips, skipMark and matchesPair, sends 112 in scroll mode or 11 otherwise.
	 */
	private boolean handleEdgeScroll(float distanceY, boolean skipMark) {
		if (pageCache != null && settings.getPageMode() == 1)
			return false;

		if (pageCache == null || pageCache.size() == 0) {
			if (distanceY < -4.0f) {// 用户向下滑屏
				endScroll();
				if (allowEdgeTips && skipMark) {
					if (uiHandler != null) {
						uiHandler.sendEmptyMessage(5);
					}
				}
			}

			if (distanceY > 4.0f) {// 用户向上滑屏
				endScroll();
				if (allowEdgeTips && skipMark) {
					hideLoading();
				}
			}

			return true;
		}

		if ((distanceY < 0.0f) && isLoadCancelled()
				&& scrollOffset2 >= -pageCache.head().getContentTop()) {
			// is first text line
			scrollOffset2 = -pageCache.head().getContentTop();
			isFlinging2 = false;
			endScroll();

			if (distanceY < -4.0f && allowEdgeTips && skipMark) {
				if (uiHandler != null && UiUtils.matchesPair(-15794171, 5000)) {
					uiHandler.sendEmptyMessage(5);
				}
			}
			return true;
		}

		if (distanceY > 0.0f) {
			if (isAtLastPage()) {
				if (distanceY > 4.0f
						|| ReadSettings.getInstance().getTipMode() == 0) {
					endScroll();
					if (allowEdgeTips && skipMark && uiHandler != null
							&& UiUtils.matchesPair(-15794175, 5000)) {
						if (settings.getPageMode() == 0) {
							uiHandler.sendEmptyMessage(112);
						} else {
							uiHandler.sendEmptyMessage(11);
						}
					}
					uiHandler2.sendEmptyMessage(1);
				}
				return true;
			}
		}

		return false;
	}

	/**
	 * True only after reachedEnd when the view bottom (scrollOffset2 minus bottomGap) lies past
	 * every page or on an empty last page; an empty scroll list also counts as the end.
	 */
	public final boolean isAtLastPage() {
		if (settings.getPageMode() != 1
				&& (pageCache == null || pageCache.size() == 0)) {
			return true;
		}

		PagePosition pos = locatePageAtOffset(scrollOffset2 - bottomGap, false);
		try {
			if (reachedEnd) {
				if (pos.pageIndex >= pageCache.size()) {
					return true;
				}

				if (pos.pageIndex == pageCache.size() - 1) {
					if (pageCache.get(pageCache.size() - 1).getParagraphs()
							.size() == 0) {
						return true;
					}
				}
			}

			return false;
		} catch (NullPointerException e) {
			e.printStackTrace();
			return reachedEnd;
		}
	}

	/**
	 * Like isAtLastPage, but an empty or selected slot 3, flagE, or an empty or selected slot 4
	 * also counts as the end.
	 */
	public final boolean isLastPageLoaded() {
		if (settings.getPageMode() != 1
				&& (pageCache == null || pageCache.size() == 0)) {
			return true;
		}

		PagePosition pos = locatePageAtOffset(scrollOffset2 - bottomGap, false);

		boolean flag = (reachedEnd && (pos.pageIndex >= pageCache.size() || ((pos.pageIndex == pageCache
				.size() - 1) && pageCache.get(
				pageCache.size() - 1).getParagraphs().size() == 0)));
		PageLayout pageLayout = pageCache.peek(3);
		if ((pageLayout == null || pageLayout.getParagraphs() == null || pageLayout
				.getParagraphs().size() <= 0) || flagE || pageLayout.selected) {
			flag = true;
		}
		pageLayout = pageCache.peek(4);
		if (pageLayout == null || pageLayout.selected) {
			flag = true;
		}

		return flag;
	}

	/**
	 * Book offset of the row at the top of the view; an empty top page gives the end of the
	 * previous page's last paragraph, and 0 when there is none.
	 */
	public long getReadLocation() {
		if (pageCache == null || pageCache.size() == 0) {
			return 0;
		}

		PagePosition pos = locatePageAtOffset(scrollOffset2, true);
		int pageIndex = pos.pageIndex;
		if (pageCache.get(pageIndex) != null) {
			if (pageCache.get(pageIndex).getParagraphs().size() == 0) {
				Object last;
				try {
					last = pageCache.get(pageIndex - 1).getParagraphs().getLast();
				} catch (Exception e) {
					return 0;
				}
				if (last == null) {
					return 0;
				}
				return pageCache.get(pageIndex - 1).getParagraphs()
						.getLast().getEndOffset();
			} else {
				PageLayout.LinePosition linePos = pageCache.get(pageIndex)
						.getPosition(pos.offset,
								settings.getParagraphGap(),
								textSize + lineSpacing);
				return pageCache.get(pageIndex).getLineStartId(linePos.index);
			}
		}

		return 0;
	}
    private static final int NEXT_PAGE_SLOT = 3;
    private static final int LAST_PAGE_SLOT = 4;
    private static final int ONE_SECOND_MS = 1000;
    private static final int FIVE_SECONDS_MS = 5000;

    public static int MODE_NORMAL = 0;

    public static final int TOUCH_SLOP = UiUtils.roundDipToPx(8.0F);
    private long downTimeMillis;
    private boolean keyWorkRequest;
    private Handler adjustScrollHandler = null;
    private boolean isLocked = false;
    private int curPageIndex = 0;
    private boolean isFlipDisabled = false;
    private boolean isLinkPressed = false;
    private boolean isNoteMode = false;
    private boolean flagD = false;

    private BookPosition bookData = null;
    private PositionHistory pageAnimator = new PositionHistory();
    private boolean isLongPressHandled = false;
    private boolean brightShow = false;
    private boolean rollingPanelVisible = false;
    private boolean isBookmarkShown = false; // 选择模式
    private boolean brightnessActive = false;
    private boolean brightnessChanged = false;

    private float flipOffset;
    private float startX;
    private float startY;
    private float lastX;
    private boolean isRollingDone;
    private boolean isScrollConsumed;
    private int moveThreshold; //当前章节名
    private MessageState messageState;

    /**
     * Start of the top paragraph when isLoaded is true, else the start id of the top row.
     */
    public long getNextLineLocation() {
        if (pageCache == null || pageCache.size() == 0) {
            return 0;
        }
        PagePosition pos = locatePageAtOffset(scrollOffset2, false);
        int PNos = pos.pageIndex;
        PageLayout pageLayout = pageCache.get(PNos);


        // page offset > max
        if (pos.pageIndex > pageCache.size() || pageLayout == null) {
            return 0;
        }

        PageLayout.LinePosition lineInfo = pageCache.get(PNos).getPosition(pos.offset, settings.getParagraphSpacing(), textSize + lineSpacing);

        ChapterPage chapter = pageCache.get(PNos).getParagraphs().get(lineInfo.index);


        // 加载
        if (chapter.isLoaded()) {
            return chapter.getStartOffset();
        } else {
            if (pageCache.get(PNos).getParagraphs().size() == 0) {
                ChapterPage lastParagraph = pageCache.get(PNos - 1).getParagraphs().getLast();
                return lastParagraph.getEndOffset();
            } else {
                // 段落
                return pageCache.get(PNos).getLineStartId(lineInfo.index);
            }
        }
    }

    /**
     * Start of slot 2's first paragraph, or 0 on any failure.
     */
    public long getShowLocation_h() {
        if (pageCache == null) {
            return 0;
        }

        try {
            PageLayout page = pageCache.getSlot(2);
            ChapterPage chapter = page.getParagraphs().getFirst();
            return chapter.getEndOffset();
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Start id of the paragraph holding the given row of slot 2, or 0 on any failure.
     */
    public long getLocationAtLine(int lineindex) {
        if (pageCache == null) {
            return 0;
        }

        try {
            if (pageCache.getSlot(2).getParagraphs().size() == 0) {
                ChapterPage chapter = pageCache.getSlot(2).getParagraphs().getFirst();
                return chapter.getEndOffset();
            }

            int paraIndex = pageCache.getSlot(2).getParagraphIndexForLine(lineindex);
            return pageCache.getSlot(2).getLineStartId(paraIndex);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Reading progress from 0 to 1: position over reader size, so 25000 of 100000 gives 0.25. It
     * reports 1 at the end: in turn mode 1 when slot 3 is empty and no layout runs, otherwise at
     * the last scroll page. No reader gives 0.
     */
    public float getShowPercent() {
        try {
            // get percent
            long actualOffset = getActualOffset();

            long size = 1;
            if (bookReader != null) {
                size = bookReader.getSize();
            } else {
                size = 0;
            }

            if (size == 0) {
                return 0;
            }

            if (pageCache == null)
                return 0;

            if (settings.getTurnMode() == 1) {
                PageLayout page = pageCache.getSlot(3);
                if (!isLayouting && (page == null || page.getParagraphs() == null || page.getParagraphs().size() == 0)) {
                    return 1f;
                }
            } else {
                if (pageCache.getLast() != null && isAtLastPage()) {
                    return 1;
                }
            }

            float percent = (float) actualOffset / size;
            return percent;
        } catch (Exception ex) {
            Logger.error(ex);

            return 0;
        }
    }

    /**
     * Character index of the top row in its paragraph; on an empty page, the start of the previous
     * paragraph's last row.
     */
    public int getIndex() {
        if (pageCache == null || pageCache.size() == 0) {
            return 0;
        }

        PagePosition pos = locatePageAtOffset(scrollOffset2, false);
        int PNos = pos.pageIndex;

        // page offset > max
        if (PNos < 0 || PNos >= pageCache.size()) {
            return 0;
        }

        PageLayout pageLayout = pageCache.get(PNos);
        if (pageLayout == null) {
            return 0;
        }

        if (pageLayout.getParagraphs().size() == 0) {
            ChapterPage lastParagraph = pageCache.get(PNos - 1).getParagraphs().getLast();
            return lastParagraph.getLineStart(lastParagraph.getLength() - 1);
        }

        PageLayout.LinePosition lineInfo = pageLayout.getPosition(pos.offset, settings.getParagraphSpacing(), textSize + lineSpacing);

        ChapterPage pivot = pageLayout.getParagraphs().get(lineInfo.index);
        return pivot.getLineStart(lineInfo.offset);
    }

    /**
     * Character index of the row after the top: the next row in the paragraph, else the next
     * paragraph's first row, else the next page's first row, else 0.
     */
    public int getNextLineIndex() {
        if (pageCache == null || pageCache.size() == 0) {
            return 0;
        }

        PagePosition pos = locatePageAtOffset(scrollOffset2, false);
        int PNos = pos.pageIndex;

        // page offset > max
        if (PNos < 0 || PNos >= pageCache.size()) {
            return 0;
        }

        if (pageCache.get(PNos).getParagraphs().size() == 0) {
            ChapterPage lastParagraph = pageCache.get(PNos - 1).getParagraphs().getLast();
            return lastParagraph.getLineStart(lastParagraph.getLength() - 1);
        }
        PageLayout.LinePosition l = pageCache.get(PNos).getPosition(pos.offset, settings.getParagraphSpacing(), textSize + lineSpacing);

        ChapterPage p = pageCache.get(PNos).getParagraphs().get(l.index);

        if (l.offset + 1 < p.getLength()) {
            return p.getLineStart(l.offset + 1);
        } else if (l.index + 1 < pageCache.get(PNos).getParagraphs().size()) {
            ChapterPage nextp = pageCache.get(PNos).getParagraphs().get(l.index + 1);
            return nextp.getLineStart(0);
        } else if (PNos + 1 < pageCache.size()) {
            PageLayout nextpage = pageCache.get(PNos + 1);

            if (nextpage != null) {
                LinkedList<ChapterPage> chapters = nextpage.getParagraphs();

                if (chapters != null && chapters.size() > 0) {
                    ChapterPage chap = chapters.get(0);
                    if (chap != null) {
                        return chap.getLineStart(0);
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Head offset of row 1 on slot 2, or 0 on any failure.
     */
    public int getIndex_h() {
        if (pageCache == null) {
            return 0;
        }

        try {
            PageLayout page = pageCache.getSlot(2);
            return page.getLineHeadOffset(1);
        } catch (Exception ex) {
            return 0;
        }
    }

    public int getIndexAtLine(int lineindex) {
        if (pageCache == null) {
            return 0;
        }

        try {
            return pageCache.getSlot(2).getLineHeadOffset(lineindex);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Text of slot 2's first shown row, cut to 30 characters.
     */
    public String getHeadString_h() {
        if (pageCache == null) {
            return "";
        }

        String s = "";
        PageLayout page = pageCache.getSlot(2);
        if (page != null) {
            try {
                ChapterPage p = page.getParagraphs().get(0);
                s = p.getLineText(p.getLineTotal());

                int len = 30;
                if (s.length() > len) {
                    return s.substring(0, len);
                }
            } catch (Exception ex) {
                Logger.debug(ex);
                return "";
            }
        }

        return s;
    }

    /**
     * 返回书签用的页首文字
     *
     * @return
     */
    public String getHeadString_h_bookmark() {
        // When the first paragraph is the empty title paragraph, the second paragraph's first
        // shown row is used instead.
        if (pageCache == null) {
            return "";
        }

        String s = "";
        PageLayout page = pageCache.getSlot(2);
        if (page != null) {
            try {
                ChapterPage p = page.getParagraphs().get(0);
                s = p.getLineText(p.getLineTotal());
                //第一段标题为空，取第二段
                if (TextUtils.isEmpty(s) && p.getLength() == 0) {
                    try {
                        p = page.getParagraphs().get(1);
                        s = p.getLineText(p.getLineTotal());
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                int len = 30;
                if (s.length() > len) {
                    return s.substring(0, len);
                }
            } catch (Exception ex) {
                Logger.debug(ex);
                return "";
            }
        }

        return s;
    }

    /**
     * Text of the top row in scroll mode, at most 30 characters.
     */
    public String getHeadString() {
        if (pageCache == null || pageCache.size() == 0) {
            return "";
        }

        PagePosition pos = locatePageAtOffset(scrollOffset2, false);
        int PNos = pos.pageIndex;

        // page offset > max
        if (PNos < 0 || PNos >= pageCache.size()) {
            return "";
        }

        PageLayout pageLayout = pageCache.get(PNos);
        if (pageLayout == null || pageLayout.getParagraphs() == null || pageLayout.getParagraphs().size() == 0) {
            return "";
        }
        PageLayout.LinePosition l = pageLayout.getPosition(pos.offset, settings.getParagraphSpacing(), textSize + lineSpacing);

        ChapterPage p = pageLayout.getParagraphs().get(l.index);
        int offset = p.getLineStart(l.offset);

        String s = pageLayout.getLineText(l.index, offset, 30);
        return s;
    }

    /**
     * A new empty history replaces the old one.
     */
    public void resetPositionHistory() {
        this.pageAnimator = null;
        this.pageAnimator = new PositionHistory();
    }

    /**
     * Releases everything the view holds: the reader is reset, every page released and the cache
     * set to null, the page turner released, and the typesetter dropped so refreshLayout creates a
     * new one.
     */
    public void recycle() {
        if (bookReader != null) {
            bookReader.reset();
        }

        if (pageCache != null) {

            if (settings.getTurnMode() == 0) {
                for (int i = 0; i < pageCache.size(); i++) {
                    if (pageCache.get(i) != null)
                        pageCache.get(i).release();
                }
            } else {
                for (int i = 0; i <= 4; i++) {
                    PageLayout p = pageCache.getSlot(i);
                    if (p != null) {
                        p.release();
                    }
                }
            }

            pageCache.clear();
            pageCache = null;
        }

        if (pageAnimator2 != null) {
            pageAnimator2.release();
            pageAnimator2 = null;
        }
        curPage = null;
        adjacentTurnPage = null;

        resetPositionHistory();

        clearChapterInfo();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /**
     * 听书模式
     *
     * @return
     */
    public boolean isHeadLocked() {
        return headLocked;
    }

    public void setPlayBookMode(boolean value) {
        this.headLocked = value;
    }

    /**
     * Brightness slide, armed by an ACTION_DOWN in the top 60 dp (see handleDown) when the text
     * area is not wider than tall and the turn mode is not 0. Each gesture changes brightness at
     * most once: a move more than an eighth of the text width left or right steps it by 50 within
     * 20 to 255, and the window takes value / 255, so 150 gives about 0.59. Up, cancel or outside
     * ends the gesture.
     */
    private boolean handleBrightnessTouch(MotionEvent event) {
        if (!brightnessActive || firstChapterIndex > bottomGap || settings.getTurnMode() == 0) {
            return false;
        }

        int action = event.getAction();
        // An UP with no brightness change ends the gesture and consumes it.
        if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP && !brightnessChanged) {
            if (settings.getTurnMode() == 0) {
                return handleSingleTap(event);
            }
            brightnessActive = false;
            return true;
        }

        action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
            brightnessActive = false;
            return true;
        }

        if (action == MotionEvent.ACTION_MOVE && !brightnessChanged) {
            int current = settings.getBrightness();
            if (event.getX() < touchPoint.x - firstChapterIndex / 8) {
                current -= 50;
                if (current < 20) {
                    current = 20;
                }
            } else if (event.getX() > touchPoint.x + firstChapterIndex / 8) {
                current += 50;
                if (current > 255) {
                    current = 255;
                }
            } else {
                return true;
            }

            settings.setBrightness(current);
            WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
            params.screenBrightness = (float) current / 255;
            ((Activity) context).getWindow().setAttributes(params);
            brightnessChanged = true;
            if (uiHandler != null) {
                uiHandler.sendMessage(uiHandler.obtainMessage(100015, event));
            }
        }

        return true;
    }


    /**
     * handleDown does the work and its result is returned. On up or cancel (cancel falls through
     * to up) the scroll-page visibility is refreshed, and a release outside the middle zone is
     * passed to the view paragraphs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled1 = handleDown(event);

        int eventAction = event.getAction();
        switch (eventAction) {

            case MotionEvent.ACTION_CANCEL:

            case MotionEvent.ACTION_UP:

                refreshScrollPages();
                boolean isDrawing = handleMove(event);
                if (!isDrawing) {
                    dispatchMotionEvent(event);
                }
                break;
        }
        return handled1;
    }

    /**
     * Forwards the event to each ViewPage paragraph on screen: the current scroll page, or slots 2
     * and 3 in page mode.
     */
    private void dispatchMotionEvent(MotionEvent event) {
        if (pageCache == null) {
            return;
        }

        LinkedList<ChapterPage> pars = new LinkedList<ChapterPage>();
        try {
            if (settings.getTurnMode() == 0) {
                PageLayout page = pageCache.get(pageCache.getCurrentIndex());
                if (page != null) {
                    pars.addAll(page.getParagraphs());
                }
            } else {
                PageLayout currentPage = pageCache.get(2);
                if (currentPage != null) {
                    pars.addAll(currentPage.getParagraphs());
                }

                PageLayout nextPage = pageCache.get(3);
                if (nextPage != null) {
                    pars.addAll(nextPage.getParagraphs());
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        for (ChapterPage p : pars) {
            if (p instanceof ViewPage) {
                ((ViewPage) p).onMotionEvent(event);
            }
        }
    }


    /**
     * Main touch router; true means the event was consumed. Checks run in a fixed order: blocking
     * states (empty view, brightness slide, menu, bookmark panel, listen mode, jumping, note mode,
     * waiting), a dismissed selection, the magnifier and tapped page elements, then per-action
     * handling of down, move and up for page turns, and finally the gesture detector.
     */
    private boolean handleDown(MotionEvent event) {
        if (emptyView || pageMode != MODE_NORMAL) {
            return true;
        }

        if (!isRollingDone && ReadSettings.getInstance().isBrightnessSlideEnabled()) {
            boolean handleBrightnessTouch = handleBrightnessTouch(event);
            if (handleBrightnessTouch) {
                return true;
            }
        }

        int eventAction = event.getAction() & MotionEvent.ACTION_MASK;

        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                touchPoint.x = event.getX();
                touchPoint.y = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Releasing after an overscroll: the counter stored by canScrollBy is taken back
                // out of scrollOffset2, snapping values within 1 px to 0, and a pending target id
                // is sent when matchesPair allows it. At the chapter top a backward counter is
                // dropped instead.
                if (messageState != null && messageState.getCounter() != 0) {
                    if (isLoadCancelled() && !reachedEnd && messageState.getCounter() < 0) {
                        messageState.setCounter(0);
                    }
                    if (messageState.getCounter() != 0) {
                        scrollOffset2 = scrollOffset2 - messageState.getCounter();
                        if (scrollOffset2 < 1 && scrollOffset2 > -1) {
                            scrollOffset2 = 0;
                        }
                        postInvalidate();
                        messageState.setCounter(0);
                    }

                    if (messageState.getTargetId() != -1001) {
                        if (uiHandler != null && UiUtils.matchesPair(messageState.getTargetId() | 0xff0f0000, 5000))
                            uiHandler.sendEmptyMessage(messageState.getTargetId());
                        return true;
                    }
                }

                if (isPageLoading){
                    if (uiHandler != null)
                        uiHandler.sendEmptyMessage(-2);
                    return true;
                }
                if (isBookmarkShown) {
                    if (uiHandler != null)
                        uiHandler.sendEmptyMessage(-12);
                    return true;
                }
                break;
        }

        // 1.
        if (isPageLoading) {
            return true;
        }
        if (isBookmarkShown) {
            return true;
        }

        // 2.
        if (headLocked) {
            // Listen mode consumes all touches; a release opens the listen settings (message 6) or
            // closes them (-6).
            if (eventAction == MotionEvent.ACTION_UP) {
                if (!isListenSettingShow()) {
                    if (uiHandler != null)
                        uiHandler.sendEmptyMessage(6);
                } else if (isListenSettingShow() && isListenSettingHide()) {
                    if (uiHandler != null)
                        uiHandler.sendEmptyMessage(-6);
                }
            }

            return true;
        }

        if (isJumping()) {
            if (eventAction == MotionEvent.ACTION_UP) {
                if (uiHandler != null)
                    uiHandler.sendEmptyMessage(-8);
            }

            return true;
        }
        if (isNoteMode) {
            return true;
        }
        if (flagD) {
            return true;
        }
        if (isLocked) {
            return true;
        }


        // 搜索
        if (searchPanelShow && this.keyWorkRequest) {
            if (uiHandler != null)
                uiHandler.sendEmptyMessage(100012);
        }

        // After a selection was dismissed, the rest of that gesture is swallowed up to its
        // release.
        if (infoBarPainter.isDismissed()) {
            if (eventAction == MotionEvent.ACTION_UP) {
                infoBarPainter.setDismissed(false);
            }
            return true;
        }

        if (eventAction == MotionEvent.ACTION_DOWN) {
            infoBarPainter.setDismissed(false);
        }


        if (isInfoBarVisible()) {
            if (infoBarPainter.handleMagnifierTouch(event)) {
                return true;
            }
        }

        if (handleTapAt(event.getX(), event.getY(), eventAction)) {
            return true;
        }

        // 1. DOWN
        if (eventAction == MotionEvent.ACTION_DOWN) {

            // Marks the next onScroll as the gesture's first, the only one that runs the edge
            // check.
            isScrollConsumed = true; // stop scroll
            touchPoint.x = event.getX();
            touchPoint.y = event.getY();

            if (isLongPressHandled) {
                if (uiHandler != null) {
                    uiHandler.sendEmptyMessage(100006);
                }

                return true;
            }

            if (brightShow) {
                if (uiHandler != null) {
                    uiHandler.sendMessage(uiHandler.obtainMessage(100011, event));
                }

                return false;
            }

            if (isPageBlocked() && this.rollingPanelVisible) {
                if (adjustScrollHandler != null)
                    adjustScrollHandler.sendMessage(adjustScrollHandler.obtainMessage(0, event));

                return false;
            }


            // Turn mode 1 starts a drag here. Rolling mode stops the roll and records the start; a
            // press outside the middle zone arms hasPendingLoad. Otherwise, with animation, the
            // turner gets the press and, outside the middle zone with a page in the swipe
            // direction, the curl or slide pages are prepared.
            if (settings.getTurnMode() == 1) {
                if (isPageBlocked()) {
                    pageAnimator2.setState(0);
                    isRollingDone = true;
                    this.flipScroller.forceFinished(true);

                    hasPendingLoad = false;
                    startY = lastY = event.getY();
                    startX = lastX = event.getX();
                    downTimeMillis = System.currentTimeMillis();

                    boolean isDrawing = handleMove(event);
                    if (!isDrawing) {
                        hasPendingLoad = true;
                    }
                } else {
                    if (settings.isPageAnimationOn()) {
                        // A press for which matchesPair(100991, 250) is false is dropped.
                        if (!UiUtils.matchesPair(100991, 250))
                            return false;

                        if (this.settings.getPageAnimationType() == 0) {
                            stopAnimation();

                            if (!isDragging && pageAnimator2 != null) {
                                isDragging = false;

                                hasPendingLoad = false;

                                float x = event.getX();
                                float y = event.getY();

                                downPoint.x = x;
                                downPoint.y = y;

                                pageAnimator2.startDrag(x, y, true);
                                boolean isDrawing = handleMove(event);
                                if (!isDrawing) {
                                    if (onSwipe(x, y, eventAction)) {
                                        if (canTurnPage()) { //
                                            pageAnimator2.updateCurlState(x, y, true);
                                            preparePages();
                                        }
                                    }

                                    hasPendingLoad = true;
                                }


                            }
                        } else {
                            stopAnimation();

                            if (!isDragging && pageAnimator2 != null) {
                                isDragging = false;
                                hasPendingLoad = false;

                                float x = event.getX();
                                float y = event.getY();

                                downPoint.x = x;
                                downPoint.y = y;

                                pageAnimator2.setDragStart(x, y);

                                boolean isDrawing = handleMove(event);
                                if (!isDrawing) {
                                    if (onSwipe(x, y, eventAction)) {
                                        if (canTurnPage()) { //
                                            pageAnimator2.setTouch(x, y);
                                            preparePages();
                                        }
                                    }

                                    hasPendingLoad = true;
                                }
                            }
                        }
                    } else {
                        boolean isDrawing = handleMove(event);
                        if (!isDrawing) {
                            hasPendingLoad = true;
                        }
                    }
                }

                // 亮度区域
                if (ReadSettings.getInstance().isBrightnessSlideEnabled() && event.getY() < UiUtils.dipToPx(60.0F) && firstChapterIndex < bottomGap) {
                    brightnessActive = true;
                    brightnessChanged = false;
                    return true;
                }
            }

            infoBarPainter.recordTouch(event, isInfoBarVisible());
            if (isInfoBarVisible() && uiHandler != null) {
                uiHandler.sendEmptyMessage(100007);
            }

        } else if (eventAction == MotionEvent.ACTION_MOVE) {

            float x = event.getX();
            float y = event.getY();

            // A finger moving more than TOUCH_SLOP from the last recorded event cancels a pending
            // long press.
            if (!isDragging && !isInfoBarVisible() && isSeekPanelShow) {
                if (Math.abs(infoBarPainter.getLastEvent().getX() - event.getX()) > TOUCH_SLOP || Math.abs(infoBarPainter.getLastEvent().getY() - event.getY()) > TOUCH_SLOP) {
                    infoBarPainter.cancelLongPress();
                }
            }

            if (isLinkPressed) {
                return true;
            }

            if (isFlipDisabled) {
                return true;
            }

            if (settings.getTurnMode() == 1) // 滑动
            {
                if (event.getPointerCount() == 1 && canTurnPage() && pageAnimator2 != null) {
                    if (isPageBlocked()) {
                        pageAnimator2.setState(2);


                        // Rolling drag: the roll line follows the finger's vertical movement, kept
                        // 10 px inside the view; before that, a move beyond moveThreshold arms it.
                        if (hasPendingLoad) {

                            float rawY = pageAnimator2.getTouchY() + event.getY() - lastY;
                            float clY = clampY(rawY);
                            lastY = event.getY();
                            lastX = event.getX();
                            pageAnimator2.offsetTouch(event.getX(), clY);
                            invalidate();

                        } else {
                            float moveY = event.getY() - startY;
                            float moveX = event.getX() - startX;
                            if (Math.abs(moveX) > moveThreshold || Math.abs(moveY) > moveThreshold) {
                                hasPendingLoad = true;
                            }
                        }

                        return true;
                    } else {

                        if (this.settings.isPageAnimationOn()) {
                            if (this.settings.getPageAnimationType() == 0) {
                                // The curl starts once the finger passes the slop (the turner's
                                // peel factor while the magnifier timer is idle, else TOUCH_SLOP),
                                // and only if a page exists in that direction.
                                float mtSlop = infoBarPainter.isTimerIdle()
                                        ? pageAnimator2.getPeelFactor()
                                        : TOUCH_SLOP;
                                if ((Math.abs(downPoint.x - x) > mtSlop
                                        || Math.abs(downPoint.y - y) > mtSlop) && onSwipe(x, y, eventAction)) {
                                    pageAnimator2.setState(2);

                                    downPoint.x = x;
                                    downPoint.y = y;

                                    cancelPendingDraw();
                                    pageAnimator2.updateCurlState(x, y, true);

                                    preparePages();

                                    isDragging = true;
                                    hasPendingLoad = true;

                                    invalidate();
                                    return true;
                                } else {
                                    isDragging = false;
                                }
                            } else // 切换
                            {
                                // The slide type starts on any move with a page in that direction,
                                // with the touch y pinned to 1.
                                if (onSwipe(x, y, eventAction)) {
                                    pageAnimator2.setState(2);

                                    downPoint.x = x;

                                    pageAnimator2.setTouch(downPoint.x, 1.0F);

                                    cancelPendingDraw();
                                    preparePages();

                                    isDragging = true;

                                    if (!handleMove(event)) {
                                        hasPendingLoad = true;
                                    }

                                    invalidate();
                                    return true;
                                } else {
                                    isDragging = false;
                                }
                            }


                        }
                    }
                }
            }

            if (isInfoBarVisible()) {
                return infoBarPainter.moveSelection(event);
            }
        } else if (eventAction == MotionEvent.ACTION_UP) {
            resetMagnifierTouch();

            // Release with a selection shown: a selection whose end lies before its start sends
            // message 100008.
            if (isInfoBarVisible() && !isSeekPanelShow) {
                BookPosition position = ReadState.getCurrentBook();
                if (position != null && position.getEndOffset() < position.getTimestamp()) {
                    if (uiHandler != null) {
                        uiHandler.sendEmptyMessage(100008);
                    }
                    invalidate();
                }
                return false;
            }
            isSeekPanelShow = false;

            if (isLinkPressed) {
                if (!isLongPressHandled)
                    isLinkPressed = false;
                return true;
            }

            if (isFlipDisabled) {
                if (!isLongPressHandled)
                    isFlipDisabled = false;
                return true;
            }

            if (settings.getTurnMode() == 1) // 滑动
            {
                // 滑动状态
                if (isPageBlocked()) {
                    // Rolling release: a quick tap (under 200 ms with little movement) restarts
                    // the roll from the tap y, otherwise from where the line was dragged;
                    // handleBack(false) then restarts it.
                    pageAnimator2.setState(1);

                    if (hasPendingLoad
                            && System.currentTimeMillis() - downTimeMillis < 200
                            && Math.abs(startY - lastY) < moveThreshold && Math.abs(startX - lastX) < moveThreshold) {
                        flipOffset = event.getY();
                    } else {
                        flipOffset = pageAnimator2.getTouchY();
                    }

                    handleBack(false);
                } else {
                    // Animated turns hand the lift point to the turner as the drag end.
                    if (settings.isPageAnimationOn()) {
                        if (canTurnPage()) {
                            if (pageAnimator2 != null) {
                                if (this.settings.getPageAnimationType() == 0) {
                                    float x = event.getX();
                                    float y = event.getY();
                                    if (hasPendingLoad) {
                                        pageAnimator2.updateCurlState(x, y, true);
                                    }

                                    pageAnimator2.startDragEnd(x, y, true);
                                } else {
                                    float x = event.getX();
                                    float y = event.getY();
                                    if (hasPendingLoad) {
                                        pageAnimator2.setTouch(x, y);
                                    }

                                    pageAnimator2.setDragEnd(x, y);
                                }
                            }
                        }
                    }
                }

                // handleCancel then decides between a note tap, a turn and the menu.
                handleCancel(event);
            }
        }
        // An event not consumed above reaches the gesture detector, which calls onDown, onScroll,
        // onFling, onSingleTapUp and onLongPress.
        boolean flagDouble = gestureDetector.onTouchEvent(event);

        if (flagDouble) {
            return flagDouble;
        }

        return false;
    }

    /**
     * 是否点击在屏幕中部区域
     *
     * @param event
     * @return
     */
    private boolean handleMove(MotionEvent event) {
        // True in the middle zone: x between a quarter and three quarters of the text width and y
        // above four fifths of the text height; a limited tap zone also requires y below the top
        // third. For 1080 × 1800 that is x 270 to 810 and y under 1440, and over 600 when limited.
        return event.getX() > firstChapterIndex / 4 && event.getX() < firstChapterIndex * 3 / 4 && event.getY() < bottomGap * 4 / 5 && (!settings.isTapZoneLimited() || event.getY() > bottomGap / 3 && event.getY() < bottomGap * 4 / 5);
    }

    // 点击页面元素
    private boolean handleTapAt(float pointerX, float pointerY, int eventAction) {
        // Lets the page under the finger handle presses on its own elements. Page mode passes view
        // coordinates to slot 2; scroll mode turns y into a content offset and passes the offset
        // within the located page, using the page before when that one is empty.
        if (pageCache == null) {
            return false;
        }

        if (settings.getPageMode() == 1) {
            PageLayout page = pageCache.getSlot(2);
            if (page != null && page != null) {
                return page.isPressedAt(pointerX, pointerY, eventAction);
            }

            return false;
        }

        PagePosition pos = locatePageAtOffset(scrollOffset2 <= 0 ? scrollOffset2 - pointerY + this.getPaddingTop() : scrollOffset2 + pointerY - this.getPaddingTop(), false);

        PageLayout pageLayout = pageCache.get(pos.pageIndex);

        // page offset > max
        if (pos.pageIndex > pageCache.size() || pageLayout == null) {
            return false;
        }

        if (pageLayout.getParagraphs().size() == 0 && pos.pageIndex != 0) {
            pageLayout = pageCache.get(pos.pageIndex - 1);
        }
        if (pageLayout != null) {
            return pageLayout.isPressedAt(pointerX, pos.offset, eventAction);
        }

        return false;
    }

    private void resetMagnifierTouch() {
        infoBarPainter.resetTouchState();
    }


    private boolean onSwipe(float x, float y, int eventAction) {
        // The turner picks the direction from the touch; the swipe counts only if the page in that
        // direction has text.
        turnDirection = pageAnimator2.decideDirection(x, y, eventAction);

        return hasPageText(turnDirection);
    }
	private static final int CACHE_WINDOW = 3;

	private static final int LONG_PRESS_INTERVAL = 1000;

	/** Guards access to the cached pages. */
	private final byte[] cacheLock = new byte[0];

	private FlingScroller flingGesture = new FlingScroller();
	private boolean actionEnabled = true;
	private boolean listenSettingShow;

	private boolean heShown = false;
	private boolean autoPage = false;
	private boolean isMovingToPage = false;
	private boolean isEdgeFlinging = false;

	private int turnDirection2 = 0;
	private boolean isDoubleTapMode = false;

	/** Whether the previous (1) or next (2) cached page holds any paragraphs. */
	private boolean hasPageText(int direction) {
		// Reads slots 1 and 3 under cacheLock.
		PageList<PageLayout> cache = this.pageCache;
		boolean result = false;
		if (cache != null) {
			synchronized (cacheLock) {
				PageLayout prevPage = this.pageCache.get(1);
				PageLayout nextPage = this.pageCache.get(3);
				if (direction == 1 && prevPage != null && prevPage.getParagraphs() != null
						&& prevPage.getParagraphs().size() > 0
						|| direction == 2 && nextPage != null && nextPage.getParagraphs() != null
						&& nextPage.getParagraphs().size() > 0) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Scroll mode turns vertical trackball motion into a scroll of 15 px per unit; mostly
	 * horizontal motion and blocked states are passed on unchanged.
	 */
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		if (isInfoBarVisible() || isLongPressHandled)
			return true;

		if (!actionEnabled)
			return super.onTrackballEvent(event);
		if (isLocked)
			return true;

		if ((event.getAction() == MotionEvent.ACTION_MOVE) && (settings.getReadMode() == 0)
				&& (!isLayouting) && (!isPageLoading)) {
			if (Math.abs(event.getY()) > Math.abs(event.getX())) { // 判断是上下还是左右轨迹
				handleScroll(event.getY() * 15.0f);
			}
		}

		return super.onTrackballEvent(event);
	}

	public void setDrawFinishHandler(Handler handler) {
		this.drawFinishHandler = handler;
	}

	public void setinitFinishHandler(Handler handler) {
		this.callbackHandler = handler;
	}

	public void setAdjustScrollHandler(Handler handler) {
		this.adjustScrollHandler = handler;
	}

	public void setToolControlHandler(Handler handler) {
		this.uiHandler = handler;
	}

	/**
	 * The next onDraw sends drawFinishHandler message 0 after 50 ms, once.
	 */
	public void markDirty() {
		this.needsRedraw2 = true;
	}

	/**
	 * Stops flings and the scroller, refreshes page visibility and posts message 1 to the redraw
	 * handler; a move to a chapter page in progress makes it do nothing.
	 */
	public void endScroll() {
		if (isMovingToPage)
			return;
		this.isFlinging2 = false;
		this.isFlinging = false;
		this.scroller.forceFinished(true);
		refreshScrollPages();
		this.uiHandler2.sendEmptyMessage(1);
	}

	/**
	 * Flushes the layout of each of the five page entries and releases the background cache.
	 */
	public void recycleChapters() {
		for (int i = 0; i < PAGE_CACHE_SIZE; i++) {
			PageLayout page = this.pageCache
					.getAt(i);
			if (page != null)
				page.flushLayout();
		}

		ReadBackgroundManager.getInstance().releaseCache();
	}

	public ChapterPage getTempNoteStartPara() {
		return findParagraphAt(ReadState.getCurrentBook());
	}

	/**
	 * Finds the paragraph holding the note's begin offset (its getEndOffset), meaning offsets from
	 * the paragraph's getEndOffset up to but not including its getStartOffset: slot 2 in read mode
	 * 1, the first match over all pages otherwise.
	 */
	public ChapterPage findParagraphAt(BookPosition pos) {
		if (ReadSettings.getInstance().getReadMode() == 1) {
			return findParagraphIn(pageCache.getAt(2), pos);
		} else { 
			for (int i = 0; i < pageCache.size(); i++) {
				PageLayout page = pageCache.getAt(i);
				if (page != null) {
					ChapterPage paragraph = findParagraphIn(page, pos);
					if (paragraph != null) {
						return paragraph;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Text of a note. extractTextAt returns a non-null builder for any non-null page when the note
	 * is non-null, so the scroll-mode loop stops at the first page; the builder stays empty unless
	 * the reader is a ChapterItem.
	 */
	public StringBuilder findNoteTextAt(BookPosition pos) {
		if (ReadSettings.getInstance().getReadMode() == 1) {
			return extractTextAt(pageCache.getAt(2),pos);
		} else {
			for (int i = 0; i < pageCache.size(); i++) {
				PageLayout page = pageCache.getAt(i);
				if (page != null) {
					StringBuilder totext = extractTextAt(page,pos);
					if (totext != null) {
						return totext;
					}
				}
			}
		}
		return null;
	}
	
	private StringBuilder extractTextAt(PageLayout page, BookPosition bookData) {
		StringBuilder totext=new StringBuilder();
		if ((bookData != null) && (page != null)) {
			if (this.bookReader instanceof ChapterItem){
				try{
					totext.append(((ChapterItem)this.bookReader).readText(bookData.getEndOffset(), bookData.getTimestamp()));
				}catch(Throwable e){
					e.printStackTrace();
				}	
			}
			return totext;
		}
		return null;
	}
	
	/**
	 * Returns the first paragraph whose range, from its getEndOffset to its getStartOffset, holds
	 * the note's begin offset.
	 */
	private ChapterPage findParagraphIn(PageLayout page, BookPosition bookData) {
		if ((bookData != null) && (page != null)) {
			LinkedList<ChapterPage> paragraphs = page.getParagraphs();
			for (ChapterPage paragraph : paragraphs)
			{
				if ((bookData.getEndOffset() >= paragraph.getEndOffset())
						&& (bookData.getEndOffset() < paragraph.getStartOffset())) {
					return paragraph;
				} 
			}
		}
		return null;
	}

	/**
	 * Lets the background manager lay out for the current size, once the view has been measured.
	 */
	public void saveReadPosition() {
		if ((this.viewWidth > 0) && (this.viewHeight > 0)) {
			ReadBackgroundManager.getInstance().layoutPage(
					ActivityFinder.findActivity(getContext()),this.viewWidth, this.viewHeight);
		}
	}

	/**
	 * Aligns a popup rect. Page mode shifts it by the page box's left padding less the shadow;
	 * scroll mode moves it to the tap y, adjusted by the rect centre less the offset within the
	 * tapped page and raised by a third of the text size.
	 */
	public void alignRectToPage(Rect rect) {
		if (ReadSettings.getInstance().getReadMode() == 1) {
			rect
					.offset(
							PageTurnHelper.subtractShadowInset(
									PageTurnHelper.getBoxPadding().left), 0);
		}else{
			PagePosition pp = locatePage(touchPoint.y);
			if (pp == null) {
				rect.offsetTo(rect.left, (int) this.touchPoint.y);
			} else {
				rect.offsetTo(rect.left,
						(int) (this.touchPoint.y + (rect.centerY() - pp.offset)) - textSize / 3);
			}
		}
		
	}

	/**
	 * Posts the update to the UI thread and returns false at once. There, for a score-enabled
	 * ChapterItem, each score paragraph on each cached page takes the new data and its page
	 * restarts drawing.
	 */
	public boolean updateNoteContent(Response9085Data data, String scorePos) {
		post(new Runnable() {
			@Override
			public void run() {
				if (((!(bookReader instanceof ChapterItem)))|| (!((ChapterItem) bookReader).isScoreEnabled())
						|| (pageCache == null))
					return;
				for (int i = 0; i < pageCache.size(); i++) {
					PageLayout page = pageCache.getAt(i);
					if (page == null)
						continue;

					LinkedList<ChapterPage> paragraphs = page.getParagraphs();

					for (int i1 = 0; i1 < paragraphs.size(); i1++) {
						ChapterPage cp = paragraphs.get(i1);
						if (!(cp instanceof ScorePage)) {
							continue;
						}
						ScorePage sp = (ScorePage) cp;
						sp.updateScoreData(scorePos, data);

						page.onDrawStart();
						postInvalidate();
					}
				}
			}
		});
		
		return false;
	}

	/**
	 * Reloads the scores of the score paragraphs on the shown page, for score-enabled ChapterItem
	 * readers only.
	 */
	public void refreshNoteHighlights() {
		if ((!(this.bookReader instanceof ChapterItem))
				|| (!((ChapterItem) this.bookReader).isScoreEnabled()))
			return;

		PageLayout page = null;
		if (this.pageCache != null) {
			if (settings.getReadMode() == 0)
				page = this.pageCache.current();
			else {
				page = this.pageCache.getAt(2);
			}
		}

		if (page != null) {
			LinkedList<ChapterPage> paragraphs = page.getParagraphs();
			for (int i = 0; i < paragraphs.size(); i++) {
				ChapterPage cp = paragraphs.get(i);
				if (!(cp instanceof ScorePage)) {
					continue;
				}
				ScorePage sp = (ScorePage) cp;
				sp.loadScore();
			}
		}
	}

	/**
	 * Chapter of the page at the top in scroll mode; null for an empty cache or on error.
	 */
	public BookChapterInfo getReadChapterInfoUD() {
		if ((this.pageCache == null) || (this.pageCache.size() == 0))
			return null;

		int pageIndex = locatePageAtOffset(scrollOffset2, true).pageIndex;
		try {
			return this.pageCache.getAt(pageIndex).getChapterInfo();
		} catch (Throwable e) {
			Logger.error(e);
		}
		return null;
	}

	public BookChapterInfo getReadChapterInfoLR() {
		try {
			return this.pageCache.get(2).getChapterInfo();
		} catch (Throwable e) {
		}
		return null;
	}

	/**
	 * Page-mode forward shift: slot 0 goes back to the pool, slots 1 to 4 move down one and slot 4
	 * is left empty for the next page, so [A,B,C,D,E] becomes [B,C,D,E,null].
	 */
	public void shiftPagesForward() {
		PageLayout page = this.pageCache
				.get(0);
		if (page != null) {
			this.atFirstPage = false;
			releasePage(page);
		}
		this.pageCache.set(null, 0);
		for (int i = 0; i < 4; i++)
			this.pageCache.set(this.pageCache.get(i + 1), i);

		this.pageCache.set(null, 4);
	}

	/**
	 * Mirror of shiftPagesForward: slot 4 goes back to the pool, clearing reachedEnd, and
	 * [A,B,C,D,E] becomes [null,A,B,C,D].
	 */
	public void shiftPagesBackward() {
		PageLayout page = this.pageCache
				.get(4);
		if (page != null) {
			this.reachedEnd = false;
			releasePage(page);
		}
		this.pageCache.set(null, 4);
		for (int i = 4; i > 0; i--)
			this.pageCache.set(this.pageCache.get(i - 1), i);
		this.pageCache.set(null, 0);
	}

	/**
	 * Releases slot 4 and leaves it empty.
	 */
	private void clearPendingPages() {
		PageLayout page = this.pageCache
				.get(4);
		if (page != null)
			releasePage(page);
		this.pageCache.set(null, 4);
	}

	/**
	 * When the scroller is idle, flags a move in progress, which keeps endScroll from stopping it,
	 * and without the turn effect runs one computeScroll step at once.
	 */
	public void moveToChapterPage(int arg) {
		if (scroller.isFinished()) {
			isMovingToPage = true;
			if (!settings.isTurnEffectOn()) {
				computeScroll();
				invalidate();
			}

		}
	}

	/**
	 * Scroll mode only: stops auto scroll and auto page, then starts a FlingScroller with the
	 * velocity negated so positive means forward, like a scroll distance. Blocking panels consume
	 * the fling and report to the host.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (isJumping()) {

			if (this.uiHandler != null) { 
				this.uiHandler.sendEmptyMessage(-8);
			}
			return true;
		}
		if (isPageLoading) {
			if (uiHandler != null) {
				uiHandler.sendEmptyMessage(-2);
			}
			return true;
		}
		if (isBookmarkShown) {
			if (uiHandler != null) {
				uiHandler.sendEmptyMessage(-12);
			}
			return true;
		}

		if (isInfoBarVisible() || isLongPressHandled)
			return true;

		if (isLocked)
			return true;

		isFlinging = true;

		if (settings.getReadMode() == 0) {
			if (autoScroll) {
				applyPendingTop();
			}
			if (autoPage) {
				toggleAutoPage();
			}
		} else {
			return false;
		}

		velocityY = -velocityY;

		if (handleEdgeScroll(velocityY, true))
			return true;
		flingGesture.startFling((int) velocityY);
		return true;
	}

	/**
	 * A press during a fling stops it; returning true keeps the detector tracking the gesture.
	 */
	@Override
	public boolean onDown(MotionEvent event) {
		if (this.isFlinging) {
			endScroll();
			this.isFlinging2 = false;
			return true;
		}
		return true;
	}

	public void setDrawEnabled(boolean enabled) {
		infoBarPainter.resetSelection(enabled);
	}

	public void cancelPendingDraw() {
		setDrawEnabled(false);
	}

	public void disableTouchInput() {
		allowFling = false;
	}

	public void enableTouchInput() {
		allowFling = true;
	}

	/**
	 * Starts a text selection. It is ignored when the resource flag is off, the reader disables
	 * long press, a panel or animation is active, or within a second of a layout. y is clamped
	 * into the text area; the selection starts only away from an existing region, title and hit
	 * areas, and a hit on a region sends 100009 with y and sets isLinkPressed, which makes later
	 * moves and the release consumed.
	 */
	@Override
	public void onLongPress(MotionEvent event) {
		
		if (!LocalViewCacheManager.getContext().getResources()
				.getBoolean(R.bool.use_long_press)) {
			return;
		}
		if ((!(bookReader instanceof ChapterItem))
				|| (!((ChapterItem) bookReader).isLongPressDisabled())) {
			if (isNoteMode)
				return;

			if (getContext() instanceof TextViewerActivity)
				if (((TextViewerActivity) getContext()).isRunning()) {
					return;
				}
			if (isListenSettingShow()) {
				if (uiHandler != null) {
					uiHandler.sendEmptyMessage(-6);
				}

				return;
			}
			if (isJumping()) {
				if (uiHandler != null) {
					uiHandler.sendEmptyMessage(-8);
				}
				return;
			}
			if (isBookmarkShown) {
				if (uiHandler != null) {
					uiHandler.sendEmptyMessage(-12);
				}

				return;
			}
			if (heShown) {
				if (uiHandler != null) {
					uiHandler.sendEmptyMessage(-2);
					uiHandler.sendEmptyMessage(-1);
					uiHandler.sendEmptyMessage(-5);
					uiHandler.sendEmptyMessage(-12);
				}
				heShown = false;
				return;
			}
			if ((!allowFling) || isInfoBarVisible()
					|| isLongPressHandled
					|| (isMovingToPage) || (isLayouting)
					|| (isFlinging2) || isEdgeFlinging
					|| (isNoteMode)
					|| (isPageLoading)
					|| (this.isBookmarkShown)
					|| ((this.isDragging) && (this.hasPendingLoad))) {
				return;
			}

			if (System.currentTimeMillis() - lastLayoutTime < LONG_PRESS_INTERVAL) {
				return;
			}

			float y = event.getY();
			if (y < getPaddingTop()) {
				y = getPaddingTop();
			}
			if (y > (bottomGap + getPaddingTop())) {
				y = bottomGap + getPaddingTop();
			}
			if ((!this.infoBarPainter.selectRegion(event.getX(),
					y))
					&& (!canScrollNext(y)) && (!canScrollPrev(y)))
				try {
					this.infoBarPainter.startSelection(event);
				} catch (Throwable e) {
					Logger.error(e);
				}
			
			
			//选中文字，如果选中文字则可以划线，选不中不能划线
			if (this.infoBarPainter.selectRegion(event.getX(), y)) {
				if (!this.isDragging || !this.hasPendingLoad) {
					this.infoBarPainter.setEndY(y);
					Message msg = new Message();
					msg.what = 100009;
					msg.obj = Float.valueOf(y);
					if (this.uiHandler != null) {
						this.uiHandler.sendMessage(msg);
					}
					this.isLinkPressed = true;
				}
			}
			
			return;
		}
	}

	/**
	 * Overscroll past the content edges in scroll mode, stored in scrollAnimator for handleDown to
	 * apply on release. At the chapter top the content follows the finger and the target becomes 5
	 * once pulled beyond getSizePx. At the last page the counter gathers the negative distance,
	 * capped at 0, and the target becomes 1 in listen mode or 112 once past -getSizePx: with 150,
	 * pulling 200 past the end gives -200 and target 112.
	 */
	private boolean canScrollBy(float distance) {
		if ((this.pageCache == null) || (this.pageCache.first() == null)) {
			return false;
		}
		if (settings.getReadMode() != 0)
			return false;

		if ((this.scrollOffset2 >= -this.pageCache.first().getContentTop())
				&& isLoadCancelled()) {
			this.scrollOffset2 -= distance;
			if (this.scrollOffset2 + this.pageCache.first().getContentTop() > this.scrollAnimator
					.getSizePx())
				this.scrollAnimator.setTargetId(5);
			else {
				this.scrollAnimator.setTargetId(-1001);
			}
			this.scrollAnimator
					.setCounter((int) (scrollOffset2 - this.pageCache
							.first().getContentTop()));
			postInvalidate();
			return true;
		}
		if (isAtLastPage()) {
			int i = (int) (this.scrollAnimator.getCounter() - distance);
			if (i > 0)
				i = 0;
			this.scrollAnimator.setCounter(i);
			if (i <= -1 * this.scrollAnimator.getSizePx()) {
				if (this.headLocked)
					this.scrollAnimator.setTargetId(1);
				else
					this.scrollAnimator.setTargetId(112);
			} else {
				this.scrollAnimator.setTargetId(-1001);
			}
			this.scrollOffset2 -= distance;
			postInvalidate();
			return true;
		}
		return false;
	}

	/**
	 * Overscroll is tried first; edge handling runs only for the gesture's first scroll. Blocking
	 * panels consume the scroll, and scroll mode then moves the text.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX ,
			float distanceY) {
		if (canScrollBy(distanceY)
				|| ((isScrollConsumed) && (handleEdgeScroll(distanceY, false)))){
			isScrollConsumed = false;
			return true;
		}
		isScrollConsumed = false;
		
		if (isJumping()) {
			if (this.uiHandler != null) {
				this.uiHandler.sendEmptyMessage(-8);
			}
			return true;
		}
		if (isPageLoading) {
			if (uiHandler != null) {
				uiHandler.sendEmptyMessage(-2);
			}
			return true;
		}
		if (isBookmarkShown) {
			if (uiHandler != null) {
				uiHandler.sendEmptyMessage(-12);
			}
			return true;
		}
		if (settings.getReadMode() == 0) {
			handleScroll(distanceY);
			return true;
		}
		return false;
	}

	/**
	 * Page-mode taps are handled from handleDown on release instead.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (settings.getReadMode() == 0) {
			return handleSingleTap(e);
		}
		return true;
	}

	/**
	 * Scroll-mode tap: tapped note text is sent as 100010; running auto modes stop; link taps go
	 * to handleFling; otherwise the view height is split in thirds: for 1800 px, under 600 turns
	 * back (unless always-next), 600 to 1200 opens the menu (message 2, or the double-tap
	 * handler), and over 1200 turns forward.
	 */
	private boolean handleSingleTap(MotionEvent event) {
		float height = this.viewHeight;
		if (height == -1.0F)
			height = getResources().getDisplayMetrics().heightPixels;

		if (isJumping()) {
			if (this.uiHandler != null) {
				this.uiHandler.sendEmptyMessage(-8);
			}
			return true;
		}
		if (isPageLoading) {
			if (this.uiHandler != null) {
				this.uiHandler.sendEmptyMessage(-2);
			}
			return true;
		}
		if (isBookmarkShown) {
			if (this.uiHandler != null) {
				this.uiHandler.sendEmptyMessage(-12);
			}
			return true;
		}
		if (this.heShown) {
			if (this.uiHandler != null) {
				this.uiHandler.sendEmptyMessage(-2);
				this.uiHandler.sendEmptyMessage(-1);
				this.uiHandler.sendEmptyMessage(-5);
				this.uiHandler.sendEmptyMessage(-12);
			}
			this.heShown = false;
			return true;
		}

		if ((!isMovingToPage) && (!isLayouting) && (!isFlinging2)
				&& (ReadState.getBooks() != null)) {
			String text = findTextAt(event.getX(), event.getY());
			if ((text != null) && (!text.equals(""))) {
				Message msg = new Message();
				msg.obj = text;
				msg.what = 100010;
				if (this.uiHandler != null) {
					this.uiHandler.sendMessage(msg);
				}
				return true;
			}

		}

		if (autoScroll) {
			applyPendingTop();
		}
		if (autoPage) {
			toggleAutoPage();
		}

		if (handleFling(event)) {
			return true;
		}
		float tapY = event.getY();
		float third = height / 3.0F;

		if ((tapY > third) && (tapY < 2.0F * third) && (!isFlinging)) {
			if (this.isDoubleTapMode) {

				if (adjustScrollHandler != null)
					adjustScrollHandler.sendMessage(adjustScrollHandler
							.obtainMessage(0, event));
			} else if (this.uiHandler != null)
				this.uiHandler.sendEmptyMessage(2);
		} else {
			pageAnimator.clear();
			if ((tapY < third) && (!settings.isAlwaysTurnNext())) {
				try {
					requestPreviousPage();
				} catch (Exception e) {
					Logger.error(e);
				}
			} else {
				isAtPageEnd();
			}
		}
		return true;
	}

	/**
	 * Turn-mode-1 release. Blocking panels consume it; tapped note text is selected and sent as
	 * 100009; auto modes stop; links go to handleFling. Outside the middle zone, or with a drag
	 * pending, the page turns: with the turn effect the turner's direction picks the turn and an
	 * animation runs, otherwise computeTurnDirection compares lift and press x. In the middle zone
	 * without a drag the menu opens.
	 */
	private boolean handleCancel(MotionEvent event) {

		if (isJumping()) {
			if (this.uiHandler != null) {
				this.uiHandler.sendEmptyMessage(-8);
			}
			return true;
		}
		if (isPageLoading) {
			if (this.uiHandler != null) {
				this.uiHandler.sendEmptyMessage(-2);
			}
			return true;
		}
		if (isBookmarkShown) {
			if (this.uiHandler != null) {
				this.uiHandler.sendEmptyMessage(-12);
			}
			return true;
		}
		if (this.heShown) {
			if (this.uiHandler != null) {
				this.uiHandler.sendEmptyMessage(-2);
				this.uiHandler.sendEmptyMessage(-1);
				this.uiHandler.sendEmptyMessage(-5);
				this.uiHandler.sendEmptyMessage(-12);
			}
			this.heShown = false;
			return true;
		}
		if ((!isMovingToPage)
				&& (!isLayouting)
				&& (!this.isFlinging2)
				&& ((!this.isDragging) || (!this.hasPendingLoad))
				&& (ReadState.getBooks() != null)) {
			String text = findTextAt(event.getX(),
					event.getY());
			if ((text != null) && (!text.equals(""))) {
				float y = event.getY();
				if (y < getPaddingTop()) {
					y = getPaddingTop();
				}
				if (y > (bottomGap + getPaddingTop())) {
					y = bottomGap + getPaddingTop();
				}
				this.infoBarPainter.selectRegion(event.getX() - 40.0F,
						y - 15.0F);
				Message msg = new Message();
				msg.what = 100009;
				msg.obj = Float.valueOf(y);
				if (this.uiHandler != null) {
					this.uiHandler.sendMessage(msg);
				}
				this.isLinkPressed = true;
				return true;
			}
		}
		if (autoScroll) {
			applyPendingTop();
			return true;
		}
		if (autoPage) {
			toggleAutoPage();
			return true;
		}

		if (handleFling(event)) {
			return true;
		}
		float f = event.getX();
		if (!handleMove(event) || hasPendingLoad) {
			if (isPageBlocked())
				return true;
			try {
				pageAnimator.clear();
				if (settings.isTurnEffectOn()) {
					if (settings.getTurnEffect() == 0) {
						turnDirection = pageAnimator2.getTurnMode();
						boolean isNextPage = false;
						if (turnDirection == 1) {
							isNextPage = requestPreviousPage();
						} else if (turnDirection == 2) {
							isNextPage = isAtPageEnd();
						} else if (turnDirection == 65
								|| turnDirection == 66) {
							isNextPage = true;
						}
						// Directions 65 and 66 turn without a cache check; the curl is rebuilt
						// from the edge point when the turner's angle is zero.
						if (isNextPage && !isInstantTurn) {
							this.isFlinging2 = true;
							if (pageAnimator2.isAngleZero()) {
								isInstantTurn = false;
								PointF edgePoint = this.pageAnimator2
										.getEdgePoint(this.turnDirection);
								this.pageAnimator2.startDrag(edgePoint.x,
										edgePoint.y, false);
								this.pageAnimator2.setDirection(turnDirection);
								this.pageAnimator2.updateCurlState(edgePoint.x,
										edgePoint.y, false);
								this.pageAnimator2.startDragEnd(edgePoint.x,
										edgePoint.y, false);
							}
							startHorizontalScroll(this.turnDirection);
						}
					} else {
						turnDirection = pageAnimator2.getTurnMode();
						boolean isNextPage = false;
						if (turnDirection == 1) {
							isNextPage = requestPreviousPage();
						} else if (turnDirection == 2) {
							isNextPage = isAtPageEnd();
						} else if (turnDirection == 65
								|| turnDirection == 66) {
							isNextPage = true;
						}
						if (isNextPage && !isInstantTurn) {
							this.isFlinging2 = true;
							startVerticalScroll(this.turnDirection);
						}
					}
				} else {
					turnDirection2 = computeTurnDirection(f, touchPoint.x,turnDirection2);
					switch (turnDirection2) {
					case 1:
						requestPreviousPage();
						break;
					case 2:
						isAtPageEnd();
						break;
					default:
						break;
					}
				}
			} catch (Exception e) {
			
				Logger.error(e);
			}
		} else {
			event.getY();
			isFlinging2 = false;
			hasPendingLoad = false;
			isDragging = false;
			if (isDoubleTapMode){
				if (adjustScrollHandler != null)
					adjustScrollHandler.sendMessage(adjustScrollHandler
							.obtainMessage(0, event));	
			} else if (uiHandler != null ) {
				uiHandler.sendEmptyMessage(2);
			}
		}
		return true;
	}

	private boolean handleFling(MotionEvent event) {
		// Only an ACTION_UP that lands within 10 px of the stored touch point on both axes
		// counts as a tap on a link or selection.
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			if ((Math.abs(event.getX() - touchPoint.x) < 10.0F)
					&& (Math.abs(event.getY() - touchPoint.y) < 10.0F)) {
				float f = event.getY();
				TouchLink link = findPageAt(settings.getReadMode() == 0 ? scrollOffset2 - f : f);
				if ((link != null) && (link.enabled)
						&& (!TextUtils.isEmpty(link.label))) {
					Message msg = new Message();
					msg.obj = link.label;
					msg.what = 9;
					if (uiHandler != null) {
						uiHandler.sendMessage(msg);
					}
					return true;
				}
				if ((pageCache != null) && (pageCache.size() > 0)) {
					PageLayout page = pageCache
							.get(2);
					if ((page != null)
							&& (page.isSelected(event.getX(),
									event.getY())))
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns 1 to turn back, 2 forward, 0 for none; f is press x minus lift x, so positive means
	 * a drag left. With a previous direction, a drag keeping that direction counts past a
	 * twenty-fourth of the width (45 px at 1080) and one reversing it past TURN_THRESHOLD; shorter
	 * drags fall back to the half where the finger lifted. Without one, a drag past TURN_THRESHOLD
	 * decides, else the press third: left turns back (forward when always-next), right forward,
	 * middle none.
	 */
	public int computeTurnDirection(float currentX, float pressX,int previousDirection) {
		int i = getWidth();
		float f = pressX - currentX;
		if ((previousDirection == 1) && (f < -i / 24)) {
			return 1;
		}
		if (((previousDirection == 1) && (f > PageTurnHelper.TURN_THRESHOLD))
				|| ((previousDirection == 2) && (f > i / 24))) {
			return 2;
		}
		if ((previousDirection == 2) && (f < -PageTurnHelper.TURN_THRESHOLD)) {
			return 1;
		}
		if ((previousDirection == 1) && (currentX < i >> 1)) {
			return ReadSettings.getInstance().isAlwaysTurnNext() ? 2 : 1;
		}
		if (((previousDirection == 1) && (currentX > i >> 1))
				|| ((previousDirection == 2) && (currentX > i >> 1))) {
			return 2;
		}
		if ((previousDirection == 2) && (currentX < i >> 1)) {
			return ReadSettings.getInstance().isAlwaysTurnNext() ? 2 : 1;
		}
		if (f < -PageTurnHelper.TURN_THRESHOLD) {
			return 1;
		}
		if (f > PageTurnHelper.TURN_THRESHOLD) {
			return 2;
		} else if (pressX < i / 3) {
			return ReadSettings.getInstance().isAlwaysTurnNext() ? 2 : 1;
		} else if (pressX > i * 2 / 3) {
			return 2;
		} else {
			return 0;
		}
	}
    /**
     * 最小高速缓存页数
     */
    private final static int MIN_CACHED_PAGES = 0;

    public static int DEFAULT_LOAD_MODE = 1;
    private String altBookPath;

    private final byte[] chapterLock = new byte[0];
    private boolean flipAnimating = false;

    /**
     * Text of a paragraph longer than 20 characters in the cached pages, else of a non-empty one;
     * null when every page is empty.
     */
    public String findFirstText(){
        String firstText = null;
        if(settings.getPageMode() == 0){
            for(int i = 0; i < pageCache.size(); i ++){
                PageLayout pp = pageCache.getSlot(i);
                if(pp != null && pp.getParagraphs() != null && pp.getParagraphs().size() > 0){
                    for(int j = 0; j < pp.getParagraphs().size(); j ++){
                        ChapterPage cp = pp.getParagraphs().get(j);
                        StringBuffer sb = cp.getBuffer();
                        if(sb != null && sb.length() > 20){
                            firstText = sb.toString();
                            break;
                        }
                    }
                }
            }
            if(firstText == null){
                for(int i = 0; i < pageCache.size(); i ++){
                    PageLayout pp = pageCache.getSlot(i);
                    if(pp != null && pp.getParagraphs() != null && pp.getParagraphs().size() > 0){
                        for(int j = 0; j < pp.getParagraphs().size(); j ++){
                            ChapterPage cp = pp.getParagraphs().get(j);
                            StringBuffer sb = cp.getBuffer();
                            if(sb != null && sb.length() > 0){
                                firstText = sb.toString();
                                break;
                            }
                        }
                    }
                }
            }
        }else{
            for(int i = 0; i <= 4; i ++){
                PageLayout pp = pageCache.get(i);
                if(pp != null && pp.getParagraphs() != null && pp.getParagraphs().size() > 0){
                    for(int j = 0; j < pp.getParagraphs().size(); j ++){
                        ChapterPage cp = pp.getParagraphs().get(j);
                        StringBuffer sb = cp.getBuffer();
                        if(sb != null && sb.length() > 20){
                            firstText = sb.toString();
                            break;
                        }
                    }
                }
            }
            if(firstText == null){
                for(int i = 0; i <= 4; i ++){
                    PageLayout pp = pageCache.get(i);
                    if(pp != null && pp.getParagraphs() != null && pp.getParagraphs().size() > 0){
                        for(int j = 0; j < pp.getParagraphs().size(); j ++){
                            ChapterPage cp = pp.getParagraphs().get(j);
                            StringBuffer sb = cp.getBuffer();
                            if(sb != null && sb.length() > 0){
                                firstText = sb.toString();
                                break;
                            }
                        }
                    }
                }
            }
        }
        return firstText;
    }

    public PositionHistory getStateList() {
        return pageAnimator;
    }

    public void setAction(boolean flag) {
        actionEnabled = flag;
    }

    /**
     * Hiding that panel also ends auto scroll and auto page.
     */
    public void setHEshow(boolean flag) {
        heShown = flag;
        if (!flag) {
            this.autoScroll = false;
            this.autoPage = false;
        }
    }

    public void setWaiting(boolean newWaiting) {
        this.isLocked = newWaiting;
    }

    public boolean isWaiting() {
        return this.isLocked;
    }

    public void clearChapterInfo() {
        bookInfo = null;
    }

    /**
     * Advances page-turn animations each frame. Page mode without rolling feeds the scroller
     * position to the curl or slide; once x passes a third of the final x, a back turn hides the
     * loading indicator and a forward turn sends message 5, and the state becomes done. At the end
     * the turn flags reset. Rolling mode moves the roll line with flipScroller's y; at the bottom
     * it resets the line, turns the page and restarts the roll.
     */
    @Override
    public void computeScroll() {
        if (!this.isPageBlocked()) {
            if(settings.getPageMode() != 1){
                return;
            }
            if (settings.isFlipEnabled()) {
                if (settings.getFlipType() == 0) {
                    boolean finished = false;
                    if (this.scroller.computeScrollOffset()) {
                        int x = this.scroller.getCurrX();
                        int y = this.scroller.getCurrY();
                        this.pageAnimator2.updateCurlState(x, y, false);
                        this.postInvalidate();
                        if (x <= this.scroller.getFinalX() / 3 && this.pageMode == FLIP_PREV_STATE) {
                            this.hideLoading();
                            this.pageMode = FLIP_DONE_STATE;
                        } else if (x >= this.scroller.getFinalX() / 3 && this.pageMode == FLIP_NEXT_STATE) {
                            if (this.uiHandler != null) {
                                this.uiHandler.sendEmptyMessage(5);
                            }

                            this.pageMode = FLIP_DONE_STATE;
                        }

                        finished = this.scroller.isFinished();
                        if (x == this.scroller.getFinalX() && y == this.scroller.getFinalY()) {
                            this.scroller.abortAnimation();
                            finished = true;
                        }
                        if (finished == true) {
                            flipAnimating = false;
                            this.isFlinging2 = false;
                            this.pageAnimator2.setAntiAliasEnabled(false);
                            this.pageAnimator2.resetAngle();
                            refreshScrollPages();
                        }
                    }else {
                        if (pageAnimator2 != null){
                            pageAnimator2.resetAngle();
                        }
                    }
                } else {
                    boolean finished = false;

                    if (this.scroller.computeScrollOffset()) {
                        int x = this.scroller.getCurrX();
                        int y = this.scroller.getCurrY();
                        this.pageAnimator2.setTouch((float) x, (float) y);
                        this.postInvalidate();
                        if (x <= this.scroller.getFinalX() / 3 && this.pageMode == FLIP_PREV_STATE) {
                            this.hideLoading();
                            this.pageMode = FLIP_DONE_STATE;
                        } else if (x >= this.scroller.getFinalX() / 3 && this.pageMode == FLIP_NEXT_STATE) {
                            if (this.uiHandler != null) {
                                this.uiHandler.sendEmptyMessage(5);
                            }

                            this.pageMode = FLIP_DONE_STATE;
                        }

                        finished = this.scroller.isFinished();
                        if (x == this.scroller.getFinalX() && y == this.scroller.getFinalY()) {
                            this.scroller.abortAnimation();
                            finished = true;
                        }
                        if (finished == true) {
                            flipAnimating = false;
                            this.isFlinging2 = false;
                            this.pageAnimator2.setAntiAliasEnabled(false);
                            refreshScrollPages();
                        }
                    }
                }
            } else {
                refreshScrollPages();
            }
        } else if (this.flipScroller.computeScrollOffset()) {
            int x = this.flipScroller.getCurrX();
            int y = this.flipScroller.getCurrY();
            this.flipOffset = (float) y;
            this.pageAnimator2.offsetTouch(x, y);
            // A final y of 1800 gives 1800 / 3 * 2 = 1200 with integer division.
            if (y >= this.flipScroller.getFinalY() / 3 * 2 && this.pageMode == FLIP_PREV_STATE) {
                this.hideLoading();
                this.pageMode = FLIP_DONE_STATE;
            }
            if (y == this.flipScroller.getFinalY()) {
                this.isFlinging2 = false;
                this.flipOffset = 0.0f;
                this.pageAnimator2.offsetTouch(0.0f, this.flipOffset);
                flipAnimating = false;

                if (requestNextPage()) {
                    handleBack(false);
                }

                this.pageAnimator2.setAntiAliasEnabled(false);
            } else {
                this.postInvalidate();
            }
        }
    }

    /**
     * 加载前一页
     */
    public void loadPrevPagesAsync(final int currentPageIndexTmp, final Handler loadHandler) {
        // Builds the page before slot currentPageIndexTmp on a new thread; chapterLock keeps it
        // from running alongside PageFlipper's slot shifts.
        new Thread() {
            @Override
            public void run() {
                if (isLayouting) {
                    return;
                }
                synchronized (chapterLock) {
                    isLayouting = true;
                    cancelFlipTo(currentPageIndexTmp);
                    isLayouting = false;
                }
            }
        }.start();
    }

    /**
     * Builds the page before slot currentPageIndexTmp on the calling thread unless another layout
     * runs.
     */
    public void loadPrevPagesSync(final int currentPageIndexTmp) {
        if (isLayouting) {
            return;
        }
        isLayouting = true;
        cancelFlipTo(currentPageIndexTmp);
        isLayouting = false;
    }

    /**
     * 加载前一页
     */
    private void cancelFlipTo(int currentPageIndexTmp) {
        // Reads text backwards from the first paragraph of slot currentPageIndexTmp until a page
        // is full and puts that page in the slot before it. Nothing happens on the chapter's first
        // page, when that slot is empty, or when the slot after it is flagged selected.
        if (isLoadCancelled())  return;
        if (pageCache == null) {
            return;
        }
        LinkedList<ChapterPage> adjacentPages = new LinkedList<>();
        // The running top starts one line spacing above zero, so the first row placed adds spacing
        // only between rows, not above the first; the page's first line is pushed down by the
        // chapter name's room and in page mode the top margin (PageLayout.layoutParagraph), which
        // the rows gathered must leave room for.
        float nextCtnTop = -lineSpacing + (settings.getPageMode() == 1 ? TextPanelInsets.marginTop : 0)
                + (settings.isShowChapterTitle() ? ReadHeaderPainter.getInstance().getChapterNameHeight() : 0),nextCtnBtn;
        int selectMode = 0;

        float paragraghSpacing = ReadSettings.getInstance().getParagraphSpacing();

        PageLayout tpIncome = pageCache.get(currentPageIndexTmp);
        if (tpIncome == null) {
            return;
        }
        PageLayout tpMid = pageCache.get(currentPageIndexTmp + 1);
        if (tpMid != null) {
            if (tpMid.selected) {
                return;
            }
        }
        ChapterPage firstBlock = null;
        try {
            firstBlock = tpIncome.getParagraphs().getFirst();
        } catch (NullPointerException e) {
            e.printStackTrace();
            return;
        } catch (NoSuchElementException e) {
            e.printStackTrace();
            return;
        }
        // The first paragraph's getEndOffset is where the preceding text ends; 0 with no rows
        // before it means the chapter start.
        long loadPos = firstBlock.getEndOffset();
        if (loadPos == 0 && firstBlock.getLineTotal() == 0) {// 第一章检验
            return;
        }

        PageLayout nextPage = null;

        try {
            adjacentPages.clear();
            nextPage = acquirePage();
        } catch (Exception e) {
            Logger.error(e);
            return;
        }

        int selRow = firstBlock.getLineTotal();
        // rows that must remain before the first paragraph may be dropped
        int rowThreshold;
        // With leading-space trimming, a first paragraph with isLoaded false at the page top also
        // takes one more row, and two rows must remain before an earliest paragraph may be
        // dropped.
        if (settings.isTrimLeadingSpace() && !firstBlock.isLoaded() && tpIncome.getContentTop() < 0.1) {
            ++selRow;
            rowThreshold = 2;
        } else {
            rowThreshold = 1;
        }

        if (selRow != 0) {
            ChapterPage tpNew = null;
            tpNew = ChapterPage.copy(firstBlock);
            if (tpNew != null && chapterName2 != null) {
                tpNew.setText(chapterName2);
            }
            tpNew.setSelection(tpNew.getLineTotal());
            adjacentPages.addFirst(tpNew);
            tpNew.isLineStart(0);
        }


        if (firstBlock != null) {
            if (firstBlock.getLength() != 0) {
                selectMode = firstBlock.getHighlightMode();
            }
        }
        if (selRow > 0) {
            nextCtnTop += paragraghSpacing;
        }
        nextCtnBtn = ((textSize + lineSpacing) * selRow + nextCtnTop);
        int alter = 0;
        boolean isAlter = false;
        // Paragraphs are read backwards while another row plus a paragraph spacing still fits in
        // contentHeight.
        while ((nextCtnBtn + textSize + lineSpacing + paragraghSpacing) <= contentHeight && !isLoadCancelled()) {
            if (loadPos == 0) {
                break;
            }
            try {
                bookReader.seek(loadPos, true);
                bookReader.flush();
                while (bookReader.getStartOffset() >= loadPos) {
                    bookReader.flush();
                }
                ChapterPage chapterPage = ChapterPage.createSafe(bookReader, bookInfo, settings, bookReader.getPath(), bookFilePath,
                        selectMode, loadPos, getContext());
                if (chapterPage != null) {
                    if (chapterPage.getLength() != 0) {
                        selectMode =chapterPage.getHighlightMode();
                    }
                    int loadCount;
                    // Two adjacent separators count as no height, so blank lines do not pile up.
                    if (adjacentPages.size() != 0 && PageLayout.isSeparator(chapterPage) &&
                            PageLayout.isSeparator(adjacentPages.getFirst())) {
                        loadCount = 0;
                    } else {
                        loadCount = chapterPage.getLength();
                        if(loadCount != 0) {
                            nextCtnBtn += (textSize + lineSpacing) *  loadCount + paragraghSpacing;
                        }
                        selRow += loadCount;
                    }
                    alter = chapterPage.getOffsetIn(textSize, bookReader.getPath());
                    if (alter != 0){
                        int extraRows = alter - loadCount;
                        selRow += extraRows;
                        nextCtnBtn += (float) (extraRows * (textSize + lineSpacing));
                        isAlter = true;
                    }


                    adjacentPages.addFirst(chapterPage);
                    loadPos = chapterPage.getEndOffset();
                    if(chapterName2 != null) {
                        chapterPage.setText(chapterName2);
                    }
                }
            } catch (Exception e) {
                if (nextPage != null) {
                    nextPage.release();
                }
                Logger.error(e);
                return;

            }
            if (loadPos == 0) {
                break;
            }
        }

        if (selRow == 0 && loadPos == 0) {
            if (nextPage != null) {
                nextPage.release();
            }
            return;
        }

        scrollOffset = textSize;
        // Overflow: an earliest paragraph with isLoaded true and enough rows is dropped and the
        // text pushed down to end at the bottom; otherwise its top rows are hidden, rounded up, so
        // 80 px over with 48 px rows hides 2.
        if (nextCtnBtn > contentHeight) {
            if (!adjacentPages.isEmpty()) {
                ChapterPage ctp = adjacentPages.getFirst();
                if (ctp != null) {
                    if (ctp.isLoaded()) {
                        int rows = selRow - alter;
                        if (rows >= rowThreshold) {
                            adjacentPages.removeFirst();
                            loadPos = adjacentPages.getFirst().getEndOffset();
                            // textSize 40, contentHeight 1820 and 30 rows of 48 px give 40 + 1820
                            // − 1440 = 420 as the start y.
                            scrollOffset = textSize + contentHeight - rows * (textSize + lineSpacing);
                        }
                        adjacentPages.getFirst().isLineStart(0);
                    } else {
                        if ((nextCtnBtn - contentHeight) % (textSize + lineSpacing) == 0) {
                            adjacentPages.getFirst().isLineStart((int) ((nextCtnBtn - contentHeight)
                                    / (textSize + lineSpacing)));
                        } else {
                            adjacentPages.getFirst().isLineStart((int) ((nextCtnBtn - contentHeight)
                                    / (textSize + lineSpacing)) + 1);
                        }
                    }
                }
            }
        } else if (nextCtnBtn + textSize + lineSpacing + paragraghSpacing < contentHeight) {
            // A short page is laid out from lower down so its text ends at the bottom: 40 + 1820 −
            // 1500 − 1 = 359.
            if (isAlter) {
                scrollOffset = contentHeight - nextCtnBtn - 1;
            } else {
                scrollOffset = textSize + contentHeight - nextCtnBtn - 1;
            }
        }

        boolean isFirstLayout = true;
        while (adjacentPages.size() != 0) {
            nextPage.setStartId(bookReader.getRemaining());
            if (isFirstLayout) {
                nextPage.setFirstLayout(isFirstLayout);
                isFirstLayout = false;
            }
            // A paragraph that would start below the page is dropped.
            if (scrollOffset > contentHeight) {
                adjacentPages.remove();
                continue;
            }
            scrollOffset = nextPage.layoutParagraph(adjacentPages.getFirst(),
                    scrollOffset, paint, true);
            nextPage.addParagraph(adjacentPages.getFirst());
            adjacentPages.remove();
        }
        synchronized (BaseTypesetter.class) {
            if (pageCache != null) {
                if (nextPage.getParagraphs().size() > 0) {
                    // The page goes into the slot before currentPageIndexTmp; an empty page goes
                    // back to the pool.
                    pageCache.put(nextPage, currentPageIndexTmp - 1);
                } else {
                    nextPage.release();
                    return;
                }
            } else {
                nextPage.release();
                return;
            }
        }
        ChapterPage tmp = nextPage.getParagraphs().getFirst();
        // Reaching offset 0 with an empty first paragraph means the start of the book was hit. The
        // page is laid out again from the beginning and marked as the first page; a chapter that
        // fits it whole is its one page, shown in place of the page after it, which holds only its
        // last lines (the page before is left empty). A longer chapter's opening holds only the
        // lines read back for it, which the page after it does not show, under the title when that
        // fits.
        if (loadPos == 0 && (tmp == null || tmp.getLineTotal() == 0)) {
            LinkedList<ChapterPage> opening = new LinkedList<>(nextPage.getParagraphs());
            nextPage.clearContent();
            if (loadInitialPage(nextPage)) {
                nextPage.setChapterEnd(true);
                pageCache.put(nextPage, currentPageIndexTmp);
                tpIncome.release();
                pageCache.put(tpIncome, currentPageIndexTmp - 1);
            } else {
                nextPage.clearContent();
                nextPage.setFirstLayout(true);
                float y = nextCtnBtn + computeChapterHeight(bookReader) + ReadHeaderPainter.getInstance().getChapterNameHeight() <= contentHeight
                        ? layoutPage(nextPage, bookReader, bookPath) : textSize;
                for (ChapterPage p : opening) {
                    y = nextPage.layoutParagraph(p, y, paint, true);
                    nextPage.addParagraph(p);
                }
            }
            atFirstPage = true;
            isLayouting = false;
        } else {
            atFirstPage = false;
        }
    }

    /**
     * True on the chapter's first page: in scroll mode atFirstPage alone, in page mode only when
     * the reader also reports its end.
     */
    private boolean isLoadCancelled() {
        try {
            return atFirstPage && (settings.getPageMode() == 0 || ((CharsetUtils)bookReader).isEndReached());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Lays out the page after slot currentPageIndexTmp on the calling thread unless another layout
     * runs.
     */
    public void loadNextPagesSync(final int currentPageIndexTmp) {
        if (isLayouting) {
            return;
        }
        isLayouting = true;
        loadNextPages(currentPageIndexTmp);
        isLayouting = false;
    }

    /**
     * Refreshes the pages after the shown one: in page mode and in listen mode the pages after
     * slots 2 and 3 from altReader, otherwise one page from altReader through obtainPage. Nothing
     * runs while another layout does.
     */
    public void refreshPages() {
        if (!isLayouting) {
            isLayouting = true;
            if(settings.getPageMode()==0) {
                if (headLocked) {
                    appendPagesAt(2);// 加载下两页
                    appendPagesAt(3);
                } else {
                    obtainPage();
                }
            } else {
                appendPagesAt(2);// 加载下两页
                appendPagesAt(3);
            }
            isLayouting = false;
        }
    }

    /**
     * Same as loadNextPagesSync on a new thread under chapterLock, then message 1 to loadHandler.
     */
    private void loadNextPagesAsync(final int currentPageIndexTmp,
                                    final Handler loadHandler) {
        new Thread() {
            @Override
            public void run() {
                if (isLayouting) {
                    return;
                }
                synchronized (chapterLock) {
                    isLayouting = true;
                    loadNextPages(currentPageIndexTmp);
                    isLayouting = false;
                }
                if (loadHandler != null) {
                    loadHandler.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    /**
     * Lays out the chapter opening from offset 0 with its title. Returns true only when the text
     * ended before the page filled, so the whole chapter fits on it; false when the page filled or
     * on failure, when the page is also released.
     */
    private boolean loadInitialPage(PageLayout orPage) {
        float layoutOffset;
        orPage.setStartId(0);

        try {
            bookReader.seek(0, true);
        } catch (IOException e1) {
            if (orPage != null) {
                orPage.release();
            }
            Logger.error(e1);
            return false;
        }
        layoutOffset = layoutPage(orPage, bookReader, bookPath);

        ChapterPage textPage = null;
        int textIndex = 0;

        try {
            while (true) {
                if (textPage != null && textPage.getLength() != 0) {
                    textIndex = textPage.getSelectMode();
                }

                textPage = ChapterPage.createSafe(bookReader, bookInfo, settings,
                        bookReader.getPath(),bookFilePath, textIndex, -1, getContext());

                if (textPage == null) {
                    reachedEnd = true;
                    needsRedraw = true;
                    if (pageCache != null) {
                        isLayouting = false;
                    }
                    return true;
                }
                if (chapterName2 != null) {
                    textPage.setText(chapterName2);
                }
                layoutOffset = orPage.layoutParagraph(textPage,
                        layoutOffset, paint);
                orPage.addParagraph(textPage);
                if (layoutOffset >= contentHeight) {
                    break;
                }
            }
        } catch (Exception e) {
            if (orPage != null) {
                orPage.release();
            }
            Logger.error(e);
            return false;
        }
        return false;
    }

    /**
     * Lays out the page after slot currentPageIndexTmp from altReader and puts it in the next
     * slot. At the chapter start it begins with the title and is flagged selected; otherwise it
     * continues the paragraph cut on that slot's page. A failure while placing that start is
     * logged and leaves the first-layout flag set.
     */
    private void appendPagesAt(int currentPageIndexTmp) {
        if (pageCache == null) {
            return;
        }
        PageLayout curPage = pageCache.get(currentPageIndexTmp);
        if (reachedEnd || curPage == null) {
            return;
        }

        boolean flag = true;
        float currentPageHeight = textSize;
        ChapterPage tmpChapterPage = curPage.getParagraphs().getLast();
        if (tmpChapterPage == null) {
            Log.e("TextDraw", "startDrawHNext tp null");
            return;
        }
        PageLayout st = null;
        boolean isFirstLayout = true;
        try {
            st = acquirePage();
            atFirstPage = (((CharsetUtils) altReader).isEndReached() && currentPageIndex == 0);
            boolean fromStart = false;
            boolean started = false;
            // a failure while placing the page start keeps the first-layout flag set
            try {
                fromStart = altReader.getStartOffset() == 0 && currentPageIndex <= 1;
                if (fromStart) {
                    currentPageHeight = layoutPage(st, altReader, altBookPath);
                } else {
                    st.setStartId(altReader.getRemaining());
                }
                started = true;
            } catch (Exception e) {
                Logger.error(e);
            }
            if (started) {
                isFirstLayout = false;
                try {
                    if (fromStart) {
                        st.selected = true;
                        st.setStartId(0L);
                    } else if (tmpChapterPage != null
                            && tmpChapterPage.getPageCount() != -1) {
                        int index = tmpChapterPage.getPageCount();
                        // With trimming, the cut paragraph resumes one row earlier, or at its last
                        // row when it ended on the page.
                        if (settings.isTrimLeadingSpace() && index > 0 && !tmpChapterPage.isLoaded()) {
                            index--;
                        } else if (settings.isTrimLeadingSpace() && !tmpChapterPage.isLoaded()) {
                            index = tmpChapterPage.getLength() - 1;
                        }
                        ChapterPage chapterPage = ChapterPage.copy(tmpChapterPage);
                        chapterPage.isLineStart(index);
                        altReader.seek(tmpChapterPage.getStartOffset(), true);
                        currentPageHeight = st.layoutParagraph(chapterPage,
                                currentPageHeight, paint
                        );
                        st.addParagraph(chapterPage);
                        if (currentPageHeight >= contentHeight) {
                            flag = false;
                        }
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
            }

        } catch (Exception e) {
            if (st != null) {
                st.release();
            }
            Logger.error(e);
            return;
        }
        int selectMode = 0;
        while (flag) {
            try {
                tmpChapterPage = ChapterPage.createSafe(altReader, bookInfo,
                        settings, altReader.getPath(), bookFilePath, selectMode, -1, getContext());
                if (tmpChapterPage != null) {
                    if (tmpChapterPage.getLength() != 0) {
                        selectMode = tmpChapterPage.getSelectMode();
                    }
                }
                // End of the text: the partial page is stored if it has paragraphs, and reachedEnd
                // is set.
                if (tmpChapterPage == null) {
                    st.updateSelectionTop();
                    reachedEnd = true;
                    needsRedraw = true;
                    if (pageCache != null) {
                        st.setPaintFlag(true);
                        if (st.getParagraphs().size() > 0) {
                            pageCache.put(st, currentPageIndexTmp + 1);
                        } else {
                            if (st != null) {
                                st.release();
                                st = null;
                            }
                        }
                        isLayouting = false;
                    }

                    return;
                }
                if (chapterName2 != null) {
                    tmpChapterPage.setText(chapterName2);
                }

                if (isFirstLayout) {
                    st.setFirstLayout(isFirstLayout);
                    isFirstLayout = false;
                } else {
                    if (tmpChapterPage.getPageCount() != -1) {
                        int index = tmpChapterPage.getPageCount();
                        if (settings.isTrimLeadingSpace() && index > 0 && !tmpChapterPage.isLoaded()) {
                            index--;
                        } else if (settings.isTrimLeadingSpace() && !tmpChapterPage.isLoaded()) {
                            index = tmpChapterPage.getLength();
                        }
                        altReader.seek(tmpChapterPage.getStartOffset(), true);
                    }
                }
                currentPageHeight = st.layoutParagraph(tmpChapterPage,
                        currentPageHeight, paint);
                st.addParagraph(tmpChapterPage);
                if (currentPageHeight >= contentHeight) {
                    break;

                }
            } catch (Exception e) {
                if (st != null) {
                    st.release();
                }
                Logger.error(e);
                return;
            }
        }
        if (pageCache != null) {
            if (st.getParagraphs().size() > 0) {
                pageCache.put(st, currentPageIndexTmp + 1);
            } else {
                if (flag == false) {
                    pageCache.put(st, currentPageIndexTmp + 1);
                } else {
                    if (st != null) {
                        st.release();
                    }
                }
            }
        }

    }

    /**
     * 加载后一页
     */
    private PageLayout loadNextPages(int currentPageIndexTmp) {
        // Lays out the page after slot currentPageIndexTmp from bookReader and puts it in the next
        // slot. The last paragraph of that slot continues from the row where it was cut
        // (getPageCount), or is skipped when it ended on the page; paragraphs are added until
        // contentHeight is reached. The end of the text sets reachedEnd and stores a non-empty
        // partial page.
        if (pageCache == null) {
            return null;
        }
        PageLayout curPage = pageCache.get(currentPageIndexTmp);
        if (reachedEnd || curPage == null) {
            return null;
        }

        float currentPageHeight;
        PageLayout nextPage = null;
        int dx = -1;
        ChapterPage tmpChapterPage = null;
        int selectMode = 0;

        try {
            nextPage = acquirePage();
            atFirstPage = false;
            tmpChapterPage = curPage.getParagraphs().getLast();
            if (tmpChapterPage == null) {
                Log.e("TextDraw", "startDrawHNext tp null");
                return null;
            }
            if (tmpChapterPage.getLength() != 0) {
                selectMode = tmpChapterPage.getSelectMode();
            }

            // With leading-space trimming and isLoaded false, a paragraph cut at row 7 resumes at
            // row 6, and one that ended on the page resumes at its last row instead of being
            // skipped.
            if (tmpChapterPage.getPageCount() != -1) {
                dx = tmpChapterPage.getPageCount();
                if (settings.isTrimLeadingSpace() && dx > 0 && !tmpChapterPage.isLoaded()) {
                    dx--;
                }
            } else {
                if (settings.isTrimLeadingSpace() && !tmpChapterPage.isLoaded()) {
                    dx = tmpChapterPage.getLength() - 1;
                }
            }
            bookReader.seek(tmpChapterPage.getStartOffset(), true);
            if (dx >= 0) {
                tmpChapterPage = ChapterPage.copy(tmpChapterPage);
                tmpChapterPage.isLineStart(dx);

            } else {
                tmpChapterPage = null;
            }

            nextPage.setStartId(bookReader.getRemaining());

        } catch (Exception e) {
            if (nextPage != null) {
                nextPage.release();
            }
            Logger.error(e);
            return null;
        }

        currentPageHeight = textSize;
        boolean isFirstLayout = true;

        try {
            do {
                if (tmpChapterPage == null || !isFirstLayout) {
                    tmpChapterPage =ChapterPage.createSafe(bookReader, bookInfo,
                            settings, bookReader.getPath(), bookFilePath, selectMode, -1, getContext());
                }

                if (tmpChapterPage != null) {
                    if (tmpChapterPage.getLength() != 0) {
                        selectMode = tmpChapterPage.getSelectMode();
                    }
                }
                if (tmpChapterPage == null) {
                    nextPage.updateSelectionTop();
                    reachedEnd = true;
                    needsRedraw = true;
                    if (pageCache != null) {
                        nextPage.setPaintFlag(true);
                        if (nextPage.getParagraphs().size() > 0) {
                            pageCache.put(nextPage, currentPageIndexTmp + 1);
                        } else {
                            if (nextPage != null) {
                                nextPage.release();
                                nextPage = null;
                            }
                        }
                        isLayouting = false;
                    }
                    return nextPage;
                }
                if (chapterName2 != null) {
                    tmpChapterPage.setText(chapterName2);
                }
                if (isFirstLayout) {
                    nextPage.setFirstLayout(isFirstLayout);
                    isFirstLayout = false;
                }

                currentPageHeight = nextPage.layoutParagraph(tmpChapterPage,
                        currentPageHeight, paint);
                nextPage.addParagraph(tmpChapterPage);
            } while (!(currentPageHeight >= contentHeight));

        } catch (Exception e) {
            if (nextPage != null) {
                nextPage.release();
            }
            Logger.error(e);
            return null;
        }
        if (pageCache != null) {
            if (nextPage.getParagraphs().size() > 0) {
                pageCache.put(nextPage, currentPageIndexTmp + 1);
            } else {
                if (nextPage != null) {
                    nextPage.release();
                    return null;
                }
            }
        }
        return nextPage;

    }
    private int lastViewHeight;
    private float speed;
    private BaseTypesetter typesetter = null;
    private boolean turnRequested = false;
    private boolean jumping = false;
    private ArrayList<PageLayout> pageList = null;
    private int minDuration;
    private int maxDuration;

    /**
     * True when y hits a chapter title on the page under it: page mode tests slot 2 within its
     * content bounds; scroll mode locates the page from the scroll offset.
     */
    public boolean canScrollNext(float offset) {
        if (pageCache == null) {
            return false;
        }
        if (settings.getReadMode() == 1) {
            PageLayout curPage = pageCache.getSlot(PAGE_LOOKAHEAD);
            if (curPage == null) {
                return false;
            } else if (offset < curPage.getContentTop() || offset > curPage.getContentBottom()) {
                return false;
            } else {
                return curPage.isPointInTitle(offset);
            }
        } else if (pageCache.size() == 0) {
            return false;
        } else {
            PagePosition pp = this.locatePageAtOffset(scrollOffset2 <= 0 ? scrollOffset2 - offset + getPaddingTop() : scrollOffset2 + offset - getPaddingTop(), false);
            PageLayout curPage = pageCache.get(pp.pageIndex);
            if (pp.pageIndex > pageCache.size() || curPage == null) {
                return false;
            }
            if (curPage.getParagraphs().size() == 0 && pp.pageIndex != 0) {
                curPage = pageCache.get(pp.pageIndex - 1);
            }
            return curPage.isPointInTitle(offset);
        }
    }

    public boolean canScrollPrev(float offset) {
        if (pageCache == null) {
            return false;
        }
        if (settings.getReadMode() == 1) {
            PageLayout curPage = pageCache.getSlot(PAGE_LOOKAHEAD);
            if (curPage == null) {
                return false;
            } else if (offset < curPage.getContentTop() || offset > curPage.getContentBottom()) {
                return false;
            } else {
                return curPage.hasHitAt(offset);
            }
        } else if (pageCache.size() == 0) {
            return false;
        } else {
            PagePosition pp = this.locatePageAtOffset(scrollOffset2 <= 0 ? scrollOffset2 - offset + getPaddingTop() : scrollOffset2 + offset - getPaddingTop(), false);
            PageLayout curPage = pageCache.get(pp.pageIndex);
            if (pp.pageIndex > pageCache.size() || curPage == null) {
                return false;
            }
            if (curPage.getParagraphs().size() == 0 && pp.pageIndex != 0) {
                curPage = pageCache.get(pp.pageIndex - 1);
            }
            return curPage.hasHitAt(pp.offset);
        }
    }

    public void removeRunnable(Runnable r) {
        this.removeCallbacks(r);
    }

    public void setNoting(boolean isNoting) {
        infoBarPainter.setMagnifying(isNoting);
    }

    public void resetNoteState() {
        infoBarPainter.clearSelection();
    }

    public boolean isShowNote() {
        return isFlipDisabled;
    }

    public void setShowNote(boolean isShowNote) {
        this.isFlipDisabled = isShowNote;
    }

    public void setNoteEditing(boolean isEditing) {
        this.isLinkPressed = isEditing;
    }

    public float getNoteStartY() {
        return infoBarPainter.getStartY();
    }

    public float findNoteStartY(BookPosition note, float top) {
        if (top < 0) {
            top = getNoteEndY();
        }
        float offset = infoBarPainter.computeScrollOffset(top);
        long startOffset = infoBarPainter.findOffset(TextPanelInsets.marginLeft + 1, TextPanelInsets.marginLeft + 1, top, top);
        if (note != null) {
            while (offset >= 0 && startOffset > note.getEndOffset()) {
                offset = offset - (textSize + lineSpacing);
                startOffset = infoBarPainter.findOffset(TextPanelInsets.marginLeft + 1, TextPanelInsets.marginLeft + 1, offset, offset);
            }
        }
        return offset;
    }

    public float findNoteEndY(BookPosition note) {
        float offset = infoBarPainter.computeScrollOffset(infoBarPainter.getEndY());
        long endOffset = infoBarPainter.findOffset(TextPanelInsets.marginLeft + 1, TextPanelInsets.marginLeft + 1, offset, offset);
        int hSt = bottomGap;
        if (note != null) {
            while (offset <= hSt && endOffset < note.getTimestamp()) {
                offset = offset + (textSize + lineSpacing);
                endOffset = infoBarPainter.findOffset(TextPanelInsets.marginLeft + 1, TextPanelInsets.marginLeft + 1, offset, offset);
            }
        }
        return offset - textSize;
    }

    public float getNoteEndY() {
        return infoBarPainter.getEndY();
    }

    public int getCurPageIndex() {
        if (settings.getReadMode() == 0) {
            if (pageCache == null || pageCache.size() == 0) {
                return 0;
            } else {
                return locatePageAtOffset(scrollOffset2, true).pageIndex;
            }
        }
        return PAGE_LOOKAHEAD;
    }

    public void loadNotes(int chapterId, final String bookId) {
        if (bookReader instanceof ChapterItem && ((ChapterItem) bookReader).isNoteDisabled()) {
            return;
        }
        ReadState.setBooks((ArrayList<BookPosition>) null);
        NoteRepository.getInstance().queryNotes(bookSource, "" + chapterId, new Callback<List<NoteEntry>>() {
            @Override
            public void onResult(List<NoteEntry> notes) {
                if (notes == null) {
                    return;
                }

                try {
                    ArrayList<BookPosition> bookList = new ArrayList<BookPosition>();

                    for (NoteEntry note : notes) {
                        BookPosition meta = new BookPosition();
                        meta.setStartOffset(note.id);
                        meta.setEndOffset(note.noteBeginLocation);
                        meta.setTimestamp(note.noteEndLocation);
                        meta.setType(note.color);
                        meta.setPath(note.noteContent);
                        bookList.add(meta);
                    }

                    ReadState.setBooks(bookList);
                    refreshNeighborPages();
                } catch (Throwable e) {
                }
            }
        });
    }

    private String findTextAt(float x, float y) {
        if (settings.getReadMode() == 1) {
            try {
                return findTextAtLR(x, y);
            } catch (Exception e) {
                Logger.error(e);
                return "";
            }
        }
        if (pageCache != null && pageCache.size() == 0) {
            return null;
        }
        y = y - getPaddingTop();
        PagePosition pp = this.locatePageAtOffset(scrollOffset2 <= 0 ? scrollOffset2 - y : scrollOffset2 + y, false);
        int pageIndex = pp.pageIndex;
        if (pageIndex >= pageCache.size()) {
            return null;
        }
        if (pageCache.get(pageIndex) == null) {
            return null;
        }
        PageLayout.LinePosition lp = pageCache.get(pageIndex).getPosition(pp.offset, settings.getParagraphSpacing(), textSize + lineSpacing);
        String text = pageCache.get(pageIndex).getLineText(lp.index, x, pp.offset);
        return text;
    }

    private String findTextAtLR(float x, float y) {
        if (pageCache == null) {
            return "";
        }
        PageLayout mCurPage = pageCache.getSlot(PAGE_LOOKAHEAD);
        if (mCurPage != null) {
            y = y - (getPaddingTop() + PageTurnHelper.getBoxPadding().top);
            PageLayout.LinePosition lp = mCurPage.getPosition(y, settings.getParagraphSpacing(), textSize + lineSpacing);
            String text = mCurPage.getLineText(lp.index, x, y);
            return text;
        }
        return "";
    }

    public BookPosition getCurNoteBean() {
        return bookData;
    }

    public void setCurNoteBean(BookPosition spd) {
        this.bookData = spd;
    }

    public boolean isPopWndShowing() {
        return isLongPressHandled;
    }

    public void setPopWndShowing(boolean b) {
        this.isLongPressHandled = b;
    }

    public boolean isNoteModeActive() {
        return isNoteMode;
    }

    public int getScreenHeight() {
        return bottomGap;
    }

    public String getPasePath() {
        return bookTitle;
    }

    public long getActualOffset() {
        if (settings.getReadMode() == 1) {
            return getActualOffset_LR();
        } else {
            if (pageCache == null || pageCache.size() == 0) {
                return 0;
            }
            PagePosition pp = this.locatePageAtOffset(scrollOffset2, false);
            int index = pp.pageIndex;
            if (index < 0 || index >= pageCache.size() || pageCache.get(index) == null) {
                return 0;
            }
            ChapterPage cp = null;
            if (pageCache.get(index).getParagraphs().size() == 0) {
                cp = pageCache.get(index - 1).getParagraphs().getLast();
                index = cp.getLength() - 1;
                return cp.getPosition(index);
            }
            PageLayout.LinePosition lp = pageCache.get(index).getPosition(pp.offset, settings.getParagraphSpacing(), textSize + lineSpacing);
            return pageCache.get(index).getParagraphs().get(lp.index).getPosition(lp.offset);
        }
    }

    public long getCurrentParagraphOffset() {
        if (pageCache == null) {
            return 0;
        }
        if (settings.getReadMode() == 1) {
            PageLayout mCurPage = pageCache.getSlot(PAGE_LOOKAHEAD);
            if (mCurPage != null) {
                return mCurPage.getParagraphs().getFirst().getPosition(0);
            }
            return 0;
        } else {
            if (pageCache.size() == 0) {
                return 0;
            }
            PagePosition pp = this.locatePageAtOffset(scrollOffset2, false);
            int index = pp.pageIndex;
            if (index < 0 || index >= pageCache.size() || pageCache.get(index) == null) {
                return 0;
            }
            if (pageCache.get(index).getParagraphs().size() == 0) {
                return pageCache.get(index - 1).getParagraphs().getLast().getPosition(0);
            }
            PageLayout.LinePosition lp = pageCache.get(index).getPosition(pp.offset, settings.getParagraphSpacing(), textSize + lineSpacing);
            return pageCache.get(index).getParagraphs().get(lp.index).getPosition(0);
        }
    }

    public long getActualOffset_LR() {
        long offset = 0;
        if (pageCache == null) {
            return 0;
        }
        PageLayout mCurPage = pageCache.getSlot(PAGE_LOOKAHEAD);
        if (mCurPage != null && mCurPage.getParagraphs() != null && mCurPage.getParagraphs().size() > 0) {
            ChapterPage cp = null;
            ChapterPage cPage = mCurPage.getParagraphs().getFirst();
            if (cPage instanceof ViewPage) {
                PageLayout lastPage = pageCache.getSlot(1);
                if (lastPage != null) {
                    for (int i = lastPage.getParagraphs().size() - 1; i >= 0; i--) {
                        if (!(lastPage.getParagraphs().get(i) instanceof ViewPage)) {
                            cp = lastPage.getParagraphs().get(i);
                            break;
                        }
                    }
                    if (cp != null) {
                        int i = cp.getLength() - 1;
                        if (i <= 0) {
                            i = 0;
                        }
                        offset = cp.getPosition(i);
                    }
                    return offset;
                }
            }
            return cPage.getPosition(cPage.getLineTotal());
        }
        return 0;
    }

    public long getNextLineActualOffset() {
        if (settings.getReadMode() == 1) {
            return getNextLineActualOffset_LR();
        }
        if (pageCache == null || pageCache.size() == 0) {
            return 0;
        }
        PagePosition pp = this.locatePageAtOffset(scrollOffset2, false);
        int index = pp.pageIndex;
        if (index < 0 || index >= pageCache.size()) {
            return 0;
        }
        ChapterPage cp = null;
        if (pageCache.get(index).getParagraphs().size() == 0) {
            cp = pageCache.get(index - 1).getParagraphs().getLast();
            index = cp.getLength() - 1;
            return cp.getPosition(index);
        }
        PageLayout.LinePosition lp = pageCache.get(index).getPosition(pp.offset, settings.getParagraphSpacing(), textSize + lineSpacing);
        cp = pageCache.get(index).getParagraphs().get(lp.index);
        if (cp.isLoaded()) {
            return cp.getStartOffset();
        }
        if (lp.offset + 1 < cp.getLength()) {
            return cp.getPosition(lp.offset + 1);
        }
        return cp.getStartOffset();
    }

    public long getNextLineActualOffset_LR() {
        if (pageCache == null) {
            return 0;
        }
        PageLayout mCurPage = pageCache.getSlot(PAGE_LOOKAHEAD);
        if (mCurPage != null) {
            ChapterPage cp = mCurPage.getParagraphs().getFirst();
            if (cp.isLoaded()) {
                return cp.getStartOffset();
            } else if (cp.getLength() - cp.getLineTotal() > 1) {
                return cp.getPosition(cp.getLineTotal() + 1);
            } else {
                if (mCurPage.getParagraphs().size() > 1) {
                    cp = mCurPage.getParagraphs().get(1);
                    return cp.getPosition(cp.getLineTotal());
                }
            }
        }
        return 0;
    }

    public boolean isLayoutFinished() {
        return layoutFinished;
    }

    public boolean isScrolling() {
        return isLayouting;
    }

    public boolean isJumping() {
        return jumping;
    }

    public void setJumping(boolean b) {
        this.jumping = b;
    }

    private void startHorizontalScroll(int direction) {
        Logger.info(direction);
        try {
            if (pageAnimator2 != null) {
                hasPendingLoad = false;
                isDragging = false;
                PointF dragEnd = pageAnimator2.getDragEnd();
                pageAnimator2.setState(255);
                pageAnimator2.setAntiAliasEnabled(true);
                int duration = pageAnimator2.getPageWidth(direction);
                int touchX = (int) dragEnd.x;
                int touchY = (int) dragEnd.y;

                if (direction == 65 || direction == 66) {
                    Point cornerPoint = pageAnimator2.getCornerPointC(direction);
                    scroller.startScroll(touchX, touchY, cornerPoint.x, cornerPoint.y, duration);
                } else if (direction == 1 || direction == 2) {
                    Point cornerPoint = pageAnimator2.getCornerPoint(direction);
                    scroller.startScroll(touchX, touchY, cornerPoint.x, cornerPoint.y, duration);
                }
                if (UiUtils.isMainThread()) {
                    invalidate();
                } else {
                    postInvalidate();
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void startVerticalScroll(int direction) {
        Logger.info(direction);
        try {
            if (pageAnimator2 != null) {
                hasPendingLoad = false;
                isDragging = false;
                PointF dragEnd = pageAnimator2.getDragEnd();
                pageAnimator2.setState(255);
                pageAnimator2.setAntiAliasEnabled(true);
                int vPageHeight = pageAnimator2.getPageHeight(direction);
                int touchX = (int) dragEnd.x;

                if (direction == 65 || direction == 66) {
                    Point cornerPoint = pageAnimator2.getCornerPointC(direction);
                    scroller.startScroll(touchX, 0, cornerPoint.x, 0, vPageHeight);
                } else if (direction == 1 || direction == 2) {
                    Point cornerPoint = pageAnimator2.getCornerPointB(direction);
                    scroller.startScroll(touchX, 0, cornerPoint.x, 0, vPageHeight);
                }
                if (UiUtils.isMainThread()) {
                    invalidate();
                } else {
                    postInvalidate();
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void updateScreenSize(int width, int height) {
        TextPanelInsets.applyStatusBarAndNotch(ActivityFinder.findActivity(getContext()));
        this.viewWidth = width;
        this.viewHeight = height;
        ReadBackgroundManager.getInstance().setPageSize(viewWidth, viewHeight);
        try {
            if (pageAnimator2 != null) {
                pageAnimator2.setScreenSize(viewWidth, viewHeight);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (settings.getReadMode() == 1) {
            try {
                PageLayout curPage = getCurrentPage();
                if (curPage != null) {
                    long startId = curPage.getStartId();
                    ChapterPage cPage = curPage.getParagraphs().get(0);
                    long startOffset = cPage.getEndOffset();
                    currentPageIndex = cPage.getLineStart(cPage.getLineTotal());
                    bookReader.seek(startOffset, true);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            if (pageCache != null) {
                for (int i = 0; i < pageCache.size(); i++) {
                    PageLayout page = pageCache.get(i);
                    if (page != null) {
                        TextPageCache cache = page.getLayoutHelper();
                        if (cache != null) cache.recycleCache();
                        page.clearContent();
                    }
                }
                pageCache.clear();
            }
            curPage = null;
            adjacentTurnPage = null;
            PageLayoutPool.getInstance().releaseAll();

            layoutSafely();

            if (this.isPageBlocked()) {
                this.startAutoScroll();
            }
        } else {
            stateBarRect = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (h != lastViewHeight) {
            lastViewHeight = h;
            if (this.isPageBlocked() && settings.getReadMode() != 0) {
                flipScroller.forceFinished(true);
                flipOffset = 0;
                handleBack(true);
            }
        }
        if (w != oldw || h != oldh) {
            updateScreenSize(w, h);
        }
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }

    public void startAutoScroll() {
        drawFinishHandler.sendEmptyMessage(0);
        flipScroller.forceFinished(true);

        isInstantTurn = false;
        isFlinging2 = true;
        markDirty();
        turnDirection = 2;

        PageLayout mCurPage = pageCache.getSlot(3);
        boolean isEnd = mCurPage == null || mCurPage.getParagraphs() == null || mCurPage.getParagraphs().size() <= 0;
        if (isEnd) {
            Logger.error("EndPreload..............");
            if (uiHandler != null) {
                uiHandler.sendEmptyMessage(11);
            }
            curPage = pageCache.getSlot(PAGE_LOOKAHEAD);
            if (!((TextViewerActivity) context).hasBookPath()) {
                mCurPage = pageCache.getSlot(3);
                isEnd = mCurPage == null || mCurPage.getParagraphs() == null || mCurPage.getParagraphs().size() <= 0;
                if (isEnd) {
                    hasPendingLoad = false;
                    isDragging = false;
                    if (uiHandler != null) {
                        uiHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                }
            }
            return;
        }

        preparePages();
        PointF origin = new PointF(0, 0);
        pageAnimator2.moveDragStart(origin.x + pageAnimator2.getSpeedFactor(), origin.y);
        pageAnimator2.setDirection(turnDirection);
        pageAnimator2.moveDragEnd(origin.x, origin.y);

        int duration;
        int startY = (int) flipOffset;
        float factor = (float) (lastViewHeight - startY) / (float) lastViewHeight;
        float speedFactor = speed / 100f;
        duration = (int) (((maxDuration - ((maxDuration - minDuration) * speedFactor)) * factor) * 1000f);

        flipScroller.startScroll(0, startY, 0, lastViewHeight - startY, duration);
        postInvalidate();
    }

    public float clampY(float y) {
        if (y < 10) {
            y = 10;
        }
        if (y > lastViewHeight - 10) {
            y = lastViewHeight - 10;
        }
        return y;
    }

    public void stopAnimation() {
        try {
            this.turnRequested = false;
            this.isFlinging2 = false;
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
                markDirty();
                if (UiUtils.isMainThread()) {
                    invalidate();
                } else {
                    postInvalidate();
                }
            }
            if (pageAnimator2 != null) pageAnimator2.setAntiAliasEnabled(false);
        } catch (NullPointerException e) {
        }
    }

    public boolean updateAnimation() {
        if (settings.getReadMode() == 1) {
            if (scroller.isFinished() && isFlinging2) {
                scroller.abortAnimation();
                hasPendingLoad = false;
                this.turnRequested = false;
                this.isFlinging2 = false;
                markDirty();
            }
        }
        return isFlinging2;
    }

    private boolean canTurnPage() {
        return !isPageLoading && !isBookmarkShown && !heShown && !jumping && !isInfoBarVisible() && !isLinkPressed && !isFlipDisabled;
    }

    public void releasePages() {
        if (settings.getReadMode() == 0) {
            if (pageCache.size() != 0) {
                for (int i = 0; i < pageCache.size(); i++) {
                    PageLayout page = pageCache.get(i);
                    if (page != null) {
                        releasePage(page);
                    }
                }
            }
        } else {
            for (int i = 0; i <= 4; i++) {
                PageLayout page = pageCache.getSlot(i);
                if (page != null) {
                    releasePage(page);
                }
            }
        }
        BitmapPool.getInstance().releaseAll();
        pageCache.clear();
    }

    public boolean isAnimating() {
        return isFlinging2;
    }

    public boolean isAutoScrolling() {
        return isFlinging;
    }

    public boolean isTurning() {
        return isDragging;
    }

    public void setMenuShow(boolean menuShow) {
        this.isPageLoading = menuShow;
    }

    public boolean isMenuShow() {
        return isPageLoading;
    }

    public boolean handleBack(boolean animate) {
        if (this.isJumping()) {
            if (uiHandler != null) {
                uiHandler.sendEmptyMessage(-8);
            }
            if (!animate) {
                return true;
            }
        }
        if (isPageLoading) {
            if (uiHandler != null) {
                uiHandler.sendEmptyMessage(-2);
            }
            if (!animate) {
                return true;
            }
        }
        if (isBookmarkShown) {
            if (uiHandler != null) {
                uiHandler.sendEmptyMessage(-12);
            }
            return true;
        }
        if (heShown) {
            if (uiHandler != null) {
                uiHandler.sendEmptyMessage(-2);
                uiHandler.sendEmptyMessage(-1);
                uiHandler.sendEmptyMessage(-5);
                uiHandler.sendEmptyMessage(-12);
            }
            heShown = false;
            if (!animate) {
                return true;
            }
        }
        if (autoScroll) {
            applyPendingTop();
            if (!animate) {
                return true;
            }
        }
        if (autoPage) {
            toggleAutoPage();
            if (!animate) {
                return true;
            }
        }
        try {
            if (settings.isTurnAnimationEnabled()) {
                if (!isPageBlocked()) {
                    if (settings.getTurnAnimationType() == 0) {
                        setPageIndex(PAGE_LOOKAHEAD);
                        if (isAtPageEnd()) {
                            this.isFlinging2 = true;
                            startHorizontalScroll(PAGE_LOOKAHEAD);
                        }
                    } else {
                        turnPageBackward(PAGE_LOOKAHEAD);
                        if (isAtPageEnd()) {
                            this.isFlinging2 = true;
                            startVerticalScroll(PAGE_LOOKAHEAD);
                        }
                    }
                } else {
                    startAutoScroll();
                }
            } else {
                if (isPageBlocked()) {
                    startAutoScroll();
                } else {
                    isInstantTurn = true;
                    isAtPageEnd();
                    isInstantTurn = false;
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return true;
    }

    public boolean isPageModeNormal() {
        return pageMode == MODE_NORMAL && settings.getReadMode() == 1 && settings.isTurnAnimationEnabled();
    }

    public void setCurrentIndex(int index) {
        if (pageList == null) {
            pageList = new ArrayList<>();
        }
        if (pageCache.getSlot(0) != null) {
            adjacentTurnPage = pageCache.getSlot(0);
        } else {
            adjacentTurnPage = acquirePage();
            pageList.add(adjacentTurnPage);
        }
        adjacentTurnPage.clearContent();

        curPage = pageCache.getSlot(PAGE_LOOKAHEAD);
        if (curPage == null) {
            curPage = acquirePage();
            curPage.clearContent();
            pageList.add(curPage);
        }

        stopAnimation();
        isInstantTurn = false;

        if (pageAnimator2 != null) {
            PointF point = pageAnimator2.getEdgePoint(index);
            pageAnimator2.startDrag(point.x, point.y, false);
            turnDirection = index;
            pageAnimator2.setDirection(turnDirection);
            pageAnimator2.updateCurlState(point.x, point.y, false);
            pageAnimator2.startDragEnd(point.x, point.y, false);
        }

        if (index == 2) {
            pageMode = FLIP_PREV_STATE;
        } else {
            pageMode = FLIP_NEXT_STATE;
        }
        this.startHorizontalScroll(index);
    }

    private void applyPendingTop() {
        if (!autoScroll) {
            autoScroll = true;
            if (uiHandler != null) {
                uiHandler.sendEmptyMessage(5);
            }
        } else {
            autoScroll = false;
            if (uiHandler != null) {
                uiHandler.sendEmptyMessage(-5);
            }
        }
    }

    private void toggleAutoPage() {
        if (!autoPage) {
            autoPage = true;
            hideLoading();
        } else {
            autoPage = false;
            if (uiHandler != null) {
                uiHandler.sendEmptyMessage(-1);
            }
        }
    }
    private int drawState;
    private String chapterInfo;
    private volatile PageLayout currentPage;

    private float slideDistance = 0.0F;


    private volatile boolean layoutInProgress = false;

    // set once the last page of the cache has been reached while scrolling forward
    private boolean atPageEnd = false;
    private int scrollTarget = 0;
    private boolean isPaging = false;

    private boolean pageTurnPending = false;

    // a preloaded chapter is waiting to be opened
    private boolean preloadPending = false;

    private boolean listenSettingHide = false;

    private boolean rollingShow = false;

    private boolean settingPanelShow = false;
    private volatile boolean isRollingSupported;
    private Scroller rollingScroller;

    private class FlingScroller implements Runnable {
        int direction;
        private int lastY;

        private boolean firstRun = true;

        public void startFling(int velocity) {

            if (velocity == 0) {
                return;
            }
            direction = velocity > 0 ? 1 : -1;
            TextDraw.this.removeCallbacks(this);
            lastY = 0;
            if (velocity < 0) {
                lastY = Integer.MAX_VALUE;
            }
            scroller.fling(0, lastY, 0, velocity, 0, 0, 0, Integer.MAX_VALUE);

            TextDraw.this.post(this);
            firstRun = true;
        }

        @Override
        public void run() {
            if (!isFlinging) {
                return;
            }
            scroller.computeScrollOffset();

            int y1 = scroller.getCurrY();
            // nudge the first frame so that a fling without movement still scrolls
            if ((y1 == 0 || lastY == y1) && firstRun) {
                firstRun = false;
                if (y1 == 0) {
                    y1 = 1;
                } else {
                    y1--;
                }
            }
            firstRun = false;
            int delta = lastY - y1;
            if (delta != 0) {
                float distance = -delta;
                if (TextDraw.this.handleEdgeScroll(distance, false)) {
                    return;
                } else {
                    TextDraw.this.handleScroll(distance);
                    lastY = y1;
                    TextDraw.this.postDelayed(this, 50L);

                }
            } else {
                if (direction == 1) {
                    if (scrollOffset < -getPageOffset(PAGE_LOOKAHEAD)) {
                        preloadNextPages(DEFAULT_LOAD_MODE, scrollHandler);
                    }
                } else if (direction == -1) {
                    if (scrollOffset > -getPageOffset(PAGE_LOOKAHEAD)) {
                        preloadPrevPages(DEFAULT_LOAD_MODE, scrollHandler);
                    }
                }
                needsRedraw = false;
                TextDraw.this.endScroll();
                scrollHandler.sendEmptyMessage(1);
            }
        }
    }

    private class PageFlipper implements Runnable {
        private static final int MAX_STEP = 5;

        private static final int MIN_STEP = 1;

        int direction;

        private int target;
        private int step;
        private int moved;
        int distance = Integer.MAX_VALUE;

        private int calcScrollTarget(boolean next) {
            if (pageCache != null) {
                float curY;
                if (next) {
                    curY = scrollOffset2 - bottomGap;
                    if (settings.isShowHrBar()) {
                        curY += (float) (textSize + lineSpacing);
                    }
                } else {
                    curY = scrollOffset2 + bottomGap;
                    if (settings.isShowHrBar()) {
                        curY -= (float) (textSize + lineSpacing);
                    }
                }

                // Going back when the gap covers all content above the current offset: on the
                // first page the target snaps to offset 0 (returns -scrollOffset2 as a
                // distance-equivalent value), otherwise the raw curY is used.
                if (!next && bottomGap >= -scrollOffset2) {
                    if (atFirstPage) {
                        return (int) (-scrollOffset2);
                    }
                    return (int) curY;
                }
                PagePosition butt = locatePageAtOffset(curY, false);
                if (butt.pageIndex >= pageCache.size()) {
                    return contentHeight;
                }
                PageLayout page = pageCache.get(butt.pageIndex);

                // align the target to a line boundary of the page
                return (int) (curY
                        - (page.alignToLine(butt.offset, settings.getParagraphSpacing(),
                        textSize + lineSpacing, textSize)
                        - butt.offset * 1.0F));
            } else {
                Logger.error("error ");
                return contentHeight;
            }
        }

        private void startFlip(int direction) {

            if (direction == -1 && handleEdgeScroll(-5.0F, true)) {
                return;
            }
            if (direction == 1 && handleEdgeScroll(5.0F, true)) {
                return;
            }

            this.direction = direction;

            // give a running fling or layout a moment to finish
            int i = 0;
            while ((isFlinging || layoutInProgress || pageTurnPending) && i < 1) {
                i++;
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
            if (settings.getTurnPageType() == 0) {
                isFlinging = true;
                if (this.direction == 1) {// 下一页
                    scrollTarget = calcScrollTarget(true);
                    this.distance = scrollTarget - (int) scrollOffset2;
                } else {
                    scrollTarget = calcScrollTarget(false);
                    this.distance = scrollTarget - (int) scrollOffset2;
                }
            }

            isPaging = true;

            removeCallbacks(this);
            switch (settings.getTurnPageType()) {
                case 0:
                    target = -distance;
                    if (settings.isPageAnimationEnabled()) {
                        step = target / MAX_STEP;
                        if (step == 0) {
                            step = target;
                        }
                    } else {
                        step = target / MIN_STEP - this.direction;
                    }
                    moved = 0;
                    TextDraw.this.post(this);
                    break;

                case 1:
                    flipDirection = this.direction;
                    synchronized (chapterLock) {

                        if (pageAnimator2 != null && settings != null && settings.isPageAnimationEnabled()
                                && !isInstantTurn) {
                            int mode = pageAnimator2.getTurnMode();

                            if (mode == 1) {
                                if (preloadPending) {
                                    preloadPending = false;
                                    loadNotes(chapterIndex, chapterName);
                                }

                                shiftPagesBackward();
                                loadPrevPagesSync(1);

                                PageLayout pageDown = pageCache.peek(CACHE_WINDOW + 1);

                                if (pageDown != null && pageDown.selected) {
                                    clearPendingPages();
                                }
                            } else if (mode == 2) {

                                shiftPagesForward();
                                loadNextPagesSync(CACHE_WINDOW);
                            }
                            return;
                        }

                        switch (flipDirection) {
                            case -1:
                                if (preloadPending) {
                                    preloadPending = false;
                                    loadNotes(chapterIndex, chapterName);
                                }

                                shiftPagesBackward();
                                loadPrevPagesSync(1);
                                break;
                            case 1:
                                shiftPagesForward();
                                loadNextPagesSync(CACHE_WINDOW);
                                break;
                        }
                    }
                    hasPendingLoad = false;
                    isDragging = false;
                    pageTurnPending = false;

                    isPaging = false;
                    invalidateView();
                    postInvalidate();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void run() {
            if (Math.abs(moved) < Math.abs(target)) {
                if (Math.abs(moved + step) > Math.abs(target)) {
                    step = target - moved;
                }
                stepScroll(step);
                moved += step;
                if (step != 0) {
                    TextDraw.this.post(this);
                }
            } else {
                if (isPaging) {

                    PagePosition posi;
                    try {
                        posi = locatePageAtOffset(scrollOffset2, false);
                    } catch (Exception e) {
                        TextDraw.this.endScroll();
                        return;
                    }

                    if (reachedEnd) {
                        if (posi.pageIndex > pageCache.size()) {
                            TextDraw.this.endScroll();
                            return;
                        }
                    }
                    scrollOffset2 = scrollTarget;
                    isPaging = false;
                }
                if (pageCache == null) {
                    TextDraw.this.endScroll();
                    return;
                } else if (direction == 1) {
                    if (scrollOffset2 < -getPageOffset(PAGE_LOOKAHEAD)) {
                        preloadNextPages(DEFAULT_LOAD_MODE, scrollHandler);
                    }
                } else if (direction == -1) {
                    if (scrollOffset2 > -getPageOffset(PAGE_LOOKAHEAD)) {
                        preloadPrevPages(DEFAULT_LOAD_MODE, scrollHandler);
                    }
                }
                TextDraw.this.endScroll();
                scrollHandler.sendEmptyMessage(1);
            }
        }

        private boolean stepScroll(int step) {
            if (pageCache == null || pageCache.size() == 0) {
                if (step < -4 && uiHandler != null) {
                    uiHandler.sendEmptyMessage(5);
                }

                if (step > 4) {
                    hideLoading();
                }
                return false;
            }
            if (step > 0) {
                if (atPageEnd) {
                    return true;
                }

                if ((step > 4) && uiHandler != null) {
                    uiHandler.sendEmptyMessage(-5);
                }
                if (isAtLastPage()) {
                    if (step > 4) {
                        scrollHandler.sendEmptyMessage(1);
                    }
                    return true;
                }
                scrollOffset2 -= step;

                if (reachedEnd) {
                    scrollHandler.sendEmptyMessage(0);
                    return true;
                }
                if (((int) scrollOffset2 <= -getPageOffset(pageCache.size() - 2))
                        && !layoutInProgress) {
                    preloadNextPages(DEFAULT_LOAD_MODE, null);
                }

                if (getCurPageIndex() == pageCache.size() - 1) {
                    scrollOffset2 = -getPageOffset(pageCache.size() - 1);
                    isPaging = false;
                    atPageEnd = true;
                    return true;
                }

                scrollHandler.sendEmptyMessage(0);
                return true;
            } else if (step < 0) {
                atPageEnd = false;

                if ((step < -4) && uiHandler != null) {
                    uiHandler.sendEmptyMessage(-1);
                }
                if (scrollOffset2 >= -pageCache.getFirst().getContentTop() && atFirstPage) {
                    scrollOffset2 = -pageCache.getFirst().getContentTop();

                    isPaging = false;
                    return true;
                }
                scrollOffset2 -= step;

                if (scrollOffset2 >= -getPageOffset(PAGE_LOOKAHEAD) && !layoutInProgress) {
                    if (atFirstPage) {
                        scrollHandler.sendEmptyMessage(0);
                        return true;
                    }
                    preloadPrevPages(DEFAULT_LOAD_MODE, null);
                } else if (scrollOffset2 >= -getPageOffset(1)) {
                    if (atFirstPage) {
                        scrollHandler.sendEmptyMessage(0);
                        return true;
                    }
                    return true;
                }
                scrollHandler.sendEmptyMessage(0);
                return true;
            } else {
                return true;
            }
        }
    }

    public boolean processPendingFlip() {
        if (isJumping()) {
            if (uiHandler != null) {
                uiHandler.sendEmptyMessage(-8);
            }
            return true;
        }

        if (isPageLoading) {
            if (uiHandler != null) {
                uiHandler.sendEmptyMessage(-2);
            }
            return true;
        }

        if (settingPanelShow) {
            if (uiHandler != null) {
                uiHandler.sendEmptyMessage(-12);
            }
            return true;
        }

        if (heShown) {
            if (uiHandler != null) {
                uiHandler.sendEmptyMessage(-2);
                uiHandler.sendEmptyMessage(-1);
                uiHandler.sendEmptyMessage(-5);
                uiHandler.sendEmptyMessage(-12);
            }
            heShown = false;
            return true;
        }

        if (autoScroll) {
            stopAutoScroll();
            return true;
        }
        if (autoPage) {
            stopAutoPage();
            return true;
        }
        try {
            if (settings.isPageAnimationEnabled()) {
                if (settings.getTapTurnMode() == 0) {
                    setPageIndex(1);
                    if (requestPreviousPage()) {
                        isPaging = true;
                        startCurlScroll(1);
                    }
                } else {
                    turnPageBackward(1);
                    if (requestPreviousPage()) {
                        isPaging = true;
                        startSlideScroll(1);
                    }
                }
            } else {
                // turn without animation
                isInstantTurn = true;
                requestPreviousPage();
                isInstantTurn = false;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return true;
    }

    public void setPageIndex(int direction) {
        stopAnimation();
        if (pageAnimator2 == null)
            return;

        isInstantTurn = false;

        PointF pt = pageAnimator2.getEdgePoint(direction);

        float x = pt.x;
        float y = pt.y;

        pageAnimator2.startDrag(x, y, false);

        turnDirection = direction;
        pageAnimator2.setDirection(turnDirection);
        pageAnimator2.updateCurlState(x, y, false);

        preparePages();

        pageAnimator2.startDragEnd(x, y, false);
    }

    public void turnPageBackward(int direction) {
        stopAnimation();
        isInstantTurn = false;

        PointF pt = pageAnimator2.getEdgePointCopy(direction);

        float x = pt.x;
        float y = pt.y;

        pageAnimator2.setDragStart(x, y);

        turnDirection = direction;
        pageAnimator2.setDirection(turnDirection);
        pageAnimator2.setTouch(x, y);

        preparePages();

        pageAnimator2.setDragEnd(x, y);
    }

    public boolean isPageTurning() {
        return pageTurning;
    }

    public void setBrightShow(boolean isBrightShow) {
        this.brightShow = isBrightShow;
    }

    public boolean isScrollMode() {
        return settings.getTurnPageType() == 1;
    }

    public boolean isRollingShow() {
        return rollingShow;
    }

    public void setSearchPanelShow(boolean b) {
        searchPanelShow = b;
    }

    public boolean isSearchPanelShow() {
        return searchPanelShow;
    }

    public void setKeyWorkRequest(boolean b) {
        keyWorkRequest = b;
    }


    public boolean isListenSettingShow() {
        return listenSettingShow;
    }

    public void setListenSettingShow(boolean b) {
        listenSettingShow = b;
    }

    public boolean isListenSettingHide() {
        return listenSettingHide;
    }

    public void setListenSettingHide(boolean b) {
        listenSettingHide = b;
    }

    public void releasePageCaches() {

        if (pageList != null) {
            for (int i = 0, j = pageList.size(); i < j; i++) {
                PageLayout page = pageList.get(i);
                page.release();
            }
        }
    }

    /**
     * Releases the bitmaps and caches held for drawing.
     */
    public void clearAllCaches() {
        infoBarPainter.releaseResources();
        releasePageCaches();
        PageLayoutPool.getInstance().releaseAll();
        System.gc();
    }

    public boolean isNoContent() {
        if (ReadSettings.getInstance().getTurnPageType() == 0) {
            return pageCache == null || pageCache.size() == 0;
        } else {
            return pageCache.peek(PAGE_LOOKAHEAD) == null;
        }
    }

    public boolean isTextShort() {
        int total = 0;
        if (pageCache != null) {
            if (settings.getTurnPageType() == 1) {
                for (int i = 0; i <= PAGE_LOOKAHEAD + 2; ++i) {

                    PageLayout page = pageCache.peek(i);

                    if (page != null) {
                        LinkedList<ChapterPage> list = page.getParagraphs();
                        if (list != null) {
                            for (int k = 0, t = list.size(); k < t; ++k) {
                                if (!list.get(k).isLoaded())
                                    total += list.get(k).getBuffer().length();
                            }
                        }
                    }
                }
            } else {
                for (int i = 0; i < pageCache.size(); ++i) {

                    PageLayout page = pageCache.get(i);

                    if (page != null) {
                        LinkedList<ChapterPage> list = page.getParagraphs();
                        if (list != null) {
                            for (int k = 0, t = list.size(); k < t; ++k) {
                                if (!list.get(k).isLoaded())
                                    total += list.get(k).getBuffer().length();
                            }
                        }
                    }
                }
            }
        }
        if (total < 10)
            return true;
        else return false;
    }

    public void clearPageDrawCache() {
        if (pageCache != null) {
            if (settings.getTurnPageType() == 1) {
                for (int i = 0; i <= PAGE_LOOKAHEAD + 2; ++i) {
                    PageLayout page = pageCache.peek(i);
                    if (page != null)
                        page.getLayoutHelper().recycleCache();
                }
            } else {
                for (int i = 0; i < pageCache.size(); ++i) {
                    PageLayout page = pageCache.get(i);
                    if (page != null)
                        page.getLayoutHelper().recycleCache();
                }
            }
        }
        PageLayoutPool.getInstance().resetLayoutHelpers();
    }

    public final boolean isPaginationDone() {
        return infoBarPainter.isMagnifying();
    }

    public float clampScroll(float eval) {
        return infoBarPainter.computeScrollOffset(eval);
    }

    public long getPositionAt(float x, float y, float downX, float downY) {
        return infoBarPainter.findOffset(x, y, downX, downY);
    }

    public void prepareChapter(BookSource bookReader, String path, String name, int index, String title) {
        this.altReader = bookReader;
        preloadPending = true;
        loadNotes(index, title);
    }

    public void setPreLoadFinish(boolean preloadPending) {
        this.preloadPending = preloadPending;
    }

    public void loadChapter(BookSource bookReader, String path,
                            int iterator, String title) {
        if (bookReader != null) {
            if (this.bookReader != null) {
                this.bookReader.reset();
            }
            this.bookReader = bookReader;
            altReader = null;
        }

        this.filePath = path;

        chapterName = title;
        chapterIndex = iterator;

        updateChapterMarker(bookReader);

        preloadPending = false;

        if (bookReader != null) {
            try {
                ReadHeaderPainter.getInstance().setTotalSize(this.bookReader.getSize());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void updateChapterMarker(BookSource bookReader1) {

        // every n-th chapter of a non-epub book is marked
        if (LocalViewCacheManager.pageTurnMode > 0 && !TextUtils.isEmpty(bookSource) && !filePath.toLowerCase().contains(".epub")) {
            isBookmarkMarked = chapterIndex % LocalViewCacheManager.pageTurnMode == 0;
        } else {
            isBookmarkMarked = false;
        }

        if (bookReader1 != null && bookReader1 instanceof MarkedBookSource) {
            ((MarkedBookSource) bookReader1).setMarked(isBookmarkMarked);
        }
    }

    public boolean isSettingPanelShow() {
        return settingPanelShow;
    }

    public void setSettingPanelShow(boolean b) {
        settingPanelShow = b;
    }

    public void setIsDrawableCache(boolean b) {
        cacheViewActive = b;
    }

    public void setPageDrawHelper(ArrayList<SerPageDrawHelper> pages) {
        this.cacheViewPages = pages;
    }

    public void setHistoryHandler(Handler handler) {
        this.historyHandler = handler;
    }

    public void setPaging(boolean b) {
        isPaging = b;
    }

    public boolean isPageEmpty() {
        if (settings.getTurnPageType() != 1 && (pageCache == null || pageCache.size() == 0))
            return true;
        if (settings.getTurnPageType() == 1) {
            PageLayout pager = pageCache.peek(PAGE_LOOKAHEAD + 1);
            boolean flag = pager != null
                    && pager.getParagraphs() != null
                    && pager.getParagraphs().size() > 0 ? false : true;
            if (flag)
                return true;
            if (pager.selected)
                return true;
        }
        return false;
    }

    public void setRollingShow(boolean rollingShow) {
        this.rollingShow = rollingShow;

        rollingScroller.forceFinished(true);
        flipOffset = 0.0F;
        isPaging = false;
        isRollingDone = false;
        if (!rollingShow) {
            postInvalidate();
        }
    }

    public void setRollingPanelVisable(boolean b) {
        rollingPanelVisible = b;
        if (isPageBlocked()) {
            if (b) {
                rollingScroller.forceFinished(true);
            } else {
                handleBack(false);
            }
        }
    }

    public void setSupport(boolean isRollingSupported) {
        this.isRollingSupported = isRollingSupported;
    }

    public boolean isPageBlocked() {
        if (!isRollingSupported)
            return false;
        return rollingShow && isRollingSupported;
    }

    public void finishPendingLoad() {
        PageLayout p = pageCache.peek(PAGE_LOOKAHEAD + 1);

        if (p != null && p.selected) {
            notifyPageError();
        }
    }

    public boolean hasLoadedChapter() {
        if (pageCache == null || pageCache.size() == 0) {
            return false;
        }

        for (int i = 0; i < pageCache.size(); ++i) {
            PageLayout page = pageCache.get(i);

            if (page != null && page.isChapterEnd() && page.selected)
                return true;
        }
        return false;
    }

    public void recycleAllPages() {
        for (int i = 0; i < pageCache.size(); ++i) {
            PageLayout p = pageCache.get(i);
            if (p != null)
                p.getLayoutHelper().clearDrawn();
        }
    }

    public String getFilePath() {
        return filePath;
    }

    public int[] getAvailableWH() {
        return new int[]{viewWidth, viewHeight};
    }

    private void initDrawParams() {
    }

    private int getBatteryBarHeight() {
        return 0;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    // ==================== Members the reader calls ====================

    public static int CHAPTER_SWITCH_LOADING = 4;
    /** Distance in pixels a drag must pass before it turns a page. */
    public static final int PAGE_TURN_THRESHOLD = 20;

    /** Scroll mode: moves the text by distance pixels. */
    public boolean handleScroll(float distance) {
        return scrollContent(distance);
    }

    /** Margins or paddings changed: the page geometry is worked out again and the view redrawn. */
    private void onPaddingChanged() {
        refreshLayout();
        markDirty();
        postInvalidate();
    }

    /** Page-turn mode: the curl animation toward direction. */
    private void startCurlScroll(int direction) {
        startHorizontalScroll(direction);
    }

    /** Page-turn mode: the slide animation toward direction. */
    private void startSlideScroll(int direction) {
        startVerticalScroll(direction);
    }

    public void stopAutoScroll() {
        if (autoScroll) {
            applyPendingTop();
        }
    }

    public void stopAutoPage() {
        if (autoPage) {
            toggleAutoPage();
        }
    }

    private void preloadNextPages(int count, Handler handler) {
        preloadPages(count, handler);
    }

    private void preloadPrevPages(int count, Handler handler) {
        loadPrevPagesAsync(count, handler);
    }

    public void invalidateView() {
        if (UiUtils.isMainThread()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /** The reader's read position, 0 when it cannot be read. */
    private long readerPosition() {
        try {
            return bookReader.getPosition();
        } catch (IOException e) {
            Logger.error(e);
            return 0;
        }
    }

    public boolean isLoading() {
        return isLayouting;
    }

    public boolean isFlinging() {
        return isFlinging || isFlinging2;
    }

    public boolean canResume() {
        return !isLayouting && !isPageLoading;
    }

    public boolean canShowMenu() {
        return !selecting && !isAnimating();
    }

    public void clearSearchResult() {
        clearKeywords();
        invalidateView();
    }

    public void clearSelection() {
        selecting = false;
        infoBarPainter.clearSelection();
        clearSelectedNote();
    }

    public ChapterPage findChapterPage(BookPosition pos) {
        return findParagraphAt(pos);
    }

    public StringBuilder getSelectedText(BookPosition pos) {
        return findNoteTextAt(pos);
    }

    /** The number of laid-out pages in the slots before slot. */
    public int getPageCountBefore(int slot) {
        int count = 0;
        for (int i = 0; i < slot; i++) {
            if (pageCache.getSlot(i) != null) {
                count++;
            }
        }
        return count;
    }

    public boolean isFirstPage() {
        return !hasPageText(1);
    }

    public boolean isLastPage() {
        return settings.getPageMode() == 1 ? !hasPageText(2) : isAtLastPage();
    }

    public boolean isLayoutReady() {
        return isLayoutFinished();
    }

    public boolean isPageChanged() {
        return needsRedraw2;
    }

    public boolean isReady() {
        return !isNoPagesLoaded() && !isLayouting;
    }

    public boolean isRolling() {
        return autoScroll || autoPage;
    }

    public boolean isSelecting() {
        return selecting;
    }

    /** Turns to the next page without animation. */
    public void nextPage() {
        isInstantTurn = true;
        isAtPageEnd();
        isInstantTurn = false;
        invalidateView();
    }

    /** Turns to the previous page without animation. */
    public void prevPage() throws IOException {
        isInstantTurn = true;
        requestPreviousPage();
        isInstantTurn = false;
        invalidateView();
    }

    /** Turns to the next page with the page-turn animation. */
    public void turnToNextPage(boolean fromTouch) {
        setPageIndex(2);
        if (isAtPageEnd()) {
            isPaging = true;
            startHorizontalScroll(2);
        }
    }

    /** Turns to the previous page with the page-turn animation. */
    public void turnToPrevPage() throws IOException {
        setPageIndex(1);
        if (requestPreviousPage()) {
            isPaging = true;
            startHorizontalScroll(1);
        }
    }

    /** Opens the chapter already set on this view at offset (page index and offset in it). */
    public void openChapter(long offset, int pageIndex, int startOffset) throws FileNotFoundException, UnsupportedEncodingException {
        openFile(offset, pageIndex, startOffset);
    }

    /** Before a chapter switch: animations stop and the shown pages stay until the new ones are laid out. */
    public void prepareTransition() {
        stopAnimation();
        endScroll();
    }

    public void refresh() {
        refreshPages();
        invalidateView();
    }

    public void refreshNotes() {
        refreshNoteHighlights();
        invalidateView();
    }

    public void refreshNotes(int chapterIndex, String chapterName) {
        loadNotes(chapterIndex, chapterName);
        refreshNotes();
    }

    public void release() {
        stopAnimation();
        releasePages();
        recycle();
    }

    /** The reading settings changed: text size, spacing, colours and typeface are applied again. */
    public void reloadSettings() {
        updateTextMetrics();
        updatePaints();
        refresh();
    }

    public void resetScroll() {
        scrollOffset2 = 0;
        invalidateView();
    }

    /** Scroll mode: scrolls one screen (direction 2 down, otherwise up). */
    public void scrollPage(int direction) {
        float distance = getHeight() - getPaddingTop();
        scrollContent(direction == 2 ? distance : -distance);
        invalidateView();
    }

    public void stopDrawing() {
        cancelPendingDraw();
        stopAnimation();
    }

    public void stopScroll() {
        endScroll();
        stopAutoScroll();
    }

    /** Content y to y on the view. */
    public float toScreenY(float contentY) {
        return contentY + scrollOffset2 + getPaddingTop();
    }

    public void updateChapter(int chapterIndex, String chapterName) {
        this.chapterIndex = chapterIndex;
        setChapterTitle(chapterName);
    }
}
