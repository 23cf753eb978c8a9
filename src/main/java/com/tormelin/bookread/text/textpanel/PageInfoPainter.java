/*
 * Static helpers that paint the reading page's info strip: a line of page-info text, either
 * left-aligned or centred, and a battery gauge with its percentage, plus a height measure for that
 * strip. The drawPageInfo, drawPageInfoWithMargin and drawBattery entry points return early when
 * the canvas or paint is null or TextPanelStyles hides the info. Otherwise they set the info
 * colour from ReadSettings and hand off to a positioning method. That method centres vertically
 * inside the detail height minus the top and bottom margins, then shifts down by the header's
 * title line count. The caller's Paint is changed in place: its alignment, colour and alpha (125)
 * stay set after the call.
 */
package com.tormelin.bookread.text.textpanel;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.bookread.R;
import com.tormelin.bookread.common.PageTurnHelper;
import com.tormelin.bookread.common.view.PageMargins;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.util.UiUtils;

import java.text.DecimalFormat;

/**
 * 绘制阅读页的页面信息和电量
 */
public class PageInfoPainter {
    /**
     * Private constructor, so the class cannot be created from outside and is used only through
     * its static methods.
     */
    private PageInfoPainter() {
    }

    /**
     * Returns the strip height in pixels. With details shown, the dimension resource is rounded to
     * the nearest pixel by adding 0.5 and truncating, so 24.6 px gives 25. Otherwise the result is
     * 2dp in page-info mode 1 and 0 in any other mode.
     */
    public static final int getReadDetailHeight() {
        if (ReadSettings.getInstance().isShowReadDetail()) {
            return (int) (LocalViewCacheManager.getContext().getResources()
                    .getDimension(R.dimen.read_ui_real_read_detail_height) + 0.5f);

        } else {
            // Mode 1 keeps a thin 2dp strip even when the details are hidden.
            if (ReadSettings.getInstance().getPageInfoMode() == 1)
                return UiUtils.roundDipToPx(2f);
            else
                return 0;
        }
    }

    /**
     * The canvas argument is ignored. The header's title line count is returned and later added
     * straight to the baseline or top as a pixel offset.
     */
    public static final int getLineCount(Canvas canvas) {
        return ReadHeaderPainter.getInstance().getTitleLineCount();
    }

    /**
     * Entry point for left-aligned info text. It uses the settings-dependent strip height from
     * getReadDetailHeight rather than the raw resource dimension.
     */
    public static void drawPageInfo(Canvas cache, Paint drawPageInfoPaint, String info) {
        if (null == cache || null == drawPageInfoPaint || !TextPanelStyles.isInfoVisible()) {
            return;
        }

        // The colour must be set before the alpha, because Paint.setColor also replaces the alpha
        // with the colour's own.
        drawPageInfoPaint.setColor(ReadSettings.getInstance().getInfoTextColor());

        int realDetailHeight = getReadDetailHeight();
        PageMargins detailMarging = TextPanelStyles.getDetailMargins();
        setTextAlpha(drawPageInfoPaint);
        drawTextAligned(cache, drawPageInfoPaint, realDetailHeight, detailMarging, info, getLineCount(cache));
    }

    /**
     * 左对齐，在margin内垂直居中
     */
    public static void drawTextAligned(Canvas cache, Paint paint, int detailAreaHeight, PageMargins detailMarging,
                                       String text, int lineBias) {
        // A null canvas or paint draws nothing. A null margins object counts as zero margins.
        if (null == cache || null == paint) {
            return;
        }

        // LEFT alignment makes x the start of the text.
        paint.setTextAlign(Paint.Align.LEFT);
        int marginL = 0;
        int marginT = 0;
        int marginB = 0;
        if (null != detailMarging) {
            marginL = detailMarging.left;
        }

        if (null != detailMarging) {
            marginT = detailMarging.top;
        }

        if (null != detailMarging) {
            marginB = detailMarging.bottom;
        }
        // margin靠左
        float x = TextPanelInsets.marginLeft;
        // x comes from the panel's left inset, not from detailMarging.left.
        float y = 0;
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Starting at -ascent puts the baseline so that the glyph tops sit at y = 0.
        y = -fm.ascent;
        // 计算以margin的顶部和底部为边界，进行垂直居中计算
        y += (detailAreaHeight - marginT - y - marginB) / 2f;
        y -= fm.leading;
        y += marginT;// 加上顶部的margin
        // The bias is a line count used directly as pixels.
        y += lineBias;// 新增加的偏移
        setTextAlpha(paint);
        cache.drawText(text, x, y, paint);
    }

