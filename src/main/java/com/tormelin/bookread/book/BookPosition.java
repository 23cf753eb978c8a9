package com.tormelin.bookread.book;

/**
 * A marked stretch of a chapter (a note or an underline): it runs from the timestamp offset to the
 * end offset, in the chapter file's offsets.
 */
public class BookPosition {
    private long timestamp;
    private long endOffset;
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
    private int current;
    private int total;

    /** The start of the marked stretch (the same offset as the timestamp). */
    public long getStartOffset() {
        return timestamp;
    }

    public void setStartOffset(long startOffset) {
        this.timestamp = startOffset;
    }

    /** The note text kept with the mark. */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
