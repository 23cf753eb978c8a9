/*
 * Lays out one run of text into lines and returns an x coordinate for each character, filling the
 * caller's lines array with the index where each line starts. measureTextWrapped walks the
 * characters once, advancing a running x. When a character would cross the right margin it picks a
 * break: move a whole Latin word down, hang closing punctuation, end a paragraph at a tab, take a
 * punctuation-aware break from findBreakPoint, or break at spaces. It then justifies the finished
 * line through justifyLine and distributeSpaceWidth. splitTextWidth calls measureText at another
 * text size with the measuring flag set, which makes distributeSpaceWidth a no-op and measureChar
 * use the raw Paint width. Characters that are never drawn get noPosition or PUNCT_FILL_D instead
 * of a real x.
 */
package com.tormelin.bookread.text.textpanel;

import android.graphics.Paint;

import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.commonlib.AppConfig;

/**
 * 分行对齐策略.
 * 行两端对齐.
 */
public class JustifyTextLayout extends BaseTypesetter {
    /**
     * Switches on the begin ajust and begin compress traces in justifyLine; the & false makes it
     * false at class load, so they log only if the field is set at run time.
     */
    public static boolean DEBUG = AppConfig.configLoaded & false;
    /** x given to characters that are not drawn: line ends, paragraph ends and layout tags. */
    private static final float lineBreakX = TextPositions.noPosition;
    private static final float RICE_TEXT_TAG_START_RIGHT_MARGIN = TextPositions.noPosition;
    private static final float RICE_TEXT_TAG_PARAGRAPH_LEFT_MARGIN = TextPositions.noPosition;
    /** 测量阶段，字距不用平均 */
    private boolean measuring = false;

    public JustifyTextLayout(Paint paint, int offset, int padding) {
        super(paint, offset, padding);
    }

    /**
     * 这里的实现是用于计算原始的TEXT , 将字大号变小号需要使用的方法.
     */
    @Override
    public Object[] splitTextWidth(StringBuffer text, int[] lines, float charSize) {
        // Slot 0 holds the per-character x array and slot 1 the text that was measured: the
        // normalized text, unless normalizeText threw.
        Object[] result = new Object[2];

        // Set before measuring so that distributeSpaceWidth skips justification and measureChar
        // measures through Paint at the temporary size.
        this.measuring = true;
        float oldSize = paint.getTextSize();
        // The paint is shared with normal layout, so its size is swapped only for this call and
        // put back below.
        paint.setTextSize(charSize);
        try {
            text = normalizeText(text);
            result[0] = measureText(text, lines, 1);
        } catch (Exception e) {
            Logger.error(e);
            // On any exception the result is an all-zero array, one slot per character, so callers
            // still get an array matching the text length.
            result[0] = new float[text.length()];
        }

        // Restored after the try/catch, so a caught Exception does not leave the paint at charSize
        // or measuring set.
        paint.setTextSize(oldSize);
        this.measuring = false;

        result[1] = text;
        return result;
    }

