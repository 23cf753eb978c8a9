/*
 * Restricts a SeekBar so that only a gesture starting on its thumb reaches SeekBar's own handling;
 * any other gesture is reported as consumed and does nothing. When attached, the thumb drawable's
 * bounds are read from AbsSeekBar's private mThumb field by reflection. On each down, onTouchEvent
 * tests the touch against those bounds, shifted into view coordinates, and keeps the result for
 * the rest of the gesture. While a thumb gesture runs, the pressed state is kept in step and
 * SeekBarHaptics.forceRedraw is called on each change.
 */
package com.tormelin.bookread.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.AbsSeekBar;
import android.widget.SeekBar;

import com.tormelin.bookread.R;
import com.tormelin.bookread.common.BitmapUtils;

import java.lang.reflect.Field;

/**
 * 只有按在滑块上的触摸事件才交给 SeekBar 处理，其余触摸事件被直接消费。
 */
public class ThumbBar extends SeekBar {
    /** 滑块宽度的一半 */
    private int thumbHalfWidth;

    /** 当前触摸是否从滑块上开始 */
    private boolean touchingThumb;

    /** 滑块的绘制区域，它将用于判断用户是否触摸到滑块的范围 */
    private Rect thumbBounds;

    public ThumbBar(Context context) {
        super(context);
        // Half the width BitmapUtils reports for R.drawable.thumb; onTouchEvent uses it to bound
        // the usable x range.
        thumbHalfWidth = BitmapUtils.getResourceSize(R.drawable.thumb).width >> 1;
    }

    public ThumbBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbHalfWidth = BitmapUtils.getResourceSize(R.drawable.thumb).width >> 1;
    }

    public ThumbBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        thumbHalfWidth = BitmapUtils.getResourceSize(R.drawable.thumb).width >> 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gestures that do not start on the thumb return this true value without calling super, so
        // SeekBar's handling never runs for them.
        boolean toStop = true;
        int mx = (int) event.getX();
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        if (action == MotionEvent.ACTION_DOWN) {
            if (thumbBounds != null) {
                Rect rect = new Rect(thumbBounds);
                // The bounds are shifted by paddingLeft minus thumbOffset for the hit test;
                // touchingThumb is only set on a down, so it holds for the whole gesture and keeps
                // its old value if bounds are missing.
                int flag = getPaddingLeft() - getThumbOffset();
                rect.left = thumbBounds.left + flag;
                rect.right = thumbBounds.right + flag;
                touchingThumb = rect.contains(mx, (int) event.getY());
            }
        }
        if (touchingThumb) {
            int left = thumbHalfWidth;
            // Allowed x range, e.g. width 200 and half width 12 gives 12 to 188.
            int right = getWidth() - thumbHalfWidth;

            if (mx >= left && mx <= right) {
                if (action == MotionEvent.ACTION_DOWN) { // 按下动作发生
                    setPressed(true);
                    SeekBarHaptics.forceRedraw(this);

                } else if (action == MotionEvent.ACTION_MOVE) { // 移动时补上按下状态
                    if (!isPressed()) {
                        setPressed(true);
                        SeekBarHaptics.forceRedraw(this);
                    }

                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    if (isPressed()) {
                        setPressed(false);
                        SeekBarHaptics.forceRedraw(this);
                    }
                }
            } else if (!isPressed()) {
                // A move outside that range before the thumb is pressed is consumed and never
                // passed to SeekBar.
                return true;
            }
        }

        return (touchingThumb ? super.onTouchEvent(event) : toStop);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /** 通过反射获取滑块的绘制区域 */
    private void captureThumbBounds() {
        try {
            // If the field or its value cannot be read, the error is logged and thumbBounds stays
            // null, so touchingThumb stays false and every touch is consumed.
            Field thumbField = AbsSeekBar.class.getDeclaredField("mThumb");
            thumbField.setAccessible(true);
            Object thumb = thumbField.get(this);
            if (thumb != null && thumb instanceof Drawable) {
                thumbBounds = ((Drawable) thumb).getBounds();
            }

        } catch (Exception e) {
            Log.e("View", e.getMessage(), e);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Bounds are read after super has run, once per attach.
        captureThumbBounds();
    }
}
