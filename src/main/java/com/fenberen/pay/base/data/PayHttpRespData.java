/*
 * Holds the status code, its text in Description and the created orders in ResponseObject, a list
 * that stays null until set.
 */
package com.fenberen.pay.base.data;

import java.util.List;

/**
 * JSON reply of the pay server's order creation (StatusCode 1 = ok).
 */
public class PayHttpRespData {

    public int StatusCode;

    public String Description;

    public List<PayCreateOrderResult> ResponseObject;
}
