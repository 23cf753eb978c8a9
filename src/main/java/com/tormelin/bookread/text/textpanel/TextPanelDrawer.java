/*
 * Draws and measures the chapter title strip at the top of a reading page with static helpers.
 * drawTitle forwards to drawTitleWithMargins. That method checks the title setting and sets the
 * text color. It derives the width and strip height from the canvas, box padding and resources,
 * shortens the title with ellipsize, and passes the result to drawTextWithRule. drawTextWithRule
 * changes the paint's alpha as a side effect, places the baseline and may add horizontal rules
 * beside the title. measureTitleHeight gives the strip height for view measuring.
 */
package com.tormelin.bookread.text.textpanel;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.bookread.R;
import com.tormelin.bookread.common.PageTurnHelper;
import com.tormelin.bookread.common.view.PageMargins;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.util.UiUtils;

/**
 * Static drawing and measuring helpers for the chapter title of the text panel.
 */
public class TextPanelDrawer {

    /**
     * Blocks instances; every member is static.
     */
    private TextPanelDrawer() { }

    /**
     * Ellipsizes text to fit within the given layout width and margins.
     *
     * @param paint   paint used for measuring text
     * @param width   layout width
     * @param padding page margins whose left/right sides are subtracted from width
     * @param text    input text
     * @return the input text, or a truncated version ending with {@code "..."}
     */
    public static String ellipsize(Paint paint, int width, PageMargins padding, String text) {
        // A null paint or empty text returns the input as it is.
        if (paint == null || TextUtils.isEmpty(text)) {
            return text;
        }
        // Missing margins count as 0 on both sides.
        float avz = width - (padding != null ? padding.left : 0) - (padding != null ? padding.right : 0);
        if (paint.measureText(text) >= avz) {
            int len = text.length();
            // Finds the first prefix length i whose text plus "..." reaches the available width
            // and keeps one char fewer. E.g. width 100, 20 px per char and 15 px for the dots: i =
            // 5 gives 115, so 4 chars plus dots (95 px) are returned. When i is 0 the loop goes
            // on, so a width too narrow for the dots alone yields "...". If no prefix reaches the
            // width, the full text is returned.
            for (int i = 0; i < len; i++) {
                if (paint.measureText(text.substring(0, i) + "...") >= avz) {
                    int cnt = i - 1;
                    if (cnt >= 0) {
                        return text.substring(0, cnt) + "...";
                    }
                }
            }
        }
        return text;
    }

    /**
     * Draws the chapter title.
     * <p>No-op if title display is disabled in settings.</p>
     */
    public static void drawTitle(Canvas canvas, Paint paint, String title, Paint linePaint) {
        drawTitleWithMargins(canvas, paint, title, linePaint, false);
    }

    /**
     * Draws the chapter title with optional box-padding adjustments.
     *
     * @param isBoxReadView if true, subtracts the box padding from the available width
     */
    public static void drawTitleWithMargins(Canvas canvas, Paint paint, String title,
                                            Paint linePaint, boolean isBoxReadView) {
        // Nothing is drawn unless the title display mode is 1.
        if (canvas == null || paint == null || !TextPanelStyles.isTitleEnabled()) {
            return;
        }
        paint.setColor(ReadSettings.getInstance().getTextColor());

        int maxWidth = canvas.getWidth();
        // In box mode the width shrinks by the left box padding, after the shadow inset is taken
        // off it, and by the right box padding when that setting is enabled.
        if (isBoxReadView) {
            maxWidth -= PageTurnHelper.subtractShadowInset(PageTurnHelper.getBoxPadding().left);
            if (ReadSettings.getInstance().isRightBoxPaddingEnabled()) {
                maxWidth -= PageTurnHelper.getBoxPadding().right;
            }
        }
        // Strip height from resources, rounded to the nearest pixel; it becomes the region height
        // that drawTextWithRule receives as moveY.
        int yTop = (int) (LocalViewCacheManager.getContext().getResources()
                .getDimension(R.dimen.read_ui_real_chapter_name_height) + 0.5f);
        PageMargins padding = TextPanelStyles.createChapterNamePaddingWithOffset();
        String actualTitle = ellipsize(paint, maxWidth, padding, title);
        drawTextWithRule(canvas, paint, maxWidth, yTop, padding, actualTitle, linePaint);
    }

    /**
     * 125 of 255 draws the title at about half opacity; the change stays on the caller's paint.
     */
    private static void applyTitleAlpha(Paint paint) {
        paint.setAlpha(125);
    }

