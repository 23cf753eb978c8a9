/*
 * Reads the type argument an anonymous subclass fixes, so a parser knows its payload type at
 * runtime without being passed a Class.
 */
package com.tormelin.apilib.parser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Base of the parsers declared as anonymous subclasses (new BaseDataRequest<X>() {}): the payload
 * type is the type argument X of the nearest generic superclass.
 */
public abstract class BaseRequest {

    public BaseRequest() {
    }

    public Type getDataType() {
        Type type = getClass().getGenericSuperclass();
        // Climbs the raw superclasses until a parameterized one appears; for new
        // BaseDataRequest<List<BookData>>() {} the first step already yields
        // BaseDataRequest<List<BookData>>.
        while (type != null && !(type instanceof ParameterizedType)) {
            type = ((Class<?>) type).getGenericSuperclass();
        }
        // Falls back to Object.class when no parameterized superclass exists, as for a subclass
        // declared without type arguments.
        return type == null ? Object.class : ((ParameterizedType) type).getActualTypeArguments()[0];
    }

    public <T> Class<T> getDataClass() {
        Type type = getDataType();
        // For List<BookData> this returns List.class; a type variable, wildcard or generic array
        // gives null.
        if (type instanceof ParameterizedType) {
            type = ((ParameterizedType) type).getRawType();
        }
        return type instanceof Class ? (Class<T>) type : null;
    }
}
