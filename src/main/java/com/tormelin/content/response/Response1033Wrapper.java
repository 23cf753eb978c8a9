package com.tormelin.content.response;

import com.tormelin.beandata.base.BaseData;

/**
 * JSON reply of action 1033 (chapters unlocked by watching an ad).
 */
public class Response1033Wrapper extends BaseData<Response_1033> {

}