    /**
     * 检查排版。
     * @return 返回每个字的x坐标
     */
    @Override
    public float[] measureTextWrapped(StringBuffer text, int lines[], final int lineNum, boolean doIndent) {
        // Null or empty text gives an empty array and leaves lines untouched.
        if (text == null || text.length() == 0) {
            return new float[0];
        }

        int indent = countLeadingSpaces(text); // end pos of last indent
        int linesIndent = doIndent ? getNewlineMode() : 0; // indent count for multiline indent
        float lineX = TextMargins.leadingMargin;
        // When countLeadingSpaces returns 0 and doIndent is set, the first line starts
        // getNewlineMode() full-width spaces (each plus padding) in from the leading margin; text
        // with its own leading spaces is indented in the loop instead.
        if (indent == 0 && linesIndent != 0) {
            lineX += (measureChar('　') + padding) * linesIndent;
        }

        int maxLen = text.length();
        // lines[k] receives the index of the first character of line k; if the text needs more
        // lines than lines holds, the method logs and returns null.
        float[] xs = new float[maxLen > 0 ? maxLen : 1];
        xs[0] = lineX;
        lines[0] = 0;

        int currentLine = 0; // current line number
        int currentWord = 1; // current word flag
        int lineChars = 0; // 当前行已排的字数

        int i = 0;
        while (i < maxLen) {
            char c = text.charAt(i);

            // \r takes no width and does not move lineX.
            if (c == '\r') {
                xs[i] = lineBreakX;
                i++;
                continue;
            } else if (c == '\u001e') {
                // 运编使用 特殊tag以及段落标识.
                xs[i] = RICE_TEXT_TAG_START_RIGHT_MARGIN;
                lines[++currentLine] = i;

                int j = i;
                // 段落每行向右缩进
                while (++j < maxLen && text.charAt(j) != '\u0017') {
                    xs[j] = RICE_TEXT_TAG_PARAGRAPH_LEFT_MARGIN;
                }
                if (j + 1 < maxLen) {
                    xs[j] = RICE_TEXT_TAG_START_RIGHT_MARGIN;
                    i = j + 1;
                } else {
                    i = j;
                }
                continue;
            }

            switch (c) {
                // A newline ends layout for this call: characters after it keep the array's
                // default 0, and lines holds only the lines reached so far.
                case 0xa:
                    xs[i] = lineBreakX; // 行尾标记
                    if (ReadSettings.getInstance().getAlignMode() != 0) {
                        // text布局,每行两边对齐时的行多余空白平均分配功能.
                        trimLineStarts(text, xs, lines, lineNum);
                    }
                    return xs;
                // A tab is marked as a paragraph end but still falls through and is measured like
                // other characters; it forces a new line only once it overflows.
                case '\t':
                    xs[i] = lineBreakX; // 标识段落末尾
                    break;
            }

            // 判断当前字是不是单词内字符，去掉部分符号
            if (currentWord != 0) {
                if (!isLatinAlnum(c)) {
                    currentWord = 0;
                }
            }

            // deviation is the room left at the right margin after this character, and a negative
            // value means overflow. Example: lineWidth 300, rightMargin 10, lineX 280 and cw 16
            // give -6.
            int cw = measureChar(c);
            float deviation = lineWidth - TextMargins.rightMargin - lineX - cw;
            // 行尾标点悬挂
            if (deviation < 0 && Math.abs(deviation) <= cw
                    && canHangPunctuation(text, deviation, lines, xs, currentLine, i)) {
                // Hanging applies only to closing punctuation that overflows by at most its own
                // width, and only when the line's spaces could absorb the overflow. The character
                // is then pinned flush to the right margin and lineX set to the margin, so the
                // next character breaks the line.
                xs[i] = lineWidth - TextMargins.rightMargin - cw;
                lineX = lineWidth - TextMargins.rightMargin;
                i++;
                continue;
            }

            // The character does not fit. Breaks are tried in order: move a Latin word down, end
            // the paragraph at a tab, break at punctuation, then break at spaces.
            if (deviation <= 0) {
                // 解决单词拼写分居两行的问题
                int nextWord = (currentWord == 0 && i != 0
                        && (isWordChar(text, i) && isWordChar(text, i - 1)
                        || isSentencePunct(text, i))) ? 1 : 0;
                // Set only when the line already holds a non-Latin character and the overflow
                // lands inside a Latin word or on '.' or ','. Example: the line ends in 'hello'
                // and '.' overflows; x walks back to the 'h', and 'hello.' starts the next line.
                if (nextWord != 0) {
                    int x = i - 1;
                    while (x > lines[currentLine]) {
                        if (isWordChar(text, x - 1)) {
                            x--;
                        } else {
                            break;
                        }
                    }
                    // If the word reaches back to the line start, moving it would leave the line
                    // empty, so the break stays at i and the word is split.
                    if (x > lines[currentLine]) {
                        i = x;
                    }
                    justifyLine(text, i - 1, lines, currentLine, xs);
                    xs[i] = TextMargins.leadingMargin;
                    lineX = xs[i];
                    currentLine++;
                    if (currentLine >= lines.length) {
                        Logger.error("Out of range line: " + currentLine);
                        return null;
                    }
                    currentWord = 1;
                    lines[currentLine] = i;
                    lineChars = 0;
                    continue;
                }

                // An overflowing tab ends the paragraph: layout resumes at the next character on a
                // new line, or the loop ends if the tab was last.
                if (c == '\t') { // 段落结束
                    i++;
                    lineX = TextMargins.leadingMargin;
                    if (i < maxLen) {
                        xs[i] = lineX;
                        currentLine++;
                        if (c != '\0') {
                            lines[currentLine] = i;
                        }
                    }
                    currentWord = 1;
                    lineChars = 0;
                    continue;
                }

                // 未找到行首标点，则转向查找行中出现的标点

                int p = findBreakPoint(text, deviation, lines, xs, currentLine,
                        i);
                // p is the last index to keep on this line, or -1 when findBreakPoint found no
                // punctuation-aware break.
                int t = 0;// 是否在标点处换行

                // 执行换行，首先找一个突破点
                if (p != -1) {
                    i = p + 1;
                    t = 1;
                } else {
                    // 保证行尾饱满，右端对齐 每个字间隔由width调整
                    for (int j = lines[currentLine], rx = 0; j < i; j++) {
                        // With no break point, the characters already on the line are spread so
                        // the line ends at the right margin. Each moves by its position in the
                        // line times (free width + padding) / (lineChars - 1). Example: 5
                        // characters, 8 px free and padding 2 give 2.5 px per step, so the fifth
                        // moves 10 px.
                        if (text.charAt(j) != '\t') {
                            int gaps = lineChars - 1;
                            if (gaps != 0) {
                                xs[j] += (lineWidth - TextMargins.rightMargin - lineX + padding) / gaps * rx;
                            }
                        }
                        rx++;
                    }
                }

                // 在空格处结束当前行
                if (t == 0) {
                    // When the overflowing character is a space, the whole run of spaces is
                    // consumed and justifyLine trims it from the line end. The next line starts at
                    // the first non-space, or at the last space if the text ends in spaces.
                    if (text.charAt(i) == ' ') {
                        int j = i;
                        do {
                            j++;
                        } while (j < text.length() && text.charAt(j) == ' ');
                        justifyLine(text, j - 1, lines, currentLine, xs);
                        if (j < text.length())
                            i = j;
                        else
                            i = j - 1;
                        xs[i] = TextMargins.leadingMargin;
                        lineX = TextMargins.leadingMargin;
                        currentLine++;
                        if (currentLine >= lines.length) {
                            Logger.error("Out of range line: " + currentLine);
                            return null;
                        }
                        currentWord = 1; // it's not a inner word
                        lines[currentLine] = i;
                        lineChars = 0;
                        continue;
                    } else if (text.charAt(i) != ' ' && i - 1 >= 0 && text.charAt(i - 1) == ' ') {
                        // A non-space right after a space is a clean word start, so the line is
                        // justified through that space and the new line starts at i.
                        int j = i - 1;
                        justifyLine(text, j, lines, currentLine, xs);
                        xs[i] = TextMargins.leadingMargin;
                        lineX = TextMargins.leadingMargin;
                        currentLine++;
                        if (currentLine >= lines.length) {
                            Logger.error("Out of range line: " + currentLine);
                            return null;
                        }
                        currentWord = 1; // it's not a inner word
                        lines[currentLine] = i;
                        lineChars = 0;
                        continue;
                    }
                }

                if (i < maxLen) {

                    char c2 = text.charAt(i);
                    // 在标点处换行时多余的换行符需要忽略，否则会产生一个空行
                    if (p == -1 || c2 != '\n' && c2 != '\t' && c2 != '\r' && c2 != '\0'
                            && c2 != '\u001e') {
                        // Otherwise lines[currentLine] keeps its start and the control character
                        // is handled on the next pass.
                        currentLine++;
                        if (currentLine >= lines.length) {
                            Logger.error("Out of range line: " + currentLine);
                            return null;
                        }
                        lines[currentLine] = i;
                    }
                } else {
                    break;
                }

                // Spaces at the start of the new line get PUNCT_FILL_D, and the line start moves
                // past them.
                i = skipSpaces(i, text, lines, currentLine, xs);
                if (i >= maxLen) {
                    break;
                }

                // 下一行也是从行首开始
                xs[i] = TextMargins.leadingMargin;
                lineX = TextMargins.leadingMargin;
                currentWord = 1;
                lineChars = 0;
            } else {
                // 每个字是平均分布，加上原有的间隔
                lineChars++;
                // No padding is added between two adjacent isLatinAlnum characters, so letters
                // inside a word stay together; findBreakPoint later counts these gaps narrower
                // than padding.
                if (isLatinAlnum(text.charAt(i)) && i + 1 < maxLen && isLatinAlnum(text.charAt(i + 1))) {
                    lineX += cw;
                } else {
                    lineX += (cw + padding);
                }
                i++;

                if (i < xs.length) {
                    // Applies only at the very start of the text. Each leading space sits 0.1 px
                    // further right, nearly stacked, and the first character after them is placed
                    // linesIndent full-width spaces in. Example: two leading spaces and
                    // linesIndent 2 put index 1 at margin + 0.1 and index 2 at margin + 2 ×
                    // (full-width width + padding).
                    if (linesIndent != 0 && i <= indent) {
                        if (i < indent) {
                            lineX = (float) (TextMargins.leadingMargin + 0.1 * i);
                        } else {
                            lineX = TextMargins.leadingMargin + (measureChar('　') + padding)
                                    * linesIndent;
                        }
                    }
                    xs[i] = lineX;
                }
            }

        }

        // Reached when the text has no newline; trimLineStarts runs under the same align-mode
        // condition as in the newline case.
        if (ReadSettings.getInstance().getAlignMode() != 0) {
            trimLineStarts(text, xs, lines, lineNum);
        }

        return xs;
    }

