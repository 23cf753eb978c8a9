/*
 * Cards is left null until set, so callers check it before iterating.
 */
package com.tormelin.beandata.basedata;

import java.util.List;

/**
 * ResponseObject of the store index action 9086.
 */
public class IndexData {
    public List<CardData> Cards;
}
