/*
 * Renders a preview of the reader's typography and background so settings screens can show their
 * effect. loadSettings copies text size, spacing, bold, italic and underline from ReadSettings,
 * and refreshSettings picks up the background and text colors. loadSettings must run before
 * refreshSettings or onDraw, because both read the settings field. MODE_SIMPLE paints the
 * background and calls drawLines, which lays out two lines by hand. The page-turn mode fills the
 * content box and optionally the page frame, then places characters at BaseTypesetter positions,
 * wrapping lines and stopping at the usable bottom.
 */
package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.bookread.R;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.common.PageTurnHelper;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.setting.color.FontManager;
import com.tormelin.bookread.text.ReadBackgroundManager;

/**
 * TextDemoPanel定义为每个设置主要视图的显示面板，用于设置后的效果展示
 */
public class TextDemoPanel extends View {
	/*
	 * 是否用黑体
	 */
	private boolean fakeBold = false;
	/*
	 * 背景颜色
	 */
	private int backgroundColor;
	/*
	 * 文本颜色
	 */
	private int textColor;
	/*
	 * 定义是否显示左右padding
	 */
	private boolean drawPadding;
	/**
	 * When false, neither refreshSettings nor onDraw touches the background, and only the text is
	 * drawn.
	 */
	private boolean drawBackground = true;
	/*
	 * 字体大小
	 */
	private int textSize = 20;
	/*
	 * 行间距
	 */
	private int vSpacing = 10;
	/*
	 * 字间距
	 */
	private int hSpacing = 0;

	/*
	 * 左面边距
	 */
	private int leftMargin = 20;

	public static final int MODE_SIMPLE = 0x00;
	public static final int MODE_PAGE_TURN = 0x01;
	/*
	 * 绘制模式
	 */
	private int drawMode;
	
	/*
	 * 画笔
	 */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/*
	 * 保存第一行的文本
	 */
	private char[] line1Chars;
	/*
	 * 保存第二行的文本
	 */
	private char[] line2Chars;

	/*
	 * 下划线
	 */
	private boolean underline = false;

	/*
	 * 绘制坐标
	 */
	private float drawX = 0;
	private float drawY = 0;

	private Bitmap bitmap = null;
	private Context context;
	private ReadSettings settings;
	// 页面内容边框
	private Rect pageRect = new Rect(0, 0, 0, 0);
	private Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TextDemoPanel(Context context) {
		super(context);
		// This constructor skips loadSettings, so settings stays null until loadSettings is
		// called.
		this.context = context;
	}

	public TextDemoPanel(Context context, AttributeSet attet) {
		super(context, attet);
		this.context = context;
		loadSettings();
	}

	public void setDrawMode(int mode) {
		drawMode = mode;
	}

	/**
	 * 参数 true 设置左右显示padding
	 * 
	 * @param value
	 */
	public void setDrawPaddingEnable(boolean value) {
		drawPadding = value;
	}

	public void setDrawBackground(boolean value) {
		drawBackground = value;
	}

	public void setLines(String line1, String line2) {
		// Both strings must be non-null. drawLines also needs each to hold at least one character,
		// because it indexes the last one directly.
		line1Chars = line1.toCharArray();
		line2Chars = line2.toCharArray();
	}

	public void refreshSettings() {
		// Dropping the old bitmap first lets a switch away from an image background fall back to
		// the solid color in onDraw.
		clearBitmap();

		// Only background type 1 with a BitmapDrawable yields a bitmap. Any other drawable leaves
		// the bitmap null, which onDraw treats as a solid color.
		if (drawBackground
				&& settings.getBackgroundType() == 1) {
			// 背景图片
			if (settings.getBackgroundDrawable(context) != null
					&& settings.getBackgroundDrawable(context) instanceof BitmapDrawable) {
				bitmap = ((BitmapDrawable) settings.getBackgroundDrawable(context)).getBitmap();
			}
		}

		if (drawBackground) {
			backgroundColor = settings.getBackgroundColor();
		}
		setColor(settings.getTextColor());
	}

