/*
 * Holds one page's drawable content and renders it into a cache bitmap copied from the PageStyle
 * background, held through a SoftReference. The content is positioned main text, an extra-coloured
 * glyph run, line segments, coloured rectangles, labelled images, pictures and decorations.
 * prepare allocates the containers and a fresh bitmap, and the add methods fill them. The three
 * draw methods paint the content into the bitmap only while the drawn flag is false, then blit the
 * bitmap on every call. clear empties the content for reuse, while release drops the containers,
 * after which the add methods ignore input. The single cacheCanvas is re-pointed at whichever
 * bitmap is current before each repaint.
 */
package com.tormelin.bookread.text.textpanel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.tormelin.bookread.common.BitmapUtils;
import com.tormelin.bookread.text.PageStyle;
import com.tormelin.bookread.text.readfile.ChapterPage;
import com.tormelin.bookread.text.readfile.PageElement;
import com.tormelin.bookread.text.readfile.ViewPage;
import com.tormelin.bookread.util.UiUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TextPageCache {
    /**
     * Initial length of positions, as x,y pairs: 0x1800 floats give 3072 glyph positions.
     */
    private static final int MAX_POS_COUNT = 0x1800;
    /**
     * When true, drawPageTurn takes its position from the header painter rather than from the
     * page's first line.
     */
    private boolean dirty;
    /**
     * text is drawn with the caller's paint colour; extraText is drawn with extraColor.
     */
    private StringBuffer text, extraText;
    /**
     * positions and extraPositions hold two floats per character. lines holds four floats per
     * segment, of which lineCount segments are used.
     */
    private float[] positions, extraPositions, lines;
    private ArrayList<ColoredRect> rects;
    private ArrayList<ImageLabel> images;
    private List<PageElement> decorations;
    private ArrayList<PictureItem> pictures;
    /**
     * lineCount counts line segments in lines, not lines of text.
     */
    private int extraColor, lineCount = 0;
    /**
     * Snapshot of text taken on the first drawContent. Changes to text are not drawn until
     * prepare, clear or release set it back to null.
     */
    private String cachedText = null;
    /** 界面缓存，防止重复绘制 **/
    private SoftReference<Bitmap> cacheBitmap = null;
    /**
     * Reused canvas, re-targeted with setBitmap at the current cache bitmap before each repaint.
     */
    private Canvas cacheCanvas = null;
    /**
     * True once the content has been painted into the current bitmap; draw calls then only blit
     * it.
     */
    private boolean drawn;

    /**
     * width and height are ignored. Only missing containers are created, so reuse keeps existing
     * arrays. A failed background copy is swallowed after System.gc(), which leaves cacheBitmap at
     * its previous value.
     */
    public void prepare(int width, int height) {
        dirty = false;
        if (rects == null)
            rects = new ArrayList<>();
        if (images == null)
            images = new ArrayList<TextPageCache.ImageLabel>();
        if (pictures == null)
            pictures = new ArrayList<PictureItem>();
        if (extraPositions == null)
            extraPositions = new float[2];
        if (positions == null)
            positions = new float[MAX_POS_COUNT];
        if (text == null)
            text = new StringBuffer();
        if (cacheCanvas == null)
            cacheCanvas = new Canvas();
        try {
            // The copy is mutable so that cacheCanvas can draw into it. RGB_565 uses 2 bytes per
            // pixel and has no alpha channel.
            cacheBitmap = new SoftReference<>(PageStyle.getInstance().getBackgroundBitmap().copy(Bitmap.Config.RGB_565, true));
        } catch (OutOfMemoryError e) {
            System.gc();
        } catch (Exception e) {
            System.gc();
        }
        // Resets the state so the next draw repaints and re-snapshots the text.
        drawn = false;
        cachedText = null;
        lineCount = 0;
    }

    /**
     * Empties the content but keeps the containers. Image bitmaps are always recycled; picture
     * bitmaps only when they are marked recyclable. The lines array is kept, and lineCount 0 hides
     * the old segments. Relies on cacheCanvas from prepare.
     */
    public void clear() {
        dirty = false;
        if (decorations != null) {
            decorations.clear();
        }
        if (text != null)
            text.delete(0, text.length());
        if (extraText != null)
            extraText.delete(0, extraText.length());
        if (rects != null)
            rects.clear();
        if (images != null) {
            for (ImageLabel label : images) {
                label.recycleBitmap();
            }
            images.clear();
        }
        if (pictures != null) {
            for (PictureItem pictureItem : pictures) {
                pictureItem.recycleIfOwned();
            }
            pictures.clear();
        }
        cachedText = null;
        lineCount = 0;
        if (cacheBitmap != null && !BitmapUtils.isNullOrRecycled(cacheBitmap.get())) {
            BitmapUtils.recycleBitmap(cacheBitmap.get());
            cacheBitmap = null;
        }
        drawn = false;
        cacheCanvas.drawColor(Color.TRANSPARENT);
    }

    /**
     * Nulls the content containers, so the add methods silently drop input until prepare runs
     * again. positions and lines are kept.
     */
    public void release() {
        text = null;
        extraText = null;
        if (rects != null) {
            rects.clear();
            rects = null;
        }
        if (images != null) {
            for (ImageLabel label : images) {
                label.recycleBitmap();
            }
            images.clear();
            images = null;
        }
        if (pictures != null) {
            for (PictureItem pictureItem : pictures) {
                pictureItem.recycleIfOwned();
            }
            pictures.clear();
            pictures = null;
        }
        cachedText = null;
        lineCount = 0;
        if (cacheBitmap != null) {
            BitmapUtils.recycleBitmap(cacheBitmap.get());
            cacheBitmap = null;
        }
        cacheCanvas = null;
        if (decorations != null) {
            decorations.clear();
        }
    }

    /**
     * 释放界面缓存
     */
    public void recycleCache() {
        // Recycles the bitmap and clears drawn, so the next draw builds a new bitmap and repaints
        // the content.
        if (cacheBitmap != null) {
            BitmapUtils.recycleBitmap(cacheBitmap.get());
            cacheBitmap = null;
        }
        drawn = false;
    }

    /**
     * length is ignored. The live buffer is returned so callers can append to it directly.
     */
    public StringBuffer getText(int length) {
        return text;
    }

    /**
     * length is ignored, and the live array is returned.
     */
    public float[] getPositions(int length) {
        return positions;
    }

    /**
     * size is ignored. The new array must hold two floats for each character of text, or
     * drawPosText will fail.
     */
    public void setPositions(int size, float[] positions) {
        this.positions = positions;
    }

    /**
     * growFloatArray's result is written up to index (lineCount+1)*4-1. For example, the third
     * segment (lineCount 2) fills indices 8..11.
     */
    public void addLine(float startX, float startY, float endX, float endY) {
        if (lines == null)
            lines = new float[20 * 4];
        lines = UiUtils.growFloatArray(lines, (lineCount + 1) * 4);
        lines[lineCount * 4] = startX;
        lines[lineCount * 4 + 1] = startY;
        lines[lineCount * 4 + 2] = endX;
        lines[lineCount * 4 + 3] = endY;
        lineCount++;
    }

    /**
     * Ignored while rects is null, that is, before prepare or after release.
     */
    public void addRect(float left, float top, float right, float bottom, int color) {
        ColoredRect rect = new ColoredRect(new RectF(left, top, right, bottom), color);
        if (rects != null) {
            rects.add(rect);
        }
    }

    public void addRect(ColoredRect rect) {
        if (rects != null) {
            rects.add(rect);
        }
    }

    public void addImage(ImageLabel image) {
        if (images != null && image != null) {
            images.add(image);
        }
    }

    public void addPicture(PictureItem picture) {
        if (pictures != null && picture != null) {
            pictures.add(picture);
        }
    }

    protected void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setExtraColor(int color) {
        this.extraColor = color;
    }

    /**
     * Appends one glyph and its position pair. The third character, for example, raises the length
     * to 3 and writes indices 4 and 5.
     */
    public void addExtraChar(char c, float posX, float posY) {
        if (extraText == null)
            extraText = new StringBuffer();
        if (extraPositions == null)
            extraPositions = new float[30 * 2];
        extraPositions = UiUtils.growFloatArray(extraPositions, (extraText.length() + 1) * 2);
        extraText.append(c);
        extraPositions[(extraText.length() - 1) * 2] = posX;
        extraPositions[(extraText.length() - 1) * 2 + 1] = posY;
    }

    /**
     * Draws the page at vertical offset top. It reuses a live cached bitmap, or copies the
     * background; if that copy fails, it falls back to Bitmap.createBitmap of the background.
     * Nothing is drawn if the background is null or both attempts fail.
     */
    public void drawCached(Canvas canvas, float top, Paint paint, boolean showDate) {
        Bitmap bitmap = null;
        if (cacheBitmap == null || BitmapUtils.isNullOrRecycled(cacheBitmap.get())) {
            if (PageStyle.getInstance().getBackgroundBitmap() == null)
                return;
            try {
                bitmap = PageStyle.getInstance().getBackgroundBitmap().copy(Bitmap.Config.RGB_565, true);
            } catch (OutOfMemoryError e) {
                System.gc();
                bitmap = null;
            }
            if (bitmap == null) {
                try {
                    bitmap = Bitmap.createBitmap(PageStyle.getInstance().getBackgroundBitmap());
                } catch (OutOfMemoryError oom) {
                    System.gc();
                    oom.printStackTrace();
                } catch (NullPointerException NPE) {
                    System.gc();
                    NPE.printStackTrace();
                }
            }
            if (bitmap == null) {
                return;
            }
            cacheBitmap = new SoftReference<Bitmap>(bitmap);
        } else {
            bitmap = cacheBitmap.get();
        }

        canvas.save();
        canvas.translate(0, top);
        // The content is painted into the bitmap only once; later calls just blit it.
        if (!isDrawn()) {
            drawn = true;
            cacheCanvas.setBitmap(bitmap);
            drawBackground(cacheCanvas);
            drawContent(cacheCanvas, paint, showDate);
        }
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // Re-wraps the bitmap if the reference was cleared or recycled while drawing.
        if (cacheBitmap == null || BitmapUtils.isNullOrRecycled(cacheBitmap.get())) {
            cacheBitmap = new SoftReference<Bitmap>(bitmap);
        }
        canvas.restore();
    }

    private boolean isDrawn() {
        return drawn;
    }

    /**
     * Like drawPage, but shifts only horizontally and clips to the area from one pixel above tTop
     * down to the canvas bottom. After restoring the canvas, it stretches top into a strip from
     * tTop-12 to tTop+23 in the untranslated canvas, so tTop 100 gives rows 88..123.
     * slidePageStack is read only when repainting.
     */
    public void drawPageWithBitmap(Bitmap top, Canvas canvas, float left, float tTop, Paint paint, boolean showDate,
                                   LinkedList<ChapterPage> slidePageStack) {
        Bitmap bitmap = null;
        if (cacheBitmap == null || BitmapUtils.isNullOrRecycled(cacheBitmap.get())) {
            if (PageStyle.getInstance().getBackgroundBitmap() == null)
                return;
            try {
                bitmap = PageStyle.getInstance().getBackgroundBitmap().copy(Bitmap.Config.RGB_565, true);
            } catch (OutOfMemoryError e) {
                System.gc();
                bitmap = null;
            }
            if (bitmap == null) {
                try {
                    bitmap = Bitmap.createBitmap(PageStyle.getInstance().getBackgroundBitmap());
                } catch (OutOfMemoryError oom) {
                    System.gc();
                    oom.printStackTrace();
                }
                if (bitmap == null) {
                    return;
                }
            }
            cacheBitmap = new SoftReference<Bitmap>(bitmap);
        } else {
            bitmap = cacheBitmap.get();
        }

        canvas.save();
        canvas.translate(left, 0);
        canvas.clipRect(new RectF(0, tTop - 1, canvas.getWidth(), canvas.getHeight()));
        if (!isDrawn()) {
            drawn = true;
            cacheCanvas.setBitmap(bitmap);
            drawBackground(cacheCanvas);
            drawContent(cacheCanvas, paint, showDate);
            ChapterPage slidePage = null;
            // Only the first page in the stack supplies the header position.
            if (slidePageStack.size() != 0) {
                slidePage = slidePageStack.get(0);
            }
            drawPageTurn(slidePage, cacheCanvas);
        }
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.restore();
        // 在tTop附近的条带上绘制传入的位图
        canvas.drawBitmap(top, null, new Rect(0, (int) tTop - 12, (int) (bitmap.getWidth() + left), (int) tTop + 23),
                null);

        if (cacheBitmap == null || BitmapUtils.isNullOrRecycled(cacheBitmap.get())) {
            cacheBitmap = new SoftReference<Bitmap>(bitmap);
        }
    }

    /**
     * Draws the cached page at (left, top). When repainting, it also adds the header and read info
     * for the first page in slidePageStack.
     */
    public void drawPage(Canvas canvas, float left, float top, Paint paint, boolean showDate,
                         LinkedList<ChapterPage> slidePageStack) {
        Bitmap bitmap = null;
        if (cacheBitmap == null || BitmapUtils.isNullOrRecycled(cacheBitmap.get())) {
            Bitmap backBitmap = PageStyle.getInstance().getBackgroundBitmap();
            if (backBitmap == null)
                return;
            try {
                bitmap = backBitmap.copy(Bitmap.Config.RGB_565, true);
            } catch (OutOfMemoryError e) {
                System.gc();
                bitmap = null;
            }
            if (bitmap == null) {
                try {
                    bitmap = Bitmap.createBitmap(backBitmap);
                } catch (OutOfMemoryError oom) {
                    System.gc();
                    oom.printStackTrace();
                } catch (NullPointerException NPE) {
                    System.gc();
                    NPE.printStackTrace();
                }
                if (bitmap == null) {
                    return;
                }
            }
            cacheBitmap = new SoftReference<Bitmap>(bitmap);
        } else {
            bitmap = cacheBitmap.get();
        }

        canvas.save();
        canvas.translate(left, top);
        if (!isDrawn()) {
            drawn = true;
            cacheCanvas.setBitmap(bitmap);
            drawBackground(cacheCanvas);
            drawContent(cacheCanvas, paint, showDate);
            ChapterPage slidePage = null;
            if (slidePageStack.size() != 0) {
                slidePage = slidePageStack.get(0);
            }
            drawPageTurn(slidePage, cacheCanvas);
        }
        canvas.drawBitmap(bitmap, 0, 0, paint);
        if (cacheBitmap == null || BitmapUtils.isNullOrRecycled(cacheBitmap.get())) {
            cacheBitmap = new SoftReference<Bitmap>(bitmap);
        }
        canvas.restore();
    }

    /**
     * Painting the background first wipes any older content when a reused bitmap is repainted
     * after clearDrawn.
     */
    private void drawBackground(Canvas canvas) {
        Bitmap backBitmap = PageStyle.getInstance().getBackgroundBitmap();
        if (backBitmap != null)
            canvas.drawBitmap(backBitmap, 0, 0, null);
    }

    /**
     * Layers the content in this order: header, rectangles, extra text, lines, images, pictures,
     * main text, decorations. Later items cover earlier ones.
     */
    private void drawContent(Canvas canvas, Paint paint, boolean showHeader) {
        if (showHeader)
            ReadHeaderPainter.getInstance().drawHeader(canvas);
        if (rects != null && rects.size() != 0)
            drawRects(canvas, paint);
        if (extraText != null)
            drawExtraText(canvas, paint);
        if (lineCount > 0)
            drawLines(canvas, paint);
        if (images != null && images.size() > 0) {
            drawImages(canvas, paint);
        }
        if (pictures != null && pictures.size() > 0) {
            drawPictures(canvas, paint);
        }
        if (cachedText == null) {
            cachedText = text.toString();
        }

        // drawPosText needs two position floats per character. An exception here is printed, and
        // the rest of this block is skipped.
        try {
            if (!TextUtils.isEmpty(cachedText))
                canvas.drawPosText(cachedText, positions, paint);
            if (decorations != null) {
                for (PageElement e : decorations) {
                    e.draw2(canvas, paint);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * A null page gives position 0. Any page with a non-zero start position, or a ViewPage, gets
     * the full header; otherwise only the book name is drawn.
     */
    private void drawPageTurn(ChapterPage page, Canvas cacheCanvas) {
        long beginPos = 0;

        if (page != null) {
            beginPos = page.getPosition(page.getFirstLine());
        }

        if (beginPos != 0 || page instanceof ViewPage) {
            ReadHeaderPainter.getInstance().drawHeader(cacheCanvas);
        } else {
            ReadHeaderPainter.getInstance().drawBookName(cacheCanvas);
        }
        // When the page is dirty, the header painter's current position replaces the page's own.
        if (dirty) {
            beginPos = ReadHeaderPainter.getInstance().getCurrentPosition();
        }
        ReadHeaderPainter.getInstance().drawReadInfoWithClear(cacheCanvas, beginPos, false);
    }

    /**
     * Null or recycled image bitmaps are skipped.
     */
    private void drawImages(Canvas canvas, Paint paint) {
        for (ImageLabel image : images) {
            if (!BitmapUtils.isNullOrRecycled(image.bitmap))
                canvas.drawBitmap(image.bitmap, image.x, image.y, paint);
        }
    }

    private void drawPictures(Canvas canvas, Paint paint) {
        for (PictureItem bitmap : pictures) {
            if (!BitmapUtils.isNullOrRecycled(bitmap.bitmap))
                canvas.drawBitmap(bitmap.bitmap, bitmap.x, bitmap.y, paint);
        }
    }


    /**
     * Each rectangle uses its own colour, and the paint colour is restored afterwards so the text
     * keeps its colour.
     */
    private void drawRects(Canvas canvas, Paint paint) {
        int textColor = paint.getColor();
        for (ColoredRect rect : rects) {
            paint.setColor(rect.color);
            canvas.drawRect(rect.bounds, paint);
        }
        paint.setColor(textColor);
    }

    /**
     * Draws lineCount segments, taking four floats from lines for each.
     */
    private final void drawLines(Canvas canvas, Paint paint) {
        canvas.drawLines(lines, 0, lineCount * 4, paint);
    }

    /**
     * Swaps in extraColor only for this run, then restores the caller's colour.
     */
    private void drawExtraText(Canvas canvas, Paint paint) {
        int color = paint.getColor();
        paint.setColor(extraColor);
        canvas.drawPosText(extraText.toString(), extraPositions, paint);
        paint.setColor(color);
    }

    public StringBuffer getExtraText() {
        return extraText;
    }

    public void setExtraText(StringBuffer extraText) {
        this.extraText = extraText;
    }

    public float[] getExtraPositions() {
        return extraPositions;
    }

    public void setExtraPositions(float[] extraPositions) {
        this.extraPositions = extraPositions;
    }

    public float[] getLines() {
        return lines;
    }

    /**
     * Pair with setLineCount so that lineCount*4 never exceeds the array length.
     */
    public void setLines(float[] lines) {
        this.lines = lines;
    }

    public int getLineCount() {
        return lineCount;
    }

    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    public ArrayList<ColoredRect> getRects() {
        return rects;
    }

    public void setRects(ArrayList<ColoredRect> rects) {
        this.rects = rects;
    }

    public ArrayList<ImageLabel> getImages() {
        return images;
    }

    public void setImages(ArrayList<ImageLabel> images) {
        this.images = images;
    }

    public ArrayList<PictureItem> getPictures() {
        return pictures;
    }

    public void setPictures(ArrayList<PictureItem> pictures) {
        this.pictures = pictures;
    }

    /**
     * Null until the first repaint and after prepare, clear or release.
     */
    public String getCachedText() {
        return cachedText;
    }

    public int getExtraColor() {
        return extraColor;
    }

    /**
     * Forces a repaint into the existing bitmap on the next draw. cachedText is not reset, so the
     * text snapshot stays as it was.
     */
    public void clearDrawn() {
        drawn = false;
    }

    /**
     * Inner class, so each instance needs an enclosing TextPageCache. Its bitmap counts as owned,
     * and clear and release recycle it unconditionally.
     */
    public class ImageLabel {
        protected float x;
        protected float y;
        protected Bitmap bitmap;

        protected String firstText;
        protected String secondText;
        protected String thirdText;

        public ImageLabel(String firstText, String secondText, String thirdText) {
            this.firstText = firstText;
            this.secondText = secondText;
            this.thirdText = thirdText;
        }

        public void setPosition(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public String getFirstText() {
            return firstText;
        }

        public String getSecondText() {
            return this.secondText;
        }

        public String getThirdText() {
            return this.thirdText;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }

        /**
         * Returns the same value as getFirstText.
         */
        public String getFirstText2() {
            return firstText;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setFirstText(String firstText) {
            this.firstText = firstText;
        }

        public void setSecondText(String secondText) {
            this.secondText = secondText;
        }

        public void setThirdText(String thirdText) {
            this.thirdText = thirdText;
        }

        /**
         * After recycling, the bitmap field is nulled so that the draw methods skip it.
         */
        public void recycleBitmap() {
            if (!BitmapUtils.isNullOrRecycled(bitmap)) {
                bitmap.recycle();
                bitmap = null;
            }
        }

    }

    /**
     * The recyclable flag marks ownership: clear and release recycle the bitmap only when it is
     * true, so shared bitmaps can be added with false.
     */
    public class PictureItem {
        protected float x;
        protected float y;
        protected Bitmap bitmap;
        protected boolean recyclable;

        public PictureItem(Bitmap bitmap, float x, float y, boolean recyclable) {
            this.x = x;
            this.y = y;
            this.bitmap = bitmap;
            this.recyclable = recyclable;
        }

        protected void recycleIfOwned() {
            if (recyclable && !BitmapUtils.isNullOrRecycled(bitmap)) {
                bitmap.recycle();
                bitmap = null;
            }
        }

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public boolean isRecyclable() {
            return recyclable;
        }

        public void setRecyclable(boolean recyclable) {
            this.recyclable = recyclable;
        }
    }

    /**
     * A page-coordinate rectangle that drawRects fills in its own colour.
     */
    public class ColoredRect {
        public RectF bounds;
        public int color;

        public ColoredRect(RectF bounds, int color) {
            this.bounds = bounds;
            this.color = color;
        }

        public void setBounds(RectF bounds) {
            this.bounds = bounds;
        }

        public void setColor(int color) {
            this.color = color;
        }

    }

    /**
     * Always drops the reference, even when it is empty or already recycled. The drawn flag is
     * left unchanged, and a following draw repaints the content only if drawn is false.
     */
    public void recycleBitmap() {
        if (cacheBitmap != null && cacheBitmap.get() != null
                && !BitmapUtils.isNullOrRecycled(cacheBitmap.get())) {
            cacheBitmap.get().recycle();
        }
        cacheBitmap = null;
    }

    /**
     * Duplicates, as judged by equals, are ignored.
     */
    public void addDecoration(PageElement e) {
        if (decorations == null) {
            decorations = new ArrayList<PageElement>();
        }

        if (decorations.contains(e)) {
            return;
        }

        decorations.add(e);
    }

    /**
     * Unlike addDecoration, this does not filter out duplicates.
     */
    public void addDecorations(List<PageElement> elements) {
        if (decorations == null) {
            decorations = new ArrayList<PageElement>();
        }

        decorations.addAll(elements);
    }

    /**
     * Removes the first element equal to e, if the list exists.
     */
    public void removeDecoration(PageElement e) {
        if (decorations != null) {
            decorations.remove(e);
        }
    }
}
