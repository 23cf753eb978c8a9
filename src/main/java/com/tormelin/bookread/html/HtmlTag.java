/*
 * Represents one piece of scanned HTML, built from a character slice with a type code. It keeps
 * the raw text, a plain-text replacement, a preformatted flag and a map of attributes.
 * Line-breaking tags map to newline, tab or rule strings. Text is decoded for entities and has its
 * whitespace collapsed unless told to keep it. Attributes are parsed from the text between the
 * first '<' and '>' for the tag, attributed and special types, and read back by lower-cased name.
 */
package com.tormelin.bookread.html;

import android.text.Html;

import com.tormelin.bookread.cache.Logger;

import java.util.HashMap;
import java.util.Map;

public class HtmlTag {
    public static final char UNIT_SEPARATOR = ((char) 23);
    public static final char RECORD_SEPARATOR = ((char) 30);
    // 文本类型
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_BREAK = 1;
    // 非特殊标签类型
    public static final int TYPE_TAG = 2;
    public static final int TYPE_RULE = 3;
    public static final int TYPE_SECTION = 4;
    public static final int TYPE_ITEM = 5;
    public static final int TYPE_CELL = 6;
    // 带有属性的标签类型
    public static final int TYPE_ATTRIBUTED = 7;
    public static final int TYPE_SPECIAL = 8;
    // HTML小标题开始标签
    public static final String HEADING1_OPEN = "<h1";
    public static final String HEADING2_OPEN = "<h2";
    public static final String HEADING3_OPEN = "<h3";
    public static final String HEADING4_OPEN = "<h4";
    public static final String HEADING5_OPEN = "<h5";
    public static final String HEADING6_OPEN = "<h6";
    /**
     * Each tag keeps its own attributes, so getAttribute returns only values parsed from this tag.
     */
    private final Map<String, String> attributes = new HashMap<String, String>();
    // 引号
    private static final String QUOTES[] = {
            "'", "\""
    };
    // 回车换行
    private static final char[] BR_TAG = "<br".toCharArray();
    // 段落换行
    private static final char[] P_TAG = "<p".toCharArray();
    // 列表项换行
    private static final char[] LI_TAG = "<li".toCharArray();
    // 保持原始格式
    private static final char[] PRE_TAG = "<pre".toCharArray();
    // 分隔符
    private static final char[] HR_TAG = "<hr".toCharArray();
    // 标题1
    private static final char[] H1_TAG = "<h1".toCharArray();
    // 标题2
    private static final char[] H2_TAG = "<h2".toCharArray();
    // 标题3
    private static final char[] H3_TAG = "<h3".toCharArray();
    // 标题4
    private static final char[] H4_TAG = "<h4".toCharArray();
    // 标题5
    private static final char[] H5_TAG = "<h5".toCharArray();
    // 标题6
    private static final char[] H6_TAG = "<h6".toCharArray();
    // 分割标签
    private static final char[] DIV_TAG = "<div".toCharArray();
    // 单元格尾
    private static final char[] TD_END_TAG = "</td>".toCharArray();
    // 行尾
    private static final char[] TR_END_TAG = "</tr>".toCharArray();
    private String rawText;
    private String replacement = null;
    private int length = 0;
    private boolean preformatted = false;
    private int type;

    /**
     * Copies data[head..tail) into rawText, so later changes to the array do not affect the tag.
     * For example, head 3 and tail 8 give a length of 5.
     */
    public HtmlTag(int type, char[] data, int head, int tail, boolean keepWhitespace) {
        this.type = type;
        length = tail - head;
        rawText = new String(data, head, length);
        determineReplacement(keepWhitespace);
        parseAttributes();
    }

    public int getLength() {
        return length;
    }

    public boolean isPreformatted() {
        return preformatted;
    }

    public int getType() {
        return type;
    }

