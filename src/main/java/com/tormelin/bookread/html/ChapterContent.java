/*
 * ChapterContent holds one chapter's text with its starting byte offset in the book file, and
 * translates between character indexes in that text and byte offsets in the file by encoding with
 * the chapter's charset. offsetToIndex decodes bytes forward from a known index/offset pair, while
 * indexToOffset encodes the text prefix and caches the byte lengths per index. setText and
 * setCharset must be called before either conversion; otherwise the conversions fall back to their
 * base values.
 */
package com.tormelin.bookread.html;

import android.util.SparseIntArray;

import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.text.scorechapter.Response9085Data;

public class ChapterContent {

    public long offset = 0;

    public int paragraphCount;

    /**
     * -1 means the length has not been computed yet.
     */
    private int textLength = -1;

    // caches the byte length of the text before a char index
    private SparseIntArray indexCache = null;

    public int status = -1;

    private String text;

    private int charsetId;

    private Response9085Data data;
    public ChapterLink link;

    public ChapterMeta meta;


    /**
     * The first call caches the text length, 0 for null or empty text. Later calls return the
     * cached value, even after setText, until setTextLength changes it.
     */
    public final int getTextLength() {
        if (textLength == -1) {
            if (text == null || text.length() == 0) {
                textLength = 0;
            } else {
                textLength = text.length();
            }
        }
        return textLength;
    }

    public void setTextLength(int textLength) {
        this.textLength = textLength;
    }

    public void setCharset(int charsetId) {
        this.charsetId = charsetId;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int offsetToIndex(long offset, int currentQueryOffsetTextOffset, int currentQueryOffsetCharOffset, long currentQueryOffset, int currentQueryCharOffset) {
        // The byte distance from the known reference offset. An offset before that reference maps
        // to the reference index.
        int byteOffset = (int) (offset - currentQueryOffset);
        if (byteOffset < 0) {
            return currentQueryOffsetTextOffset;
        }
        try {
            // Encodes the text from the reference index to currentQueryCharOffset, then decodes
            // the first byteOffset bytes and counts their chars. For example, with reference index
            // 10 at offset 1000 and a charset using 3 bytes per char, offset 1006 gives 2 chars,
            // so the result is 12. Any failure, such as byteOffset exceeding the encoded bytes, is
            // logged and yields the reference index.
            byte[] bytes = text.substring(currentQueryOffsetTextOffset, currentQueryCharOffset).getBytes(CharsetUtils.getCharset(charsetId));
            return new String(bytes, 0, byteOffset, CharsetUtils.getCharset(charsetId)).length() + currentQueryOffsetTextOffset;
        } catch (Exception e) {
            Logger.error(e);
            return currentQueryOffsetTextOffset;
        }
    }

    public long indexToOffset(int index) {
        if (index == 0) {
            return offset;
        }
        if (indexCache == null) {
            indexCache = new SparseIntArray();
        }
        // A cached 0 is not treated as a hit, so failed or zero-length prefixes are recomputed on
        // every call.
        int textOffset = indexCache.get(index, -1);
        if (textOffset != 0 && textOffset != -1) {
            return textOffset + offset;
        }
        try {
            if (index == -1) {
                Logger.error("index error -1");
                index = 0;
            }
            // The byte length of the prefix in the chapter charset gives the offset. For example,
            // "ab" in a one-byte charset adds 2.
            String prefix = text.substring(0, index);
            textOffset = prefix.getBytes(CharsetUtils.getCharset(charsetId)).length;
        } catch (Exception e) {
            Logger.error(e);
            textOffset = 0;
        }
        indexCache.put(index, textOffset);
        return offset + textOffset;
    }

    /**
     * A null argument is ignored, so the previously set data is kept.
     */
    public void setData(Response9085Data data) {
        if (data != null)
            this.data = data;
    }

    public Response9085Data getData() {
        return data;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public static class ChapterLink {
        public String id;
        public String url;
        public String name;
    }

    public static class ChapterMeta {
        public String title;
        public String author;
        public String category;
        public String state;
        public String summary;
        public String coverUrl;
        public String updateTime;
    }
}
