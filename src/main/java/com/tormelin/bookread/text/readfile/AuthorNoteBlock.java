/*
 * Lays out and draws an author-note card inside a page. The card stacks a cover line, an optional
 * avatar-and-name line, a shortened summary, shortened tags and an update-time footer from top to
 * bottom over a nine-patch background. The constructor builds the text lines once through
 * prepareLayout. layout then stacks them from a given top and records the block's vertical extent,
 * and draw2 paints them inside those bounds. Only the footer reacts to touch: pressing redraws the
 * view, and a click sends a jump with the note's summary field.
 */
package com.tormelin.bookread.text.readfile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.bookread.R;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.cache.StringUtil;
import com.tormelin.bookread.html.ChapterContent;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.TextViewerReceiver;
import com.tormelin.bookread.text.textline.AvatarTextLine;
import com.tormelin.bookread.text.textline.HighlightTextLine;
import com.tormelin.bookread.text.textline.PaddedTextLine;
import com.tormelin.bookread.text.textline.TextLine;
import com.tormelin.bookread.text.textline.TitleDecorLine;
import com.tormelin.bookread.text.textpanel.BaseTypesetter;
import com.tormelin.bookread.text.textpanel.TextLayout;
import com.tormelin.bookread.util.TextReplacer;
import com.tormelin.bookread.util.UiUtils;