    /**
     * Only the tag, attributed and special types get attributes; the rest keep an empty map.
     */
    private void parseAttributes() {
        if (type == TYPE_TAG || type == TYPE_ATTRIBUTED || type == TYPE_SPECIAL) {
            String tmp = extractTagName(rawText);
            // Splits on single spaces, so each space-separated piece is parsed on its own. For "<a
            // href='x'>" the pieces are "a" and "href='x'"; the latter gives name "href" and,
            // after unquoting, value "x".
            String[] pairs = tmp.split(" ");
            if (pairs != null && pairs.length > 0)
                for (String pair : pairs) {
                    pair = pair.trim();
                    int offset = pair.indexOf("=");
                    // offset > 1 requires a name of at least two characters before '=', so a piece
                    // like "a=b" is skipped.
                    if (offset > 1) {
                        String name = pair.substring(0, offset).toLowerCase();
                        String value = pair.substring(offset + 1);
                        if (QUOTES != null && QUOTES.length > 0) {
                            int i = 0;
                            // i counts how many quote kinds the value does not end with. It
                            // reaches QUOTES.length only when the value ends in neither quote.
                            // A trailing '/' on such a value is then dropped, so in ' href=x/'
                            // the value becomes "x".
                            for (int l = 0; l < QUOTES.length; l++) {
                                if (!value.endsWith(QUOTES[l])) {
                                    i++;
                                }
                            }
                            if (i == QUOTES.length && value.endsWith("/")) {
                                value = value.substring(0, value.length() - 1);
                            }
                        }
                        value = unquote(value);
                        attributes.put(name, value);
                        // A prefixed name is also stored under its local part, so "xlink:href" can
                        // be read as either "xlink:href" or "href".
                        if (name.contains(":")) {
                            name = name.substring(name.indexOf(":") + 1);
                            if (!"".equalsIgnoreCase(name.trim())) {
                                attributes.put(name, value);
                            }
                        }
                    }
                }
        }
    }

    public String getAttribute(String name) {
        // Stored names are lower-cased, so lookup is case-insensitive.
        return attributes.get(name.toLowerCase());
    }

    /**
     * 将换行类标签映射为对应的格式字符串，文本则解码实体并按需去除换行、制表符和多余空格
     */
    private void determineReplacement(boolean keepWhitespace) {
        // Only the tag and text types get a replacement; every other type leaves it null, which
        // getReplacement turns into "".
        if (type == TYPE_TAG) {
            char[] data = rawText.toCharArray();
            // matchesTagName needs a non-letter after the name, so "<br/>" and "<p class=x>"
            // match, while "<pre>" does not match "<p" and falls through to the pre check. Closing
            // tags such as "</p>" never match because their second character is '/'.
            if (matchesTagName(BR_TAG, data) || matchesTagName(P_TAG, data) || matchesTagName(H1_TAG, data)
                    || matchesTagName(H2_TAG, data) || matchesTagName(H3_TAG, data) || matchesTagName(H4_TAG, data)
                    || matchesTagName(H5_TAG, data) || matchesTagName(H6_TAG, data)) {
                replacement = "\n";
            } else if (matchesTagName(LI_TAG, data)) {
                replacement = "\n";
            } else if (matchesTagName(PRE_TAG, data)) {
                // A pre tag only sets the flag and produces no replacement text.
                preformatted = true;
            } else if (matchesTagName(HR_TAG, data)) {
                replacement = "\n----------\n";
            } else if (startsWithPrefix(TD_END_TAG, data)) {
                replacement = "\t";
            } else if (startsWithPrefix(TR_END_TAG, data)) {
                replacement = "\n";
            }
        } else if (type == TYPE_TEXT) {
            replacement = decodeText(rawText, keepWhitespace);
        }
    }

    public String getReplacement() {
        return replacement == null ? "" : replacement;
    }

    private String decodeText(String text, boolean keepWhitespace) {
        char[] data = text.toCharArray();
        StringBuffer buff = new StringBuffer(data.length);
        char c, n;
        // 只有当存在多个空格时才应该去除一个
        boolean spaceEncountered = false;
        for (int i = 0; i < data.length; i++) {
            c = data[i];
            n = i + 1 < data.length ? data[i + 1] : 0;
            switch (c) {
                case ' ':
                    if (keepWhitespace || !spaceEncountered)
                        buff.append(' ');
                    spaceEncountered = true;
                    break;
                case '\r':
                    // A CR LF pair becomes a single newline, or nothing without keepWhitespace. A
                    // lone CR falls through to the newline case.
                    if (n == '\n') {
                        if (keepWhitespace) {
                            buff.append('\n');
                        }
                        i++;
                        break;
                    }
                case '\n':
                    if (keepWhitespace)
                        buff.append('\n');
                    break;
                case '\t':
                    if (keepWhitespace)
                        buff.append('\t');
                    break;
                case '&':
                    spaceEncountered = false;
                    // Looks for the ';' within 10 characters of the '&'. l is the entity length
                    // including both ends, so "&amp;" gives 5. If no ';' is found, a bare '&' is
                    // emitted.
                    int l = indexOfEntityEnd(data, i, ';', 10);
                    if (l == -1) {
                        buff.append('&');
                        break;
                    }
                    String entity = new String(data, i, l);
                    // Html.fromHtml decodes the named or numeric entity. Advancing by l - 1 leaves
                    // i on the ';', which the loop increment skips.
                    entity = Html.fromHtml(entity).toString();
                    if (entity != null) {
                        buff.append(entity);
                        i += l - 1;
                    } else {
                        if (n == '#') {
                            // Takes the digits between "&#" and ";". For "&#65;", l is 5, so this
                            // reads 2 characters starting at i+2, giving "65".
                            String num = new String(data, i + 2, l - 3);
                            try {
                                l = Integer.parseInt(num);
                                // Only code points 1 to 65535 fit in one char. Anything else, or
                                // digits that fail to parse, is emitted as a literal "&#".
                                if (l > 0 && l < 65536) {
                                    buff.append((char) l);
                                    // For "&#65;" the number has 2 digits, so i moves 4 places to
                                    // the ';', and the loop increment steps past it.
                                    i += num.length() + 2;
                                    break;
                                }
                            } catch (Exception ex) {
                                Logger.error(ex);
                            }
                            buff.append("&#");
                            i++;
                        } else {
                            buff.append('&');
                        }
                    }
                    break;
                default:
                    spaceEncountered = false;
                    buff.append(c);
                    break;
            }
        }
        return buff.toString();
    }

