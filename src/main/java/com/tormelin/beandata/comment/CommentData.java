/*
 * Serializable comment record holding sender details, content, score, support and reply counts,
 * pin and author flags, the chapter it belongs to, a reply list and level and VIP markers.
 */
package com.tormelin.beandata.comment;

import java.io.Serializable;
import java.util.List;

/**
 * 评论
 */
public class CommentData implements Serializable {

    public long CommentId;
    public long SenderId;
    public String SenderName;
    public String SendTime;
    public String Content;
    public int Score;
    public int SupportNum;
    public boolean HasSupport;
    public int CommentNum;
    public String HeadUrl;
    public boolean IsTop;
    public long ChapterId;

    // 后台现在后返回
    public String ChapterName = "";
    public List<ReplyCommentData> replyList;

    public String Title;
    public boolean IsAuthor;

    public String headFrameUrl;
    public String SenderLvImg;// 用户等级标志
    public String HeroLvImgUrl;
    public boolean isVip;

    /**
     * Typed as CharSequence, unlike the String Content, so a formatted form of the text can be
     * kept next to the raw one.
     */
    public CharSequence _content;
}
