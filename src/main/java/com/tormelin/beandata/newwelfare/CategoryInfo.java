/*
 * Title, subtitle and a more-link above a list of CategoryInfoList entries, which is null until
 * set.
 */
package com.tormelin.beandata.newwelfare;

import java.io.Serializable;
import java.util.List;

/**
 * The category block of the new-user welfare page.
 */
public class CategoryInfo implements Serializable {
    public String title;
    public String subTitle;
    public String moreUrl;
    public List<CategoryInfoList> categoryInfoList;
}
