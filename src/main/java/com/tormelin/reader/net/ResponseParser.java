/*
 * Turns response bytes into a T by reflectively calling T's public byte[] constructor. Any
 * failure, including an exception thrown inside that constructor, is printed and yields null.
 */
package com.tormelin.reader.net;

import com.tormelin.apilib.parser.Parser;

import java.lang.reflect.Constructor;

/**
 * Parser for the binary responses under reader.net.response: the class's constructor taking the
 * response bytes does the parsing. A class without one, or a failing parse, gives null.
 */
public class ResponseParser<T> implements Parser<T> {

    private final Class<T> clazz;

    public ResponseParser(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T analysis(byte[] data) {
        try {
            // getConstructor sees only public constructors, so a non-public byte[] constructor
            // also gives null.
            Constructor<T> c = clazz.getConstructor(byte[].class);
            return c.newInstance(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
