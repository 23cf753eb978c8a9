/*
 * Reads a chapter file line by line through one lazily opened LineBufferedFile: open creates it in
 * read mode and release closes it, and every reading method goes through open, so the file reopens
 * on demand after a release. getChapterContent hands out the next non-blank line together with the
 * byte position where it starts. getLineIndex turns byte positions back into counts of non-blank
 * lines and restores the read position it moved. Most public methods never let a read failure
 * through and give null, 0 or an empty list instead. The static typesetMode is shared by every
 * instance.
 */
package com.tormelin.bookread.html;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Reader of one chapter text file (as ZipReader leaves it, possibly encoded on disk): hands the
 * chapter out paragraph by paragraph as {@link ChapterContent}, and maps byte offsets to
 * paragraph indices. Also maps the reader's charset ids to charsets.
 */
public class CharsetUtils extends BaseFileReader {
    public static final int CHARSET_GBK = 0;
    public static final int CHARSET_UTF16LE = 1;
    public static final int CHARSET_UTF16BE = 2;
    public static final int CHARSET_UTF8 = 3;

    /**
     * Never reassigned in this class, so every opened file gets encoding mode 3 and every
     * ChapterContent reports UTF-8.
     */
    private int charsetId = CHARSET_UTF8;

    public CharsetUtils(String path, long size) {
        super(path, size);
    }

    public static String getCharsetName(int charsetId) {
        // Ids 6 and 7 map to the same charsets as 1 and 2; any other id, negative ones included,
        // falls back to UTF-8.
        switch (charsetId) {
            case CHARSET_GBK:
                return "GBK";
            case CHARSET_UTF16LE:
            case 6:
                return "UTF-16LE";
            case CHARSET_UTF16BE:
            case 7:
                return "UTF-16BE";
            default:
                return "UTF-8";
        }
    }

    public static Charset getCharset(int charsetId) {
        return Charset.forName(getCharsetName(charsetId));
    }

    /** Whether the chapter belongs to an online book (the subclass knows). */
    public boolean isNetChapter() {
        return false;
    }

    /** Whether the chapter's text is on disk. */
    public boolean hasLocalContent() {
        return path != null && new java.io.File(path).exists();
    }

