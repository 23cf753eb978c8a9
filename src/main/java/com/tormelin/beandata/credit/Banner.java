/*
 * An image URL and its link target, both strings and null until set.
 */
package com.tormelin.beandata.credit;

import java.io.Serializable;

/**
 * A banner (or game entry) of the welfare centre (3503).
 */
public class Banner implements Serializable {
    public String imgUrl;
    public String href;
}
