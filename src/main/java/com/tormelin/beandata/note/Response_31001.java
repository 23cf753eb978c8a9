package com.tormelin.beandata.note;

import java.io.Serializable;
import java.util.List;

/**
 * ResponseObject of 31001 (a posted paragraph comment).
 */
public class Response_31001 implements Serializable {
    public List<Response_31002.PCommentEntity> commentData;
}
