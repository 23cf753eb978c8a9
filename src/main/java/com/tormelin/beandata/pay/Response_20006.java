/*
 * A single list of AutoBuyItem entries, null until set.
 */
package com.tormelin.beandata.pay;

import java.io.Serializable;
import java.util.List;

/**
 * ResponseObject of 20006 (the books with automatic purchase).
 */
public class Response_20006 implements Serializable {
    public List<AutoBuyItem> items;
}
