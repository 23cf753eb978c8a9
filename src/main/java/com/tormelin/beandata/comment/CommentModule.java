/*
 * Carries the book's details together with the comment list; both stay null until set.
 */
package com.tormelin.beandata.comment;

import com.tormelin.beandata.book.BookDetailData;

import java.util.List;

/**
 * ResponseObject of the comment list actions (9026).
 */
public class CommentModule {
    public BookDetailData book;
    public List<CommentData> commentList;
}
