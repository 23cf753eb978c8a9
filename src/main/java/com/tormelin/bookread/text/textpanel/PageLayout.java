/*
 * Holds the items of one page of book text, stacks them vertically, and maps screen y coordinates
 * back to items, lines and text offsets. Items are measured one at a time through layoutParagraph,
 * which advances a running y and records contentTop, contentBottom and lastLineEnd; layoutAll
 * measures the stored list again from firstLineY. Drawing goes through a TextPageCache, which is
 * also given every PageElement item as a decoration, and each draw first points every item's panel
 * back at this layout. reset, clearContent and release empty the object to different depths, and
 * the pool calls reset before it keeps an instance for reuse.
 */
package com.tormelin.bookread.text.textpanel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.tormelin.bookread.book.BookPosition;
import com.tormelin.bookread.common.PageTurnHelper;
import com.tormelin.bookread.cache.BitmapPool;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.readfile.AuthorNoteBlock;
import com.tormelin.bookread.text.readfile.BaseTextElement;
import com.tormelin.bookread.text.readfile.BitmapPageElement;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.ChapterPage;
import com.tormelin.bookread.text.readfile.ChapterTitleBlock;
import com.tormelin.bookread.text.readfile.PageElement;
import com.tormelin.bookread.text.readfile.PayChapterPage;
import com.tormelin.bookread.text.readfile.ReloadElement;
import com.tormelin.bookread.text.readfile.ScorePage;
import com.tormelin.bookread.text.readfile.TouchHandler;
import com.tormelin.bookread.text.readfile.TxtParagraph;

import java.util.LinkedList;

/**
 * As a PageDrawListener it clears the cache's drawn state when a draw starts; onDrawEnd does
 * nothing.
 */
public class PageLayout implements PageDrawListener {
    public static final float MIN_RATIO = 0.1F;
    private boolean loaded;
    private LinkedList<ChapterPage> paragraphs = new LinkedList<ChapterPage>();
    /**
     * Float.MIN_VALUE is the smallest positive float, not a negative number; reset sets it back to
     * this value.
     */
    private float lastHeight = Float.MIN_VALUE;
    private int viewHeight = 0;
    private int viewWidth = 0; // 布局宽度

    /**
     * Items measured past this y do not move contentBottom once they are ready, and the touch
     * lookups pull any y below it back to half a line above it.
     */
    private int bottomLimit = 0;
    /**
     * Set from the first laid-out item as its start y minus the text size, which is the top of
     * that first line.
     */
    private float contentTop = 0;
    private float contentBottom = 0;

    private long startId = 0;
    /**
     * Distance from contentTop to the top of the last line that fit, contentBottom - contentTop -
     * textSize; setContentLimit overwrites it with the limit.
     */
    private float lastLineEnd = 0;

    /**
     * selectTop and selectBottom bound the band isSelected tests with strict comparisons, so equal
     * values select nothing.
     */
    public float selectTop;
    public float selectBottom;

    /**
     * The y at which the first item was laid out, including the page-mode top margin; layoutAll
     * starts again from here.
     */
    private float firstLineY = 0;

    /**
     * True until the first layoutParagraph call; reset and setFirstLayout make the next call
     * record firstLineY again.
     */
    private boolean firstLayout = true;
    private boolean paging = false;
    private TextPageCache layoutHelper;

    private boolean chapterEnd = false;
    private boolean hasTitle = false;

    public boolean selected = false;

    /**
     * Static, so every instance shares it: setup adds it to the stored width, and reset on any
     * instance sets it to zero for all of them.
     */
    private static int pageOffset;

    /**
     * Starts at -100 and returns to it on reset; the first drawPage overload stores its offsetY
     * here.
     */
    private float touchX = -100;

    public boolean selectable = false;
    /**
     * Used only with selectable: updateSelectionTop moves both selection bounds to this y.
     */
    public float selectLimit = 0;

    public float getTouchX() {
        return touchX;
    }

    public PageLayout(int viewWidth, int viewHeight,
            int bottomLimit, boolean paging) {
        // The constructor is setup; calling setup again later keeps the existing list and cache.
        setup(viewWidth, viewHeight, bottomLimit, paging);
    }

    public int getUsableHeight() {
        // In page-turn mode 1 the box padding is taken off; for example viewHeight 1000 with top
        // 40 and bottom 60 gives 900.
        if (ReadSettings.getInstance().getPageTurnMode() == 1) {
            Rect padding = PageTurnHelper.getBoxPadding();
            return viewHeight - padding.top - padding.bottom;
        }
        return viewHeight;
    }

    public float getLastHeight() {
        return lastHeight;
    }

    public void setLastHeight(float lastHeight) {
        this.lastHeight = lastHeight;
    }

    public static int getPageOffset() {
        return pageOffset;
    }

