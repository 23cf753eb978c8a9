/*
 * Serializable fields for the VIP page's user area; the strings start as null and both booleans
 * start as false until filled.
 */
package com.tormelin.beandata.vip;

import java.io.Serializable;

/**
 * The user block of the VIP page.
 */
public class UserInfo1 implements Serializable {
    public String nick;
    public String headImg;
    public String headFrameUrl;
    public String subTitle;
    public String expireTimeStr;
    public String btnTitle;
    public boolean isSVip;
    public boolean isShowVipBtn;
}
