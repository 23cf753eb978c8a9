/*
 * Parses nested generic responses: the constructor builds a BaseData-rooted type from the given
 * types, and analysis or parse uses it to deserialize bytes, returning an empty BaseData when
 * parsing throws.
 */
package com.tormelin.commonlib.net;

import com.alibaba.fastjson.JSON;
import com.tormelin.beandata.base.BaseData;

import java.lang.reflect.Type;

public class TypedDataParser<T> implements ResponseCallback {

    public BaseData<T> parse(byte[] data) {
        BaseData<T> baseData = new BaseData<>();
        try {
            baseData = (BaseData<T>) JSON.parseObject(data, type);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return baseData;
    }

    private ParameterizedTypeImpl type;

    @Override
    public Object analysis(byte[] data) {
        return parse(data);
    }

    public TypedDataParser(Type clazz, Type... actualClazzes) {

        // The first type goes in front of the rest; for example (List.class, Book.class) gives the
        // arguments [List, Book].
        Type[] types = new Type[actualClazzes.length + 1];
        types[0] = clazz;
        for (int i = 0; i < actualClazzes.length; i++) {
            types[i + 1] = actualClazzes[i];
        }

        this.type = ParameterizedTypeImpl.of(types);
    }
}
