/*
 * Draws one drawable along the bottom edge, under the title whose PositionData sits at mPosition.
 * The navigator hands in the title positions through onPositionDataProvide and the selected index
 * through onPageSelected, and each triggers a redraw. Scrolling is ignored, so the drawable jumps
 * on selection. setMode and setXOffset only store values, which take effect at the next draw.
 */
package com.tormelin.reader.view.widget;

import android.content.Context;

import androidx.core.content.ContextCompat;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

/**
 * Tab indicator that draws a drawable under the selected title. Mode 0 spans the title less the x
 * offset on each side; other modes draw the drawable at its own size, centred.
 */
public class DrawablePagerIndicator extends View implements IPagerIndicator {
    private int mMode;
    private int mXOffset;
    private Drawable mDrawable;
    private List<PositionData> mPositionDataList;
    private int mPosition;

    public DrawablePagerIndicator(Context context) {
        super(context);
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setXOffset(int xOffset) {
        mXOffset = xOffset;
    }

    public void setDrawableRes(int resId) {
        mDrawable = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a drawable and positions are set and the index lies inside the
        // list.
        if (mDrawable == null || mPositionDataList == null || mPosition < 0 || mPosition >= mPositionDataList.size()) {
            return;
        }
        PositionData data = mPositionDataList.get(mPosition);
        // Uses the drawable's own height capped at the view's height. When the drawable has no
        // height, such as a colour drawable, it uses a tenth of the view's height.
        int height = mDrawable.getIntrinsicHeight() > 0 ? Math.min(mDrawable.getIntrinsicHeight(), getHeight()) : getHeight() / 10;
        int left;
        int right;
        // A drawable with no width of its own always stretches to the title, whatever the mode.
        if (mMode == 0 || mDrawable.getIntrinsicWidth() <= 0) {
            left = data.mLeft + mXOffset;
            right = data.mRight - mXOffset;
        } else {
            // Centred under the title: a 40 px drawable under a title centred at 100 spans 80 to
            // 120.
            left = data.horizontalCenter() - mDrawable.getIntrinsicWidth() / 2;
            right = left + mDrawable.getIntrinsicWidth();
        }
        mDrawable.setBounds(left, getHeight() - height, right, getHeight());
        mDrawable.draw(canvas);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mPosition = position;
        invalidate();
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        mPositionDataList = dataList;
        invalidate();
    }
}
