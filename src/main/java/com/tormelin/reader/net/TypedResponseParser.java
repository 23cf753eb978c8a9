/*
 * Adds no behaviour; parsing is ResponseParser's reflective byte[] constructor call, unchanged.
 */
package com.tormelin.reader.net;

/**
 * ResponseParser under the name the account screens use for it.
 */
public class TypedResponseParser<T> extends ResponseParser<T> {

    public TypedResponseParser(Class<T> clazz) {
        super(clazz);
    }
}
