/*
 * A title and its description text, both nullable strings.
 */
package com.tormelin.beandata.coupon;

import java.io.Serializable;

/**
 * A line of a coupon's extra description.
 */
public class ExtraDesc implements Serializable {
    public String title;
    public String desc;
}
