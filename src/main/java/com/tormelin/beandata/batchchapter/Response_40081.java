/*
 * Reuses the item type nested in MultiBuyResponse by its full name; items stays null until set.
 */
package com.tormelin.beandata.batchchapter;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * ResponseObject of 40081 (download addresses of bought chapters).
 */
public class Response_40081 implements Serializable {
    public ArrayList<com.tormelin.content.response.MultiBuyResponse.MultiBuyItem> items;
}
