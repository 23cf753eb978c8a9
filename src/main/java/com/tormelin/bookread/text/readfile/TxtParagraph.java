/*
 * Holds one paragraph of plain text with the x position of each character (charX) and the
 * character index where each line begins (lineStarts), both filled by a BaseTypesetter when the
 * object is built. layoutText walks from currentLine, appends each visible character and its x,y
 * pair to the TextPageCache buffers, and stops once the baseline passes drawHeight. It leaves
 * highlightLine at the line where it stopped, or -1 when the whole paragraph fit. Other methods
 * convert between line indexes, character indexes and book offsets through the ChapterContent,
 * which setChapterData must supply before layout or any offset lookup. A CommentBadge is placed
 * after layout and receives draw and touch calls when comments are enabled.
 */
package com.tormelin.bookread.text.readfile;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.tormelin.bookread.book.BookPosition;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.common.BitmapUtils;
import com.tormelin.bookread.common.PageTurnHelper;
import com.tormelin.bookread.html.ChapterContent;
import com.tormelin.bookread.ReadState;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.textpanel.BaseTypesetter;
import com.tormelin.bookread.text.textpanel.PageLayout;
import com.tormelin.bookread.text.textpanel.ReadHeaderPainter;
import com.tormelin.bookread.text.textpanel.TextPageCache;
import com.tormelin.bookread.text.textpanel.TextPanelInsets;
import com.tormelin.bookread.util.TextReplacer;
import com.tormelin.bookread.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 文本格式分页的文本段落
 */
