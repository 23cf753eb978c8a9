/*
 * Shows a message paragraph followed by a centred reload label inside a rounded outline, and asks
 * for the chapter to be reloaded when that outline is tapped. prepare measures both texts and
 * fixes the outline's left and right edges. layout stacks the message, an 80 dp gap, the outline
 * holding the label with 13 dp inside each edge, and another 80 dp, setting the outline's top and
 * bottom. Taps come through BaseTextElement.onTouch: hitTest uses the outline, onPress and
 * onRelease redraw the panel, and onClick sends the reload request.
 */
package com.tormelin.bookread.text.readfile;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.bookread.R;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.TextViewerReceiver;
import com.tormelin.bookread.text.textpanel.BaseTypesetter;
import com.tormelin.bookread.text.textpanel.TextLayout;
import com.tormelin.bookread.util.TextReplacer;
import com.tormelin.bookread.util.UiUtils;

public class ReloadElement extends BaseTextElement implements PageElement, TouchHandler {

	// FIELDS ================================================================
	private static boolean debugLog = true;

	private static TextReplacer styleHelper = new TextReplacer();
	private float height = 0;
	StringBuffer text2;
	/**
	 * The typesetter paint's size when prepare ran; the message is laid out at this size.
	 */
	float savedTextSize;
	float reloadTextSize = UiUtils.spToPx(17);
	private float top;
	private float bottom;
	private float[] textPositions;
	private int[] textIndices;
	float[] charPositions;
	StringBuffer reloadText;
	private float[] reloadPositions;
	float[] reloadCharPositions;
	/**
	 * Outline rectangle and hit area: left and right come from prepare, top and bottom from
	 * layout. Before layout it has no height, so hitTest never hits.
	 */
	RectF bounds;
	private int[] reloadIndices;

	/**
	 * Shares the measured arrays and buffers with the source; the laid-out positions and the
	 * bounds rectangle are copied, so layout of either instance leaves the other in place.
	 */
	public ReloadElement(ReloadElement other) {
		super(other);
		this.text2 = other.text2;
		this.savedTextSize = other.savedTextSize;
		this.height = other.height;
		this.top = other.top;
		this.bottom = other.bottom;
		this.textIndices = other.textIndices;
		this.textPositions = other.textPositions == null ? null : other.textPositions.clone();
		this.charPositions = other.charPositions;
		this.reloadText = other.reloadText;
		this.reloadPositions = other.reloadPositions == null ? null : other.reloadPositions.clone();
		this.reloadCharPositions = other.reloadCharPositions;
		this.bounds = new RectF(other.bounds);
		this.reloadIndices = other.reloadIndices;
         
	}

	public ReloadElement(StringBuffer sb, BaseTypesetter typesetter, int column) {
		super(sb);
		text2 = sb;
		bounds = new RectF();
		// The label text comes from the reload_string resource.
		reloadText = new StringBuffer(LocalViewCacheManager.getContext().getString(R.string.reload_string));
		prepare(typesetter, column);
	}

	private void prepare(BaseTypesetter typesetter, int column) {
		textIndices = newOffsetArray(text2, null);
		charPositions = typesetter.measureText(text2, textIndices, column);
		savedTextSize = typesetter.getPaint().getTextSize();
		// The shared paint is switched to the label size so textLayout measures the label at that
		// size; it is set back at the end of prepare.
		typesetter.getPaint().setTextSize(reloadTextSize);

		float width;

		TextLayout.LayoutMetrics metrics = new TextLayout.LayoutMetrics();
		{
			width = metrics.width = typesetter.getLineWidth();
			metrics.marginTop = getMarginTop();
			metrics.marginBottom = getMarginBottom();
			metrics.textSpacing = ReadSettings.getInstance().getTextSpacing();
			metrics.layoutMode = ReadSettings.getInstance().layoutMode;
		}

		TextLayout textLayout = new TextLayout(typesetter.getPaint(), metrics);

		reloadIndices = newOffsetArray(reloadText, null);
		reloadCharPositions = textLayout.measureText(reloadText, reloadIndices, column);
		int reloadTextLen = reloadText.length();
		// 将重新加载文字水平居中
		float reloadTextWidth = (width - (reloadCharPositions[reloadTextLen - 1]
				- reloadCharPositions[0] + reloadTextSize)) / 2;
		reloadTextWidth = reloadTextWidth - reloadCharPositions[0];
		for (int i = 0; i < reloadTextLen; i++) {
			reloadCharPositions[i] = reloadCharPositions[i] + reloadTextWidth;
		}
		
		// The outline is 246 dp wide and centred; at density 3 on a 1080 px line, it runs from 171
		// to 909.
		bounds.left = (width - UiUtils.densityDipToPx(246)) / 2;
		bounds.right = (width + UiUtils.densityDipToPx(246)) / 2;
		
		typesetter.getPaint().setTextSize(savedTextSize);
	}

