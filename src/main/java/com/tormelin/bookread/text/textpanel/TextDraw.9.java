package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;
import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.bookread.common.PageTurner;
import com.tormelin.bookread.html.BookSource;
import com.tormelin.bookread.core.reader.MarkedBookSource;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.localviewcache.SerPageDrawHelper;
import com.tormelin.bookread.text.readfile.Paragraph;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public class TextDraw extends View implements GestureDetector.OnGestureListener {
    // ==================== Constants ====================
    public static final int PAGE_LOOKAHEAD = 2;
    private static final boolean DEBUG_DRAW = false;
    private static final int CACHE_WINDOW = 3;
    private static final int ANIMATION_DURATION = 5000;

    public static int FLIP_DONE_STATE = 3;
    public static ReentrantLock pageLock = new ReentrantLock();
    public static int DEFAULT_LOAD_MODE = 1;

    // ==================== Fields ====================
    private int textSize;
    private int lineSpacing;
    private int drawState;
    private boolean reachedEnd;
    private String chapterInfo;
    private PageTurner pageAnimator;
    private volatile PageLayout currentPage;
    private boolean isDragging;
    private boolean hasPendingLoad;
    private boolean isPageLoading;
    private boolean listenSettingShow;
    private boolean isInstantTurn;
    private int turnDirection;
    private boolean keyWorkRequest;

    private final byte[] chapterLock = new byte[0];

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float slideDistance = 0.0F;
    private BookSource bookReader = null;
    private float scrollOffset = 0.0F;

    private int bottomGap = -1;

    private boolean needsRedraw = true;

    private Handler uiHandler = null;

    private int contentHeight = -1;

    private PageList<PageLayout> pageCache = new PageList<>(5);

    private PageMarker pageMarker = null;

    private boolean atFirstPage = false;

    private boolean pageTurning = false;

    private boolean isFlinging = false;

    private volatile boolean layoutInProgress = false;

    private boolean actionEnabled = true;

    private boolean heShown = false;

    // set once the last page of the cache has been reached while scrolling forward
    private boolean atPageEnd = false;

    private boolean isLocked = false;
    private int scrollTarget = 0;
    private boolean isPaging = false;

    private Context context = null;

    private int flipDirection = 0;

    private boolean autoScroll = false;

    private boolean autoPage = false;

    private boolean isSeekPanelShow = false;

    private boolean isFlipDisabled = false;

    private boolean allowFling = true;

    private boolean isLinkPressed = false;
    private boolean isLongPressHandled = false;
    private boolean isNoteMode = false;

    private boolean pageTurnPending = false;

    // a preloaded chapter is waiting to be opened
    private boolean preloadPending = false;

    private BookSource altReader = null;

    private boolean listenSettingHide = false;

    private PointF downPoint = new PointF();

    private boolean brightShow = false;

    private boolean rollingShow = false;

    private boolean searchPanelShow = false;

    private boolean rollingPanelVisible = false;

    private boolean settingPanelShow = false;

    private ArrayList<PageLayout> pageList = null;
    private int viewWidth = -1;
    private int viewHeight = -1;
    private Handler historyHandler = null;
    private boolean cacheViewActive = false;
    private ArrayList<SerPageDrawHelper> cacheViewPages;
    private float flipOffset;
    private boolean isRollingDone;
    private volatile boolean isRollingSupported;
    private boolean isBookmarkMarked;
    Handler scrollHandler;
    private ReadSettings settings;
    private Scroller scroller;
    private Scroller rollingScroller;
    private String filePath;
    private String bookSource;
    private int chapterIndex;
    private String chapterName;
    private SelectionMagnifier infoBarPainter;

    private class FlingScroller implements Runnable {
        int direction;
        private int lastY;

        private boolean firstRun = true;

        public void startFling(int velocity) {

            if (velocity == 0) {
                return;
            }
            // Sign of the fling velocity: 1 means scrolling forward, -1 backward; a zero velocity
            // was rejected above so direction is never 0 here.
            direction = velocity > 0 ? 1 : -1;
            TextDraw.this.removeCallbacks(this);
            lastY = 0;
            // A backward fling starts at Integer.MAX_VALUE so the scroller's Y can decrease
            // without dropping below its min of 0; a forward fling starts at 0 and grows toward
            // the max.
            if (velocity < 0) {
                lastY = Integer.MAX_VALUE;
            }
            // Only the Y axis moves; the X range is pinned to 0..0 and Y is bounded to
            // 0..Integer.MAX_VALUE.
            scroller.fling(0, lastY, 0, velocity, 0, 0, 0, Integer.MAX_VALUE);

            // The first frame runs on the UI thread after this call; firstRun is reset after
            // posting, which is fine because run() cannot execute before this method returns on
            // the same thread.
            TextDraw.this.post(this);
            firstRun = true;
        }

        @Override
        public void run() {
            // isFlinging is the cancel switch; once cleared, the posted chain stops without
            // touching scrollOffset.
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
                    // Moving y1 one unit back from lastY makes delta 1 instead of 0, so the first
                    // frame does not fall into the stop branch below.
                    y1--;
                }
            }
            firstRun = false;
            // Scroller Y grows in the fling direction while scrollOffset grows the other way, so
            // the delta is negated before being applied; e.g. lastY 0, y1 30 gives delta -30 and a
            // distance of 30.
            int delta = lastY - y1;
            if (delta != 0) {
                float distance = -delta;
                // A true result means the edge handler took the scroll over, so the loop stops
                // without rescheduling and without the end-of-fling preload below.
                if (TextDraw.this.handleEdgeScroll(distance, false)) {
                    return;
                } else {
                    TextDraw.this.handleScroll(distance);
                    lastY = y1;
                    // Frames are polled every 50 ms rather than per vsync.
                    TextDraw.this.postDelayed(this, 50L);

                }
            } else {
                if (direction == 1) {
                    // A zero delta means the fling has settled; pages are preloaded only once the
                    // offset has passed the PAGE_LOOKAHEAD page, in the direction of travel.
                    if (scrollOffset < -getPageOffset(PAGE_LOOKAHEAD)) {
                        preloadNextPages(DEFAULT_LOAD_MODE, scrollHandler);
                    }
                } else if (direction == -1) {
                    if (scrollOffset > -getPageOffset(PAGE_LOOKAHEAD)) {
                        preloadPrevPages(DEFAULT_LOAD_MODE, scrollHandler);
                    }
                }
                // Cleared before endScroll so the settle does not force another full redraw.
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
                    // Moving to the next page shifts the offset by bottomGap; the horizontal rule
                    // bar takes one line height (textSize + lineSpacing) out of the step.
                    curY = scrollOffset - bottomGap;
                    if (settings.isShowHrBar()) {
                        curY += (float) (textSize + lineSpacing);
                    }
                } else {
                    curY = scrollOffset + bottomGap;
                    if (settings.isShowHrBar()) {
                        curY -= (float) (textSize + lineSpacing);
                    }
                }

                // Going back when the gap covers all content above the current offset: on the
                // first page the target snaps to offset 0 (returns -scrollOffset as a
                // distance-equivalent value), otherwise the raw curY is used.
                if (!next && bottomGap >= -scrollOffset) {
                    if (atFirstPage) {
                        return (int) (-scrollOffset);
                    }
                    return (int) curY;
                }
                PagePosition butt = locatePageAtOffset(curY, false);
                // A position past the cached pages clamps the target to contentHeight.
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

            // An edge handler that consumes a 5 px probe in the flip direction ends the flip
            // before any state changes.
            if (direction == -1 && handleEdgeScroll(-5.0F, true)) {
                return;
            }
            if (direction == 1 && handleEdgeScroll(5.0F, true)) {
                return;
            }

            this.direction = direction;

            // give a running fling or layout a moment to finish
            int i = 0;
            // Since i < 1, this waits at most once for 100 ms; it blocks the calling thread, so on
            // the UI thread it stalls input for that time.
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
                // Only turn type 0 (scrolling) computes a distance; for other types distance keeps
                // its previous value.
                if (this.direction == 1) {// 下一页
                    scrollTarget = calcScrollTarget(true);
                    this.distance = scrollTarget - (int) scrollOffset;
                } else {
                    scrollTarget = calcScrollTarget(false);
                    this.distance = scrollTarget - (int) scrollOffset;
                }
            }

            isPaging = true;

            removeCallbacks(this);
            switch (settings.getTurnPageType()) {
                case 0:
                    target = -distance;
                    if (settings.isPageAnimationEnabled()) {
                        // With animation, the move is split into about MAX_STEP frames; a target
                        // smaller than MAX_STEP in magnitude would give step 0, so the whole
                        // target is used in one step.
                        step = target / MAX_STEP;
                        if (step == 0) {
                            step = target;
                        }
                    } else {
                        // Without animation the step is almost the whole target in one frame,
                        // offset by one unit against the direction.
                        step = target / MIN_STEP - this.direction;
                    }
                    moved = 0;
                    TextDraw.this.post(this);
                    break;

                case 1:
                    flipDirection = this.direction;
                    // Page shifting and sync loading for turn type 1 are serialized on
                    // chapterLock.
                    synchronized (chapterLock) {

                        if (pageAnimator != null && settings != null && settings.isPageAnimationEnabled()
                                && !isInstantTurn) {
                            int mode = pageAnimator.getTurnMode();

                            // Mode 1 turns back, mode 2 turns forward; other modes return without
                            // shifting.
                            if (mode == 1) {
                                // A chapter prepared by prepareChapter is loaded before shifting
                                // back so the earlier pages exist.
                                if (preloadPending) {
                                    preloadPending = false;
                                    loadNotes(chapterIndex, chapterName);
                                }

                                shiftPagesBackward();
                                loadPrevPagesSync(1);

                                PageLayout pageDown = pageCache.peek(CACHE_WINDOW + 1);

                                // A selected page at CACHE_WINDOW + 1 after the shift causes the
                                // pending pages to be cleared.
                                if (pageDown != null && pageDown.selected) {
                                    clearPendingPages();
                                }
                            } else if (mode == 2) {

                                shiftPagesForward();
                                loadNextPagesSync(CACHE_WINDOW);
                            }
                            // The animated path returns early, leaving hasPendingLoad, isDragging,
                            // pageTurnPending and isPaging untouched until the animation finishes
                            // elsewhere.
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
            // Steps are compared by magnitude so the same loop works for positive and negative
            // targets; the last step is trimmed so moved never overshoots target.
            if (Math.abs(moved) < Math.abs(target)) {
                if (Math.abs(moved + step) > Math.abs(target)) {
                    step = target - moved;
                }
                stepScroll(step);
                moved += step;
                // A zero step ends rescheduling, which would otherwise post forever without
                // progress.
                if (step != 0) {
                    TextDraw.this.post(this);
                }
            } else {
                if (isPaging) {

                    PagePosition posi;
                    try {
                        // If the offset cannot be mapped to a page, the scroll ends without
                        // snapping to scrollTarget.
                        posi = locatePageAtOffset(scrollOffset, false);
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
                    // The final position snaps to the exact computed target, discarding rounding
                    // from integer steps.
                    scrollOffset = scrollTarget;
                    isPaging = false;
                }
                if (pageCache == null) {
                    TextDraw.this.endScroll();
                    return;
                } else if (direction == 1) {
                    if (scrollOffset < -getPageOffset(PAGE_LOOKAHEAD)) {
                        preloadNextPages(DEFAULT_LOAD_MODE, scrollHandler);
                    }
                } else if (direction == -1) {
                    if (scrollOffset > -getPageOffset(PAGE_LOOKAHEAD)) {
                        preloadPrevPages(DEFAULT_LOAD_MODE, scrollHandler);
                    }
                }
                TextDraw.this.endScroll();
                scrollHandler.sendEmptyMessage(1);
            }
        }

        private boolean stepScroll(int step) {
            if (pageCache == null || pageCache.size() == 0) {
                // With no pages cached, a large step only toggles UI state through uiHandler and
                // hideLoading; nothing scrolls, and the result is false.
                if (step < -4 && uiHandler != null) {
                    uiHandler.sendEmptyMessage(5);
                }

                if (step > 4) {
                    hideLoading();
                }
                return false;
            }
            if (step > 0) {
                // atPageEnd blocks further forward steps until a backward step clears it.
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
                scrollOffset -= step;

                if (reachedEnd) {
                    scrollHandler.sendEmptyMessage(0);
                    return true;
                }
                // Forward preloading starts once the offset reaches the second-to-last cached
                // page, unless a layout is running.
                if (((int) scrollOffset <= -getPageOffset(pageCache.size() - 2))
                        && !layoutInProgress) {
                    preloadNextPages(DEFAULT_LOAD_MODE, null);
                }

                // On the last cached page the offset is pinned to that page's start and atPageEnd
                // is set.
                if (getCurPageIndex() == pageCache.size() - 1) {
                    scrollOffset = -getPageOffset(pageCache.size() - 1);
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
                // Going back past the first page's content top while on the first page clamps to
                // that top.
                if (scrollOffset >= -pageCache.getFirst().getContentTop() && atFirstPage) {
                    scrollOffset = -pageCache.getFirst().getContentTop();

                    isPaging = false;
                    return true;
                }
                scrollOffset -= step;

                // Backward preloading starts once the offset is within PAGE_LOOKAHEAD pages of the
                // start; on the first page only a redraw message is sent.
                if (scrollOffset >= -getPageOffset(PAGE_LOOKAHEAD) && !layoutInProgress) {
                    if (atFirstPage) {
                        scrollHandler.sendEmptyMessage(0);
                        return true;
                    }
                    preloadPrevPages(DEFAULT_LOAD_MODE, null);
                } else if (scrollOffset >= -getPageOffset(1)) {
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
        // Each check below consumes the tap and returns true with no page turn; only the first
        // matching condition runs.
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

        // heShown sends all four hide messages and resets the flag, so the next tap turns the
        // page.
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
        if (pageAnimator == null)
            return;

        isInstantTurn = false;

        // A drag is simulated from the edge point for the direction, so the animator curls as if
        // touched there.
        PointF pt = pageAnimator.getEdgePoint(direction);

        float x = pt.x;
        float y = pt.y;

        pageAnimator.startDrag(x, y, false);

        turnDirection = direction;
        pageAnimator.setDirection(turnDirection);
        pageAnimator.updateCurlState(x, y, false);

        // Pages are prepared between setting the curl state and ending the drag so the animator
        // has both faces to draw.
        preparePages();

        pageAnimator.startDragEnd(x, y, false);
    }

    public void turnPageBackward(int direction) {
        stopAnimation();
        isInstantTurn = false;

        PointF pt = pageAnimator.getEdgePointCopy(direction);

        float x = pt.x;
        float y = pt.y;

        pageAnimator.setDragStart(x, y);

        turnDirection = direction;
        pageAnimator.setDirection(turnDirection);
        pageAnimator.setTouch(x, y);

        preparePages();

        pageAnimator.setDragEnd(x, y);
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
            // Turn type 0 is empty when no pages are cached; other types check only the page at
            // PAGE_LOOKAHEAD and assume pageCache is non-null.
            return pageCache == null || pageCache.size() == 0;
        } else {
            return pageCache.peek(PAGE_LOOKAHEAD) == null;
        }
    }

    public boolean isTextShort() {
        int total = 0;
        if (pageCache != null) {
            if (settings.getTurnPageType() == 1) {
                // Turn type 1 inspects the fixed slots 0..PAGE_LOOKAHEAD + 2 through peek; other
                // types walk every cached page.
                for (int i = 0; i <= PAGE_LOOKAHEAD + 2; ++i) {

                    PageLayout page = pageCache.peek(i);

                    if (page != null) {
                        LinkedList<Paragraph> list = page.getParagraphs();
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
                        LinkedList<Paragraph> list = page.getParagraphs();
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
        // Fewer than 10 characters of counted paragraph text is treated as short text; no pages
        // counts as short too.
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
            if (chapterIndex % LocalViewCacheManager.pageTurnMode == 0)
                isBookmarkMarked = true;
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
            // Turn type 1 is empty when the slot at PAGE_LOOKAHEAD + 1 is missing, has no
            // paragraphs, or is selected.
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
        // True only when rolling is both supported and showing.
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
    public void onShowPress(MotionEvent arg0) {
    }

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

}