    public void setup(int viewWidth, int viewHeight,
            int bottomLimit, boolean paging) {
        if (paragraphs == null)
            paragraphs = new LinkedList<ChapterPage>();
        // The cache is created and prepared only once, with the width and height as passed in,
        // before pageOffset or padding are added; later setup calls do not prepare it again.
        if (layoutHelper == null) {
            layoutHelper = new TextPageCache();
            layoutHelper.prepare(viewWidth, viewHeight);
        }
        contentTop = 0;
        hasTitle = false;
        // This changes the parameter only; the adjusted width is what gets stored below.
        viewWidth += pageOffset;
        {
            // 处理padding
            Rect padding = PageTurnHelper.getBoxPadding();
            if (ReadSettings.getInstance().getPageTurnMode() == 1 &&
                    ReadSettings.getInstance().isExpandScrollWidth()) {
                viewWidth += padding.left + padding.right;
            }

            int freeHeight = BitmapPool.getInstance().getFreeHeight();
            this.bottomLimit = bottomLimit;
            // The stored height comes from bottomLimit or the pool's free height, never from the
            // viewHeight parameter: bottomLimit wins when they differ by 20 or more. With a limit
            // of 1200, a free height of 1180 gives 1200 and 1190 gives 1190.
            this.viewHeight = Math.abs(freeHeight - bottomLimit) >= 20 ? bottomLimit : freeHeight;
            this.viewWidth = viewWidth;

            // this.paging takes the value passed in before it is read here.
            this.paging = paging;
            ReadHeaderPainter.getInstance().setRotate(this.paging);
        }
    }

    public int getViewWidth() {
        return viewWidth;
    }

    /**
     * Appends without measuring; layoutParagraph treats an item as the page's first only while the
     * list is still empty, so an item is measured before it is added here.
     */
    public void addParagraph(ChapterPage page) {
        if (paragraphs == null)
            paragraphs = new LinkedList<ChapterPage>();
        paragraphs.add(page);
        page.setPanel(this);
        // PageElement items are also handed to the cache as decorations, which layoutAll repeats
        // for the whole list.
        if (page instanceof PageElement) {
            PageElement element = (PageElement) page;
            if (layoutHelper != null) {
                layoutHelper.addDecoration(element);
            }
        }
    }

    /**
     * Resets geometry and flags for reuse but keeps the list object and the cache; selectable,
     * selectLimit, visible, keywords, pendingFill and atBoundary keep their values.
     */
    public void reset() {
        lastHeight = Float.MIN_VALUE;
        viewHeight = 0;
        viewWidth = 0;
        bottomLimit = 0;
        contentBottom = 0;
        startId = 0;
        loaded = false;
        lastLineEnd = 0;
        firstLineY = 0;
        firstLayout = true;
        paging = false;
        pageOffset = 0;
        chapterEnd = false;
        selected = false;
        touchX = -100;

        clearContent();
    }

    /**
     * Empties the items and the cache and drops the title flag; contentBottom, firstLineY and the
     * other layout values stay as they were.
     */
    public void clearContent() {
        clearLayoutHelper();

        if (paragraphs != null)
            paragraphs.clear();
        if (layoutHelper != null) {
            layoutHelper.clear();
        }

        hasTitle = false;
        contentTop = 0;
        selectTop = selectBottom = 0;
    }

    public float layoutParagraph(ChapterPage paragraph, float startY,
                                 Paint paint) {
        return layoutParagraph(paragraph, startY, paint, false);
    }

    /**
     * Measures one item from startY and returns the y below it, which may lie past bottomLimit;
     * force and paging go to the item's own measuring.
     */
    public float layoutParagraph(ChapterPage paragraph, float startY,
            Paint paint, boolean force) {
        // The flag is copied before it is cleared so the title check further down still sees that
        // this is the first call.
        boolean firstLayout = this.firstLayout;
        if (firstLayout) {
            if (ReadSettings.getInstance().getPageMode() == 1) {
                // In page mode the first line is pushed down by the top margin, below the page's
                // header (TextDraw.getPaddingTop adds it in scroll mode); firstLineY records the
                // shifted value so that layoutAll() starts from the same point.
                startY += TextPanelInsets.marginTop;
            }
            firstLineY = startY;
            this.firstLayout = false;
        }
        // An empty item stands for the chapter title slot: it marks the page as a title page and
        // gets chapter-name height reserved above it.
        if (paragraph.isEmpty()) {
            hasTitle = true;
        }
        if (paragraphs.size() == 0) {
            // contentTop counts as unset below 1e-8; with startY 120 and a text size of 48 it
            // becomes 72.
            if (contentTop < 1e-08F) {
                contentTop = startY - paint.getTextSize();
            } else if ((ReadSettings.getInstance().getPageTurnMode() == 1) &&
                    (ReadSettings.getInstance().isShowScrollTitle() || ReadSettings
                            .getInstance().isShowScrollHeader()) &&
                    !paragraph.isEmpty() &&
                    contentTop > 0.09F) {
                float previousTop = contentTop;
            }
            // 检测是否需要空出章节标题的位置
            if (paragraph.isEmpty() || firstLayout) {
                if (ReadSettings.getInstance().isShowChapterTitle())
                {
                    // 需要先空出章节标题的位置
                    startY += ReadHeaderPainter.getInstance()
                            .getChapterNameHeight();
                }
            }
        } else if (paragraph.isEmpty()) {
            // A title slot that follows other items always reserves the chapter-name height,
            // whatever isShowChapterTitle returns.
            startY += ReadHeaderPainter.getInstance().getChapterNameHeight();
        }

        // The item moves startY down by its own height and receives this layout, bottomLimit and
        // paging for its line breaking.
        startY = paragraph.measureItemWrapped(this, paint, startY, force,
                bottomLimit, paging);

        if (paragraph.isEmpty()) {
            startY -= ReadSettings.getInstance().getChapterBottomSpace(); // 减去章节底部距离
        } else if (paragraph.getPageCount() == -1) {
            startY += ReadSettings.getInstance().getParagraphSpacing(); // 补上段落间距
        }

        // Title slots never move contentBottom or lastLineEnd.
        if (!paragraph.isEmpty()) {
            if (startY > bottomLimit) {
                // Past bottomLimit, a ready item leaves contentBottom where the last fitting item
                // put it, so lastLineEnd still points at a line on the page; with contentTop 72,
                // contentBottom 1100 and text size 48 it is 980.
                if (paragraph.isReady()) {
                    lastLineEnd = contentBottom - contentTop - paint.getTextSize();
                } else {
                    contentBottom = startY;
                    lastLineEnd = contentBottom - contentTop - paint.getTextSize();
                }
            } else {
                contentBottom = startY;
                lastLineEnd = contentBottom - contentTop - paint.getTextSize();
            }
        }
        return startY;
    }

