/*
 * Removes the characters : * ? < > | from a file name and trims leading and trailing whitespace;
 * slashes and quotes are left in place.
 */
package com.tormelin.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 过滤文件名中的非法字符
 * 
 */
public class FileNameSanitizer
{
    public static String stripInvalidChars(String fileName) throws PatternSyntaxException
    {
        String pattern = "[:*?<>|]";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(fileName);
        return m.replaceAll("").trim();
    }
}
