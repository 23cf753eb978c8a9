/*
 * Three ints, each 0 until set.
 */
package com.tormelin.beandata.credit;

import java.io.Serializable;

/**
 * Today's sign-in gain (3503).
 */
public class SignInfo implements Serializable {
    public int gain;
    public int exGain;
    public int remainAdTime;
}
