/*
 * Lays out and draws a paragraph whose first character is drawn large, sharing its baseline with
 * the rest of the text. The constructor normalizes the text, splits off its first character and
 * calls prepare. prepare measures the remaining characters at the user font size, with spacing
 * scaled by getScaleFactor. layout must run before draw2: it fills the position arrays and the top
 * and bottom that isYInRange tests. draw2 draws nothing while isOnScreen is false.
 */
package com.tormelin.bookread.text.readfile;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.textpanel.BaseTypesetter;
import com.tormelin.bookread.text.textpanel.TextLayout;
import com.tormelin.bookread.util.UiUtils;

/**
 * Element that draws its first character enlarged (drop cap), followed by the
 * rest of the text.
 */
public class DropCapParagraph extends BaseTextElement implements PageElement, TouchHandler {

	private static boolean enabled = true;

	private float top;

	private float bottom;

	private float height = 0;

	public int[] breakIndices;
	public float[] charWidths;
	public float[] charPositions;

	public StringBuffer restText;
	private float[] firstCharPositions;
	public String firstChar;
	public String label;
	private Rect bounds;
	private float lineSpacing;
	private float padding;

	public static int dropCapSize = 34;
	public static int bodyTextSize = 25;
	float textSize;
	
	/**
	 * The position arrays are cloned so the two instances don't share position buffers;
	 * measurements, breaks and strings are shared.
	 */
	protected DropCapParagraph(DropCapParagraph other) {
		super(other);
		this.top = other.top;
		this.bottom = other.bottom;
		this.height = other.height;
		this.breakIndices = other.breakIndices;
		this.charWidths = other.charWidths;
		this.charPositions = other.charPositions == null ? null : other.charPositions.clone();
		this.restText = other.restText;
		this.firstCharPositions = other.firstCharPositions == null ? null : other.firstCharPositions.clone();
		this.firstChar = other.firstChar;
		this.label = other.label;
		this.bounds = other.bounds;
		this.lineSpacing = other.lineSpacing;
		this.padding = other.padding;
		this.textSize = other.textSize;
	}

	/**
	 * The stored text stays the caller's buffer; only the drawn parts come from the normalized
	 * copy. That copy always has at least two characters, so substring(0, 1) cannot fail.
	 */
	protected DropCapParagraph(StringBuffer label, BaseTypesetter typesetter) {
		super(label);
		label = normalizeText(label);
		firstChar = label.substring(0, 1);
		restText = new StringBuffer(label.substring(1));
		prepare(typesetter);
	}

	/**
	 * Prepares for the drawing, does word wrap/line breaks.
	 */
	public void prepare(BaseTypesetter typesetter) {
		float scaleFactor = getScaleFactor();
		Paint textPaint = typesetter.getPaint();
		// The typesetter's paint is switched to textSize for measuring and set back at the end, so
		// other elements keep their size.
		float orignTextSize = textPaint.getTextSize();
		textSize = UiUtils.spToPx(LocalViewCacheManager.fontSize); 
		textPaint.setTextSize(textSize);
		TextLayout.LayoutMetrics metrics = new TextLayout.LayoutMetrics();
		metrics.width = typesetter.getLineWidth();
		metrics.marginTop = getMarginTop();
		metrics.marginBottom = getMarginBottom();
		metrics.textSpacing = (int) (ReadSettings.getInstance().getTextSpacing() * scaleFactor);
		metrics.layoutMode = 2;

		TextLayout textLayout = new TextLayout(typesetter.getPaint(), metrics);

		this.breakIndices = newOffsetArray(restText, null);
		this.charWidths = textLayout.measureText(restText, breakIndices, 1);

		lineSpacing = ReadSettings.getInstance().getLineSpacing() * scaleFactor;
		textPaint.setTextSize(orignTextSize);
	}

	// METHODS ===============================================================

	@Override
	public float getContentHeight() {
		return height;
	}

	@Override
	public float getWidthValue() {
		return top;
	}

	/**
	 * Does layout.
	 */
	@Override
	public float layout(float x, float y, int column) {
		// Steps down from y. For example, with y at 100, 60 dp at density 2 adds 120 and a 40 px
		// textSize puts the shared baseline at 260. The 10 dp at the end (20 px) then gives a
		// bottom of 280 and a height of 180.
		top = y;
		y += UiUtils.densityDipToPx(60);
		// 层绘制首字母
		y += textSize;
		firstCharPositions = new float[2];
		firstCharPositions[0] = x;
		firstCharPositions[1] = y;

		// 层绘制其它字符
		charPositions = UiUtils.growFloatArray(charPositions, 1 + restText.length() * 2);
		int[] ids = new int[2];

		// 其它字符与首字母从同一基线开始排版，底部只按首字母计算
		TextLayoutHelper.layoutLine(x, y, column, restText, charWidths, breakIndices, textSize, lineSpacing,
				charPositions, ids);

		y += UiUtils.densityDipToPx(10);

		bottom = y;
		height = bottom - top;
		return y;
	}

	/**
	 * Draws the text.
	 */
	@Override
	public void draw2(Canvas canvas, Paint paint) {
		if (!isOnScreen()) {
			return;
		}

		float orignTextSize = paint.getTextSize();
		// The first character is drawn at dropCapSize sp and the rest at the measured textSize;
		// the paint's size is restored afterwards.
		paint.setTextSize(UiUtils.spToPx(dropCapSize));
		canvas.drawPosText(firstChar.toString(), firstCharPositions, paint);

		paint.setTextSize(textSize);
		canvas.drawPosText(restText.toString(), charPositions, paint);
		paint.setTextSize(orignTextSize);

	}

	@Override
	public boolean isYInRange(int sourceY, float destY) {
		return (destY >= top) && (destY <= bottom);
	}

	/**
	 * Trims the text and removes book-title brackets, square brackets and curly double quotes.
	 * Full-width parentheses are removed only when the text starts with one, and then every one
	 * goes. Text of 0 or 1 characters gets two spaces appended, e.g. "A" becomes "A  ".
	 */
	private StringBuffer normalizeText(StringBuffer label) {
		String str = label.toString().trim();
		str = str.replace("《", "").replace("》", "").replace("【", "").replace("】", "").replace("“", "").replace("”", "");
		if (str.startsWith("（")) {
			str = str.replace("（", "").replace("）", "");
		}
		if (str.length() <= 1) {
			str = str + "  ";
		}
		return new StringBuffer(str);
	}

	/**
	 * The result is 1.2 unless (level + 12) × 1.2 exceeds 30, which means level 14 or more. In
	 * that case it is the ratio of 30 to level + 12, each scaled by density and rounded. E.g.
	 * level 16 at density 2 gives 60 / 56 ≈ 1.07, so spacing grows less at large sizes.
	 */
	private float getScaleFactor() {
		float scaleFactor = 1.2f;
		float defaultDropcapHeight = 30;
		int normalTextHeight;
		int readSetting = ReadSettings.getInstance().getFontSizeLevel();
		normalTextHeight = readSetting + 12;
		double any = normalTextHeight;
		if (any * 1.2 > defaultDropcapHeight) {
			float displayDensity = LocalViewCacheManager.getContext().getResources().getDisplayMetrics().scaledDensity;
			float textHeight = Float.valueOf(normalTextHeight * displayDensity + 0.5f).intValue();
			if (textHeight == 0) {
				textHeight = 10; // avoid divide by zero
			}
			scaleFactor = Float.valueOf(defaultDropcapHeight * displayDensity + 0.5f).intValue() / textHeight;
		}
		return scaleFactor;
	}

}
