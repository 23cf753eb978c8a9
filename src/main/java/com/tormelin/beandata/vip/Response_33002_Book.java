/*
 * Plain serializable data for one claimable book: text and image links, plus canReceive and
 * hadReceive, ints that stay 0 until filled.
 */
package com.tormelin.beandata.vip;

import java.io.Serializable;

/**
 * A book a member can claim.
 */
public class Response_33002_Book implements Serializable {
    public String bookId;
    public String bookName;
    public String author;
    public String coverImg;
    public String detailUrl;
    public int canReceive;
    public int hadReceive;
}
