/*
 * Three text lines plus an action link; isVip defaults to false.
 */
package com.tormelin.beandata.book;

/**
 * The VIP banner of the book detail page.
 */
public class VipBanner {
    public boolean isVip;
    public String title;
    public String subTitle;
    public String underTitle;
    public String ndaction;
}
