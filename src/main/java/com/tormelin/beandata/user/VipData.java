/*
 * Left and right titles, a time string and a link, all strings.
 */
package com.tormelin.beandata.user;

import java.io.Serializable;

/**
 * 会员信息
 */
public class VipData implements Serializable {
    public String leftTitle;
    public String rightTitle;
    public String dateTimeStr;
    public String url;
}
