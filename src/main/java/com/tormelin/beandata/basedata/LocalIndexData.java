/*
 * cards starts empty, so an index with no cards is an empty list rather than null.
 */
package com.tormelin.beandata.basedata;

import java.util.ArrayList;
import java.util.List;

/**
 * The store index as shown: its cards in order.
 */
public class LocalIndexData {
    public List<LocalCardData> cards = new ArrayList<>();
}
