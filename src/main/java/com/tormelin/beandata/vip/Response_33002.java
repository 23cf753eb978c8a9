/*
 * A config id, rule text and the claimable books, each a Response_33002_Book; all are null until
 * set.
 */
package com.tormelin.beandata.vip;

import java.io.Serializable;
import java.util.List;

/**
 * ResponseObject of 33002 (books a member can claim).
 */
public class Response_33002 implements Serializable {
    public String cfgId;
    public String rule;
    public List<Response_33002_Book> books;
}
