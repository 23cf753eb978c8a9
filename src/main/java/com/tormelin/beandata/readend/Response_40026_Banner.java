/*
 * An image URL and the link it jumps to, both strings.
 */
package com.tormelin.beandata.readend;

import java.io.Serializable;

/**
 * A banner image with its jump link (40026, book detail).
 */
public class Response_40026_Banner implements Serializable {
    public String imgUrl;
    public String jumpUrl;
}
