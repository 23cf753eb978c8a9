/*
 * Draws and drives a two-marker color picker: a square whose hue runs left to right, lightening
 * toward its top and darkening toward its bottom, a title above it, and a bar below it that fades
 * from the chosen color to white. All drawing and hit testing use coordinates relative to the view
 * center, set in onMeasure through layoutPicker, so layout must happen before touches or drawing
 * line up. A touch down picks the active marker and whether the square or the bar was hit. Moves
 * and ups then move that marker or the bar thumb and report color, slide ratio and position to the
 * listener, with marker colors recomputed in code by colorAt to match what the shader paints.
 */
package com.tormelin.bookread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    /**
     * Sentinel for a coordinate that has not been set. setFirstPicker and setSecondPicker treat a
     * point with both coordinates equal to it as unplaced, and layoutPicker then gives that marker
     * a default position.
     */
    public static final float UNSET_VALUE = -99999f;
    /**
     * MODE_FIRST and MODE_SECOND double as marker indexes into the per-marker arrays, because
     * setMode copies the mode into activeIndex. MODE_BOTH shows both markers and lets a touch
     * choose between them. MODE_NONE draws no marker and leaves dragPicker with nothing to change.
     */
    public static final int MODE_BOTH = 5;
    public static final int MODE_FIRST = 0;
    public static final int MODE_SECOND = 1;
    public static final int MODE_NONE = 4;
    public static final String UNSET_STRING = Float.toString(UNSET_VALUE);

    private static final String TAG = "ColorPickerView";
    private static final int DEFAULT_INDEX = 0;
    /**
     * Fraction of the view width used for the picker square's side; radius is half of that side.
     */
    private static final float PICKER_SCALE = 0.8f;

    private static final int STATE_IDLE = 0;
    private static final int STATE_ACTIVE = 1;
    private static final int STATE_DRAG = 2;

    /**
     * Shader stops. WHITE_GRADIENT fades an opaque light gray to transparent over the upper half,
     * BLACK_GRADIENT runs from light gray to near black over the lower half, and HUE_COLORS spans
     * six equal segments across the width, ending on the color it starts with. colorAt reads the
     * same arrays so its result follows the painted square.
     */
    private static final int[] WHITE_GRADIENT = new int[] {0xfff0f0f0, 0x00f0f0f0};
    private static final int[] BLACK_GRADIENT = new int[] {0xfff0f0f0, 0xff101010};
    private static final int[] HUE_COLORS = new int[] {
            0xffff0000,
            0xffffff00,
            0xff00ff00,
            0xff00ffff,
            0xff0000ff,
            0xffff00ff,
            0xffff0000
    };

    /**
     * Per-marker state, index 0 for the first marker and 1 for the second: current color, slide
     * ratio on the bar (0 at the left end, 1 at the right), position relative to the view center,
     * and whether a real position has ever been set.
     */
    private int[] pickerColors = new int[] {Color.BLACK, Color.WHITE};
    private float[] positions = new float[] {0.0f, 0.0f};
    /**
     * The PointF objects passed to setFirstPicker and setSecondPicker are stored here as they are,
     * so later drags and layoutPicker write into the caller's objects.
     */
    private PointF[] points = new PointF[] {
            new PointF(UNSET_VALUE, UNSET_VALUE),
            new PointF(UNSET_VALUE, UNSET_VALUE)
    };
    private boolean[] hasPosition = new boolean[] {false, false};

    /**
     * Two stops for the bar: the active marker's color, copied in by drawSliderBar, then white.
     */
    private int[] gradientColors;
    /**
     * Slot 0 is drawn for an inactive marker, slot 1 for the active marker and slot 2 for the bar
     * thumb. The matching ImageSize entries size the hit boxes, with placeholder sizes when a
     * bitmap is absent.
     */
    private Bitmap[] firstBitmaps;
    private Bitmap[] secondBitmaps;
    private ImageSize[] firstSizes;
    private ImageSize[] secondSizes;
    private Shader shader;
    /**
     * Bar rectangle in center-relative coordinates, rebuilt by layoutPicker. updatePoint,
     * isOnSlider, getRectPoint and toRatio all read it, so they need a measure pass first.
     */
    private RectF barRect;
    private Paint fillPaint;
    private Paint strokePaint;
    private Paint gradientPaint;
    private OnColorChangedListener listener;

    private int viewWidth;
    private int viewHeight;
    /**
     * Half the side of the picker square in pixels; it stays 0 until the first measure, which is
     * why setPickerState only marks the state initialized once it is positive.
     */
    private float radius;
    private float barHeight;
    private float barMargin;
    private float bottomMargin;
    private float topMargin;
    private float topSpacing;
    private float smallBitmapSize;
    private float largeBitmapSize;
    private float textSize;
    private int centerX;
    private int centerY;
    private String title;

    /**
     * Marker being edited, set by setMode and on each touch down; only 0 or 1 lets dragPicker
     * change anything.
     */
    private int activeIndex;
    /**
     * Hit results from the last touch down, reused by every following move and up. When both are
     * true, sliding takes precedence in dragPicker.
     */
    private boolean touchingPicker = true;
    private boolean sliding;
    /**
     * Set by setPickerState once radius is known. Until then layoutPicker recomputes the colors of
     * stored positions, since colors computed with radius 0 do not match the laid-out square.
     */
    private boolean initialized = false;

    private int mode;
    private boolean colorChanged;

    /**
     * Receives the edited marker index, the resulting color, the slide ratio (0 when the color
     * came from the square) and the marker position, which is the view's own stored PointF.
     */
    public interface OnColorChangedListener {
        void onColorChanged(int which, int color, float slide, PointF position);
    }

    public ColorPickerView(Context context) {
        this(context, null, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaults();
    }

    /**
     * Converts the fixed dp and sp sizes to pixels, then creates the paints and the three-slot
     * bitmap and size arrays. createSize reads smallBitmapSize and largeBitmapSize, so these must
     * be set before any bitmap is assigned.
     */
    private void initDefaults() {
        smallBitmapSize = dpToPx(8);
        largeBitmapSize = dpToPx(10);
        topSpacing = dpToPx(10);
        barHeight = dpToPx(10);
        barMargin = dpToPx(20);
        bottomMargin = dpToPx(10);
        topMargin = dpToPx(10);
        textSize = spToPx(16);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // activeIndex is still 0 here, so the bar starts from the first marker's color.
        gradientColors = new int[] {pickerColors[activeIndex], Color.WHITE};
        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        firstBitmaps = new Bitmap[3];
        secondBitmaps = new Bitmap[3];
        firstSizes = new ImageSize[3];
        secondSizes = new ImageSize[3];
    }

    public void setTitle(String value) {
        title = value;
    }

    public void setTitle(int resId) {
        setTitle(getResources().getString(resId));
    }

    /**
     * Stores the mode and makes it the active index. With MODE_BOTH or MODE_NONE the index lies
     * outside 0..1 until, in MODE_BOTH, a touch down lands near a marker.
     */
    public void setMode(int value) {
        mode = value;
        activeIndex = value;
    }

    /**
     * Applies both markers only when every array has exactly two entries; otherwise the current
     * state stays. The initialized flag is set whenever the view has already been measured, even
     * if the arrays were rejected.
     */
    public void setPickerState(int[] colors, float[] slides, PointF[] positions) {
        if (colors != null && colors.length == 2
            && slides != null && slides.length == 2
            && positions != null && positions.length == 2) {
            setFirstPicker(colors[0], slides[0], positions[0]);
            setSecondPicker(colors[1], slides[1], positions[1]);
        }

        if (radius > 0f)
            initialized = true;
    }

    /**
     * position must not be null. A point with either coordinate different from UNSET_VALUE counts
     * as placed, and hasPosition is never cleared again. The color argument is not read: the
     * marker color is recomputed from the point with colorAt, and layoutPicker recomputes it again
     * if this ran before layout.
     */
    public void setFirstPicker(int color, float slide, PointF position) {
        PointF point = position;
        if (point.x != UNSET_VALUE || point.y != UNSET_VALUE) {
            hasPosition[0] = true;
        }

        positions[0] = slide;
        points[0] = point;
        pickerColors[0] = colorAt(HUE_COLORS, point);
    }

    /**
     * Same handling as setFirstPicker, for the second marker at index 1.
     */
    public void setSecondPicker(int color, float slide, PointF position) {
        PointF point = position;
        if (point.x != UNSET_VALUE || point.y != UNSET_VALUE) {
            hasPosition[1] = true;
        }

        positions[1] = slide;
        points[1] = point;
        pickerColors[1] = colorAt(HUE_COLORS, point);
    }

    /**
     * Decodes the three resources in order and records each size right after. If a step throws,
     * the exception is logged and the slots not yet reached keep their previous bitmap and size.
     */
    public void loadFirstBitmaps(int vertical, int horizontal, int slide) {
        try {
            firstBitmaps[0] = BitmapFactory.decodeResource(getResources(), vertical);
            firstSizes[0] = createSize(firstBitmaps[0], 0);

            firstBitmaps[1] = BitmapFactory.decodeResource(getResources(), horizontal);
            firstSizes[1] = createSize(firstBitmaps[1], 1);

            firstBitmaps[2] = BitmapFactory.decodeResource(getResources(), slide);
            firstSizes[2] = createSize(firstBitmaps[2], 2);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Same loading as loadFirstBitmaps, for the second marker's slots.
     */
    public void loadSecondBitmaps(int vertical, int horizontal, int slide) {
        try {
            secondBitmaps[0] = BitmapFactory.decodeResource(getResources(), vertical);
            secondSizes[0] = createSize(secondBitmaps[0], 0);

            secondBitmaps[1] = BitmapFactory.decodeResource(getResources(), horizontal);
            secondSizes[1] = createSize(secondBitmaps[1], 1);

            secondBitmaps[2] = BitmapFactory.decodeResource(getResources(), slide);
            secondSizes[2] = createSize(secondBitmaps[2], 2);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Null or recycled bitmaps are accepted: createSize then gives placeholder sizes and
     * drawSlider draws an outlined square instead.
     */
    public void setFirstBitmaps(Bitmap vertical, Bitmap horizontal, Bitmap slide) {
        firstBitmaps[0] = vertical;
        firstSizes[0] = createSize(firstBitmaps[0], 0);

        firstBitmaps[1] = horizontal;
        firstSizes[1] = createSize(firstBitmaps[1], 1);

        firstBitmaps[2] = slide;
        firstSizes[2] = createSize(firstBitmaps[2], 2);
    }

    public void setSecondBitmaps(Bitmap vertical, Bitmap horizontal, Bitmap slide) {
        secondBitmaps[0] = vertical;
        secondSizes[0] = createSize(secondBitmaps[0], 0);

        secondBitmaps[1] = horizontal;
        secondSizes[1] = createSize(secondBitmaps[1], 1);

        secondBitmaps[2] = slide;
        secondSizes[2] = createSize(secondBitmaps[2], 2);
    }

    /**
     * Uses the bitmap's pixel size. For a null or recycled bitmap it returns a square of
     * largeBitmapSize for the thumb slot 2 and smallBitmapSize for slots 0 and 1.
     */
    private ImageSize createSize(Bitmap bitmap, int index) {
        ImageSize result = new ImageSize();
        if (bitmap != null && !bitmap.isRecycled()) {
            result.height = bitmap.getHeight();
            result.width = bitmap.getWidth();
        } else {
            result.height = index == 2 ? largeBitmapSize : smallBitmapSize;
            result.width = result.height;
        }
        return result;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Moves the origin to the view center first, so every later coordinate is center-relative.
     * Draw order sets the layering: title and square first, markers over the square, then the bar
     * and its thumb.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.translate(centerX, centerY);

        drawTitle(canvas);
        drawPickerFrame(canvas);

        // In MODE_BOTH each marker shows its slot 1 bitmap when active and slot 0 otherwise; any
        // mode other than these three draws no marker.
        if (mode == MODE_BOTH) {
            drawSlider(canvas, firstBitmaps[activeIndex == 0 ? 1 : 0],
            		smallBitmapSize, points[0]);
            drawSlider(canvas, secondBitmaps[activeIndex == 1 ? 1 : 0],
            		smallBitmapSize, points[1]);
        } else if (mode == MODE_FIRST) {
            drawSlider(canvas, activeIndex == 0 ? firstBitmaps[1] :
            		firstBitmaps[0], smallBitmapSize, points[0]);
        } else if (mode == MODE_SECOND) {
            drawSlider(canvas, activeIndex == 1 ? secondBitmaps[1] :
            		secondBitmaps[0], smallBitmapSize, points[1]);
        }

        drawSliderBar(canvas);
        super.onDraw(canvas);
    }

    /**
     * Consumes every event, so moves and ups keep arriving after a down. Only the down does hit
     * testing; moves and ups reuse its results and pass raw view coordinates to dragPicker, which
     * converts them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            	// Hit tests work relative to the center, the same as drawing.
            	float sx = eventX - centerX;
                float sy = eventY - centerY;
            	if (mode == MODE_BOTH) {
            		// Outside MODE_BOTH the active index is fixed to the mode.
            		activeIndex = pickIndex(sx, sy);
            	} else {
            		activeIndex = mode;
            	}
                // touchingPicker accepts touches up to half a marker bitmap outside the square.
                // sliding accepts the bar's length plus half a bitmap at each end, within half a
                // bitmap above and below its middle line.
                touchingPicker = isInPicker(sx, sy);
                sliding = isOnSlider(sx, sy);
                break;

            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                dragPicker(eventX, eventY);
                break;
        }

        return true;
    }

    /**
     * Applies a move or up to the active marker. On the bar it turns the clamped x into a ratio
     * and reports the bar's blend at that ratio. On the square it moves the marker, recomputes its
     * color and resets its slide to 0. It redraws every time the index is 0 or 1.
     */
    private void dragPicker(float mouseX, float mouseY) {
        if (activeIndex != MODE_FIRST && activeIndex != MODE_SECOND) {
            return;
        }
        PointF point = new PointF();
        if (touchingPicker || sliding) {
            updatePoint(points, point, mouseX, mouseY);
        }

        if (sliding) {
            // Example with radius 200: the bar spans -200..200, and a touch clamped to x = 100
            // gives (100 + 200) / 400 = 0.75. The reported color then lies 75 percent of the way
            // from the bar's start color to white.
            positions[activeIndex] = toRatio(point.x);
            if (listener != null)
                listener.onColorChanged(
                        activeIndex,
                        blendColors(gradientColors, positions[activeIndex]),
                        positions[activeIndex],
                        points[activeIndex]
                );
        } else if (touchingPicker) {
            // updatePoint has already moved and clamped points[activeIndex], so the color is read
            // at the new spot.
            pickerColors[activeIndex] = colorAt(HUE_COLORS, points[activeIndex]);
            hasPosition[activeIndex] = true;
            positions[activeIndex] = 0.0f;
            if (listener != null)
                listener.onColorChanged(
                        activeIndex,
                        pickerColors[activeIndex],
                        0.0f,
                        points[activeIndex]
                );
        }

        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.viewWidth = measureWidth(widthMeasureSpec);
        this.viewHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
        layoutPicker();
    }

    /**
     * Stacks the fixed margins, bar and marker sizes, the title height and a square 0.8 of the
     * width tall, then rounds to the nearest pixel. The result is capped at the offered size for
     * AT_MOST and also for EXACTLY, so a larger exact height is not used; UNSPECIFIED gets the
     * full amount.
     */
    private int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        float result = topMargin
                + topSpacing + barHeight / 2f + barMargin
                + smallBitmapSize
                + viewWidth * PICKER_SCALE
                + smallBitmapSize + barMargin
                + textSize
                + bottomMargin;

        int measuredHeight = (int) (result + 0.5f);
        if (mode == MeasureSpec.AT_MOST) {
            return measuredHeight > size ? size : measuredHeight;
        } else if (mode == MeasureSpec.EXACTLY) {
            return measuredHeight > size ? size : measuredHeight;
        }
        return measuredHeight;
    }

    /**
     * Takes the offered width for AT_MOST and EXACTLY, and falls back to 500 pixels when
     * unspecified.
     */
    private int measureWidth(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        if (mode == MeasureSpec.AT_MOST) {
            return size;
        } else if (mode == MeasureSpec.EXACTLY) {
            return size;
        }
        return 500;
    }

    /**
     * Example: a 500 px wide view gives radius 200, so the square spans -200..200 around the
     * center. Markers without a position sit a quarter of the side from the center, the first
     * down-right and the second up-left, since y grows downward.
     */
    private void layoutPicker() {
        centerX = this.viewWidth / 2;
        centerY = this.viewHeight / 2 - 0;
        radius = this.viewWidth * PICKER_SCALE / 2f;

        if (!hasPosition[0]) {
            points[0].x = radius / 2f;
            points[0].y = radius / 2f;
            pickerColors[0] = colorAt(HUE_COLORS, points[0]);
        } else if (!initialized) {
            pickerColors[0] = colorAt(HUE_COLORS, points[0]);
        }

        if (!hasPosition[1]) {
            points[1].x = -radius / 2f;
            points[1].y = -radius / 2f;
            pickerColors[1] = colorAt(HUE_COLORS, points[1]);
        } else if (!initialized) {
            pickerColors[1] = colorAt(HUE_COLORS, points[1]);
        }

        // The picker shader depends on radius, so it is rebuilt on every layout.
        if (fillPaint != null) {
            fillPaint.setShader(getPickerShader());
        }

        barRect = new RectF();
        barRect.left = -radius;
        // The bar sits barMargin below the square, plus half of the stroke paint's miter value,
        // and spans the square's full width.
        barRect.top = radius
                + strokePaint.getStrokeMiter() * 0.5f + barMargin;
        barRect.right = radius;
        barRect.bottom = barRect.top + barHeight;

        invalidate();
    }

    /**
     * Writes the thumb position into point. When sliding, x is clamped to the bar ends and the
     * marker stays put. Otherwise the thumb keeps its stored ratio and the active marker moves to
     * the touch, kept one pixel inside the square's edges. Any Throwable is swallowed, leaving
     * later fields as they were.
     */
    private void updatePoint(PointF[] points, PointF point, float eventX, float eventY) {
        try {
            float touchX = eventX - centerX;
            float touchY = eventY - centerY;

            point.y = barRect.top + (barRect.bottom - barRect.top) / 2f;
            if (sliding) {
                if (touchX <= barRect.left) {
                    touchX = barRect.left;
                } else if (touchX >= barRect.right) {
                    touchX = barRect.right;
                }

                point.x = touchX;
            } else {
                float width = barRect.right - barRect.left;
                point.x = width * positions[activeIndex] - width / 2f;
                points[activeIndex].x = touchX <= -radius ? -radius + 1f :
                    touchX >= radius ? radius - 1f : touchX;
                points[activeIndex].y = touchY <= -radius ? -radius + 1f :
                    touchY >= radius ? radius - 1f : touchY;
            }
        } catch (Throwable e) {
            // a touch that cannot be mapped is ignored
        }
    }

    /**
     * Maps the active slide ratio back to a bar x at the bar's vertical middle, the inverse of
     * toRatio. Ratio 0.75 on a 400 px bar gives 0.75 * 400 - 200 = 100. When activeIndex is
     * outside 0..1, the lookup throws and the first marker's ratio is used.
     */
    private PointF getRectPoint() {
        float width = barRect.right - barRect.left;
        float y = barRect.bottom - (barRect.bottom - barRect.top) / 2f;
        try {
            return new PointF(positions[activeIndex] * width - width / 2f, y);
        } catch (Exception e) {
            e.printStackTrace();
            return new PointF(positions[0] * width - width / 2f, y);
        }
    }

    /**
     * Centers the bitmap on the position. Without a usable bitmap it draws a white 3 dp outlined
     * square reaching defaultSize from the center on each side. A null position is drawn at the
     * origin and logged.
     */
    private void drawSlider(Canvas canvas, Bitmap bitmap, float defaultSize, PointF position) {
        if (position == null) {
            position = new PointF(0, 0);
            Log.e(TAG, "## ** draw slide error, point is null. **");
        }

        if (bitmap == null || bitmap.isRecycled()) {
            setPaint(Color.WHITE, dpToPx(3), null, Paint.Style.STROKE);
            canvas.drawRect(
                    position.x - defaultSize,
                    position.y - defaultSize,
                    position.x + defaultSize,
                    position.y + defaultSize,
                    strokePaint);
        } else {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            float left = position.x - bitmapWidth / 2f;
            float top = position.y - bitmapHeight / 2f;
            canvas.drawBitmap(bitmap, left, top, null);
        }
    }

    /**
     * Draws nothing for a null or empty title. The band behind the text runs from transparent at
     * the left edge to opaque at the center and is mirrored beyond it, so it fades out toward both
     * sides. The text is centered horizontally with its baseline at the bottom of the text row.
     */
    private void drawTitle(Canvas canvas) {
        if (!TextUtils.isEmpty(title)) {
            float left = -viewWidth / 2f;
            float top = -radius - barMargin - textSize;
            float bottom = top + textSize;

            Shader shader = new LinearGradient(left, top, 0, top,
                    new int[] {0x0038424c, 0xff38424c},
                    null, Shader.TileMode.MIRROR);
            setPaint(0xff38424c, textSize, shader, Paint.Style.FILL);
            // The band spans the full view width and reaches 3 dp above and 8 dp below the text
            // row.
            canvas.drawRect(left, top - dpToPx(3), -left, bottom + dpToPx(8), strokePaint);

            setPaint(0xffacacac, dpToPx(0), null, Paint.Style.FILL);
            strokePaint.setTextSize(textSize);

            float width = strokePaint.measureText(title);
            canvas.drawText(title, -width / 2f, top + textSize, strokePaint);
        }
    }

    /**
     * Fills the square with the picker shader, then draws a 1 dp dark outline and a 5 dp light
     * one. Each outline rectangle is grown by about half its stroke width, so the stroke lies
     * outside the square rather than over its colors.
     */
    private void drawPickerFrame(Canvas canvas) {
        canvas.drawRect(new RectF(-radius, -radius, radius, radius), fillPaint);

        setPaint(0xff8b8f92, dpToPx(1), null, Paint.Style.STROKE);
        float deltaFrame = radius + strokePaint.getStrokeWidth() / 2f;
        canvas.drawRect(new RectF(-deltaFrame, -deltaFrame, deltaFrame, deltaFrame), strokePaint);

        setPaint(0xffccd0d3, dpToPx(5), null, Paint.Style.STROKE);
        float light = radius + (strokePaint.getStrokeWidth() + 1) / 2f;
        canvas.drawRect(new RectF(-light, -light, light, light), strokePaint);
    }

    /**
     * Paints the bar as a gradient from the active marker's color to white, frames it with four
     * lines and draws the thumb at the active ratio. The start color is refreshed only while
     * touchingPicker or colorChanged holds; an index outside 0..1 falls back to the first marker's
     * color.
     */
    private void drawSliderBar(Canvas canvas) {
        if (touchingPicker || colorChanged) {
            if (activeIndex < pickerColors.length)
                gradientColors[0] = pickerColors[activeIndex];
            else
                gradientColors[0] = pickerColors[0];
        }

        shader = new LinearGradient(barRect.left, 0,
                barRect.right, 0, gradientColors, null,
                Shader.TileMode.MIRROR);
        gradientPaint.setShader(shader);
        canvas.drawRect(barRect.left, barRect.top,
                barRect.right, barRect.bottom, gradientPaint);

        // The frame lines sit half a stroke outside each edge, so they do not cover the bar. Each
        // line runs a full stroke past the bar's corners so the corners close.
        setPaint(0x000000, dpToPx(6), null, Paint.Style.FILL);
        float halfStrokeWidth = strokePaint.getStrokeWidth() / 2f;
        strokePaint.setShader(new LinearGradient(
                barRect.left - halfStrokeWidth * 2f,
                barRect.top - halfStrokeWidth * 2f,
                barRect.left - halfStrokeWidth * 4f,
                barRect.top - halfStrokeWidth * 2f,
                0x00276282, 0xff276282,
                Shader.TileMode.MIRROR
            )
        );
        canvas.drawLine(
                barRect.left - halfStrokeWidth,
                barRect.top - halfStrokeWidth * 2f,
                barRect.left - halfStrokeWidth,
                barRect.bottom + halfStrokeWidth * 2f,
                strokePaint
        );
        canvas.drawLine(
                barRect.left - halfStrokeWidth * 2f,
                barRect.top - halfStrokeWidth,
                barRect.right + halfStrokeWidth * 2f,
                barRect.top - halfStrokeWidth,
                strokePaint
        );
        canvas.drawLine(
                barRect.right + halfStrokeWidth,
                barRect.top - halfStrokeWidth * 2f,
                barRect.right + halfStrokeWidth,
                barRect.bottom + halfStrokeWidth * 2f,
                strokePaint
        );
        canvas.drawLine(
                barRect.left - halfStrokeWidth * 2f,
                barRect.bottom + halfStrokeWidth,
                barRect.right + halfStrokeWidth * 2f,
                barRect.bottom + halfStrokeWidth,
                strokePaint
        );

        // The thumb uses slot 2 of the second marker's bitmaps when the second marker is active,
        // otherwise slot 2 of the first's.
        drawSlider(canvas, activeIndex == 1 ? secondBitmaps[2] :
        		firstBitmaps[2], largeBitmapSize, getRectPoint());
    }

    /**
     * Builds the square's paint in three layers. The hue gradient across the width is screened
     * with a light gray that fades over the top half, lightening toward the top edge. The result
     * is multiplied by a light-gray-to-near-black gradient over the bottom half. CLAMP keeps the
     * light layer transparent below the middle and the dark layer at its light gray start above
     * it.
     */
    private Shader getPickerShader() {
        Shader sweep = new LinearGradient(-radius, 0f, radius, 0f,
                HUE_COLORS, null, Shader.TileMode.MIRROR);
        Shader light = new LinearGradient(0f, -radius, 0f, 0f,
                WHITE_GRADIENT, null, Shader.TileMode.CLAMP);
        Shader saturation = new ComposeShader(sweep, light, PorterDuff.Mode.SCREEN);
        Shader shadow = new LinearGradient(0f, 0f, 0f, radius,
                BLACK_GRADIENT, null, Shader.TileMode.CLAMP);

        return new ComposeShader(saturation, shadow, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Hit box for the bar, sized by the active marker's slot 0 size, or the placeholder when that
     * is absent. Half the size extends past each end and above and below the bar's middle line.
     */
    private boolean isOnSlider(float mouseX, float mouseY) {
        ImageSize size = (activeIndex == 1 ? secondSizes[0] :
        	firstSizes[0]);
        if (size == null) size = createSize(null, 0);
        float halfWidth = size.width / 2f;
        float halfHeight = size.height / 2f;

        float y = barRect.bottom - (barRect.bottom - barRect.top) / 2f;

        return mouseX > barRect.left - halfWidth
                && mouseX < barRect.right + halfWidth
                && mouseY > y - halfHeight
                && mouseY < y + halfHeight;
    }

    /**
     * Box around a marker reaching 0.67 of the bitmap's width and height on each side of its
     * center, a little more than the drawn half size. Without a size it reaches the placeholder
     * size.
     */
    private boolean isNearPoint(PointF pivot, float mouseX, float mouseY,
    		ImageSize size, int index) {
        float halfWidth;
        float halfHeight;
        if (size != null) {
            halfWidth = size.width * 0.67f;
            halfHeight = size.height * 0.67f;
        } else {
        	halfWidth = index == 2 ? largeBitmapSize : smallBitmapSize;
        	halfHeight = halfWidth;
        }

        return mouseX > pivot.x - halfWidth
                && mouseX < pivot.x + halfWidth
                && mouseY > pivot.y - halfHeight
                && mouseY < pivot.y + halfHeight;
    }

    /**
     * Tests the second marker before the first, so where their boxes overlap the second wins. A
     * touch near neither keeps the current index. Each size slot is chosen by which marker is
     * active.
     */
    private int pickIndex(float mouseX, float mouseY) {
    	int oIndex = activeIndex == 1 ? 0 : 1;
    	ImageSize oSize = firstSizes[oIndex];
    	int tIndex = activeIndex == 1 ? 1 : 0;
    	ImageSize tSize = secondSizes[tIndex];

    	if (isNearPoint(points[1], mouseX, mouseY, tSize, tIndex))
    		return 1;
    	else if (isNearPoint(points[0], mouseX, mouseY, oSize, oIndex))
    		return 0;
    	else return activeIndex;
    }

    /**
     * Accepts touches on the square widened on every side by half the active marker's slot 1 size,
     * so touches on a marker at the edge still count.
     */
    private boolean isInPicker(float mouseX, float mouseY) {
        ImageSize size = (activeIndex == 1 ? secondSizes[1] :
        	firstSizes[1]);
        if (size == null) size = createSize(null, 1);
        float halfWidth = size.width / 2f;
        float halfHeight = size.height / 2f;

        return mouseX > -radius - halfWidth
                && mouseX < radius + halfWidth
                && mouseY > -radius - halfHeight
                && mouseY < radius + halfHeight;
    }

    // Color under a point of the picker: hue from x, lightened above the middle, darkened below it
    private int colorAt(int[] hues, PointF point) {
        // x is shifted to run from 0 at the left edge to twice the radius at the right.
        float x = point.x + radius;
        float y = point.y;

        int color;
        // Points within 5 px of the top edge read as pure white, and within 5 px of the bottom as
        // pure black.
        if (y < -(radius - 5f)) {
            color = Color.WHITE;
        } else if (y > radius - 5f) {
            color = Color.BLACK;
        } else {
            // Six equal segments lie between the seven hue stops. Example with radius 300:
            // segments are 100 wide, a point at x = -50 shifts to 250, which is segment 2 at ratio
            // 0.5, blending green and cyan to (0, 255, 128).
            float maxWidth = radius * 2f;
            float hueWidth = maxWidth / (hues.length - 1);
            int resultRGB;
            int offset = (int) (x / hueWidth);
            float postion = x % hueWidth;
            float ratio = postion / hueWidth;
            try {
                resultRGB = blendColors(
                    new int[] {hues[offset], hues[offset + 1]}, ratio);
            } catch (Exception e) {
                e.printStackTrace();
                resultRGB = 0;
            }

            // Above the middle, the light stop's alpha sets the mix, approximating the SCREEN
            // layer: alpha 1 at the top edge gives the light gray and alpha 0 at the middle gives
            // the pure hue.
            if (y < 0f) {
                float lightRatio = (radius + y) / radius;
                int lightRGB = blendColors(WHITE_GRADIENT, lightRatio);

                int alpha = Color.alpha(lightRGB);
                float alphaRatio = alpha / 255f;
                color = Color.argb(0xff,
                        mixChannel(Color.red(lightRGB),
                                Color.red(resultRGB), alphaRatio),
                        mixChannel(Color.green(lightRGB),
                                Color.green(resultRGB), alphaRatio),
                        mixChannel(Color.blue(lightRGB),
                                Color.blue(resultRGB), alphaRatio));
            } else {
                // Below the middle, each channel loses 255 minus the dark stop's channel. At y = 0
                // the stop is 240, so 15 is subtracted; at half the radius it is 128, so 127 is
                // subtracted and a full 255 channel drops to 128.
                float shadowRatio = y / radius;
                int shadowRGB = blendColors(BLACK_GRADIENT, shadowRatio);

                color = Color.argb(0xff,
                        adjustChannel(Color.red(shadowRGB), Color.red(resultRGB)),
                        adjustChannel(Color.green(shadowRGB), Color.green(resultRGB)),
                        adjustChannel(Color.blue(shadowRGB), Color.blue(resultRGB)));
            }
        }

        return color;
    }

    /**
     * Subtracts the shadow's darkness from the channel, floored at 0.
     */
    private int adjustChannel(int shadow, int color) {
        int alpha = 255 - shadow;
        int adjustedColor = color - alpha;
        return adjustedColor < 0 ? 0 : adjustedColor;
    }

    /**
     * Weights first by ratio and second by the rest, truncating toward zero.
     */
    private int mixChannel(int first, int second, float ratio) {
        float factor = 1.0f - ratio;
        return (int) (first * ratio + second * factor);
    }

    /**
     * Interpolates each ARGB channel separately between colors[0] and colors[1], the only entries
     * read. Ratio 0 gives the first color and 1 the second.
     */
    private int blendColors(int[] colors, float ratio) {
        int startA = Color.alpha(colors[0]);
        int endA = Color.alpha(colors[1]);
        int startR = Color.red(colors[0]);
        int endR = Color.red(colors[1]);
        int startG = Color.green(colors[0]);
        int endG = Color.green(colors[1]);
        int startB = Color.blue(colors[0]);
        int endB = Color.blue(colors[1]);

        return Color.argb(
                lerpInt(startA, endA, ratio),
                lerpInt(startR, endR, ratio),
                lerpInt(startG, endG, ratio),
                lerpInt(startB, endB, ratio));
    }

    /**
     * Rounds the step, so lerpInt(0, 255, 0.5f) gives 128.
     */
    private int lerpInt(int min, int max, float ratio) {
        return min + Math.round(ratio * (max - min));
    }

    /**
     * Reconfigures the shared strokePaint. Each drawing step calls this first because the previous
     * step leaves its color, shader, width and style in place.
     */
    private void setPaint(int color, float width, Shader shader, Paint.Style style) {
        strokePaint.setColor(color);
        strokePaint.setShader(shader);
        strokePaint.setStrokeWidth(width);
        strokePaint.setStyle(style);
    }

    private float dpToPx(float dp) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private float spToPx(float sp) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    /**
     * Maps a bar x from -width/2 to width/2 onto 0..1, for a bar centered on the origin.
     */
    private float toRatio(float x) {
        float width = barRect.right - barRect.left;
        return (x + width / 2f) / width;
    }

    public void setOnColorChangedListener(OnColorChangedListener l) {
        this.listener = l;
    }

    /**
     * Pixel width and height used for the marker hit boxes.
     */
    private class ImageSize {

        private float width;
        private float height;

    }

}