    /**
     * Unlike layoutParagraph this changes none of contentTop, contentBottom or lastLineEnd; it
     * only measures each stored item again so the items update their own positions.
     */
    public void layoutAll(Paint paint) {
        if (paragraphs == null || paragraphs.size() == 0)
            return;
        if (layoutHelper != null) {
            for (ChapterPage p : paragraphs) {
                if (p instanceof PageElement) {
                    PageElement element = (PageElement) p;
                    layoutHelper.addDecoration(element);
                }
            }
            // Drawn marks are cleared so the next draw paints every decoration again.
            layoutHelper.clearDrawn();
        }

        float startY = firstLineY;
        selectBottom = 0;
        selectTop = 0;
        if (ReadSettings.getInstance().getPageMode() == 1 &&
                ReadSettings.getInstance().isShowScrollTitle()) {
            // In page mode with the scroll title shown, the first line moves down by the
            // chapter-name height.
            startY += ReadHeaderPainter.getInstance().getChapterNameHeight();
        }
        if (hasTitle) {
            // With a title, the stored firstLineY and the scroll title offset above are both
            // replaced: layout starts where getTitleTextTop puts a title page's text.
            startY = getTitleTextTop(paint.getTextSize());
        }

        for (int i = 0; i < paragraphs.size(); i++) {
            ChapterPage p = paragraphs.get(i);
            // Title slots are skipped, since the title offset is already in startY.
            if (p.isEmpty()) {
                continue;
            }
            // Of two adjacent separators only the first is measured.
            if (i > 0 && isSeparator(p)) {
                if (isSeparator(paragraphs.get(i - 1))) {
                    continue;
                }
            }
            // Uses measureItem without force, unlike layoutParagraph's measureItemWrapped.
            startY = p.measureItem(this, paint, startY, bottomLimit, paging);
        }

        // Runs after the loop so the selection band is checked against the final contentBottom.
        updateSelectionTop();
    }

    /**
     * The y where a title page's text starts: one text height plus the paragraph height plus the
     * chapter name height, below the top margin in page mode as the first line of any page is
     * (layoutParagraph), where the time, progress and battery are drawn.
     */
    public static float getTitleTextTop(float textSize) {
        // With text size 48, paragraph height 30, chapter-name height 80 and a page-mode margin of
        // 40, text starts at 198.
        return textSize + ReadHeaderPainter.getInstance().getParagraphHeight()
                + ReadHeaderPainter.getInstance().getChapterNameHeight()
                + (ReadSettings.getInstance().getPageMode() == 1 ? TextPanelInsets.marginTop : 0);
    }

    public TextPageCache getLayoutHelper() {
        return layoutHelper;
    }

    /**
     * Draws the cached page; only this overload records offsetY in touchX.
     */
    public final void drawPage(Canvas canvas, float offsetY, Paint paint) {
        notifyParagraphs();
        if (layoutHelper != null) {
            touchX = offsetY;
            layoutHelper.drawCached(canvas, offsetY, paint, hasTitle);
        }
    }

    /**
     * Passes the item list so the cache can draw the items at the given x and y offsets.
     */
    public final void drawPage(Canvas canvas, float offsetY, float offsetX,
            Paint paint) {
        notifyParagraphs();

        if (layoutHelper != null) {
            layoutHelper.drawPage(canvas, offsetY, offsetX, paint, hasTitle, paragraphs);
        }
    }

    /**
     * Same as the overload above but the cache draws with the given bitmap.
     */
    public final void drawPage(Bitmap bitmap, Canvas canvas, float offsetY, float offsetX,
                               Paint paint) {
        notifyParagraphs();

        if (layoutHelper != null) {
            layoutHelper.drawPageWithBitmap(bitmap, canvas, offsetY, offsetX, paint, hasTitle, paragraphs);
        }
    }

    /**
     * Points every item at this layout before a draw, whatever setPanel was last called with.
     */
    private void notifyParagraphs() {
        if (paragraphs == null) {
            return;
        }
        for (ChapterPage p : paragraphs) {
            p.setPanel(this);
        }
    }

    /**
     * Returns the live list; items added to it directly skip the cache registration that
     * addParagraph does.
     */
    public LinkedList<ChapterPage> getParagraphs() {
        if (paragraphs == null) {
            paragraphs = new LinkedList<ChapterPage>();
        }
        return paragraphs;
    }

