/*
 * One day's labels, task text, button and link, plus its rewards in welfareInfoList; showType is
 * an int whose values are not defined here.
 */
package com.tormelin.beandata.newwelfare;

import java.io.Serializable;
import java.util.List;

/**
 * One day's task of the new-user welfare.
 */
public class DayTaskContentInfo implements Serializable {
    public int id;
    public int showType;
    /**
     * Defaults to false, so a day counts as not today unless set.
     */
    public boolean isToday;
    public String dayLabel;
    public String dayTitle;
    public String daySubTitle;
    public String taskTitle;
    public String taskToComplete;
    public String btnName;
    public String linkUrl;
    public String endTip;
    public List<WelfareInfoList> welfareInfoList;
}
