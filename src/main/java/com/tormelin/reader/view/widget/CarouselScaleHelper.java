/*
 * Scales each carousel child by its distance from the centre.
 */
package com.tormelin.reader.view.widget;

import android.view.View;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;

/**
 * Shrinks carousel items the further they sit from the centre.
 */
public class CarouselScaleHelper implements CarouselLayoutManager.PostLayoutListener {
    @Override
    public void transformChild(View child, float itemPositionToCenterDiff, int orientation) {
        // A diff of 0 gives 1.0, a diff of 0.5 gives 0.9, and anything at or beyond 1 is capped at
        // 0.8.
        float scale = 1.0f - 0.2f * Math.min(Math.abs(itemPositionToCenterDiff), 1.0f);
        child.setScaleX(scale);
        child.setScaleY(scale);
    }
}
