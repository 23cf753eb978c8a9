/*
 * Lays out and paints an optional chapter title followed by paragraphs, one character at a time,
 * at the x positions a typesetter from TypesetterFactory returns. When a position is no greater
 * than the one before it, a new line starts one textSize plus lineSpacing lower, unless the
 * earlier position is PUNCT_FILL_A. onDraw, measureHeight and computeContentHeight all walk text
 * this way, so their heights step like the drawing does. Sizes, spacing, styles, font and color
 * come from the ReadSettings singleton that applySettings stores, so it must run before any
 * measuring or drawing.
 */
package com.tormelin.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.setting.color.FontManager;
import com.tormelin.bookread.text.textpanel.BaseTypesetter;
import com.tormelin.bookread.text.textpanel.TextPanelInsets;
import com.tormelin.bookread.text.textpanel.TypesetterFactory;

import java.util.ArrayList;
import java.util.List;

public class EndTextPanel extends View {

    private ReadSettings settings;
    /**
     * Text size in pixels and the base of every line step; applySettings replaces the default 20.
     */
    private int textSize = 20;
	private int lineSpacing = 10;
    /**
     * Passed unchanged to TypesetterFactory; nothing here changes it.
     */
    private int layoutMode = 0;
    private int bottomLimit = 20;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float startY = 0;
    /**
     * Baseline of the line being drawn; onDraw resets it on each pass and drawChapterTitle
     * advances it.
     */
    private float currentY = 0;

    private int color;

    private int backgroundColor = 0x00000000;

    private boolean visible = true;

    /**
     * Private and never changed here, so every typesetter gets the full view width.
     */
    private Rect padding = new Rect(0, 0, 0, 0);
    ArrayList<char[]> paragraphs = new ArrayList<>();
    private String chapterTitle;

    private Paint chapterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Unlike the two-argument constructor, this one leaves settings null until applySettings is
     * called.
     */
    public EndTextPanel(Context context) {
        super(context);
    }

