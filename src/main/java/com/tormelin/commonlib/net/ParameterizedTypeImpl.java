/*
 * Builds a reflective ParameterizedType whose raw type is always BaseData, so fastjson can
 * deserialize BaseData with type arguments known only at runtime. The arguments are kept exactly
 * as passed, and there is no owner type.
 */
package com.tormelin.commonlib.net;

import com.tormelin.beandata.base.BaseData;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ParameterizedTypeImpl implements ParameterizedType {
    private Type[] typeArguments;

    private ParameterizedTypeImpl(Type... actualTypeArguments) {
        for (int i = 0; i < actualTypeArguments.length; i++) {
        }

        this.typeArguments = actualTypeArguments;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return typeArguments;
    }

    @Override
    public Type getOwnerType() {
        return null;
    }

    @Override
    public Type getRawType() {
        // The raw type is fixed, so of(A) describes BaseData<A> whatever A is.
        return BaseData.class;
    }

    public static ParameterizedTypeImpl of(Type... actualTypeArguments) {
        return new ParameterizedTypeImpl(actualTypeArguments);
    }
}
