/*
 * Texts, a button name and three image URLs for a reward, all strings and null until set.
 */
package com.tormelin.beandata.newwelfare;

import java.io.Serializable;

/**
 * A reward of a day's task.
 */
public class WelfareInfoList implements Serializable {
    public String title;
    public String remark;
    public String dayRemark;
    public String btnName;
    public String imgUrl;
    public String imgUrlTop;
    public String detailImgUrl;
}