public class TxtParagraph extends ChapterPage implements PageElement,
        TouchHandler {
    private static TextReplacer cache = new TextReplacer();

    /**
     * Paragraph text with U+3000 replaced by spaces. In single-line mode it is replaced by the
     * buffer that splitText returns.
     */
    private StringBuffer text = null;

    /**
     * Slots the typesetter never fills stay -1, and most loops below read -1 as "no such line".
     */
    private int[] lineStarts;// 保存每一行的开始字符
    /**
     * Runs parallel to text. Some entries are BaseTypesetter.PUNCT_FILL_* markers rather than
     * coordinates, and an x that does not increase from one entry to the next marks a line break
     * for layoutText.
     */
    private float[] charX;// 每个字符的x坐标

    /**
     * Copied from settings by refreshSettings and added between the baselines of consecutive
     * lines.
     */
    public int lineSpacing;
    private boolean hasUnderline = false;
    /**
     * Index into lineStarts of the first line drawn on the current page. setIndex, isLineStart and
     * layoutText (which turns -1 into 0) all change it.
     */
    private int currentLine = 0;

    /**
     * Counts lines while layoutText runs. Afterwards it is the line where layout stopped because
     * the page was full, or -1 if the paragraph finished. getPageCount returns it.
     */
    private int highlightLine = -1;

    /**
     * Book offsets bounding this paragraph, which getMarkRects compares against bookmark ranges.
     */
    private long startPosition = 0;
    private long endPosition = 0;

    /**
     * Distance from textTop to the last baseline reached by layoutText.
     */
    private float contentHeight = 0;
    private float width = 0;
    /**
     * getLength fills this lazily with the number of used line slots. getLineWidth, getCharWidth
     * and isSelected read it, so it stays 0 until getLength has run.
     */
    private int pageCount = 0;
    /**
     * Set by setSelection. When positive, layoutText also stops once highlightLine reaches it and
     * the overshoot past drawHeight is under 10.
     */
    private int maxLines = 0;
    /**
     * -1 until getOffsetIn has scanned charX once. It then keeps the computed row count, or 0 when
     * no marker run was found.
     */
    private int cachedPageCount = -1;

    /**
     * Up to 300 match start indexes recorded by setText. searchLength is the match length, and
     * isSearchHit checks only the first searchHitCount entries.
     */
    private int[] searchHits = null;
    private int searchHitCount = 0;
    private int searchLength = 0;

    /**
     * Set by getOffsetIn when a marker run is found, or by setFlag. It switches getLength,
     * getPosition, getTitle and isSelected to whole-block behaviour and makes drawItem draw
     * nothing.
     */
    private boolean hasEndMarker;
    /**
     * Maps character indexes to book offsets. layoutText, getPosition and getMarkRects dereference
     * it without a null check.
     */
    private ChapterContent offsets = null;
    /**
     * Per-line TextLayoutInfo entries. Each multi-line layout clears the list, setMark updates it,
     * and findIndexAt searches it.
     */
    private ArrayList<TextLayoutInfo> marks;

    private ReadSettings settings;
    private String bookName, chapterName;

    private boolean isParsed = false;
    private boolean hasOverflowTop = false, hasOverflowBottom = false;
    /**
     * Distance tolerance, on each axis, used by findIndexAt when matching a touch to a mark.
     */
    private int touchSlop = 0;

    /**
     * A title-style paragraph: splitText splits it and ReadHeaderPainter lays it out. isEmpty
     * reports this flag.
     */
    private boolean singleLine = false;
    /**
     * Top of the first line box (first baseline minus text size), recorded by layoutText.
     */
    private float textTop;

    @Override
    public boolean isEmpty() {
        return singleLine;
    }

    /**
     * Estimates how many line slots the typesetter may need, based on text.length(). Example:
     * length 100 and font size 20 give 100/5 = 20; if 80 minus both margins exceeds 30 add 100/4 =
     * 25, giving 45; then add 2 for 47, capped at the text length of 100.
     */
    protected int[] allocateLines(int nLength, boolean forceResize) {
        int nLines;
        if (lineStarts == null || !forceResize) {
            if (ReadSettings.getInstance().getFontSize() > 30) {
                nLines = text.length() / 3 + 5;
            } else {
                nLines = text.length() / 5;
            }

            int contentWidth = 80 - (ReadSettings.getInstance().getMarginLeft() + ReadSettings.getInstance().getMarginRight());
            if (contentWidth > 30) {
                nLines += text.length() / 4;
            }
            nLines += 2;

            if (nLines > text.length()) {
                nLines = text.length();
            }
        } else {
            // Retry path: doubles the previous capacity after the typesetter reported too few
            // slots.
            nLines = lineStarts.length * 2;
        }

        // At least one slot, so lineStarts[currentLine] stays indexable for empty text.
        nLines = Math.max(1, nLines);

        lineStarts = new int[nLines];

        // Every slot starts at -1, so slots the typesetter leaves alone read as absent lines.
        for (int i = 0; i < nLines; i++) {
            lineStarts[i] = -1;
        }

        return lineStarts;
    }

	/**
	 * Called at the end of both constructors, after settings has fallen back to the singleton,
	 * because it reads settings directly.
	 */
	protected void refreshSettings() {
        lineSpacing = settings.getLineSpacing();

        if (settings.getUnderlineStyle() != null) {
            hasUnderline = true;
        } else {
            hasUnderline = false;
        }
    }

    /** 获取段落文字长度 */
    protected int getTextLength() {
        return text.length();
    }

    /**
     * Character index where the first line of the current page begins.
     */
    protected int getCurrentLineStart() {
        return lineStarts[currentLine];
    }

    /**
     * Returns the line containing character nOffset, scanning from currentLine. The last used line
     * (getLineSpacing) matches any offset that reaches it. Example: lineStarts [0,12,25,-1],
     * currentLine 0, nOffset 15 gives 1, since 12 <= 15 < 25.
     */
    @Override
    public int getLineCount(int nOffset) {
        // Offsets before the page's first line give 0.
        if (nOffset < lineStarts[currentLine])
            return 0;

        for (int i = currentLine; i <= getLength(); i++) {
            if (lineStarts[i] != -1
                    && (i == getLineSpacing() || (nOffset >= lineStarts[i] && (i + 1) < lineStarts.length && nOffset < lineStarts[i + 1]))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Clamps lineOffset into the array and, if that slot holds a line, moves currentLine to it. So
     * this both tests the slot and changes state.
     */
    @Override
    public boolean isLineStart(int lineOffset) {
        if (lineOffset < 0) {
            lineOffset = 0;
        }

        if (lineOffset >= lineStarts.length) {
            lineOffset = lineStarts.length - 1;
        }

        if (lineStarts[lineOffset] == -1) {
            return false;
        }

        currentLine = lineOffset;
        return true;
    }

    private TxtParagraph() {
    }

    /**
     * Builds the line table and positions through the typesetter. If the first estimate was too
     * small, it retries once with a doubled array.
     */
    public TxtParagraph(StringBuffer buf, BaseTypesetter ts,
                        ReadSettings settings, String bookName, String chapterName,
                        int drawWidth, boolean singleLine) {
        this.singleLine = singleLine;
        // trimUnlessSeparator runs on the space-replaced text. The single-line branch below passes
        // the original buf to splitText instead.
        text = new StringBuffer(trimUnlessSeparator(buf.toString().replace('\u3000', ' ')));
        lineStarts = allocateLines(text.length(), false);
        if (singleLine) {
            // splitText returns an array whose first item is the positions and whose second is the
            // text buffer to keep.
            Object[] res = ts.splitText(buf, lineStarts);
            this.charX = (float[]) res[0];
            this.text = (StringBuffer) res[1];
        } else {
            // measureText fills lineStarts in place and returns the per-character x positions.
            this.charX = ts.measureText(text, lineStarts, drawWidth);
        }
        // Right-hand extent later used by getMarkRects to cap highlight rectangles.
        width = ts.getLineWidth();
        // A null result is taken to mean lineStarts was too small, so the array is reallocated at
        // double size and measured again. There is only one retry.
        if (charX == null) {
            lineStarts = allocateLines(text.length(), true);
            if (singleLine) {
                Object[] res = ts.splitText(buf, lineStarts);
                this.charX = (float[]) res[0];
                this.text = (StringBuffer) res[1];
            } else {
                this.charX = ts.measureText(text, lineStarts, drawWidth);
            }
        }
        // currentLine becomes the first filled slot, or 0 when none is filled.
        currentLine = 0;
        while (currentLine < lineStarts.length
                && lineStarts[currentLine] == -1) {
            currentLine++;
        }
        if (currentLine == lineStarts.length) {
            currentLine = 0;
        }

        this.settings = settings;
        this.bookName = bookName;
        this.chapterName = chapterName;
        isParsed = false;
        // The selection field initializer has already run, so the badge exists here.
        selection.setOwner(this);
        if (this.settings == null) {
            this.settings = ReadSettings.getInstance();
        }
        refreshSettings();
    }

    /**
     * Copies lineStarts and charX element by element, so changes to line state on either object
     * stay separate. The text buffer, ChapterContent and the TextLayoutInfo objects inside marks
     * are shared by reference.
     */
    public TxtParagraph(TxtParagraph pg) {
        super(pg);
        isParsed = false;
        text = pg.text;
        lineStarts = new int[pg.lineStarts.length];
        for (int i = 0; i < pg.lineStarts.length; i++) {
            lineStarts[i] = pg.lineStarts[i];
        }
        this.charX = new float[pg.charX.length];
        for (int i = 0; i < charX.length; i++) {
            charX[i] = pg.charX[i];
        }

        currentLine = pg.currentLine;

        highlightLine = pg.highlightLine;

        startPosition = pg.startPosition;
        endPosition = pg.endPosition;

        offsets = pg.offsets;
        // The list itself is new, but its elements are the same objects as in pg.marks.
        if (pg.marks != null) {
            marks = new ArrayList<TextLayoutInfo>();
            for (int i = 0, count = pg.marks.size(); i < count; i++) {
                marks.add(pg.marks.get(i));
            }
        } else {
            marks = pg.marks;
        }

        this.settings = pg.settings;
        this.bookName = pg.bookName;
        this.chapterName = pg.chapterName;
        singleLine = pg.singleLine;
        maxLines = pg.maxLines;
        hasEndMarker = pg.hasEndMarker;
        pageCount = pg.pageCount;
        contentHeight = pg.contentHeight;
        width = pg.width;
        cachedPageCount = pg.cachedPageCount;
        hasOverflowTop = pg.hasOverflowTop;
        hasOverflowBottom = pg.hasOverflowBottom;

        touchSlop = pg.touchSlop;

        textTop = pg.textTop;
        // Takes over pg's badge state, then re-owns the badge so it refers to this copy.
        if (selection != null) {
            selection.copyFrom(pg.selection);
            selection.setOwner(this);
        }
        if (settings == null) {
            settings = ReadSettings.getInstance();
        }

        refreshSettings();
    }

    /**
     * Returns textTop as set by the last layoutText.
     */
    @Override
    public float getWidthValue() {
        return this.textTop;
    }

    @Override
    public float getContentHeight() {
        return contentHeight;
    }

    /**
     * Counts used line slots once and caches the count in pageCount. Example: [0,12,25,-1] gives
     * 3. With hasEndMarker the stored pageCount is returned without counting.
     */
    @Override
    public int getLength() {
        if (hasEndMarker) {
            return pageCount;
        } else {
            if (pageCount == 0) {
                for (int i = 0; i < lineStarts.length; i++) {
                    if (lineStarts[i] != -1) {
                        pageCount++;
                    }
                }
            }
            return pageCount;
        }
    }

    /**
     * Looks for a run in charX made of a PUNCT_FILL_C entry, PUNCT_FILL_B entries and a closing
     * PUNCT_FILL_C. The text under the B entries goes to BitmapUtils.getImageHeight, and the
     * height becomes a row count rounded up plus one. Example: height 250, drawHeight 40,
     * lineSpacing 10 gives (250+40+10-1)/50 = 5.98, truncated to 5, then +1 = 6.
     */
    @Override
    public int getOffsetIn(int drawHeight, String ext) {
        if (cachedPageCount == -1) {
            int i = 0;
            for (i = 0; i < charX.length; i++) {
                if (charX[i] == BaseTypesetter.PUNCT_FILL_C) {
                    StringBuilder sb = new StringBuilder(text.length());
                    // Collects the characters sitting under the B entries that follow the opening
                    // C.
                    while (charX[++i] == BaseTypesetter.PUNCT_FILL_B) {
                        sb.append(text.charAt(i));
                    }
                    if (charX[i] == BaseTypesetter.PUNCT_FILL_C) {
                        hasEndMarker = true;
                        // A closing C marks the paragraph as a whole block.
                        cachedPageCount = (int) ((BitmapUtils.getImageHeight(sb.toString(), ext, chapterName)
                                + drawHeight + lineSpacing - 1.0F) / (lineSpacing + drawHeight)) + 1;
                    }
                }
            }
        }

        // No marker found: 0 is cached so the scan does not repeat.
        if (cachedPageCount == -1) {
            cachedPageCount = 0;
        }
        return cachedPageCount;
    }

    /**
     * Sets currentLine to the line starting exactly at anIndex, or to the line before the first
     * start beyond anIndex or the first empty slot. Example: [0,12,25,-1] with anIndex 15 gives 1.
     * If anIndex comes before lineStarts[0], the result is -1.
     */
    @Override
    public void setIndex(int anIndex) {
        for (int i = 0; i < lineStarts.length; i++) {
            if (anIndex == lineStarts[i]) {
                currentLine = i;
                break;
            } else if (lineStarts[i] == -1 || anIndex < lineStarts[i]) {
                currentLine = i - 1;
                break;
            }
        }
    }

    /**
     * Returns currentLine, the page's first line index.
     */
    @Override
    public int getLineTotal() {
        return currentLine;
    }

    /**
     * Out-of-range indexes give 0. An unused slot gives -1.
     */
    @Override
    public int getLineStart(int lineIndex) {
        if (lineIndex < 0 || lineIndex >= lineStarts.length) {
            return 0;
        } else {
            return lineStarts[lineIndex];
        }
    }

    /**
     * Walks forward from currentLine across nOffset used slots and returns the slot reached.
     * Example: [0,12,25,-1], currentLine 1, nOffset 1 gives 2.
     */
    @Override
    public int getLineEnd(int nOffset) {
        int count = 0;
        int limit = getLength();
        if (limit <= 0 || limit > lineStarts.length) {
            return 0;
        }
        // nOffset is clamped to one less than the number of used lines.
        if (nOffset >= limit) {
            nOffset = limit - 1;
        }
        int lineOffset = currentLine;
        while (lineOffset < lineStarts.length && count < nOffset) {
            if (lineStarts[lineOffset] != -1) {
                count++;
            }
            lineOffset++;
        }
        // The walk ran past the filled part: return the last used slot if limit-1 is filled,
        // otherwise currentLine.
        if (lineOffset == lineStarts.length || lineStarts[lineOffset] == -1) {
            if (lineOffset >= limit && lineStarts[limit - 1] != -1) {
                return limit - 1;
            }
            return currentLine;
        } else {
            return lineOffset;
        }
    }

    /**
     * x of the line's first drawn character, found through getColumn. The bound uses pageCount, so
     * this returns 0 until getLength has run.
     */
    @Override
    public float getLineWidth(int lineIndex) {
        if (lineIndex < 0 || lineIndex >= pageCount) {
            return 0;
        }
        int nPos = getColumn(lineIndex);
        if (nPos < 0 || nPos >= charX.length) {
            return 0;
        }
        return charX[nPos];
    }

    /**
     * Only the last line returns a value: the last charX entry that is not PUNCT_FILL_A, or 0 if
     * every entry is that marker.
     */
    @Override
    public float getCharWidth(int lineIndex) {
        if (lineIndex == pageCount - 1) {
            int nPos = charX.length - 1;
            while (nPos >= 0 && charX[nPos] == BaseTypesetter.PUNCT_FILL_A) {
                nPos--;
            }
            if (nPos < 0) {
                return 0;
            }
            return charX[nPos];
        }
        return 0;
    }

    /**
     * True for the last line, or for every line of a marker block.
     */
    @Override
    public boolean isSelected(int index) {
        return (index == pageCount - 1 || hasEndMarker);
    }

    @Override
    public int getPageIndex() {
        return getLineStart(currentLine);
    }

    /**
     * Maps a line start to a book offset. Marker blocks and lines starting at 0 map to text index
     * 0.
     */
    @Override
    public long getPosition(int lineOffset) {
        if (hasEndMarker && offsets.getTextLength() > 0) {
            return offsets.indexToOffset(0);
        }
        // The <= 0 test also sends unused slots (-1) to index 0.
        if (lineOffset < 0 || lineOffset >= lineStarts.length) {
            return 0;
        } else if (lineStarts[lineOffset] <= 0) {
            return offsets.indexToOffset(0);
        } else {
            return offsets.indexToOffset(lineStarts[lineOffset]);
        }
    }

    /**
     * Records up to 300 non-overlapping match starts; each next search begins after the previous
     * match, so "aa" in "aaa" is found once. searchHitCount is not reset here, so clearCache must
     * run between searches. An empty s records index 0 repeatedly, but searchLength 0 makes
     * layoutText ignore hits.
     */
    @Override
    public void setText(String s) {
        int ndx = text.indexOf(s, 0);
        searchLength = s.length();
        searchHits = new int[300];
        // Stops at 300 hits or when no further match exists.
        while (searchHitCount < 300 && ndx != -1) {
            searchHits[searchHitCount] = ndx;
            searchHitCount++;
            ndx = text.indexOf(s, ndx + s.length());
        }
    }

    /**
     * Drops all search hits, so layoutText draws every character normally again.
     */
    @Override
    public void clearCache() {
        searchHits = null;
        searchLength = 0;
        searchHitCount = 0;
    }

    /**
     * Lays the paragraph out, then adjusts the returned y. Single-line titles give back the
     * trailing line spacing. A paragraph that fit completely (getPageCount() is -1) gets the
     * paragraph spacing added.
     */
    @Override
    public float measureItem(PageLayout itemHandler, Paint defPaint,
                             float wTop, int drawHeight, boolean isWrap) {
        float hTop = measureItemWrapped(itemHandler, defPaint, wTop, false,
                drawHeight, isWrap);
        // layoutText's single-line path returns the title painter's result directly, without the
        // line-spacing step.
        if (this.singleLine) {
            hTop -= lineSpacing;
        } else if (getPageCount()==-1) {
        	hTop += ReadSettings.getInstance().getParagraphSpacing();
        }
        return hTop;
    }

    /**
     * Runs layoutText, adds bookmark highlights to the cache, and for multi-line text inserts any
     * selection gap after the last line.
     */
    @Override
    public float measureItemWrapped(PageLayout itemHandler,
                                    Paint defPaint, float wTop, boolean wrapRight, int drawHeight,
                                    boolean drawText) {
        float wLeft = layoutText(itemHandler, defPaint, wTop, wrapRight,
                drawHeight, drawText);
        // Layout stopped partway, so the badge is moved to 0,0.
        if (highlightLine != -1) {
            handleTouchMove(0, 0);
        }

        // A failure while drawing highlights is logged so the layout result is still returned.
        try {
            drawHighlights(itemHandler, itemHandler.getLayoutHelper());
        } catch (Throwable t) {
            Logger.error(t);
        }
        // Passing true places the gap around the end of the paragraph without moving the returned
        // y.
        if (!singleLine) {
            wLeft = applyIndent(itemHandler, wLeft, true);
        }

        return wLeft;
    }

    /**
     * Gates the Log.e calls in layoutText that fire when the page fills.
     */
    private static boolean debugEnabled = false;

    @Override
    public String getTitle() {
        if (hasEndMarker) {
            String title = text.toString();
            String name = "";
            int i = 0;
            for (i = 0; i < title.length(); i++) {
                if (title.charAt(i) == '\u001e') {
                    break;
                }
            }
            int j = 0;
            for (j = 0; j < title.length(); j++) {
                if (title.charAt(j) == '\u0017') {
                    break;
                }
            }
            // If either character is missing or they are out of order, substring throws and the
            // title is "".
            try {
                name = BitmapUtils.checkText(bookName, chapterName) + "/"
                        + title.substring(i + 1, j);
            } catch (Exception e) {
                name = "";
                e.printStackTrace();
            }
            return name;
        }
        return "";
    }

    /**
     * 文本排版
     */
    private float layoutText(PageLayout itemHandler, Paint defPaint,
                             float wTop, boolean wrapRight, int drawHeight, boolean drawText) {
        // The cache keeps, per status, a text buffer and a flat float array of x,y pairs. This
        // method appends to both.
        TextPageCache au = itemHandler.getLayoutHelper();
        StringBuffer dest = au.getText(offsets.status);
        float[] ar = au.getPositions(offsets.status);
        // Next free slot in ar, two floats per character already buffered. Example: 3 buffered
        // characters put the next x at ar[6] and its y at ar[7].
        int numChars = dest.length() * 2;
        // With no positions nothing is drawn and the incoming y is returned.
        if (charX == null || charX.length <= 0) {
            return wTop;
        }

        float textSize = defPaint.getTextSize();
        // Single-line titles are handed to ReadHeaderPainter. marks, highlightLine and
        // contentHeight are left untouched.
        if (singleLine) {
            ReadHeaderPainter painter = ReadHeaderPainter.getInstance();
            return painter.layoutTitle(text.toString(), charX, wTop, textSize
                    + lineSpacing);
        }
        // Per-layout state starts fresh, because a paragraph can be laid out again for each page
        // it spans.
        this.hasOverflowTop = false;
        this.hasOverflowBottom = false;
        if (marks == null) {
            marks = new ArrayList<TextLayoutInfo>();
        } else {
            marks.clear();
        }

        // The right edge is the view width minus the page offset.
        int leftMargin = PageLayout.getPageOffset();
        int rightMargin = itemHandler.getViewWidth() - leftMargin;
        // Page mode 1 with page turning also loses the book-shadow padding.
        if (settings.getPageMode() == 1 && settings.isPageTurnEnabled()) {
            Rect bookShadow = PageTurnHelper.getBoxPadding();
            rightMargin -= (bookShadow.left + bookShadow.right);
        }

        // These calls change the shared defPaint, which affects whatever it draws next.
        boolean fake = settings.getBoldFont() != null;
        defPaint.setFakeBoldText(fake);
        boolean italic = settings.getItalicFont() != null;
        if (!italic) {
            defPaint.setTextSkewX(0);
        } else {
            defPaint.setTextSkewX(-0.3f);
        }

        boolean firstChar = false;
        float x;
        float wLeft = wTop;

        int nPos;
        int nStart;
        float xMax;
        // From here wLeft holds the baseline y of the current line, and textTop the top of the
        // first line box.
        wTop -= textSize;
        this.textTop = wTop;
        // setIndex can leave -1 when the requested index comes before the first line.
        if (currentLine == -1) {
            currentLine = 0;
        }

        // highlightLine counts lines from the page's first line and goes up by one at each line
        // break.
        highlightLine = currentLine;

        // No line at this slot means nothing to draw.
        nStart = lineStarts[currentLine];
        if (nStart == -1) {
            return wLeft;
        }
        firstChar = true;
        int outChar = 0;
        // Walks characters from the page's first line to the end of the text. A return inside the
        // loop means the page filled.
        for (nPos = nStart; nPos < text.length(); nPos++) {
            // PUNCT_FILL_D entries are skipped entirely: no drawing and no line-break test.
            outChar = (int) charX[nPos];
            if (outChar == BaseTypesetter.PUNCT_FILL_D) {
                continue;
            }

            // Coordinate entries (below PUNCT_FILL_A) start a line when they are the first
            // character or when x does not increase from the previous entry. Because firstChar is
            // tested first, charX[nPos-1] is never read at nStart.
            if (charX[nPos] < BaseTypesetter.PUNCT_FILL_A) {
                // x here is the baseline of the line being started: the current one for the first
                // character, otherwise the next one.
                if (firstChar || charX[nPos] < charX[nPos - 1] + 0.001f) {
                    x = firstChar ? wLeft : wLeft + textSize + lineSpacing;

                    // An underline is only added when that baseline is still above drawHeight.
                    if (x < drawHeight) {
                        int lineNo = getLineCount(nPos);
                        // Underline spans from the line's first drawn character to the right edge,
                        // 3dp below the baseline.
                        if (hasUnderline) {
                            xMax = rightMargin
                                    - TextPanelInsets.marginRight;
                            // On the last line the underline stops one text size past the last
                            // coordinate entry, still capped at the right edge.
                            if (lineNo == getLength() - 1) {
                                int k;
                                for (k = charX.length - 1; k >= nPos; k--) {
                                    if (charX[k] > BaseTypesetter.PUNCT_FILL_A - 0.1) {
                                        continue;
                                    } else {
                                        break;
                                    }
                                }
                                xMax = charX[k] + textSize;
                                if (xMax > (rightMargin - TextPanelInsets.marginRight)) {
                                    xMax = rightMargin
                                            - TextPanelInsets.marginRight;
                                }
                            }
                            // Arguments are start x, y, end x, y, matching the 3dp offset on both
                            // ends.
                            au.addLine(
                                    charX[getColumn(lineNo)],
                                    UiUtils.roundDipToPx(3f) + x,
                                    xMax,
                                    x + UiUtils.roundDipToPx(3f));
                        }
                        firstChar = false;
                    }
                }
            }

            // PUNCT_FILL_A entries are never drawn.
            if (outChar == BaseTypesetter.PUNCT_FILL_A) {
                continue;
            }

            char charDraw = text.charAt(nPos);

            // Line break: x did not increase from the previous entry.
            if (nPos != nStart) {
                if (charX[nPos] < charX[nPos - 1] + 0.001f
                        && outChar != BaseTypesetter.PUNCT_FILL_A) {
                    // If a selection gap fits here, y moves down and nPos steps back, so the
                    // loop's increment revisits the same character at the new y.
                    float left = applyIndent(itemHandler, wLeft, false);

                    if (left > wLeft) {
                        wLeft = left;
                        nPos--;
                        continue;
                    }

                    // Counting the new line is what lets highlightLine end as the index of the
                    // first line not drawn.
                    highlightLine++;

                    wLeft = wLeft + textSize + lineSpacing;
                    // Page full: the baseline reached drawHeight, or maxLines was reached with
                    // less than 10 of overshoot.
                    if (wLeft >= drawHeight
                            || ((wLeft - drawHeight < 10) && (this.maxLines > 0 && highlightLine == maxLines))) {
                        if (debugEnabled) {
                            Log.e("TXTParagraph-->show", "charDraw = "
                                    + charDraw);
                            Log.e("TXTParagraph-->show", "yOffset:" + wLeft
                                    + "drawHeight:" + drawHeight + ":"
                                    + text.toString());
                        }
                        // Returns the baseline of the line that did not fit, and highlightLine
                        // keeps that line's index.
                        this.contentHeight = wLeft - textTop;

                        return wLeft;
                    }
                }
            }

            // Replacement characters and NUL are neither drawn nor stored.
            if (charDraw != (char) 0xfffd && charDraw != '\0') {
                // Ordinary characters are appended with their x,y pair. growFloatArray may return
                // a new array, which is stored back after the loop.
                if (searchLength == 0 || !isSearchHit(nPos)) {
                    dest.append(charDraw);
                    int next = numChars + 1;
                    ar = UiUtils.growFloatArray(ar, next);
                    ar[numChars] = charX[nPos];
                    ar[next] = wLeft;
                    numChars += 2;

                } else {
                    // A search hit is drawn as a highlight rectangle from 1px either side of the
                    // glyph, spanning from the baseline minus text size plus 4 to the baseline
                    // plus 4, with the character itself added as an extra char.
                    au.addRect(
                            charX[nPos] - 1,
                            wLeft - defPaint.getTextSize() + 4,
                            charX[nPos]
                                    + defPaint.measureText("" + text.charAt(nPos))
                                    + 1, wLeft + 4,
                            settings.getHighlightColor());
                    // The extra-char colour comes from the highlight colour through the bit
                    // operations shown, with full alpha forced on.
                    au.setExtraColor((0xff000000 | ~(settings.getHighlightColor() << 2) >> 2));
                    au.addExtraChar(charDraw, charX[nPos], wLeft);
                }
            }

        }// for

        // Writes back ar, which may have been reallocated while growing.
        au.setPositions(offsets.status, ar);
        // Reaching here means the whole paragraph fit. -1 tells getPageCount, getMarkRects,
        // getCharIndex and handleTouchMove so.
        highlightLine = -1;
        try {
            // The badge goes to the last x,y pair in the cache array. If the array is empty the
            // index is negative; the exception is logged and the badge goes to 0,0.
            handleTouchMove(ar[numChars - 2], ar[numChars - 1]);
        } catch (Throwable e) {
            Logger.error(e);
            handleTouchMove(0, 0);
        }
        // Returns the baseline one line below the last drawn line.
        contentHeight = wLeft - textTop;
        return wLeft + textSize + lineSpacing;
    }

    /**
     * When a selection area is active and the y fits its limits, it records selectTop and
     * selectBottom at one point. With correctSelection true, selectTop = y - w and the returned y
     * is w + selectTop, which is y unchanged. With false, selectTop = y + w and y moves down by w,
     * where w is getIndentWidth().
     */
    private float applyIndent(PageLayout itemHandler, float wLeft,
                              boolean correctSelection) {
        if (itemHandler.selectable
                && itemHandler.selectTop <= 0
                && wLeft > itemHandler.selectLimit
                && wLeft < itemHandler.selectLimit) {
            int backOffset = this.getIndentWidth();
            itemHandler.selectTop = wLeft
                    + (correctSelection ? -backOffset : backOffset);
            itemHandler.selectBottom = itemHandler.selectTop;

            wLeft = (correctSelection ? backOffset : 0) + itemHandler.selectBottom;
        }
        return wLeft;
    }

    /**
     * Example: lineSpacing 10 and font size 24 give 10 + 36/3 = 22.
     */
    private int getIndentWidth() {
        return lineSpacing + (ReadSettings.getInstance().getFontSize() + 12) / 3;
    }

    /**
     * For every stored BookPosition, adds its rectangles from getMarkRects to the page cache in
     * ReadState.selectedColor. The local list shadows the marks field.
     */
    public void drawHighlights(PageLayout itemHandler, TextPageCache au) {
        ArrayList<BookPosition> marks = ReadState.getBooks();
        if (marks == null)
            return;
        for (BookPosition position : marks) {
            List<Rect> rects = this.getMarkRects(itemHandler, position);
            if (rects == null || rects.size() <= 0) {
                continue;
            }
            int color = ReadState.selectedColor;
            for (Rect r : rects) {
                au.addRect(r.left, r.top, r.right, r.bottom, color);
            }
        }
    }

    /**
     * Updates the range of the entry for this line or appends a new one. Does nothing before the
     * first multi-line layout creates marks.
     */
    protected void setMark(int lineOffset, int nStartOffset, int nEndOffset) {
        if (marks != null) {
            int count = marks.size();
            TextLayoutInfo ta;
            for (int i = 0; i < count; i++) {
                ta = marks.get(i);
                if (ta.getLineIndex() == lineOffset) {
                    ta.setRange(nStartOffset, nEndOffset);
                    return;
                }
            }
            ta = new TextLayoutInfo();
            ta.setLineIndex(lineOffset);
            ta.setRange(nStartOffset, nEndOffset);
            marks.add(ta);
        }
    }

    /**
     * Returns the index of the last character of the line after the given one, skipping slots that
     * are -1 or 0. Example: [0,12,25,-1] gives 11 for 0, 24 for 1, and text.length()-1 for 2.
     */
    protected final int nextLineEnd(int currentLine) {
        do {
            currentLine++;
            if (currentLine >= lineStarts.length) {
                return text.length() - 1;
            }
        } while (lineStarts[currentLine] == -1 || lineStarts[currentLine] == 0);
        return lineStarts[currentLine] - 1;
    }

    /**
     * Returns the index of the last used line slot, scanning from the end, or 0 if none is used.
     */
    @Override
    public int getLineSpacing() {
        for (int i = lineStarts.length - 1; i >= 0; i--) {
            if (lineStarts[i] != -1) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns the index of the first used line slot, or 0 if none is used.
     */
    @Override
    public int getRowCount() {
        for (int i = 0; i < lineStarts.length; i++) {
            if (lineStarts[i] != -1) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns the character index where a line's drawn text begins. For the first used line,
     * leading characters at the left margin are skipped. Example with marginLeft 20 and charX
     * [20,20,45]: index 0 is passed over because its successor is also at 20, and index 1 is
     * returned because its successor lies beyond 21.
     */
    @Override
    public int getColumn(int pageIndex) {
        if (lineStarts[pageIndex] == -1) {
            return 0;
        } else if (pageIndex == getRowCount()) {
            // 首行跳过左边距处的缩进字符
            int i = lineStarts[pageIndex];
            // The scan stops as soon as x drops, meaning the line ended; the line's own start is
            // then returned.
            while (i < text.length() && i < charX.length) {
                int j = i;
                if (++j < charX.length && charX[i] <= charX[j]) {
                    // Either this character sits at the margin and the next lies right of
                    // margin+1, or this one already lies right of it.
                    if ((charX[i] < (double) TextPanelInsets.marginLeft + 0.0001 && j < text
                            .length())
                            && charX[j] > TextPanelInsets.marginLeft + 1
                            || charX[i] > TextPanelInsets.marginLeft + 1) {
                        return i;
                    }
                    i = j;
                } else {
                    break;
                }
            }

        }
        return lineStarts[pageIndex];
    }

    /**
     * Returns the value stored by setStartPosition.
     */
    @Override
    public long getEndOffset() {
        return startPosition;
    }

    /**
     * Characters from lineOffset to the end of the laid-out range: the stopping line's start, or
     * the text end when the paragraph fit. Example: length 100, highlightLine -1, lineOffset 30
     * gives 70.
     */
    @Override
    public int getCharIndex(int lineOffset) {
        if (currentLine >= 0 && lineStarts != null
                && lineStarts.length > currentLine && (currentLine == 0||lineOffset >= lineStarts[currentLine])) {
            return (highlightLine == -1 ? text.length() : lineStarts[highlightLine])
                    - lineOffset;
        } else {
            return 0;
        }
    }

    /**
     * Characters laid out on this page. Example: [0,12,25], currentLine 1, highlightLine 2 gives
     * 13.
     */
    public int getCurrentLineLength()
    {
    	if(highlightLine == -1)
    		return text.length() - lineStarts[currentLine];
    	else
    		return lineStarts[highlightLine] - lineStarts[currentLine];
    }
    
    /**
     * Linear check of whether nIndex falls in any [start, start + searchLength) range.
     */
    protected final boolean isSearchHit(int nIndex) {
        for (int i = 0; i < searchHitCount; i++) {
            if (nIndex >= searchHits[i] && nIndex < searchHits[i] + searchLength) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the buffer object itself, so edits through it change this paragraph.
     */
    @Override
    public StringBuffer getBuffer() {
        return text;
    }

    /**
     * Returns text from the line's start to the end of the paragraph, not just that line.
     */
    @Override
    public String getLineText(int lineIndex) {
        if (this.lineStarts[lineIndex] == -1) {
            return "";
        }
        return text.substring(lineStarts[lineIndex], text.length());
    }

    @Override
    public void setStartPosition(long value) {
        this.startPosition = value;
    }

    @Override
    public long getStartOffset() {
        return this.endPosition;
    }

    @Override
    public void setEndPosition(long value) {
        this.endPosition = value;
    }

    /**
     * -1 after a complete layout, otherwise the first line left for the next page.
     */
    @Override
    public int getPageCount() {
        return highlightLine;
    }

    @Override
    public ChapterContent getChapterData() {
        return offsets;
    }

    @Override
    public void setChapterData(ChapterContent data) {
        offsets = data;
    }

    /**
     * Maps a text index, clamped to the last character, to a book offset. An index exactly equal
     * to the text length returns the last character's offset negated. Returns -1 without chapter
     * data or when the text is empty.
     */
    @Override
    public long getPageOffset(int textIndex, boolean align) {
        if (offsets == null || offsets.getTextLength() == 0) {
            return -1;
        }

        int index;
        if (textIndex >= offsets.getTextLength()) {
            index = offsets.getTextLength() - 1;
        } else {
            index = textIndex;
        }

        // Any character other than \n, \r or NUL maps directly.
        if (offsets.getText().charAt(index) != '\n'
                && offsets.getText().charAt(index) != '\r'
                && offsets.getText().charAt(index) != '\000') {
            // Only exact equality with the length negates; larger indexes return the positive
            // offset.
            if (textIndex == offsets.getTextLength()) {
                return offsets.indexToOffset(index) * -1;
            } else {
                return offsets.indexToOffset(index);
            }
        }
        // 落在换行符上时，向前查找最近的非换行字符
        if (align) {
            // Example: "ab\n\n" with index 3 walks back to 'b' at 1 and returns the offset of
            // index 2, the first break in the run. If align is false, or only breaks precede, the
            // result is -1.
            index--;
            while (index >= 0) {
                if (offsets.getText().charAt(index) == '\n'
                        || offsets.getText().charAt(index) == '\r'
                        || offsets.getText().charAt(index) == '\000') {
                    index--;
                } else {
                    return offsets.indexToOffset(index + 1);
                }
            }
        }
        return -1;
    }

    /**
     * x of the character that getIndexAt picks for this start and x.
     */
    @Override
    public float getOffsetAt(int nStart, float offset) {
        if (charX == null || charX.length == 0) {
            return 0;
        }
        int nPos = getIndexAt(nStart, offset);
        return charX[nPos];
    }

    /**
     * Right x bound for the character hit at offset. It is the next character's x on the same
     * line, the column's right edge when the next entry wraps, or this x plus minChars when there
     * is no usable next entry.
     */
    @Override
    public float measureRange(int columnWidth, int nStart, float offset,
                              int minChars, boolean isPage) {
        int nPos = getIndexAt(nStart, offset);
        float xMax = 0;
        try {
            if (nPos + 1 < charX.length
                    && charX[nPos + 1] != BaseTypesetter.PUNCT_FILL_A) {
                // A smaller next x means the line wraps after this character, so the bound is the
                // column edge after the page offset, shadow padding in page mode 1, and right
                // inset.
                if (charX[nPos] > charX[nPos + 1]) {
                    columnWidth -= PageLayout.getPageOffset();
                    if (settings.getPageMode() == 1) {
                        Rect bookShadow = PageTurnHelper.getBoxPadding();
                        columnWidth -= (bookShadow.left + bookShadow.right);
                    }
                    xMax = columnWidth - TextPanelInsets.marginRight;
                } else {
                    xMax = charX[nPos + 1];
                }
            } else {
                // The next entry is PUNCT_FILL_A or beyond the array.
                xMax = charX[nPos];
                xMax = xMax + minChars;
            }
        } catch (Throwable t) {
            // Any failure falls back to the column's right edge.
            xMax = columnWidth - TextPanelInsets.marginRight;
        }
        return xMax;
    }

    /**
     * Hit test: from lineOffset, returns the first character whose span [x, next x) contains
     * xOffset, or the last character of a line that xOffset lies beyond. Example with marginLeft
     * 20, charX [20,40,60] and xOffset 45: index 1, since 40 <= 45 < 60.
     */
    @Override
    public int getIndexAt(int lineOffset, float xOffset) {
        if (charX == null || charX.length == 0) {
            return 0;
        }
        // The start is clamped into charX.
        int nStart = lineOffset>= charX.length ? charX.length - 1 : lineOffset;
        if (nStart < 0) {
            nStart = 0;
        }
        for (int nPos = nStart; nPos < charX.length; nPos++) {
            int j = nPos + 1;
            if (j > charX.length - 1) {
                return nPos;
            }
            // Touches left of a line's first character, at the margin or at index 0, return that
            // character.
            if (nPos == 0 && charX[nPos] > TextPanelInsets.marginLeft && xOffset <= charX[nPos]) {
                return nPos;
            }
            if (charX[nPos] == TextPanelInsets.marginLeft && xOffset <= charX[nPos]) {
                return nPos;
            }
            // Same-line span test. The next branch handles a wrap, where the next x is not
            // greater.
            if (charX[nPos] <= xOffset && charX[j] > xOffset) {
                return nPos;
            } else if (charX[nPos] <= xOffset && charX[j] <= xOffset) {
                if (charX[nPos] >= charX[j]) {
                    return nPos;
                }
            }

        }

        return lineOffset;
    }

    /**
     * Returns the line index, as a string, of the first mark within touchSlop of the point on both
     * axes, or null.
     */
    @Override
    public String findIndexAt(float x, float y) {
        if (marks == null) {
            return null;
        }
        int count = marks.size();
        for (int i = 0; i < count; i++) {
            TextLayoutInfo ta = marks.get(i);
            if (Math.abs(ta.getX() - x) <= touchSlop && Math.abs(ta.getY() - y) <= touchSlop) {
                return String.valueOf(ta.getLineIndex());
            }
        }
        return null;
    }

    /**
     * Reports hasEndMarker, the marker-block flag.
     */
    @Override
    public boolean isLoaded() {
        return hasEndMarker;
    }

    @Override
    public boolean isReady() {
        return isParsed;
    }

    /**
     * Sets hasEndMarker directly, bypassing the charX scan in getOffsetIn.
     */
    @Override
    public void setFlag(boolean value) {
        hasEndMarker = value;
    }

    /**
     * First x at or after nIndex that is not PUNCT_FILL_A, or -1 when there is none or nIndex is
     * negative.
     */
    @Override
    public float getCharOffset(int nIndex) {
        for (int i = nIndex; i >= 0 && i < this.charX.length; i++) {
            if (charX[i] != BaseTypesetter.PUNCT_FILL_A) {
                return charX[i];
            }
        }
        return -1;
    }

    /**
     * Delegates to findSentenceBounds over this paragraph's text.
     */
    @Override
    public int[] getOffsets(int lineOffset) {
        return findSentenceBounds(lineOffset, text, false);
    }

    /**
     * First x after index that is not PUNCT_FILL_A. Returns -1 on reaching an entry at the left
     * margin first, which starts a new line, or at the end.
     */
    protected float findNextX(float[] ar, int index) {
        for (int i = index + 1; i >= 0 && i < ar.length; i++) {
            // Both the exact margin and margin + 0.01 count as a line start.
            if (ar[i] == TextPanelInsets.marginLeft || ar[i] == TextPanelInsets.marginLeft + 0.01f) {
                return -1;
            }
            if (ar[i] != BaseTypesetter.PUNCT_FILL_A) {
                return ar[i];
            }
        }
        return -1;
    }

    public boolean hasOverflowTop() {
        return this.hasOverflowTop;
    }

    public boolean hasOverflowBottom() {
        return this.hasOverflowBottom;
    }

    /**
     * True when the last used line, through to the end of the text, holds only U+3000, tab, space,
     * NUL, CR or LF. False for an empty table or no used line.
     */
    @Override
    protected boolean isVertical() {
        if (lineStarts.length <= 0) {
            return false;
        }

        int i = lineStarts.length - 1;
        int nLength = 0;
        boolean valid = false;
        while (i >= 0) {
            if (lineStarts[i] >= 0) {
                nLength = lineStarts[i];
                break;
            }
            i--;
        }
        if (i < 0) {
            return false;
        }
        int j = nLength;
        for (; j < text.length(); j++) {
            if (text.charAt(j) == '\u3000' || text.charAt(j) == '\t'
                    || text.charAt(j) == ' ' || text.charAt(j) == '\0'
                    || text.charAt(j) == '\r' || text.charAt(j) == '\n') {
                continue;
            } else {
                valid = true;
                break;
            }
        }

        if (!valid) {
            return true;
        }
        return false;
    }
    
    /**
     * Same blank test starting from the first used line, so it is true only when all text from
     * there on is blank.
     */
    @Override
    protected boolean isHorizontal() {
        if (lineStarts.length <= 0) {
            return false;
        }

        int i = 0;
        int nLength = 0;
        boolean valid = false;
        while (i < lineStarts.length) {
            if (lineStarts[i] >= 0) {
                nLength = lineStarts[i];
                break;
            }
            i++;
        }
        if (i >= lineStarts.length) {
            return false;
        }
        int j = nLength;
        for (; j < text.length(); j++) {
            if (text.charAt(j) == '\u3000' || text.charAt(j) == '\t'
                    || text.charAt(j) == ' ' || text.charAt(j) == '\0'
                    || text.charAt(j) == '\r' || text.charAt(j) == '\n') {
                continue;
            } else {
                valid = true;
                break;
            }
        }

        if (!valid) {
            return true;
        }
        return false;
    }

    /**
     * Returns the first used line whose range [start, next start) contains nPos. If the next slot
     * is empty, any nPos at or after the start matches. Example: [0,12,25,-1] with nPos 30 gives
     * 2. Positions before every line give -1.
     */
    protected int findLineContaining(int nPos) {
        for (int i = 0; i < lineStarts.length; i++) {
            if (lineStarts[i] != -1) {
                // A range is only bounded above when the following slot holds a line.
                if (i + 1 < lineStarts.length && lineStarts[i + 1] != -1) {
                    if (lineStarts[i] <= nPos && (lineStarts[i + 1]) > nPos) {
                        return i;
                    } else {
                        continue;
                    }
                }
                if (lineStarts[i] <= nPos) {
                    return i;
                } else {
                    continue;
                }
            }
        }

        return -1;
    }

    /**
     * Created by the field initializer, before either constructor body runs.
     */
    CommentBadge selection = new CommentBadge();

    /**
     * Stores the line cap that layoutText compares against highlightLine.
     */
    @Override
    public void setSelection(int i) {
        this.maxLines = i;
    }

    /**
     * The badge goes to (x, y) only after a complete layout (highlightLine -1), otherwise to the
     * origin. Always returns 0.
     */
    public float handleTouchMove(float x, float y) {
        if (highlightLine == -1) {
            selection.setPosition(x, y);
        } else {
            selection.setPosition(0, 0);
        }
        return 0;
    }

    /**
     * Draws the badge only while the comment setting is on.
     */
    @Override
    public void draw2(Canvas canvas, Paint paint) {
        if (selection != null && settings.isCommentEnabled()) {
            selection.draw2(canvas, paint);
        }
    }

    /**
     * Touches go to the badge only while the comment setting is on; otherwise they are not
     * consumed.
     */
    @Override
    public boolean onTouch(float x, float y, int type) {
        if (selection != null && settings.isCommentEnabled()) {
            return selection.onTouch(x, y, type);
        } else {
            return false;
        }
    }

    public float getTopY() {
        return textTop;
    }

    /**
     * x of the page's first character, or charX[0] when currentLine is 0.
     */
    public float getFirstLineX() {
        if (charX == null) {
            return 0;
        }
        if (charX.length == 0) {
            return 0;
        }
        if (currentLine > 0) {
            int nStart = this.lineStarts[currentLine];
            return charX[nStart];
        } else {
            return charX[0];
        }
    }

    /**
     * After a partial layout, x of the character just before the next page's first line. Otherwise
     * the last positive x in charX.
     */
    public float getLastLineX() {
        if (charX == null) {
            return 0;
        }
        if (charX.length == 0) {
            return 0;
        }
        // lineStarts[highlightLine] - 1 is the last character drawn on this page.
        if (highlightLine > 0) {
            int nPos = this.lineStarts[highlightLine] - 1;
            return charX[nPos];
        } else {
            // Entries at or below 0 are skipped when scanning back for the last x.
            float nVal = 0.0f;
            int nPos = charX.length - 1;
            while (nPos >= 0) {
                nVal = charX[nPos];
                if (nVal <= 0) {
                    nPos--;
                    continue;
                } else {
                    break;
                }
            }
            if (nPos == -1) {
                return 0;
            }
            return charX[nPos];
        }
    }

    /**
     * Bottom of the laid-out text: textTop plus contentHeight.
     */
    public float getContentBottom() {
        return textTop + this.contentHeight;
    }

    /**
     * Paints one bookmark's rectangles straight onto the canvas with the caller's paint. Marker
     * blocks, a null row and empty text draw nothing.
     */
    @Override
    public void drawItem(PageLayout itemHandler, Canvas canvas, Paint paint, BookPosition row) {
        if (hasEndMarker) {
            return;
        }

        if (row == null) {
            return;
        }

        if (text == null || text.length() == 0) {
            return;
        }
        List<Rect> list = this.getMarkRects(itemHandler, row);
        if (list != null && list.size() > 0) {
            for (Rect r : list) {
                canvas.drawRect(r, paint);
            }
        }
    }

    /**
     * Builds one rectangle per page line covered by the row's range, with row.getEndOffset() as
     * range start and row.getTimestamp() as range end. Returns null when the row does not reach
     * past startPosition or begins at or after endPosition.
     */
    List<Rect> getMarkRects(PageLayout itemHandler, BookPosition row) {
        if (row.getTimestamp() <= this.startPosition
                || row.getEndOffset() >= this.endPosition) {
            return null;
        }

        // Right limit for any rectangle: the typesetter's line width minus the right inset.
        int wRight = (int) (this.width - TextPanelInsets.marginRight);

        // Clamps the range start to the paragraph start.
        long rowStart = this.startPosition > row.getEndOffset() ? this.startPosition
                : row.getEndOffset();

        int nStart = 0;
        int nStartIndex = 0;

        // 计算开始
        for (int i = 0; i < text.length(); i++) {
            // nStartIndex is the character just before the first one whose offset exceeds the
            // clamped start.
            long offset = this.offsets.indexToOffset(i);
            if (offset > rowStart) {
                nStartIndex = i - 1;
                break;
            }
        }
        // nStart is the last line starting at or before that character.
        for (int i = lineStarts.length - 1; i >= 0; i--) {
            if (lineStarts[i] != -1 && nStartIndex >= (lineStarts[i])) {
                nStart = i;
                break;
            }
        }

        // Clamps the range end to the paragraph end. rowEndIndex defaults to the last character.
        long rowEnd = (this.endPosition < row.getTimestamp()) ? this.endPosition
                : row.getTimestamp();
        int rowEndIndex = text.length() - 1;
        // 计算结束
        for (int i = 0; i < text.length(); i++) {
            // The end character is the one before the first with offset at or after rowEnd.
            long offset = this.offsets.indexToOffset(i);
            if (offset >= rowEnd) {
                rowEndIndex = i - 1;
                break;
            }
        }
        // rowEnd2 is the line before the first line starting after rowEndIndex, or pageCount - 1
        // when none does.
        int rowEnd2 = this.pageCount - 1;
        for (int i = 0; i < lineStarts.length; i++) {
            if (lineStarts[i] != -1 && rowEndIndex < (lineStarts[i])) {
                rowEnd2 = i - 1;
                break;
            }
        }
        // Rectangles are padded by a space width: half on the left, a full one on the right.
        float lineHeight = this.getLineHeight();
        float charWidth = ReadSettings.getInstance().getSpaceWidth();
        // Only lines drawn on this page are visited: up to the stopping line, or pageCount when
        // the paragraph fit.
        int end = this.highlightLine > -1 ? this.highlightLine : this.pageCount;

        List<Rect> rects = null;
        // Lines outside nStart..rowEnd2 are skipped, but i still advances the y.
        for (int i = 0; i < end - currentLine; i++) {
            if ((currentLine + i) < nStart || (currentLine + i) > rowEnd2) {
                continue;
            }

            // Example: textTop 100, lineSpacing 10, lineHeight 30, i 2 give y 180 and y2 180 + 30
            // + 5 = 215.
            float y = this.textTop + (this.lineSpacing + lineHeight) * i;
            float y2 = y + lineHeight + this.lineSpacing / 2;
            // Lines overlapping the selection area move down by its height plus the indent width.
            if (itemHandler.selectable) {
                if ((y > itemHandler.selectTop &&
                        y < itemHandler.selectBottom) || (y2 > itemHandler.selectTop &&
                        y2 < itemHandler.selectBottom)) {
                    float yOffset = (itemHandler.selectBottom
                            - itemHandler.selectTop
                            + this.getIndentWidth());
                    y += yOffset;
                    y2 += yOffset;
                }
            }
            // The first marked line starts at the range's first character; other lines start at
            // their line start.
            float wLeft = (currentLine + i) == nStart ? this.charX[nStartIndex]
                    : this.charX[lineStarts[currentLine + i]];

            float wRight2;
            // On the last marked line the right edge is the end character's x plus lineHeight. A
            // next x further right pulls it to that x minus a space width, and a next x between
            // the two uses that x; either way it is capped at wRight.
            if ((currentLine + i) == rowEnd2) {
                float tmpRight = charX[rowEndIndex] + lineHeight;

                float endX;
                if (rowEndIndex + 1 < charX.length) {
                    endX = charX[rowEndIndex + 1];
                } else {
                    endX = 0;
                }
                if (endX > tmpRight) {
                    tmpRight = endX - charWidth;
                } else if (endX > charX[rowEndIndex]) {
                    tmpRight = endX;
                }
                wRight2 = Math.min(tmpRight, wRight);
            } else {
                wRight2 = wRight;
            }
            if (rects == null) {
                rects = new ArrayList<Rect>();
            }
            // Coordinates are truncated to int.
            rects.add(new Rect((int) (wLeft - charWidth / 2),
                    (int) y, (int) (wRight2 + charWidth),
                    (int) y2));
        }
        return rects;
    }

    public String getBookName() {
        return bookName;
    }

    /**
     * Returns 0 without measuring anything.
     */
    @Override
    public float layout(float maxWidth, float maxHeight, int flags) {
        return 0;
    }

}
