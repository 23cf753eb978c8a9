/*
 * A ViewPager whose swiping can be turned off, and whose setCurrentItem(int) animates only when
 * smoothScroll is set.
 */
package com.tormelin.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class PagingViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    private boolean smoothScroll = false;

    public PagingViewPager(Context context) {
        super(context);
    }

    public PagingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While paging is off, the event never reaches ViewPager and false is returned, so drags
        // do not move pages.
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false leaves touches to the child pages while paging is off.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }


    public boolean isSmoothScroll() {
        return smoothScroll;
    }

    public void setSmoothScroll(boolean smoothScroll) {
        this.smoothScroll = smoothScroll;
    }

    @Override
    public void setCurrentItem(int page) {
        // With the default false, the page changes without animation.
        super.setCurrentItem(page,smoothScroll);
    }
}
