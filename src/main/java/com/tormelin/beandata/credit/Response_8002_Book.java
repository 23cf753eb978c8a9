/*
 * Book id, name and image, all strings, the id included.
 */
package com.tormelin.beandata.credit;

import java.io.Serializable;

/**
 * The book of a goods exchange record (3512).
 */
public class Response_8002_Book implements Serializable {
    public String bookId;
    public String bookName;
    public String bookImg;
}