    public String getFilePath() {
        return path;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    public LineBufferedFile open() throws IOException {
        // An open file is reused, so the encoding mode is set only when the file is created.
        if (file == null) {
            file = new LineBufferedFile(path, "r");
            file.setEncodingMode(charsetId);
        }
        return file;
    }

    public void seekTo(int position, boolean reset) {
        try {
            // With reset, the old file is closed first and the seek runs on a freshly opened one;
            // without reset, the current file just moves.
            if (reset && file != null) {
                release();
            }
            open().seek(position);
        } catch (IOException e) {
            // Failures, a failed open included, are only printed and the call returns normally.
            e.printStackTrace();
        }
    }

    /** With flag false, the read position goes to the start of the line that holds position. */
    @Override
    public void seek(long position, boolean flag) throws IOException {
        open().seek(flag ? position : position + 1);
        if (!flag) flush();
    }

    @Override
    public void reset() {
        try {
            // Does nothing when no file is open.
            if (file != null) file.seek(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String readLine() throws IOException {
        return open().readTextLine();
    }

    @Override
    public String nextLine() throws IOException {
        return readLine();
    }

    @Override
    public void flush() throws IOException {
        open().seekToPreviousLineStart();
    }

    @Override
    public long getRemaining() {
        try {
            // getSize and getStartOffset come from the base reader; any IOException counts as
            // nothing remaining.
            return getSize() - getStartOffset();
        } catch (IOException e) {
            return 0;
        }
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public void release() throws IOException {
        if (file != null) {
            file.close();
            file = null;
        }
    }

    /**
     * The next paragraph from the read position (blank lines skipped), or null at the end.
     */
    public ChapterContent getChapterContent() {
        try {
            LineBufferedFile f = open();
            String line;
            long offset;
            // The pointer is taken before each read, so the offset kept is where the returned line
            // starts, not where the skipped blank lines began; after two blank lines, for example,
            // it is the start of the third line.
            do {
                offset = f.getFilePointer();
                line = f.readTextLine();
            } while (line != null && line.trim().length() == 0);
            // Null means the end of the file here, and the catch below also returns null on a read
            // error, so callers can't tell the two apart.
            if (line == null) {
                return null;
            }
            ChapterContent content = new ChapterContent();
            content.setCharset(charsetId);
            content.setOffset(offset);
            content.setText(line);
            return content;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The number of non-blank lines from the start of the file up to offset. */
    public int findIndexByOffset(long offset) {
        try {
            return getLineIndex(0, offset);
        } catch (IOException e) {
            return 0;
        }
    }

    /** The number of non-blank lines between the offsets from and to; the read position is kept. */
    public int getLineIndex(long from, long to) throws IOException {
        LineBufferedFile f = open();
        // The pointer is saved so that counting doesn't disturb reading. An IOException inside the
        // loop skips the restore and leaves the pointer where the count stopped.
        long keep = f.getFilePointer();
        int count = 0;
        f.seek(from);
        // The test runs before each read, so a line that starts before to is counted even when it
        // ends past it. Example with "A\n" at 0, "\n" at 2 and "B\n" at 3: to = 3 counts 1, and to
        // = 4 counts 2.
        while (f.getFilePointer() < to) {
            String line = f.readTextLine();
            if (line == null) break;
            if (line.trim().length() > 0) count++;
        }
        f.seek(keep);
        return count;
    }

    public int getLineIndex(long from, int to) throws IOException {
        return getLineIndex(from, (long) to);
    }

    /** Typeset mode for chapter text: 3 Chinese, 4 other scripts. */
    private static int typesetMode = 3;

    public static void setTypesetMode(int mode) {
        typesetMode = mode;
    }

    public static int getTypesetMode() {
        return typesetMode;
    }

    /** The read position in the file. */
    public long getLocation() {
        try {
            // Gives 0 on error, the same value as the start of the file.
            return open().getFilePointer();
        } catch (IOException e) {
            return 0;
        }
    }

    /** The next line of text from the read position (for searching), or null at the end. */
    public String readText() {
        try {
            return open().readTextLine();
        } catch (IOException e) {
            return null;
        }
    }

    /** The text between two offsets (in either order), lines joined by line feeds. */
    public String readText(long offset1, long offset2) {
        // Example: the lines "a" and "b" give "a\nb" with no trailing line feed; an empty span or
        // a read error gives "".
        StringBuilder text = new StringBuilder();
        for (String line : readLines(offset1, offset2)) {
            if (text.length() > 0) text.append('\n');
            text.append(line);
        }
        return text.toString();
    }

    public java.util.List<String> readLines(long offset1, long offset2) {
        try {
            // The offsets are ordered first, so readLines(10, 0) and readLines(0, 10) ask for the
            // same span; an error returns an empty, modifiable list.
            return open().readLinesBetween(Math.min(offset1, offset2), Math.max(offset1, offset2));
        } catch (IOException e) {
            return new java.util.ArrayList<String>();
        }
    }

    /** The line index of cursor in the chapter (the page position to restore). */
    public int getLineOffset(long chapterIndex, long cursor) {
        try {
            // The count runs from the start of the file to cursor, exactly as findIndexByOffset
            // does, and gives 0 on error.
            return getLineIndex(0, cursor);
        } catch (IOException e) {
            return 0;
        }
    }

    public boolean isFirstChapter() {
        return getChapterIndex() == 0;
    }

    /** The read position is back at the start of the chapter. */
    public boolean isEndReached() throws IOException {
        return open().getFilePointer() <= 0;
    }
}
