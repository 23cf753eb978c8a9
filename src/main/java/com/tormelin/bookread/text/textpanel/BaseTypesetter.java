/*
 * Measures character widths for line layout and edits line buffers before they are drawn. Width
 * lookups go through measureChar, which uses one static byte cache of 65536 entries shared by
 * every instance, plus one shared width for CJK ideographs. clearTypeset2 zeroes that cache and
 * the layout cache so widths are measured again. The constructor or configurePaint must run first,
 * because they allocate the cache and set the paint that measureChar uses. measureText and
 * splitText forward to measureTextWrapped and splitTextWidth. The helpers below classify spaces
 * and punctuation, add ellipses and drop blank lines according to ReadSettings.
 */
package com.tormelin.bookread.text.textpanel;

import android.graphics.Paint;

import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.bookread.R;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.util.UiUtils;
import com.tormelin.commonlib.common.ResourceUtils;

/**
 * Base typesetter that measures character widths and prepares lines for layout.
 */
public abstract class BaseTypesetter implements TextLayoutHost, Typesetter {


    /**
     * Equals indent setting value 1; getNewlineMode returns it for that setting.
     */
    public static final int setup = 1;
    public static final int MODE_NONE = 0;
    public static final int NO_LIMIT = -1;
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_ALTERNATE = 2;
    public static final float SQUEEZE_RATIO = 0.01f;
    public static final int INDENT_LEVELS = 3;
    /**
     * One entry per UTF-16 char value, holding its width in pixels as an unsigned byte; 0 means
     * not yet measured. It is static, so all typesetters share it, and the first constructor or
     * configurePaint call allocates it.
     */
    protected static byte[] charWidthCache;
    public static int PUNCT_FILL_A = 9853;
    public static int PUNCT_FILL_B = 9955;
    public static int PUNCT_FILL_C = 9900;
    /**
     * trimLineStarts writes this value into breakList for every character of a removed blank line.
     */
    public static int PUNCT_FILL_D = 9909;
    public static final char SPACE = ' ';
    public static final char SINGLE_QUOTE = '\'';
    public static final char DOUBLE_QUOTE = '\"';
    /**
     * Shared width for every char that measureChar treats as a CJK ideograph; a value below 1
     * makes measureChar measure it again.
     */
    public static int ideographWidth;
    protected Paint paint = null;
    /**
     * When true, measureChar re-measures and overwrites the cache entry on each call instead of
     * reusing it.
     */
    protected boolean forceRemeasure = false;
    /**
     * Also returned by getLineHeight, and counted twice in the tab width.
     */
    protected int padding;
    protected int lineWidth;
    boolean shouldIndentFirstLine;

    public BaseTypesetter(Paint paint, int lineWidth, int padding) {
        this.padding = padding;
        this.lineWidth = lineWidth;
        this.paint = paint;
        // Only the first instance fills the static cache; later instances keep the widths measured
        // with the first paint.
        if (charWidthCache == null) {
            charWidthCache = new byte[0xffff + 1];
            // Zeroes the new array and presets the fixed entries before the ideograph width is
            // taken.
            clearTypeset2();
            ideographWidth = (int) this.paint.measureText(LocalViewCacheManager.getContext().getString(R.string.and_string));
            // Tab width is two text sizes plus two paddings, e.g. text size 30 and padding 8 give
            // 76. The value must fit 0–255 to read back unchanged through measureChar's 0xff mask.
            charWidthCache[9] = (byte) (int) ((paint.getTextSize() * 2) + (this.padding * 2)); // u0009 tab
        }
        // Read on every construction, unlike configurePaint, which leaves this flag as it was.
        shouldIndentFirstLine = ResourceUtils.getBoolean2(R.bool.should_indent_first_line);
    }

    /**
     * Clears TextLayout's cache even when the width cache was never allocated, then zeroes every
     * width so measureChar measures again.
     */
    public static void clearTypeset2() {
        // clear layout cache
        TextLayout.clearCache();

        if (charWidthCache == null) return;
        Logger.info("clearTypeset()...");
        for (int i = 0; i < charWidthCache.length; i++) {
            charWidthCache[i] = 0;
        }
        // Entries for U+0000 and U+FEFF are fixed at 1; measureChar only measures zero entries, so
        // it never measures these while forceRemeasure is false.
        charWidthCache[0] = 1;
        charWidthCache[65279] = 1;

        // measureChar measures the ideograph width again on its next call, since it is now below
        // 1.
        ideographWidth = 0;

    }

