/*
 * Serializable option entry with name, id, value and link, plus coin cost, original coin cost,
 * needed money, discount text, day count and a selected flag.
 */
package com.tormelin.beandata.batchchapter;

import java.io.Serializable;

public class MulityCore2Info implements Serializable {
    public String name;
    public String autoID;
    public String value;
    public String href;
    public int coin;
    public int type;
    public boolean isselected;
    public int days;
    public String subTitle;
    public int origin_Coin;
    public int needMoney;
    public String discount;
}
