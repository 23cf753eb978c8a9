/*
 * A lottery prize id and its image source; lotteryId defaults to 0.
 */
package com.tormelin.beandata.credit;

import java.io.Serializable;

/**
 * A prize of the sign-in lottery (40048).
 */
public class Response_40048_Items implements Serializable {
    public int lotteryId;
    public String imgSrc;
}
