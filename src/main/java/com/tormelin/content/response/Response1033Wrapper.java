package com.tormelin.content.response;

import com.tormelin.beandata.base.BaseData;

/**
 * The response of action 1033 read as a whole: BaseData of Response_1033.
 */
public class Response1033Wrapper extends BaseData<Response_1033> {
}
