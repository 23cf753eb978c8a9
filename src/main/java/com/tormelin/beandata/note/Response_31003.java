/*
 * One page of comments, null until set; each entry is a Response_31002.PCommentEntity.
 */
package com.tormelin.beandata.note;

import java.io.Serializable;
import java.util.List;

/**
 * 段落评论列表 (action 31003): one page of a paragraph's comments.
 */
public class Response_31003 implements Serializable {
    public List<Response_31002.PCommentEntity> commentData;
}
