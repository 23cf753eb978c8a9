package com.tormelin.bookread.text.textpanel;

import android.graphics.Paint;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Scroller;
import com.tormelin.bookread.book.BookPosition;
import com.tormelin.bookread.common.PageTurner;
import com.tormelin.bookread.html.BookSource;
import com.tormelin.bookread.html.CharsetUtils;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.PositionHistory;
import com.tormelin.bookread.text.readfile.ChapterPage;
import java.io.IOException;
import java.util.LinkedList;
import java.util.NoSuchElementException;

public class TextDraw extends View implements GestureDetector.OnGestureListener {
    private static final int PAGE_CACHE_SIZE = 5;
    /**
     * 最小高速缓存页数
     */
    private final static int MIN_CACHED_PAGES = 0;
    private final static int ANIMATION_DURATION = 5000;

    public static int FLIP_PREV_STATE = 1;

    public static int FLIP_NEXT_STATE = 2;

    public static int FLIP_DONE_STATE = 3;
    private int textSize;//文字大小
    private int lineSpacing;

    public static int DEFAULT_LOAD_MODE = 1;
    private PageTurner pageAnimator2;
    private volatile PageLayout adjacentTurnPage;
    private boolean hasPendingLoad;
    private boolean keyWorkRequest;
    private boolean reachedEnd;

    private String bookPath;
    private String altBookPath;

    private final byte[] chapterLock = new byte[0];
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int currentPageIndex = 0;
    private float scrollOffset = 0.0f;

    private BookSource bookReader = null;
    private int firstChapterIndex = -1;
    private int bottomGap = -1;
    private boolean needsRedraw = true;
    private Handler drawFinishHandler = null;
    private Handler uiHandler = null;
    private int contentHeight = -1;

    private PageList<PageLayout> pageCache = new PageList<>(PAGE_CACHE_SIZE);
    private BaseTypesetter bookInfo = null;
    private boolean atFirstPage = false;
    private String chapterName2 = null;
    private volatile boolean isLayouting = false;

    private boolean actionEnabled = true;
    private boolean heShown = false;

    private boolean isLocked = false;
    private boolean isFlinging2 = false;
    private boolean autoScroll = false;
    private boolean autoPage = false;
    private boolean allowFling = true;
    private boolean flipAnimating = false;
    private BookSource altReader = null;
    private BookPosition bookData = null;
    private PositionHistory pageAnimator = new PositionHistory();
    private boolean isEdgeReached = false;
    private boolean headLocked = false;
    private int pageMode = MODE_NORMAL;
    private float flipOffset;
    private ReadSettings settings;
    private Scroller scroller;
    private Scroller flipScroller;

    private String bookFilePath;

    public class TouchLink {

        public boolean enabled = false;

        public float offset = 0.0f;

        public String label;

        public TouchLink(boolean flag, float arg2, String newLabel) {
            this.enabled = flag;
            this.offset = arg2;
            this.label = newLabel;
        }
    }

