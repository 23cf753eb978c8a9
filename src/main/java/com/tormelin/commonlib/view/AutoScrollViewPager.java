/*
 * Advances a ViewPager to the next page on a timer and wraps to the first page after the last.
 * scheduleNext posts scrollRunnable after scrollInterval ms, and each run scrolls one page and
 * then reschedules. Touch-down cancels the pending run, touch-up or cancel reschedules it, and
 * attaching to or detaching from the window starts or stops the cycle. Page moves go through
 * ViewPager's private setCurrentItemInternal, found by reflection, so that a velocity can be
 * passed; if that fails, the public setCurrentItem is used. Swipes are not intercepted unless
 * setTouchDraggable(true) is called.
 */
package com.tormelin.commonlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AutoScrollViewPager extends ViewPager {

    public static final int DEFAULT_SCROLL_INTERVAL = 3000;

    public static final int DEFAULT_SCROLL_VELOCITY = 200;

    private boolean autoScroll = true;

    public int scrollInterval = DEFAULT_SCROLL_INTERVAL;

    private int scrollVelocity = DEFAULT_SCROLL_VELOCITY;

    Field mPopulatePendingField;

    Method setCurrentItemInternalMethod;

    {
        // These lookups run once per instance, before either constructor body; a missing member
        // leaves its field null, and scrollToItem checks for that.
        try {
            mPopulatePendingField = ViewPager.class.getDeclaredField("mPopulatePending");
            mPopulatePendingField.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        try {
            setCurrentItemInternalMethod = ViewPager.class.getDeclaredMethod("setCurrentItemInternal",
                    new Class<?>[]{int.class, boolean.class, boolean.class, int.class});
            setCurrentItemInternalMethod.setAccessible(true);
		} catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }


    public AutoScrollViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    public AutoScrollViewPager(@NonNull Context context) {
        this(context, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // 开始拖动
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(scrollRunnable);
                break;

            // 拖动结束
            case MotionEvent.ACTION_UP:
                scheduleNext();
                break;

            // 当拖动焦点被其他View夺走时， 拖动结束
            case MotionEvent.ACTION_CANCEL:
                scheduleNext();
                break;
        }
        // Any exception from the base touch handling is swallowed, and the event is reported as
        // not consumed.
        try {
            return super.onTouchEvent(ev);
        } catch (Throwable e) {
            return false;
        }
    }

    public Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // The modulo wraps around: with 5 pages, item 4 moves to (4+1)%5 = 0.
            if(getAdapter() != null && getAdapter().getCount() > 0) {
                final int curItem = getCurrentItem();
                scrollToItem((curItem + 1) % getAdapter().getCount(), true, scrollVelocity);
            }

            // The run reschedules even when nothing scrolled, so the cycle keeps going until an
            // adapter with pages is set.
            scheduleNext();
        }
    };

    public void scheduleNext() {
        // Removing the pending run first keeps at most one run queued, so repeated calls restart
        // the countdown instead of stacking runs.
        removeCallbacks(scrollRunnable);
        if(autoScroll) {
            postDelayed(scrollRunnable, scrollInterval);
        }
    }

    boolean touchDraggable = false;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!touchDraggable) { // 禁止手势滑动事件
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Passing false cancels the pending run through scheduleNext and posts no new one.
     */
    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        scheduleNext();
    }

    public void setTouchDraggable(boolean touchDraggable) {
        this.touchDraggable = touchDraggable;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the pending run stops the timer while the view is off the window.
        removeCallbacks(scrollRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(autoScroll) {
            scheduleNext();
        }
    }

    /**
     * The new interval takes effect at once, because scheduleNext restarts the countdown.
     */
    public void setScrollInterval(int scrollInterval) {
        this.scrollInterval = scrollInterval;
        scheduleNext();
    }

    public void scrollToItem(final int position, final boolean smoothScroll, final int scrollVelocity) {
        // The base class's private mPopulatePending flag is reset to false before the move; this
        // step is skipped if the field was not found.
        if(mPopulatePendingField != null){
            try {
                mPopulatePendingField.setBoolean(this, false);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        if (setCurrentItemInternalMethod != null) {
            try {
                // The arguments are the position, the smooth flag, always=false, and the given
                // velocity; on success the method returns here.
                setCurrentItemInternalMethod.invoke(this, new Object[]{position, smoothScroll, false, scrollVelocity});
                return;
            } catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // The fallback always scrolls smoothly and ignores both the smoothScroll and
        // scrollVelocity arguments.
        super.setCurrentItem(position, true);
    }

    public void setScrollVelocity(int scrollVelocity) {
        this.scrollVelocity = scrollVelocity;
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
    }
}
