/*
 * Wraps the text in a font tag carrying the colour; for example, colorText("5", "red") gives a
 * font tag with color='red' around 5.
 */
package com.tormelin.reader.util;

/**
 * Html snippets for Html.fromHtml texts.
 */
public class HtmlUtils {

    public static String colorText(String text, String color) {
        return "<font color='" + color + "'>" + text + "</font>";
    }
}
