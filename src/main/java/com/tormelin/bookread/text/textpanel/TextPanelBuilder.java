package com.tormelin.bookread.text.textpanel;

/**
 * Holder the reader keeps for building its text panel; the panel itself is TextDraw.
 */
public class TextPanelBuilder {
}
