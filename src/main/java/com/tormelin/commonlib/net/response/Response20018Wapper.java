package com.tormelin.commonlib.net.response;

import com.tormelin.beandata.base.BaseData;

/**
 * 点击具体的书时查询要求的协议wapper
 */
public class Response20018Wapper extends BaseData<Action_20018_Response> {

}
