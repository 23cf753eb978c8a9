/*
 * Groups comments by pIndex, each group with a count and a short list of PCommentEntity; the same
 * entity type is used by 31001 and 31003.
 */
package com.tormelin.beandata.note;

import java.io.Serializable;
import java.util.List;

/**
 * 章节段评 (action 31002): for each commented paragraph of a chapter, its count and first comments.
 */
public class Response_31002 implements Serializable {
    public List<Response_31002_Item> items;

    public static class Response_31002_Item implements Serializable {
        /** paragraph index in the chapter */
        public int pIndex;
        public int commentCount;
        /** 1 when one of the comments is visible to its author only */
        public int HasSecret;
        /**
         * May hold fewer entries than commentCount: the count is the total, while the list holds
         * only the first comments.
         */
        public List<PCommentEntity> commentData;
    }

    public static class PCommentEntity implements Serializable {
        public long pCommentId;
        public String nick;
        public String headImgUrl;
        public String headFrameUrl;
        public String content;
        public String dateTimeStr;
        /**
         * The up-vote count is kept as text, unlike the int flags beside it.
         */
        public String upCount;
        /**
         * hasUpVote, IsSecret and IsVip are int flags rather than booleans, and nothing here fixes
         * which values mean yes.
         */
        public int hasUpVote;
        public int IsSecret;
        public int IsVip;
        /**
         * One object per icon, each holding only IconUrl.
         */
        public List<SingleStringList> IconList;
    }

    public static class SingleStringList implements Serializable {
        public String IconUrl;
    }
}
