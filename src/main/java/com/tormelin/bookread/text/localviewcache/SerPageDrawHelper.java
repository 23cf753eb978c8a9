/*
 * Serializable record of one laid-out page: its text, glyph positions, keyword highlight, line
 * segments and flags, enough to repaint it onto a Canvas. drawCacheViewPage is the entry point: it
 * prepares the shared header painter's paints, then takes the isUD path (shift down by yOffset) or
 * the other path (shift by the page-turn box padding and also paint header info). Both paths go
 * through drawPageInfo, which draws the title, keyword, lines and then the main text in that
 * order. clear empties the content for reuse.
 */
package com.tormelin.bookread.text.localviewcache;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.tormelin.bookread.common.PageTurnHelper;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.textpanel.ReadHeaderPainter;

import java.io.Serializable;

public class SerPageDrawHelper implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 真实Draw的String
	 */
	private String drawString = null;
	/**
	 * Reading offset of the page; 0 makes drawInfo show the book name rather than the chapter
	 * name.
	 */
	private long offset = 0;

	/**
	 * Saving and restoring around the translation keeps the shift from leaking into whatever is
	 * drawn on the canvas afterwards.
	 */
	private void drawPage(Canvas canvas, float tOffset, Paint mPaint, boolean hasDrawChapterTitle) {

		canvas.save();
		canvas.translate(0, tOffset);

		drawPageInfo(canvas, mPaint, hasDrawChapterTitle);

		canvas.restore();
	}

	private void drawCachePage(Canvas canvas, Paint mPaint) {
		drawPage(canvas, yOffset, mPaint, hasDrawChapterTitle);
	}

	/**
	 * Like drawPage but shifted on both axes, and it also paints the header info after the page
	 * body.
	 */
	private void drawHPage(Canvas canvas, float offsetX, float offsetY, Paint mPaint, boolean hasDrawChapterTitle) {
		canvas.save();
		canvas.translate(offsetX, offsetY);

		drawPageInfo(canvas, mPaint, hasDrawChapterTitle);
		drawInfo(canvas, hasDrawChapterTitle);

		canvas.restore();
	}

	/**
	 * The x shift is the box's left padding passed through clampShadow; the y shift is its top
	 * padding unchanged.
	 */
	private void drawCacheHPage(Canvas canvas, Paint mPaint) {
		drawHPage(canvas, PageTurnHelper.clampShadow(PageTurnHelper.getBoxPadding().left), PageTurnHelper.getBoxPadding().top, mPaint, hasDrawChapterTitle);
	}

	private void drawPageInfo(Canvas canvas, Paint mPaint, boolean hasDrawChapterTitle) {
		if (hasDrawChapterTitle) {
			ReadHeaderPainter.getInstance().drawTitle(canvas);
		}
		// A copy is used so the fake-bold and skew settings apply only to the main text, while
		// keyword and line drawing keep the caller's paint.
		Paint keywordPaint = new Paint(mPaint);

		if (ReadSettings.getInstance().getBoldTypeface() != null) {
			keywordPaint.setFakeBoldText(true);
		} else {
			keywordPaint.setFakeBoldText(false);
		}

		if (null != keyWordString) {
			drawKeyWord(canvas, mPaint);
		}
		if (lineCount > 0) {
			drawLines(canvas, mPaint);
		}
		// Built once from content and cached; clear sets it back to null so the next draw rebuilds
		// it. content must be set before that first draw, since this line is outside the try.
		if (drawString == null) {
			drawString = content.toString();
		}

		// 设置是否使用斜体
		if (ReadSettings.getInstance().getItalicTypeface() != null) {
			keywordPaint.setTextSkewX(-0.3f);
		} else {
			keywordPaint.setTextSkewX(0.0f);
		}

		// drawPosText needs two position values (x, y) per character; a failure is only printed so
		// the rest of the frame still draws.
		try {
			canvas.drawPosText(drawString, positon, keywordPaint);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void drawInfo(Canvas canvas, boolean hasDrawChapterTitle) {

		if (offset == 0) {
			ReadHeaderPainter.getInstance().drawBookName(canvas);
		} else {
			ReadHeaderPainter.getInstance().drawChapterName(canvas, true);
		}

		// On the last page the shown offset is forced to the painter's total size and kept in
		// offset, so it persists for later draws.
		if (isLastestPage) {
			offset = ReadHeaderPainter.getInstance().getTotalSize();
		}

		ReadHeaderPainter.getInstance().drawReadInfo(canvas, offset, false, true);
	}

	/**
	 * 画线
	 */
	private final void drawLines(Canvas canvas, Paint linePaint) {
		// linePos holds 4 floats per segment (x0, y0, x1, y1), so 3 segments read 12 values; the
		// array must be at least lineCount*4 long.
		canvas.drawLines(linePos, 0, lineCount * 4, linePaint);
	}

	/**
	 * 画关键词
	 */
	private void drawKeyWord(Canvas canvas, Paint linePaint) {
		// Switches the shared paint to keyWordColor only for this call and puts the old color
		// back, so the caller's paint is unchanged afterwards.
		int tColor = linePaint.getColor();
		linePaint.setColor(keyWordColor);
		canvas.drawPosText(keyWordString.toString(), keyWordPos, linePaint);
		linePaint.setColor(tColor);
	}

	public void drawCacheViewPage(Canvas canvas, Paint mPaint) {
		// Header paints are derived from this page's paint before anything is drawn.
		ReadHeaderPainter.getInstance().createPaints(mPaint);
		if (isUD) {
			drawCachePage(canvas, mPaint);
		} else {
			drawCacheHPage(canvas, mPaint);
		}
	}

	private boolean isUD;

	public boolean isUD() {
		return isUD;
	}

	public void setUD(boolean isUD) {
		this.isUD = isUD;
	}

	private float yOffset;

	/**
	 * Empties the buffers in place instead of dropping them, so the same StringBuffer objects stay
	 * referenced; positions, colors, offsets and the other flags are left as they were.
	 */
	public void clear() {
		isLastestPage = false;
		if (content != null) {
			content.delete(0, content.length());
		}
		if (null != keyWordString) {
			keyWordString.delete(0, keyWordString.length());
		}
		drawString = null;
		lineCount = 0;
	}

	private StringBuffer content;

	public StringBuffer getContent() {
		return content;
	}

	public void setContent(StringBuffer content) {
		this.content = content;
	}

	private float[] positon;

	public float[] getPositon() {
		return positon;
	}

	public void setPositon(float[] positon) {
		this.positon = positon;
	}

	private StringBuffer keyWordString;

	public StringBuffer getKeyWordString() {
		return keyWordString;
	}

	public void setKeyWordString(StringBuffer s) {
		this.keyWordString = s;
	}

	private float[] keyWordPos;

	public float[] getKeyWordPos() {
		return keyWordPos;
	}

	public void setKeyWordPos(float[] pos) {
		this.keyWordPos = pos;
	}

	private int keyWordColor;

	public int getKeyWordColor() {
		return keyWordColor;
	}

	public void setKeyWordColor(int keyWordColor) {
		this.keyWordColor = keyWordColor;
	}

	private float[] linePos;

	public float[] getLinePos() {
		return linePos;
	}

	public void setLinePos(float[] linePos) {
		this.linePos = linePos;
	}

	private int lineCount;

	public int getLineCount() {
		return lineCount;
	}

	public void setLineCount(int lineCount) {
		this.lineCount = lineCount;
	}

	private boolean isLastestPage;

	public boolean isLastestPage() {
		return isLastestPage;
	}

	public void setLastestPage(boolean isLastestPage) {
		this.isLastestPage = isLastestPage;
	}

	public String getDrawString() {
		return drawString;
	}

	public void setDrawString(String drawString) {
		this.drawString = drawString;
	}

	/**
	 * 是否已经画过标题了
	 */
	private boolean hasDrawChapterTitle;

	public boolean isHasDrawChapterTitle() {
		return hasDrawChapterTitle;
	}

	public void setHasDrawChapterTitle(boolean hasDrawChapterTitle) {
		this.hasDrawChapterTitle = hasDrawChapterTitle;
	}

	public float getyOffset() {
		return yOffset;
	}

	public void setyOffset(float yOffset) {
		this.yOffset = yOffset;
	}

	public long getOffset() {
		return offset;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

}
