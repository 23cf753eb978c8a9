/*
 * Lays out and draws a centered, tappable chapter-title line at 16sp, with an optional icon left
 * of the first line. The constructor measures the line starts once and centers them. layout places
 * glyph positions at a given top and records the block's extent, and draw2 draws the text from
 * those positions. A tap anywhere across the title's full width sends a jump to the link's URL.
 */
package com.tormelin.bookread.text.readfile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.tormelin.bookread.html.ChapterContent;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.TextViewerReceiver;
import com.tormelin.bookread.text.textpanel.BaseTypesetter;
import com.tormelin.bookread.text.textpanel.TextLayout;
import com.tormelin.bookread.util.UiUtils;

public class ChapterTitleBlock extends BaseTextElement implements PageElement,
        TouchHandler {
    private static boolean debugLogEnabled = true;
    ChapterContent.ChapterLink titleItem;
    private float titleTextSize = UiUtils.spToPx(16);
    private float titleBoxHeight = UiUtils.densityDipToPx(25);
    private float titlePadding = UiUtils.densityDipToPx(14);
    private int titleLineCount = UiUtils.densityDipToPx(1);
    float titleSpacing = titleLineCount;
    public boolean highlighted = false;

    /**
     * The bounds rectangles and glyph positions are copied into new objects, but the line-offset
     * and line-start arrays stay shared with the source.
     */
    public ChapterTitleBlock(ChapterTitleBlock clone) {
        super(clone);
        this.topOffset = clone.topOffset;
        this.bottomOffset = clone.bottomOffset;
        this.contentHeight = clone.contentHeight;
        this.charCounts = clone.charCounts;
        this.charWidths = clone.charWidths;
        this.titleBounds = new RectF(clone.titleBounds);
        this.charPositions = clone.charPositions == null ? null : clone.charPositions.clone();
        this.titleSpacing = clone.titleSpacing;
        this.titleLineCount = clone.titleLineCount;
        this.titleTextSize = clone.titleTextSize;
        this.iconBitmap = clone.iconBitmap;
        this.iconBounds = new Rect(clone.iconBounds);
        this.titleItem = clone.titleItem;
    }

    public ChapterTitleBlock(StringBuffer text,
                             ChapterContent.ChapterLink itemData, BaseTypesetter typesetter) {
        super(text);
        this.titleItem = itemData;
        // The paint size is saved and restored at the end, since measuring needs the title size.
        float oldSize = typesetter.getPaint().getTextSize();
        typesetter.getLineHeight();
        typesetter.getPaint().setTextSize(titleTextSize);
        int maxWidth = typesetter.getLineWidth();
        float layoutWidth = maxWidth;
        TextLayout.LayoutMetrics m = new TextLayout.LayoutMetrics();
        m.width = layoutWidth;
        m.paddingLeft = getLeftPadding();
        m.paddingRight = getRightPadding();
        m.lineSpacing = titleLineCount;
        m.indent = 0;
        TextLayout textLayout = new TextLayout(typesetter.getPaint(), m);
        // computeLineStarts gives one x start per line. minWidth becomes the widest start plus one
        // title size, and half the leftover width is added to every start. For example, with width
        // 1000, start 40 and size 48: minWidth is 88, space is 456, and the start moves to 496.
        // With nothing left over, the starts stay put.
        charCounts = newOffsetArray(text, charCounts);
        charWidths = textLayout.computeLineStarts(text, charCounts, 1);
        float bounds = layoutWidth;
        float minWidth = 0;
        for (int i = 0; i < charWidths.length; i++) {
            minWidth = Math.max(minWidth, charWidths[i] + titleTextSize);
            bounds = Math.min(bounds, charWidths[i]);
        }
        float space = (layoutWidth - minWidth) / 2;
        if (space > 0) {
            for (int i = 0; i < charWidths.length; i++) {
                charWidths[i] += space;
            }
        }
        // The icon box is a titleBoxHeight-wide box ending titlePadding before the first line's
        // start; its top and bottom are set in layout.
        iconBounds = new Rect();
        iconBounds.left = (int) (charWidths[0] - (titleBoxHeight + titlePadding));
        iconBounds.right = (int) (iconBounds.left + titleBoxHeight);
        // Spans the full layout width, so a tap anywhere across the row counts.
        this.titleBounds = new RectF();
        this.titleBounds.left = 0;
        this.titleBounds.right = layoutWidth;
        typesetter.getPaint().setTextSize(oldSize);
    }

    @Override
    public float getContentHeight() {
        return contentHeight;
    }

    @Override
    public float getWidthValue() {
        return topOffset;
    }

    private float topOffset;
    private float bottomOffset;
    private float contentHeight = 0;
    int[] charCounts;
    float[] charWidths;
    private RectF titleBounds;
    private Bitmap iconBitmap;
    Rect iconBounds;


    /**
     * Starts the text 20dp below topOffset and fills charPositions with two floats per char, plus
     * one spare. The icon's bottom is set a fifth of the text size below the returned y, then a
     * 10dp bottom margin is added. contentHeight counts from the unpadded top, and highlighted is
     * cleared on each pass.
     */
    @Override
    public float layout(float offsetX, float topOffset, int maxBottom) {
        highlighted = false;
        this.topOffset = topOffset;
        topOffset = topOffset + UiUtils.densityDipToPx(20);
        this.titleBounds.top = topOffset;
        float lineHeight = topOffset;
        charPositions = UiUtils.growFloatArray(charPositions, text.length() * 2 + 1);
        lineHeight = TextLayoutHelper.layoutLine(offsetX, lineHeight, maxBottom, text, charWidths,
                charCounts, titleTextSize, titleSpacing, charPositions, new int[]{0, 0});
        iconBounds.bottom = (int) (lineHeight + titleTextSize / 5);
        iconBounds.top = (int) (iconBounds.bottom - titleBoxHeight);
        lineHeight += UiUtils.densityDipToPx(10);
        this.titleBounds.bottom = lineHeight;
        this.bottomOffset = lineHeight;
        this.contentHeight = bottomOffset - this.topOffset;
        return lineHeight;
    }

    protected float[] charPositions;

    /**
     * Draws at the theme text color and 16sp, at alpha 128 while pressed, then restores the
     * paint's alpha, color and size.
     */
    @Override
    public void draw2(Canvas canvas, Paint paint) {
        if (!isOnScreen()) {
            return;
        }
        int oldAlpha = paint.getAlpha();
        int oldColor = paint.getColor();
        float pot = paint.getTextSize();
        paint.setTextSize(titleTextSize);
        paint.setColor(ReadSettings.getInstance().getTextColor());
        if (isPressed()) {
            paint.setAlpha(128);
        } else {
            paint.setAlpha(255);
        }
        canvas.drawPosText(text.toString(), charPositions, paint);
        if (iconBitmap != null) {
            canvas.drawBitmap(iconBitmap, null, iconBounds, paint);
        }
        boolean wasHighlighted = highlighted;
        paint.setAlpha(oldAlpha);
        paint.setColor(oldColor);
        paint.setTextSize(pot);
    }

    /**
     * Checks only the second argument against the range from the last layout.
     */
    @Override
    public boolean isYInRange(int ypos, float inalidY) {
        return inalidY >= topOffset && inalidY <= bottomOffset;
    }

    @Override
    protected void onPress() {
        updatePressedState();
        TextViewerReceiver.sendInvalidate();
    }

    @Override
    protected void onRelease() {
        updatePressedState();
        TextViewerReceiver.sendInvalidate();
    }

    @Override
    protected void onClick() {
        TextViewerReceiver.sendJump(titleItem.url);
    }

    @Override
    protected boolean hitTest(float xPos, float yPos) {

        return titleBounds.contains(xPos, yPos);
    }
}
