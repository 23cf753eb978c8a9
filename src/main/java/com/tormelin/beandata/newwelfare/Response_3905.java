/*
 * A single flag that defaults to false, so an unset reply reads as not shown.
 */
package com.tormelin.beandata.newwelfare;

import java.io.Serializable;

/**
 * ResponseObject of 3905 (whether the new-user welfare entry shows).
 */
public class Response_3905 implements Serializable {
    public boolean isShow;
}
