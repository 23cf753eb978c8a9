/*
 * A sign-in flag, a message and three extra-gain ints that default to 0.
 */
package com.tormelin.beandata.sign;

import java.io.Serializable;

/**
 * ResponseObject of 6001 (sign-in).
 */
public class Response_6001 implements Serializable {
    public boolean isSign;
    public String msg;
    public int extGainJiFen;
    public int extGainMoney;
    public int extGainGift;
}
