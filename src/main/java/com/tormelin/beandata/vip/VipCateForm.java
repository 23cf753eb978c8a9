/*
 * Serializable category block with a heading and a more-link; vipCates has no initial value and
 * stays null until filled.
 */
package com.tormelin.beandata.vip;

import java.io.Serializable;
import java.util.List;

/**
 * The category block of the VIP page.
 */
public class VipCateForm implements Serializable {
    public String title;
    public String moreText;
    public String moreUrl;
    public List<VipCate> vipCates;
}
