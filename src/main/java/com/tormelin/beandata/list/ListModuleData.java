/*
 * One page of list books together with the page count.
 */
package com.tormelin.beandata.list;

import java.util.List;

public class ListModuleData {
    public int pageCount;
    public List<ListBookData> itemList;
}
