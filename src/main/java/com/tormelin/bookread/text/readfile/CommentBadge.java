/*
 * Draws a small comment-count badge beside a paragraph of the owning ChapterPage and opens that
 * paragraph's comments when the badge is tapped. draw2 looks up the paragraph's count in NoteCache
 * by book id, chapter id and owner position. It also computes both the badge rectangle r and the
 * touch rectangle r2, so onTouch can only hit after a badge has been drawn. setOwner must be
 * called before drawing or touching, and setPosition supplies the anchor point; layout reserves no
 * space.
 */
package com.tormelin.bookread.text.readfile;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.tormelin.beandata.note.Response_31002;
import com.tormelin.bookread.common.PageTurnHelper;
import com.tormelin.bookread.cache.StringUtil;
import com.tormelin.bookread.note.NoteCache;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.TextViewerReceiver;
import com.tormelin.bookread.text.textpanel.TextPanelInsets;

public class CommentBadge implements PageElement, TouchHandler {

	static int[] pressedState = { android.R.attr.state_pressed };
	static int[] emptyState = new int[0];

	/**
	 * Shared by every badge and refilled on each draw2 call, first for the body text size and then
	 * for the badge text size.
	 */
	static Paint.FontMetrics fm = new Paint.FontMetrics();

	private Rect r = new Rect();
	/**
	 * r grown by 20 px on each side; this is the area onTouch tests, so a small badge is easy to
	 * hit.
	 */
	private Rect r2 = new Rect();

	boolean pressed = false;
	/**
	 * Whether the gesture began inside r2; onTouch returns true only while this and the current
	 * hit both hold.
	 */
	boolean touchInside = false;

	private float x;
	private float y;
	private ChapterPage owner;

	public void setOwner(ChapterPage owner) {
		this.owner = owner;

	}

