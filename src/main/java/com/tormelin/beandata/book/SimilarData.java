/*
 * Serializable holder of a title and a SimpleBookData list, which stays null until set.
 */
package com.tormelin.beandata.book;

import java.io.Serializable;
import java.util.List;

/**
 * Books like the one shown (book detail, 90021).
 */
public class SimilarData implements Serializable {
    public String title;
    public List<SimpleBookData> data;
}
