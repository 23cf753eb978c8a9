/*
 * Single-method listener through which both cache classes hand back asynchronous results.
 */
package com.tormelin.commonlib.db.cache;

public interface Callback<T> {
    void onResult(T t);
}
