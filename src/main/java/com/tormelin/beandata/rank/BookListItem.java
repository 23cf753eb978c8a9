/*
 * bookId is a long here, unlike the string ids in the shelf and credit classes.
 */
package com.tormelin.beandata.rank;

/**
 * A book of a rank list in the short form.
 */
public class BookListItem {
    public long bookId;
    public String name;
    public String cover;
    public String readNumText;
}
