/*
 * Serializable coupon record with amount, currency symbol, type name, description, end-time text,
 * an id, a needCharge int and ExtraDesc entries.
 */
package com.tormelin.beandata.coupon;

import java.io.Serializable;
import java.util.List;

public class CouponsData implements Serializable {

    public String amount;//金额
    public String couponTypeName;//券说明
    public String currencySymbol;//货币符号
    public String description;// 券描述
    public String endTimeText;
    public String extText;
    public int id;
    public int needCharge;
    public List<ExtraDesc> extraDesc;

}
