/*
 * The category id and the book count are strings; only cType is an int, 0 until set.
 */
package com.tormelin.beandata.newwelfare;

import java.io.Serializable;

/**
 * One category of that block.
 */
public class CategoryInfoList implements Serializable {
    public String cid;
    public String cName;
    public int cType;
    public String bookNum;
    public String categoryUrl;
}
