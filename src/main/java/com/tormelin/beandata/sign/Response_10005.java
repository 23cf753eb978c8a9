/*
 * total is an int count alongside the gift list, and nothing here ties total to the list's size.
 */
package com.tormelin.beandata.sign;

import java.io.Serializable;
import java.util.List;

/**
 * ResponseObject of 10005 (the user's sign-in gifts).
 */
public class Response_10005 implements Serializable {
    public int total;
    public List<GiftItem> gifts;

    /**
     * One gift.
     */
    public static class GiftItem implements Serializable {
        public String source;
        public int num;
        /**
         * Both times are kept as text, so compare them only after parsing.
         */
        public String gainTime;
        public String endTime;
    }
}
