/*
 * The daily task step holds titles, an end tip, the reminder block, each day's task and the
 * rewards; the lists are null until set.
 */
package com.tormelin.beandata.newwelfare;

import java.io.Serializable;
import java.util.List;

/**
 * Step two of the new-user welfare: the daily tasks.
 */
public class NoviceSecondInfo implements Serializable {
    public String title;
    public String subTitle;
    public String endTip;
    public DayTaskCarouselInfo dayTaskCarouselInfo;
    public List<DayTaskContentInfo> dayTaskContentInfo;
    public List<WelfareInfoList> welfareInfoList;

    /**
     * The daily reminder block.
     */
    public static class DayTaskCarouselInfo implements Serializable {
        public String title;
        public boolean isOpen;
        public List<TrailerRemarkInfo> trailerRemarkInfo;
    }
}
