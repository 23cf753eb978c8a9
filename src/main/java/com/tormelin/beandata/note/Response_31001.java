/*
 * Reuses Response_31002.PCommentEntity, so a new comment has the same shape as listed ones.
 */
package com.tormelin.beandata.note;

import java.io.Serializable;
import java.util.List;

/**
 * 发表段评 (action 31001): the comment as stored.
 */
public class Response_31001 implements Serializable {
    public List<Response_31002.PCommentEntity> commentData;
}
