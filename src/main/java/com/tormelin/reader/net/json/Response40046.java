/*
 * Plain serializable holder of five public int counts with no logic; any field never set stays 0.
 */
package com.tormelin.reader.net.json;

import java.io.Serializable;

/**
 * Sign-in gifts (action 40046): the common gift and the month card's gifts.
 */
public class Response40046 implements Serializable {
    public int getGiftNum;
    public int monthCardGetMoney;
    public int monthCardGetGift;
    public int monthCardExGetMoney;
    public int monthCardExGetGift;
}
