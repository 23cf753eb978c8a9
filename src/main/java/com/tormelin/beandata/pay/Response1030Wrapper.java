package com.tormelin.beandata.pay;

import com.tormelin.beandata.base.BaseData;

/**
 * The charge info response (1030) read as a whole: BaseData of Response_1030.
 */
public class Response1030Wrapper extends BaseData<Response_1030> {
}
