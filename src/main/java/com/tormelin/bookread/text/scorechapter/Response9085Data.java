/*
 * Carries a chapter-rating reply: the current score text (default "0"), rating description tabs
 * and a has-comment flag.
 */
package com.tormelin.bookread.text.scorechapter;

import java.io.Serializable;
import java.util.List;

public class Response9085Data implements Serializable {
    /**
     * 当前评分
     */
    public String Score = "0";

    /**
     * 评分描述数据源
     */
    public List<ScoreChapterData> Tabs;

    /**
     * 是否有评论或者回复，true：有评论 false：无评论
     */
    public boolean HasComment;
}