	@Override
	public float getContentHeight() {
		return height;
	}

	@Override
	public float getWidthValue() {
		return top;
	}

	@Override
	public float layout(float leftPoint, float currentPoint, int column) {
		top = currentPoint;
		textPositions = UiUtils.growFloatArray(textPositions, 1 + text2.length()*2 );
		int[] ids2 = new int[] {0, 0};
		float lineSpacing = ReadSettings.getInstance().getLineSpacing();
		// The message comes first, at savedTextSize; its end position becomes the start of the gap
		// above the outline.
		float endPoint = TextLayoutHelper.layoutLine(leftPoint, currentPoint, column, text2, charPositions, textIndices,
						savedTextSize, lineSpacing, textPositions, ids2);
		
		endPoint += UiUtils.densityDipToPx(80);
		bounds.top = endPoint;
		endPoint += UiUtils.densityDipToPx(13);
		float reloadStart = endPoint;
		
		reloadPositions = UiUtils.growFloatArray(reloadPositions, 1 + reloadText.length()*2 );
		endPoint =TextLayoutHelper.layoutLine(leftPoint, reloadStart, column, reloadText, reloadCharPositions,reloadIndices, reloadTextSize, lineSpacing, reloadPositions, ids2);
		
		if( debugLog ) {
			Logger.error( " textheight:"+(endPoint - reloadStart) +",reloadTextSize:"+ reloadTextSize + ",positon[1]"+ reloadPositions[1] + ",startPosition" + reloadStart );
		}

		// A fifth of the label size is added under the label line, e.g. 6.8 px for a 34 px label,
		// before the 13 dp inner margin.
		endPoint += reloadTextSize / 5;
		bounds.bottom = endPoint + UiUtils.densityDipToPx(13);
		endPoint = bounds.bottom + UiUtils.densityDipToPx(80);
		bottom = endPoint;
		height = bottom - top;
		return bottom;
	}

	@Override
	public void draw2(Canvas canvas, Paint paint) {
		if (!isOnScreen()) {
			return;
		}
		canvas.drawPosText(text2.toString(), textPositions, paint);

		int alpha = paint.getAlpha();
		int color = paint.getColor();
		boolean dither = paint.isDither();
		Paint.Style style = paint.getStyle();
		float strokeWidth = paint.getStrokeWidth();
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(UiUtils.densityDipToPx(1));
		// Pressed dims the paint to half alpha. Alpha is put back only after the label is drawn,
		// so the label is dimmed too. Stroke width and style are restored first, so the label is
		// drawn with the paint's own style.
		if (isPressed()) {
			paint.setAlpha(128);
		}

		float rx = UiUtils.densityDipToPx(5);
		canvas.drawRoundRect(bounds, rx, rx, paint);

		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(style);

		float textSize = paint.getTextSize();
		paint.setTextSize(reloadTextSize);
		canvas.drawPosText(reloadText.toString(), reloadPositions, paint);
		paint.setTextSize(textSize);

		paint.setAlpha(alpha);
		paint.setColor(color);
		paint.setDither(dither);
	}

	@Override
	public boolean isYInRange(int sourceY, float destY) {
		return (destY >= top) && (destY <= bottom);
	}

	@Override
	protected void onPress() {
		// Called after pressed is set, so this redraw shows the dimmed outline; onRelease runs
		// after pressed is cleared.
		refreshPanel();
		TextViewerReceiver.sendInvalidate();
	}

	@Override
	protected void onRelease() {
		refreshPanel();
		TextViewerReceiver.sendInvalidate();
	}

	@Override
	protected void onClick() {
		// Reached only when an ACTION_UP lands inside the outline after an ACTION_DOWN inside it.
		TextViewerReceiver.sendChapterLockReload();
	}

	@Override
	protected boolean hitTest(float x, float y) {
		return bounds.contains(x, y);
	}

}
