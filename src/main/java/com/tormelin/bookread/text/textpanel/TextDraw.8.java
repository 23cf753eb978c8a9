package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Scroller;

import com.tormelin.ActivityFinder;
import com.tormelin.bookread.ReadState;
import com.tormelin.bookread.book.BookPosition;
import com.tormelin.bookread.common.PageTurnHelper;
import com.tormelin.bookread.common.PageTurner;
import com.tormelin.bookread.html.BookSource;
import com.tormelin.bookread.cache.BitmapPool;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.note.db.entry.NoteEntry;
import com.tormelin.bookread.note.db.repository.NoteRepository;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.ReadBackgroundManager;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.readfile.ChapterItem;
import com.tormelin.bookread.text.readfile.ChapterPage;
import com.tormelin.bookread.text.readfile.ViewPage;
import com.tormelin.bookread.util.UiUtils;
import com.tormelin.commonlib.db.cache.Callback;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Draws the book text page by page and handles touch gestures for page turning, auto-scrolling and
 * note selection. There are two layouts. When getReadMode() is 1, pages sit in fixed slots of
 * pageCache and the current page is in slot PAGE_LOOKAHEAD. Any other read mode lays pages out as
 * one continuous strip, and scrollOffset2 chooses the visible part of it.
 */
public class TextDraw extends View implements GestureDetector.OnGestureListener {
    /**
     * Index of the current page's slot in paged mode. With PAGE_CACHE_SIZE 5, slots 0..4 hold two
     * pages on each side of the current one.
     */
    public static final int PAGE_LOOKAHEAD = 2;
    private static final boolean DEBUG_DRAW = false;
    private static final int SCROLL_NONE = 0;
    /**
     * Slot count of pageCache. releasePages walks slots 0..4, so this size and that loop must
     * change together.
     */
    private static final int PAGE_CACHE_SIZE = 5;

    public static int MODE_NORMAL = 0;
    public static int FLIP_PREV_STATE = 1;
    public static int FLIP_NEXT_STATE = 2;
    public static int FLIP_DONE_STATE = 3;
    public static ReentrantLock pageLock = new ReentrantLock();
    public static int DEFAULT_LOAD_MODE = 1;
    private int textSize;
    private int lineSpacing;
    private String bookTitle;
    private PageTurner pageAnimator2;
    private volatile PageLayout curPage;
    private volatile PageLayout adjacentTurnPage;
    private boolean isDragging;
    private boolean hasPendingLoad;
    private boolean isPageLoading;
    private boolean isInstantTurn;
    private int turnDirection;
    private int lastViewHeight;
    private float speed;
    private Rect stateBarRect;
    private boolean layoutFinished;
    private int currentPageIndex = SCROLL_NONE;
    private BookSource bookReader = null;
    private float scrollOffset2 = 0.0f;
    private int bottomGap = -1;
    private Handler drawFinishHandler = null;
    private Handler uiHandler = null;
    private Handler callbackHandler = null;
    private Handler adjustScrollHandler = null;
    private PageList<PageLayout> pageCache = new PageList<>(PAGE_CACHE_SIZE);
    private BaseTypesetter typesetter = null;
    private boolean atFirstPage = false;
    private boolean needsRedraw2 = false;
    private String chapterName2 = null;
    private FlingScroller flingGesture = new FlingScroller();
    private PageFlipper pageLoader = new PageFlipper();
    private boolean isFlinging = false;
    private volatile boolean isLayouting = false;
    private boolean heShown = false;
    private boolean isFlinging2 = false;
    private Context context = null;
    private boolean autoScroll = false;
    private boolean autoPage = false;
    private boolean isFlipDisabled = false;
    private boolean allowFling = true;
    private boolean isLinkPressed = false;
    private boolean isLongPressHandled = false;
    private boolean isNoteMode = false;
    private boolean turnRequested = false;
    private boolean jumping = false;
    private BookPosition bookData = null;
    private PointF downPoint = new PointF();
    private PointF touchPoint = new PointF();
    private boolean isBookmarkShown = false;
    private int pageMode = MODE_NORMAL;
    private ArrayList<PageLayout> pageList = null;
    private int viewWidth = -1;
    private int viewHeight = -1;
    private float flipOffset;
    private int minDuration;
    private int maxDuration;
    private ReadSettings settings;
    private GestureDetector gestureDetector;
    private Scroller scroller;
    private Scroller flipScroller;
    private String bookSource;
    private String chapterName;
    private SelectionMagnifier infoBarPainter;

