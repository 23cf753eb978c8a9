/*
 * The entry's own book fields match DetailBookListItem, and it also carries both book lists, which
 * stay null until set.
 */
package com.tormelin.beandata.rank;

import java.util.List;

/**
 * A rank list entry with its books in both forms.
 */
public class ItemListData {
    public long bookId;
    public String name;
    public String author;
    public String cover;
    public String category;
    public String introduce;
    public String wordCount;
    public String score;
    public List<BookListItem> bookList;
    public List<DetailBookListItem> detailBookList;
}
