/*
 * Holds two lists of shelf entries, each starting empty rather than null, plus a completion flag.
 */
package com.tormelin.beandata.shelf;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 描述:主要布局模块
 */
public class BookshelfModule {
    public List<BookShelfData> Tops = new ArrayList<>();
    public List<BookShelfData> BookSelves = new ArrayList<>();
    public boolean finishAllTasks;
}