    @Override
    public void configurePaint(Paint paint, int lineWidth, int padding) {
        this.padding = padding;
        this.lineWidth = lineWidth;
        this.paint = paint;
        if (charWidthCache == null) {
            charWidthCache = new byte[0xffff + 1]; // ~ 65kb
            clearTypeset2();

            ideographWidth = (int) this.paint.measureText(ResourceUtils.getString(R.string.and_string));

            charWidthCache[9] = (byte) (int) ((paint.getTextSize() * 2) + (this.padding * 2)); // u0009 tab

        }
    }

    @Override
    public void setSelectable(boolean selectable) {
        forceRemeasure = selectable;
    }

    @Override
    public Object[] splitText(StringBuffer buffer, int[] posArray) {
        // Passes the reading font size, converted from sp to pixels, as the third argument.
        return splitTextWidth(buffer, posArray, UiUtils.spToPx(LocalViewCacheManager.fontSize));
    }

    /**
     * Measures character widths and indents lines. Returns the metrics.
     **/
    @Override
    public float[] measureText(StringBuffer buffer,
                               int[] posArray,
                               int measuredWidth) {
        // Uses the first-line indent flag that the constructor read from resources.
        return measureTextWrapped(buffer, posArray, measuredWidth, shouldIndentFirstLine);
    }


    /**
     * After trimming, removes 《》【】 and curly double quotes anywhere; full-width parentheses are
     * removed only when the text starts with （. Results of one char or less get two spaces
     * appended, e.g. 《A》 becomes "A  " and an empty buffer becomes two spaces.
     */
    protected StringBuffer normalizeText(StringBuffer buffer) {
        // Strip CJK brackets and quotes.
        String result = buffer.toString().trim().replace("《", "").replace("》", "").replace("【", "")
                .replace("】", "").replace("“", "").replace("”", "");
        if (result.startsWith("（")) {
            result = result.replace("（", "").replace("）", "");
        }
        if (result.length() <= 1) {
            result = result + "  ";
        }

        return new StringBuffer(result);
    }

    /**
     * Replaces the chars at finalPos-2 through finalPos with three dots, sets their x positions in
     * breakList, then truncates the buffer after them. Requires finalPos of at least 2 and inside
     * both the buffer and breakList.
     */
    protected StringBuffer appendEllipsis(StringBuffer buffer, float[] breakList, int finalPos) {
        float dot_width = this.paint.measureText(".");
        // If three dots placed from breakList[finalPos-2] would pass the right margin, the dots
        // start one char earlier; e.g. start 500, dot 10 and limit 520 give 530 > 520, so finalPos
        // drops by one.
        if (breakList[finalPos - 2] + (3 * dot_width) > this.lineWidth - TextPanelInsets.marginRight) {
            finalPos -= 1;
        }
        breakList[finalPos - 1] = breakList[finalPos - 2] + dot_width;
        breakList[finalPos] = breakList[finalPos - 1] + dot_width;

        buffer.setCharAt(finalPos - 2, '.');
        buffer.setCharAt(finalPos - 1, '.');
        buffer.setCharAt(finalPos, '.');
        // drop everything after the ellipsis
        buffer.delete(finalPos + 1, buffer.length());
        return buffer;
    }

    /**
     * Maps indent setting 0, 1 and 2 to MODE_NONE, setup and MODE_ALTERNATE; any other value falls
     * back to MODE_NONE.
     */
    protected int getNewlineMode() {

        switch (ReadSettings.getInstance().getIndentMode()) {
            case 0:
                return MODE_NONE;
            case 1:
                return setup;
            case 2:
                return MODE_ALTERNATE;
            default:
                return MODE_NONE;
        }
    }

