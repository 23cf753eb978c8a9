/*
 * The history list, null until set; its entries are ReadingHistoryItem.
 */
package com.tormelin.beandata.shelf;

import java.util.List;

/**
 * ResponseObject of the reading history action 8102.
 */
public class Response_8102 {
    public List<ReadingHistoryItem> readingHistorys;
}