    /**
     * Gives -1 with no items; otherwise the last item's start offset when its page count is -1,
     * else its position at that page count.
     */
    public long getLastOffset() {
        // getLast() on an empty LinkedList throws NoSuchElementException rather than returning
        // null, so an empty list is checked before it is called.
        if (paragraphs == null || paragraphs.isEmpty() || paragraphs.getLast() == null) {
            return -1;
        }
        ChapterPage last = paragraphs.getLast();
        int count = last.getPageCount();
        if (count == -1) {
            return last.getStartOffset();
        } else {
            return last.getPosition(count);
        }
    }

    public float getContentTop() {
        return contentTop;
    }

    public void setContentTop(float top) {
        contentTop = top;
    }

    public float getContentBottom() {
        return contentBottom;
    }

    public final float getBottomLimit() {
        return bottomLimit;
    }

    public final float getLastLineEnd(float top) {
        return lastLineEnd;
    }

    public void setBottomLimit(int limit) {
        bottomLimit = limit;
    }

    /**
     * Walks down from contentTop plus the chapter-name height, plus the paragraph height on a
     * title page, adding each nonzero item height and one offsetY gap, until an item's end offset
     * equals offset. With y 200, lineOffset 5, line total 2 and line height 50 it returns 350; no
     * match logs and returns 0.
     */
    public float getYForOffset(long offset, int lineOffset, float offsetY,
            float lineHeight) {
        float y = contentTop
                + ReadHeaderPainter.getInstance().getChapterNameHeight();
        if (hasTitle) {
            y += ReadHeaderPainter.getInstance().getParagraphHeight();
        }
        for (int i = 0; i < paragraphs.size(); i++) {
            if (paragraphs.get(i).getEndOffset() == offset) {
                return y + (lineOffset - paragraphs.get(i).getLineTotal())
                        * lineHeight;
            }
            if (paragraphs.get(i).getContentHeight() != 0) {
                y += paragraphs.get(i).getContentHeight() + offsetY;
            }
        }
        Logger.error("no find");
        return 0;
    }

    /**
     * Snaps a y to a line boundary inside the first item whose bottom plus gap reaches top, with y
     * as that item's top.
     */
    public float getOffsetAtY(float top, float offsetY, float lineHeight, float usableTop) {
        float h = contentBottom - contentTop;
        // top is compared with the content height rather than with contentBottom.
        if (top > h) {
            return 0f;
        } else {
            ChapterPage para = null;
            float y = getContentTop();
            if (hasTitle) {
                y += ReadHeaderPainter.getInstance().getParagraphHeight();
            }
            for (int i = 0; i < paragraphs.size(); i++) {
                if (paragraphs.get(i).getContentHeight() != 0) {
                    para = paragraphs.get(i);
                    if (paragraphs.get(i).getContentHeight() + y
                            + offsetY >= top) {
                        break;
                    } else {
                        if (paragraphs.get(i).getContentHeight() != 0) {
                            y += paragraphs.get(i).getContentHeight()
                                    + offsetY;
                        }
                    }
                }
            }
            if (para == null) {
                return 0;
            } else {
                float retY = top - y;
                // The line count is truncated, then rounded up when the remainder passes three
                // quarters of usableTop. With item top 100, line height 50 and usableTop 40: top
                // 260 leaves 10 and gives 250, top 285 leaves 35 and gives 300.
                int position = (int) (retY / lineHeight);

                float yOffset = retY % lineHeight;
                if (yOffset > (usableTop * 3) / 4) {
                    position = position + 1;
                }

                if (position > para.getLength() - 1) {
                    position = para.getLength() - 1;
                }
                // Before the second line the result is the item's top, or its bottom for a
                // BaseTextElement.
                if (position < 1) {
                    return y + (para instanceof BaseTextElement ? para.getContentHeight() : 0);
                } else {
                    return y + position * lineHeight;
                }
            }
        }
    }

    /**
     * The list and cache are dropped only when the list exists. Afterwards getParagraphs makes a
     * new empty list, but drawing does nothing until setup builds a new cache.
     */
    public void release() {
        releaseLayoutHelper();
        if (paragraphs != null) {
            paragraphs.clear();
            paragraphs = null;
            if (layoutHelper != null) {
                layoutHelper.release();
                layoutHelper = null;
            }
        }
        chapterEnd = false;
        hasTitle = false;
        contentTop = 0;
        selectTop = selectBottom = 0;
    }

    private void releaseLayoutHelper() {
        if (layoutHelper != null) {
            layoutHelper.clear();
        }
    }

    /**
     * On title pages only: true above contentTop plus the chapter-name and paragraph heights.
     */
    public boolean isPointInTitle(float y) {
        if (hasTitle) {
            float height = getContentTop()
                    + ReadHeaderPainter.getInstance().getChapterNameHeight();
            height += ReadHeaderPainter.getInstance().getParagraphHeight();

            return y < height;
        } else {
            return false;
        }
    }

    /**
     * Every lookup returns a new instance, and all zeros means nothing was found. As an inner
     * class it holds a reference to its layout.
     */
    public class LinePosition {
        public int offset = 0;
        public float y = 0;
        public int index = 0;
    }

    // 根据屏幕Y坐标查找所在段落和行
    public LinePosition getPosition(float top, float offsetY, float lineHeight) {
        LinePosition targetPos = new LinePosition();

        try {
            fillPosition(top, offsetY, lineHeight, targetPos);
        } catch (Throwable e) {
            Logger.error(e);
            targetPos.offset = 0;
            targetPos.y = 0;
            targetPos.index = 0;
        }
        return targetPos;
    }