	public void loadSettings() {
		settings = ReadSettings.getInstance();
		if (settings.isTypesetDirty()) {
			BaseTypesetter.clearTypeset2();
		}
		line1Chars = getResources().getString(R.string.app_name).toCharArray();
		line2Chars = getResources().getString(R.string.demo_line2).toCharArray();

		// 文本下划线
		if (settings.getUnderline() != null) {
			underline = true;
		} else {
			underline = false;
		}

		final float fontScale = getContext().getResources()
				.getDisplayMetrics().scaledDensity;

		// Converts the size level to pixels with the font scale and rounds half up. For example,
		// level 4 with scaledDensity 2 gives (4 + 12) * 2 + 0.5 = 32.5, truncated to 32.
		textSize = new Float((settings.getTextSizeLevel() + 12) * fontScale + 0.5f).intValue();
		// 字体大小
		paint.setTextSize(textSize);
		// 设置行间距
		vSpacing = settings.getLineSpacing();
		// 设置列间距
		hSpacing = settings.getCharSpacing();

		// 文本加粗
		if (settings.getBold() != null) {
			paint.setFakeBoldText(true);
		} else {
			paint.setFakeBoldText(false);
		}

		// 文本斜体
		if (settings.getItalic() != null) {
			paint.setTextSkewX(-0.3f);
		} else {
			paint.setTextSkewX(0);
		}

		drawX = leftMargin;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Heights of the chapter title strip and the bottom status strip, rounded to whole pixels.
		// They move the text start down and shrink the usable box when the state bar is shown.
		int chapterHeight = (int) (LocalViewCacheManager.getContext().getResources().getDimension(R.dimen.read_ui_real_chapter_name_height) + 0.5f);
		int stateHeight = (int) (LocalViewCacheManager.getContext().getResources().getDimension(R.dimen.read_ui_real_read_detail_height) + 0.5f);
		// State bar mode 0 sets hiddenState: no status height is subtracted, and the bottom-limit
		// checks in page-turn mode are skipped.
		boolean hiddenState = settings.getStateBarMode() == 0;
		paint.setTypeface(FontManager.loadTypeface(settings.getFontName()));
		int boxWidth = getMeasuredWidth();
		// With the bars shown, a measured height of 1000, status height 40 and marginBottom 30
		// give boxHeight 960 and bottom 930; with vSpacing 10, bottomVaild is 920.
		int boxHeight = getMeasuredHeight() - (hiddenState ? 0 : stateHeight);
		// bottom不可用, 减去边距高度
		float bottom = boxHeight - TextPanelInsets.marginBottom;
		// 显示状态条时再减去行间距
		float bottomVaild = hiddenState ? bottom : bottom - vSpacing;
		
		// The solid fill always uses alpha 255, whatever the stored color's alpha. Background type
		// 2 forces the fill even when a bitmap is loaded.
		if (drawMode == MODE_SIMPLE) {
			// 绘制背景图片或者实色背景
			if (drawBackground
					&& (settings.getBackgroundType() == 2 || bitmap == null || bitmap
							.isRecycled())) {
				// 纯色背景
				canvas.drawARGB(255, Color.red(backgroundColor),
						Color.green(backgroundColor),
						Color.blue(backgroundColor));
			} else if (drawBackground) {
				try {
					// Draws from a copy. If copying fails, including out of memory since Throwable
					// is caught, the original bitmap is drawn instead.
					Bitmap temp = bitmap.copy(bitmap.getConfig(), false);
					// 绘制背景图片
					ReadBackgroundManager.getInstance().drawBackgroundImage(
							context, canvas, temp, canvas.getWidth(),
							canvas.getHeight(), null);
				} catch (Throwable e) {
					Logger.error(e);
					ReadBackgroundManager.getInstance().drawBackgroundImage(
							context, canvas, bitmap, canvas.getWidth(),
							canvas.getHeight(), null);
				}
			}
			drawLines(canvas);
		} else {
			// MODE_PAGE_TURN
			if (drawBackground && (bitmap == null || bitmap.isRecycled())) {
				// 纯色背景
				bgPaint.setColor(settings.getBackgroundColor());
				// The fill is inset by pageRect on each side plus the text margins, so pageRect's
				// right and bottom act as insets. pageRect changes only when drawPadding is on;
				// otherwise it keeps its last value, starting at zeros.
				int l = pageRect.left + TextPanelInsets.marginLeft;
				int t = pageRect.top + TextPanelInsets.marginTop;
				int r = boxWidth - pageRect.right - TextPanelInsets.marginRight;
				int b = boxHeight - pageRect.bottom - TextPanelInsets.marginBottom;
				Rect r1 = new Rect(l, t, r, b);
				canvas.drawRect(r1, bgPaint);
			} else if (drawBackground) {
				// 绘制背景图片
				try {
					Bitmap temp = bitmap.copy(bitmap.getConfig(), false);
					ReadBackgroundManager.getInstance().drawBackgroundImage(
							context, canvas, temp, canvas.getWidth(),
							canvas.getHeight(), paint);
				} catch (Throwable e) {
					Logger.error(e);
					ReadBackgroundManager.getInstance().drawBackgroundImage(
							context, canvas, bitmap, canvas.getWidth(),
							canvas.getHeight(), paint);
				}
			}

			// 绘制页面边框
			if (drawPadding) {
				// 获得页面内容边框信息
				pageRect = PageTurnHelper.getBoxPadding();
				// 绘制文本框架
				PageTurnHelper.drawBoxFrame(canvas);
			}

			// 起始绘制位置
			drawY = TextPanelInsets.marginTop + (hiddenState ? 0 : chapterHeight);
			drawY += textSize;
			int offsets[] = new int[line1Chars.length];
			for (int i = 0; i < offsets.length; i++)
				offsets[i] = -1;
			// 封装左右边界信息
			BaseTypesetter typesetter = TypesetterFactory.createTypesetter(paint,
					boxWidth - pageRect.left - pageRect.right, hSpacing);
			typesetter.setSelectable(true);
			// measureText returns an x position for each character within the width left after
			// pageRect's insets.
			float[] widths = typesetter.measureText(
					new StringBuffer(new String(line1Chars)), offsets, 0);
			for (int i = 0; i < line1Chars.length; i++) {
				// A new line starts when x fails to advance, unless the previous character is the
				// PUNCT_FILL_A marker. The finished line is underlined, the baseline drops by
				// textSize + vSpacing, and with the bar shown drawing stops past bottomVaild.
				if (i != 0 && widths[i] <= widths[i - 1]
						&& widths[i - 1] != BaseTypesetter.PUNCT_FILL_A) {
					if (underline) {
						canvas.drawLine(TextPanelInsets.marginLeft, drawY + 3, widths[i - 1] + textSize, drawY + 3, paint);
					}
					drawY += textSize + vSpacing;
					if (!hiddenState && drawY > bottomVaild) {
						break;
					}
				}
				if (underline) {
					// The last character closes the underline of the final line, which the wrap
					// check never reaches.
					if (i == line1Chars.length - 1) {
						canvas.drawLine(TextPanelInsets.marginLeft, drawY + 3, widths[i]
								+ textSize, drawY + 3, paint);
					}
				}
				canvas.drawText("" + line1Chars[i], widths[i] + pageRect.left, drawY,
						paint);
			}

			// 换行间距设置不同，绘制高度不同
			int linePadding = settings.getLinePaddingMode();
			// Mode 0 adds two line heights, mode 1 adds one, and other modes add none. With
			// textSize 32 and vSpacing 10, mode 1 then adds 42 + 42 plus the paragraph spacing.
			if (linePadding == 0) {
				drawY += (textSize + vSpacing) * 2;
			} else {
				if (linePadding == 1) {
					drawY += (textSize + vSpacing);
				}
			}
			// 实现两段话之间的间距
			drawY += vSpacing + textSize;

			drawY += settings.getParagraphSpacing();

			offsets = new int[line2Chars.length];
			for (int i = 0; i < offsets.length; i++)
				offsets[i] = -1;
			widths = typesetter.measureText(new StringBuffer(new String(line2Chars)),
					offsets, 0);
			// If the gap alone pushes the start below bottomVaild with the bar shown, the second
			// line is not drawn at all.
			if (drawY > bottomVaild && !hiddenState) {
				return;
			}
			for (int i = 0; i < line2Chars.length; i++) {
				if (i != 0 && widths[i] <= widths[i - 1]
						&& widths[i - 1] != BaseTypesetter.PUNCT_FILL_A) {
					if (underline) {
						canvas.drawLine(TextPanelInsets.marginLeft, drawY + 3, widths[i - 1] + textSize, drawY + 3, paint);
					}
					drawY += textSize + vSpacing;
					if (!hiddenState && drawY > bottomVaild) {
						break;
					}
				}
				if (underline) {
					if (i == line2Chars.length - 1) {
						canvas.drawLine(TextPanelInsets.marginLeft, drawY + 3, widths[i]
								+ textSize, drawY + 3, paint);
					}
				}
				canvas.drawText("" + line2Chars[i], widths[i] + pageRect.left, drawY,
						paint);
			}
		}
	}

