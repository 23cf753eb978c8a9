/*
 * A ViewPager that moves forward one page on a timer, wrapping from the last page to the first.
 * scrollTask runs on scrollHandler after scrollInterval ms, and each run reschedules itself
 * through restartAutoScroll, which removes any pending post first so at most one is queued. A
 * touch down pauses the timer, a touch up or cancel restarts it, and detaching from the window
 * stops it. Page changes call ViewPager's private setCurrentItemInternal through reflection so a
 * scroll duration can be passed. When reflection is unavailable or fails, they fall back to
 * setCurrentItem.
 */
package com.tormelin.reader.view.page;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AutoScrollViewPager extends ViewPager {

  private boolean autoScrollEnabled = true;

  public static final int defaultScrollInterval = 3000;
  public int scrollInterval = defaultScrollInterval;

  Field populatePendingField;
  Method setCurrentItemInternalMethod;

  public AutoScrollViewPager(@NonNull Context context) {
    this(context, null);
  }

  public AutoScrollViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    try {
      // If this field or the method below is missing, the reference stays null and
      // setCurrentItemWithDuration skips it or falls back.
      populatePendingField = ViewPager.class.getDeclaredField("mPopulatePending");
      populatePendingField.setAccessible(true);
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    }

    try {
      setCurrentItemInternalMethod = ViewPager.class.getDeclaredMethod("setCurrentItemInternal", int.class, boolean.class, boolean.class, int.class);
      setCurrentItemInternalMethod.setAccessible(true);
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {

    switch (ev.getAction()) {
      case MotionEvent.ACTION_CANCEL:
        restartAutoScroll();
        break;
      case MotionEvent.ACTION_DOWN:
        // Pausing on touch down stops the timer from moving the page while the user is dragging
        // it.
        scrollHandler.removeCallbacks(scrollTask);
        break;
      case MotionEvent.ACTION_UP:
        restartAutoScroll();
        break;
    }

    return super.onTouchEvent(ev);
  }

  public void restartAutoScroll() {
    scrollHandler.removeCallbacks(scrollTask);
    if (autoScrollEnabled) {
      scrollHandler.postDelayed(scrollTask, scrollInterval);
    }
  }

  public void setAutoScroll(boolean enabled) {
    autoScrollEnabled = enabled;
    restartAutoScroll();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    scrollHandler.removeCallbacks(scrollTask);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (autoScrollEnabled) {
      restartAutoScroll();
    }
  }

  public void setScrollInterval(int scrollInterval) {
    this.scrollInterval = scrollInterval;
    restartAutoScroll();
  }

  public Runnable scrollTask = new Runnable() {
    @Override
    public void run() {
      if (getAdapter() != null && getAdapter().getCount() > 0) {
        int index = getCurrentItem();
        // With 4 pages, index 3 gives (3+1)%4 = 0, which returns to the first page. The count
        // check above prevents a modulo by zero when the adapter is empty.
        int newIndex = (index + 1) % getAdapter().getCount();
        setCurrentItemWithDuration(newIndex, true, 200);
      }
      restartAutoScroll();
    }
  };
  Handler scrollHandler = new Handler();

  public void setCurrentItemWithDuration(int item, boolean smoothScroll, int duration) {
    try {
      if (populatePendingField != null) {
        populatePendingField.setBoolean(this, false);
      }
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }

    if (setCurrentItemInternalMethod != null) {
      try {
        setCurrentItemInternalMethod.invoke(this, item, smoothScroll, false, duration);
        return;
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      } catch (Throwable throwable) {
        throwable.printStackTrace();
      }
    }

    // This fallback always smooth-scrolls with ViewPager's default duration and ignores the
    // smoothScroll and duration arguments.
    super.setCurrentItem(item, true);
  }
}