public class AuthorNoteBlock extends BaseTextElement implements PageElement,
		TouchHandler {
	private ChapterContent.ChapterMeta commentData = null;
	private float blockHeight = 0;
	private ChapterContent commentRenderer = null;

	/**
	 * Background rectangle, set by layout from the bottom of the cover line down to the padded
	 * bottom, so the cover line sits above the card.
	 */
	private RectF bounds = new RectF();
	/**
	 * Decoded per instance from the app resources; draw2 reads its nine-patch chunk to stretch it
	 * over bounds.
	 */
	private Bitmap backgroundBitmap = BitmapFactory.decodeResource(
			LocalViewCacheManager.getContext().getResources(),
			R.drawable.author_word_bg);
	private float bodyTextSize = UiUtils.spToPx(14);
	private float titleTextSize = UiUtils.spToPx(16);
	private int lineCount = 6;
	StringBuffer textBuffer;

	private float topOffset;
	private float bottomOffset;

	public static final float normalSpacingScale = 1;
	public static final float lineSpacingScale = 1.2f;
	public static final int maxCommentWordLength = LocalViewCacheManager.getContext()
			.getResources().getInteger(R.integer.max_comment_word_lenght);

	private static boolean debugLogEnabled = true;
	public static int userHeadWidth = (int) LocalViewCacheManager.getContext()
			.getResources().getDimension(R.dimen.user_head_width);// 头像宽度
	public static int headWidthCopy = userHeadWidth;// 头像宽度备份
	/**
	 * Horizontal room the avatar takes: its width plus a 5dp gap. prepareLayout adds it to the
	 * left padding so wrapped text starts right of the avatar.
	 */
	public static int headWidthWithGap = userHeadWidth
			+ UiUtils.densityDipToPx(5);
	public static int headPadding = UiUtils.densityDipToPx(10); // 头像外边距
	private static TextReplacer paintCache = new TextReplacer();
	private TextLayout textLayout;

	/**
	 * Copies references only, so the clone shares the text lines, the bounds RectF and the meta
	 * object with the source. A later layout on either one moves both background rectangles.
	 */
	public AuthorNoteBlock(AuthorNoteBlock clone) {
		super(clone);
		this.commentData = clone.commentData;
		this.textBuffer = clone.textBuffer;

		this.contentLayout = clone.contentLayout;
		this.authorLayout = clone.authorLayout;
		// The avatar line keeps a read-style owner; pointing it at the clone makes it follow this
		// copy instead of the source.
		if (this.authorLayout != null)
			((AvatarTextLine) this.authorLayout).setReadStyle(this);
		this.summaryLayout = clone.summaryLayout;
		this.tagLayout = clone.tagLayout;
		this.footerLayout = clone.footerLayout;
		this.panelWidth = clone.panelWidth;
		this.bounds = clone.bounds;
		this.commentRenderer = clone.commentRenderer;
		this.blockHeight = clone.blockHeight;
		this.topOffset = clone.topOffset;
		this.bottomOffset = clone.bottomOffset;
	}

	/**
	 * style and scale are not read here; the lines are built right away, so itemData must be
	 * non-null.
	 */
	public AuthorNoteBlock(StringBuffer text,
						   ChapterContent.ChapterMeta itemData, BaseTypesetter typesetter,
						   ReadSettings style, int scale) {
		super(text);

		this.commentData = itemData;
		new StringBuffer(itemData.toString());
		prepareLayout(typesetter);
	}

	private void prepareLayout(BaseTypesetter typesetter) {
		// The typesetter's paint size is saved here and restored on the last line, so callers see
		// it unchanged after the size switches below.
		float siz = typesetter.getPaint().getTextSize();
		typesetter.getPaint().setTextSize(bodyTextSize);

		panelWidth = typesetter.getLineWidth();
		TextLayout.LayoutMetrics m = new TextLayout.LayoutMetrics();
		m.width = panelWidth;
		// The left padding reserves the avatar column plus its margin; the right padding reserves
		// only the margin.
		m.paddingLeft = getLeftPadding() + headPadding + headWidthWithGap;
		m.paddingRight = getRightPadding() + headPadding;
		// lineCount (6) serves as the line spacing for the layout and for every text line.
		m.lineSpacing = lineCount;
		m.indent = 0;
		float lineSpace = lineCount;
		if (textLayout == null) {
			textLayout = new TextLayout(typesetter.getPaint(), m);
		} else {
			textLayout.update(typesetter.getPaint(), m);
		}
		contentLayout = new com.tormelin.bookread.text.textline.TitleDecorLine(
				textLayout, commentData.coverUrl, lineSpace);

		// Only a non-empty author gets an avatar line. It is measured at the 16sp title size, then
		// the size goes back to 14sp for the rest.
		if (!StringUtil.isEmpty(commentData.author)) {
			textLayout.getPaint().setTextSize(titleTextSize);
			authorLayout = new AvatarTextLine(textLayout, commentData.author,
					commentData.title, lineSpace);
			((AvatarTextLine) authorLayout).setReadStyle(this);
			textLayout.getPaint().setTextSize(bodyTextSize);
		}
		// normalSpacingScale is 1, so the size is kept; the summary and tag lines differ only by
		// their 1.2 times line spacing.
		float tmpbodyTextSize = textLayout.getPaint().getTextSize();
		textLayout.getPaint().setTextSize(tmpbodyTextSize * normalSpacingScale);

		// The category field feeds the summary and the state field feeds the tags, which are cut
		// shorter (hasDesc true). An empty result leaves the line null, and layout and draw2 skip
		// it.
		String summary = truncateText(commentData.category, false);
		if (!StringUtil.isEmpty(summary)) {
			summaryLayout = new com.tormelin.bookread.text.textline.PaddedTextLine(
					textLayout, summary, lineSpace * lineSpacingScale);
		}

		String tags = truncateText(this.commentData.state, true);
		if (!StringUtil.isEmpty(tags)) {
			tagLayout = new com.tormelin.bookread.text.textline.PaddedTextLine(
					textLayout, tags, lineSpace * lineSpacingScale);
		}
		textLayout.getPaint().setTextSize(tmpbodyTextSize);

		// The footer shows updateTime with CRLF pairs removed; hitTest and draw2 cast it to
		// HighlightTextLine.
		if (!StringUtil.isEmpty(commentData.updateTime)) {
			footerLayout = new com.tormelin.bookread.text.textline.HighlightTextLine(
					textLayout,
					commentData.updateTime.replace("\r\n",
							""), lineSpace);
		}

		typesetter.getPaint().setTextSize(siz);
	}



	/**
	 * Removes CRLF pairs, then cuts any text longer than maxCommentWordLength and adds "...".
	 * Without hasDesc the cut is at that limit; with hasDesc it is at 70 percent of it. For
	 * example, with a limit of 50 and an 80-char text, hasDesc gives 35 chars plus "..." (50*7/10
	 * = 35 in integer division), and no hasDesc gives 50 chars plus "...". Null or empty input
	 * gives "". If the 70 percent length rounds to 0, the text is kept whole.
	 */
	public String truncateText(String value, boolean hasDesc) {
		if (TextUtils.isEmpty(value)) {
			return "";
		} else {
			String text = value.replace("\r\n", "");
			if (text.length() > maxCommentWordLength) {
				if (hasDesc) {
					int len = maxCommentWordLength * 7 / 10;
					if (len > 0) {
						text = text.substring(0, len) + "...";
					}
				} else {
					text = text.substring(0, maxCommentWordLength) + "...";
				}
			}

			return text;
		}
	}

	@Override
	public float getContentHeight() {
		return blockHeight;
	}

	@Override
	public float getWidthValue() {
		return topOffset;
	}

	/**
	 * Stacks the lines below topOffset plus 10dp. The author line goes right under the cover line
	 * and the summary one gap lower. The tags go one gap below the author line, or three gaps
	 * below a summary. The footer goes two gaps lower. Each line's layout returns its bottom,
	 * which becomes the next start. Returns the bottom, also kept in bottomOffset, and blockHeight
	 * is that bottom minus the padded top.
	 */
	@Override
	public float layout(float offsetX, float topOffset, int maxBottom) {
		float yOffset;
		float contentBottom;
		float leftX;
		float rightX;
		float gap;
		this.topOffset = topOffset = topOffset
				+ UiUtils.densityDipToPx(10);

		contentBottom = contentLayout.layout(offsetX, topOffset, maxBottom);
		leftX = getLeftPadding();
		gap = LocalViewCacheManager.getContext().getResources()
				.getDimension(R.dimen.layoutGap);
		rightX = this.panelWidth - getRightPadding();
		yOffset = this.authorLayout == null ? contentBottom : this.authorLayout
				.layout(offsetX, contentBottom, maxBottom);
		if (this.summaryLayout != null)
			yOffset = this.summaryLayout.layout(offsetX, yOffset + gap, maxBottom);
		if (this.tagLayout != null) {
			if (this.summaryLayout != null) {
				yOffset += gap * 2;
			}
			yOffset = this.tagLayout.layout(offsetX, yOffset + gap, maxBottom);
		}
		yOffset = this.footerLayout == null ? yOffset : this.footerLayout
				.layout(offsetX, yOffset + gap * 2, maxBottom);
		// Grow the block by up to three gaps while it still fits above maxBottom
		if (yOffset < maxBottom) {
			// For example, with yOffset 500, gap 20 and maxBottom 545: 520 and 540 both stay under
			// 545, but 560 would not, so the loop stops after two gaps at 540.
			int tryCount = 0;
			while (tryCount < 3 && yOffset + gap < (float) maxBottom) {
				yOffset += gap;
				++tryCount;
			}
		}
		// The card's top is the cover line's bottom, not topOffset, so the background starts below
		// the cover.
		this.bounds.set(leftX, contentBottom, rightX, yOffset);
		if (debugLogEnabled) {
			com.tormelin.bookread.cache.Logger.debug("作者的话，yOffset:" + yOffset);
			Logger.error("yOffset:" + yOffset + ",drawHeight:" + maxBottom);
		}
		this.bottomOffset = yOffset;
		this.blockHeight = this.bottomOffset - this.topOffset;
		return yOffset;
	}

	/**
	 * Paints nothing unless the block is on screen. Everything is drawn at alpha 180, and the
	 * caller's alpha is restored at the end. A failure building or drawing the nine-patch is
	 * printed, and the text is still drawn.
	 */
	@Override
	public void draw2(Canvas canvas, Paint paint) {

		if (!isOnScreen()) {
			return;
		}
		int oldAlpha = paint.getAlpha();
		paint.setAlpha(180);
		try {
			NinePatch pat = new NinePatch(backgroundBitmap,
					backgroundBitmap.getNinePatchChunk(), null);
			pat.draw(canvas, new Rect((int) bounds.left, (int) bounds.top,
					(int) bounds.right, (int) bounds.bottom));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (contentLayout != null)
			contentLayout.draw2(canvas, paint);
		if (authorLayout != null)
			authorLayout.draw2(canvas, paint);
		if (summaryLayout != null)
			summaryLayout.draw2(canvas, paint);
		if (tagLayout != null)
			tagLayout.draw2(canvas, paint);
		// The footer takes its pressed look while this element is pressed, so touch feedback shows
		// only on it.
		if (footerLayout != null) {
			((HighlightTextLine)this.footerLayout).setPressed(isPressed());
			footerLayout.draw2(canvas, paint);
		}
		paint.setAlpha(oldAlpha);
	}

	/**
	 * Tests only the second argument against the range from the last layout, ends included.
	 */
	@Override
	public boolean isYInRange(int ypos, float inalidY) {
		return inalidY >= topOffset && inalidY <= bottomOffset;
	}

	TextLine authorLayout;
	TextLine summaryLayout;
	TextLine tagLayout;
	TextLine footerLayout;
	float panelWidth;
	TextLine contentLayout;

	@Override
	protected void onPress() {
		updatePressedState();
		TextViewerReceiver.sendInvalidate();
	}

	@Override
	protected void onRelease() {
		updatePressedState();
		TextViewerReceiver.sendInvalidate();
	}

	@Override
	protected void onClick() {
		// Jumps with the meta's summary field as the target.
		TextViewerReceiver.sendJump(commentData.summary);
	}

	/**
	 * Only the footer line is touchable; without one, no touch hits the block.
	 */
	@Override
	protected boolean hitTest(float xPos, float yPos) {

		if (footerLayout == null) {
			return false;
		}
		return ((HighlightTextLine) footerLayout)
				.isTouchInside(xPos, yPos);
	}
}
