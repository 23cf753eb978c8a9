/*
 * One class serves both kinds of entry; the book fields and the img and url pair are all optional
 * strings, so check which are set.
 */
package com.tormelin.beandata.vip;

import java.io.Serializable;

/**
 * An entry of a VIP card: a book or a banner.
 */
public class CardBaseItem implements Serializable {
    public String bookId;
    public String name;
    public String author;
    public String cover;
    public String introduction;
    public String img;
    public String url;
}
