package com.tormelin.bookread.listen;

import java.util.ArrayList;

/**
 * 文本分页管理器
 * 功能：
 * 1. 管理小说文本的分页逻辑
 * 2. 处理文本标点符号过滤
 * 3. 计算页面偏移
 */
public class TextPager {

    // 分页列表，存储所有页段信息
    public ArrayList<TextSegment> pages = null;
    // 标记每个字符是否可发音(过滤标点)
    private boolean[] speakable = null;
    // 可发音字符总数
    int speakableCount = -1;
    // 最后一页索引
    private int lastPageIndex = -1;
    // 当前扫描位置指针
    int scanPos = 0;
    // 当前扫描计数
    int scanCount = 0;

    // 默认缓冲区大小
    public static final int DEFAULT_CAPACITY = 256;
    // 页面文本内容
    public StringBuffer text = new StringBuffer(DEFAULT_CAPACITY << 1);

    /**
     * 构造函数
     * 初始化可发音字符数组
     */
    public TextPager() {
        // Fixed at 512 entries: characters past index 511 cannot be marked, and the
        // ArrayIndexOutOfBounds is swallowed in findSpeakOffset.
        speakable = new boolean[512];
    }

    /**
     * 清空所有数据
     * 重置所有变量到初始状态
     */
    public void clear() {
        text.delete(0, text.length());
        lastPageIndex = -1;
        // -1 tells findSpeakOffset to rebuild the speakable table on next use.
        speakableCount = -1;
        scanPos = 0;
        scanCount = 0;
    }

    /**
     * 检查是否已有分页数据
     * @return 是否已有分页
     */
    public boolean hasPages() {
        // lastPageIndex, not pages, tracks content: clear() keeps the segment list for reuse.
        return lastPageIndex != -1;
    }

    /**
     * 添加新页面
     * @param totalOffsetBefore 页面起始全局偏移量
     * @param pageText 页面文本内容
     * @param startOffset 页面文本在文档中的起始偏移
     * @param endOffset 页面文本在文档中的结束偏移
     * 
     * 功能：
     * 1. 更新页面索引和起始文本位置
     * 2. 复用已有的页段对象
     * 3. 维护分页列表
     * 4. 更新完整文本内容
     */
    public void appendPage(long totalOffsetBefore, String pageText, int startOffset, int endOffset) {
        // 初始化分页列表
        if (pages == null) {
            pages = new ArrayList<TextSegment>(10);
        }
        
        // Segment objects left from before clear() are overwritten in place rather than
        // reallocated.
        lastPageIndex += 1;
        // 更新或创建页段对象
        if (pages.size() > lastPageIndex) {
            // textPos records where this page starts in text, taken before the append below.
            pages.get(lastPageIndex).update(totalOffsetBefore, startOffset, endOffset, text.length());
        } else {
            TextSegment seg = new TextSegment(totalOffsetBefore, startOffset, endOffset, text.length());
            pages.add(seg);
        }

        // 追加页面文本
        text.append(pageText);
    }

    /**
     * 获取完整文本内容
     * @return 完整文本字符串
     */
    public final String getText() {
        return text.toString();
    }

    /**
     * 根据文本索引查找所在页索引
     * @param index 文本索引位置
     * @return 页索引(-1表示无分页)
     */
    public int findPageIndex(int index) {
        // Only checks for a null list; after clear() the stale pages up to lastPageIndex (-1) are
        // skipped by the loop.
        if (pages == null) {
            return -1;
        }

        int total = 0;
        for (int i = 0; i <= lastPageIndex; i++) {
            total += pages.get(i).getLength();
            if (total > index) {
                return i;
            }
        }
        // An index past the end of all pages falls back to page 0, not -1.
        return 0;
    }

