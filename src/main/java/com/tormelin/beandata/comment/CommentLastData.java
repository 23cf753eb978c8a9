/*
 * All four fields are strings, ids included, so comparing them needs equals rather than ==.
 */
package com.tormelin.beandata.comment;

/**
 * The draft of the last comment being written, kept to refill the input.
 */
public class CommentLastData {
    public String bookId;
    public String commentId;
    public String replyId;
    public String content;
}
