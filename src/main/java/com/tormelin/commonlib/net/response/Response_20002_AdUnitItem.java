/*
 * One ad unit entry: its ad type, its exposure cap over a period, and its unit id.
 */
package com.tormelin.commonlib.net.response;

import java.io.Serializable;

public class Response_20002_AdUnitItem implements Serializable {
    // 广告模型类型 1 可以通用，2就仅限于类型1的时候，3可以通用
    public int adType;
    // 每个广告位在一段时间内的最大曝光量
    public int maxShowNum;
    // 广告单元ID
    public String unitId;
}