    /**
     * Centred info text. When the flag is set, the usable width loses the left box padding (after
     * shadow-inset adjustment) and, if page margins are on, also the right box padding.
     */
    public static void drawPageInfoWithMargin(Canvas cache, Paint paint, String info, boolean PageshowBatteryRead) {
        if (null == cache || null == paint || !TextPanelStyles.isInfoVisible()) {
            return;
        }

        paint.setColor(ReadSettings.getInstance().getInfoTextColor());

        int width = cache.getWidth();
        if (PageshowBatteryRead) {
            width -= PageTurnHelper.subtractShadowInset(PageTurnHelper.getBoxPadding().left);
            if (ReadSettings.getInstance().isPageMarginEnabled()) {
                width -= PageTurnHelper.getBoxPadding().right;
            }
        }

        // Always uses the full resource height, even when getReadDetailHeight would return 2 or 0.
        int readDateHeight = (int) (LocalViewCacheManager.getContext().getResources()
                .getDimension(R.dimen.read_ui_real_read_detail_height) + 0.5f);
        PageMargins detailMarging = TextPanelStyles.getDetailMargins();
        setTextAlpha(paint);
        drawTextCentered(cache, paint, width, readDateHeight, detailMarging, info, getLineCount(cache));

    }

    /**
     * 在margin内水平、垂直居中
     */
    public static void drawTextCentered(Canvas cache, Paint paint, int width, int detailAreaHeight,
                                        PageMargins detailMarging, String text, int heightBias) {
        // Same null and margin handling as drawTextAligned.
        if (null == cache || null == paint) {
            return;
        }

        paint.setTextAlign(Paint.Align.LEFT);
        int marginL = 0;
        int marginT = 0;
        int marginR = 0;
        int marginB = 0;
        if (null != detailMarging) {
            marginL = detailMarging.left;
        }

        if (null != detailMarging) {
            marginT = detailMarging.top;
        }

        if (null != detailMarging) {
            marginR = detailMarging.right;
        }

        if (null != detailMarging) {
            marginB = detailMarging.bottom;
        }

        // Centres the text between the left and right margins. With width 1080, margins 40 and 40
        // and text width 200: (1080-80-200)/2 + 40 = 440, so the text spans 440..640 around 540.
        float x = (width - marginL - marginR - paint.measureText(text)) / 2f + marginL;
        float y = 0;
        Paint.FontMetrics fm = paint.getFontMetrics();
        y = -fm.ascent;
        // The vertical placement uses the same centring arithmetic as drawTextAligned.
        y += (detailAreaHeight - marginT - y - marginB) / 2f;
        y -= fm.leading;
        y += marginT;// 加上顶部的margin
        y += heightBias;//新增加的行高
        setTextAlpha(paint);
        cache.drawText(text, x, y, paint);
    }

    /**
     * Battery entry point. The width is reduced in the same way as in drawPageInfoWithMargin, and
     * the icon box is 17dp wide and 9dp tall.
     */
    public static void drawBattery(Canvas cache, Paint paint, float level, boolean showBatteryRead) {
        if (null == cache || null == paint || !TextPanelStyles.isInfoVisible()) {
            return;
        }

        paint.setColor(ReadSettings.getInstance().getInfoTextColor());

        int width = cache.getWidth();
        if (showBatteryRead) {
            width -= PageTurnHelper.subtractShadowInset(PageTurnHelper.getBoxPadding().left);
            if (ReadSettings.getInstance().isPageMarginEnabled()) {
                width -= PageTurnHelper.getBoxPadding().right;
            }
        }

        int readDateHeight = (int) (LocalViewCacheManager.getContext().getResources()
                .getDimension(R.dimen.read_ui_real_read_detail_height) + 0.5f);
        PageMargins detailMarging = TextPanelStyles.getDetailMargins();
        float waitthDp = 17;
        float batteryBottomHeightBase = UiUtils.dimensionToPx(TypedValue.COMPLEX_UNIT_DIP, 9);
        drawBatteryIcon(cache, paint, width, readDateHeight, detailMarging,
                UiUtils.dimensionToPx(TypedValue.COMPLEX_UNIT_DIP, waitthDp),
                batteryBottomHeightBase, level, getLineCount(cache));

    }

