/*
 * Draws a one-line status strip for the reading page: the time, a centred reading percentage and a
 * battery icon, all through PageInfoPainter with one shared paint. Callers push new values through
 * updateTime or refreshTime, setPercent and setBattery. Each stores formatted text or the level
 * and invalidates, and onDraw renders whatever was stored last. Height comes from
 * PageInfoPainter.measureHeight using the paint and the battery height; width follows the parent's
 * measure spec.
 */
package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.tormelin.bookread.common.view.PageMargins;
import com.tormelin.bookread.util.UiUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 页面底部横幅提示条
 */
public class StateBannerView extends View {

	// 画笔风格
	private Paint paint;

	// 显示的当前时间
	private String timeText;

	// 显示的当前进度
	private String percentText;

	// 显示的当前电量
	private float batteryLevel;
	/**
	 * Battery icon size, set in initPaint as 17dp by 9dp converted to pixels; the height also
	 * feeds measureHeight.
	 */
	private float batteryWidth;
	private float batteryHeight;
	
	/**
	 * Captured once after the View constructor has applied XML padding. onDraw uses this copy,
	 * whereas measureHeight reads the current padding afresh.
	 */
	private PageMargins padding = new PageMargins(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
	
	public StateBannerView(Context context) {
		this(context, null);
	}

	public StateBannerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StateBannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Initialising here gives timeText and percentText values before the first onDraw, so the
		// painter is not handed null text.
		initPaint();
	}
	
	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStrokeJoin(Join.ROUND);
		paint.setStrokeCap(Cap.ROUND);
		paint.setColor(Color.BLACK);
		
		paint.setTextSize(UiUtils.dimensionToPx(TypedValue.COMPLEX_UNIT_SP, 10.0f));
		
		batteryWidth = UiUtils.dimensionToPx(TypedValue.COMPLEX_UNIT_DIP, 17);
		batteryHeight = UiUtils.dimensionToPx(TypedValue.COMPLEX_UNIT_DIP, 9);
		
		// 时间显示
		updateTime();
		
		// 进度显示
		setPercent(0);
		
		// 电量显示
		setBattery(0);
	}
	
	/**
	 * 更新时间显示
	 */
	public void updateTime() {
		// Formats the current time as 24-hour hours and minutes, e.g. "09:05". It is read only
		// when this is called, so the clock moves forward only through updateTime or refreshTime.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		// 时间显示
		timeText = sdf.format(new Date());
		invalidate();
	}
	
	/**
	 * 更新进度显示
	 * @param percent
	 */
	public void setPercent(float percent) {
		// Scales the 0-1 fraction to a percentage with one decimal: 0.4567 becomes 45.67 and is
		// shown as "45.7%", and 0 gives "0.0%".
		DecimalFormat dc = new DecimalFormat("###0.0");  
		String per = dc.format(percent * 100) + "%"; 
		percentText = per;
		invalidate();
	}
	
	/**
	 * 更新电池电量， [0-1]
	 * @param level
	 */
	public void setBattery(float level) {
		batteryLevel = level;
		invalidate();
	}
	
	public float getBattery() {
		return batteryLevel;
	}
	
	/**
	 * 设置前景色
	 * @param color
	 */
	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}
	
	/**
	 * 设置文字大小
	 * @param textSize
	 */
	public void setTextSize(float textSize) {
		paint.setTextSize(textSize);
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int width = getWidth();
		int height = getHeight();
		
		// 时间显示
		PageInfoPainter.drawTextAligned(canvas, paint, height, padding, timeText, 0);

		// 进度显示
		PageInfoPainter.drawTextCentered(canvas, paint, width, height, padding, percentText, 0);

		// 电量显示
		PageInfoPainter.drawBatteryIcon(canvas, paint, width, height, padding, batteryWidth, batteryHeight, batteryLevel, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measureWidth(widthMeasureSpec);
		int height = measureHeight(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
	
	// Determines the width of this view
	private int measureWidth(int measureSpec) {
		return getDefaultSize(getSuggestedMinimumWidth(), measureSpec);
	}

	// Determines the height of this view
	private int measureHeight(int measureSpec) {
		PageMargins padding = new PageMargins(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
		return PageInfoPainter.measureHeight(measureSpec, paint, padding, batteryHeight);
	}

	public void refreshTime() {
		updateTime();
	}

	/** The battery level or charging state changed: the banner is drawn again. */
	public void updateBatteryState() {
		invalidate();
	}
}
