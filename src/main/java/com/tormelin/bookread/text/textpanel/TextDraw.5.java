package com.tormelin.bookread.text.textpanel;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Scroller;
import com.tormelin.bookread.ReadState;
import com.tormelin.bookread.book.BookPosition;
import com.tormelin.bookread.common.PageTurner;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.html.BookSource;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.PositionHistory;
import com.tormelin.bookread.text.readfile.ChapterPage;
import com.tormelin.bookread.text.readfile.ViewPage;
import com.tormelin.bookread.util.UiUtils;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public class TextDraw extends View implements GestureDetector.OnGestureListener {
    private static final int PAGE_CACHE_SIZE = 5;
    private static final int NEXT_PAGE_SLOT = 3;
    private static final int LAST_PAGE_SLOT = 4;
    private static final int ONE_SECOND_MS = 1000;
    private static final int FIVE_SECONDS_MS = 5000;

    public static int MODE_NORMAL = 0; //正常模式

    public static int FLIP_DONE_STATE = 3;

    public static ReentrantLock drawLock = new ReentrantLock();

    public static final int TOUCH_SLOP = UiUtils.dipToPx(8.0F);

    private int textSize;
    private int lineSpacing;
    private boolean reachedEnd;
    private PageTurner pageAnimator2;
    private volatile PageLayout curPage;
    private volatile PageLayout adjacentTurnPage;
    private boolean isDragging;
    private boolean hasPendingLoad;
    private boolean isPageLoading;
    private int turnDirection;
    private long downTimeMillis;
    private boolean keyWorkRequest;

    private BookSource bookReader = null;
    private float scrollOffset2 = 0;
    private int firstChapterIndex = -1;
    private int bottomGap = -1;

    private boolean needsRedraw = true;
    private Handler uiHandler = null;
    private Handler adjustScrollHandler = null;
    private PageList<PageLayout> pageCache = new PageList<PageLayout>(PAGE_CACHE_SIZE);
    private TextPanelState panelState = null;

    private boolean needsRedraw2 = false;
    private volatile boolean isLayouting = false;
    private boolean isLocked = false;
    private int curPageIndex = 0;
    private Context context = null;

    private boolean isSeekPanelShow = false;
    private boolean isFlipDisabled = false;
    private boolean firstLayout = true;
    private boolean isLinkPressed = false;
    private boolean allowFling = false;
    private boolean isNoteMode = false;
    private boolean flagD = false;

    private BookPosition bookData = null;
    private PositionHistory pageAnimator = new PositionHistory();
    private boolean isLongPressHandled = false;
    private PointF downPoint = new PointF();
    private PointF touchPoint = new PointF();
    private boolean brightShow = false;
    private boolean searchPanelShow = false;
    private boolean rollingPanelVisible = false;
    private boolean isBookmarkShown = false;
    private boolean headLocked = false;
    private boolean emptyView = false;
    private int pageMode = TextDraw.MODE_NORMAL; // 选择模式
    private boolean brightnessActive = false;
    private boolean brightnessChanged = false;

    private float flipOffset;
    private float startX;
    private float startY;
    private float lastY;
    private float lastX;
    private boolean isRollingDone;
    private boolean isScrollConsumed;

    private ReadSettings settings;
    private GestureDetector gestureDetector;
    private Scroller flipScroller;
    private int moveThreshold;
    private String chapterName; //当前章节名
    private MessageState messageState;
    private SelectionMagnifier infoBarPainter;

    public class TouchLink {
        public boolean enabled = false; // 被按
        public String label;
        public float offset = 0;

        public TouchLink(boolean isPressed, float offset, String label) {
            this.enabled = isPressed;
            this.offset = offset;
            this.label = label;
        }
    }

    public class PagePosition {
        public int pageIndex = 0; // current position
        public float offset = 0;
    }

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

        // Line height passed to getPosition is textSize plus lineSpacing, the same pitch used by
        // getIndex, getNextLineIndex and getHeadString; all four must agree or they resolve
        // different lines for one scroll offset.
        PageLayout.LinePosition lineInfo = pageCache.get(PNos).getPosition(pos.offset, settings.getParagraphSpacing(), textSize + lineSpacing);

        ChapterPage chapter = pageCache.get(PNos).getParagraphs().get(lineInfo.index);


        // 加载
        if (chapter.isLoaded()) {
            return chapter.getStartOffset();
        } else {
            // A page with no paragraphs falls back to the last paragraph of the page before it, so
            // this branch needs PNos above zero and a filled previous page.
            if (pageCache.get(PNos).getParagraphs().size() == 0) {
                ChapterPage chapter2 = pageCache.get(PNos - 1).getParagraphs().getLast();
                return chapter2.getEndOffset();
            } else {
                // 段落
                return pageCache.get(PNos).getLineStartId(lineInfo.index);
            }
        }
    }

    public long getShowLocation_h() {
        if (pageCache == null) {
            return 0;
        }

        try {
            // Slot 2 is read as the page now shown in turn mode 1; slot 3 is the next page and
            // slot 4 the last, matching NEXT_PAGE_SLOT and LAST_PAGE_SLOT.
            PageLayout page = pageCache.getSlot(2);
            ChapterPage chapter = page.getParagraphs().getFirst();
            return chapter.getEndOffset();
        } catch (Exception ex) {
            return 0;
        }
    }

    public long getLocationAtLine(int lineindex) {
        if (pageCache == null) {
            return 0;
        }

        try {
            // When slot 2 has no paragraphs, getFirst throws and the catch returns 0, so this
            // branch only ever yields 0.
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

    public float getShowPercent() {
        try {
            // get percent
            long actualOffset = getActualOffset();

            // The starting value 1 is always overwritten, so size is the source size or 0.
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

            // In turn mode 1 the reading position counts as finished when slot 3, the next page,
            // is empty and no layout is running; in other modes the last cached page decides.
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

            // Percent is the byte offset over the book size, e.g. offset 2500 in a 10000 byte
            // source gives 0.25; size 0 returns 0 first so the division never runs on zero.
            float percent = (float) actualOffset / size;
            return percent;
        } catch (Exception ex) {
            Logger.error(ex);

            return 0;
        }
    }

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

        // An empty page maps to the start of the last line of the previous page's last paragraph;
        // getLength() - 1 is that last line, so a paragraph of length 0 would ask for line -1.
        if (pageLayout.getParagraphs().size() == 0) {
            ChapterPage chapter2 = pageCache.get(PNos - 1).getParagraphs().getLast();
            return chapter2.getLineStart(chapter2.getLength() - 1);
        }

        PageLayout.LinePosition lineInfo = pageLayout.getPosition(pos.offset, settings.getParagraphSpacing(), textSize + lineSpacing);

        ChapterPage pivot = pageLayout.getParagraphs().get(lineInfo.index);
        return pivot.getLineStart(lineInfo.offset);
    }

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
            ChapterPage chapter2 = pageCache.get(PNos - 1).getParagraphs().getLast();
            return chapter2.getLineStart(chapter2.getLength() - 1);
        }
        PageLayout.LinePosition l = pageCache.get(PNos).getPosition(pos.offset, settings.getParagraphSpacing(), textSize + lineSpacing);

        ChapterPage p = pageCache.get(PNos).getParagraphs().get(l.index);

        // Next line is searched in order: the next line of this paragraph, then the first line of
        // the next paragraph on this page, then the first line of the first paragraph on the next
        // cached page; 0 is returned when none exists.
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

    public String getHeadString_h() {
        if (pageCache == null) {
            return "";
        }

        String s = "";
        PageLayout page = pageCache.getSlot(2);
        if (page != null) {
            try {
                ChapterPage p = (ChapterPage) page.getParagraphs().get(0);
                s = p.getLineText(p.getLineTotal());

                // The head text is cut to 30 characters; shorter text is returned whole.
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
        if (pageCache == null) {
            return "";
        }

        String s = "";
        PageLayout page = pageCache.getSlot(2);
        if (page != null) {
            try {
                ChapterPage p = (ChapterPage) page.getParagraphs().get(0);
                s = p.getLineText(p.getLineTotal());
                //第一段标题为空，取第二段
                if (TextUtils.isEmpty(s) && p.getLength() == 0) {
                    try {
                        p = (ChapterPage) page.getParagraphs().get(1);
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

        // Same 30 character limit as the other head strings, applied by getLineText.
        String s = pageLayout.getLineText(l.index, offset, 30);
        return s;
    }

    public void resetPositionHistory() {
        // A fresh PositionHistory replaces the old one, so earlier positions are dropped, not
        // cleared in place.
        this.pageAnimator = null;
        this.pageAnimator = new PositionHistory();
    }

    public void recycle() {
        if (bookReader != null) {
            bookReader.reset();
        }

        if (pageCache != null) {

            // Mode 0 releases every page in the list; the other mode releases the five fixed slots
            // 0 to 4, which is PAGE_CACHE_SIZE.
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
            // pageCache becomes null after recycle; every reader in this class checks for null
            // first and returns 0, "" or false.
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

    private boolean handleBrightnessTouch(MotionEvent event) {
        // Brightness sliding only runs while armed by a DOWN in the top band, outside turn mode 0,
        // and only while firstChapterIndex does not exceed bottomGap.
        if (!brightnessActive || firstChapterIndex > bottomGap || settings.getTurnMode() == 0) {
            return false;
        }

        int action = event.getAction();
        // (action & 255) == 1 is ACTION_UP; an UP with no brightness change ends the gesture and
        // consumes it.
        if ((action & 255) == 1 && !brightnessChanged) {
            if (settings.getTurnMode() == 0) {
                return handleSingleTap(event);
            }
            brightnessActive = false;
            return true;
        }

        action = event.getAction() & 255;
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
            brightnessActive = false;
            return true;
        }

        if (action == MotionEvent.ACTION_MOVE && !brightnessChanged) {
            int current = settings.getBrightness();
            // A move past one eighth of firstChapterIndex left or right of the DOWN point changes
            // brightness by 50, clamped to 20..255; e.g. 200 + 50 gives 250, 240 + 50 is held at
            // 255.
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
            // Window brightness takes a 0..1 fraction, so the 0..255 setting is divided by 255;
            // 128 gives about 0.5.
            params.screenBrightness = (float) current / 255;
            ((Activity) context).getWindow().setAttributes(params);
            // brightnessChanged allows one step per gesture; later MOVE events skip the change
            // until the next DOWN resets it.
            brightnessChanged = true;
            if (uiHandler != null) {
                uiHandler.sendMessage(uiHandler.obtainMessage(100015, event));
            }
        }

        return true;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // handleDown runs first for every event; its result is what this method returns, and UP
        // and CANCEL then also refresh pages and forward to ViewPage paragraphs unless the touch
        // lies in the middle zone.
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
                // Mode 1 forwards to the paragraphs of slots 2 and 3, the current and next page,
                // since both can be on screen during a turn.
                PageLayout page2 = pageCache.get(2);
                if (page2 != null) {
                    pars.addAll(page2.getParagraphs());
                }

                PageLayout nexPage2 = pageCache.get(3);
                if (nexPage2 != null) {
                    pars.addAll(nexPage2.getParagraphs());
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


    private boolean handleDown(MotionEvent event) {
        // Any mode other than MODE_NORMAL, or an empty view, swallows all touches.
        if (emptyView || pageMode != MODE_NORMAL) {
            return true;
        }

        if (!isRollingDone && ReadSettings.getInstance().isBrightnessSlideEnabled()) {
            boolean handleBrightnessTouch = handleBrightnessTouch(event);
            if (handleBrightnessTouch) {
                return true;
            }
        }

        int eventAction = event.getAction() & 255;

        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                touchPoint.x = event.getX();
                touchPoint.y = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (messageState != null && messageState.getCounter() != 0) {
                    // A negative counter is dropped when loading was cancelled before reaching the
                    // end, so no scroll correction is applied.
                    if (isLoadCancelled() && !reachedEnd && messageState.getCounter() < 0) {
                        messageState.setCounter(0);
                    }
                    if (messageState.getCounter() != 0) {
                        scrollOffset2 = scrollOffset2 - messageState.getCounter();
                        // Offsets within one pixel of zero snap to 0, so float residue does not
                        // leave the view slightly off the page top.
                        if (scrollOffset2 < 1 && scrollOffset2 > -1) {
                            scrollOffset2 = 0;
                        }
                        postInvalidate();
                        messageState.setCounter(0);
                    }

                    // -1001 marks no target; any other id swallows the UP, and the message is sent
                    // only if matchesPair passes for the masked id with 5000.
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

        // After a dismissal the whole gesture is swallowed and the flag cleared on UP, so the tap
        // that dismissed does nothing else.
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

            // Set on DOWN so a running scroll stops before a new gesture is read.
            isScrollConsumed = true; // stop scroll
            touchPoint.x = event.getX();
            touchPoint.y = event.getY();

            if (allowFling) {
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


            if (settings.getTurnMode() == 1) {
                if (isPageBlocked()) {
                    // State 0 starts a gesture, 2 is moving and 1 is released, as set on DOWN,
                    // MOVE and UP in this method.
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
                        // Returning false when matchesPair fails drops a DOWN that repeats too
                        // soon.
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
                if (ReadSettings.getInstance().isBrightnessSlideEnabled() && event.getY() < UiUtils.toPixels(60.0F) && firstChapterIndex < bottomGap) {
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


                        if (hasPendingLoad) {

                            // Dragging moves the touch point by the y change since the last event,
                            // clamped by clampY, so the page follows the finger but stays within
                            // range.
                            float rawY = pageAnimator2.getTouchY() + event.getY() - lastY;
                            float clY = clampY(rawY);
                            lastY = event.getY();
                            lastX = event.getX();
                            pageAnimator2.offsetTouch(event.getX(), clY);
                            invalidate();

                        } else {
                            float moveY = event.getY() - startY;
                            float moveX = event.getX() - startX;
                            // A drag counts only after moving more than moveThreshold on either
                            // axis; until then the gesture is still a possible tap.
                            if (Math.abs(moveX) > moveThreshold || Math.abs(moveY) > moveThreshold) {
                                hasPendingLoad = true;
                            }
                        }

                        return true;
                    } else {

                        if (this.settings.isPageAnimationOn()) {
                            if (this.settings.getPageAnimationType() == 0) {
                                // The peel factor is the move slop only while the timer is idle;
                                // otherwise TOUCH_SLOP is used.
                                float mtSlop = infoBarPainter.isTimerIdle()
                                        ? pageAnimator2.getPeelFactor()
                                        : TOUCH_SLOP;
                                if ((Math.abs(downPoint.x - x) > mtSlop
                                        || Math.abs(downPoint.y - y) > mtSlop) && onSwipe(x, y, eventAction)) {
                                    pageAnimator2.setState(2);

                                    // downPoint follows the finger so the next slop test measures
                                    // from this move, not from the DOWN.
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

            if (isInfoBarVisible() && !isSeekPanelShow) {
                BookPosition position = ReadState.getBookPosition();
                if (position != null && position.getCurrent() < position.getTotal()) {
                    if (uiHandler != null) {
                        uiHandler.sendEmptyMessage(100008);
                    }
                    invalidate();
                }
                return false;
            }
            isSeekPanelShow = false;

            if (isLinkPressed) {
                if (!allowFling)
                    isLinkPressed = false;
                return true;
            }

            if (isFlipDisabled) {
                if (!allowFling)
                    isFlipDisabled = false;
                return true;
            }

            if (settings.getTurnMode() == 1) // 滑动
            {
                // 滑动状态
                if (isPageBlocked()) {
                    pageAnimator2.setState(1);

                    // A release within 200 ms and inside moveThreshold on both axes is a tap, so
                    // the flip uses the tap y; otherwise the last drag position.
                    if (hasPendingLoad
                            && System.currentTimeMillis() - downTimeMillis < 200
                            && Math.abs(startY - lastY) < moveThreshold && Math.abs(startX - lastX) < moveThreshold) {
                        flipOffset = event.getY();
                    } else {
                        flipOffset = pageAnimator2.getTouchY();
                    }

                    handleBack(false);
                } else {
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

                handleCancel(event);
            }
        }
        // The gesture detector sees every event that reaches here, and its result is returned when
        // true.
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
        // True for the middle zone: x between a quarter and three quarters of firstChapterIndex
        // and y above four fifths of bottomGap; with the tap zone limited, y must also be below
        // one third of bottomGap.
        return event.getX() > firstChapterIndex / 4 && event.getX() < firstChapterIndex * 3 / 4 && event.getY() < bottomGap * 4 / 5 && (!settings.isTapZoneLimited() || event.getY() > bottomGap / 3 && event.getY() < bottomGap * 4 / 5);
    }

    // 点击页面元素
    private boolean handleTapAt(float pointerX, float pointerY, int eventAction) {
        if (pageCache == null) {
            return false;
        }

        if (settings.getTurnMode() == 1) {
            PageLayout page2 = pageCache.getSlot(2);
            if (page2 != null && page2 != null) {
                return page2.isPressedAt(pointerX, pointerY, eventAction);
            }

            return false;
        }

        // Turns the touch y into a content offset by adding or subtracting it from the scroll
        // offset by its sign, less top padding.
        PagePosition pos = locatePageAtOffset(scrollOffset2 <= 0 ? scrollOffset2 - pointerY + this.getPaddingTop() : scrollOffset2 + pointerY - this.getPaddingTop(), false);

        PageLayout pageLayout = pageCache.get(pos.pageIndex);

        // page offset > max
        if (pos.pageIndex > pageCache.size() || pageLayout == null) {
            return false;
        }

        // An empty page hit after the first page hands the tap to the previous page.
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
        // The direction is kept in turnDirection for later page preparation; the swipe counts only
        // if that direction has content.
        turnDirection = pageAnimator2.decideDirection(x, y, eventAction);

        return hasContent(turnDirection);
    }

}