    /**
     * Counts the leading space characters of the buffer.
     *
     * @return the number of consecutive spaces, or 0 if indenting is off
     */
    protected int countLeadingSpaces(StringBuffer buffer) {
        if (ReadSettings.getInstance().getIndentMode() == 0) {
            return 0;
        }

        // Counts up to the first char that isSpaceChar rejects, so two ideographic spaces before
        // text give 2, and an all-space buffer gives its length.
        int posi = 0;
        for (; posi < buffer.length(); posi++) {
            if (!isSpaceChar(buffer.charAt(posi))) break;
        }
        return posi;
    }

    // Space characters:
    // 1. /xa0 - non breaking space
    // 2. /x20 - space
    // 3. /x09 - tab
    // 4. U2002-U200D - (En space, Em space, 3/4 Em space, Figure space, ...)
    // 5. /u202f- narrow no-break space
    // 6. /u3000- ideographic spaces
    protected final boolean isSpaceChar(char c) {
        return c == 160 || c == 32 || c == 9 || c >= 8194 && c <= 8205 || c == 12288 || c == 8239;
    }

    /**
     * Returns how many pixels a full-width mark can be narrowed. For ！，：？ it is the width minus
     * that of the ASCII counterpart, e.g. 40 − 12 = 28. For 。 and 、 it is a third of the mark's
     * own width by integer division. All other chars give 0.
     */
    protected final int getPunctuationSqueeze(char mChar) {

        // peer is the half-width counterpart of the punctuation
        int peer = 0;
        switch (mChar) {
            case '！':
                peer = 0x21;
                break;

            case '，':
                peer = 0x2C;
                break;

            case '：':
                peer = 0x3A;
                break;

            case '？':
                peer = 0x3F;
                break;

            case '。':
                peer = 0x3002;
                break;

            case '、':
                peer = 0x3001;
                break;

            default:
                break;
        }
        // The values set for 。 and 、 are those same chars, so they are handled by the one-third
        // ratio rather than by a difference.
        if (peer == 0x3002 || peer == 0x3001) {
            return measureChar(mChar) / 3;
        }

        if (peer != 0) {
            return measureChar(mChar) - measureChar((char) peer);
        }
        return 0;
    }

