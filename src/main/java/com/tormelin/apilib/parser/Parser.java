/*
 * Turns raw bytes into a typed result; DataLoader methods take one to type their results.
 */
package com.tormelin.apilib.parser;

public interface Parser<T> {
    T analysis(byte[] data);
}
