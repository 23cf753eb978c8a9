/*
 * Wraps a single BookModule under module, null until set.
 */
package com.tormelin.beandata.book;

/**
 * ResponseObject of the book detail action 9002.
 */
public class BookModuleWrapper {
    public BookModule module;
}