    /**
     * Only TxtParagraph items with height that are not title slots are considered: it takes the
     * first whose bottom (getTopY plus height) is at or below top, else the last one above top.
     */
    public void fillPosition(float top, float offsetY, float lineHeight, LinePosition targetPos) {
        if (top > bottomLimit) {
            top = bottomLimit - lineHeight / 2;
        }
        ChapterPage para = null;
        // 位于top之上的最后一个文本段落
        ChapterPage lastParagraph = null;
        for (int i = 0; i < paragraphs.size(); i++) {
            ChapterPage item = paragraphs.get(i);
            if (item.getContentHeight() != 0 && !item.isEmpty()
                    && item instanceof TxtParagraph) {
                if (top <= ((TxtParagraph) item).getTopY() + item.getContentHeight()) {
                    para = item;
                    break;
                }
                lastParagraph = item;
            }
        }
        if (para == null) {
            para = lastParagraph;
        }

        if (para == null) {
            targetPos.offset = 0;
            targetPos.y = 0;
            targetPos.index = 0;
        } else {
            // With getTopY 300, top 430 and line height 50 the line is 2; line total 4 makes it 6,
            // capped by length - 1 when the page count is -1, else by the page count, and y
            // becomes 300 + (6 - 4) * 50 = 400.
            int lineNo = (int) ((top - ((TxtParagraph) para).getTopY()) / lineHeight);
            if (lineNo < 0) {
                lineNo = 0;
            }
            lineNo += para.getLineTotal();
            int offset;
            if (para.getPageCount() == -1) {
                offset = Math.min(lineNo, para.getLength() - 1);
            } else {
                offset = Math.min(lineNo, para.getPageCount());
            }

            float tmpY = ((TxtParagraph) para).getTopY() + (offset - para.getLineTotal()) * lineHeight;
            targetPos.offset = offset;
            targetPos.y = tmpY;
            targetPos.index = paragraphs.indexOf(para);
        }
    }

    /**
     * Returns zeros for a y outside contentTop..contentBottom after clamping; on a title page any
     * y above the text gives index 0, offset 0 and y at the text start.
     */
    public LinePosition findParagraphInfo(float top, float offsetY,
            float lineHeight) {
        LinePosition targetPos = new LinePosition();

        if (top > bottomLimit) {
            top = bottomLimit - lineHeight / 2;
        }
        if (top > contentBottom || top < contentTop) {
            return targetPos;
        }
        float y = getContentTop()
                + ReadHeaderPainter.getInstance().getChapterNameHeight();
        if (hasTitle) {
            y += ReadHeaderPainter.getInstance().getParagraphHeight();

            if (top < y) {
                LinePosition pos = new LinePosition();
                pos.index = 0;
                pos.offset = 0;
                pos.y = y;
                return pos;
            }
        }

        ChapterPage para = null;
        int i = 0;
        if (paragraphs == null) {
            paragraphs = new LinkedList<ChapterPage>();
        }
        for (i = 0; i < paragraphs.size(); i++) {
            if (paragraphs.get(i).getContentHeight() != 0) {
                para = paragraphs.get(i);
                // Stops at the first item whose bottom plus gap passes top by more than 0.001, or
                // whose bottom comes within one line of contentBottom, so the last line maps to
                // the last item.
                if (paragraphs.get(i).getContentHeight() + y + offsetY
                        > top + 0.001F
                        || (paragraphs.get(i).getContentHeight()
                        + y + offsetY
                        > contentBottom - lineHeight)) {
                    break;
                } else {
                    if (paragraphs.get(i).getContentHeight() != 0) {
                        y += paragraphs.get(i).getContentHeight() + offsetY;
                    }
                }
            }
        }

        if (para == null) {
            return targetPos;
        }
        // When the walk reaches the end, the index is pulled back to the last item.
        if (i == paragraphs.size() && i > 0) {
            i -= 1;
            Logger.debug("findParaInfo out of range ...........................................");
        }
        if (i >= 0) {
            targetPos.index = i;
        }
        float retY = top - y;

        int position;
        // Past the item's lines the position is length - line total - 1; otherwise it is truncated
        // and rounded up when the remainder is within 0.01 of a full line, so 149.995 with line
        // height 50 gives 3 rather than 2.
        if (retY >= para.getLength() * lineHeight) {
            position = para.getLength() - para.getLineTotal() - 1;
        } else {
            position = (int) (retY / lineHeight);
            if (Math.abs(retY % lineHeight - lineHeight) < 0.01) {
                position = position + 1;
            }
        }

        // A line whose bottom would pass the item height by more than 0.1 is moved back by one.
        if (((position + 1) * lineHeight > para.getContentHeight() + 0.1F)) {
            position = position - 1;
        }

        int start = para.getLineEnd(position >= para.getLength() ? para.getLength() - 1 : position);
        targetPos.offset = start < 0 ? 0 : start;
        // Loaded items report the y below the whole item; other items report the top of the found
        // line.
        targetPos.y = y
                + (para.isLoaded() ? para.getContentHeight() : (position * lineHeight));
        return targetPos;
    }

