/*
 * Process-wide mutable values held in static fields, both starting at 0; whatever writes them
 * changes them for every reader of the class.
 */
package com.tormelin.bookread.text.textpanel;

/**
 * Horizontal text margins used when lines are justified: where a line starts and how much space
 * stays free at its right end, in pixels.
 */
public class TextMargins {
    public static float leadingMargin = 0;
    public static float rightMargin = 0;
}
