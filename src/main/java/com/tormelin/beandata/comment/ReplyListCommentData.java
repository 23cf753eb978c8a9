/*
 * Holds the parent comment and its replies; both are null until set.
 */
package com.tormelin.beandata.comment;

import java.util.List;

/**
 * ResponseObject of the reply list action (90266): the comment and its replies.
 */
public class ReplyListCommentData {
    public CommentData comment;
    public List<ReplyCommentData> replyList;
}
