package com.tormelin.bookread.text.textpanel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Scroller;
import com.tormelin.bookread.book.BookPosition;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.common.PageTurnHelper;
import com.tormelin.bookread.common.PageTurner;
import com.tormelin.bookread.common.StatusBarHelper;
import com.tormelin.bookread.html.BookSource;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.setting.color.FontManager;
import com.tormelin.bookread.text.PositionHistory;
import com.tormelin.bookread.text.ReadBackgroundManager;
import com.tormelin.bookread.text.localviewcache.SerPageDrawHelper;
import com.tormelin.bookread.text.readfile.ChapterPage;
import com.tormelin.bookread.text.readfile.DropCapParagraph;
import com.tormelin.bookread.util.UiUtils;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 阅读内容打印控件
 */
public class TextDraw extends View implements GestureDetector.OnGestureListener
{
    public static final int PAGE_LOOKAHEAD = 2;
    private static final boolean DEBUG_DRAW = false;
    private static final int SCROLL_NONE = 0;
    private static final int PAGE_CACHE_SIZE = 5;
    private static final int ANIMATION_DURATION = 5000;
    public static int bottomGap2 = PageInfoPainter.getReadDetailHeight();

    public static int FLIP_PREV_STATE = 1;
    public static int FLIP_NEXT_STATE = 2;
    public static int FLIP_DONE_STATE = 3;
    public static ReentrantLock pageLock = new ReentrantLock();

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int textSize;
    private int lineSpacing;
    private int currentPageIndex = 0;
    private BookSource bookReader = null;
    private float scrollOffset2 = 0;
    private int firstChapterIndex = -1;
    private int bottomGap = -1;
    private boolean reachedEnd;
    private boolean needsRedraw = true;
    private Handler drawFinishHandler = null;
    private Handler uiHandler = null;
    private int contentHeight = -1;
    private PageList<PageLayout> pageCache = new PageList<PageLayout>(PAGE_CACHE_SIZE);
    private BaseTypesetter bookInfo = null;
    private boolean atFirstPage = false;
    private boolean needsRedraw2 = false;
    private String chapterName2 = null;
    private volatile boolean isLayouting = false;
    private boolean atChapterStart = false;
    private int charCount = 0;
    private boolean isFlinging2 = false;
    private Context context = null;
    private boolean allowFling = true;
    private boolean layoutRequested = false;
    private boolean resetRequested = false;
    private boolean flagE = false;
    private BookSource altReader = null;
    private BookPosition bookPosition = null;
    private PositionHistory positionHistory = new PositionHistory();
    private PointF touchPoint = new PointF();
    private int firstVisibleIndex = -1;
    private int secondVisibleIndex = -1;
    private boolean headLocked = false;
    private int pageMode = TextDraw.defaultPageMode;
    private int viewWidth = -1;
    private int viewHeight = -1;
    private boolean cacheViewActive = false;
    private ArrayList<SerPageDrawHelper> cacheViewPages;
    private Bitmap turnBitmap;
    Handler uiHandler2;
    private ReadSettings settings;
    private Scroller flipScroller;
    private int openType;
    private String bookName;
    private String bookFilePath;

    private PageTurner pageAnimator2;
    private SelectionMagnifier infoBarPainter;

    private volatile PageLayout curPage;
    private volatile PageLayout adjacentTurnPage;
    private boolean isDragging;
    private boolean hasPendingLoad;
    private int turnDirection;

    public class TouchLink
    {
        public boolean enabled = false;
        public float offset = 0;
        public String label;

        public TouchLink(boolean enabled, float offset, String label)
        {
            this.enabled = enabled;
            this.offset = offset;
            this.label = label;
        }
    }

    public class PagePosition
    {
        public int pageIndex = 0;
        public float offset = 0;
    }

