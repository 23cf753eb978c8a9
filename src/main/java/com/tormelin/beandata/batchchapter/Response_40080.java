/*
 * The field named with "List" holds one MulityCore2Info object, not a list.
 */
package com.tormelin.beandata.batchchapter;

import java.io.Serializable;

/**
 * ResponseObject of 40080 (the chapters a batch choice buys).
 */
public class Response_40080 implements Serializable {
    public MulityCore2Info pandaMulityCore2InfoList;
}
