/*
 * Carries the greeting, a flag for whether customer service is online, and two time values: ts as
 * text and ts2 as a long.
 */
package com.tormelin.beandata.message;

import java.io.Serializable;

/**
 * ResponseObject of 41005 (the service chat greeting).
 */
public class WelcomeWordResponse implements Serializable {
    public String word;
    public boolean isOnCustomerService;
    public String ts;
    public long ts2;
}
