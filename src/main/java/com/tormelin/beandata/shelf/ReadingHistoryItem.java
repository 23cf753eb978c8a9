/*
 * Ids and the update time are strings; isBookShelf is an int flag, 0 until set, rather than a
 * boolean.
 */
package com.tormelin.beandata.shelf;

import java.io.Serializable;

/**
 * One book of the reading history (8102).
 */
public class ReadingHistoryItem implements Serializable {
    public String bookId;
    public String bookName;
    public String bookCover;
    public String authorName;
    public String chapterId;
    public String updateTime;
    public int isBookShelf;
}
