/*
 * Serializable wrapper around one image string of a VIP category.
 */
package com.tormelin.beandata.vip;

import java.io.Serializable;

/**
 * An image of a VIP category.
 */
public class VipCateImg implements Serializable {
    public String img;
}