	public void drawLines(Canvas canvas) {
		// The first baseline sits textSize plus half the line spacing down; the halving uses
		// integer division, so vSpacing 15 adds 7.
		drawY = textSize + vSpacing / 2;
		// Stops one short of the end because each step looks at the next character; the last
		// character is drawn after the loop.
		for (int i = 0; i < line1Chars.length - 1; i++) {
			canvas.drawText("" + line1Chars[i], drawX, drawY, paint);
			if ((line1Chars[i] >= 'a' && line1Chars[i] <= 'z')
					|| (line1Chars[i] >= 'A' && line1Chars[i] <= 'Z')
					|| (line1Chars[i] >= '0' && line1Chars[i] <= '9')) {
				// Between two ASCII letters or digits hSpacing is left out, which keeps Latin
				// words and numbers tight. Any other pair gets the extra spacing.
				if ((line1Chars[i + 1] >= 'a' && line1Chars[i + 1] <= 'z')
						|| (line1Chars[i + 1] >= 'A' && line1Chars[i + 1] <= 'Z')
						|| (line1Chars[i + 1] >= '0' && line1Chars[i + 1] <= '9')) {
					drawX += paint.measureText("" + line1Chars[i]);
					continue;
				}
			}
			drawX += paint.measureText("" + line1Chars[i]) + hSpacing;
		}

		canvas.drawText("" + line1Chars[line1Chars.length - 1], drawX, drawY, paint);

		if (underline) {
			// The underline sits textSize / 6 below the baseline (integer division, so 32 gives
			// 5). It runs from leftMargin to the end of the last glyph.
			canvas.drawLine(leftMargin, drawY + textSize / 6, drawX
					+ paint.measureText("" + line1Chars[line1Chars.length - 1]), drawY
					+ textSize / 6, paint);
		}
		drawX = leftMargin;
		drawY += textSize + vSpacing;

		for (int i = 0; i < line2Chars.length - 1; i++) {
			canvas.drawText("" + line2Chars[i], drawX, drawY, paint);
			if ((line2Chars[i] >= 'a' && line2Chars[i] <= 'z')
					|| (line2Chars[i] >= 'A' && line2Chars[i] <= 'Z')
					|| (line2Chars[i] >= '0' && line2Chars[i] <= '9')) {
				if ((line2Chars[i + 1] >= 'a' && line2Chars[i + 1] <= 'z')
						|| (line2Chars[i + 1] >= 'A' && line2Chars[i + 1] <= 'Z')
						|| (line2Chars[i + 1] >= '0' && line2Chars[i + 1] <= '9')) {
					drawX += paint.measureText("" + line2Chars[i]);
					continue;
				}
			}
			drawX += paint.measureText("" + line2Chars[i]) + hSpacing;
		}

		canvas.drawText("" + line2Chars[line2Chars.length - 1], drawX, drawY, paint);

		if (underline) {
			canvas.drawLine(leftMargin, drawY + textSize / 6, drawX
					+ paint.measureText("" + line2Chars[line2Chars.length - 1]), drawY
					+ textSize / 6, paint);
		}
		drawX = leftMargin;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = measureWidth(widthMeasureSpec);
		int measuredHeight = measureHeight(heightMeasureSpec);
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	private int measureHeight(int heightSpec) {
		int result = 0;
		int heightMode = MeasureSpec.getMode(heightSpec);
		int heightSize = MeasureSpec.getSize(heightSpec);

		int height = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 80, getResources()
						.getDisplayMetrics());

		// EXACTLY and AT_MOST both take the full offered size; only UNSPECIFIED falls back to
		// 80dp.
		if (heightMode == MeasureSpec.EXACTLY
				|| heightMode == MeasureSpec.AT_MOST) {
			// match_parent , accurate
			result = heightSize;
		} else {
			// unspecified
			result = height;
		}
		return result;
	}

