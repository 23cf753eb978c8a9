package com.tormelin.beandata.note;

import java.io.Serializable;
import java.util.List;

/**
 * ResponseObject of 31003 (the comments of a paragraph).
 */
public class Response_31003 implements Serializable {
    public List<Response_31002.PCommentEntity> commentData;
}
