package com.tormelin.bookread.text.textpanel;

/**
 * What page elements need of the typesetter that lays them out.
 */
public interface Typesetter {
    /** The width of a line, in pixels. */
    int getWidth();
}
