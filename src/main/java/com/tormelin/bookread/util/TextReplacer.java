/*
 * Converts text one character position at a time through lookup tables held by ReplaceTableCache,
 * in a forward and a backward direction. Each direction scans a StringBuffer from left to right.
 * At each position it tries a three-character phrase, then a two-character phrase, then the
 * single-character table, and copyReplacement overwrites the matched span in place, so the
 * buffer's length never changes. The String entry points copy their input into a buffer, convert
 * it there and return the buffer's contents; clearCache only forwards to ReplaceTableCache.
 */
package com.tormelin.bookread.util;

import android.text.TextUtils;

import java.util.HashMap;

public class TextReplacer {
    /**
     * A single shared instance, created on the first getInstance call and reused afterwards; the
     * null check takes no lock.
     */
    private static TextReplacer instance = null;

    public static final TextReplacer getInstance() {
        if (instance == null) {
            instance = new TextReplacer();
        }
        return instance;
    }

    /**
     * Forwards to ReplaceTableCache and touches no state held by this class.
     */
    public void clearCache(){
        ReplaceTableCache.clearCache();
    }

    // 正向查表
    public String replaceForward(String textSrc) {
        // Null or empty input is returned as given, because TextUtils.isEmpty treats null as
        // empty.
        if (!TextUtils.isEmpty(textSrc)) {
            StringBuffer replaceBuffer = new StringBuffer(textSrc);
            replaceInBuffer(replaceBuffer);
            textSrc = replaceBuffer.toString();
        }
        return textSrc;
    }

    /**
     * Greedy longest match: a three-character key wins over a two-character key, which wins over a
     * one-character key. For "ABCD" with "ABC" among the phrases, positions 0–2 are overwritten,
     * pos moves on to 3, and only "D" is then looked up on its own.
     */
    public void replaceInBuffer(StringBuffer textBuffer) {

        HashMap<String, String> phrases = ReplaceTableCache.getInstance().getPhrases();
        HashMap<String, String> oneWords = ReplaceTableCache.getInstance().getOneWords();

        // If either table is unavailable, the buffer is left untouched.
        if (phrases == null || oneWords == null) {
            return;
        }

        // 替换源、替换目标
        String substr1, substr2;
        int textBufferLength = textBuffer.length();

        for (int pos = 0; pos < textBufferLength; pos++) {
            // The bound check ensures the three-character substring exists. Lookups read only
            // characters at or after pos, which earlier steps have not overwritten as long as each
            // replacement is no longer than its key.
            if (pos + 2 < textBufferLength
                    && phrases.get(textBuffer.substring(pos, pos + 3)) != null) {
                substr1 = textBuffer.substring(pos, pos + 3);
                substr2 = phrases.get(substr1);
                copyReplacement(textBuffer, substr2, pos, oneWords);
                // Together with the loop's own increment, this moves pos past all three matched
                // characters; the pos += 1 below does the same for two.
                pos += 2;
            } else if (pos + 1 < textBufferLength
                    && phrases.get(textBuffer.substring(pos, pos + 2)) != null) {
                substr1 = textBuffer.substring(pos, pos + 2);
                substr2 = phrases.get(substr1);
                copyReplacement(textBuffer, substr2, pos, oneWords);
                pos += 1;
            } else if (oneWords.get(textBuffer.substring(pos, pos + 1)) != null) {
                substr1 = textBuffer.substring(pos, pos + 1);
                substr2 = oneWords.get(substr1);
                copyReplacement(textBuffer, substr2, pos, oneWords);
            } else {
                // Writing the character over itself leaves this position unchanged.
                copyReplacement(textBuffer, textBuffer.substring(pos, pos + 1), pos, oneWords);
            }
        }

    }

    // 逆向查表
    public String replaceBackward(String textSrc) {
        if (!TextUtils.isEmpty(textSrc)) {
            StringBuffer replaceBuffer = new StringBuffer(textSrc);
            replaceInBufferBackward(replaceBuffer);
            textSrc = replaceBuffer.toString();
        }
        return textSrc;
    }

    /**
     * Mirrors replaceInBuffer with the backward tables, but has no null check on them. A missing
     * table raises NullPointerException at the first lookup; the catch below absorbs it and leaves
     * the buffer as it was.
     */
    public void replaceInBufferBackward(StringBuffer textBuffer) {
        // 获取逆序查找表信息
        HashMap<String, String> phrasesBackward = ReplaceTableCache.getInstance().getPhrasesBackward();
        HashMap<String, String> oneWordsBackward = ReplaceTableCache.getInstance().getOneWordsBackward();

        // 替换目标
        String substr;
        int textBufferLength = textBuffer.length();

        // 外层循环在遇到替换词的情况下会有跳变，但仍然会遍历所有的文字，没有漏掉
        try {
            for (int pos = 0; pos < textBufferLength; pos++) {
                if (pos + 2 < textBufferLength
                        && phrasesBackward.get(textBuffer
                        .substring(pos, pos + 3)) != null) {
                    substr = phrasesBackward.get(textBuffer.substring(pos,
                            pos + 3));
                    copyReplacement(textBuffer, substr, pos, oneWordsBackward);
                    pos += 2;
                } else if (pos + 1 < textBufferLength
                        && phrasesBackward.get(textBuffer.substring(pos,
                        pos + 2)) != null) {
                    substr = phrasesBackward.get(textBuffer.substring(pos,
                            pos + 2));
                    copyReplacement(textBuffer, substr, pos, oneWordsBackward);
                    pos += 1;
                } else if (oneWordsBackward.get(textBuffer.substring(pos,
                        pos + 1)) != null) {
                    substr = oneWordsBackward.get(textBuffer.substring(pos,
                            pos + 1));
                    copyReplacement(textBuffer, substr, pos, oneWordsBackward);
                } else {
                    copyReplacement(textBuffer, textBuffer.substring(pos,
                            pos + 1), pos, oneWordsBackward);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /*
     * 参数： src 要覆写入的stringbuffer target 要覆写的string beginChar target在stringbuffer
     * 中的开始位置 lengthDic 单字替换表（未使用）
     */
    private void copyReplacement(StringBuffer src, String target,
                                 int beginChar, HashMap<String, String> lengthDic) {
        // Overwrites characters without changing src's length, and characters beyond target's
        // length keep their old values. target must fit before the end of src, or setCharAt throws
        // IndexOutOfBoundsException.
        int length = target.length();
        for (int i = 0; i < length; i++) {
            src.setCharAt(beginChar + i, target.charAt(i));
        }
    }

}
