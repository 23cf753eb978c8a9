/*
 * Callback by which the reader tells a book source whether the current reading position is
 * bookmarked.
 */
package com.tormelin.bookread.core.reader;

/**
 * A book source that shows whether the reading position carries a bookmark.
 */
public interface MarkedBookSource {
    void setMarked(boolean marked);
}
