/*
 * Log lines, each with a button label and link, plus a list of highlighted words for its remark.
 */
package com.tormelin.beandata.credit;

import java.io.Serializable;
import java.util.List;

/**
 * ResponseObject of 3506 (credit task log).
 */
public class Response_3506 implements Serializable {
    public List<LogItem> logItems;

    /**
     * A highlighted word of a remark.
     */
    public static class HighLight implements Serializable {
        /**
         * One highlighted word per object, so a remark with several highlights has several
         * entries.
         */
        public String lIGHTS;
    }

    /**
     * One log line.
     */
    public static class LogItem implements Serializable {
        public String name;
        public String imgUrl;
        public String remark;
        /**
         * Null until set; a remark without highlights may leave it null or empty, so check both.
         */
        public List<HighLight> remarkHighLight;
        public String btnText;
        public String btnUrl;
    }
}
