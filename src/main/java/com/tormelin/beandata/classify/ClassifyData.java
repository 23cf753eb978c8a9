/*
 * One category group: its name, total count and item list.
 */
package com.tormelin.beandata.classify;

import java.util.List;

/**
 * 分类数据
 */
public class ClassifyData {
    public String name;
    public int total;
    public List<ClassifyItemData> itemList;
}
