/*
 * Plain holder for a reward type and its reward chapter IDs.
 */
package com.tormelin.content.response;

public class Response_1033 {
    public String rewardType;
    public String rewardChapterIds;
}