    /**
     * Tells whether a tap at the given y lands on a title line. In paged mode the tap must fall
     * between the current page's content top and bottom. In scroll mode the tap is first mapped
     * onto the page strip.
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
            // The tap y is turned into a strip offset. How it combines with scrollOffset2 depends
            // on the offset's sign, and the top padding is removed so y is measured from the
            // content area.
            PagePosition pp = this.locatePageAtOffset(scrollOffset2 <= 0 ? scrollOffset2 - offset + getPaddingTop() : scrollOffset2 + offset - getPaddingTop(), false);
            PageLayout curPage = pageCache.get(pp.pageIndex);
            // The index is read before it is range-checked, so this relies on pageCache.get
            // tolerating an out-of-range index.
            if (pp.pageIndex > pageCache.size() || curPage == null) {
                return false;
            }
            // A page with no paragraphs is treated as part of the page before it. Index 0 has no
            // page before it, so it keeps the empty page.
            if (curPage.getParagraphs().size() == 0 && pp.pageIndex != 0) {
                curPage = pageCache.get(pp.pageIndex - 1);
            }
            return curPage.isPointInTitle(offset);
        }
    }

    /**
     * Same mapping as canScrollNext, but it tests hasHitAt. In scroll mode it passes the offset
     * inside the located page rather than the raw tap y.
     */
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

    /**
     * Walks up from top one line at a time until the text offset under the left margin is no later
     * than the note's end offset, or until y drops below 0. A negative top means the current
     * selection end is used as the start. Each step is textSize + lineSpacing: for example 40 + 10
     * moves up 50 px per line.
     */
    public float findNoteStartY(BookPosition note, float top) {
        if (top < 0) {
            top = getNoteEndY();
        }
        float offset = infoBarPainter.computeScrollOffset(top);
        // The probe point is one pixel inside the left margin, so it always hits the first
        // character column of a line.
        long startOffset = infoBarPainter.findOffset(PageMetrics.marginLeft + 1, PageMetrics.marginLeft + 1, top, top);
        if (note != null) {
            while (offset >= 0 && startOffset > note.getEndOffset()) {
                offset = offset - (textSize + lineSpacing);
                startOffset = infoBarPainter.findOffset(PageMetrics.marginLeft + 1, PageMetrics.marginLeft + 1, offset, offset);
            }
        }
        return offset;
    }

    /**
     * Walks down one line at a time from the selection end, stopping at the note's timestamp
     * offset or at bottomGap. The result is moved up by textSize, so it gives the top of the last
     * line reached rather than its bottom.
     */
    public float findNoteEndY(BookPosition note) {
        float offset = infoBarPainter.computeScrollOffset(infoBarPainter.getEndY());
        long endOffset = infoBarPainter.findOffset(PageMetrics.marginLeft + 1, PageMetrics.marginLeft + 1, offset, offset);
        int hSt = bottomGap;
        if (note != null) {
            while (offset <= hSt && endOffset < note.getTimestamp()) {
                offset = offset + (textSize + lineSpacing);
                endOffset = infoBarPainter.findOffset(PageMetrics.marginLeft + 1, PageMetrics.marginLeft + 1, offset, offset);
            }
        }
        return offset - textSize;
    }

    public float getNoteEndY() {
        return infoBarPainter.getEndY();
    }

    /**
     * In paged mode the current page is always in slot PAGE_LOOKAHEAD. In scroll mode it is the
     * page under scrollOffset2, or 0 when nothing is cached.
     */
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

