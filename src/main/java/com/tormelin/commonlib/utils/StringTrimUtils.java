/*
 * Strips every whitespace character from a string and returns "" for null.
 */
package com.tormelin.commonlib.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringTrimUtils {

    public static String removeWhitespace(String inputStr) {
        if (inputStr == null) {
            return "";
        }
        String result = null;
        Pattern pattern;
        Matcher matcher;
        // \s* also matches empty runs, which are replaced by nothing, so for example " a b\tc\n"
        // becomes "abc".
        String regEx = "\\s*|\t|\r|\n";
        pattern = Pattern.compile(regEx);
        matcher = pattern.matcher(inputStr);
        result = matcher.replaceAll("");
        return result;
    }
}