    /**
     * True only for an item with page count -1 when top, plus one gap, lies past its height. With
     * the item at 100, gap 20 and height 300, top 410 gives 330 and true.
     */
    public boolean isOverflow(float top, float offsetY, float visibleHeight) {
        if (top > bottomLimit) {
            top = bottomLimit - visibleHeight / 2;
        }
        float h = contentBottom - contentTop;
        if (top > h) {
            return false;
        } else {
            ChapterPage para = null;
            float y = getContentTop();
            for (int i = 0; i < paragraphs.size(); i++) {
                if (paragraphs.get(i).getContentHeight() != 0) {
                    para = paragraphs.get(i);
                    if (paragraphs.get(i).getContentHeight() + y
                            + offsetY > top) {
                        break;
                    } else {
                        if (paragraphs.get(i).getContentHeight() != 0) {
                            y += paragraphs.get(i).getContentHeight()
                                    + offsetY;
                        }
                    }
                }
            }
            if (para == null) {
                return false;
            }
            if (para.getPageCount() != -1) {
                return false;
            }
            float retY = top - y + offsetY;

            return retY > para.getContentHeight();
        }
    }

    public int getParagraphIndexForLine(int line) {
        if (paragraphs == null) {
            return 0;
        }

        for (int i = 0; i < paragraphs.size(); i++) {
            ChapterPage p = paragraphs.get(i);
            if (i > 0 && isSeparator(p) && isSeparator(paragraphs.get(i - 1))) {
                line -= 0;
            } else if (isSeparator(p)) {
                line -= 1;
            } else {
                line -= p.getLength() - p.getLineTotal();
            }

            if (line <= 0) {
                return i;
            }
        }
        return paragraphs.size();
    }

    public static boolean isSeparator(ChapterPage p) {
        return false;
    }

    /**
     * Here line is a list index. A null list gives "", while an exception inside the item is
     * logged and gives null.
     */
    public String getLineText(int line, float visibleWidth, float paraIndent) {
        if (paragraphs == null) {
            return "";
        }
        try {
            return paragraphs.get(line).findIndexAt(visibleWidth,
                    paraIndent);
        } catch (Exception e) {
            Logger.debug(e);
            return null;
        }
    }

    public int getLineHeadOffset(int line) {
        if (paragraphs == null) {
            return 0;
        }
        int remain = line;
        ChapterPage para = null;
        int i = 0;

        while (true) {
            if (paragraphs.size() == 0) {
                return 0;
            }

            // Past the end, i stays on the last item and that item is subtracted again until
            // remain drops to zero or below; if it would subtract nothing the loop could not end,
            // so it logs and stops with remain 0.
            if (i >= paragraphs.size()) {
                i = paragraphs.size() - 1;
                int lineCounter = 0;
                if (para != null) {
                    lineCounter = para.getLineTotal();
                }

                if (paragraphs.get(i).getLength() - lineCounter == 0) {
                    Logger.error("findParaLineHead error line: " + line);
                    remain = 0;
                    break;
                }
            }

            para = paragraphs.get(i);
            remain -= para.getLength() - para.getLineTotal();
            if (remain <= 0) {
                break;
            }
            i++;
        }

        if (para != null) {
            // remain is zero or negative here, so the line is counted back from the end of the
            // item's lines.
            int pOffset = remain + para.getLineTotal() - 1;
            return para.getLineStart(pOffset);
        } else {
            return 0;
        }
    }

    public long getLineStartId(int line) {
        if (paragraphs == null) {
            return 0;
        }
        // A line at or past the size uses getLast, which throws NoSuchElementException when the
        // list is empty.
        if (line >= paragraphs.size()) {
            return paragraphs.getLast().getEndOffset();
        }
        return paragraphs.get(line).getEndOffset();
    }

    public long getLineEndId(int line) {
        if (paragraphs == null) {
            return 0;
        }
        if (line >= paragraphs.size()) {
            return paragraphs.getLast().getStartOffset();
        }
        return paragraphs.get(line).getStartOffset();
    }

    public String getLineText(int line, int index) {
        return getLineText(line, index, -1);
    }

    /**
     * line is clamped into the list and loaded items give "". A negative index becomes the buffer
     * length, at most 10. The tail from index is cut to len unless len is -1, and carriage returns
     * become spaces: buffer "ab\rcdef" with index 1 and len 3 gives "b c".
     */
    public String getLineText(int line, int index, int len) {
        if (paragraphs == null) {
            return null;
        }
        if (line < 0) {
            line = 0;
        }
        if (line >= paragraphs.size()) {
            line = paragraphs.size() - 1;
        }
        ChapterPage para = paragraphs.get(line);
        if (para.isLoaded()) {
            return "";
        }
        if (index < 0) {
            index = para.getBuffer().length();
            if (index > 10) {
                index = 10;
            }
            Logger.error("index == -1");
        }
        String str = para.getBuffer().substring(index);
        if (len != -1 && str.length() > len) {
            str = str.substring(0, len);
        }

        return str.replace('\r', ' ');
    }

    /**
     * Unlike the other line lookups, a line past the end gives -1 instead of being clamped, as do
     * loaded items.
     */
    public long getLineOffset(int line, int index, boolean finger) {
        if (paragraphs == null) {
            return -1;
        }
        if (line < 0) {
            line = 0;
        }
        if (line >= paragraphs.size()) {
            return -1;
        }
        ChapterPage para = paragraphs.get(line);
        if (para.isLoaded()) {
            return -1;
        }
        return para.getPageOffset(index, finger);
    }