    /**
     * Returns the span length from start through the end character, or -1 if it is absent within l
     * characters. For "x&lt;y" from start 1, the limit is min(11, 6) = 6, ';' sits at 4, and the
     * result is 4.
     */
    private int indexOfEntityEnd(char[] data, int start, char end, int l) {
        int limit = start + l;
        if (limit > data.length)
            limit = data.length;
        for (int i = start; i < limit; i++) {
            if (data[i] == end) {
                return i - start + 1;
            }
        }
        return -1;
    }

    /**
     * Only data is lower-cased, so tagName must already be lower case. Data no longer than the tag
     * name never matches, so a bare "<p" is rejected.
     */
    private boolean matchesTagName(char[] tagName, char[] data) {
        if (tagName.length >= data.length)
            return false;
        for (int i = 0; i < tagName.length; i++) {
            if (Character.toLowerCase(data[i]) != tagName[i])
                return false;
        }
        // Make sure that aren't just a prefix of this tag. For example, "<h" is
        // a
        // prefix of <h1>, <h2>, etc. If data = "<html>" then data[2] will
        // be a lower case letter, so we'll end up returning false.
        if (data.length > tagName.length)
            return Character.toLowerCase(data[tagName.length]) < 'a'
                    || Character.toLowerCase(data[tagName.length]) > 'z';
        return true;
    }

    /**
     * Unlike matchesTagName, data equal in length to the prefix matches, and no check is made
     * after the prefix.
     */
    private boolean startsWithPrefix(char[] tagName, char[] data) {
        if (tagName.length > data.length)
            return false;
        for (int i = 0; i < tagName.length; i++) {
            if (Character.toLowerCase(data[i]) != tagName[i])
                return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Returns the exact source slice, including the angle brackets for tags.
        return rawText;
    }

    private String unquote(String s) {
        return stripQuotes(s, null);
    }

    /**
     * With no quote string given, single quotes are stripped first and double quotes second, so
     * "'\"x\"'" becomes x.
     */
    private String stripQuotes(String toStrip, String quoteString) {
        String result = toStrip;
        if (isEmptyValue(quoteString)) {
            if (QUOTES != null && QUOTES.length > 0) {
                for (String start : QUOTES) {
                    result = stripWrapper(result, start);
                }
            }
        } else {
            result = stripWrapper(result, quoteString);
        }
        return result;
    }

    private String stripWrapper(String toStrip, String wrapper) {
        if (!isEmptyValue(toStrip) && toStrip.startsWith(wrapper) && toStrip.endsWith(wrapper)) {
            // A lone quote character both starts and ends with the wrapper, but a length of 1 is
            // left unchanged.
            if (toStrip.length() > 1) {
                toStrip = toStrip.substring(1, toStrip.length() - 1);
            }
        }
        return toStrip;
    }

    private boolean isEmptyValue(String toStrip) {
        // A String length is never negative, so only null counts as empty here, and "" is treated
        // as a present value.
        return toStrip == null || toStrip.length() < 0;
    }

    /**
     * If the passed in argument contains the tag start marker
     * <code>/&lt;/</code> followed by the tag end marker <code>/&gt;/</code>,
     * the returned string will contain just the text between the first two markers.
     * Otherwise, the return value will just be whatever was sent in.
     */
    private String extractTagName(String tagName) {
        if (!isEmptyValue(tagName)) {
            int startLength = "<".length();
            int start = tagName.indexOf("<");
            int end = tagName.indexOf(">");
            // end > start requires the first '>' to follow the first '<'; otherwise the input is
            // returned as is.
            if (start >= 0 && end > 0 && end > start) {
                String tmp = tagName.substring(start + startLength, end);
                if (tmp != null) {
                    tagName = tmp;
                }
            }
        }
        return tagName;
    }

}
