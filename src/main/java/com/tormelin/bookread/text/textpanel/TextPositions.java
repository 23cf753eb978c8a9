package com.tormelin.bookread.text.textpanel;

/**
 * Markers used in character position arrays.
 */
public class TextPositions {
    /** A character that has no position (it is not drawn). */
    public static final float noPosition = -1f;
}
