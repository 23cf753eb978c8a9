/*
 * Sizes an image view so that, unless the parent fixes its height exactly, the height follows the
 * drawable's width-to-height ratio at the width the parent allows. onMeasure sizes each side
 * through measureDimension, then derives the height from the content width and caps it through
 * measureDimension again.
 */
package com.tormelin.reader.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class AdapterHeightImageView extends AppCompatImageView {

    public AdapterHeightImageView(Context context) {
        super(context);
    }

    public AdapterHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdapterHeightImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        Drawable d = getDrawable();

        int dwidth;
        int dheight;
        int viewWidth;
        int viewHeight;
        boolean fixedWidth;

        // A missing drawable, or one without an intrinsic size, gives -1; the next two lines raise
        // any non-positive side to 1, so it is measured as 1 by 1 with a ratio of 1.
        dwidth = null == d ? -1 : d.getIntrinsicWidth();
        dheight = null == d ? -1 : d.getIntrinsicHeight();

        if (dwidth <= 0) dwidth = 1;
        if (dheight <= 0) dheight = 1;
        float whRatio =  dwidth / (float) dheight;

        // When the height is not exact, it follows the drawable's aspect ratio
        fixedWidth = (heightMode != MeasureSpec.EXACTLY);

        if (fixedWidth) {
            viewWidth = measureDimension(dwidth + getPaddingLeft() + getPaddingRight(), getMaxWidth(), getMinimumWidth(), widthMeasureSpec);
            viewHeight = measureDimension(dheight + getPaddingTop() + getPaddingBottom(), getMaxHeight(), getMinimumHeight(), heightMeasureSpec);

            if (whRatio != 0)
            {
                float contentWidth = viewWidth - getPaddingLeft() - getPaddingRight();
                float scaledWhRatio = contentWidth / (viewHeight - getPaddingTop() - getPaddingBottom());
                // Check for deviation from aspect ratio and adjust the height
                if (Math.abs(scaledWhRatio - whRatio) > 0.0000001) {
                    // Example: take a 400 by 200 drawable with no padding, width AT_MOST 1000 and
                    // height AT_MOST 800. It first measures 1000 by 800, and 1.25 differs from the
                    // ratio 2, so the height becomes 1000 / 2 = 500.
                    viewHeight = (int) (contentWidth / whRatio)
                            + getPaddingTop() + getPaddingBottom();
                    // Under AT_MOST the cap is the spec size, 800 in the example, so 500 stands;
                    // under UNSPECIFIED the derived height is clamped to the minimum and maximum
                    // heights.
                    int maxHeight = measureDimension(viewHeight, getMaxHeight(), getMinimumHeight(), heightMeasureSpec);
                    if (viewHeight > maxHeight) viewHeight = maxHeight;
                }
            }
        } else {
            // An exact height skips the ratio: each side is intrinsic size plus padding, at least
            // the suggested minimum, then fitted to its spec.
            viewWidth = Math.max(dwidth + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
            viewHeight = Math.max(dheight + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight());
            viewWidth = resolveSizeAndState(viewWidth, widthMeasureSpec, 0);
            viewHeight = resolveSizeAndState(viewHeight, heightMeasureSpec, 0);
        }

        setMeasuredDimension(viewWidth,viewHeight);
    }

    /**
     * UNSPECIFIED clamps defaultSize between specMinSize and specMaxSize, with the minimum winning
     * if they cross; AT_MOST and EXACTLY return the spec size and ignore defaultSize.
     */
    private int measureDimension(int defaultSize, int specMaxSize, int specMinSize, int measureSpec) {
        int result = defaultSize;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.UNSPECIFIED) {
            result = defaultSize;
            result = Math.max(specMinSize, Math.min(result, specMaxSize));
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }

        return result;
    }

}
