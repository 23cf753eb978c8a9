/*
 * Delegates to HtmlUtils.colorText, so both produce exactly the same font markup.
 */
package com.tormelin.reader.util;

/**
 * Html snippets for the VIP upgrade texts.
 */
public class HtmlTextUtils {

    public static String colorText(String text, String color) {
        return HtmlUtils.colorText(text, color);
    }
}
