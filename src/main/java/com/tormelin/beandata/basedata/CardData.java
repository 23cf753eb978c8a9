/*
 * Data starts as an empty list, so it is non-null unless replaced; the text fields stay null and
 * Type stays 0 until set.
 */
package com.tormelin.beandata.basedata;

import java.util.ArrayList;
import java.util.List;

/**
 * One card of the store index (9086): a titled row of books of a display Type.
 */
public class CardData {
    public int Type;
    public String Title;
    public String MoreText;
    public String moreUrl;
    public List<BookData> Data = new ArrayList<>();
}
