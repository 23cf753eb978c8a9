/*
 * Works out the reading page's pixel margins by adding any notch cut-out to the margins set in the
 * reading settings. The static fields are shared by all callers. applyStatusBarAndNotch refills
 * notchInsets and then rebuilds the four margins from it, so read the margins after that call to
 * get values that include the notch. Until the first call, the margins hold the plain settings
 * values, with no notch included.
 */
package com.tormelin.bookread.text.textpanel;

import android.app.Activity;
import android.view.Display;

import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.util.UiUtils;
import com.gyf.immersionbar.ImmersionBar;

/**
 *
 * 阅读页面的边距,包括刘海屏内容
 *
 */
public class TextPanelInsets {
    /**
     * Set once when the class loads, from the settings alone with no notch added;
     * applyStatusBarAndNotch later overwrites all four.
     */
    public static int marginTop = UiUtils.roundDipToPx(ReadSettings.getInstance().getMarginTop());
    public static int marginLeft = UiUtils.roundDipToPx(ReadSettings.getInstance().getMarginLeft());
    public static int marginRight = UiUtils.roundDipToPx(ReadSettings.getInstance().getMarginRight());
    public static int marginBottom = UiUtils.roundDipToPx(ReadSettings.getInstance().getMarginBottom());
    /** The bottom padding the reading settings give, in pixels (kept current by ReadSettings). */
    public static int paddingBottom = marginBottom;
    /** Space kept free under the text for system bars, in pixels. */
    public static int reservedHeight = 0;

    /**
     * 刘海屏幕的占据范围,只要隐藏刘海,都设置参数
     * 竖：  0,         notchHeight,0, 0
     * 横左：notchHeight, 0,       0, 0
     * 横右：0,         0,    notchHeight, 0
     */
    public static int[] notchInsets = new int[4];

    /**
     * Does nothing for a null activity, so the margins keep their earlier values. Otherwise it
     * sets dark status-bar text, then recomputes notchInsets and the margins in that order,
     * because each margin reads its notch slot.
     */
    public static void applyStatusBarAndNotch(Activity context) {
        if (context == null) {
            return;
        }
        ImmersionBar.with(context)
                .statusBarDarkFont(true)
                .init();

        // Cleared first so an inset left from an earlier rotation or setting cannot carry over. If
        // the notch branch below is skipped, all four slots stay zero and the margins equal the
        // settings values.
        notchInsets[0] = notchInsets[1] = notchInsets[2] = notchInsets[3] = 0;

        //隐藏刘海
        if (ReadSettings.getInstance().isFullScreen() && ReadSettings.getInstance().getReadAspectRatio() != 0) {
            if (ImmersionBar.hasNotchScreen(context)) {
                int notchHeight = ImmersionBar.getNotchHeight(context);
                Display display = context.getWindowManager().getDefaultDisplay();
                // Rotation values 0 to 3 are the display's 0, 90, 180 and 270 degree turns. Only
                // the slot for the current rotation gets the notch height; the other three stay
                // zero.
                switch (display.getRotation()) {
                    case 1:
                        notchInsets[0] = notchHeight;
                        break;
                    case 3:
                        notchInsets[2] = notchHeight;
                        break;
                    case 0:
                        notchInsets[1] = notchHeight;
                        break;
                    case 2:
                        notchInsets[3] = notchHeight;
                        break;
                }
            }
        }

        int x = notchInsets[0];
        int x2 = notchInsets[2];
        int y2 = notchInsets[3];
        int notchYTop = notchInsets[1];

        // For example, with rotation 0, a notch height of 80 px and a top setting that rounds to
        // 32 px, marginTop becomes 112 while marginLeft adds 0.
        marginTop = notchYTop + UiUtils.roundDipToPx(ReadSettings.getInstance().getMarginTop());
        marginLeft = x + UiUtils.roundDipToPx(ReadSettings.getInstance().getMarginLeft());
        marginRight = x2 + UiUtils.roundDipToPx(ReadSettings.getInstance().getMarginRight());
        marginBottom = y2 + UiUtils.roundDipToPx(ReadSettings.getInstance().getMarginBottom());
    }

    /**
     * Returns the shared array itself, not a copy, so a caller sees later recomputations and any
     * write by the caller changes it for everyone.
     */
    public static int[] getNotchInsets() {
        return notchInsets;
    }

}
