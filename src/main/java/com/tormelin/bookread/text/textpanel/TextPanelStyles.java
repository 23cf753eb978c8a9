/*
 * Builds paints and margins for the text panel from ReadSettings and dimension resources, and
 * reports whether the title and reading details are shown. Each call returns a new Paint or
 * PageMargins, so callers may change the result. The WithOffset variants start from a base margin
 * and shift it for the box padding.
 */
package com.tormelin.bookread.text.textpanel;

import android.graphics.Paint;

import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.bookread.R;
import com.tormelin.bookread.common.PageTurnHelper;
import com.tormelin.bookread.common.view.PageMargins;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.util.UiUtils;

/**
 * Creates the paints and paddings used by the text panel.
 */
public class TextPanelStyles {

    /**
     * Only display mode 1 enables the title; drawTitleWithMargins checks this before drawing.
     */
    public static boolean isTitleEnabled() {
        return ReadSettings.getInstance().getTitleDisplayMode() == 1;
    }

    /** The reading details (progress, time, battery) are drawn when the settings show them. */
    public static boolean isInfoVisible() {
        return ReadSettings.getInstance().isShowReadDetail();
    }

    /** Paddings of the reading-details line. */
    public static PageMargins getDetailMargins() {
        return createTextPadding();
    }

    /** Paddings of the state panel (page-turn mode status line). */
    public static PageMargins getStatePanelMargins() {
        // Unlike the detail and banner margins, this one uses the box-padding offset.
        return createTextPaddingWithOffset();
    }

    /** Paddings of the state banner (scroll mode status line). */
    public static PageMargins getStateBannerMargins() {
        return createTextPadding();
    }

    /**
     * Anti-aliased paint with round joins and caps, using the current text color and the text-size
     * dimension.
     */
    public static Paint createTextPaint() {
        Paint sPaint = new Paint();
        sPaint.setAntiAlias(true);
        sPaint.setDither(true);
        sPaint.setStrokeJoin(Paint.Join.ROUND);
        sPaint.setStrokeCap(Paint.Cap.ROUND);
        sPaint.setColor(ReadSettings.getInstance().getTextColor());
        sPaint.setTextSize(LocalViewCacheManager
                .getContext().getResources()
                .getDimension(R.dimen.read_ui_real_textsize));
        return sPaint;
    }

    public static Paint createHintPaint() {
        Paint sPaint = new Paint();
        sPaint.setColor(ReadSettings.getInstance().getHintColor());
        return sPaint;
    }

    /**
     * Uses the same rounded margin on the left and right and the same vertical margin top and
     * bottom; adding 0.5 rounds, e.g. 15.6 px becomes 16.
     */
    public static PageMargins createTextPadding() {
        int l_r = (int) (LocalViewCacheManager
                .getContext().getResources()
                .getDimension(R.dimen.read_ui_real_padding_lr) + 0.5f);
        int t_b = (int) (LocalViewCacheManager
                .getContext().getResources()
                .getDimension(R.dimen.read_ui_real_read_detail_padding_tb) + 0.5f);
        return new PageMargins(l_r, t_b, l_r, t_b);
    }

    /**
     * Reduces the left margin by the box padding's left side and widens the right margin by 4 dp;
     * e.g. left 16 with box left 10 gives 6.
     */
    public static PageMargins createTextPaddingWithOffset() {
        PageMargins contentPadding = createTextPadding();
        contentPadding.left -= PageTurnHelper.getBoxPadding().left;
        contentPadding.right += UiUtils.roundDipToPx(4.0f);
        return contentPadding;
    }

    public static PageMargins createChapterNamePadding() {
        int l_r = 0;
        int t_b = 0;
        // An Error while reading the dimensions is printed and leaves both values at 0.
        try {
            l_r = (int) (LocalViewCacheManager
                    .getContext().getResources()
                    .getDimension(R.dimen.read_ui_real_padding_lr) + 0.5f);
            t_b = (int) (LocalViewCacheManager
                    .getContext().getResources()
                    .getDimension(R.dimen.read_ui_real_chapter_name_padding_tb) + 0.5f);
        } catch (Error e) {
            e.printStackTrace();
        }
        // The bottom margin is always 0, so the title strip gets no bottom padding.
        return new PageMargins(l_r, t_b, l_r, 0);
    }

    /**
     * Applies the same offsets as createTextPaddingWithOffset to the chapter-name margins;
     * drawTitleWithMargins uses this one.
     */
    public static PageMargins createChapterNamePaddingWithOffset() {
        PageMargins contentPadding = createChapterNamePadding();
        contentPadding.left -= PageTurnHelper.getBoxPadding().left;
        contentPadding.right += UiUtils.roundDipToPx(4.0f);
        return contentPadding;
    }
}
