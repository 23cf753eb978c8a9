package com.tormelin.beandata.note;

import java.io.Serializable;
import java.util.List;

/**
 * ResponseObject of 31002 (paragraph comment counts of a chapter).
 */
public class Response_31002 implements Serializable {
    public List<Response_31002_Item> items;

    /**
     * A paragraph comment.
     */
    public static class PCommentEntity implements Serializable {
        public long pCommentId;
        public String nick;
        public String headImgUrl;
        public String headFrameUrl;
        public String content;
        public String dateTimeStr;
        public int upCount;
        public int hasUpVote;
        public int IsSecret;
        public int IsVip;
        public List<SingleStringList> IconList;
    }

    /**
     * The comments of one paragraph.
     */
    public static class Response_31002_Item implements Serializable {
        public int pIndex;
        public int commentCount;
        public int HasSecret;
        public List<PCommentEntity> commentData;
    }

    /**
     * An icon of a comment.
     */
    public static class SingleStringList implements Serializable {
        public String IconUrl;
    }
}