    /**
     * Draws text centered vertically within a region of height {@code moveY},
     * with optional horizontal rule lines before and after it.
     */
    public static void drawTextWithRule(Canvas canvas, Paint paint, int width,
                                        int moveY, PageMargins padding, String title,
                                        Paint linePaint) {
        if (canvas == null || paint == null || TextUtils.isEmpty(title)) {
            return;
        }
        applyTitleAlpha(paint);
        int padTop = padding != null ? padding.top : 0;
        int padBottom = padding != null ? padding.bottom : 0;
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Ascent is negative above the baseline, so this is the text's height above it.
        float textHeight = -fontMetrics.ascent;
        int[] notchInsets = TextPanelInsets.getNotchInsets();
        // Baseline that centres the text in the area between the paddings, shifted down by the top
        // padding and the top notch inset. E.g. moveY 100, padding 10 and 0, ascent −30 and
        // leading 0 give 30 + 30 + 10 = 70, plus the inset.
        float y = (moveY - padTop - padBottom - textHeight) / 2.0f + textHeight - fontMetrics.leading
                + padTop + notchInsets[1];
        float x;
        // Without a line paint, the title starts at the left margin and no rules are drawn.
        if (linePaint == null) {
            x = TextPanelInsets.marginLeft;
        } else {
            Rect dimen = PageTurnHelper.getBoxPadding();
            // With rules, the title starts 40 dp right of the margin, after a short left rule that
            // stops 2 dp before it at mid text height.
            x = TextPanelInsets.marginLeft + UiUtils.dipToPx(40.0f);
            canvas.drawLine(TextPanelInsets.marginLeft, y - textHeight / 2,
                    x - UiUtils.dipToPx(2.0f), y - textHeight / 2, linePaint);
            String title1 = title;
            // A right rule follows the title only if the title fits. If it does not fit and is
            // longer than 20 chars, it is cut to 17 chars plus "..." and the rule follows that.
            // Otherwise the full title is drawn with no right rule. The branches differ in how
            // much box padding they reserve at the rule's right end.
            if (ReadSettings.getInstance().wideTitleLine) {
                // When reached through drawTitleWithMargins the display mode is already 1, so only
                // this branch runs on that path.
                if (ReadSettings.getInstance().getTitleDisplayMode() == 1) {
                    if (x + paint.measureText(title1) + TextPanelInsets.marginRight + dimen.left + dimen.right < width) {
                        canvas.drawLine(x + paint.measureText(title1) + UiUtils.dipToPx(2.0f), y - textHeight / 2,
                                width - TextPanelInsets.marginRight, y - textHeight / 2, linePaint);
                    } else if (title.length() > 20) {
                        title1 = title.substring(0, 17) + "...";
                        canvas.drawLine(x + paint.measureText(title1) + UiUtils.dipToPx(2.0f), y - textHeight / 2,
                                width - TextPanelInsets.marginRight - dimen.left - dimen.right, y - textHeight / 2, linePaint);
                    }
                } else {
                    if (x + paint.measureText(title1) + TextPanelInsets.marginRight + dimen.left + dimen.right < width) {
                        canvas.drawLine(x + paint.measureText(title1) + UiUtils.dipToPx(2.0f), y - textHeight / 2,
                                width - TextPanelInsets.marginRight - dimen.left - dimen.right, y - textHeight / 2, linePaint);
                    } else if (title.length() > 20) {
                        title1 = title.substring(0, 17) + "...";
                        canvas.drawLine(x + paint.measureText(title1) + UiUtils.dipToPx(2.0f), y - textHeight / 2,
                                width - TextPanelInsets.marginRight - dimen.left - dimen.right, y - textHeight / 2, linePaint);
                    }
                }
            } else {
                if (x + paint.measureText(title1) + TextPanelInsets.marginRight + dimen.left < width) {
                    canvas.drawLine(x + paint.measureText(title1) + UiUtils.dipToPx(2.0f), y - textHeight / 2,
                            width - TextPanelInsets.marginRight - dimen.left - (dimen.right - dimen.left), y - textHeight / 2, linePaint);
                } else if (title.length() > 20) {
                    title1 = title.substring(0, 17) + "...";
                    canvas.drawLine(x + paint.measureText(title1) + UiUtils.dipToPx(2.0f), y - textHeight / 2,
                            width - TextPanelInsets.marginRight - dimen.left - (dimen.right - dimen.left), y - textHeight / 2, linePaint);
                }
            }
            // The title as shortened here is what gets drawn.
            title = title1;
        }
        canvas.drawText(title, x, y, paint);
    }

    /**
     * Measures the height of the chapter title region.
     *
     * @param heightSpec height measure spec
     * @param paint      paint used to measure the title text
     * @param padding    top/bottom padding
     * @return measured height in pixels
     */
    public static int measureTitleHeight(int heightSpec, Paint paint, PageMargins padding) {
        int height = 0;
        // Without a paint the height is 0, whatever the spec.
        if (paint == null) {
            return height;
        }

        // EXACTLY returns the given size. Otherwise the height is the top and bottom padding plus
        // the font's full top-to-bottom extent, capped by the size under AT_MOST. E.g. padding 12
        // and 0 with font top −32 and bottom 8 give 52, or 48 under AT_MOST 48.
        int mode = View.MeasureSpec.getMode(heightSpec);
        int maxHeight = View.MeasureSpec.getSize(heightSpec);

        if (mode == View.MeasureSpec.EXACTLY) {
            height = maxHeight;
        } else {
            int top = padding != null ? padding.top : 0;
            int bottom = padding != null ? padding.bottom : 0;
            // Height of the title font
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            height = top + bottom + (int) (fontMetrics.bottom - fontMetrics.top + 0.5f);
            if (mode == View.MeasureSpec.AT_MOST) {
                height = Math.min(height, maxHeight);
            }
        }


        return height;
    }
}