    /**
     * True only for an apostrophe with isLatinAlnum characters on both sides, as in don't; an
     * apostrophe at either end of the text gives false.
     */
    private boolean isInnerQuote(StringBuffer cs, int k){
        int size = cs.length() ;
        if(k >= size && k <0 ) {
            return false ;
        }
        if(cs.charAt(k)!='\''){
            return false;
        }
        return (k > 0 &&  k < size - 1) && isLatinAlnum(cs.charAt(k-1)) && isLatinAlnum(cs.charAt(k+1))?true:false ;
    }

    /**
     * 去除行末空格
     */
    private int skipSpaces(int i, StringBuffer text, int[] lines,
                           int currentLine, float[] xs) {
        // Marks each space from i onward with PUNCT_FILL_D so it is not drawn, then records the
        // first non-space, or the text end, as the start of currentLine and returns that index.
        try {
            while (i < text.length() && text.charAt(i) == ' ') {
                xs[i] = PUNCT_FILL_D;
                i++;
            }
            lines[currentLine] = i;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * 通过调整字之间的空白的宽度来实现行首行尾对齐，仅当行尾有空时执行
     */
    private void justifyLine(StringBuffer text, int i, int[] lines,
                             int currentLine, float[] xs) {
        // i is the last index belonging to the line; a negative i means there is nothing to
        // justify.
        if (i < 0) {
            return;
        }
        if (DEBUG)
            Logger.error("begin ajust");
        int lastJustify = i;
        int lastline = lastJustify; // 去除行末空格
        // Walks back over trailing spaces to the last visible character, stopping at index 0.
        while (text.charAt(lastline) == ' ') {
            lastline--;
            if (lastline <= 0) {
                break;
            }
        }
        int line = lines[currentLine];
        // lineStart is the x of that last visible character, so lBuffer is the gap between its
        // right edge and the margin.
        float lineStart = xs[lastline];
        float lastCharWidth = measureChar(text.charAt(lastline));
        // 行尾剩余空白
        float lBuffer = lineWidth - TextMargins.rightMargin - lastCharWidth - lineStart;
        // Only a positive gap is spread; a line already at or past the margin keeps its positions.
        if (lBuffer > 0) {
            distributeSpaceWidth(text, xs, lastline, line, lBuffer);
        }

        // 去除行末空格
        if (lastline < lastJustify) {
            if (DEBUG)
                Logger.error("begin compress");
            // Trailing spaces after the last visible character get PUNCT_FILL_D, so they take no
            // place.
            int k = lastline + 1;
            while (k <= lastJustify) {
                xs[k] = PUNCT_FILL_D;
                k++;
            }
        }
    }

    /**
     * @param lastline  最后一个标记不用压缩的字符
     */
    private boolean distributeSpaceWidth(StringBuffer text, float[] xs,
                                         int lastline, int line, float lBuffer) {
        // During measuring, every line counts as justified and nothing moves.
        if (this.measuring)
            return true;

        // The first pass counts spaces from the line start through lastline; with none, nothing
        // can absorb the width and false is returned.
        int i = line;
        int cwsl = 0;
        while (i <= lastline) {
            if (text.charAt(i) == ' ')
                cwsl++;
            i++;
        }
        if (cwsl <= 0) {
            return false;
        }
        int x = 0;
        i = line;
        // Each character moves by the share times the number of spaces up to and including it,
        // truncated to int. Example: lBuffer 10 over 3 spaces gives 3.33 each, so characters after
        // the first, second and third space move 3, 6 and 10 px. A negative lBuffer from
        // canHangPunctuation pulls them left the same way.
        float lspace = lBuffer / cwsl;
        while (i <= lastline) {
            if (text.charAt(i) == ' ') {
                x++;
                xs[i] += (int) (x * lspace);
            } else {
                xs[i] += (int) (x * lspace);
            }
            i++;
        }

        return true;
    }

    /**
     * Succeeds only for closing punctuation whose negative deviation can be taken out of the
     * spaces from line start to i. On success those positions are already shifted.
     */
    private boolean canHangPunctuation(StringBuffer text, float deviation, int[] lines, float[] xs, int currentLine, int i) {
        char ch = text.charAt(i);
        if (!isClosingPunct(ch))
            return false;

        if (distributeSpaceWidth(text, xs, i, lines[currentLine], deviation)) {
            return true;
        }
        return false;
    }

    /**
     * 自适应行位置 deviation 换行量 i 换行开始位置
     */
    private int findBreakPoint(StringBuffer text, float deviation, int[] lines, float[] xs, int currentLine, int i) {
        //原文确保第一个字符不需要调整
        int head = i - 1, end = i;

        // A punctuation break is tried only when the overflowing character is closing punctuation
        // or the one before it is an opening bracket.
        boolean ending = isClosingPunct(text.charAt(i));
        boolean head1 = isOpeningBracket(text.charAt(head));

        if (!ending && !head1) {
            return -1;
        }
        // l caps both searches at 3 characters from i.
        final int l = 3;
        //反向查找标点符号前面的单词结尾
        while (true) {
            // The backward search ends head on the last character of a word, at most 3 back from
            // i-1 and after the line start, or sets it to -1. Breaking after head moves the
            // punctuation to the next line.
            if (head <= lines[currentLine] || (i - 1) - head > l) {
                head = -1;
                break;
            }

            if (isWordChar(text, head)
                    && ((head + 1) == text.length() || !isWordChar(text, head + 1))
                    )
                break;

            head--;
        }

        //正向查找标点符号
        while (true) {
            // The forward search advances end over opening brackets and over characters followed
            // by closing punctuation, so the line can end at end without stranding either. Past
            // i+3 or the text end it gives up with -1.
            if (end > i + l || end >= text.length()) {
                end = -1;
                break;
            }
            if (isOpeningBracket(text.charAt(end))
                    || ((end + 1) != text.length() && isClosingPunct(text.charAt(end + 1)))
                    )
                end++;
            else
                break;
        }

        // head is below i and end is at least i unless they are -1, so they are equal only when
        // both searches failed.
        if (head == end) {
            // end occurs in head
            Logger.debug("process invalid head or end fail ... ");
            return -1;

        } else {
            //正向查找有偏移量的字符
            float extra = 0;
            int rx = 0;
            final float PUNC_SPACE = 0.01f;
            int punc = 0;
            if (end != -1) {
                // Over the line through end, rx counts gaps narrower than padding and extra totals
                // getPunctuationSqueeze, with punc counting the characters that have one. When end
                // lies past i, the width plus padding of the character at end is added to the
                // overflow.
                for (int j = lines[currentLine]; j <= end; j++) {
                    if (j + 1 <= end) {
                        float offset = xs[j + 1] - xs[j];
                        if (offset < padding) {
                            rx++;
                        }
                    }

                    char c = text.charAt(j);
                    float offset = getPunctuationSqueeze(c);
                    if (offset != 0.0f) {
                        punc++;
                        extra += offset;
                    }

                    if (end > i && j == end) {
                        deviation -= (measureChar(text.charAt(end)) + padding);
                    }
                }
            }

            //偏移余量
            float offset = -deviation;
            int state = 0;
            // There are three ways to fit. State 1 squeezes punctuation alone, and state 2 also
            // shrinks each padded gap toward 1 px. State 3 drops end and breaks after head,
            // stretching the shorter line.
            if (extra >= offset) {
                state = 1;
                Logger.debug("state = 1;");
            } else if (end != -1 && padding > 1) {
                // ww counts only the padded gaps between the line start and end, each able to give
                // padding - 1 px.
                float ww = extra + (padding - 1) * (end - lines[currentLine] - 1 - rx);
                if (ww > offset) {
                    state = 2;
                    Logger.debug("state = 2;");
                }
            }

            if (state == 0 && head != -1) {
                state = 3;
                Logger.debug("state = 3;");
            } else if (state == 0) {
                Logger.debug("process invalid head or end fail 2 ... ");
                return -1;
            }

            //字和字间的空隙
            float space = 0;

            // The backward search guarantees head > line start, so the divisor is at least 1; the
            // free width after head is spread evenly over the gaps.
            if (state == 3) {
                space = (lineWidth - xs[head + 1] - TextMargins.rightMargin)
                        / (head - lines[currentLine]);

            } else {
                // In states 1 and 2 the line is kept through end, so end becomes the returned
                // break.
                xs[lines[currentLine]] += PUNC_SPACE;
                head = end;
            }

            // st is the shift built up from earlier characters, so each character moves left by
            // the squeeze of those before it. Example in state 1: an overflow of 6 and two marks
            // with squeeze 5 each give extra 10; each share is cut by (10 - 6) / 2 to 3, together
            // exactly 6 px.
            float st = 0;
            int ws = countLeadingSpaces(text);
            for (int i1 = lines[currentLine]; i1 <= head; i1++) {
                if (state == 3) {
                    //两端对齐
                    xs[i1] = (xs[i1] + (i1 - lines[currentLine])
                            * space);
                } else {
                    // In state 2, characters inside the leading spaces counted by
                    // countLeadingSpaces are skipped and keep their place.
                    if (state == 2 && i1+1<=head && i1+1< ws)
                        continue;

                    // Characters within 1 px of the leading margin are not moved.
                    if (xs[i1] > TextMargins.leadingMargin + 1) {
                        xs[i1] -= st;
                    }
                    //反推计算当前字符位置
                    float offset2 = getPunctuationSqueeze(text.charAt(i1));

                    if (state == 2) {
                        st += (offset - extra) / (head - lines[currentLine] - rx);
                    }
                    if (offset2 != 0) {
                        offset2 -= (extra - offset)
                                / (punc == 0 ? 1 : punc);
                    }
                    st += offset2;
                }
            }
        }

        // Returns the last index to keep on the line; the caller resumes at head + 1.
        return head;
    }

    /**
     * 判断字符是否属于 多不可换行 的规则中
     *
     * @return 如果该字符不可作为分行位置 返回true
     */
    private final boolean isWordChar(StringBuffer text, int i) {
        // Out-of-range indices count as breakable, so callers can probe i - 1 and i + 1 freely.
        if(i<0 || i>=text.length())
            return false;

        final char c = text.charAt(i);
        if(isLatinAlnum(c)){
            return true;
        }

        //过滤掉可能是上标的（行内）单引号
        if(isInnerQuote(text,i)){
            return true;
        }

        //对成对的字符，在前面的奇数个部分，就是word char
        if(c=='\''||c=='"'){
            // A straight quote counts as part of a word when an odd number of the same quote
            // precede it (apostrophes inside words excluded), or when a Latin character follows
            // it. The count scans back to the start of the text on every call.
            int count = 0 ;
            int k = i - 1;
            while(k >=0){
                char c2 = text.charAt(k);
                if(c2==c){
                    if(c2=='\''){
                        if(!isInnerQuote(text,k)){
                            count++;
                        }
                    }else{
                        count++;
                    }
                }
                k--;
            }

            if(count%2==1){
                return true;
            }

            if(i+1<text.length() && isLatinAlnum(text.charAt(i+1))){
                return true;
            }
        }
        return false;
    }

    /**
     * Only '.' and ',' count, so such a mark overflowing the line takes the word before it along.
     */
    private boolean isSentencePunct(StringBuffer text, int i){
        char c = text.charAt(i);
        return (c=='.'?true:(c==','?true:false));
    }

    /**
     * While measuring, the width comes straight from Paint at the size set by splitTextWidth,
     * truncated to int; otherwise the base class supplies it.
     */
    @Override
    protected final int measureChar(char ch){
        if(measuring) return (int)paint.measureText(""+ch) ;
        else return super.measureChar(ch);
    }

    /**
     * True for any char from '0' to 'z': digits, both letter cases, and the ASCII signs between
     * them such as ':', '@', '[' and '_'.
     */
    private final boolean isLatinAlnum(char ch){
        return ch>='0'&&ch<='z' ;
    }
}