    /**
     * Draws the shell outline, the positive pole, a fill proportional to level, and the percentage
     * text. Every shape is shifted left by the text width, so the text can sit just right of the
     * icon and end about 2dp past the computed right edge.
     */
    public static void drawBatteryIcon(Canvas canvas, Paint paint, int width, int detailAreaHeight,
                                       PageMargins detailMarging, float batteryWidth, float batteryHeight, float level, int heightBias) {
        if (null == canvas || null == paint) {
            return;
        }

        paint.setTextAlign(Paint.Align.LEFT);
        setTextAlpha(paint);

        int marginT = 0;
        int marginR = 0;
        int marginB = 0;
        if (null != detailMarging) {
            marginR = detailMarging.right;
        }

        if (null != detailMarging) {
            marginT = detailMarging.top;
        }

        if (null != detailMarging) {
            marginB = detailMarging.bottom;
        }

        // 电池外壳的厚度
        float batteryBorderThickness = UiUtils.dimensionToPx(TypedValue.COMPLEX_UNIT_DIP, 1);
        // 电池正极的高度
        float batteryPillarThickness = UiUtils.dimensionToPx(TypedValue.COMPLEX_UNIT_DIP, 4);

        DecimalFormat df = new DecimalFormat(
                "###0");
        // level is treated as a fraction: 0.456 becomes 45.6, which is formatted with no decimals
        // as 46%.
        String batteryString = df.format(100 * level) + "%";

        float TextWidth = paint.measureText(batteryString);

        float left = 0;
        float right = 0;
        float top = 0;
        float bottom = 0;

        // 电量文字与电池图标之间的间距
        float padingBetweenBatteryIconAndPicture = UiUtils.roundDipToPx(2);
        // 电池离阅读边距的距离
        float paddingInterval = UiUtils.dipToPx(2.8f) + TextPanelInsets.marginRight;

        Rect padding = PageTurnHelper.getBoxPadding();
        // Chooses the icon's left edge. In mode 1 without frame mode, the right box padding is
        // subtracted; in frame mode, nothing is. In other modes, frame mode subtracts both
        // paddings, while the non-frame expression reduces to padding.right alone.
        if (ReadSettings.getInstance().getPageInfoMode() == 1) {
            if (!ReadSettings.getInstance().frameMode) {
                left = width - batteryWidth - paddingInterval - padding.right;
            } else {
                left = width - batteryWidth - paddingInterval;
            }
        } else {
            if (ReadSettings.getInstance().frameMode) {
                left = width - batteryWidth - paddingInterval - (padding.left + padding.right);
            } else {
                left = width - batteryWidth - paddingInterval - (padding.left + padding.right - padding.left);
            }
        }

        // Centres the icon between the margins, then adds the top margin, the bias and 2dp. With
        // height 40, margins 4 and 4, icon 18 px and a density of 2: (40-4-18-4)/2 = 7, plus 4,
        // plus 4 gives 15 plus the bias.
        top = (detailAreaHeight - marginT - batteryHeight - marginB) / 2f + marginT + heightBias + UiUtils
                .dipToPx(2);
        bottom = top + batteryHeight;
        right = left + batteryWidth;

        //先画左边的外壳线
        canvas.drawRect(left - TextWidth, top, left + batteryBorderThickness - TextWidth, bottom, paint);

        //画顶部线
        canvas.drawRect(left - TextWidth, top, right - batteryBorderThickness - TextWidth,
                top + batteryBorderThickness, paint);

        //画底部线
        float bottomLineTop = bottom - batteryBorderThickness;
        // The bottom edge ends one border short of right, like the top edge, leaving that last
        // column for the pole.
        canvas.drawRect(left - TextWidth, bottomLineTop, right - batteryBorderThickness - TextWidth,
                bottomLineTop + batteryBorderThickness, paint);

        //画右边的外壳线
        canvas.drawRect(right - batteryBorderThickness * 2 - TextWidth, top,
                right - batteryBorderThickness * 2 + batteryBorderThickness - TextWidth, bottom, paint);

        //画右边的正极
        float positivePoleTop = top + (batteryHeight - batteryPillarThickness) / 2f;
        // The 4dp pole is centred vertically and fills the last border-width column,
        // right-border..right. The right shell edge sits one column further in.
        float positivePoleBottom = positivePoleTop + batteryPillarThickness;
        canvas.drawRect(right - batteryBorderThickness - TextWidth, positivePoleTop,
                right - batteryBorderThickness + batteryBorderThickness - TextWidth, positivePoleBottom, paint);

        //电量矩形在外壳内的边距
        float fillPaddingLeft = UiUtils.dimensionToPx(TypedValue.COMPLEX_UNIT_DIP, 1.5f);
        float fillPaddingTop = UiUtils.dimensionToPx(TypedValue.COMPLEX_UNIT_DIP, 1.5f);
        float fillPaddingRight = UiUtils.dimensionToPx(TypedValue.COMPLEX_UNIT_DIP, 2.5f);
        float fillPaddingBottom = UiUtils.dimensionToPx(TypedValue.COMPLEX_UNIT_DIP, 1.5f);

        float adjustLeft = left + fillPaddingLeft;
        // The fill grows with level. For a 34 px box with 3 px left and 5 px right fill padding,
        // the inner width is 26 px, so level 0.5 fills 13 px.
        float adjustRight = adjustLeft + (batteryWidth - fillPaddingLeft - fillPaddingRight) * level;
        float adjustTop = top + fillPaddingTop;
        float adjustBottom = adjustTop + (batteryHeight - fillPaddingTop - fillPaddingBottom);


        // The text starts 2dp right of the icon (after the shift), and its baseline sits 1dp below
        // the fill's bottom.
        float xPosition = padingBetweenBatteryIconAndPicture + right - TextWidth;
        float yPosition = UiUtils.roundDipToPx(1) + adjustBottom;
        canvas.drawText(batteryString, xPosition, yPosition, paint);

        // The fill is drawn with the same paint, and so the same 125 alpha, as the shell.
        canvas.drawRect(adjustLeft - TextWidth, adjustTop, adjustRight - TextWidth, adjustBottom, paint);

    }