    public EndTextPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        applySettings();
    }

    /**
     * Replaces the old paragraphs, and null leaves the panel empty; a null element throws from
     * toCharArray.
     */
    public void setParagraphData(List<String> paragraphsCache) {
        this.paragraphs.clear();
        if(paragraphsCache != null) {
            for(String parapraph : paragraphsCache) {
                paragraphs.add(parapraph.toCharArray());
            }
        }
    }

    public boolean hasContent() {
        return !paragraphs.isEmpty();
    }

    /**
     * The height onDraw needs to lay out every paragraph at the given width: the same line steps,
     * title gap and paragraph spacing, plus the bottom margin.
     */
    public int measureHeight(int width) {
        // Baseline of the first line, then the fixed gap after the title. Unlike onDraw, wrapped
        // title lines add nothing here, and the paint keeps whatever typeface it last had.
        float y = TextPanelInsets.marginTop + textSize;
        y += textSize + lineSpacing + 4;
        y += settings.getTitleSpacing();
        try {
            for (char[] text : paragraphs) {
                int[] widths = new int[text.length];
                for (int i = 0; i < widths.length; i++) {
                    widths[i] = -1;
                }
                BaseTypesetter typesetter = TypesetterFactory.createTypesetter(
                        paint, width - (padding.left + padding.right), layoutMode);
                float[] positions = typesetter.measureText(new StringBuffer(new String(text)), widths, 0);
                // A paragraph that wraps onto three lines passes this test twice, adding two line
                // steps.
                for (int i = 1; i < text.length; i++) {
                    if (positions[i] <= positions[i - 1] && positions[i - 1] != BaseTypesetter.PUNCT_FILL_A) {
                        y += textSize + lineSpacing;
                    }
                }
                int spaceType = settings.getParagraphSpacingType();
                if (spaceType == 0) {
                    // + binds tighter than <<, so this adds two line steps: with textSize 40 and
                    // lineSpacing 10, 50 << 1 = 100. Type 1 adds 50, and any other type adds
                    // nothing.
                    y += (textSize + lineSpacing << 1);
                } else if (spaceType == 1) {
                    y += textSize + lineSpacing;
                }
                // Moves to the next paragraph's first baseline. In the example above with type 0,
                // a three-line paragraph costs 100 + 100 + 50 = 250 pixels.
                y += textSize + lineSpacing;
            }
        } catch (Exception e) {
            // A failure ends the walk, and the height counted so far plus the bottom margin is
            // still returned.
            e.printStackTrace();
        }
        return (int) (y + TextPanelInsets.marginBottom);
    }

    public void updateColor() {
        int textColor = settings.getTextColor();
        setColor(textColor);
    }

    public void applySettings() {

        // measureHeight, onDraw and computeContentHeight all read this field.
        settings = ReadSettings.getInstance();

        BaseTypesetter.clearTypeset2();

        float fontScale = this.getContext().getResources().getDisplayMetrics().scaledDensity;
        // The level is offset by 12, scaled by scaledDensity and rounded: level 4 at 2.0 gives (4
        // + 12) × 2 + 0.5 = 32.5, stored as 32 px.
        textSize = (int) ((settings.getTextSizeLevel() + 12) * fontScale + 0.5f);
        paint.setTextSize(textSize);

        lineSpacing = settings.getLineSpacing();
        // Any non-null style turns on fake bold, or a -0.3 horizontal skew for italic; null turns
        // them off again.
        if (settings.getBoldStyle() != null) {
            paint.setFakeBoldText(true);
        } else {
            paint.setFakeBoldText(false);
        }

        if (settings.getItalicStyle() != null) {
            paint.setTextSkewX(-0.3f);
        } else {
            paint.setTextSkewX(0);
        }
        startY = bottomLimit;

    }

    /**
     * Changes only the field used for line steps, not the paint's size; setTextsize converts from
     * dp and updates both.
     */
    public void setTextSize(int sizePx) {
        this.textSize = sizePx;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        float endMarginBottom = TextPanelInsets.marginBottom;

        // Lowest baseline allowed for body text: the view height less the bottom margin.
        endMarginBottom = height - endMarginBottom;

        currentY = TextPanelInsets.marginTop;

        // drawText takes a baseline y, so the first line sits one text size below the top margin.
        currentY += textSize;
        // Typeface and color are reloaded from settings on every draw, so settings changes show on
        // the next draw.
        paint.setTypeface(FontManager.loadTypeface(settings.getFontName()));
        int textColor = settings.getTextColor();
        setColor(textColor);

        if (chapterTitle != null) {
            // draw title
            drawChapterTitle(canvas, chapterTitle, width);
        }

        // This gap is added even without a title, matching both height methods.
        currentY += textSize + lineSpacing + 4;

        currentY += settings.getTitleSpacing();

        try {
            for (int start = 0; start < paragraphs.size(); start++) {

                char[] text = paragraphs.get(start);
                int[] widths = new int[text.length];
                for (int i = 0; i < widths.length; i++) {
                    widths[i] = -1;
                }

                BaseTypesetter typesetter = TypesetterFactory.createTypesetter(
                        paint, width - (padding.left + padding.right), layoutMode);
                typesetter.setSelectable(true);
                float[] positions = typesetter.measureText(new StringBuffer(new String(text)), widths, 0);

                for (int i = 0; i < text.length; i++) {

                    if (i != 0) {
                        if (positions[i] <= positions[i - 1]
                                && positions[i - 1] != BaseTypesetter.PUNCT_FILL_A) {

                            currentY += textSize + lineSpacing;

                            // Only wraps are checked, so a paragraph's first line is drawn even
                            // past the limit. The break leaves only this paragraph, and the outer
                            // loop still draws the first line of each later paragraph.
                            if (currentY > endMarginBottom) {
                                break;
                            }
                        }
                    }
                    // Each character is drawn on its own at its typeset x, shifted by the left
                    // padding.
                    canvas.drawText("" + text[i], positions[i] + padding.left, currentY, paint);
                }

                int spaceType = settings.getParagraphSpacingType();
                if (spaceType == 0) {
                    currentY += (textSize + lineSpacing << 1);
                } else if (spaceType == 1) {
                    currentY += textSize + lineSpacing;
                }
                currentY += textSize + lineSpacing;
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Draws the title 4 px larger than the body and advances the shared currentY by one body line
     * step for each wrapped title line. The paint size is restored after the try, so it is reset
     * even when typesetting throws.
     */
    private void drawChapterTitle(Canvas canvas, String title, int width) {

        BaseTypesetter.clearTypeset2();
        float oldSize = paint.getTextSize();
        paint.setTextSize(oldSize + 4);

        try {
            char[] text = null;
            int[] widths = null;

            text = title.toCharArray();
            widths = new int[text.length];

            for (int i = 0; i < widths.length; i++) {
                widths[i] = -1;
            }

            BaseTypesetter typesetter = TypesetterFactory.createTypesetter(
                    paint, width - (padding.left + padding.right), layoutMode);
            typesetter.setSelectable(true);

            float[] positions = typesetter.measureText(new StringBuffer(new String(text)), widths, 0);

            for (int i = 0; i < text.length; i++) {
                if (i != 0) {
                    if (positions[i] <= positions[i - 1]
                            && positions[i - 1] != BaseTypesetter.PUNCT_FILL_A) {
                        currentY += textSize + lineSpacing;
                    }
                }

                canvas.drawText("" + text[i], positions[i]
                        + padding.left, currentY, paint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        BaseTypesetter.clearTypeset2();
        paint.setTextSize(oldSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      int prefer_width = resolveWidth(widthMeasureSpec);
      int prefer_height = resolveHeight(heightMeasureSpec);

      setMeasuredDimension(prefer_width, prefer_height);
    }

    private int resolveHeight(int heightMeasureSpec){
        int result = 0;
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        // With no constraint the height is 80 dp in pixels, for example 160 px at density 2.0.
        // EXACTLY and AT_MOST both take the spec size, so the text itself never affects this
        // measurement.
        int prefer_height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        if (specMode == MeasureSpec.EXACTLY)
        {
            result = specSize;
        }
        else if (specMode == MeasureSpec.AT_MOST)
        {
            result = specSize;
        }
        else
        {
            result = prefer_height;
        }
        return result;
    }

    private int resolveWidth(int widthMeasureSpec){
        int result = 0;
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        // An unconstrained width falls back to 500 raw pixels, not scaled by density.
        int prefer_width = 500;
        if (specMode == MeasureSpec.EXACTLY)
        {
            result = specSize;
        }
        else if (specMode == MeasureSpec.AT_MOST)
        {
            result = specSize;
        }
        else
        {
            result = prefer_width;
        }

        return result;
    }

    public void setTextsize(int textSize) {
        // Takes dp: 16 at density 3.0 becomes (int) 48.5 = 48 px, which is stored and applied to
        // the paint.
        float density = getContext().getResources().getDisplayMetrics().density;
        this.textSize = (int) (textSize * density + 0.5f);
        paint.setTextSize(this.textSize);
    }

    public void setH_spacing(int interval) {
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    public int getColor() {
        return this.color;
    }

    /**
     * Only records the color; unlike setBackgroundColor it does not change what is drawn behind
     * the text.
     */
    public void setBackground(int color){
        this.backgroundColor = color;
    }

    @Override
    public void setBackgroundColor(int color)
    {
        super.setBackgroundColor(color);
        this.backgroundColor = color;
    }

    public int getBackgroundColor(){
        return this.backgroundColor;
    }

    /**
     * Returns the height from the top margin through the last paragraph's trailing step for the
     * given width, with no bottom margin. Unlike measureHeight, it counts each wrapped title line
     * as textSize + lineSpacing + 4, measured at the larger title size. If anything throws, 960 is
     * returned.
     */
    public int computeContentHeight(int contentWidth) {
        // This local shadows the currentY field, so measuring here leaves onDraw's position
        // untouched.
        int currentY = 0;
        int endY = 960; // height used when measuring fails
        paint.setTypeface(FontManager.loadTypeface(settings.getFontName()));
        try {
            currentY = TextPanelInsets.marginTop + textSize;
            float oldSize = paint.getTextSize();
            paint.setTextSize(oldSize + 4);

            char[] text = null;
            int[] widths = null;

            if (!TextUtils.isEmpty(chapterTitle)) {
                text = chapterTitle.toCharArray();
                widths = new int[text.length];

                for (int i = 0; i < widths.length; i++) {
                    widths[i] = -1;
                }

                BaseTypesetter typesetter = TypesetterFactory.createTypesetter(
                        paint, contentWidth - (padding.left + padding.right), layoutMode);
                typesetter.setSelectable(true);

                float[] positions = typesetter.measureText(new StringBuffer(new String(text)), widths, 0);

                for (int i = 0; i < text.length; i++) {
                    if (i != 0) {
                        if (positions[i] <= positions[i - 1]
                                && positions[i - 1] != BaseTypesetter.PUNCT_FILL_A) {
                            currentY += textSize + lineSpacing + 4;
                        }
                    }
                }
            }
            // Matches onDraw's gap after the title, added even without a title, plus the title
            // spacing from settings.
            currentY = currentY + this.textSize + lineSpacing + 4;
            currentY += settings.getTitleSpacing();

            paint.setTextSize(oldSize);

            for (int start = 0; start < paragraphs.size(); start++) {

                text = paragraphs.get(start);
                widths = new int[text.length];
                for (int i = 0; i < widths.length; i++) {
                    widths[i] = -1;
                }

                BaseTypesetter typesetter = TypesetterFactory.createTypesetter(
                        paint, contentWidth - (padding.left + padding.right), layoutMode);
                typesetter.setSelectable(true);
                float[] positions = typesetter.measureText(new StringBuffer(new String(text)), widths, 0);

                for (int i = 0; i < text.length; i++) {

                    if (i != 0) {
                        if (positions[i] <= positions[i - 1]
                                && positions[i - 1] != BaseTypesetter.PUNCT_FILL_A) {

                            currentY += textSize + lineSpacing;
                        }
                    }
                }

                int spaceType = settings.getParagraphSpacingType();
                if (spaceType == 0) {
                    currentY += (textSize + lineSpacing << 1);
                } else if (spaceType == 1) {
                    currentY += textSize + lineSpacing;
                }
                currentY = currentY + this.textSize + lineSpacing;
            }

            endY = currentY;
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return endY;
    }

    /**
     * A null title is not drawn, but the gap after the title is still added by every method.
     */
    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public boolean hasParagraphs() {
        return paragraphs != null && paragraphs.size() > 0;
    }
}
