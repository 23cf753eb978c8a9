/*
 * Book id, name and action link, all strings, the id included.
 */
package com.tormelin.beandata.pay;

import java.io.Serializable;

/**
 * A book with automatic chapter purchase.
 */
public class AutoBuyItem implements Serializable {
    public String BookId;
    public String BookName;
    public String ActionUrl;
}