    /**
     * Clamps line like getLineText; loaded items give -1.
     */
    public int getLineCharIndex(int line, int index, float xBegin) {
        if (paragraphs == null) {
            return 0;
        }
        if (line < 0) {
            line = 0;
        }
        if (line >= paragraphs.size()) {
            line = paragraphs.size() - 1;
        }
        ChapterPage para = paragraphs.get(line);
        if (para.isLoaded()) {
            return -1;
        }
        return para.getIndexAt(index, xBegin);
    }

    /**
     * Loaded items give xBegin truncated to a whole number.
     */
    public float getLineX(int line, int index, float xBegin) {
        if (paragraphs == null) {
            return 0;
        }
        if (line < 0) {
            line = 0;
        }
        if (line >= paragraphs.size()) {
            line = paragraphs.size() - 1;
        }
        ChapterPage para = paragraphs.get(line);
        if (para.isLoaded()) {
            return (int) xBegin;
        }
        return para.getOffsetAt(index, xBegin);
    }

    /**
     * Loaded items give topY truncated; other items are measured over the stored width with the
     * paging flag.
     */
    public float getLineY(int line, int index, float topY, int pageIndex) {
        if (paragraphs == null) {
            return 0;
        }
        if (line < 0) {
            line = 0;
        }
        if (line >= paragraphs.size()) {
            line = paragraphs.size() - 1;
        }
        ChapterPage para = paragraphs.get(line);
        if (para.isLoaded()) {
            return (int) topY;
        }
        return para.measureRange(viewWidth, index, topY, pageIndex, paging);
    }

    /**
     * Drops each item's cached measurement; reflow relies on this.
     */
    public void invalidate() {
        if (paragraphs == null) {
            return;
        }
        int len = paragraphs.size();
        for (int i = 0; i < len; i++) {
            paragraphs.get(i).clearCache();
        }
    }

    /**
     * Passes the name to setText on every item.
     */
    public void setTypefaceName(String name) {
        if (paragraphs == null) {
            return;
        }
        int len = paragraphs.size();
        for (int i = 0; i < len; i++) {
            paragraphs.get(i).setText(name);
        }
    }

    public long getStartId() {
        return startId;
    }

    public void setStartId(long startId) {
        this.startId = startId;
    }

    public float getFirstLineY() {
        return firstLineY;
    }

    public void setFirstLineY(float firstLineY) {
        this.firstLineY = firstLineY;
    }