	@Override
	public boolean onTouch(float x, float y, int touchType) {
		int ix = (int) x;
		int iy = (int) y;

		boolean hit = r2.contains(ix, iy);

		switch (touchType) {
		case MotionEvent.ACTION_DOWN:
			pressed = hit;
			touchInside = hit;
			if (pressed) {
				refreshOwner();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Leaving the area drops the press for good: touchInside stays set, but pressed is not
			// restored on moving back, so lifting there does not open comments.
			if (pressed && !hit) {
				pressed = false;
				refreshOwner();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// ACTION_CANCEL ends the press the same way but never opens comments.
			boolean click = pressed && hit;
			if (click && touchType == MotionEvent.ACTION_UP) {// 点中了
				openComments();
			}
			pressed = false;
			if (click) {
				refreshOwner();
			}
			break;
		}
		return touchInside && hit;
	}

	private void refreshOwner() {
		owner.refreshPanel();
		TextViewerReceiver.sendInvalidate();
	}

	private void openComments() {

		BookChapterInfo chapterInfo = owner.chapterInfo;
		if (chapterInfo == null || StringUtil.isEmpty(chapterInfo.bookId))
			return;

		String paragraphText = owner.getBuffer().toString();
		// Only the first 60 characters go with the request, e.g. a 150-character paragraph sends
		// characters 0 to 59.
		if (paragraphText.length() > 60) {
			paragraphText = paragraphText.substring(0, 60);
		}
		TextViewerReceiver.sendParagraphComment(r, chapterInfo.getChapterId(), paragraphText, chapterInfo.bookId,
				owner.position);

	}

	@Override
	public void draw2(Canvas canvas, Paint paint) {
		if (owner.position < 0)
			return;
		if (x <= 0 || y <= 0) {
			return;
		}

		BookChapterInfo chapterInfo = owner.chapterInfo;
		if (chapterInfo == null || StringUtil.isEmpty(chapterInfo.bookId))
			return;

		Response_31002.Response_31002_Item item = NoteCache.getItem(chapterInfo.bookId, chapterInfo.getChapterId(), owner.position);
		if (item == null || item.commentCount <= 0)
			return;

		Drawable drawable = ReadSettings.getInstance().getCommentBadgeDrawable(item.HasSecret == 1);

		// Counts above 99 show as 99+, so a count of 150 gives "99+".
		String commentNumber = item.commentCount > 99 ? "99+" : String.valueOf(item.commentCount);

		// The paint is shared with the paragraph text, so its size, colour, skew, underline and
		// bold are saved here and put back before returning.
		float baseTextSize = paint.getTextSize();// 当前段落字体大小
		boolean underlineText = paint.isUnderlineText();
		boolean fakeBoldText = paint.isFakeBoldText();
		float skewX = paint.getTextSkewX();
		int currentColor = paint.getColor();

		paint.setTextSkewX(0);
		paint.setUnderlineText(false);
		paint.setFakeBoldText(false);

		// 当前字体样式
		paint.getFontMetrics(fm);

		float cursorY = y;

		float fontHeight = fm.descent - fm.ascent;
		int height = (int) fontHeight;
		height = height * 4 / 5;// 徽章高度

		// Places the badge bottom so the badge is centred on the text line. With ascent -30 and
		// descent 8, fontHeight is 38, height is 30 and offsetY is y + 4. The badge then runs from
		// y - 26 to y + 4, centred like the line at y - 11.
		int offsetY = (int) (cursorY + fm.descent - ((fontHeight - height) / 2f));

		int offsetX = (int) (x + paint.getTextSize());
		// Width is 1.2 times the height, e.g. 36 px for a 30 px badge.
		float right = height * 1.2f;
		int width = (int) (right);
		// 开启时扣除翻页阴影的边距
		boolean shadowSpaceEnable = ReadSettings.getInstance().getShadowSpaceMode() == 1;

		float maxWidth = canvas.getWidth() - TextPanelInsets.marginRight
				- (shadowSpaceEnable ? PageTurnHelper.subtractShadowInset(PageTurnHelper.getBoxPadding().left) : 0);
		// Past maxWidth the badge is pulled back inside. If it stuck out by more than half its
		// width, e.g. 20 px for a 36 px badge, it also drops one body text size lower.
		float offRight = offsetX + width - maxWidth;
		if (offRight > 0) {// 徽章超出屏幕
			offsetX = (int) (maxWidth - width);
			if ((int) offRight > width / 2) {// 徽章下移到下一行
				offsetY += baseTextSize;
			}
		}

		// 徽章边框
		r.set(0, -height, width, 0);// 保持图片垂直居中
		r.offset(offsetX, offsetY);

		r2.set(r.left - 20, r.top - 20, r.right + 20, r.bottom + 20);

		// A value of 0 leaves the paint colour unchanged; a secret item takes the pressed-state
		// colour of the list, and other items take its default colour.
		int textColor = 0;
		ColorStateList colorStateList = ReadSettings.getInstance().getCommentBadgeTextColors();
		if (colorStateList != null) {
			if (item.HasSecret == 1) {
				textColor = colorStateList.getColorForState(pressedState, colorStateList.getDefaultColor());
			} else {
				textColor = colorStateList.getDefaultColor();
			}
		}
		canvas.save();
		drawable.setState(pressed ? pressedState : emptyState);
		drawable.setBounds(r);
		drawable.draw(canvas);

		if (textColor != 0)
			paint.setColor(textColor);// 字体颜色
		paint.setTextSize(baseTextSize / 2f);// 字体大小

		// 测量字符
		float[] widths = new float[commentNumber.length()];
		paint.getTextWidths(commentNumber, widths);

		float allWidth = 0;
		for (int i = 0; i < widths.length; i++) {
			allWidth += widths[i];
		}
		// 当前字体样式
		paint.getFontMetrics(fm);

		float currentLineHeight = fm.descent - fm.ascent;
		// 绘制文字居中
		int offsetTextX = (int) ((r.width() - allWidth) / 2f);
		// Y坐标最多只能上移，不能下移
		int offsetTextY = (int) Math.min(0, -((r.height() - currentLineHeight) / 2f + fm.descent));

		// Text coordinates below are relative to the badge's bottom-left corner; the save and
		// restore calls undo this translation.
		canvas.translate(offsetX, offsetY);
		canvas.drawText(commentNumber, offsetTextX, offsetTextY, paint);

		paint.setTextSize(baseTextSize);
		paint.setColor(currentColor);
		paint.setTextSkewX(skewX);
		paint.setUnderlineText(underlineText);
		paint.setFakeBoldText(fakeBoldText);

		canvas.restore();

	}

	/**
	 * The badge takes no vertical space; its place comes only from setPosition and draw2.
	 */
	@Override
	public float layout(float leftPoint, float currentPoint, int column) {
		return 0;
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Copies the geometry but not owner or touchInside, and always starts unpressed.
	 */
	public void copyFrom(CommentBadge other) {
		r.set(other.r);
		r2.set(other.r2);
		pressed = false;
		x = other.x;
		y = other.y;
	}
}
