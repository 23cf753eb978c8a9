/*
 * The welfare page as three step objects plus a rule link; any step left unset is null.
 */
package com.tormelin.beandata.newwelfare;

import java.io.Serializable;
import java.util.List;

/**
 * ResponseObject of 3901 (the new-user welfare page).
 */
public class Response_3901 implements Serializable {
    public String ruleUrl;
    public NoviceFirstInfo noviceFirstInfo;
    public NoviceSecondInfo noviceSecondInfo;
    public NoviceThirdInfo noviceThirdInfo;

    /**
     * Step three: books and categories.
     */
    public static class NoviceThirdInfo implements Serializable {
        public String title;
        public List<BookInfo> bookInfo;
        public CategoryInfo categoryInfo;
    }
}
