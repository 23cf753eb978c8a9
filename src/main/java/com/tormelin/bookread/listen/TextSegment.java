package com.tormelin.bookread.listen;

/**
 * 文本分页片段封装类
 * 功能：
 * 1. 表示文本中的一个页面片段
 * 2. 维护页面起始位置和长度信息
 * 3. 支持页面位置的更新操作
 */
public class TextSegment {
    // 页面偏移量
    private long offset = 0;
    // 页面文本长度
    private int length = 0;
    // 页面起始位置
    private int start = 0;
    // 页面结束位置
    private int end = 0;
    // 文本位置
    private int textPos = 0;

    /**
     * 构造函数
     * @param offset 页面偏移量
     * @param start 起始位置
     * @param end 结束位置
     * @param textPos 文本位置
     */
    public TextSegment(long offset, int start, int end, int textPos) {
        this.offset = offset;
        // Length is end minus start; a reversed range gives a negative length that findPageIndex
        // adds into its total.
        this.length = end - start;

        this.start = start;
        this.end = end;

        // textPos is the start of this page within TextPager.text, separate from the document
        // start/end.
        this.textPos = textPos;
    }

    /**
     * 更新页面信息
     * @param offset 新偏移量
     * @param start 新起始位置
     * @param end 新结束位置
     * @param textPos 新文本位置
     */
    public void update(long offset, int start, int end, int textPos) {
        // Same field layout as the constructor so TextPager can recycle segments after clear().
        this.offset = offset;
        this.length = end - start;

        this.start = start;
        this.end = end;

        this.textPos = textPos;
    }

    /**
     * 获取页面偏移量
     * @return 偏移量
     */
    public final long getOffset() {
        return offset;
    }

    /**
     * 获取起始位置
     * @return 起始位置
     */
    public final int getStart() {
        return start;
    }

    /**
     * 获取结束位置
     * @return 结束位置
     */
    public final int getEnd() {
        return end;
    }

    /**
     * 获取页面文本长度
     * @return 文本长度
     */
    public final int getLength() {
        return length;
    }

    /**
     * 获取文本位置
     * @return 文本位置
     */
    public final int getTextPos() {
        return textPos;
    }
}
