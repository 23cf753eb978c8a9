/*
 * Plain mutable record of one mark in a chapter, set and read only through its accessors. The
 * constructor takes no arguments, so every field starts at 0 or null until set. Values are stored
 * as given: nothing checks ranges, the order of the two offsets, or the path.
 */
package com.tormelin.bookread.book;

/**
 * A marked stretch of a chapter (a note or an underline): it runs from the end offset to the
 * timestamp offset, in the chapter file's offsets.
 */
public class BookPosition {
    private long timestamp;
    private long endOffset;
    /**
     * markStyle and type are plain ints whose values this class neither defines nor checks.
     */
    private int markStyle;
    private int type;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getEndOffset() {
        return endOffset;
    }

    public void setEndOffset(long endOffset) {
        this.endOffset = endOffset;
    }

    public int getMarkStyle() {
        return markStyle;
    }

    public void setMarkStyle(int markStyle) {
        this.markStyle = markStyle;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    private String path;
    private long startOffset;

    /** The stored note's row id in b_read.db (TextDraw.loadNotes sets it, the "remove mark" entry deletes by it). */
    public long getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    /** The note text kept with the mark. */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
