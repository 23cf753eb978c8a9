/*
 * Draws the chapter title strip for the reading page. TextPanelDrawer shortens the stored chapter
 * name to fit the view width and padding, then paints it together with a rule line. The text uses
 * one paint whose color and size callers change through setColor and setTextSize. The rule uses a
 * second paint seeded from the reader's line color. Height comes from
 * TextPanelDrawer.measureTitleHeight using the text paint and padding; width follows the measure
 * spec.
 */
package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.tormelin.bookread.common.view.PageMargins;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.util.UiUtils;

/**
 * 状态视图, 显示章节名
 */
public class StatePanelView extends View {

	// 画笔
	private Paint paint;
	/**
	 * Paint for the rule line; initPaints sets its starting color from
	 * ReadSettings.getLineColor().
	 */
	private Paint linePaint;
	
	private String chapterName = "";
	private float percent;
	
	/**
	 * Captured once at construction, after XML padding is applied. onDraw uses this copy, while
	 * measureHeight builds a fresh one from the current padding.
	 */
	private PageMargins padding = new PageMargins(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
	
	public StatePanelView(Context context) {
		this(context, null);
	}

	public StatePanelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StatePanelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initPaints();
	}
	
	private void initPaints() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStrokeJoin(Join.ROUND);
		paint.setStrokeCap(Cap.ROUND);
		paint.setColor(Color.BLACK);
		
		paint.setTextSize(UiUtils.dimensionToPx(TypedValue.COMPLEX_UNIT_SP, 10.0f));
		
		linePaint = new Paint();
		linePaint.setColor(ReadSettings.getInstance().getLineColor());
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int width = getWidth();
		int height = getHeight();
		
		String ellipsizeText = TextPanelDrawer.ellipsize(paint, width, padding, chapterName);
		TextPanelDrawer.drawTextWithRule(canvas, paint, width, height, padding, ellipsizeText, linePaint);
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
		return TextPanelDrawer.measureTitleHeight(measureSpec, paint, padding);
	}

	public float getPercent() {
		return percent;
	}

	public void setPercent(float percent) {
		this.percent = percent;
		invalidate();
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		// Null or empty names are ignored and the previous name stays. No invalidate is issued
		// here, so a new name shows at the next redraw.
		if (!TextUtils.isEmpty(chapterName)) {
			this.chapterName = chapterName;
		}
	}
	
	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}
	
	public void setTextSize(float textSize) {
		paint.setTextSize(textSize);
		invalidate();
	}

	/**
	 * Returns the live paint object, so color changes made on it take effect at the next draw
	 * without an invalidate.
	 */
	public Paint getLinePaint() {
		return linePaint;
	}

	public void setLinePaintColor(int color) {
		this.linePaint.setColor(color);
		invalidate();
	}
}
