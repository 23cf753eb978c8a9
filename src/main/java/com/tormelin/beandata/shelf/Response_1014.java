/*
 * A list of per-book push states, null until set; each entry is keyed by the bookID string.
 */
package com.tormelin.beandata.shelf;

import java.util.ArrayList;

/**
 * ResponseObject of the shelf config action 1014: the update-push state of each shelf book.
 */
public class Response_1014 {
    public ArrayList<BookPushInfo> bookPushInfoList;

    /**
     * Static nested, so entries can be built without a Response_1014 instance.
     */
    public static class BookPushInfo {
        public String bookID;
        /**
         * 1 when update push is on.
         */
        public int status;
    }
}
