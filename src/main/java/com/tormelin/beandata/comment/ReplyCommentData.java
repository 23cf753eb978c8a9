/*
 * Reply fields as plain values, plus a CharSequence slot for prepared content.
 */
package com.tormelin.beandata.comment;

import java.io.Serializable;

/**
 * One reply to a comment.
 */
public class ReplyCommentData implements Serializable {
    public long ReplyId;
    public String SenderName;
    public String ToName;
    public String Content;
    public String ReplyTime;
    public String HeadUrl;
    public String headFrameUrl;
    public boolean isVip;

    /**
     * Separate from Content, and nothing in this class keeps the two in step.
     */
    public CharSequence _content;
}
