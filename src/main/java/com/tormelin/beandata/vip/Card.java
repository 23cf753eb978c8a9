/*
 * type is an int code, and the entries are CardBaseItem, a list that is null until set.
 */
package com.tormelin.beandata.vip;

import java.io.Serializable;
import java.util.List;

/**
 * A card of the VIP page (33001).
 */
public class Card implements Serializable {
    public int type;
    public String title;
    public String moreText;
    public String moreUrl;
    public List<CardBaseItem> data;
}
