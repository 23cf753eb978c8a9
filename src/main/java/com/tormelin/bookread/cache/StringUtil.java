/*
 * String helpers used across the cache package: size formatting, null-tolerant emptiness checks
 * and parsing, and small search, trim and join routines. Both size formatters divide by 1024 per
 * unit and truncate rather than round.
 */
package com.tormelin.bookread.cache;

import java.util.List;

public class StringUtil {
    /**
     * 根据大小格式化文件，后面自动加单位，结果取整
     */
    public static String formatSize(long value, int decimals) {
        // Moves to the next unit only once the value reaches 2048 of the current one, using
        // integer division. 2047 gives "2047B" and 2048 gives "2KB". 3000000 gives 2929 KB, which
        // is still at least 2048, so the result is "2MB".
        long size = value;
        if (size < 1024 * 2) {
            return (size + "B");
        }
        size = size / 1024;
        if (size < 1024 * 2) {
            return (size + "KB");
        }
        size = size / 1024;
        if (size < 1024 * 2) {
            return (size + "MB");
        } else {
            size = size / 1024;
        }
        return (size + "GB");
    }

    /**
     * 根据文件大小格式化为B|KB|MB|GB格式，换算比例为1024，最多保留两位小数（截断）。
     * @param size 单位为byte
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return (size + "B");
        }
        long L = size / 1024;
        if (L < 1024) {
            // size / 1024f keeps the fraction for formatDecimal. 12800 bytes is 12.5 and prints
            // "12.5KB", while exactly 1024 prints "1KB" because ".0" is dropped.
            return formatDecimal(size / 1024f) + "KB";
        }
        long M = L / 1024;
        if (M < 1024) {
            return formatDecimal(L / 1024f) + "MB";
        }
        return formatDecimal(M / 1024f) + "GB";
    }

    /**
     * Only null and "" count as empty; a string of spaces does not.
     */
    public final static boolean isEmpty(String string) {

        if (string == null)
            return true;

        if (string.equals(""))
            return true;

        return false;
    }

    private static String formatDecimal(double d) {
        String s = String.valueOf(d);
        int index = s.indexOf('.');
        if (index == -1) {
            return s;
        }
        if (index == 0) {
            s = "0" + s;
        }
        // Three or more integer digits drop the fraction entirely, so 1023.999 becomes "1023".
        // Otherwise at most two decimals are kept by cutting, so 1.999 becomes "1.99".
        if (s.endsWith(".0") || index >= 3) {
            return s.substring(0, index);
        }
        if (s.length() >= index + 3) {
            return s.substring(0, index + 3);
        }
        return s;
    }

    /**
     * 解析整形字符串，发生异常赋值为0。
     */
    public static int parseIntSafe(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            // Ignore.
        }
        return 0;
    }

    /**
     * 找到第一个不为空的字符串
     * @return 所有字符串都为空时，返回null
     */
    public static String firstNotEmpty(String... values) {
        if (values == null) {
            return null;
        }
        for (int idx = 0; idx < values.length; ++idx) {
            if (!isEmpty(values[idx])) {
                return values[idx];
            }
        }
        return null;
    }

    /**
     * 检测字符串是否以列表中任一后缀结尾
     */
    public static boolean endsWithAny(String raw, String[] suffixes) {
        for (String suffix : suffixes) {
            if (raw.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    public static String trimDelimiter(String raw, String delimiter) {
        if (raw.startsWith(delimiter)) {
            // Removes exactly one character at each end, so the delimiter must be one character
            // long. "/a/b/" with "/" gives "a/b".
            raw = raw.substring(1);
        }
        if (raw.endsWith(delimiter)) {
            raw = raw.substring(0, raw.length() - 1);
        }
        return raw;
    }

    /**
     * 按顺序拼接所有字符串
     */
    public static String join(List<String> tokens) {
        StringBuffer buffer = new StringBuffer();
        for (String token : tokens) {
            buffer.append(token);
        }
        return buffer.toString();
    }

    public static boolean isBlankChar(char ch) {
      // Backspace, the ASCII space and the ideographic space U+3000 count as blank; tabs and line
      // breaks do not.
      if('\b'==ch || '\u3000' == ch ||' '==ch ){
          return true;
      }
        return false;
    }
}
