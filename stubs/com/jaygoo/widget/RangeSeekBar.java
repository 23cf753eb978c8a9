// Stand-in for com.jaygoo.widget.RangeSeekBar of Jay-Goo's RangeSeekBar (not on Maven Central): a one-thumb
// slider with the members the app calls (value rsb_min to rsb_max, 0 to 100 unless the layout sets them, a track, a thumb,
// touch to move it).
package com.jaygoo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {
    private float min = 0;
    private float max = 100;
    private float progress;
    private int defaultColor = Color.LTGRAY;
    private int progressColor = Color.parseColor("#FF8A3D");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SeekBar leftSeekBar = new SeekBar(this);
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only rsb_min and rsb_max are read here; the library's RangeSeekBar also applies its
        // other rsb_ attributes, such as mode and colours, which this stub ignores.
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar);
        min = t.getFloat(R.styleable.RangeSeekBar_rsb_min, min);
        max = t.getFloat(R.styleable.RangeSeekBar_rsb_max, max);
        t.recycle();
    }

    /**
     * Any pair is taken here, whereas the library's setRange throws IllegalArgumentException when
     * max is not above min.
     */
    public void setRange(float min, float max) {
        this.min = min;
        this.max = max;
        setProgress(progress);
    }

    public void setProgress(float value) {
        progress = Math.max(min, Math.min(max, value));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public SeekBar getLeftSeekBar() {
        return leftSeekBar;
    }

    public void setProgressDefaultColor(int color) {
        defaultColor = color;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // a wrap_content bar is as high as its thumb (24dp) and its paddings
        int height = Utils.dp2px(getContext(), 24) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float thumbRadius() {
        return getHeight() / 3f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = thumbRadius();
        float cy = getHeight() / 2f;
        float left = getPaddingLeft() + r;
        float right = getWidth() - getPaddingRight() - r;
        float x = left + (right - left) * (max > min ? (progress - min) / (max - min) : 0);
        paint.setStrokeWidth(r / 2);
        paint.setColor(defaultColor);
        canvas.drawLine(left, cy, right, cy, paint);
        paint.setColor(progressColor);
        canvas.drawLine(left, cy, x, cy, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, cy, r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float r = thumbRadius();
        float left = getPaddingLeft() + r;
        float right = getWidth() - getPaddingRight() - r;
        if (right > left) {
            setProgress(min + (max - min) * (event.getX() - left) / (right - left));
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onStartTrackingTouch(this, true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this, true);
                break;
        }
        if (listener != null) listener.onRangeChanged(this, progress, max, true);
        return true;
    }
}
