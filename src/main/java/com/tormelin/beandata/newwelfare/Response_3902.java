/*
 * Carries the same claim-state fields as NoviceFirstInfo: isGet, surplusTime and its text forms.
 */
package com.tormelin.beandata.newwelfare;

import java.io.Serializable;

/**
 * ResponseObject of 3902 (claiming the new-user gift).
 */
public class Response_3902 implements Serializable {
    public boolean isGet;
    public long surplusTime;
    public String surplusTimeStr;
    public String surplusTitle;
}
