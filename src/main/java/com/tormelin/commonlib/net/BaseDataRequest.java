/*
 * Parses raw response bytes as JSON into a BaseData wrapper whose payload type comes from
 * getDataType() in BaseRequest; analysis simply delegates to parseData.
 */
package com.tormelin.commonlib.net;

import com.alibaba.fastjson.JSON;
import com.tormelin.apilib.parser.BaseRequest;
import com.tormelin.beandata.base.BaseData;

public abstract class BaseDataRequest<T> extends BaseRequest implements ResponseCallback {

    @Override
    public Object analysis(byte[] data) {
        return parseData(data);
    }

    public BaseData<T> parseData(byte[] data) {
        BaseData<T> baseData = new BaseData<>();
        try {
            // A parse failure is only printed, so the caller gets the empty BaseData created above
            // instead of an exception.
            baseData = (BaseData<T>) JSON.parseObject(data, ParameterizedTypeImpl.of(getDataType()));
        } catch (Throwable th) {
            th.printStackTrace();
        }

        return baseData;
    }
}
