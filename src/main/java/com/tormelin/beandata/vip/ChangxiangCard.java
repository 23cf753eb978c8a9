/*
 * viewType is an int code; userInfo1 is null until set.
 */
package com.tormelin.beandata.vip;

import java.io.Serializable;

/**
 * A row of the membership card page.
 */
public class ChangxiangCard implements Serializable {
    public int viewType;
    public UserInfo1 userInfo1;
}
