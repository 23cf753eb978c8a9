package com.tormelin.bookread.html;

import java.io.IOException;

/**
 * Contract for a readable book file addressed by byte position; the STATE_ constants are 0 and 1.
 */
public interface BookSource {

    int STATE_NONE = 0;
    int STATE_LOADED = 1;

    void seek(long position, boolean flag) throws IOException;
    void reset();
    long getSize() throws IOException;
    long getLength() throws IOException;
    long getPosition() throws IOException;
    long getStartOffset() throws IOException;
    String readLine() throws IOException;
    void flush() throws IOException;
    long getRemaining();
    String getPath();
    void release() throws IOException;
    String nextLine() throws IOException;
    /** The read position (book offset). */
    long getOffset() throws IOException;
    /** Index of the chapter this source reads, 0 for the first. */
    long getChapterIndex();
    String getChapterName();
    /** The file name the page elements are made from. */
    String getSourceInfo();
}
