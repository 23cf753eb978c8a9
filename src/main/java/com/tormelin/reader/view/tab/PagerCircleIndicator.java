/*
 * Draws a horizontal row of mCircleCount equal dots, painting the dot at mCurrentIndex in the
 * choice colour and the others in the unchosen colour. The setters store a value and then ask for
 * a new layout, a redraw or both. The pager callbacks move the index only on selection, so the
 * highlight jumps from dot to dot instead of following a scroll.
 */
package com.tormelin.reader.view.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

/**
 * A row of dots for a pager, the current page's dot in the choice colour.
 */
public class PagerCircleIndicator extends View implements IPagerNavigator {
    private int mRadius;
    private int mCircleSpacing;
    private int mCircleCount;
    private int mChoiceColor;
    private int mUnChoiceColor;
    private int mCurrentIndex;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PagerCircleIndicator(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Dots plus the gaps between them plus padding: 3 dots of radius 4 with spacing 6 give 3*8
        // + 2*6 = 36 px before padding. The max keeps a count of zero from producing a negative
        // gap.
        int width = mCircleCount * mRadius * 2 + Math.max(mCircleCount - 1, 0) * mCircleSpacing + getPaddingLeft() + getPaddingRight();
        int height = mRadius * 2 + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int total = mCircleCount * mRadius * 2 + Math.max(mCircleCount - 1, 0) * mCircleSpacing;
        // Starts at the centre of the first dot, with the whole row centred in the view's full
        // width.
        float x = (getWidth() - total) / 2f + mRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < mCircleCount; i++) {
            mPaint.setColor(i == mCurrentIndex ? mChoiceColor : mUnChoiceColor);
            canvas.drawCircle(x, y, mRadius, mPaint);
            x += mRadius * 2 + mCircleSpacing;
        }
    }

    public void setRadius(int radius) {
        mRadius = radius;
        requestLayout();
    }

    public void setCircleSpacing(int circleSpacing) {
        mCircleSpacing = circleSpacing;
        requestLayout();
    }

    public void setCircleCount(int circleCount) {
        mCircleCount = circleCount;
        requestLayout();
        invalidate();
    }

    public void setChoiceColor(int choiceColor) {
        mChoiceColor = choiceColor;
        invalidate();
    }

    public void setUnChoiceColor(int unChoiceColor) {
        mUnChoiceColor = unChoiceColor;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Wraps the position into the dot range, so position 7 with 5 dots lights dot 2. A count
        // of zero skips the modulo and its division by zero.
        mCurrentIndex = mCircleCount == 0 ? 0 : position % mCircleCount;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onAttachToMagicIndicator() {
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }
}
