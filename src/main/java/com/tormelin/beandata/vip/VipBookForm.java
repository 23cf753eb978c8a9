/*
 * Serializable heading, more-link text and URL, and a books list that starts empty rather than
 * null, so callers can iterate it unchecked.
 */
package com.tormelin.beandata.vip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The book block of the VIP page.
 */
public class VipBookForm implements Serializable {
    public String title;
    public String moreText;
    public String moreUrl;
    public List<VipBookData> books = new ArrayList<>();
}
