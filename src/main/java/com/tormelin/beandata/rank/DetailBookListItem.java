/*
 * Adds author, category, intro, word count and score to the short form; word count and score are
 * strings.
 */
package com.tormelin.beandata.rank;

/**
 * A book of a rank list in the detailed form.
 */
public class DetailBookListItem {
    public long bookId;
    public String name;
    public String author;
    public String cover;
    public String category;
    public String introduce;
    public String wordCount;
    public String score;
}
