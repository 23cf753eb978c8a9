/*
 * Dims an activity by setting the alpha of a black foreground drawable on its decor view, and
 * keeps a stack of levels so nested popups can share one overlay.
 */
package com.tormelin.commonlib.common;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Stack;

public class OverlayController implements OverlayAlphaListener {

    /**
     * Holds the non-zero alphas currently requested, with the visible one on top.
     */
    private Stack<Integer> alphaStack = new Stack<Integer>();
    private Activity activity;

    public OverlayController(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setOverlayAlpha(int alpha) {
        int actualAlpha = alpha;
        // Alpha 0 pops one level and shows the previous level, if any. Example: A shows at 128
        // ([128]), B shows at 200 ([128, 200]). Dismissing B leaves [128] and applies 128;
        // dismissing A leaves [] and applies 0.
        if (alpha == 0 && !alphaStack.empty()) {
            alphaStack.pop();
            if (!alphaStack.isEmpty()) {
                actualAlpha = alphaStack.peek();
            }
        }

        View decorView = activity.getWindow().getDecorView();
        // The drawing step is skipped when the decor view is not a FrameLayout, but the stack is
        // still updated.
        if (decorView instanceof FrameLayout) {
            FrameLayout layout = (FrameLayout) activity.getWindow().getDecorView();
            Drawable foreground = layout.getForeground();

            // The black drawable is created once and reused for later alpha changes.
            if (foreground == null) {
                foreground = new ColorDrawable(Color.BLACK);
                layout.setForeground(foreground);
            }

            try {
                foreground.setAlpha(actualAlpha);
            }catch (Exception e){e.printStackTrace();}

            layout.invalidate();
        }
        //分层显示
        if (alpha > 0)
            alphaStack.push(alpha);
    }
}