    /**
     * Loads this chapter's notes asynchronously and then redraws the pages on either side of the
     * current one.
     */
    public void loadNotes(int chapterId, final String bookId) {
        if (bookReader instanceof ChapterItem && ((ChapterItem) bookReader).isNoteDisabled()) {
            return;
        }
        // Clears the shared note list first, so the previous chapter's notes are not drawn while
        // the query is running.
        ReadState.setBooks((ArrayList<BookPosition>) null);
        String cBookId = bookSource;
        NoteRepository.getInstance().queryNotes(cBookId, "" + chapterId, new Callback<List<NoteEntry>>() {
            @Override
            public void onResult(List<NoteEntry> notes) {
                if (notes == null) {
                    return;
                }

                try {
                    ArrayList<BookPosition> bookList = new ArrayList<BookPosition>();

                    // NoteEntry fields are copied into BookPosition slots whose names do not
                    // match: id goes to the start offset, the note's begin location to the end
                    // offset, and its end location to the timestamp. findNoteStartY and
                    // findNoteEndY read them back under those same slot names.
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

    /**
     * Returns the text of the line under (x, y). An empty page cache gives null. In paged mode an
     * exception gives "" instead.
     */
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

    /**
     * In paged mode y is made relative to the page box by removing the view's top padding and the
     * turn helper's box padding.
     */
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

    /**
     * Returns the book offset at the top of the visible area.
     */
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
            // A page with no paragraphs is the tail of the page before it, so the position comes
            // from the last character of that page's last paragraph.
            if (pageCache.get(index).getParagraphs().size() == 0) {
                cp = (ChapterPage) pageCache.get(index - 1).getParagraphs().getLast();
                index = cp.getLength() - 1;
                return cp.getPosition(index);
            }
            PageLayout.LinePosition lp = pageCache.get(index).getPosition(pp.offset, settings.getParagraphSpacing(), textSize + lineSpacing);
            return ((ChapterPage) pageCache.get(index).getParagraphs().get(lp.index)).getPosition(lp.offset);
        }
    }

    /**
     * Like getActualOffset, but it returns the start of the paragraph containing the top line
     * rather than the exact character.
     */
    public long getCurrentParagraphOffset() {
        if (pageCache == null) {
            return 0;
        }
        if (settings.getReadMode() == 1) {
            PageLayout mCurPage = pageCache.getSlot(PAGE_LOOKAHEAD);
            if (mCurPage != null) {
                return ((ChapterPage) mCurPage.getParagraphs().getFirst()).getPosition(0);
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
                return ((ChapterPage) pageCache.get(index - 1).getParagraphs().getLast()).getPosition(0);
            }
            PageLayout.LinePosition lp = pageCache.get(index).getPosition(pp.offset, settings.getParagraphSpacing(), textSize + lineSpacing);
            return ((ChapterPage) pageCache.get(index).getParagraphs().get(lp.index)).getPosition(0);
        }
    }

    /**
     * Returns the paged-mode position. If the current page starts with a ViewPage, which is an
     * embedded view rather than text, the position comes from the last non-view paragraph of the
     * previous slot. It is clamped to index 0 when that paragraph is empty or one character long.
     */
    public long getActualOffset_LR() {
        long offset = 0;
        if (pageCache == null) {
            return 0;
        }
        PageLayout mCurPage = pageCache.getSlot(PAGE_LOOKAHEAD);
        if (mCurPage != null && mCurPage.getParagraphs() != null && mCurPage.getParagraphs().size() > 0) {
            ChapterPage cp = null;
            ChapterPage cPage = (ChapterPage) mCurPage.getParagraphs().getFirst();
            if (cPage instanceof ViewPage) {
                PageLayout lastPage = pageCache.getSlot(1);
                if (lastPage != null) {
                    for (int i = lastPage.getParagraphs().size() - 1; i >= 0; i--) {
                        if (!(lastPage.getParagraphs().get(i) instanceof ViewPage)) {
                            cp = (ChapterPage) lastPage.getParagraphs().get(i);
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
            // Otherwise the position is the first paragraph's position at index getLineTotal().
            return cPage.getPosition(cPage.getLineTotal());
        }
        return 0;
    }

    /**
     * Returns the offset one character past the top visible position. A loaded paragraph returns
     * its start offset instead. If there is no next character in the paragraph, it falls back to
     * the paragraph start.
     */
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
            cp = (ChapterPage) pageCache.get(index - 1).getParagraphs().getLast();
            index = cp.getLength() - 1;
            return cp.getPosition(index);
        }
        PageLayout.LinePosition lp = pageCache.get(index).getPosition(pp.offset, settings.getParagraphSpacing(), textSize + lineSpacing);
        cp = (ChapterPage) pageCache.get(index).getParagraphs().get(lp.index);
        if (cp.isLoaded()) {
            return cp.getStartOffset();
        }
        if (lp.offset + 1 < cp.getLength()) {
            return cp.getPosition(lp.offset + 1);
        }
        return cp.getStartOffset();
    }

    /**
     * Paged version. It steps past getLineTotal() on the first paragraph when at least two more
     * characters remain, and otherwise moves to the second paragraph.
     */
    public long getNextLineActualOffset_LR() {
        if (pageCache == null) {
            return 0;
        }
        PageLayout mCurPage = pageCache.getSlot(PAGE_LOOKAHEAD);
        if (mCurPage != null) {
            ChapterPage cp = (ChapterPage) mCurPage.getParagraphs().getFirst();
            if (cp.isLoaded()) {
                return cp.getStartOffset();
            } else if (cp.getLength() - cp.getLineTotal() > 1) {
                return cp.getPosition(cp.getLineTotal() + 1);
            } else {
                if (mCurPage.getParagraphs().size() > 1) {
                    cp = (ChapterPage) mCurPage.getParagraphs().get(1);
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

    /**
     * Starts the scroller animation that finishes a turn. Only direction codes 65, 66, 1 and 2
     * start a scroll, and any other code just redraws. The duration comes from getPageWidth.
     */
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
                // invalidate() is only allowed on the UI thread, so other threads post the redraw.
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

    /**
     * Vertical counterpart of startHorizontalScroll. Only x is animated, and the y start and
     * distance stay 0.
     */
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

    /**
     * Applies a new view size. In paged mode all cached layouts depend on the size, so every page
     * is dropped and the text is laid out again.
     */
    private void updateScreenSize(int width, int height) {
        PageMetrics.applyStatusBarAndNotch(ActivityFinder.getActivity(getContext()));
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
                    // The reader is moved to the current page's position before the cache is
                    // cleared. Without this, the new layout would not start from the page being
                    // read.
                    long startId = curPage.getStartId();
                    ChapterPage cPage = (ChapterPage) curPage.getParagraphs().get(0);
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
            // Both page references must be cleared together with the pool. Otherwise they would
            // point at recycled layouts.
            curPage = null;
            adjacentTurnPage = null;
            PageLayoutPool.getInstance().releaseAll();

            layoutSafely();

            // If a turn was blocked during the resize, it is started again on the new layout.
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
        // A height change while a turn is blocked stops the running flip and resets its offset.
        // Otherwise the flip would keep running against the old height.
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

    /**
     * Starts an automatic page turn driven by flipScroller. If the next slot (3) is empty, it
     * reports the end of the available pages and does not animate.
     */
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
            // When there is no book path and the next page is still missing, the drag state is
            // reset and message 1 is sent one second later.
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
        PointF pt1 = new PointF(0, 0);
        pageAnimator2.moveDragStart(pt1.x + pageAnimator2.getSpeedFactor(), pt1.y);
        pageAnimator2.setDirection(turnDirection);
        pageAnimator2.moveDragEnd(pt1.x, pt1.y);

        // The duration scales with the distance left to travel and with speed as a percentage. For
        // example, with maxDuration 10, minDuration 2 and speed 50, the base is 10 - 8 * 0.5 = 6
        // s. With lastViewHeight 1000 and flipOffset 250 the factor is 0.75, so the duration is
        // 4500 ms.
        int duration;
        int startY = (int) flipOffset;
        float factor = (float) (lastViewHeight - startY) / (float) lastViewHeight;
        float speedFactor = speed / 100f;
        duration = (int) (((maxDuration - ((maxDuration - minDuration) * speedFactor)) * factor) * 1000f);

        flipScroller.startScroll(0, startY, 0, lastViewHeight - startY, duration);
        postInvalidate();
    }

    /**
     * Keeps y at least 10 px inside the top and bottom edges of the view.
     */
    public float clampY(float y) {
        if (y < 10) {
            y = 10;
        }
        if (y > lastViewHeight - 10) {
            y = lastViewHeight - 10;
        }
        return y;
    }

    /**
     * Ends any running turn animation. The NullPointerException catch covers calls made before the
     * scroller or animator exist.
     */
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

    /**
     * In paged mode, this is where a finished scroller clears the turn flags. The caller keeps
     * animating while it returns true.
     */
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

    /**
     * A page turn is allowed only when no menu, bookmark panel, overlay, jump, info bar, link
     * press or note display is active.
     */
    private boolean canTurnPage() {
        return !isPageLoading && !isBookmarkShown && !heShown && !jumping && !isInfoBarVisible() && !isLinkPressed && !isFlipDisabled;
    }

    /**
     * Releases all cached page layouts and bitmaps. Paged mode walks the five fixed slots, and
     * scroll mode walks the list entries.
     */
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

    /**
     * Handles back, or a turn back. Overlays are dismissed in a fixed order. When animate is
     * false, the first dismissal ends the call. A shown bookmark panel always ends it.
     */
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
        // Dismissing this overlay also sends the close messages for the menu, auto-page,
        // auto-scroll and bookmark UI.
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
                    // Turn animation type 0 uses the horizontal scroll, and any other type uses
                    // the vertical scroll. In both cases the scroll starts only when isAtPageEnd()
                    // allows it.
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
                    // With animation off, isInstantTurn is on only for the isAtPageEnd() call, so
                    // that call turns the page without animation.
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

    /**
     * Sets up a programmatic turn in the given direction. The page in slot 0 is reused when there
     * is one. The drag is then replayed from the animator's edge point so the curl begins at the
     * page edge.
     */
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

        // Direction 2 is recorded as a flip to the previous page. Every other value counts as a
        // flip to the next page.
        if (index == 2) {
            pageMode = FLIP_PREV_STATE;
        } else {
            pageMode = FLIP_NEXT_STATE;
        }
        this.startHorizontalScroll(index);
    }

    public class TouchLink {
        public boolean enabled = false;
        public float offset = 0.0f;
        public String label;

        public TouchLink(boolean enabled, float offset, String label) {
            this.enabled = enabled;
            this.offset = offset;
            this.label = label;
        }
    }

    public class PagePosition {
        public int pageIndex = 0;
        public float offset = 0;
    }

    /**
     * Switches auto-scroll on or off and tells the UI handler with message 5 or -5.
     */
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

    /**
     * Switches auto-page on or off. Turning it off sends message -1.
     */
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
}
