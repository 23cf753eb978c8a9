/*
 * Holds one value, the chapter name, through plain accessors; it stays null until setChapterName
 * is called.
 */
package com.tormelin.bookread.text.textpanel;

/**
 * The reader's text panel state that screens outside the reader keep while they are open.
 */
public class TextPanel {
    private String chapterName;

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }
}
