/*
 * A list of Response_40026_BookInfo entries, null until set.
 */
package com.tormelin.beandata.readend;

import java.io.Serializable;
import java.util.List;

/**
 * ResponseObject of 400261 (more books on the end page).
 */
public class Response_400261 implements Serializable {
    public List<Response_40026_BookInfo> books;
}
