/*
 * Serializable, so it can be put in an Intent or Bundle; the choices list is null until set, the
 * numbers default to 0 and isGifBuy to false.
 */
package com.tormelin.beandata.batchchapter;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * ResponseObject of 40079 (batch buy choices of a book).
 */
public class Response_40079 implements Serializable {
    public int status;
    public int beginChapter;
    public int canBuyChapter;
    public int giftMoney;
    public int yBCount;
    public boolean isGifBuy;
    public ArrayList<MulityCore2Info> pandaMulityCore2InfoList;
}