    /**
     * 查找可发音起始位置
     * @param value 进度百分比
     * @param byCount 是否按字符总数计算
     * @return 可发音内容起始位置
     * 
     * 功能：
     * 1. 根据进度百分比定位文本位置
     * 2. 支持按字符总数或可发音字符数计算
     * 3. 跳过不可发音字符(空格、标点等)
     */
    public int findSpeakOffset(int value, boolean byCount) {
        int pos;
        final int count = text.length();

        // 初始化可发音字符标记
        if (speakableCount == -1) {
            for (int j = 0; j < count; ++j) {
                try {
                    // 定义不可发音字符集
                    String nonSpeakableChars = "\u3000\u300c*_&\u2026\u300d\n\r/:-?. ";
                    // 检查字符是否可发音
                    if (nonSpeakableChars.indexOf(text.charAt(j) + "") == -1) {
                        speakable[j] = true;
                        // speakableCount starts at -1, so after the scan it is one less than the
                        // number of speakable characters.
                        speakableCount++;
                    } else {
                        speakable[j] = false;
                    }
                } catch (Exception e) {
                    // 忽略异常(可能是数组访问越界)
                    e.printStackTrace();
                }
            }
        }

        // 按字符总数计算
        if (byCount) {
            // Example: value 50 over 200 characters gives 50 * 200 / 100 + 1 = 101; value * count
            // may overflow for very long text.
            pos = (value * count) / 100 + 1;
        }
        // 按可发音字符数计算
        else {
            // Example: value 10 with speakableCount 300 targets the 31st speakable character.
            int nTargetCount = value * speakableCount / 100 + 1;
            
            // 从上次扫描位置继续查找目标位置
            while (scanPos < count) {
                // The scan resumes from the previous call's position, so a target behind scanPos
                // is only reached after a -1 return resets the cursor.
                if (scanCount == nTargetCount) {
                    return skipWhitespace(scanPos);
                }

                if (speakable[scanPos++]) {
                    scanCount++;
                }
            }
            
            // 重置扫描参数
            scanPos = 0;
            scanCount = 0;
            // -1 means the target lay past the end of text; the next call restarts from 0.
            return -1;
        }
        return pos;
    }

    /**
     * 获取指定页之前的累计文本长度
     * @param pageIndex 页码(从0开始)
     * @return 页面起始位置，-1表示无分页；
     *        若该页偏移与首页相同，返回首页起始位置的负值
     */
    public int getPageStart(int pageIndex) {
        // 检查分页列表是否为空
        if (pages == null) {
            return -1;
        }
                
        // 检查页面偏移是否与第一页相同
        if (pages.get(pageIndex).getOffset() == (pages.get(0).getOffset())) {
            // Pages sharing the first page's offset all start together, and the result is negated
            // to mark that case; callers must check its sign.
            return -1 * pages.get(0).getStart();
        }

        // 累计计算页面起始位置
        int start = 0;
        long seekPos = pages.get(pageIndex).getOffset();
        
        for (int p = 0; p < pageIndex; p++) {
            // Pages sharing the target's offset are excluded from the running total.
            if (seekPos != pages.get(p).getOffset()) {
                start += pages.get(p).getLength();
            }
        }
        
        return start;
    }

    /**
     * 跳过空白字符
     * @param pos 起始位置
     * @return 第一个非空白字符位置
     */
    private int skipWhitespace(int pos) {
        int i = pos;
        // Stops one character short of the end, so the last character is returned even if it is
        // whitespace.
        while (i < (text.length() - 1)) {
            if (text.charAt(i) != '\u3000' && text.charAt(i) != ' ' && text.charAt(i) != '\r' && text.charAt(i) != '\n') {
                break;
            }
            i++;
        }
        return i;
    }
    
    /**
     * 获取指定位置在当前页中的偏移量
     * @param pos 文本位置
     * @return 页面内偏移量
     */
    public int getOffsetInPage(int pos)
    {
        // When findPageIndex returns -1, getPageStart(-1) throws from the list lookup.
        return pos - getPageStart(findPageIndex(pos));
    }
       
    /**
     * 获取指定页码的偏移量
     * @param pageIndex 页码
     * @return 偏移量，-1表示无效
     */
    public long getPageOffset(int pageIndex) {
        if (pages == null || pageIndex > lastPageIndex) {
            return -1;
        }
        // Guards both a negative index and a stale lastPageIndex beyond the list size.
        if (pageIndex < 0 || pageIndex >= pages.size()) {
            return -1;
        }
        return pages.get(pageIndex).getOffset();
    }
    
    /**
     * 获取最后一页的偏移量
     * @return 偏移量，无分页时返回-1
     */
    public long getLastPageOffset() {
        return getPageOffset(lastPageIndex);
    }
    
    /**
     * 获取最后一页的结束位置
     * @return 结束位置，分页列表为空时返回-1
     */
    public int getLastPageEnd() {
        if (pages == null) {
            return -1;
        }
        // Throws when lastPageIndex is -1, e.g. right after clear() with pages still allocated.
        return pages.get(lastPageIndex).getEnd();
    }
}