    /**
     * Returns 0 for a null paint. EXACTLY returns the spec size. Otherwise the result is the
     * margins plus the larger of the rounded default height and the rounded font height, and
     * AT_MOST caps it at the spec size. Example: default 20.4 gives 20, font 23.3 gives 23,
     * margins 4 and 4 give 31, and AT_MOST 28 returns 28.
     */
    public static int measureHeight(int measureSpec, Paint paint, PageMargins detailMarging, float defaultHeight) {
        if (null != paint) {
            int specMode = View.MeasureSpec.getMode(measureSpec);
            int specSize = View.MeasureSpec.getSize(measureSpec);
            if (specMode == View.MeasureSpec.EXACTLY) {
                return specSize;
            } else {
                int marginT = 0;
                int marginB = 0;
                if (null != detailMarging) {
                    marginT = detailMarging.top;
                }

                if (null != detailMarging) {
                    marginB = detailMarging.bottom;
                }

                int contentHeight = (int) (defaultHeight + 0.5f);
                Paint.FontMetrics fm = paint.getFontMetrics();
                float textheight = (fm.bottom - fm.top);
                if (contentHeight < textheight) {
                    // The content is never shorter than one line of the current font.
                    contentHeight = (int) (textheight + 0.5f);// 最小为字体高度
                }

                int reuslt = marginT + marginB + contentHeight;
                if (specMode == View.MeasureSpec.AT_MOST) {
                    // Wrap content
                    reuslt = Math.min(reuslt, specSize);
                }
                return reuslt;
            }
        }
        return 0;
    }

    /**
     * Sets alpha to 125 of 255, about half opacity. It must run after any setColor, which would
     * overwrite it.
     */
    public static void setTextAlpha(Paint paint) {
        paint.setAlpha(125);
    }
}
