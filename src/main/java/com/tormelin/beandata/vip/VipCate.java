/*
 * Serializable title, subtitle, link and image list of one category; cateImg has no initial value
 * and stays null until assigned.
 */
package com.tormelin.beandata.vip;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A category of the VIP page.
 */
public class VipCate implements Serializable {
    public String title;
    public String subTitle;
    public String url;
    public ArrayList<VipCateImg> cateImg;
}
