/*
 * gdsId is text, while gdsType and gdsShowType are int codes whose values are not set here.
 */
package com.tormelin.beandata.readend;

import java.io.Serializable;

/**
 * One advertisement slot (40026, book detail).
 */
public class Response_40026_AdInfo implements Serializable {
    public String gdsId;
    public int gdsType;
    public int gdsShowType;
}