    /**
     * True for ASCII and full-width closing brackets, closing quotes and sentence punctuation, and
     * for the plain space; ':', '、' and '：' are also accepted by isOpeningBracket.
     */
    protected final boolean isClosingPunct(char c) {
        switch (c) {
            case ' ':
            case '!':
            case '%':
            case ')':
            case ',':
            case ':':
            case ';':
            case '?':
            case ']':
            case '}':
            case '\u2018':
            case '\u201d':
            case '\u3001':
            case '\u3002':
            case '\u300b':
            case '\uff01':
            case '\uff09':
            case '\uff0c':
            case '\uff1a':
            case '\uff1b':
            case '\uff1f':
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * True for ASCII and full-width opening brackets and quotes, plus the colons and '、' listed.
     */
    protected final boolean isOpeningBracket(char c) {
        switch (c) {
            case '(':
            case ':':
            case '[':
            case '{':
            case '\u2019':
            case '\u201c':
            case '\u3001':
            case '\u300a':
            case '\uff08':
            case '\uff1a':
                return true;
            default:
                break;
        }
        return false;

    }

    /**
     * Chars strictly between U+4E00 and U+9FBF get the shared ideograph width without a per-char
     * lookup; U+4E00 itself goes through the cache.
     */
    protected int measureChar(char pCharacter) {
        if (pCharacter > 0x4E00 && pCharacter < 0x9FBF) {
            if (ideographWidth < 1) {
                ideographWidth = (int) this.paint.measureText(ResourceUtils.getString(R.string.and_string));
            }
            return ideographWidth;
        }

        // Measures once per char while its entry is 0; widths are stored as bytes and read back
        // with 0xff, so they range 0–255.
        if (charWidthCache[pCharacter] == 0 || this.forceRemeasure) {
            charWidthCache[pCharacter] = (byte) (int) this.paint.measureText("" + pCharacter);
        }

        return 0xff & charWidthCache[pCharacter];
    }

    @Override
    public Paint getPaint() {
        return paint;
    }

    @Override
    public int getWidth() {
        return lineWidth;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    @Override
    public int getLineHeight() {
        // The padding value doubles as the line height.
        return padding;
    }

    /**
     * Removes blank lines according to the blank-line setting: with mode 1 only the
     * first blank line after text is kept, with mode 2 all blank lines are removed.
     * Removed lines are marked with {@link #PUNCT_FILL_D} and -1.
     */
    protected void trimLineStarts(StringBuffer buffer, float[] breakList, int[] outLine, int finalPos) {
        int posi;
        int endpos = buffer.length();
        // Acts as "previous line was blank"; starting true when finalPos is 1 makes a leading
        // blank line removable in mode 1 as well.
        boolean wasClosingPunct = finalPos == 1;
        // Index of the blank line kept in mode 1 since the last line with content, or -1.
        int candidate = -1;
        for (int k = 0; k < outLine.length; k++) {
            // Entries of -1 are removed lines. A line ends at the start of the next live line or
            // at the buffer end, and each live start must be inside the buffer.
            if (outLine[k] != -1) {
                if ((k + 1) < outLine.length && (outLine[k + 1] != -1)) {
                    endpos = outLine[k + 1];
                } else
                    endpos = buffer.length();
                // true when the line has visible content
                boolean doContinue = false;
                // A line starting with U+001E counts as content. Otherwise a line is blank when it
                // holds only spaces, \r, \n, ideographic spaces, tabs and NULs.
                if (buffer.charAt(outLine[k]) == '\u001e') doContinue = true;
                else {
                    for (posi = outLine[k]; posi < endpos; posi++) {
                        char localchar = buffer.charAt(posi);
                        if (localchar != SPACE && localchar != '\r'
                                && localchar != '\n' && localchar != '　' && localchar != '\t' && localchar != 0) {
                            doContinue = true;
                            break;
                        }
                    }
                }
                if (doContinue) {
                    candidate = -1;
                    wasClosingPunct = false;
                    continue;
                } else {
                    // Example in mode 1 with the lines text, blank, blank, text: the first blank
                    // becomes candidate, the second is removed, and the last text line resets
                    // candidate. In mode 0 nothing is removed.
                    if (wasClosingPunct && ReadSettings.getInstance().getBlankLineMode() == 1
                            || ReadSettings.getInstance().getBlankLineMode() == 2) {
                        for (posi = outLine[k]; posi < endpos; posi++) {
                            breakList[posi] = PUNCT_FILL_D;
                        }
                        outLine[k] = -1;
                    } else {
                        candidate = k;
                        wasClosingPunct = true;
                        continue;
                    }
                }
            }
        }
        // With finalPos NO_LIMIT, a blank line kept in mode 1 with no content after it is removed
        // too, so the text ends without trailing blank lines.
        if (ReadSettings.getInstance().getBlankLineMode() == 1) {
            if (candidate != -1 && finalPos == NO_LIMIT) {
                if ((candidate + 1) < outLine.length && (outLine[candidate + 1] != -1)) {
                    endpos = outLine[candidate + 1];
                } else {
                    endpos = buffer.length();
                }
                for (posi = outLine[candidate]; posi < endpos; posi++) {
                    breakList[posi] = PUNCT_FILL_D;
                }
                outLine[candidate] = -1;
            }
        }
    }

    /**
     * Maps full-width ： ！ ， ？ to their ASCII forms; every other char is returned unchanged.
     */
    public static char toHalfWidthPunct(char c) {
        // convert full-width punctuation to half-width; the ideographic comma stays unchanged
        switch (c) {
            case '：':
                c = ':';
                break;
            case '！':
                c = '!';
                break;
            case '，':
                c = ',';
                break;
            case '？':
                c = '?';
                break;
            case '、':
                c = 0x3001;
                break;
            default:
                break;
        }
        return c;
    }

    /**
     * Implemented by subclasses; measureText calls it with the given width and the first-line
     * indent flag.
     */
    @Override
    public abstract float[] measureTextWrapped(
            StringBuffer tmpBuffer,
            int[] indexes,
            int lineWidth,
            boolean firstLineIndented);
}