	private int measureWidth(int widthSpec) {
		int result = 0;
		int widthMode = MeasureSpec.getMode(widthSpec);
		int widthSize = MeasureSpec.getSize(widthSpec);
		if (widthMode == MeasureSpec.EXACTLY
				|| widthMode == MeasureSpec.AT_MOST) {// match_parent
			result = widthSize;
		} else {
			result = 500;
		}
		return result;
	}

	/**
	 * Unlike loadSettings, this uses density rather than scaledDensity, so the user's font scale
	 * does not apply: 16dp at density 2 gives 32 pixels.
	 */
	public void setTextsize(int dp) {
		final float fontScale = getContext().getResources()
				.getDisplayMetrics().density;
		this.textSize = (int) (dp * fontScale + 0.5f);
		paint.setTextSize(textSize);
	}

	public void setColor(int color) {
		textColor = color;
		paint.setColor(color);
	}

	public int getColor() {
		return this.textColor;
	}

	public void setV_spacing(int px) {
		vSpacing = px;
	}

	public void setH_spacing(int px) {
		hSpacing = px;
	}

	public void setItalic(boolean isItalic) {
		if (!isItalic) {
			paint.setTextSkewX(0);
		} else {
			paint.setTextSkewX(-0.3f);
		}
	}

	/**
	 * 设置背景颜色
	 */
	public void setBackground(int color) {
		backgroundColor = color;
	}

	@Override
	public void setBackgroundColor(int color) {
		backgroundColor = color;
		super.setBackgroundColor(color);
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBoldEnabled(boolean isEnable) {
		fakeBold = isEnable;
		paint.setFakeBoldText(fakeBold);
	}

	public void setUnderlineEnabled(boolean isActive) {
		underline = isActive;
	}

	public void clearBitmap() {
		if (bitmap != null) {
			bitmap = null;
		}
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

}
