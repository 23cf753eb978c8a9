/*
 * Serializable data for one listed VIP book; every field is a public string and stays null until
 * set.
 */
package com.tormelin.beandata.vip;

import java.io.Serializable;

/**
 * A book of the VIP page.
 */
public class VipBookData implements Serializable {
    public String bookId;
    public String name;
    public String author;
    public String cover;
    public String introduction;
    public String url;
}
