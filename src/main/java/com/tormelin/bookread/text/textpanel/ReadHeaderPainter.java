/*
 * Lays out and draws the chapter title at the top of a reading page, the chapter-name or book-name
 * header, and the footer line with clock, reading percentage and battery. One shared instance from
 * getInstance keeps the paints, screen size, title positions and display values between calls, and
 * loadDisplayInfo can refill them from a SerDisplayInfoHelper. Paints must be set through
 * createPaints, or initPaints plus setTextPaint, before layoutTitle runs. layoutTitle fills the
 * position arrays and titleBottom that drawTitle reads later. The header and footer methods check
 * the ReadSettings flags on every call.
 */
package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.TextUtils;

import com.tormelin.bookread.R;
import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.localviewcache.SerDisplayInfoHelper;
import com.tormelin.bookread.text.readfile.DropCapParagraph;
import com.tormelin.bookread.util.TextReplacer;
import com.tormelin.bookread.util.UiUtils;
import com.tormelin.commonlib.common.ResourceUtils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ReadHeaderPainter {
   public static final float LARGE_TEXT_SCALE = 1.8F;
   public static final float SMALL_TEXT_SCALE = 0.9F;
   private float battery;
   private float paragraphHeight;
   private long totalSize;
   private boolean rotate;
   private int titleLineMax;
   private String chapterName;
   private String bookName;
   /**
    * x, y origin of the first title character; titleHeadPos starts out as a copy of it.
    */
   private float[] titleHeadPos;
   private float[] titleHeadBg;
   /**
    * x, y pairs for every title character after the first, in the layout drawPosText expects.
    */
   private float[] titlePositions;
   private Paint textPaint;
   private Paint titlePaint;
   private Paint infoPaint;
   private Paint linePaint;
   private String chapterTitle;
   private int screenWidth;
   private float headHeight;
   private TextReplacer layoutCache;
   private float titleBottom;
   private ReadSettings settings;
   private int screenHeight;
   /**
    * Read from a resource boolean; only when true does layoutTitle pull characters back inside the
    * right margin.
    */
   boolean chineseTypeset;
   public static ReadHeaderPainter instance;
   private Paint headerPaint;

   private ReadHeaderPainter() {
      this.battery = 1.0F;
      this.paragraphHeight = 0.0F;
      this.rotate = false;
      this.titleHeadPos = new float[2];
      this.titleHeadBg = new float[2];
      this.layoutCache = new TextReplacer();
      this.chineseTypeset = false;
      this.titleLineMax = 2;
      // Paint used for the footer's time, percentage and battery.
      this.headerPaint = TextPanelStyles.createTextPaint();
      this.settings = ReadSettings.getInstance();
      this.chineseTypeset = ResourceUtils.getBoolean(R.bool.typeset_chinese);
   }

   /**
    * Builds the painter on the first call and returns the same object on every later call.
    */
   public static ReadHeaderPainter getInstance() {
      if (instance == null) {
         synchronized(ReadHeaderPainter.class) {
            instance = new ReadHeaderPainter();
         }
      }

      return instance;
   }

   /**
    * Trims and normalizes the title, puts its first character at the left margin, and places each
    * later character at positions[i], less a common offset. A character whose x is not past the
    * previous one starts a new line one paragraphHeight lower. positions must hold at least as
    * many entries as the normalized title has characters, and a null title throws on trim. Returns
    * the y just below the title block.
    */
   public float layoutTitle(String title, float[] positions, float leftOffset, float paragraphHeight) {
      this.chapterTitle = title.trim();
      this.normalizeTitle();
      // The array only grows: it is reallocated when it has room for fewer than length - 1 x, y
      // pairs, so a 7-character title needs 12 floats.
      if (this.titlePositions == null || this.titlePositions.length / 2 < this.chapterTitle.length() - 1) {
         this.titlePositions = new float[(this.chapterTitle.length() - 1) * 2];
      }

      // Records the paragraph height used as the line step for this layout.
      this.headHeight = paragraphHeight;
      int length = this.chapterTitle.length();
      // Baseline of the first title line: 60dp below the top, plus one paragraph height.
      float lineY = UiUtils.dipToPx(60.0F) + paragraphHeight;
      Paint.FontMetrics fontMetrics = this.infoPaint.getFontMetrics();
      Math.ceil((double)(fontMetrics.descent - fontMetrics.ascent));
      float[] headWidths = new float[1];
      this.infoPaint.getTextWidths(this.chapterTitle.substring(0, 1), headWidths);
      float[] headWidthsCopy = new float[1];
      this.infoPaint.getTextWidths(this.chapterTitle.substring(0, 1), headWidthsCopy);
      // Widths of the characters after the first, measured with textPaint; used only for the
      // right-margin test.
      float[] restWidths = new float[length - 1];
      this.textPaint.getTextWidths(this.chapterTitle.substring(1, length), restWidths);
      int lineCount = 0;

      for(int index = 0; index < length; ++index) {
         ++lineCount;
         // A position not greater than the previous one starts a new line.
         if (index > 0 && positions[index] <= positions[index - 1] && positions[index - 1] != TextPositions.noPosition) {
            // lineCount restarts at 1 so the later squeeze spreads only over characters on this
            // new line.
            lineCount = 1;
            lineY += paragraphHeight;
         }

         float offset = 0.0F;
         // The first character ignores positions[0] and is pinned to the left margin at the
         // current line's y.
         if (index == 0) {
            this.titleHeadBg[0] = TextPanelInsets.marginLeft;
            this.titleHeadBg[1] = lineY;
            boolean chinese = this.chineseTypeset;
            this.titleHeadPos[0] = this.titleHeadBg[0] + 0.0F;
            this.titleHeadPos[1] = this.titleHeadBg[1];
         } else {
            // offset depends only on positions[0], so every later character is moved by the same
            // amount; with marginLeft 48 and positions[0] 40, a character at 100 lands at 92.
            if (TextPanelInsets.marginLeft > positions[0]) {
               offset = TextPanelInsets.marginLeft - positions[0];
            }
            this.titlePositions[(index - 1) * 2] = positions[index] - offset;
            // Shift the characters of the current line left when it runs past the right margin.
            if (this.chineseTypeset && this.titlePositions[(index - 1) * 2] + restWidths[index - 1] > (float)this.screenWidth - TextPanelInsets.marginRight) {
               // Overflow past the right margin, divided by the number of characters on the line
               // so far.
               float shift = (this.titlePositions[(index - 1) * 2] + restWidths[index - 1] - ((float)this.screenWidth - TextPanelInsets.marginRight)) / (float)lineCount;

               // Moves the current character left by the full overflow and each earlier one by one
               // shift less, leaving the line's first character where it was. For example, with
               // 12px overflow on the fourth character, shift is 3 and the last three characters
               // move 12, 9 and 6.
               for(int back = 0; back < lineCount - 1; ++back) {
                  this.titlePositions[(index - 1 - back) * 2] -= (float)(lineCount - back) * shift;
               }
            }

            // Every character on a line shares that line's baseline y.
            this.titlePositions[(index - 1) * 2 + 1] = lineY;
         }
      }

      // drawTitle draws its divider 16dp below this last baseline.
      this.titleBottom = lineY;
      // With paragraphHeight 50, one line and density 2, lineY is 120 + 50 = 170 and the result is
      // 170 + 50 + 36 = 256.
      return lineY + paragraphHeight + (float)UiUtils.roundDipToPx(18.0F);
   }

   /**
    * Strips corner book-title marks, lenticular brackets and curly double quotes wherever they
    * appear. Full-width parentheses are removed everywhere, but only when the title starts with
    * one. A result of zero or one character is padded with two spaces, so layoutTitle always has a
    * first character and at least one following character to measure.
    */
   private void normalizeTitle() {
      this.chapterTitle = this.chapterTitle.replace("《", "");
      this.chapterTitle = this.chapterTitle.replace("》", "");
      this.chapterTitle = this.chapterTitle.replace("【", "");
      this.chapterTitle = this.chapterTitle.replace("】", "");
      this.chapterTitle = this.chapterTitle.replace("“", "");
      this.chapterTitle = this.chapterTitle.replace("”", "");
      if (this.chapterTitle.startsWith("（")) {
         this.chapterTitle = this.chapterTitle.replace("（", "");
         this.chapterTitle = this.chapterTitle.replace("）", "");
      }

      if (this.chapterTitle.length() <= 1) {
         this.chapterTitle = this.chapterTitle + "  ";
      }

   }

   /**
    * Draws nothing until all three paints are set and a title exists. layoutTitle, or
    * loadDisplayInfo, must already have filled the position arrays for the current title.
    */
   public void drawTitle(Canvas canvas) {
      if (this.textPaint != null && this.infoPaint != null && this.linePaint != null && !TextUtils.isEmpty(this.chapterTitle)) {
         ReadSettings readSettings = ReadSettings.getInstance();
         // Bold and italic are read from settings on each draw, so style changes show without a
         // new layout; italic uses a skew of -0.3.
         this.textPaint.setFakeBoldText(readSettings.getBoldStyle() != null);
         this.textPaint.setTextSkewX(readSettings.getItalicStyle() != null ? -0.3F : 0.0F);
         canvas.drawPosText(this.chapterTitle.substring(0, 1), this.titleHeadPos, this.textPaint);
         canvas.drawPosText(this.chapterTitle.substring(1, this.chapterTitle.length()), this.titlePositions, this.textPaint);
         float startX = (float)UiUtils.roundDipToPx((float)this.settings.getLeftMargin());
         float bottom = this.titleBottom;
         // The divider runs from the left margin to screenWidth minus the right margin, both given
         // in dp by settings, 16dp below titleBottom.
         canvas.drawLine(startX, bottom + (float)UiUtils.roundDipToPx(16.0F), (float)this.screenWidth - (float)UiUtils.roundDipToPx((float)this.settings.getRightMargin()), this.titleBottom + (float)UiUtils.roundDipToPx(16.0F), this.linePaint);
      }
   }

   public void setTextPaint(Paint textPaint) {
      this.textPaint = textPaint;
   }

   /**
    * The line paint draws the title divider; the info paint measures the first title character in
    * layoutTitle.
    */
   public void initPaints(Paint titlePaint, Paint infoPaint, Paint linePaint, int screenWidth) {
      this.titlePaint = titlePaint;
      this.infoPaint = infoPaint;
      this.linePaint = linePaint;
      this.screenWidth = screenWidth;
   }

   public void setTotalSize(long totalSize) {
      this.totalSize = totalSize;
   }

   public long getTotalSize() {
      return this.totalSize;
   }

   public void drawReadInfoWithClear(Canvas canvas, long position, boolean clear) {
      this.drawReadInfo(canvas, position, clear, false);
   }

   /**
    * Draws nothing while the read-info setting is off. clear first erases the bottom 25dp strip to
    * transparent with CLEAR mode, so redrawing over an old frame leaves no old digits behind.
    */
   public void drawReadInfo(Canvas canvas, long position, boolean clear, boolean withMargin) {
      if (ReadSettings.getInstance().isShowReadInfo()) {
         if (clear) {
            Paint clearPaint = new Paint();
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            Rect bottomRect = new Rect(0, canvas.getHeight() - UiUtils.roundDipToPx(25.0F), canvas.getWidth(), canvas.getHeight());
            canvas.drawRect(bottomRect, clearPaint);
         }

         DateFormat timeFormat = new SimpleDateFormat("HH:mm");
         PageInfoPainter.drawPageInfo(canvas, this.headerPaint, timeFormat.format(new Date()));
         // Percentage to one decimal: position 1234 of totalSize 5000 gives 24.68, shown as 24.7%.
         // A totalSize of 0 makes the float division non-finite.
         DecimalFormat percentFormat = new DecimalFormat("###0.0");
         PageInfoPainter.drawPageInfoWithMargin(canvas, this.headerPaint, percentFormat.format((float)position / (float)this.totalSize * 100.0F) + "%", withMargin);
         PageInfoPainter.drawBattery(canvas, this.headerPaint, this.battery, withMargin);
      }
   }

   public void drawHeader(Canvas canvas) {
      this.drawChapterName(canvas, false);
   }

   /**
    * Builds fresh paints on every call and draws the chapter name only while the chapter-name
    * setting is on.
    */
   public void drawChapterName(Canvas canvas, boolean withMargin) {
      if (ReadSettings.getInstance().isShowChapterName()) {
         Paint paint = TextPanelStyles.createTextPaint();
         TextPanelDrawer.drawTitleWithMargins(canvas, paint, this.chapterName, TextPanelStyles.createHintPaint(), withMargin);
      }

   }

   /**
    * Shown under the same chapter-name setting as the chapter header, with no hint paint.
    */
   public void drawBookName(Canvas canvas) {
      if (ReadSettings.getInstance().isShowChapterName()) {
         Paint paint = TextPanelStyles.createTextPaint();
         TextPanelDrawer.drawTitle(canvas, paint, this.bookName, (Paint)null);
      }

   }

   public void setBookName(String bookName) {
      // Null or empty names are ignored and the previous name is kept; setBookNameUnchecked
      // assigns any value.
      if (!TextUtils.isEmpty(bookName)) {
         this.bookName = bookName;
      }

   }

   public String getBookName() {
      return this.bookName;
   }

   public void setChapterName(String chapterName) {
      // Null or empty names are ignored; setChapterNameUnchecked assigns any value, null included.
      if (!TextUtils.isEmpty(chapterName)) {
         this.chapterName = chapterName;
      }

   }

   /**
    * Returns 0 when the chapter name is hidden; otherwise the dimension is rounded to the nearest
    * pixel, so 44.6 becomes 45.
    */
   public float getChapterNameHeight() {
      int height = 0;
      if (ReadSettings.getInstance().isShowChapterName()) {
         Context context = LocalViewCacheManager.getContext();
         height = (int)(context.getResources().getDimension(R.dimen.read_ui_real_chapter_name_height) + 0.5F);
      }

      return (float)height;
   }

   public float getTopInset() {
      return (float)PageInfoPainter.getReadDetailHeight();
   }

   public void setBattery(float battery) {
      this.battery = battery;
   }

   public float getBattery() {
      return this.battery;
   }

   public void setParagraphHeight(float paragraphHeight) {
      this.paragraphHeight = paragraphHeight;
   }

   public float getParagraphHeight() {
      return this.paragraphHeight;
   }

   public int getContentHeight() {
      // screenHeight stays 0 until setScreenHeight is called, so the result is negative before
      // that.
      return this.screenHeight - PageInfoPainter.getReadDetailHeight();
   }

   public void setRotate(boolean rotate) {
      this.rotate = rotate;
   }

   public boolean isRotate() {
      return this.rotate;
   }

   public void setTitleLineMax(int titleLineMax) {
      this.titleLineMax = titleLineMax;
   }

   public int getTitleLineMax() {
      return this.titleLineMax;
   }

   public String getChapterName() {
      return this.chapterName;
   }

   public void setChapterNameUnchecked(String chapterName) {
      this.chapterName = chapterName;
   }

   public String getBookNameAlt() {
      return this.bookName;
   }

   public void setBookNameUnchecked(String bookName) {
      this.bookName = bookName;
   }

   public Paint getHeaderPaint() {
      return this.headerPaint;
   }

   public void setHeaderPaint(Paint headerPaint) {
      this.headerPaint = headerPaint;
   }

   /**
    * Reads and writes the same field as getTitleLineMax and setTitleLineMax.
    */
   public int getTitleLineCount() {
      return this.titleLineMax;
   }

   public void setTitleLineCount(int titleLineCount) {
      this.titleLineMax = titleLineCount;
   }

   public String getChapterTitle() {
      return this.chapterTitle;
   }

   public void setChapterTitle(String chapterTitle) {
      this.chapterTitle = chapterTitle;
   }

   public float[] getTitleHeadPos() {
      return this.titleHeadPos;
   }

   public void setTitleHeadPos(float[] titleHeadPos) {
      this.titleHeadPos = titleHeadPos;
   }

   public float[] getTitleHeadBg() {
      return this.titleHeadBg;
   }

   public void setTitleHeadBg(float[] titleHeadBg) {
      this.titleHeadBg = titleHeadBg;
   }

   public float[] getTitlePositions() {
      return this.titlePositions;
   }

   public void setTitlePositions(float[] titlePositions) {
      this.titlePositions = titlePositions;
   }

   public Paint getTextPaint() {
      return this.textPaint;
   }

   public void setTextPaintSource(Paint textPaint) {
      this.textPaint = textPaint;
   }

   public Paint getChapterPaint() {
      return this.titlePaint;
   }

   public void setChapterPaint(Paint titlePaint) {
      this.titlePaint = titlePaint;
   }

   public Paint getInfoPaint() {
      return this.infoPaint;
   }

   public void setInfoPaint(Paint infoPaint) {
      this.infoPaint = infoPaint;
   }

   public Paint getLinePaint() {
      return this.linePaint;
   }

   public void setLinePaint(Paint linePaint) {
      this.linePaint = linePaint;
   }

   public int getScreenWidth() {
      return this.screenWidth;
   }

   public void setScreenWidth(int screenWidth) {
      this.screenWidth = screenWidth;
   }

   public float getHeadHeight() {
      return this.headHeight;
   }

   public void setHeadHeight(float headHeight) {
      this.headHeight = headHeight;
   }

   public TextReplacer getLayoutCache() {
      return this.layoutCache;
   }

   public void setLayoutCache(TextReplacer layoutCache) {
      this.layoutCache = layoutCache;
   }

   public float getTitleBottom() {
      return this.titleBottom;
   }

   public void setTitleBottom(float titleBottom) {
      this.titleBottom = titleBottom;
   }

   public ReadSettings getSettings() {
      return this.settings;
   }

   public void setSettings(ReadSettings settings) {
      this.settings = settings;
   }

   /**
    * Restores saved display state without running layoutTitle again, taking the helper's position
    * arrays as they are; the paints are not restored and must be set separately.
    */
   public void loadDisplayInfo(SerDisplayInfoHelper helper) {
      this.battery = helper.getBattery();
      this.chapterName = helper.getChapterName();
      this.bookName = helper.getBookName();
      this.totalSize = helper.getTotalSize();
      this.paragraphHeight = helper.getTitleParagraphHeight();
      this.rotate = helper.isRotate();
      this.titleLineMax = helper.getChapterTitleLineCountMax();
      this.chapterTitle = helper.getmChapterTitle();
      this.titlePositions = helper.getChapterTitlePosition();
      this.titleHeadBg = helper.getChapterTitlePositionHeadBg();
      this.titleHeadPos = helper.getChapterTitlePositionHead();
      this.screenWidth = helper.getmScreenWidth();
      this.headHeight = helper.getmHeadHeight();
   }

   /**
    * textPaint keeps the source's settings except its size, which becomes the body text size. The
    * title and info paints use the drop-cap size, and colors come from the current settings.
    */
   public void createPaints(Paint source) {
      this.textPaint = new Paint(source);
      this.textPaint.setTextSize(UiUtils.spToPxOrDefault((float) DropCapParagraph.bodyTextSize));
      this.titlePaint = new Paint();
      this.titlePaint.setColor(this.settings.getTitleColor());
      this.titlePaint.setTextSize(UiUtils.spToPxOrDefault((float) DropCapParagraph.dropCapSize));
      this.infoPaint = new Paint();
      this.infoPaint.setTextSize(UiUtils.spToPxOrDefault((float) DropCapParagraph.dropCapSize));
      this.infoPaint.setColor(this.settings.getInfoColor());
      this.linePaint = new Paint();
      this.linePaint.setColor(this.settings.getLineColor());
   }

   public int getScreenHeight() {
      return this.screenHeight;
   }

   public void setScreenHeight(int screenHeight) {
      this.screenHeight = screenHeight;
   }

   // ==================== Members TextDraw calls ====================

   private float titleHeight;

   /** Height taken above the text: the header line with the chapter name. */
   public float getHeaderHeight() {
      return getChapterNameHeight();
   }

   /** Height taken below the text: the reading details line. */
   public float getFooterHeight() {
      // Twice the info text size, or 0 before any info paint is set.
      return infoPaint == null ? 0 : infoPaint.getTextSize() * 2;
   }

   /** Paints of the book's title page (title, author line, copyright line). */
   public void setPaints(Paint titlePaint, Paint authorPaint, Paint copyrightPaint, int screenWidth) {
      initPaints(titlePaint, authorPaint, copyrightPaint, screenWidth);
   }

   public void setTitlePaint(Paint titlePaint) {
      this.titlePaint = titlePaint;
   }

   public float getTitleHeight() {
      return titleHeight;
   }

   public void setTitleHeight(float titleHeight) {
      this.titleHeight = titleHeight;
   }

   /** The reading position last shown, for pages drawn while the text is being laid out again. */
   private long currentPosition;

   public long getCurrentPosition() {
      return currentPosition;
   }

   public void setCurrentPosition(long currentPosition) {
      this.currentPosition = currentPosition;
   }
}
