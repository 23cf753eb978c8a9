/*
 * Exposes the BookChapterInfo of a chapter, as ChapterItem does.
 */
package com.tormelin.bookread.text.readfile;

public interface ChapterInfoProvider {
    BookChapterInfo getChapterInfo();
}
