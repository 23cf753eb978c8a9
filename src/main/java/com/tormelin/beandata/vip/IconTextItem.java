/*
 * An icon URL and its text, both strings.
 */
package com.tormelin.beandata.vip;

import java.io.Serializable;

/**
 * An icon and text of the VIP benefits.
 */
public class IconTextItem implements Serializable {
    public String iconUrl;
    public String text;
}
