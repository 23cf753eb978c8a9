/*
 * Serializable holder of a reading position, given as a chapter index and an offset, plus
 * navigation options: a path, a jump flag, auto-scroll, an auto-play state, an animation flag and
 * a chapter jump direction. It has no logic beyond the direction checks.
 */
package com.tormelin.bookread.text;

import java.io.Serializable;

public class OnlineHanderObject implements Serializable{
    /**
     * A fixed serialVersionUID keeps stored instances readable across builds while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1414126630815712320L;
    public int chapterIndex;
    public long offset;
    private String path = null;
    private String jumpFlag = null;
    private boolean isAutoScroll = false;
    private int autoPlayBookState = 0;
    private int jumpChapterIndexOffset = 0;//1:跳到下一章，-1:跳到上一章
    private boolean isNeedAnim = false;

    public int getJumpChapterIndexOffset() {
        return jumpChapterIndexOffset;
    }

    /**
     * Only exactly 1 or -1 counts as a jump; the default 0 is neither, and no setter sets it back
     * to 0.
     */
    public boolean isJumpToNext() {
        return jumpChapterIndexOffset == 1;
    }

    public boolean isJumpToPrev() {
        return jumpChapterIndexOffset == -1;
    }


    public boolean isNeedAnim() {
        return isNeedAnim;
    }

    public void setNeedAnim(boolean isNeedAnim) {
        this.isNeedAnim = isNeedAnim;
    }

    public void setJumpToNext() {
        jumpChapterIndexOffset = 1;
    }

    public void setJumpToPrev() {
        jumpChapterIndexOffset = -1;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isAutoScroll() {
        return isAutoScroll;
    }

    public void setAutoScroll(boolean isAutoScroll) {
        this.isAutoScroll = isAutoScroll;
    }

    public String getJumpFlag() {
        return jumpFlag;
    }

    public void setJumpFlag(String jumpFlag) {
        this.jumpFlag = jumpFlag;
    }

    public int getAutoPlayBookState() {
        return autoPlayBookState;
    }

    /**
     * The setter's name differs from its getter's, and the state is stored without any range
     * check.
     */
    public void setAutoPlayBook(int autoPlayBookState) {
        this.autoPlayBookState = autoPlayBookState;
    }
}
