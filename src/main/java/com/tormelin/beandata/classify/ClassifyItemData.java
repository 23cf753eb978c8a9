/*
 * Category entry with name, count, two covers and a moreType/moreId pair.
 */
package com.tormelin.beandata.classify;

public class ClassifyItemData {
    public String name;
    public int count;
    public String cover;
    public String cover2;
    public int moreType;
    public String moreId;
}