    /**
     * Mode 0 looks through all cache slots and the other modes look through slots 0 to 4. Text
     * longer than 20 characters is preferred, with any non-empty text as fallback. The break ends
     * only the inner loop, so a later page can overwrite the result. Returns null when no text is
     * found.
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
                        // A backward flip counts as done once x passes a third of the final X, and
                        // the loading view is hidden at that point.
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
                        // Reaching both final coordinates ends the animation even when the
                        // scroller has not yet reported that it is finished.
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
            // While blocked, the flip finishes its backward step at two thirds of the final Y.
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
        new Thread() {
            @Override
            public void run() {
                // The flag is checked before the lock is taken, so a second request made during
                // layout is dropped instead of queued.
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
        if (isLoadCancelled())  return;
        if (pageCache == null) {
            return;
        }
        LinkedList<ChapterPage> adjacentPages = new LinkedList<>();
        // The running top starts one line spacing above zero, so the first row placed adds spacing
        // only between rows, not above the first.
        float nextCtnTop = -lineSpacing,nextCtnBtn;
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
        long loadPos = firstBlock.getEndOffset();
        // A first paragraph at offset 0 with no rows means the page already begins the file, so
        // there is nothing before it to load.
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
        // When leading space is trimmed and the first paragraph is not loaded, one more row is
        // counted and two rows must stay before the first paragraph can be dropped; otherwise one
        // row is enough.
        if (settings.isTrimLeadingSpace() && !firstBlock.isLoaded() && tpIncome.getContentTop() < 0.1) {
            ++selRow;
            rowThreshold = 2;
        } else {
            rowThreshold = 1;
        }

        // The split first paragraph is copied and its selection set to its full line count, so the
        // earlier page ends where the current page starts.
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
        // Bottom of the rows gathered so far, with each row as tall as textSize + lineSpacing. For
        // example textSize 40, lineSpacing 10 and 3 rows with top 5 give 3 * 50 + 5 = 155.
        nextCtnBtn = ((textSize + lineSpacing) * selRow + nextCtnTop);
        int alter = 0;
        boolean isAlter = false;
        // Paragraphs are read backwards from loadPos for as long as one more row plus paragraph
        // spacing still fits in contentHeight, and stop early when loading is cancelled.
        while ((nextCtnBtn + textSize + lineSpacing + paragraghSpacing) <= contentHeight && !isLoadCancelled()) {
            if (loadPos == 0) {
                break;
            }
            try {
                bookReader.seek(loadPos, true);
                bookReader.flush();
                // Flushing repeats until the reader's start offset falls below loadPos, so the
                // paragraph read next is the one that ends before the current one.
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
                    // Two separators in a row count as zero rows, so back-to-back separators take
                    // up no height.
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
                    // A non-zero value from getOffsetIn replaces the plain row count; only the
                    // difference is added to the row total and the height, and the page is marked
                    // altered.
                    alter = chapterPage.getOffsetIn(textSize, bookReader.getPath());
                    if (alter != 0){
                        int extraRows = alter - loadCount;
                        selRow += extraRows;
                        nextCtnBtn += (float) (extraRows * (textSize + lineSpacing));
                        isAlter = true;
                    }


                    // Paragraphs are added at the head because they are read in reverse, which
                    // keeps the list in reading order.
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

        // No rows and offset 0 means nothing lies before the current page, so the page just taken
        // is released.
        if (selRow == 0 && loadPos == 0) {
            if (nextPage != null) {
                nextPage.release();
            }
            return;
        }

        // By default layout starts one text size down, at the first baseline.
        scrollOffset = textSize;
        // An overflow means the oldest paragraph sticks out past the top. A loaded one is dropped
        // whole when enough rows remain. Otherwise its first visible line is the overflow divided
        // by the row height, rounded up. For example an overflow of 120 with rows of 50 starts at
        // line 3.
        if (nextCtnBtn > contentHeight) {
            if (!adjacentPages.isEmpty()) {
                ChapterPage ctp = adjacentPages.getFirst();
                if (ctp != null) {
                    if (ctp.isLoaded()) {
                        int rows = selRow - alter;
                        if (rows >= rowThreshold) {
                            adjacentPages.removeFirst();
                            loadPos = adjacentPages.getFirst().getEndOffset();
                            // Once the oldest paragraph is dropped, the rest are pushed down so
                            // their last row lines up with the bottom. For example 40 + 800 - 10 *
                            // 50 = 340.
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
            // Paragraphs whose start falls below the page bottom are thrown away without layout.
            if (scrollOffset > contentHeight) {
                adjacentPages.remove();
                continue;
            }
            scrollOffset = nextPage.layoutParagraph(adjacentPages.getFirst(),
                    scrollOffset, paint, true);
            nextPage.addParagraph(adjacentPages.getFirst());
            adjacentPages.remove();
        }
        // The new page goes into slot currentPageIndexTmp - 1 under the BaseTypesetter class lock.
        // An empty page is released and never stored.
        synchronized (BaseTypesetter.class) {
            if (pageCache != null) {
                if (nextPage.getParagraphs().size() > 0) {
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
        // page is laid out again from the beginning and marked as the first page.
        if (loadPos == 0 && (tmp == null || tmp.getLineTotal() == 0)) {
            nextPage.clearContent();
            loadInitialPage(nextPage);
            atFirstPage = true;
            isLayouting = false;
        } else {
            atFirstPage = false;
        }
    }

    private boolean isLoadCancelled() {
        try {
            // Loading counts as cancelled only when the first page has been reached and either
            // page mode is 0 or the reader reports its end. A failed end check counts as not
            // cancelled.
            return atFirstPage && (settings.getPageMode() == 0 || ((CharsetUtils)bookReader).isEndReached());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void loadNextPagesSync(final int currentPageIndexTmp) {
        if (isLayouting) {
            return;
        }
        isLayouting = true;
        loadNextPages(currentPageIndexTmp);
        isLayouting = false;
    }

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
     * Lays out the page from file offset 0 until its height reaches contentHeight. It returns true
     * only when the reader runs out of paragraphs, and false on a full page or on error. On error
     * the page is released.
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
                        // On end of text, the page is released only when the reader's remaining
                        // count differs from its position.
                        if (orPage != null && bookReader.getRemaining() != bookReader.getPosition()) {
                            orPage.release();
                            orPage = null;
                        }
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
     * Builds the page after slot currentPageIndexTmp from altReader and stores it at slot + 1. It
     * does nothing once the end has been reached or when the slot is empty.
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
                // The layout restarts at file start only when the reader is at offset 0 and within
                // the first two pages.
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
                        // With leading space trimmed and the paragraph not loaded, the split point
                        // moves one line back, or to the last line when the count is 0.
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
        // Stays false when the carried-over paragraph already filled the page, and then no new
        // paragraphs are read.
        while (flag) {
            try {
                tmpChapterPage = ChapterPage.createSafe(altReader, bookInfo,
                        settings, altReader.getPath(), bookFilePath, selectMode, -1, getContext());
                if (tmpChapterPage != null) {
                    if (tmpChapterPage.getLength() != 0) {
                        selectMode = tmpChapterPage.getSelectMode();
                    }
                }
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
                // An empty page is still stored when the carried-over paragraph filled it, so the
                // slot is not left unset.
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

            // dx is the line where the continued paragraph resumes. It stays -1 when nothing
            // carries over, and then the next paragraph is read fresh.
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
            // The reader is moved back to the start of the carried paragraph so that later reads
            // follow on from it.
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
                // The copied paragraph is used only on the first pass; every later pass reads a
                // new paragraph.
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

}
