/*
 * Sizes a ViewPager to its tallest attached page instead of filling the parent. onMeasure first
 * measures every child with an unconstrained height and takes the maximum. It then re-measures
 * every child at exactly that height so all pages share it, and finally adds vertical padding and
 * applies the minimum height.
 */
package com.tormelin.commonlib.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class AdapterHeightViewPager extends ViewPager {
    public AdapterHeightViewPager(@NonNull Context context) {
        this(context, null);
    }

    public AdapterHeightViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int childCount = getChildCount();

        // With no pages attached yet, the default ViewPager measurement is used, because the loop
        // below would give a height of zero.
        if (childCount == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int height = 0;

        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            // Height is left unconstrained so each page reports its natural wrap-content height.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, child.getMeasuredHeight());
        }
        // The second pass forces every page to the shared maximum; for example, pages of 120 px
        // and 200 px both end up 200 px tall.
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        height += getPaddingTop() + getPaddingBottom();

        // getMinimumHeight exists only from API 16, so on older devices no minimum is applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            height = Math.max(height, getMinimumHeight());
        }

        //测量模式
        MeasureSpec.getMode(widthMeasureSpec);

        // Width is taken straight from the spec size, whatever its mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    private boolean pendingMeasure;

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
    }
}