    public void setFirstLayout(boolean firstLayout) {
        this.firstLayout = firstLayout;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Ready means the cache returns non-null text for -1; false without a cache.
     */
    public boolean isReady() {
        if (layoutHelper != null) {
            return layoutHelper.getText(-1) != null;
        }
        return false;
    }

    public void clearLayoutHelper() {
        if (layoutHelper != null) {
            layoutHelper.clear();
        }
    }

    /**
     * Null and recycled bitmaps are skipped, since eraseColor throws IllegalStateException on a
     * recycled bitmap.
     */
    public static void eraseBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.eraseColor(Color.TRANSPARENT);
        }
    }

    /**
     * x goes to isYInRange as the second argument, with 0 as the first, for each of six element
     * types; the first match in list order returns true.
     */
    public boolean hasHitAt(float x) {
        for (ChapterPage el : paragraphs) {
            if (el instanceof AuthorNoteBlock) {
                AuthorNoteBlock element = (AuthorNoteBlock) el;
                if (element.isYInRange(0, x)) {
                    return true;
                }
            }
            if (el instanceof BitmapPageElement) {
                BitmapPageElement element = (BitmapPageElement) el;
                if (element.isYInRange(0, x)) {
                    return true;
                }
            }
            if (el instanceof ReloadElement) {
                ReloadElement element = (ReloadElement) el;
                if (element.isYInRange(0, x)) {
                    return true;
                }
            }
            if (el instanceof ChapterTitleBlock) {
                ChapterTitleBlock element = (ChapterTitleBlock) el;
                if (element.isYInRange(0, x)) {
                    return true;
                }
            }
            if (el instanceof PayChapterPage) {
                PayChapterPage element = (PayChapterPage) el;
                if (element.isYInRange(0, x)) {
                    return true;
                }
            }
            if (el instanceof ScorePage) {
                ScorePage element = (ScorePage) el;
                if (element.isYInRange(0, x)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Offers the touch to each TouchHandler in list order; the first that returns true ends the
     * search.
     */
    public boolean isPressedAt(float x, float y, int block) {
        for (ChapterPage listener : paragraphs) {
            if (listener instanceof TouchHandler) {
                if (((TouchHandler) listener).onTouch(x, y, block)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onDrawStart() {
        if (layoutHelper != null) {
            layoutHelper.clearDrawn();
        }
    }

    @Override
    public void onDrawEnd() {

    }

    /**
     * Draws each item straight onto the canvas without going through the cache.
     */
    public void drawParagraphs(Canvas canvas, Paint paint,
            BookPosition bookPosition) {
        for (ChapterPage para : paragraphs) {
            para.drawItem(this, canvas, paint, bookPosition);
        }
    }

    /**
     * Does nothing in page-turn mode 0. Otherwise, when selectable, not yet placed and the content
     * ends at or above selectLimit, both bounds move to selectLimit; the band has zero height, so
     * isSelected stays false.
     */
    public void updateSelectionTop() {
        if (ReadSettings.getInstance().getPageTurnMode() == 0) {
            return;
        }

        if (selectable && selectTop == 0 && contentBottom <= selectLimit) {
            selectTop = selectLimit;
            selectBottom = selectTop;
        }
    }

    /**
     * Sets bottomLimit and lastLineEnd together, unlike setBottomLimit.
     */
    public void setContentLimit(int limit) {
        bottomLimit = limit;
        lastLineEnd = limit;
    }

    /**
     * Returns the first non-null chapter info in list order, or null.
     */
    public BookChapterInfo getChapterInfo() {
        for (ChapterPage p : paragraphs) {
            BookChapterInfo info = p.getChapterInfo();
            if (info != null) {
                return info;
            }
        }
        return null;
    }

    public void setChapterEnd(boolean chapterEnd) {
        this.chapterEnd = chapterEnd;
    }

    public boolean isChapterEnd() {
        return chapterEnd;
    }

    public boolean hasChapterTitle() {
        return hasTitle;
    }

    /**
     * Returns the cache's dirty flag, and false without a cache.
     */
    public boolean isCacheValid() {
        if (layoutHelper != null) {
            return layoutHelper.isDirty();
        }
        return false;
    }

    /**
     * Sets the cache's dirty flag to the given value when a cache exists.
     */
    public void setPaintFlag(boolean vip) {
        TextPageCache theLayoutHelper = layoutHelper;
        if (theLayoutHelper != null) {
            layoutHelper.setDirty(vip);
        }
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    public void flushLayout() {
        if (layoutHelper != null)
            layoutHelper.recycleBitmap();
    }

    public boolean isSelected(float x, float y) {
        return selectable && y > selectTop && y < selectBottom;
    }

    public Bitmap getPreviewBitmap() {
        return null;
    }

    // ==================== Members TextDraw calls ====================

    /** The page waits for paragraphs that are still being laid out. */
    public boolean pendingFill;
    /** The page ends at a chapter boundary. */
    public boolean atBoundary;
    private boolean visible = true;
    private String keywords;

    public boolean isLaidOut() {
        return isReady();
    }

    public boolean isLayoutFinished() {
        return isReady();
    }

    public LinkedList<ChapterPage> getChapterPages() {
        return getParagraphs();
    }

    public LinkedList<ChapterPage> getLines() {
        return getParagraphs();
    }

    /**
     * The int offsetY is widened to float for findParagraphInfo.
     */
    public LinePosition locateLine(float top, int offsetY, float lineHeight) {
        return findParagraphInfo(top, offsetY, lineHeight);
    }

    public LinePosition findParagraph(float top, int offsetY, int lineHeight) {
        return findParagraphInfo(top, offsetY, lineHeight);
    }

    /** y of the line boundary at or above top. */
    public float alignToLine(float top, float offsetY, int lineHeight, int textSize) {
        return getOffsetAtY(top, offsetY, lineHeight, textSize);
    }

    public String getKeywords() {
        return keywords;
    }

    /** Search keywords to mark on this page; the page is drawn again. */
    public void setKeywords(String keywords) {
        this.keywords = keywords;
        // Clearing the cache makes the next draw paint the page again with the new keywords.
        clearLayoutHelper();
    }

    public void clearKeywords() {
        setKeywords(null);
    }

    public void clearBitmap() {
        clearLayoutHelper();
    }

    /**
     * Drops the measured lines of the paragraphs (setPaint lays them out again); true would ask for
     * the chapter title to be laid out again, which the page keeps among its paragraphs.
     */
    public boolean reflow() {
        invalidate();
        return false;
    }

    /**
     * Passing a paint measures the whole list again.
     */
    public void setPaint(Paint paint) {
        layoutAll(paint);
    }

    public void setStartCursor(long cursor) {
        setStartId(cursor);
    }

    public void setStartOffset(long offset) {
        setStartId(offset);
    }

    public void clear() {
        clearContent();
    }

    /**
     * Sets the title flag directly, with no layout run.
     */
    public void setTitlePage(boolean titlePage) {
        this.hasTitle = titlePage;
    }

    public void setStartY(float startY) {
        setFirstLineY(startY);
    }

    public void setMaxHeight(int maxHeight) {
        setBottomLimit(maxHeight);
    }

    public void setLastPage(boolean lastPage) {
        setChapterEnd(lastPage);
    }

    public void recycle() {
        release();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** The height the page's text takes (at least one line of textSize). */
    public float getHeight(int textSize) {
        // With contentTop 72, contentBottom 80 and text size 48 this is 48.
        return Math.max(getContentBottom() - getContentTop(), textSize);
    }

    public void draw(Canvas canvas, float offsetY, Paint paint) {
        drawPage(canvas, offsetY, paint);
    }

    public void draw(Canvas canvas, int offsetX, int offsetY, Paint paint) {
        // drawPage takes offsetY before offsetX, so the arguments are swapped here.
        drawPage(canvas, offsetY, offsetX, paint);
    }

    /** Lays out a paragraph that goes above the ones already on the page (scrolling back). */
    public float layoutParagraphReverse(ChapterPage paragraph, float startY, Paint paint, boolean force) {
        // Forwards unchanged, so y still grows downward from the startY the caller supplies.
        return layoutParagraph(paragraph, startY, paint, force);
    }
}
