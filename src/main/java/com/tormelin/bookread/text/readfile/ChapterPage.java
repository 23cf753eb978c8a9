/*
 * Abstract base for every element a chapter page is built from (text paragraphs, titles, author
 * notes, images, reload and pay pages, score pages). createChapter reads one ChapterContent from a
 * BookSource and picks the subclass from the lock-text check and the content's status code, then
 * stamps the source offsets and chapter info on it. Static helpers shared by the subclasses cache
 * the note-marker bitmaps, find sentence bounds around a character and size offset arrays from the
 * read settings. Per-instance paging state (first and end line on the shown page, page index,
 * chapter name, keywords) is kept here while layout and offsets come from the abstract members
 * each subclass implements.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;

import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.bookread.R;
import com.tormelin.bookread.book.BookPosition;
import com.tormelin.bookread.html.BookSource;
import com.tormelin.bookread.html.ChapterContent;
import com.tormelin.bookread.html.CharsetUtils;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.TextViewerReceiver;
import com.tormelin.bookread.text.textpanel.BaseTypesetter;
import com.tormelin.bookread.text.textpanel.PageDrawListener;
import com.tormelin.bookread.text.textpanel.PageLayout;
import com.tormelin.bookread.util.UiUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

public abstract class ChapterPage {
    public static Bitmap noteStartCircle = null;
    public static Bitmap noteStartCircleScaled = null;

    public static Bitmap noteEndCircle = null;
    public static Bitmap noteEndCircleScaled = null;

    public static final int MAX_LENGTH = 30000;
    public static final int MAX_COUNT = 10;

    public static WeakReference<Bitmap> grayNoteRef = null;

    /**
     * Stays -1 unless createChapter takes its default branch, which sets it from the source's
     * index lookup.
     */
    public int position = -1;
    protected PageDrawListener panel;
    protected BookChapterInfo chapterInfo;


    protected ChapterPage() {
    }

    /**
     * Copies only the panel, chapter info and position; the paging fields below are not copied, so
     * a copy starts again with firstLine 0, endLine -1, a fresh ImageInfo and null chapter name
     * and keywords.
     */
    protected ChapterPage(ChapterPage chapter) {
        this.panel = chapter.panel;
        this.chapterInfo = chapter.chapterInfo;
        this.position = chapter.position;
    }

    /**
     * Each branch calls the subclass's copy constructor, and the first instanceof that matches
     * wins, so the order decides what a subclass of a listed type gets. Any other subclass, such
     * as PayChapterPage, which createChapter can return, yields null here.
     */
    public static ChapterPage copyOf(ChapterPage chapter) {
        if (chapter instanceof BitmapPageElement) {
            return new BitmapPageElement((BitmapPageElement) chapter);
        } else if (chapter instanceof ReloadElement) {
            return new ReloadElement((ReloadElement) chapter);
        } else if (chapter instanceof TxtParagraph) {
            return new TxtParagraph((TxtParagraph) chapter);
        } else if (chapter instanceof AuthorNoteBlock) {
            return new AuthorNoteBlock((AuthorNoteBlock) chapter);
        } else if (chapter instanceof ChapterTitleBlock) {
            return new ChapterTitleBlock((ChapterTitleBlock) chapter);
        } else if (chapter instanceof DropCapParagraph) {
            return new DropCapParagraph((DropCapParagraph) chapter);
        } else if (chapter instanceof ScorePage) {
            return new ScorePage((ScorePage) chapter);
        }
        return null;
    }

    /**
     * Scans for the 0x1E character. If it appears anywhere the text comes back untouched, leading
     * and trailing whitespace included; otherwise the text is trimmed. A null text throws on
     * length().
     */
    public static String trimUnlessSeparator(String text) {
        int len = text.length();
        int found = -1;
        for (int i = 0; i < len; i++) {
            if (text.charAt(i) == 0x1E) {
                found = i;
                break;
            }
        }

        if (found == -1) {
            return text.trim();
        } else {
            return text;
        }
    }

    /**
     * Catches Throwable, so errors such as OutOfMemoryError are swallowed too, and the caller sees
     * null exactly as it does when createChapter itself returns null.
     */
    public static ChapterPage createSafe(BookSource source, BaseTypesetter typesetter, ReadSettings settings, String fileName, String encoding, int index, long keyword, Context context) {
        try {
            return createChapter(source, typesetter, settings, fileName, encoding, index, keyword, context);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public static ChapterPage createChapter(BookSource source, BaseTypesetter typesetter, ReadSettings settings, String fileName, String encoding, int index, long keyword, Context context) throws IOException {
        if (source == null) {
            return null;
        }
        // Taken before the content is read. The source's start offset is read again after the
        // subclass is built, and this earlier value becomes the element's start position while the
        // later one becomes its end position.
        long startOffset = source.getStartOffset();

        StringBuffer buffer = null;
        ChapterContent chapterData = ((CharsetUtils) source).getChapterContent();

        if (chapterData != null && !TextUtils.isEmpty(chapterData.getText())) {
            buffer = new StringBuffer(chapterData.getText());
        }

        // A null ChapterContent or an empty text ends here with null, so chapterData is known to
        // be non-null below.
        if (buffer == null) {
            return null;
        }

        // 判断是否是锁章
        boolean isReload = false;
        // Only content at offset 0 with non-blank text is checked for either lock string. A match
        // builds a ReloadElement whatever the status is, and after setup the chapter-lock
        // broadcast is sent.
        if (chapterData != null && chapterData.offset == 0) {
            String content;

            if (!TextUtils.isEmpty(buffer.toString().trim())) {
                content = chapterData.getText();
                if (content.contains(LocalViewCacheManager.getContext().getString(R.string.chapter_lock_text_1))
                        || content.contains(LocalViewCacheManager.getContext().getString(R.string.chapter_lock_text_2))) {
                    isReload = true;
                }
            }

        }

        ChapterPage chapter;
        if (isReload) {
            chapter = new ReloadElement(buffer, typesetter, index);
        } else {
            // Status codes 2, 5 and any other value not listed fall to the default TxtParagraph.
            switch (chapterData.status) {
                case 0: {// AuthorNote
                    chapter = new AuthorNoteBlock(buffer, chapterData.meta, typesetter, settings, index);
                }
                break;
                case 1: {// 章节标题
                    chapter = new ChapterTitleBlock(buffer, chapterData.link, typesetter);
                    break;
                }
                case 3: {
                    chapter = new BitmapPageElement(buffer, typesetter);
                }
                break;
                case 4: {
                    chapter = new PayChapterPage(context, buffer, typesetter);
                    break;
                }

                case 6: {
                    chapter = new ScorePage(context, buffer, typesetter, chapterData.getData());
                    break;
                }

                default:
                    chapter = new TxtParagraph(buffer, typesetter, settings, fileName, encoding, index, false);
                    // Index lookup at the midpoint of the offset before and after the read. With
                    // 1000 before and 1400 after it asks for 1200.
                    chapter.position = ((CharsetUtils) source).findIndexByOffset((source.getStartOffset() + startOffset) / 2);
                    break;

            }
        }

        chapter.setStartPosition(startOffset);
        chapter.setEndPosition(source.getStartOffset());
        chapter.setChapterData(chapterData);

        // Chapter info is set only when the source is a ChapterInfoProvider, so sendChapterLock
        // can receive null for other sources.
        if (source instanceof ChapterInfoProvider) {
            chapter.chapterInfo = ((ChapterInfoProvider) source).getChapterInfo();
        }

        if (isReload) {
            TextViewerReceiver.sendChapterLock(chapter.chapterInfo);
        }

        return chapter;
    }

    public BookChapterInfo getChapterInfo() {
        return chapterInfo;
    }

    /**
     * Builds a standalone text paragraph with both positions at 0 and charset 3. The chapter data
     * gets a trimmed copy of the text, but the paragraph itself gets the untrimmed buffer, and its
     * last argument is true where createChapter passes false.
     */
    public static ChapterPage createFromBuffer(StringBuffer buffer, BaseTypesetter typesetter, ReadSettings ts, String fileName, String encoding, int index, long charset) {
        ChapterContent chapterData = new ChapterContent();
        chapterData.setCharset(3);
        chapterData.setOffset(0L);
        chapterData.setText(buffer.toString().trim());
        ChapterPage c = new TxtParagraph(buffer, typesetter, ts, fileName, encoding, index, true);
        c.setStartPosition(0L);
        c.setEndPosition(0L);
        c.setChapterData(chapterData);
        return c;
    }

    /**
     * Same setup as createFromBuffer, but it builds a DropCapParagraph from only the buffer and
     * typesetter.
     */
    public static ChapterPage createSimple(StringBuffer buffer, BaseTypesetter typesetter) {
        ChapterContent chapterData = new ChapterContent();
        chapterData.setCharset(3);
        chapterData.setOffset(0L);
        chapterData.setText(buffer.toString().trim());
        ChapterPage c = new DropCapParagraph(buffer, typesetter);
        c.setStartPosition(0L);
        c.setEndPosition(0L);
        c.setChapterData(chapterData);
        return c;
    }

    /**
     * Keeps the two unscaled marker bitmaps and two copies stretched only vertically, scaled by
     * (text size + 5dp) / source height with the width unchanged. With text size 48, 5dp = 15px
     * and a source 21px high, the factor is 3 and the copy is 63px high. A scaled copy is rebuilt
     * when it is null, recycled or fails its height test, and the old one is recycled first, so a
     * reference taken earlier from a getter may point to a recycled bitmap.
     */
    public static void loadNoteCircles(Paint paint) {
        if (noteStartCircle == null || noteStartCircle.isRecycled()) {
            noteStartCircle = UiUtils.decodeBitmapResource(R.drawable.noting_start_circle);
        }
        if (noteEndCircle == null || noteEndCircle.isRecycled()) {
            noteEndCircle = UiUtils.decodeBitmapResource(R.drawable.noting_end_circle);
        }
        // The unscaled start bitmap must be loaded already, because its height is part of this
        // test. The two steps above ensure that.
        if (noteStartCircleScaled == null || noteStartCircleScaled.isRecycled() || noteStartCircleScaled.getHeight() != paint.getTextSize() - noteStartCircle.getHeight() + 6) {
            if (noteStartCircleScaled != null && !noteStartCircleScaled.isRecycled()) {
                noteStartCircleScaled.recycle();
            }

            Bitmap tmp = UiUtils.decodeBitmapResource(R.drawable.noting_start_circle);
            Matrix matrix = new Matrix();
            matrix.postScale(1, (paint.getTextSize() + UiUtils.roundDipToPx(5)) / tmp.getHeight());
            noteStartCircleScaled = Bitmap.createBitmap(tmp, 0, 0, tmp.getWidth(), tmp.getHeight(), matrix, true);
        }
        if (noteEndCircleScaled == null || noteEndCircleScaled.isRecycled() || noteEndCircleScaled.getHeight() != paint.getTextSize()) {
            if (noteEndCircleScaled != null && !noteEndCircleScaled.isRecycled()) {
                noteEndCircleScaled.recycle();
            }

            Bitmap tmp = UiUtils.decodeBitmapResource(R.drawable.noting_end_circle);
            Matrix matrix = new Matrix();
            matrix.postScale(1, (paint.getTextSize() + UiUtils.roundDipToPx(5)) / tmp.getHeight());
            noteEndCircleScaled = Bitmap.createBitmap(tmp, 0, 0, tmp.getWidth(), tmp.getHeight(), matrix, true);
        }
    }

    /**
     * Returns {start, end}, and both indices are inclusive. Leading BOM, space and
     * ideographic-space characters are skipped first. A buffer of 14 chars or fewer returns
     * everything from there to the end. An empty buffer gives {0, -1}.
     */
    public static int[] findSentenceBounds(int startIndex, StringBuffer buffer, boolean includeCommas) {
        int[] range = new int[]{0, 0};
        String[] punctFront;

        int cursor = 0;
        while (cursor < buffer.length() && (buffer.charAt(cursor) == 0xFEFF || buffer.charAt(cursor) == ' ' || buffer.charAt(cursor) == 0x3000))
            cursor++;

        if (buffer.length() <= 14) {
            range[1] = buffer.length() - 1;
            range[0] = cursor;
            if (range[0] == -1)
                range[0] = 0;
        } else {
            range[0] = cursor;
            if (!includeCommas) {
                // With includeCommas set, the list also has commas and line breaks, so the range
                // stops at clauses rather than sentences.
                punctFront = new String[]{". ", "。", "。\"", "。”", "!", "!\"", "!”", "！", "！\"", "！”", "?", "?\"", "?”", "？", "？”", "？\"", ";", "；", "..."};
            } else {
                punctFront = new String[]{", ", "，", "， ", "\n", "\r", ". ", "。", "。\"", "。”", "!", "!\"", "!”", "！", "！\"", "！”", "?", "?\"", "?”", "？", "？”", "？\"", ";", "；", "..."};
            }
            // The start only moves forward, to just after the nearest punctuation before
            // startIndex. When startIndex is 0 or 1 it stays at the first non-space character.
            for (int i = 0; i < punctFront.length; i++) {
                if (startIndex <= 1)
                    break;
                int index = buffer.lastIndexOf(punctFront[i], startIndex - 1);
                if (index != -1 && index + punctFront[i].length() >= range[0]) {
                    range[0] = index + punctFront[i].length();
                }
            }

            range[1] = buffer.length() - 1;
            // For each mark the earliest match at or after startIndex is kept, and the end is set
            // to its last character. In "Hello world. This is fine. More text" with startIndex 15,
            // ". " is found at 11 and at 25, which gives {13, 26}.
            for (int i = 0; i < punctFront.length; i++) {
                int index = buffer.indexOf(punctFront[i], startIndex);
                if (index != -1 && index <= range[1]) {
                    range[1] = index + punctFront[i].length() - 1;
                }
            }
        }

        // Drops trailing CR/LF so the range does not end on a line break (the comma list can end
        // it on one).
        while (range[1] > 0 && (buffer.charAt(range[1]) == '\r' || buffer.charAt(range[1]) == '\n'))
            range[1]--;

        return range;
    }

    /**
     * Full-width comma, colon, exclamation and question marks are measured as their ASCII forms,
     * so the result is the narrower half-width width. The enumeration comma and every other char
     * are measured as they are.
     */
    public static float measurePunctuation(Paint paint, char c) {
        switch (c) {
            case '，':
                c = ',';
                break;
            case '：':
                c = ':';
                break;
            case '！':
                c = '!';
                break;
            case '？':
                c = '?';
                break;
            case '、':
                break;
            default:
                break;
        }

        return paint.measureText(c + "");
    }

    /**
     * 页面顶部留白，单位像素
     */
    protected int getMarginTop() {
        return UiUtils.roundDipToPx(ReadSettings.getInstance().getTopMargin());
    }

    /**
     * 页面底部留白，单位像素
     */
    protected int getMarginBottom() {
        return UiUtils.roundDipToPx(ReadSettings.getInstance().getBottomMargin());
    }

    protected final Bitmap getGrayNote() {
        Bitmap b;
        if (grayNoteRef == null || grayNoteRef.get() == null) {
            b = UiUtils.decodeBitmapResource(R.drawable.note_gray);
            grayNoteRef = new WeakReference<Bitmap>(b);
        } else {
            b = grayNoteRef.get();
        }

        return b;
    }

    /**
     * Any read mode other than 0x0001 gives 2. In that mode it is 1 for vertical and 0 otherwise.
     */
    public final int getSelectMode() {
        if (ReadSettings.getInstance().getReadMode() != 0x0001) {
            return 2;
        } else
            return isVertical() ? 1 : 0;
    }

    /**
     * Any read mode other than 0x0001 gives 2. In that mode it is -1 for horizontal and 0
     * otherwise.
     */
    public final int getHighlightMode() {
        if (ReadSettings.getInstance().getReadMode() != 0x0001) {
            return 2;
        } else
            return isHorizontal() ? -1 : 0;
    }

    /**
     * Without an existing array, the size is estimated from the buffer length, growing with larger
     * fonts and smaller margins, then capped at the buffer length. With one, the new size is
     * double the old. Every slot starts at -1. Font 24, a 100-char buffer and margins 20+20 give
     * 100/5 + 100/4 + 2 = 47. An empty buffer gives an empty array.
     */
    public static int[] newOffsetArray(StringBuffer buffer, int[] offsets) {
        int offsetsCount;
        if (offsets == null) {
            if (ReadSettings.getInstance().getFontSize() > 30)
                offsetsCount = buffer.length() / 3 + 5;
            else
                offsetsCount = buffer.length() / 5;

            if (80 - (ReadSettings.getInstance().getTopMargin() + ReadSettings.getInstance().getBottomMargin()) > 30)
                offsetsCount += buffer.length() / 4;

            offsetsCount += 2;

            if (offsetsCount > buffer.length())
                offsetsCount = buffer.length();

        } else
            offsetsCount = offsets.length * 2;

        int[] result = new int[offsetsCount];
        for (int i = 0; i < offsetsCount; i++)
            result[i] = -1;

        return result;
    }

    public void setPanel(PageDrawListener panel) {
        this.panel = panel;
    }

    public void refreshPanel() {
        if (this.panel != null)
            this.panel.onDrawStart();
    }

    /**
     * (font size + 12) is scaled by the display's scaledDensity and rounded by adding 0.5 and
     * truncating. Font 18 at density 2 gives 60.5, which becomes 60.
     */
    protected float getLineHeight() {
        Context ctx = LocalViewCacheManager.getContext();
        Resources r = ctx.getResources();
        float mScale = r.getDisplayMetrics().scaledDensity;
        float result = (ReadSettings.getInstance().getFontSize() + 12) * mScale + 0.5f;
        return Float.valueOf(result).intValue();
    }

    public static Bitmap getNoteStartCircle() {
        return noteStartCircle;
    }

    public static Bitmap getNoteStartCircleScaled() {
        return noteStartCircleScaled;
    }

    public static Bitmap getNoteEndCircle() {
        return noteEndCircle;
    }

    public static Bitmap getNoteEndCircleScaled() {
        return noteEndCircleScaled;
    }

    public abstract float getContentHeight();

    public abstract float measureRange(int offset, int length, float maxWidth, int maxLines, boolean isTitle);

    public abstract float measureItem(PageLayout item, Paint paint, float maxWidth, int depth, boolean isDayMode);

    public abstract float measureItemWrapped(PageLayout item, Paint paint, float maxWidth, boolean flag, int depth, boolean isDayMode);

    public abstract int getLineCount(int line);

    public abstract int getOffsetIn(int index, String text);

    public abstract long getPageOffset(int index, boolean page);

    public abstract void setStartPosition(long offset);

    public abstract void setChapterData(ChapterContent data);

    public abstract void setText(String text);

    public abstract void setFlag(boolean flag);

    public abstract float getWidthValue();

    public abstract float getOffsetAt(int index, float x);

    public abstract String findIndexAt(float x, float y);

    public abstract void setEndPosition(long offset);

    public abstract boolean isLineStart(int line);

    public abstract int getIndexAt(int line, float x);

    public abstract void setIndex(int index);

    /**
     * Subclasses override this. Every element counts as non-empty by default.
     */
    public boolean isEmpty() {
        return false;
    }

    public abstract int getLineStart(int line);

    public abstract int getLineEnd(int line);

    public abstract float getLineWidth(int line);

    public abstract int getLength();


    public abstract float getCharWidth(int offset);

    public abstract int getPageIndex();

    public abstract int getLineTotal();

    public abstract boolean isSelected(int x);

    public abstract void clearCache();

    public abstract long getPosition(int line);

    public abstract int getColumn(int line);

    public abstract String getTitle();

    public abstract int getLineSpacing();

    public abstract int getCharIndex(int line);

    public abstract int getRowCount();

    public abstract String getLineText(int line);

    public abstract float getCharOffset(int offset);

    public abstract long getEndOffset();

    public abstract StringBuffer getBuffer();

    public abstract int[] getOffsets(int line);

    public abstract long getStartOffset();

    public abstract void setSelection(int offset);

    public abstract int getPageCount();

    public abstract ChapterContent getChapterData();

    public abstract boolean isLoaded();

    public abstract boolean isReady();

    protected abstract boolean isVertical();

    protected abstract boolean isHorizontal();

    /**
     * Does nothing by default. Subclasses that draw themselves line by line override it.
     */
    public void drawItem(PageLayout line, Canvas canvas, Paint paint, BookPosition position) {
        // Default no-op implementation
    }

    // ==================== Paging state and members TextDraw calls ====================

    /** The image a page element shows; index is -1 for text. */
    public static class ImageInfo {
        public int index = -1;
    }

    /**
     * Owned by each instance and not copied, so a copy starts with index -1.
     */
    private final ImageInfo imageInfo = new ImageInfo();
    /** First line of this paragraph shown on the page (a paragraph can continue from the page before). */
    private int firstLine = 0;
    /** Line where the paragraph leaves the page, -1 when it ends on it. */
    private int endLine = -1;
    private int shownPageIndex;
    private String chapterName;
    /**
     * Set only by callers through setKeywords; nothing in this class reads it.
     */
    private String keywords;

    public static ChapterPage copy(ChapterPage chapter) {
        return copyOf(chapter);
    }

    public static ChapterPage copyChapter(ChapterPage chapter) {
        return copyOf(chapter);
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public boolean isChapterTitle() {
        return this instanceof ChapterTitleBlock;
    }

    /** Book offset of the paragraph's start (getEndOffset gives the start, getStartOffset the end). */
    public long getCursor() {
        return getEndOffset();
    }

    /** Character index where the paragraph's first line on the page starts. */
    public long getFirstOffset() {
        // Goes through the subclass's getLineStart, so it shifts when setFirstLine or seekTo
        // changes firstLine.
        return getLineStart(firstLine);
    }

    /** Book offset where the next paragraph starts. */
    public long getNextOffset() {
        return getStartOffset();
    }

    public long getEndPosition() {
        return getEndOffset();
    }

    public String getText() {
        StringBuffer buffer = getBuffer();
        return buffer == null ? "" : buffer.toString();
    }

    /** Lines the paragraph is laid out in (getLineTotal is the current line). */
    public int getLineCount() {
        return getLength();
    }

    public int getFirstLine() {
        return firstLine;
    }

    public void setFirstLine(int firstLine) {
        this.firstLine = firstLine;
    }

    public int getEndLine() {
        return endLine;
    }

    public void setEndLine(int endLine) {
        this.endLine = endLine;
    }

    /** The paragraph starts on the page (it does not continue from the page before). */
    public boolean isWholeParagraph() {
        return firstLine == 0;
    }

    /** Text left for the next page when the paragraph leaves this one. */
    public int getOverflowLength() {
        // When endLine is set, gives the characters from that line's start to the paragraph end.
        // With a length of 500 and line start 320 it gives 180. It gives 0 when the paragraph ends
        // on the page.
        return endLine == -1 ? 0 : getLength() - getLineStart(endLine);
    }

    /** Character index where the paragraph leaves the page. */
    public int getEndIndex() {
        // Paired with getOverflowLength: the characters before this index stay on the page, and
        // the rest go to the next page.
        return endLine == -1 ? getLength() : getLineStart(endLine);
    }

    /** Book offset where the paragraph leaves the page, -1 when it ends on it. */
    public long getSplitOffset() {
        // Converts the leaving line to a book position with getPosition, and gives -1 when endLine
        // is -1.
        return endLine == -1 ? -1 : getPosition(endLine);
    }

    public int countCharsFrom(int index) {
        // Clamped to 0, so an index past the end never gives a negative count.
        return Math.max(0, getLength() - index);
    }

    /** The sentence around index, as start and end character indices. */
    public int[] getCharBounds(int index) {
        return findSentenceBounds(index, getBuffer(), false);
    }

    /** Starts the paragraph at the line holding character index (the saved reading place). */
    public void seekTo(int index) {
        // The abstract getLineCount(int) maps the character index to its line. The isLineStart
        // result is not used.
        setFirstLine(getLineCount(index));
        isLineStart(getFirstLine());
    }

    public void setPageIndex(int pageIndex) {
        this.shownPageIndex = pageIndex;
    }

    public int getShownPageIndex() {
        return shownPageIndex;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    /** Page elements that open something when tapped (a chapter link) say so. */
    public boolean isLink() {
        return false;
    }

    public float getOffset() {
        // Widens getStartOffset's long value to float, so large offsets lose precision.
        return getStartOffset();
    }

    public String getLabel() {
        return getTitle();
    }
}
