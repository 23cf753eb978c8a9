/*
 * Data stays null until set, so check it before iterating.
 */
package com.tormelin.beandata.basedata;

import java.util.List;

/**
 * ResponseObject of the "guess you like" action 9063.
 */
public class GuessLikeData {
    public List<BookData> Data;
}