    /**
     * Title scale is 1.2 unless 1.2 times (font size + 12) exceeds 30; then the title is capped at
     * 30 sp relative to textSize. For example, scaledDensity 2 and textSize 60 give 60 / 60 = 1.0.
     */
    private float getTitleTextScale()
    {
        double fontSize = settings.getFontSize() + 12;
        if (fontSize * 1.2 > 30)
        {
            float scaledDensity = getContext().getResources().getDisplayMetrics().scaledDensity;
            // textSize is computed lazily here and falls back to 10 px so the division never
            // divides by zero.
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
     * Finds the paragraph under a touch at y and reports its link state, offset and label. Scroll
     * mode (read mode 0) searches the scrolled page stack; page mode searches only the current
     * page, measured from below the top padding.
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
            // An empty page other than the first falls back to the page before it.
            if (layout.getParagraphs().size() == 0 && pos.pageIndex != 0) {
                layout = pageCache.get(pos.pageIndex - 1);
            }
            // The paragraph index is clamped to the page's paragraph range.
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
     * Fills curPage and adjacentTurnPage from the fixed cache slots: slot 2 is the current page,
     * slot 1 the previous page (turnDirection 1) and slot 3 the next page (turnDirection 2). It
     * returns at once if another caller holds pageLock.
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

    private void refreshLayout()
    {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        ReadHeaderPainter.getInstance().setScreenHeight(viewHeight);
        Rect pdg = PageTurnHelper.getBoxPadding();
        // bottomGap is the text area height: the view height, or the screen height before
        // measuring, minus the info bar, top padding, bottom margin and battery bar.
        bottomGap = (viewHeight == -1 ? dm.heightPixels : viewHeight) - bottomGap2 - getPaddingTop() - TextPanelInsets.marginBottom;
        bottomGap -= getBatteryBarHeight();
        if(settings.getReadMode()==0){
            this.firstChapterIndex = (viewWidth == -1 ? dm.widthPixels : viewWidth);
            // Scroll mode keeps a 2 px margin below the content; page mode uses the full
            // bottomGap.
            contentHeight = bottomGap - 2;
            if (bookInfo != null)
            {
                bookInfo.setup(paint, firstChapterIndex, settings.getLayoutStyle());

            }
            else
                bookInfo = TypesetterFactory.createTypesetter(paint, firstChapterIndex, settings.getLayoutStyle());
        }else{
            // In page mode the line width subtracts the left box padding, and the right padding as
            // well when useRightPadding is set.
            if(settings.useRightPadding()){
                this.firstChapterIndex = (viewWidth == -1 ? dm.widthPixels : viewWidth) - pdg.left - pdg.right;
            }else {
                this.firstChapterIndex = (viewWidth == -1 ? dm.widthPixels : viewWidth) - pdg.left;
            }
            contentHeight = bottomGap;
            if (bookInfo != null)
                bookInfo.setup(paint, firstChapterIndex, settings.getLayoutStyle());
            else
                bookInfo = TypesetterFactory.createTypesetter(paint, firstChapterIndex, settings.getLayoutStyle());
        }
        ReadHeaderPainter.getInstance().setTitleLineMax(getMaxLinesPerPage());
        updateStateBarRect();
        updatePaddingTopBarRect();


    }

    private void refreshScrollPages()
    {
        if (pageCache == null)
            return;

        if(ReadSettings.getInstance().getReadMode()==0&&!isAutoScrolling()){
            drawScrollPages(null, true);
        }

    }

    public void updatePaints()
    {
        paint.setTextSize(textSize);
        paint.setSubpixelText(true);
        paint.setStrokeWidth(1);
        paint.setColor(settings.getTextColor());
        paint.setTypeface(FontManager.loadTypeface(settings.getFontName()));

        // The header paint is a copy, so its text size change leaves the body paint unchanged.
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
        // flagB marks an active page flip with both pages prepared, which can be drawn even when
        // the cache or reader is missing.
        if ((pageMode == FLIP_PREV_STATE || pageMode == FLIP_NEXT_STATE) && (curPage != null) && (adjacentTurnPage != null))
        {
            flagB = true;
        }
        if (!flagB && !cacheViewActive && (pageCache == null || bookReader == null))
            return;
        if (bottomGap == -1 || bookInfo == null)
            refreshLayout();

        // While no page is laid out and the end is not reached, onDraw polls every 100 ms while a
        // layout is running, or else starts one.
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

        // Drawing holds the same lock as page recycling in loadNextPage.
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

        // needsRedraw is set again after every draw. The drawFinishHandler message is sent once
        // per needsRedraw2 request, and never while flinging.
        needsRedraw = true;
        if (needsRedraw2 && !isFlinging2 && drawFinishHandler != null)
        {
            drawFinishHandler.sendEmptyMessageDelayed(0, 50);
            needsRedraw2 = false;
        }
    }

    /**
     * The cached page helpers are drawn once each, then cleared and dropped.
     */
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

    private void updateStateBarRect(){
        int barHeight = getBatteryBarHeight();
        // The status bar rect is not rebuilt until the view has a measured size, so it stays null
        // until then.
        if(viewWidth <=0||viewHeight <=0){
            return;
        }
        stateBarRect = new Rect(0,viewHeight-bottomGap2-TextPanelInsets.marginBottom-barHeight,viewWidth,
                viewHeight-barHeight);
    }

    private void updatePaddingTopBarRect(){
        DisplayMetrics dm = getResources().getDisplayMetrics();
        paddingTopBarRect = new Rect(0,0,dm.widthPixels
                ,TextPanelInsets.marginTop);
    }

    private void drawBackground(Canvas canvas) {
        drawScrollPages(canvas,false);
    }


    private void drawScrollPages(Canvas canvas,boolean isHeader){
        // Pages count as visible while their top lies within twice the full page height below the
        // viewport top; e.g. bottomGap 1000 and bottomGap2 60 give a band of 0 to 2120 px.
        int offset = (bottomGap+bottomGap2)*2;
        firstVisibleIndex = -1;
        secondVisibleIndex = -1;
        int i = 0;
        float pageTop = 0;
        float visibleHeight = 0;
        // Walks the cached pages top to bottom in scroll mode, drawing each visible one and
        // recording the first two visible cache indices.
        while(i<PAGE_CACHE_SIZE){
            PageLayout toDraw = pageCache.get(i);
            if(toDraw==null){
                // A null slot ends the drawable run; later non-null pages still get their
                // visibility updated so that they stay consistent.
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
            float pageHeight = toDraw.getHeight(textSize);
            float nextTop = pageHeight + pageTop;
            // A page is drawn only when its bottom edge is still below the viewport top, that is
            // when scrollOffset2 + pageTop + pageHeight > 0.
            if(scrollOffset2 > -nextTop){
                if(!isHeader){
                    toDraw.draw(canvas,scrollOffset2+pageTop+TextPanelInsets.marginTop,paint);
                }
                if(scrollOffset2+pageTop< 0||scrollOffset2+pageTop>offset){
                    toDraw.setVisible(false);
                }else{
                    toDraw.setVisible(true);
                }

                // A page cut off at the top adds only its remaining height; e.g. height 800 at
                // relative top -300 adds 500.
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
            // Keeps walking the cache until the summed visible height covers bottomGap; the 0.01
            // tolerance absorbs float rounding.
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

    private void drawAdjacentPage(Canvas canvas) {
        Rect rect = PageTurnHelper.getBoxPadding();
        try {
            try {
                pageAnimator2.setPaint(paint);
                canvas.translate(0, rect.top);

                // If a page is not ready, adjacentTurnPage falls back to the cached previous or
                // next page before drawing.
                if (curPage != null && !curPage.isReady()) {
                    adjacentTurnPage = pageCache.peek(1);
                } else if (adjacentTurnPage != null && !adjacentTurnPage.isReady()) {
                    adjacentTurnPage = pageCache.peek(3);
                }

                if (curPage != null) {
                    drawPage(adjacentTurnPage, canvas, PageTurnHelper.getBoxPadding());
                    drawPage(curPage, canvas, PageTurnHelper.getBoxPadding());
                    pageAnimator2.drawBitmapTurn(turnBitmap, canvas, curPage, adjacentTurnPage, turnDirection);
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

    private void drawCoverPages(Canvas canvas) {
        Rect rect = PageTurnHelper.getBoxPadding();
        if (settings.isPageTurnAnimated())
            if (settings.getPageTurnStyle() == 0) {
                // The turn animation is drawn during a flip state, or while flinging or dragging
                // with a pending load and canTurnPage() allows it; otherwise only the static
                // current page is shown.
                if ((pageMode == FLIP_PREV_STATE
                        || pageMode == FLIP_NEXT_STATE)
                        || (isFlinging2|| isDragging && hasPendingLoad) && canTurnPage()) {
                    try {
                        pageAnimator2.setPaint(paint);
                        pageAnimator2.drawTurn(canvas, curPage, adjacentTurnPage, turnDirection);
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
                            pageAnimator2.drawTurnReverse(canvas, curPage, adjacentTurnPage, turnDirection);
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
            // With animation off, nothing is drawn when slot 2 is empty.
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

    private void drawPage(PageLayout page, Canvas canvas, Rect rect) {
        page.draw(canvas, PageTurnHelper.subtractShadowInset(rect.left), rect.top, paint);
    }

    public PageLayout getCurrentPage() {
        return pageCache.peek(2);
    }

    public ArrayList<PageLayout> getCurrentPages(){
        ArrayList<PageLayout> current = new ArrayList<>();
        for(int i=0;i<PAGE_CACHE_SIZE;i++){
            PageLayout page = pageCache.get(i);
            // A touch X of -100 marks a page that is excluded from the returned list.
            if(page!=null&&page.getTouchX()!=-100){
                current.add(page);
            }
        }
        return current;
    }

    private boolean isNoPagesLoaded()
    {
        PageLayout page = pageCache.peek(2);
        // Scroll mode counts as empty when the cache holds no pages; page mode counts as empty
        // when slot 2 has no paragraphs.
        return (settings.getReadMode() == 0 && pageCache.size() == 0)
                || (settings.getReadMode() == 1 && (page == null || page.getParagraphs() == null || page.getParagraphs().size() <= 0));
    }

    /**
     * Lays out up to pageCount pages on a background thread. The check and set of isLayouting are
     * not atomic, so two calls started together can both run; the lock on loadNextPage still makes
     * them lay out pages one at a time.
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
                    // After the first preloaded page the read position is no longer at a chapter
                    // start.
                    atChapterStart = false;
                }
                isLayouting = false;
                TextDraw.this.postInvalidate();
                if (handler != null)
                    handler.sendEmptyMessage(1);
            }
        }.start();
    }

    private final int getPageHeight()
    {
        int topPadding;
        if(settings.getReadMode()==1){
            topPadding = 0;
        }else{
            topPadding = getPaddingTop();
        }
        // When not full screen, the page height also includes the estimated status bar height,
        // which requires context to be an Activity.
        if(!settings.isFullScreen()){
            return bottomGap + bottomGap2 + topPadding + TextPanelInsets.marginBottom+StatusBarHelper.estimateStatusBarHeightByDensity((Activity)context);
        }else{
            return bottomGap + bottomGap2 + topPadding + TextPanelInsets.marginBottom;
        }

    }

    /**
     * Lays out the page that follows the last cached page and appends it to the cache. It returns
     * null when the end is already reached, when the last page has no paragraphs, or on any
     * exception; a freshly acquired page is recycled on failure.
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
            // Once PAGE_CACHE_SIZE pages are cached, the page object is recycled instead of
            // allocated, so the cache never grows past that size.
            if (pageCache.size() >= PAGE_CACHE_SIZE)
            {
                // the cache is full: reuse its oldest page
                synchronized (BaseTypesetter.class)
                {
                    newPage = pageCache.removeFirst();
                    newPage.setVisible(false);
                    newPage.atBoundary = false;
                    newPage.setMaxHeight(contentHeight);
                    // Dropping the oldest page shifts the remaining pages up by its height, so
                    // scrollOffset2 grows by the same amount to keep the visible content in place.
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

                // The reader switches to altReader only when the last page sits at a boundary,
                // flagE is set and headLocked is false; message 111 tells the UI about the switch.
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
                // A split offset other than -1 means the last paragraph was cut, so a copy of it
                // starting at the split point opens the new page.
                if (lastChapter.getSplitOffset() != -1)
                {
                    // continue the paragraph that did not fit on the previous page
                    overflowChapter = ChapterPage.copyChapter(lastChapter);
                    overflowChapter.setStartOffset(lastChapter.getSplitOffset());
                }
                else
                    overflowChapter = null;

                // Moves the reader to the end of the last page so that new paragraphs continue
                // from there.
                bookReader.seek(lastChapter.getEndPosition(), true);
            }
            else if (currentPageIndex != 0)
            {
                overflowChapter = ChapterPage.createSafe(bookReader, bookInfo, this.settings, bookReader.getSourceInfo(), this.bookFilePath, 0, -1L, getContext());
                if (overflowChapter != null)
                    overflowChapter.setPageIndex(currentPageIndex);
            }
            else
                overflowChapter = null;
            // Records where the page starts before any paragraph is laid out into it.
            newPage.setStartOffset(bookReader.getPosition());
        }
        catch (Exception ex)
        {
            if(isNewPage && newPage != null)
                newPage.recycle();
            Logger.error(ex);
            return null;
        }
        try
        {
            // Layout height starts at one text line, and each paragraph adds to it.
            float localClipHeight = textSize;
            boolean isFirst = true;
            while (true)
            {
                // The carried-over paragraph is used only on the first pass; every later pass
                // reads a new paragraph from the reader.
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
                localClipHeight = newPage.layoutParagraph(overflowChapter, localClipHeight, paint);
                newPage.addParagraph(overflowChapter);
                // The page is full once the laid-out height reaches contentHeight minus 2; only
                // then is it cached and returned.
                if (localClipHeight >= contentHeight - 2)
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
                newPage.setLastPage(true);
                if (newPage.getParagraphs().size() > 0)
                    pageCache.add(newPage);
                isLayouting = false;
                uiHandler2.sendEmptyMessage(1);
                Log.e("headEndProcess", "pageBitmap no data");

                // Message 11 is sent only while headLocked is false.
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

    private void hideLoading()
    {
        if (uiHandler != null)
        {
            uiHandler.removeMessages(11);
            uiHandler.removeMessages(112);
            uiHandler.sendEmptyMessage(1);
        }
    }

    private void notifyPageError(){
        if (uiHandler != null)
        {
            uiHandler.removeMessages(11);
            uiHandler.removeMessages(112);
            uiHandler.sendEmptyMessage(10);
        }
    }
}
